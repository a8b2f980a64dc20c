/*
 * Opens a pushed URL in the custom webview. onCreate reads "pushurl", the "titlebar_text" title
 * and a flag saying whether a push notification started it; an empty url closes the screen with a
 * toast. Views are built before the helper is configured, because the helper and its callbacks use
 * the webview and progress container. The helper turns bottom loading on, and a
 * BaseWebChromeClient is installed. The back key steps through the webview's history, while the
 * title back button closes directly. On destroy, a notification-launched instance starts
 * StartActivity when no IndexActivity is left in the application's activity list.
 */
package com.daldeto.yixiang.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

public class JPushShowURLActivity extends MyBaseActivity {

    //标题
    private ImageView img_titleBar_leftBack;
    private TextView tv_titleBar_title;

    //内容
    private MyWebview mywebview_jpush;
    /**
     * Loading overlay; only the helper's start and finish callbacks change its visibility.
     */
    private LinearLayout ll_progressContainer;
    private ImageView img_loading;

    /**
     * 是否由极光推送通知启动
     * */
    private boolean createdByJpushNotification = false ;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // All of creation runs inside one try; an exception is only logged, which leaves the
        // activity open with whatever was built so far.
        try {
            super.onCreate ( savedInstanceState );
            setContentView ( R.layout.activity_jpush_showurl );

            Intent intent = getIntent ();
            String pushurl = intent.getStringExtra ( "pushurl" );
            //获取使用的标识字段
            createdByJpushNotification = intent.getBooleanExtra ( "CREATED_BY_JPUSH_NOTIFICATION" , false );

            //推送的url为空的时候关闭界面
            if ( StringTools.strIsNull ( pushurl )){
                // The flag is already read by now, so after this early finish onDestroy may still
                // relaunch the start screen.
                ToastUtil.showMsgShort ( TApplication.getinstance () , "推送的url为空" );
                finish ();
                return ;
            }

            /**控件建立 , 从findViewById开始*/
            setupViews ();
            /**添加控件监听*/
            addListener ();

            //webview初始化设置
            initWebviewSettingHepler( true );

            //mywebview加载设置
            initMyWebview ();

            //过得到的url直接加载
            mywebview_jpush.loadUrl ( pushurl );

        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack ( e );
        }

    }

    /**
     * 界面控件的建立
     * */
    private void setupViews() {

        //头部标题
        img_titleBar_leftBack = findViewById ( R.id.img_titleBar_leftBack );
        tv_titleBar_title = findViewById ( R.id.tv_titleBar_title );
        // Read again from the intent here; a null or empty value falls back to a fixed default
        // text.
        String titlebar_text = getIntent ().getStringExtra ( "titlebar_text" );
        if ( StringTools.strIsNull ( titlebar_text ) ){
            titlebar_text = "绿田超市";
        }
        tv_titleBar_title.setText ( titlebar_text );

        //内容
        mywebview_jpush = findViewById ( R.id.mywebview_jpush );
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
        //返回
        img_titleBar_leftBack.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Always closes, unlike the back key, which walks the webview history first.
                finish ();
            }
        } );
    }

    /**
     * 初始化WebView设置
     *
     * @param is_loade_next_page_on_bottom : 滚动到底部时是否加载下一页（bottomAction为1，否则为0）
     */
    private void initWebviewSettingHepler( boolean is_loade_next_page_on_bottom) {
        MyWebviewSettingHelper myWebviewSettingHelper = new MyWebviewSettingHelper ();
        myWebviewSettingHelper.context = JPushShowURLActivity.this;
        myWebviewSettingHelper.webview = mywebview_jpush;
        myWebviewSettingHelper.LoadChromeClient = false;
        // true maps to bottomAction 1 and false to 0; onCreate passes true.
        if ( is_loade_next_page_on_bottom ){
            myWebviewSettingHelper.bottomAction = 1;
        }else {
            myWebviewSettingHelper.bottomAction = 0;
        }
        myWebviewSettingHelper.setiOnWebviewStartAndFinishLoading ( new IOnWebviewStartAndFinishLoading () {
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
        myWebviewSettingHelper.webviewInital ( false , null , false );

    }

    //初始化MyWebview
    private void initMyWebview() {
        mywebview_jpush.setWebChromeClient ( new BaseWebChromeClient ( this ) );
    }


    /**
     * 重写系统,捕获返回键
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true ;
        try {
            //捕获返回键
            if(keyCode == KeyEvent.KEYCODE_BACK && mywebview_jpush.canGoBack() ){

                //如果webview可以返回 , 则返回到webview的上一个页面

                mywebview_jpush.goBack();
                // Back with history is consumed after stepping back one page; without history, or
                // for other keys, default handling applies.
                flag = true ;

            }else{
                //----其他键直接交给系统处理
                flag = super.onKeyDown ( keyCode , event );
            }
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack ( e );
            // If the check or goBack throws, the key still reaches the default handler.
            flag = super.onKeyDown ( keyCode , event );
        }
        return flag ;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy ();
        //如果当前活动是由推送通知启动的
        if ( createdByJpushNotification ){
            MyLogUtils.i ( "views" , this + " createdByJpushNotification  is  true");

            //检查IndexActivity是否还存在
            boolean indexActivity_exist = false ;
            // Only an instance of IndexActivity in the application's list counts as present.
            for ( Activity curr_activity : TApplication.getinstance ().activity_list ){
                if( curr_activity instanceof IndexActivity  ){
                    indexActivity_exist = true ;
                    break;
                }
            }

            //IndexActivity不存在时，从启动页面重新进入
            if ( !indexActivity_exist ){
                Intent i = new Intent ( this , StartActivity.class );
                // NEW_TASK allows starting from this closing screen, and CLEAR_TOP clears any
                // activities above an existing StartActivity.
                i.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            //设置成false，防止再次进入这个if
            createdByJpushNotification = false;

        }

    }
}
