/*
 * Holds the activity a WebChromeClient was created for, readable and replaceable through its
 * accessors, and adds no chrome behaviour of its own.
 */
package com.daldeto.yixiang.view.webview;

import android.app.Activity;
import android.webkit.WebChromeClient;

public class BaseWebChromeClient extends WebChromeClient {
    protected Activity contextActivity;

    public BaseWebChromeClient(Activity contextActivity) {
        this.contextActivity = contextActivity;
    }

    public Activity getContextActivity() {
        return contextActivity;
    }

    public void setContextActivity(Activity contextActivity) {
        this.contextActivity = contextActivity;
    }
}
