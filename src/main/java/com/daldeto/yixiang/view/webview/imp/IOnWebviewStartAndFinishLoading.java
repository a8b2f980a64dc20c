/*
 * Callback notified when a web view starts and when it finishes loading.
 */
package com.daldeto.yixiang.view.webview.imp;

public interface IOnWebviewStartAndFinishLoading {

    void onWebviewStartLoading();

    void onWebviewFinishLoading();
}
