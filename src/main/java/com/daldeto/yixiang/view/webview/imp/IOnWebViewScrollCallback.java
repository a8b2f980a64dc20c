/*
 * Callback for a web view scrolling up, scrolling down, or reaching bottom.
 */
package com.daldeto.yixiang.view.webview.imp;

public interface IOnWebViewScrollCallback {

    void onWebViewScollUp();

    void onWebViewScollDown();

    void onWebViewReachBottom();
}
