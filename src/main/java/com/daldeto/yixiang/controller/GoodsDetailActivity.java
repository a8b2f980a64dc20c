/*
 * Shows one web page in the app's custom webview, with a title bar and a loading overlay. onCreate
 * reads "url" and "titleName" from the launching Intent and closes at once with a failure toast
 * when the url is empty. Otherwise it builds the views, configures the webview through
 * MyWebviewSettingHelper, installs a BaseWebChromeClient, prefixes relative paths with a fixed
 * host and loads the page. The helper's start and finish callbacks show and hide the progress
 * container. The title-bar back button and the hardware back key both step back through the
 * webview's history first and close the activity only when there is no history left.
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

/**
 * 此活动显示商品详细webview界面
 * */
public class GoodsDetailActivity extends MyBaseActivity {

    //界面头部标题
    private ImageView img_btn_left_back;
    private TextView tv_title_bar_toptitle;

    //界面
    private MyWebview mywebview_goodsdetail;
    /**
     * Loading overlay; only the helper's start and finish callbacks change its visibility.
     */
    private LinearLayout ll_progressContainer;
    /**
     * Spinner whose frame animation is started once in setupViews and keeps running; whether it is
     * seen depends only on its container's visibility.
     */
    private ImageView img_loading;

    //webview要加载的链接
    private String url;
    //标题。如果未传入标题，显示默认标题。
    private String titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_goodsdetail );

        //----通过intent获取参数
        Intent intent = getIntent ();
        // May be null; setupViews replaces a null or empty title with the default text.
        titleName = intent.getStringExtra ( "titleName" );
        url = intent.getStringExtra ( "url" );

        //url为空返回
        if ( StringTools.strIsNull ( url ) ){
            // Returning right after finish skips all view setup, so no view field is assigned on
            // this path.
            ToastUtil.showImageAndStringToast ( getLayoutInflater () , TApplication.getinstance () ,
                    R.drawable.toast_failed , "获取Url参数有误！" , Toast.LENGTH_SHORT );
            GoodsDetailActivity.this.finish ();
            return;
        }

        //界面控件建立
        setupViews ();
        //webviewHelper设置
        initMyWebviewSettingHelper();
        //基本mywebview
        initMyWebview ();
        //相对路径补全为完整地址
        if ( ! url.startsWith ( "http" ) ){
            // Any value not starting with "http" is treated as a path on the fixed host, e.g.
            // "/goods/12" becomes host + "/goods/12"; http and https links pass unchanged.
            url = "https://www.mall.example" + url;
        }
        // The page is loaded only after the helper settings and the chrome client are in place, so
        // they already apply to the first page.
        mywebview_goodsdetail.loadUrl (url);

        // Must run after setupViews, which assigns img_btn_left_back.
        addListener ();
    }

    /**
     * 界面控件的建立
     * */
    private void setupViews() {
        //界面头部标题
        img_btn_left_back = findViewById ( R.id.img_btn_left_back );
        tv_title_bar_toptitle = findViewById ( R.id.tv_title_bar_toptitle );
        // A null or empty title, as judged by StringTools, falls back to a fixed default text.
        if ( StringTools.strIsNull ( titleName ) ){
            titleName = "绿田超市";
        }
        tv_title_bar_toptitle.setText ( titleName );

        //界面
        mywebview_goodsdetail = findViewById ( R.id.mywebview_goodsdetail );
        ll_progressContainer = findViewById ( R.id.ll_progressContainer );
        img_loading = findViewById ( R.id.img_loading );
        //----loading加载框的加载图片
        img_loading.setImageResource ( R.drawable.bg_loading_circle_frames );
        // The cast requires the drawable resource to be an animation list; start() begins cycling
        // its frames.
        AnimationDrawable aniDraw=(AnimationDrawable) img_loading.getDrawable ();
        aniDraw.start ();
    }
    /**
     * 控件添加事件监听
     * */
    private void addListener() {
        //左上角返回按钮
        img_btn_left_back.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                // Same history rule as the back key in onKeyDown: step back one page while history
                // exists, otherwise close.
                if ( mywebview_goodsdetail.canGoBack () ){
                    mywebview_goodsdetail.goBack ();
                }else {
                    GoodsDetailActivity.this.finish ();
                }
            }
        } );

    }

    private void initMyWebviewSettingHelper() {
        MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper ();
        // The helper is configured through public fields, all set before webviewInital is called;
        // the webview field must already be assigned by setupViews.
        myWebViewSettingHelper.context = this;
        myWebViewSettingHelper.webview = mywebview_goodsdetail;
        // With LoadChromeClient false, the chrome client comes from initMyWebview, which runs
        // right after this method.
        myWebViewSettingHelper.LoadChromeClient = false;
        myWebViewSettingHelper.setiOnWebviewStartAndFinishLoading ( new IOnWebviewStartAndFinishLoading () {
            @Override
            public void onWebviewStartLoading() {
                //显示加载进度条
                ll_progressContainer.setVisibility ( View.VISIBLE );
            }

            @Override
            public void onWebviewFinishLoading() {
                //隐藏加载进度条
                ll_progressContainer.setVisibility ( View.GONE );
            }
        } );
        myWebViewSettingHelper.webviewInital ( false , null , false);
    }

    private void initMyWebview() {
        mywebview_goodsdetail.setWebChromeClient ( new BaseWebChromeClient ( this ) );
    }


    /**
     * when KEYCODE_BACK:
     *      if webview can go back:
     *          webview.goBack()
     *      else:
     *          default handling
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true ;
        //捕获返回键
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ){
            //如果webview可以返回 , 则返回到webview的上一个页面
            if(mywebview_goodsdetail.canGoBack ())
            {
                mywebview_goodsdetail.goBack ();
                flag = false ;
            }else{
                // With no history, back goes to the base class, which normally finishes the
                // activity.
                flag = super.onKeyDown ( keyCode , event );
            }
        }else{
            // Other keys and non-down back events go straight to default handling.
            flag = super.onKeyDown ( keyCode , event );
        }

        return flag ;
    }


}
