/*
 * Handles navigation and page events for the app's web views. shouldOverrideUrlLoading keeps links
 * on the shop's hosts in the web view and hands other links to an external app. onPageStarted and
 * onPageFinished can pause image loading for the length of a page load, and they tell an optional
 * listener that loading began or ended. Image settings are changed on the web view held by the
 * MyWebviewSettingHelper passed in, not on the view argument of each callback.
 */
package com.daldeto.yixiang.view.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

public class MyWebViewClient extends WebViewClient {
    private MyWebviewSettingHelper webviewSettingHelper;

    /**
     * When true, images are switched off at page start and back on at finish, so a page's text can
     * show before its images.
     */
    private boolean blockImageOnPageStart = true;

    private IOnWebviewStartAndFinishLoading iOnWebviewStartAndFinishLoading;

    public MyWebViewClient(MyWebviewSettingHelper iHelper,
                           boolean blockImageAtPageStart) {
        webviewSettingHelper = iHelper;
        blockImageOnPageStart = blockImageAtPageStart;
    }

    public MyWebViewClient(MyWebviewSettingHelper iHelper,
                           boolean blockImageAtPageStart, IOnWebviewStartAndFinishLoading iOnWebviewStartAndFinishLoading) {
        webviewSettingHelper = iHelper;
        blockImageOnPageStart = blockImageAtPageStart;
        this.iOnWebviewStartAndFinishLoading = iOnWebviewStartAndFinishLoading;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only the shop's own pages (hosts under .example) open here, where page scripts reach
        // JSInterface; any other link opens in the browser.
        String host = Uri.parse(url).getHost();
        // A URL with no host, or with any host not ending in the checked suffix, goes to an
        // external activity. If none can open it, the exception is logged and the link is dropped,
        // since true is returned either way.
        if (host == null || !host.endsWith(".example")) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
            }
            return true;
        }
        // Loading the URL here and returning true keeps matching links inside this web view.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(final WebView view, String url_string, Bitmap favicon) {
        try {
            MyLogUtils.mySystemOutPrintln("webview_start: " + url_string);
            try {
                if (blockImageOnPageStart) {
                    webviewSettingHelper.webview.getSettings().setLoadsImagesAutomatically(false);
                    webviewSettingHelper.webview.getSettings().setBlockNetworkImage(true);
                }
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
            }
            // Wrapped on its own, so a failure while changing image settings still lets the
            // listener hear about the start.
            try {
                if (iOnWebviewStartAndFinishLoading != null) {
                    iOnWebviewStartAndFinishLoading.onWebviewStartLoading();
                }
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
            }
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url_string) {
        try {
            MyLogUtils.mySystemOutPrintln("webview_finish: " + url_string);
            try {
                if (blockImageOnPageStart) {
                    webviewSettingHelper.webview.getSettings()
                            .setLoadsImagesAutomatically(true);
                    webviewSettingHelper.webview.getSettings()
                            .setBlockNetworkImage(false);
                }
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
            }
            try {
                if (iOnWebviewStartAndFinishLoading != null) {
                    iOnWebviewStartAndFinishLoading.onWebviewFinishLoading();
                }
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
            }

        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        try {
            super.onLoadResource(view, url);
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // Cancelling makes any page with a certificate error fail to load instead of continuing.
        handler.cancel();

    }
}
