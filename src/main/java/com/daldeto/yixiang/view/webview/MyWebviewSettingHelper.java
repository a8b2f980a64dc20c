/*
 * Configures a MyWebview for the app's pages and wires its callbacks. Callers fill the public
 * context and webview fields, set the optional loading and scroll listeners, then call
 * webviewInital. That call enables scripts, exposes a JSInterface bridge under that name, applies
 * cache, storage and display settings, installs a MyWebViewClient and hooks scroll tracking. The
 * scroll hook turns offsets into scroll-direction and reached-bottom callbacks, and with
 * bottomAction 1 it also asks the page to append more content. footIcon is a separate helper that
 * puts a drawable on top of a radio button.
 */
package com.daldeto.yixiang.view.webview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RadioButton;

import com.daldeto.yixiang.utils.JSInterface;
import com.daldeto.yixiang.view.webview.imp.IOnWebViewScrollCallback;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

public class MyWebviewSettingHelper {
    public Context context;
    public MyWebview webview;
    /**
     * Only the value 1 has an effect in this class: it triggers the page's bottom script from the
     * scroll hook.
     */
    public int bottomAction = 0; // 1 for append in the end after loading; 0 for none;

    public Dialog progressBar;
    public Boolean LoadChromeClient = true;

    private IOnWebViewScrollCallback mIOnWebViewScrollCallback;

    public IOnWebViewScrollCallback getOnWebViewScrollCallback() {
        return mIOnWebViewScrollCallback;
    }

    public void setOnWebViewScrollCallback(IOnWebViewScrollCallback mIOnWebViewScrollCallback) {
        this.mIOnWebViewScrollCallback = mIOnWebViewScrollCallback;
    }

    private IOnWebviewStartAndFinishLoading iOnWebviewStartAndFinishLoading = null;

    public IOnWebviewStartAndFinishLoading getiOnWebviewStartAndFinishLoading() {
        return iOnWebviewStartAndFinishLoading;
    }

    public void setiOnWebviewStartAndFinishLoading(
            IOnWebviewStartAndFinishLoading iOnWebviewStartAndFinishLoading) {
        this.iOnWebviewStartAndFinishLoading = iOnWebviewStartAndFinishLoading;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void webviewInital(boolean webviewInFragment, Fragment fragment,
                              boolean blockImageAtPageStart) {
        webview.getSettings().setJavaScriptEnabled(true);

        JSInterface jsInterface = new JSInterface(context, webview,
                webviewInFragment, fragment);
        webview.addJavascriptInterface(jsInterface, "JSInterface");

        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.requestFocus();
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 允许JS自动打开窗口
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用DomStorage
        webview.getSettings().setDomStorageEnabled(true);
        // 开启 application cache
        webview.getSettings().setAppCacheEnabled(true);
        // The cache directory is private to the app and created by getDir if missing.
        String appCachePath = context.getDir("cache",
                android.content.Context.MODE_PRIVATE).getPath();
        webview.getSettings().setAppCachePath(appCachePath);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置application caches最大储存
        webview.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        // 允许访问文件
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setSaveFormData(false);
        webview.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // MIXED_CONTENT_NEVER_ALLOW exists only from API 21, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The loading listener is read here, so it has to be set before this call to receive page
        // start and finish events.
        if (iOnWebviewStartAndFinishLoading == null) {
            webview.setWebViewClient(new MyWebViewClient(this,
                    blockImageAtPageStart));
        } else {
            webview.setWebViewClient(new MyWebViewClient(this,
                    blockImageAtPageStart, iOnWebviewStartAndFinishLoading));
        }

        webViewScrollChangeListener();
    }

    private void webViewScrollChangeListener() {
        webview.setOnScrollInterface(new MyWebview.onScrollInterface() {
            @Override
            public void onSChanged(int l, int t, int oldl, int oldt) {
                // t is the new vertical offset. A rise of more than 20 px reports
                // onWebViewScollUp, a fall of more than 10 px reports onWebViewScollDown, and
                // smaller steps report neither.
                int dy = t - oldt;

                if (dy > 20) {
                    if (mIOnWebViewScrollCallback != null) {
                        mIOnWebViewScrollCallback.onWebViewScollUp();
                    }

                } else if (dy < -10) {
                    if (mIOnWebViewScrollCallback != null) {
                        mIOnWebViewScrollCallback.onWebViewScollDown();
                    }
                }

                float webViewContentHeight = webview.getContentHeight() * webview.getScale();//网页的高度
                float webViewCurrentHeight = webview.getHeight() + webview.getScrollY();//当前webview的高度


                // Example: content height 2000 at scale 1.5 gives 3000 px, and a 1200 px view
                // scrolled to 1760 gives 2960, a gap of 40 < 50, so the bottom callbacks fire.
                // They fire again on every further scroll change while the gap stays under 50.
                if ((webViewContentHeight - webViewCurrentHeight) < 50) {//用webView控件的高度+已经划过的高度和整个webview的高度进行比较
                    if (mIOnWebViewScrollCallback != null) {
                        mIOnWebViewScrollCallback.onWebViewReachBottom();
                    }
                    if (bottomAction == 1) {
                        webview.loadUrl("javascript:onscrollBottom()"); // call javascript function;
                    }
                }
            }
        });
    }

    /**
     * 设置按钮图标
     * <p>
     * icon是存在放在drawable里面的图标
     */
    public void footIcon(RadioButton radioButton, int drawableResId) {
        Resources res = context.getResources();
        Drawable img = res.getDrawable(drawableResId);
        // 调整尺寸
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        // setCompoundDrawables uses the bounds already on the drawable, hence the explicit bounds
        // above. The image goes in the top slot and the other slots are cleared.
        radioButton.setCompoundDrawables(null, img, null, null);
    }

}
