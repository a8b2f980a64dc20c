/*
 * Manages the app's signed-in user by checking the WebView's session cookie with the server and
 * keeping the result in the shared TApplication.loginUser field. Both login syncs send the stored
 * cookie to the courier API. A positive state becomes a LoginUser holding that cookie, followed by
 * a local broadcast, a Umeng sign-in and a JPush registration upload. The WeChat path runs through
 * UMShareAPI: it authorizes if needed, logs out, then fetches the profile and passes its fields to
 * loginSyncAfterThirdParty. Order lookups and the device upload read the cookie from loginUser and
 * send nothing while it is null or has no cookie.
 */
package com.daldeto.yixiang.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.bluetoothprint.entity.PrintOrders;
import com.daldeto.yixiang.entity.LoginUser;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserDataBiz  {
	/**
	 * The activity supplies most toasts, the layout inflater for image toasts, the UMShareAPI
	 * lookups and the legacy CookieSyncManager; the asynchronous callbacks below keep using it
	 * after the request has been sent.
	 */
	private Activity contextActivity;
	
	public UserDataBiz(Activity ctx) {
		this.contextActivity = ctx;
	}
	
	/**
	 * If Umeng already holds a WeChat authorization, the profile fetch runs at once. Otherwise an
	 * authorization round is requested first, and its success callback leads to the same fetch.
	 */
	public void weixinLoginInMainThread() {
		ToastUtil.showMsgShort(this.contextActivity,  "UserBaseActivity weixinLoginInMainThread()");
		UMShareAPI mShareAPI = UMShareAPI.get(this.contextActivity );
		if(mShareAPI.isAuthorize(contextActivity, SHARE_MEDIA.WEIXIN)) {
			onWeiXinOauthVerifyCompleteCallback(mShareAPI);
		}
		else {
			requestOauthVerify("wx", mShareAPI);
		}
	}
	
	private void onWeiXinOauthVerifyCompleteCallback(UMShareAPI mShareAPI) {
		// The logout comes first and sends no broadcast, so loginUser and all WebView cookies are
		// cleared before a third-party identity is attached.
		try {
			//先用户登出
			userLogout(false);
			//才能做其它的事
			mShareAPI.getPlatformInfo(contextActivity , SHARE_MEDIA.WEIXIN, new UMAuthListener() {
				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					try {
						String errcode = data.get("errcode");
						// A non-empty errcode means the profile fetch failed. Another
						// authorization round starts, and if it succeeds this method runs again.
						if(!StringTools.strIsNull(errcode)) {
							//再次发送认证一次
							requestOauthVerify("wx", UMShareAPI.get(contextActivity));
							return;
						}
						
						for (Map.Entry<String, String> entry : data.entrySet()) {
							System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
						}
						// A missing key makes get return null and toString throw; the catch below
						// only prints it, so no login sync follows.
						String openid = data.get("openid").toString();
						String username = data.get("screen_name").toString();
						String avatar = data.get("profile_image_url").toString();
						
						loginSyncAfterThirdParty(openid, username, avatar, "wx");
					} catch (Exception e) {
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
		}
		catch(Exception ex) {
			// Catches failures from the logout or from starting the profile request; errors inside
			// the listener are handled in the listener itself.
			MyExceptionUtil.exceptionPrintToFile(ex);
			ToastUtil.showMsgLong(this.contextActivity,  "微信授权成功后操作失败: " + ex.getMessage());
		}
	}
	
	/**
	 * Only the tag wx is handled; any other tag returns without showing anything or contacting a
	 * server.
	 */
	private void requestOauthVerify(String thirdPart, UMShareAPI mShareAPI) {
		if("wx".equals(thirdPart)) {
			try {
				ToastUtil.showImageAndStringToast(this.contextActivity.getLayoutInflater(), 
					this.contextActivity,
					R.drawable.toast_warning,
					"先向微信服务器请求授权，请稍等",
					Toast.LENGTH_SHORT
				);
				// On success the flow returns to onWeiXinOauthVerifyCompleteCallback with the same
				// UMShareAPI. Error and cancel only toast and log, leaving the login state as it
				// was.
				mShareAPI.doOauthVerify(this.contextActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
					@Override
					public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
						ToastUtil.showMsgLong(UserDataBiz.this.contextActivity, "向微信请求授权成功！");
						MyLogUtils.i("databiz", "向微信请求授权成功");
						
						//授权成功后获取用户信息并登录
						onWeiXinOauthVerifyCompleteCallback(mShareAPI);
					}

					@Override
					public void onError(SHARE_MEDIA platform, int action, Throwable t) {
						ToastUtil.showMsgLong(UserDataBiz.this.contextActivity, "向微信请求授权失败！");
						MyLogUtils.i("databiz", "向微信请求授权失败！");
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						ToastUtil.showMsgLong(UserDataBiz.this.contextActivity, "用户取消了向微信请求授权");
						MyLogUtils.i("databiz", "用户取消了向微信请求授权");
					}
				});
			} catch (Exception ex) {
				MyExceptionUtil.exceptionPrintToFile(ex);
				ToastUtil.showMsgLong(this.contextActivity,  "向微信请求授权失败: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Receives the third-party identity and builds request parameters that carry openid, name,
	 * avatar and tag as query values. The tag is the same short code used by requestOauthVerify.
	 */
	public void loginSyncAfterThirdParty(String openid, String uname, String avatar, String tag) {
		ToastUtil.showMsgShort(this.contextActivity,  "loginSyncAfterThirdParty: openid:" + openid + " username: " + uname + " avatar:" + avatar
				+ " tag:" + tag
				);
		MyLogUtils.i("databiz", "loginSyncAfterThirdParty: openid:" + openid + " username: " + uname + " avatar:" + avatar
				+ " tag:" + tag
				);
		
		// Math.random() is in [0, 1), so randomInt lies in 0 to 999; for example 0.4567 gives 456.
		// It is added as an extra query value, so repeated calls usually build different URLs.
		int randomInt = (int)(Math.random() * 1000);
		String url = "THIRD_PART_USER_LOGIN_URL?openid=" + openid 
				+ "&uname=" + uname +"&avatar=" + avatar + "&tag=" + tag
				+ "&randomInt=" + randomInt;
		RequestParams params = new RequestParams(url);
	}
	
	/// <summary>
	/// 用户从 UserBase Activity 中登陆
	/// </summary>
	@SuppressLint("NewApi")
	public void userLoginSyncViaUserBaseActivity() {
		// loginUser is cleared before anything else. A missing cookie, parse error or non-positive
		// state therefore leaves no user logged in, and only a positive state sets it again.
		TApplication.getinstance().loginUser = null;
		
		//读出用户当前的cookie
		CookieManager cookieManager = CookieManager.getInstance();
		// Pending WebView cookies are written to storage before reading: below API 21 through
		// CookieSyncManager, from 21 on through CookieManager.flush.
		if( TApplication.getinstance().android_sdk_version < Build.VERSION_CODES.LOLLIPOP )
		{//API21 retire the CookieSyncManager !
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance( UserDataBiz.this.contextActivity );
			cookieSyncManager.sync();
		}
		else {
			cookieManager.flush();
		}

		// Only the cookie for the shop domain is read. It serves both as the request's
		// authentication and as the value stored on the LoginUser for later requests.
		final String cookiestr_for_BaseDomain = cookieManager.getCookie( "https://www.shop.example" );
		MyLogUtils.i("wznews user", "When LoginSync the cookieStr is " + (StringTools.strIsNull(cookiestr_for_BaseDomain) ? "empty" : "present") );

		String url = "https://www.vendor.example/ashx/courier_api.ashx?t=7";
		RequestParams params = new RequestParams(url);

		// With no cookie nothing is sent and no broadcast goes out, so listeners waiting for
		// success or failure hear nothing.
		if (!StringTools.strIsNull(cookiestr_for_BaseDomain)) {
			params.addHeader("Cookie", cookiestr_for_BaseDomain);
			x.http().get(params,new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					MyLogUtils.i("databiz", "userLoginSyncViaUserBaseActivity:" + result);
					try
					{
						JSONObject resultObject = new JSONObject(result);
						// getInt throws if state is missing or not numeric. The catch only prints
						// it, and loginUser stays null from the start of the method.
						int state = resultObject.getInt("state");
						// The two ifs split on state: zero or negative is a rejected login with a
						// msg, positive is success.
						if(state <= 0)			
						{
							MyLogUtils.i("databiz", "登陆没有成功! " + resultObject.getString("msg"));
							ToastUtil.showMsgShort(UserDataBiz.this.contextActivity,  "登陆没有成功！" + resultObject.getString("msg") );
							TApplication.getinstance().loginUser = null;
							TApplication.sendLocalBroadcast(new Intent("com.daldeto.yixiang.ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_FAILED"));
						}

						if(state > 0)
						{
							MyLogUtils.i("databiz", "登陆成功啦！！！！");
							ToastUtil.showMsgShort(UserDataBiz.this.contextActivity,  "用户登录成功");
							
							//获取用户的视图
							final String username = resultObject.getString("parma");
							// The username comes from the parma field of the response.
							final LoginUser curr_user = new LoginUser();
							// The positive state doubles as the user id, so state 42 gives uid 42
							// and a Umeng profile id of "42".
							curr_user.setUid(state);
							curr_user.setUsername(username);
							
							//设置上登陆用户的 Cookie String 以便后续使用
							curr_user.setCookieString_for_BaseDomain(cookiestr_for_BaseDomain);

							//登陆上用户
							TApplication.getinstance().loginUser = curr_user;

							//广播登录成功消息
							Intent intent = new Intent("com.daldeto.yixiang.ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_SUCCESS");
							// The broadcast goes out only after loginUser is assigned, so
							// receivers that read TApplication.loginUser see the new user.
							TApplication.sendLocalBroadcast(intent);
							
							//在友盟中登声统计
							MobclickAgent.onProfileSignIn("" + curr_user.getUid() );

							// Called last because it needs loginUser with a non-empty cookie,
							// which the lines above have just set.
							sendJpushRegistrationIdAfterLogin();
						}
					}
					catch(Exception e) {
						MyExceptionUtil.exceptionPrintStackTrack(e);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (ex instanceof HttpException) { // 网络错误
						HttpException httpEx = (HttpException) ex;
						httpEx.getCode();
						httpEx.getMessage();
						httpEx.getResult();
					}
					// Errors of either kind end in a long toast with the exception message; only a
					// state of zero or below sends the failure broadcast.
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinished() {

				}
			});
		}
	}
	
	/** 清除内存中的登录用户和 Cookie，needBroadCast 为 true 时广播登出消息
	 */
	@SuppressLint("NewApi")
	public void userLogout(boolean needBroadCast) {
		try
		{
			// loginUser is dropped and the Umeng sign-off recorded before the cookies are cleared.
			// If cookie removal throws, the in-memory user is already gone, and the catch skips
			// the broadcast.
			MyLogUtils.i("databiz", "userLogout 被调用");
			//清除内存登陆用户标识
			TApplication.getinstance().loginUser = null;

			//统计在线时间
			MobclickAgent.onProfileSignOff();

			CookieManager cookieManager = CookieManager.getInstance();
			// Below API 21, session and persistent cookies are both removed and synced through
			// CookieSyncManager. From 21 on, removeAllCookies runs asynchronously and flushes from
			// its callback.
			if(TApplication.getinstance().android_sdk_version < Build.VERSION_CODES.LOLLIPOP )
			{//API21 以下的处理
				//这才是真正的清除并生效了, 清掉session cookie
				cookieManager.removeSessionCookie();
				cookieManager.removeAllCookie();
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(contextActivity);
				cookieSyncManager.sync();
			}
			else
			{//API 21 以上的处理
				cookieManager.removeAllCookies(new ValueCallback<Boolean>() {

					@Override
					public void onReceiveValue(Boolean value) {
						cookieManager.flush();
					}
				});
			}

			//Debug 我们的 cookie 清除了吗？
			final String cookiestr = cookieManager.getCookie( "https://www.shop.example" );
			// This read is only logged; on API 21 and up it can run before the asynchronous
			// removal has finished.
			MyLogUtils.i("wznews user", "用户登出！！！ After UserLogout the cookieStr is " + (StringTools.strIsNull(cookiestr) ? "empty" : "present") );

			//广播注销消息
			if(needBroadCast) {
				// Only callers passing true notify listeners; the WeChat flow passes false and
				// logs out silently before signing in again.
				Intent intent = new Intent("com.daldeto.yixiang.ACTION_USER_LOGOUT");
				TApplication.sendLocalBroadcast(intent);
			}
		}
		catch(Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	/**
	 * Runs the same cookie check as userLoginSyncViaUserBaseActivity but quieter: no toast for a
	 * rejected login and no failure broadcast. It does not clear loginUser first, so without a
	 * cookie, or after a network or parse error, the previous loginUser is kept.
	 */
	@SuppressLint("NewApi")
	public void userLoginSyncOnIndexActivityCreate() {
		//读出用户当前的cookie
		CookieManager cookieManager = CookieManager.getInstance();
		if( TApplication.getinstance().android_sdk_version < Build.VERSION_CODES.LOLLIPOP )
		{//API21 retire the CookieSyncManager !
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance( UserDataBiz.this.contextActivity );
			cookieSyncManager.sync();
		}
		else {
			cookieManager.flush();
		}

		final String cookiestr_for_BaseDomain = cookieManager.getCookie( "https://www.shop.example" );
		MyLogUtils.i("databiz", "When LoginSync the cookieStr is " + (StringTools.strIsNull(cookiestr_for_BaseDomain) ? "empty" : "present") );

		String url = "https://www.vendor.example/ashx/courier_api.ashx?t=7";
		RequestParams params = new RequestParams(url);

		if (!StringTools.strIsNull(cookiestr_for_BaseDomain)) {
			params.addHeader("Cookie", cookiestr_for_BaseDomain);
			x.http().get(params,new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					MyLogUtils.i("databiz", "userLoginSyncIndexActivityOnCreate:" + result);
					try
					{
						JSONObject resultObject = new JSONObject(result);
						int state = resultObject.getInt("state");
						if(state <= 0)			
						{
							MyLogUtils.i("databiz", "用户尚未登录: " + resultObject.getString("msg") );
							// Only an explicit non-positive state clears the user here.
							TApplication.getinstance().loginUser = null;
						}

						if(state > 0)
						{
							MyLogUtils.i("databiz", "登陆成功啦！！！！");

							//获取用户的视图
							final String username = resultObject.getString("parma");
							final LoginUser curr_user = new LoginUser();
							curr_user.setUid(state);
							curr_user.setUsername(username);

							//设置上登陆用户的 Cookie String 以便后续使用
							curr_user.setCookieString_for_BaseDomain(cookiestr_for_BaseDomain);

							//登陆上用户
							TApplication.getinstance().loginUser = curr_user;

							//广播登录成功消息
							Intent intent = new Intent("com.daldeto.yixiang.ACTION_USER_LOGIN_INDEXACTIVITY_ONCREATE_SUCCESS");
							// Uses its own success action, so receivers can tell this startup sync
							// from a login made in the user screen.
							TApplication.sendLocalBroadcast(intent);

							//在友盟中登声统计
							MobclickAgent.onProfileSignIn("" + curr_user.getUid() );

							sendJpushRegistrationIdAfterLogin();
						}
					}
					catch(Exception e) {
						MyExceptionUtil.exceptionPrintStackTrack(e);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (ex instanceof HttpException) { // 网络错误
						HttpException httpEx = (HttpException) ex;
						httpEx.getCode();
						httpEx.getMessage();
						httpEx.getResult();
					}
					Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinished() {

				}
			});
		}
	}

	/**
	 * Uploads the JPush registration id together with the session cookie. It checks for a
	 * logged-in user with a cookie, then for a non-empty id, before building the request.
	 */
	@SuppressLint("NewApi")
	public void sendJpushRegistrationIdAfterLogin() {
		MyLogUtils.i("JPush", "sendJpushRegistrationIdAfterLogin begin");
		if(TApplication.getinstance().loginUser == null || StringTools.strIsNull( TApplication.getinstance().loginUser.getCookieString_for_BaseDomain() )) {
			ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity, R.drawable.toast_failed, "用户未登录，取消发送设备码", Toast.LENGTH_SHORT);
			return;
		} else {
			// The id is read through the application instance. If it is empty, a failure toast is
			// shown and nothing is sent.
			String jpush_registrationid = JPushInterface.getRegistrationID(TApplication.getinstance());
			if(StringTools.strIsNull(jpush_registrationid)) {
				ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity, R.drawable.toast_failed, "设备码为空，无法发送！", Toast.LENGTH_SHORT);
				return ;
			}

			String cookiestr_for_BaseDomain = TApplication.getinstance().loginUser.getCookieString_for_BaseDomain();

			//发送设备码到网站
			String url = "https://www.vendor.example/ashx/courier_api.ashx?t=3";
			RequestParams params = new RequestParams(url);
			params.addHeader("Cookie", cookiestr_for_BaseDomain);
			// The form fields are two fixed values plus the device id, sent as a POST, while the
			// login checks use GET.
			params.addBodyParameter("ostypes", "1");
			params.addBodyParameter("appid", "2");
			params.addBodyParameter("deviceToken", jpush_registrationid);

			MyLogUtils.i("JPush", "sendJpushRegistrationIdAfterLogin: " + jpush_registrationid);

			x.http().post(params,new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					MyLogUtils.i("databiz", "sendJpushRegistrationIdAfterLogin:" + result);
					try
					{
						JSONObject resultObject = new JSONObject(result);
						int state = resultObject.getInt("state");
						// A positive state is accepted silently; only a rejected upload or an
						// unparsable answer shows a toast.
						if(state <= 0)			
						{
							ToastUtil.showMsgShort(UserDataBiz.this.contextActivity, "设备码发送失败：" + resultObject.getString("msg") );
							return ;
						}
					}
					catch(Exception ex) {
						ToastUtil.showMsgShort(UserDataBiz.this.contextActivity, "设备码发送失败：" + ex.getMessage() );
					}

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (ex instanceof HttpException) { // 网络错误
						HttpException httpEx = (HttpException) ex;
						int responseCode = httpEx.getCode();
						String responseMsg = httpEx.getMessage();
						String errorResult = httpEx.getResult();

						ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity, R.drawable.toast_failed, "网络错误: " + errorResult, Toast.LENGTH_SHORT);
					} else { // 其他错误
						if(ex != null) {
							ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity, R.drawable.toast_failed, "网络错误: " + ex.getMessage(), Toast.LENGTH_SHORT);
						}
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinished() {

				}
			});
		}
	}


	/**
	 * Asks the server for one order by number using the stored cookie and broadcasts the parsed
	 * PrintOrders; nothing is returned to the caller.
	 */
	@SuppressLint("NewApi")
	public void getUserOrderInfoByOrderNumber(String orderno) {
		MyLogUtils.i("databiz", "getUserOrderInfoByOrderNumber:" + orderno);

		if(TApplication.getinstance().loginUser == null || StringTools.strIsNull( TApplication.getinstance().loginUser.getCookieString_for_BaseDomain() )) {
			ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity, R.drawable.toast_failed, "用户未登录，无法获取订单信息", Toast.LENGTH_SHORT);
			return;
		}
		else {
			String cookiestr_for_BaseDomain = TApplication.getinstance().loginUser.getCookieString_for_BaseDomain();

			//发送获取订单 请求
			String url = "https://www.vendor.example/ashx/ucenter_handler.ashx?t=80&orderno={ORDERNUMBER}";
			// The order number replaces the placeholder exactly as given, so order number 1001
			// makes the query end in orderno=1001.
			url = url.replace("{ORDERNUMBER}", orderno);

			RequestParams params = new RequestParams(url);
			params.addHeader("Cookie", cookiestr_for_BaseDomain);

			x.http().get(params,new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					MyLogUtils.i("databiz", "getUserOrderInfoByOrderNumber:" + result);
					
					try {
						Gson gson = new Gson();
						
						// Gson maps the whole response body onto PrintOrders; a body that is not
						// valid JSON throws and ends in the catch with a failure toast.
						PrintOrders printOrders = gson.fromJson(result , PrintOrders.class);
						// An answer without an order model throws here, before anything is broadcast.
						String serialnumber = printOrders.getModel().getSerialnumber();
						
						//广播获取到的订单详情
						Intent intent = new Intent("com.daldeto.yixiang.ACTION_GET_USER_PRINT_OREDERS_INFO_SUCCESS");
						// The parsed object travels in the broadcast extra, so receivers get the
						// order details without another request.
						intent.putExtra("com.daldeto.yixiang.KEY_USER_PRINT_ORDERS", printOrders);
						TApplication.sendLocalBroadcast(intent);
						
						MyLogUtils.i("databiz"," 发送了被打印订单详情获取成功的广播,订单号: " + serialnumber);
					} catch (Exception e) {
						MyExceptionUtil.exceptionPrintStackTrack(e);
						ToastUtil.showMsgShort(contextActivity, "获取订单详情失败：" + e.getMessage());
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					if (ex instanceof HttpException) { // 网络错误
						HttpException httpEx = (HttpException) ex;
						int responseCode = httpEx.getCode();
						String responseMsg = httpEx.getMessage();
						String errorResult = httpEx.getResult();
						
						ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity, R.drawable.toast_failed, "网络错误: " + errorResult, Toast.LENGTH_SHORT);

						MyExceptionUtil.exceptionPrintStackTrack(httpEx);
					} else { // 其他错误
						if(ex != null) {
							ToastUtil.showImageAndStringToast(contextActivity.getLayoutInflater(), contextActivity, R.drawable.toast_failed, "非网络错误: " + ex.getMessage(), Toast.LENGTH_SHORT);

							try
							{
								// The cast fails for a Throwable that is not an Exception, such as
								// an Error. The inner catch then logs that ClassCastException
								// instead.
								MyExceptionUtil.exceptionPrintStackTrack((Exception)ex);
							}
							catch(Exception ie) {
								MyExceptionUtil.exceptionPrintStackTrack(ie);
							}
						}
					}
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFinished() {

				}
			});
		}
	}
}
