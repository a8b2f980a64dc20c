/*
 * Back-key hook: onKeyBack returns true when the implementer consumed the press.
 */
package com.daldeto.yixiang.view.fragment.imp;

public interface IMyWebviewCaptureKeyEvent {
    public boolean onKeyBack();
}
