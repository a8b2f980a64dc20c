/*
 * Shows a shopping-cart web page in a MyWebview, with the address and title taken from the intent.
 * onCreate closes the activity with a failure toast when url is missing; otherwise it looks up the
 * views, configures the web view, turns a relative url into a full shop address and loads it. A
 * loading indicator is shown from each page's start to its finish, and both the title-bar back
 * button and the back key walk back through web history before closing.
 */
package com.daldeto.yixiang.controller;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

public class ShopCarActivity extends MyBaseActivity
{
    private String titleName;
    /**
     * A value not starting with "http" is treated as a path and gets the shop host put in front
     * before loading.
     */
    private String url;
    private ImageView img_loading;
    private ImageView img_btn_left_back;
    private TextView tv_title_bar_toptitle;
    private LinearLayout ll_progressContainer;
    private MyWebview mywebview_shopcar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopcar);

        //获取intent传过来的参数
        Intent intent = getIntent();
        titleName = intent.getStringExtra("titleName");
        url = intent.getStringExtra("url");
        // A null or empty url shows a toast through the application context and finishes, with no
        // views or listeners set up.
        if(StringTools.strIsNull(url))
        {
            ToastUtil.showImageAndStringToast(getLayoutInflater(), TApplication.getinstance(), R.drawable.toast_failed, "获取Url参数有误！", Toast.LENGTH_SHORT);
            finish();
        }
        else
        {
            // Order matters: setupViews looks up mywebview_shopcar, which the two init calls and
            // loadUrl need.
            setupViews();
            initMyWebviewSettingHelper();
            initMyWebview();
            // For example, "/cart" becomes the shop host followed by "/cart"; an "https" address
            // passes unchanged because it also starts with "http".
            if(!url.startsWith("http"))
                url = "https://www.shop.example" + url;
            mywebview_shopcar.loadUrl(url);
            addListener();
        }
    }

    private void setupViews()
    {
        img_btn_left_back = findViewById(R.id.img_btn_left_back);
        tv_title_bar_toptitle = findViewById(R.id.tv_title_bar_toptitle);
        if(StringTools.strIsNull(titleName))
            titleName = "示例店铺";
        tv_title_bar_toptitle.setText(titleName);
        mywebview_shopcar = findViewById(R.id.mywebview_shopcar);
        ll_progressContainer = findViewById(R.id.ll_progressContainer);
        img_loading = findViewById(R.id.img_loading);
        img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
        AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
        // AnimationDrawable does not start by itself; it is started here once the frame resource
        // is set on the view.
        aniDraw.start();
    }

    private void addListener()
    {
        img_btn_left_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Steps back in web history while there is any, and closes the activity only once
                // the first page is reached.
                if(mywebview_shopcar.canGoBack())
                    mywebview_shopcar.goBack();
                else
                    finish();
            }
        });
    }

    private void initMyWebviewSettingHelper()
    {
        MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
        myWebViewSettingHelper.context = this;
        myWebViewSettingHelper.webview = mywebview_shopcar;
        myWebViewSettingHelper.LoadChromeClient = false;
        // These callbacks toggle ll_progressContainer, so the loading indicator is visible from a
        // page's start until its finish.
        myWebViewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading()
        {
            @Override
            public void onWebviewStartLoading()
            {
                ll_progressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWebviewFinishLoading()
            {
                ll_progressContainer.setVisibility(View.GONE);
            }
        });
        myWebViewSettingHelper.webviewInital(false, null, false);
    }

    private void initMyWebview()
    {
        mywebview_shopcar.setWebChromeClient(new BaseWebChromeClient(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only back-key down events are intercepted; other keys and events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (mywebview_shopcar.canGoBack())
            {
                mywebview_shopcar.goBack(); // goBack()表示返回WebView的上一页面
                // Skipping super on this path stops the default back handling from closing the
                // activity while web history remains.
                return false;
            } else
                return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }
}
