/*
 * Base for user-account web screens: it logs the user out by clearing TApplication.loginUser and
 * all WebView cookies, and runs WeChat login through UMShareAPI. weixinLoginInMainThread goes
 * straight to onWeiXinOauthVerifyCompleteCallback when already authorized, and otherwise goes
 * through requestOauthVerify, whose success re-enters that same callback. The callback logs out
 * first, then fetches the platform profile and passes openid, nickname and avatar to
 * UserDataBiz.loginSyncAfterThirdParty. onActivityResult forwards every result to UMShareAPI so
 * the SDK sees the results of screens it launched.
 */
package com.daldeto.yixiang.controller.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.biz.UserDataBiz;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

@SuppressWarnings("deprecation")
public class UserBaseActivity extends MyBaseActivity {
    protected ImageView img_titleBar_leftBack;
    protected MyWebview myWebview_for_user;
    protected FloatingActionButton fabtn_for_user_finish;

    /**
     * Subclasses call this after setting a layout that holds both ids; img_titleBar_leftBack is
     * not assigned here.
     */
    protected void setupViews(){
        fabtn_for_user_finish = findViewById(R.id.fabtn_for_user_finish);
        myWebview_for_user = findViewById(R.id.myWebview_for_user);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //把结果交给友盟分享/授权处理
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    //    用户退出方法
    @SuppressLint("NewApi")
    protected void userLogoutAndLoadLoginUrl(){
        MyLogUtils.i("wznews user", "User Logout!!!");
        TApplication.getinstance().loginUser = null;
        final CookieManager cookieManager = CookieManager.getInstance();
        // Math.random()*1000 cast to int gives 0 to 999 (0.4567 gives 456), which is appended to
        // the login URL as randomInt.
        final int randomInt = (int)(Math.random()*1000);
        final String url_str = "https://www.shop.example/source/default/app/login.aspx?randomInt=" + randomInt;
        // Before Lollipop, cookie removal is synchronous, so the login page can load right after
        // the sync.
        if(TApplication.getinstance().android_sdk_version < Build.VERSION_CODES.LOLLIPOP){
//            移除所有Cookie
            cookieManager.removeAllCookie();
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.sync();

            myWebview_for_user.loadUrl(url_str);
        }else{
//            通过监听器的方式，确保Cookie清除之后再去刷新浏览器。
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    cookieManager.flush();
                    myWebview_for_user.loadUrl(url_str);
                }
            });
        }
    }
    //    用户退出方法
    @SuppressLint("NewApi")
    protected void userLogout(){
        MyLogUtils.i("wznews user", "User Logout!!!");
        TApplication.getinstance().loginUser = null;
        final CookieManager cookieManager = CookieManager.getInstance();
        if(TApplication.getinstance().android_sdk_version < Build.VERSION_CODES.LOLLIPOP){
//            移除所有Cookie
            cookieManager.removeAllCookie();
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.sync();
        }else{
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    cookieManager.flush();
                }
            });
        }
    }


    //    微信回调方法
    protected void onWeiXinOauthVerifyCompleteCallback(final UMShareAPI mShareAPI){
        try{
            // On Lollipop and later, the cookie removal started here may still be running when the
            // profile request begins.
            userLogout();   //登录之前先退出当前用户并清除Cookie
            mShareAPI.getPlatformInfo(UserBaseActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    try{
                        // A non-empty errcode in the profile data sends the flow back to request
                        // authorization again; otherwise the three profile fields are read.
                        String errcode = data.get("errcode");
                        if(!StringTools.strIsNull(errcode)){
                            requestOauthVerify("wx", UMShareAPI.get(UserBaseActivity.this));
                        }else{
                            // A missing openid, nickname or headimgurl key throws here, and the
                            // catch below only logs it.
                            String openid = data.get("openid").toString();
                            String username = data.get("nickname").toString();
                            String avatar = data.get("headimgurl").toString();
                            UserDataBiz userDataBiz = new UserDataBiz(UserBaseActivity.this);
                            userDataBiz.loginSyncAfterThirdParty(openid,username,avatar,"wx");
                        }
                    }catch (Exception e){
                        MyExceptionUtil.exceptionPrintStackTrack(e);
                    }
                }

                @Override
                public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                    MyLogUtils.mySystemOutPrintln("getPlatformInfo onError!!");
                }

                @Override
                public void onCancel(SHARE_MEDIA platform, int action) {
                    MyLogUtils.mySystemOutPrintln("getPlatformInfo onCancel!!");
                }
            });
        }catch (Exception e){
            // Catches failures that happen while starting the profile request, not those inside
            // its listener; these are written to file and shown in a long toast.
            MyExceptionUtil.exceptionPrintToFile(e);
            ToastUtil.showMsgLong(UserBaseActivity.this, "微信授权成功后操作失败: " + e.getMessage());
        }
    }
//    微信请求授权方法
    public void weixinLoginInMainThread(){
        final UMShareAPI mShareAPI = UMShareAPI.get(UserBaseActivity.this);
        // Skips the authorization screen when the SDK already reports WeChat as authorized.
        if(mShareAPI.isAuthorize(UserBaseActivity.this, SHARE_MEDIA.WEIXIN)){
            onWeiXinOauthVerifyCompleteCallback(mShareAPI);
        }else{
            requestOauthVerify("wx", mShareAPI);
        }
    }
    //    请求授权代码
    private void requestOauthVerify(String thirdPart, final UMShareAPI mShareAPI){
        // Only "wx" is handled; any other value does nothing.
        if("wx".equals(thirdPart)){
            try {
                ToastUtil.showImageAndStringToast(getLayoutInflater(), UserBaseActivity.this, R.drawable.toast_warning, "先向微信服务器请求授权，请稍等", Toast.LENGTH_SHORT);
                mShareAPI.doOauthVerify(UserBaseActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                        ToastUtil.showMsgLong(UserBaseActivity.this, "向微信请求授权成功！");
                        MyLogUtils.i("views","向微信请求授权成功！");
                        // Success leads on to the profile fetch, so an errcode there starts
                        // another authorization request.
                        onWeiXinOauthVerifyCompleteCallback(mShareAPI);

                    }
                    @Override
                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                        ToastUtil.showMsgLong(UserBaseActivity.this, "向微信请求授权失败！");
                        MyLogUtils.i("views","向微信请求授权失败！");
                    }
                    @Override
                    public void onCancel(SHARE_MEDIA platform, int action) {
                        ToastUtil.showMsgLong(UserBaseActivity.this, "用户取消了向微信请求授权");
                        MyLogUtils.i("views","用户取消了向微信请求授权");
                    }
                });
            }catch (Exception e){
                MyExceptionUtil.exceptionPrintToFile(e);
                ToastUtil.showMsgLong(UserBaseActivity.this, "向微信请求授权失败: "+e.getMessage());
            }
        }
    }
}
