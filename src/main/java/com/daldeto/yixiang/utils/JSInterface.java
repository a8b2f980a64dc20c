/*
 * Bridges JavaScript in a web view to native app actions: a page calls these annotated methods to
 * show toasts, close or open screens, read and write string preferences, print orders, log in or
 * out, pay, and pick photos. Most methods act only when the held context is an Activity (or a
 * particular activity subclass) and do nothing otherwise. The ...ForResult variants launch through
 * the held fragment when webviewInFragment is true and a fragment is set, so the result reaches
 * that fragment's onActivityResult instead of the activity's. Photo picking and the "wx" login are
 * posted to the application's UI handler, because bridge methods are invoked on a background
 * thread rather than the main thread.
 */
package com.daldeto.yixiang.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.daldeto.yixiang.biz.UserDataBiz;
import com.daldeto.yixiang.bluetoothprint.controller.PrinterSettingActivity;
import com.daldeto.yixiang.controller.GoodsDetailActivity;
import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.LoginActivity;
import com.daldeto.yixiang.controller.MarketChooseActivity;
import com.daldeto.yixiang.controller.OpenUrlActivity;
import com.daldeto.yixiang.controller.PayBeeCloudActivity;
import com.daldeto.yixiang.controller.PrintOrderActivity;
import com.daldeto.yixiang.controller.RechargeActivity;
import com.daldeto.yixiang.controller.ShopCarActivity;
import com.daldeto.yixiang.controller.ShopGoodsActionActivity;
import com.daldeto.yixiang.controller.ShopGoodsManageActivity;
import com.daldeto.yixiang.controller.ShopStoreActionActivity;
import com.daldeto.yixiang.controller.UserBasicInfoActivity;
import com.daldeto.yixiang.controller.base.UserBaseActivity;
import com.daldeto.yixiang.controller.imp.ICanPickPhoto;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.view.webview.MyWebview;

public class JSInterface {
	/**
	 * Host context; its runtime type decides what most methods do, since they test it with
	 * instanceof before casting and skip the action when the test fails.
	 */
	private Context mContext;
	public MyWebview webview;
	//for the fragment use
	private boolean webviewInFragment=false;
	/**
	 * Fragment hosting the web view; result-returning launches use it only when it is non-null and
	 * webviewInFragment is true, so both must be set for fragment callbacks to fire.
	 */
	private Fragment mFragment;
	
	
	
	public Fragment getmFragment() {
		return mFragment;
	}
	public void setmFragment(Fragment mFragment) {
		this.mFragment = mFragment;
	}
	public boolean isWebviewInFragment() {
		return webviewInFragment;
	}
	/**
	 * Changing this after construction changes where later ...ForResult launches deliver their
	 * results; mFragment must also be non-null for the fragment path to be taken.
	 */
	public void setWebviewInFragment(boolean webviewInFragment) {
		this.webviewInFragment = webviewInFragment;
	}
	
	/**
	 * fragment may be null; with webviewInFragment false it is never used, and every launch goes
	 * through the context activity.
	 */
	public JSInterface(Context context,MyWebview webview,boolean webviewInFragment,Fragment fragment) {
		mContext = context;
		this.webview=webview;
		this.webviewInFragment=webviewInFragment;
		this.mFragment=fragment;
	}
	
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}
	@JavascriptInterface
	public void finishActivity() {
		// A non-Activity context, such as an application context, makes this a no-op.
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			activity.finish();
		}
	}
	@JavascriptInterface
	public void finishActivityForResultOK() {
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			// setResult must come before finish() so the screen that started this one for a result
			// receives RESULT_OK rather than the default RESULT_CANCELED.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
	@JavascriptInterface
	public void finishActivityForResultCancel() {
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
	
	
	
	
	
	
	/**
	 * Returns the location string the application cached in shared preferences; if reading throws,
	 * the exception is only logged and null is returned.
	 */
	@JavascriptInterface
	public String getLocation() {
		String  location=null;
		try {
			ToastUtil.showMsgShort(mContext, "getLocation()!!");
			
			location = TApplication.getinstance().readLocationFromSP();
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return location;
	}
	
	/**
	 * Returns a fixed value regardless of any stored group ID; universalAppGetGroupID is the one
	 * that reads the stored value.
	 */
	@JavascriptInterface
	public int getGroupID(){
		return 26;
	}
	
	
	
	
	@JavascriptInterface
	public void universalAppSetGroupID(int groupId){
		try {
			
			// Only a MarketChooseActivity host accepts the group ID; with any other context the
			// call is ignored.
			if (mContext instanceof MarketChooseActivity) {
				MarketChooseActivity marketChooseActivity=(MarketChooseActivity)mContext;
				marketChooseActivity.setMarketGroupId(groupId);
			}
			
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		 
	}
	
	@JavascriptInterface
	public String universalAppGetGroupID(){
		String groupId=null;
		try {
			// Read from the application's preferences; if it throws, null goes back to the page.
			groupId = TApplication.getinstance().universalAppReadMarketGroupIdFromSP();
			ToastUtil.showMsgShort(mContext, "getGroupID(): "+groupId);
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		
		return groupId;
		 
	}
	
	
	
	//for save and get val in sp
	@JavascriptInterface
	public void SetVal(String Name, String val) {
		// SetVal and GetVal share the private "setting" preferences file, so a key written here is
		// what GetVal returns; commit() writes synchronously, on the bridge thread rather than the
		// UI thread.
		SharedPreferences mySP = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=mySP.edit();
		editor.putString(Name, val);
		editor.commit();
	}
	@JavascriptInterface
	public String GetVal(String Name) {
		SharedPreferences mySP = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A missing key yields an empty string, never null, so the page cannot tell an unset key
		// from one set to "".
		return mySP.getString(Name, "");
	}
	
	//device serial number
	@SuppressLint("NewApi") 
	@JavascriptInterface 
	public String GetSerialNumber() { 
		return Build.SERIAL;
	}	
	//for openurl
	@JavascriptInterface
	public void OpenMyurl(String url,String title){
		// The page passes (url, title) but openUrlActivity takes (titleName, url), so the
		// arguments are swapped here on purpose.
		openUrlActivity(title, url);
	}
	@JavascriptInterface
	public void OpenMyurlForResult(String url,String title){
		// Same argument swap as OpenMyurl, into the result-returning variant.
		openUrlActivityForResult(title, url);
	}
	@JavascriptInterface
	public void openUrlActivity(String titleName,String url){
		MyLogUtils.i("views", "openUrlActivity: titleName: "+titleName+", url: "+url);
		
		// Both values go into the intent under the keys "titleName" and "url", even when null.
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, OpenUrlActivity.class);
			intent.putExtra("titleName",titleName);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}
	@JavascriptInterface
	public void openUrlActivityForResult(String titleName,String url){
		MyLogUtils.i("views", "openUrlActivityForResult: titleName: "+titleName+", url: "+url);
		
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, OpenUrlActivity.class);
			intent.putExtra("titleName",titleName);
			intent.putExtra("url", url);
			// Launching through the fragment makes the result arrive in the fragment's
			// onActivityResult with REQUEST_CODE_OPENURLACTIVITY; otherwise the host activity
			// receives it.
			if (webviewInFragment&&mFragment!=null) {
				mFragment.startActivityForResult(intent,Const.REQUEST_CODE_OPENURLACTIVITY);
			}else {
				activity.startActivityForResult(intent,Const.REQUEST_CODE_OPENURLACTIVITY);
			}
		}
	}
	@JavascriptInterface
	public void openShopCarActivity(String titleName,String url){
		MyLogUtils.i("views", "openUrlActivity: titleName: "+titleName+", url: "+url);
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, ShopCarActivity.class);
			intent.putExtra("titleName",titleName);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}
	@JavascriptInterface
	public void openShopCarActivityForResult(String titleName,String url){
		MyLogUtils.i("views", "openUrlActivityForResult: titleName: "+titleName+", url: "+url);
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, ShopCarActivity.class);
			intent.putExtra("titleName",titleName);
			intent.putExtra("url", url);
			// Uses the literal request code 1001 rather than a Const entry, so whichever
			// onActivityResult handles this must match that number.
			if (webviewInFragment&&mFragment!=null) {
				mFragment.startActivityForResult(intent,1001);
			}else {
				activity.startActivityForResult(intent,1001);
			}
			
		}
	}
	
	@JavascriptInterface
	public void openGoodsDetailActivity(String titleName,String url){
		MyLogUtils.i("views", "openGoodsDetailActivity: titleName: "+titleName+", url: "+url);
		
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, GoodsDetailActivity.class);
			intent.putExtra("titleName",titleName);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}
	
	
	
	@JavascriptInterface
	public void openGoodsDetailActivityForResult(String titleName,String url){
		MyLogUtils.i("views", "openGoodsDetailActivityForResult: titleName: "+titleName+", url: "+url);
		
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, GoodsDetailActivity.class);
			intent.putExtra("titleName",titleName);
			intent.putExtra("url", url);
			
			// Result comes back under REQUEST_CODE_OPEN_GOODSDETAIL_ACTIVITY, to the fragment or
			// activity chosen as in openUrlActivityForResult.
			if (webviewInFragment&&mFragment!=null) {
				mFragment.startActivityForResult(intent,Const.REQUEST_CODE_OPEN_GOODSDETAIL_ACTIVITY);
			}else {
				activity.startActivityForResult(intent,Const.REQUEST_CODE_OPEN_GOODSDETAIL_ACTIVITY);
			}
			
		}
	}
	
	
	
	
	@JavascriptInterface
	public void openOrderPrintActivity(String titleName, String url) {
		MyLogUtils.i("views", "openOrderPrintActivity");
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			Intent intent = new Intent(activity, PrintOrderActivity.class);
			intent.putExtra("titleName", titleName);
			intent.putExtra("url", url);
			activity.startActivity(intent);
		}
	}
	
	
	
	
	

	@JavascriptInterface
	public void openOrderPrintActivityForResult(String titleName, String url) {
		MyLogUtils.i("views", "openOrderPrintActivityForResult");
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			Intent intent = new Intent(activity, PrintOrderActivity.class);
			intent.putExtra("titleName", titleName);
			intent.putExtra("url", url);

			// Result returns under REQUEST_CODE_OPEN_ORDERPRINT_ACTIVITY, routed to the fragment
			// when one hosts the web view.
			if (webviewInFragment && mFragment != null) {
				mFragment.startActivityForResult(intent, Const.REQUEST_CODE_OPEN_ORDERPRINT_ACTIVITY);
			} else {
				activity.startActivityForResult(intent, Const.REQUEST_CODE_OPEN_ORDERPRINT_ACTIVITY);
			}

		}
	}

	/**
	 * When the Bluetooth printer is not connected, shows a dialog whose confirm button opens
	 * PrinterSettingActivity and whose cancel button does nothing; otherwise hands the order
	 * number to UserDataBiz.getUserOrderInfoByOrderNumber. Any exception is only logged.
	 */
	@JavascriptInterface
	public void PrintOrderGroup(String orderno) {
		try {
			MyLogUtils.i("views", "JSInterface PrintOrderGroup: " + orderno);
			if (!TApplication.getinstance().isBlueToothPrinterCoonnected()) {
				Dialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle("打印机未连接！")
						.setMessage("是否需要打开打印机设置窗口？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(mContext,
												PrinterSettingActivity.class);
										mContext.startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				alertDialog.show();
				// Returning here skips the order lookup, so the page must call again once the
				// printer is connected.
				return;
			}
			// With a non-Activity context the method falls through and nothing is printed.
			if (mContext instanceof Activity) {
				Activity activity = (Activity) mContext;
				UserDataBiz userDataBiz = new UserDataBiz(activity);
				userDataBiz.getUserOrderInfoByOrderNumber(orderno);
				return;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}

	}
	
	
	
	@JavascriptInterface
	public void openMarketChooseActivity(String url,String titleName){
		MyLogUtils.i("views", "openMarketChooseActivity:, url:"+url+", titleName:"+titleName);
		// Only an IndexActivity host opens the market chooser; other hosts ignore the call. Unlike
		// most openers, the parameters come as (url, titleName).
		if (mContext instanceof IndexActivity) {
			IndexActivity indexActivity=(IndexActivity)mContext;
			Intent intent=new Intent(indexActivity, MarketChooseActivity.class);
			intent.putExtra("titleName", titleName);
			intent.putExtra("url",url);
			indexActivity.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void  openLoginActivity(){
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent();
			intent.setClass(mContext, LoginActivity.class);
			// Launches through the activity even when the web view sits in a fragment, so the
			// login result goes to the host activity under REQUESCODE_ME_START_LOGIN_ACTIVITY.
			activity.startActivityForResult(intent, Const.REQUESCODE_ME_START_LOGIN_ACTIVITY);
		}
	}
	
	@JavascriptInterface
	public void loginSync() {
		// Requires a UserBaseActivity host; the Activity cast below relies on that check.
		if (mContext instanceof UserBaseActivity) {
			UserDataBiz userDataBiz = new UserDataBiz((Activity)mContext);
			userDataBiz.userLoginSyncViaUserBaseActivity();
			
		}
	}
	
	@JavascriptInterface
	public void userLogout() {
		MyLogUtils.i("databiz", "userLogout() 被调用 "+mContext);
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			UserDataBiz userDataBiz = new UserDataBiz(activity);
			userDataBiz.userLogout(true);
		}
		
	}
	
	@JavascriptInterface
	public void openLoginActivity(String login_url) {
		// Unlike the no-argument overload, starts LoginActivity without a request code, so no
		// result comes back.
		if (mContext instanceof Activity) {
			Activity mActivity = (Activity)mContext;
			Intent intent = new Intent(mActivity,LoginActivity.class);
			mActivity.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void openUserBasicInfoActivity() {
		
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, UserBasicInfoActivity.class);
			// Screen titles for these user and shop screens travel in the "titlebar_text" extra, a
			// different key from the "titleName" used by the URL screens above.
			intent.putExtra("titlebar_text", "个人信息");
			activity.startActivity(intent);
			return;
		}
	}
	
	
	@JavascriptInterface
	public void openUserBasicInfoActivityForResult() {
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, UserBasicInfoActivity.class);
			intent.putExtra("titlebar_text", "个人信息");
			
			// Result returns under REQUEST_CODE_OPEN_USERBASICINFOACTIVITY to the fragment or
			// activity chosen by the usual rule.
			if (webviewInFragment&&mFragment!=null) {
				mFragment.startActivityForResult(intent,Const.REQUEST_CODE_OPEN_USERBASICINFOACTIVITY);
			}else {
				activity.startActivityForResult(intent,Const.REQUEST_CODE_OPEN_USERBASICINFOACTIVITY);
			}
			
			return;
		}
		
	}
	
	
	@JavascriptInterface
	public void openRechargeActivity() {
		if (mContext instanceof Activity) {
			Activity activity=(Activity)mContext;
			Intent intent=new Intent(activity, RechargeActivity.class);
			intent.putExtra("titlebar_text", "用户充值");
			activity.startActivity(intent);
			return;
		}
	}

	
	/**
	 * A RechargeActivity host handles the payment itself and stays open; any other Activity host
	 * starts PayBeeCloudActivity with payee, money, goods and billNum as extras, then finishes,
	 * closing the page that asked to pay.
	 */
	@JavascriptInterface
	public void payByBeeCloud(String payee,int money,String goods,String billNum) {
		MyLogUtils.i("views", "AndroidJS payByBeeCloud  payee:"+payee
				+", money:"+money+", goods:"+goods+", billNum:"+billNum);
		// RechargeActivity is tested first because it is also an Activity; reversing the two
		// checks would send recharge hosts down the generic branch.
		if (mContext instanceof RechargeActivity) {
			RechargeActivity rechargeActivity=(RechargeActivity)mContext;
			rechargeActivity.showPayBeeCloudActivity(payee, money, goods, billNum);
			return;
		}
		
		if (mContext instanceof Activity) {
			Activity activity = (Activity)mContext;
			ToastUtil.showMsgLong(activity,"showPayBeeCloudActivity");
			Intent intent=new Intent(activity, PayBeeCloudActivity.class);
			intent.putExtra("payee", payee);
			// money is stored as an int extra, so the receiver must read it with an int getter.
			intent.putExtra("money", money);
			intent.putExtra("goods", goods);
			intent.putExtra("billNum", billNum);
			activity.startActivity(intent);
			activity.finish();
			return;
		}
		
	}
	
	
	@JavascriptInterface
	public void  openShopGoodsManageActivity(String url){
		if (mContext instanceof Activity) {
			Activity activity = (Activity)mContext;
			Intent intent = new Intent(activity, ShopGoodsManageActivity.class);
			intent.putExtra("titlebar_text", "商品管理");
			intent.putExtra("url", url);
			activity.startActivity(intent);
			
		}
		
	}
	
	
	@JavascriptInterface
	public void  openShopGoodsManageActivityForResult(String url){
		
		if (mContext instanceof Activity) {
			Activity activity = (Activity)mContext;
			Intent intent = new Intent(activity, ShopGoodsManageActivity.class);
			intent.putExtra("titlebar_text", "商品管理");
			intent.putExtra("url", url);
			
			// Result returns under REQUEST_CODE_OPEN_SHOPGOODSMANAGE_ACTIVITY, to the fragment
			// when one hosts the web view.
			if (webviewInFragment&&mFragment!=null) {
				mFragment.startActivityForResult(intent,Const.REQUEST_CODE_OPEN_SHOPGOODSMANAGE_ACTIVITY);
			}else {
				activity.startActivityForResult(intent,Const.REQUEST_CODE_OPEN_SHOPGOODSMANAGE_ACTIVITY);
			}
			
		}
		
	}
	
	
	@JavascriptInterface
	public void  openShopGoodsActionActivity(String url){
		if (mContext instanceof Activity) {
			Activity activity = (Activity)mContext;
			Intent intent = new Intent(activity, ShopGoodsActionActivity.class);
			intent.putExtra("titlebar_text", "商品操作");
			intent.putExtra("url", url);
			activity.startActivity(intent);
			
		}
		
	}
	
	@JavascriptInterface
	public void  openShopGoodsActionActivityForResult(String url){
		
		if (mContext instanceof Activity) {
			Activity activity = (Activity)mContext;
			Intent intent = new Intent(activity, ShopGoodsActionActivity.class);
			intent.putExtra("titlebar_text", "商品操作");
			intent.putExtra("url", url);
			
			// Result returns under REQUEST_CODE_OPEN_SHOPGOODSACTION_ACTIVITY by the same routing
			// rule.
			if (webviewInFragment&&mFragment!=null) {
				mFragment.startActivityForResult(intent,Const.REQUEST_CODE_OPEN_SHOPGOODSACTION_ACTIVITY);
			}else {
				activity.startActivityForResult(intent,Const.REQUEST_CODE_OPEN_SHOPGOODSACTION_ACTIVITY);
			}
			
		}
		
	}
	
	
	
	@JavascriptInterface
	public void  openShopStoreActionActivity(String title,String url){
		if (mContext instanceof Activity) {
			Activity activity = (Activity)mContext;
			Intent intent = new Intent(activity, ShopStoreActionActivity.class);
			// Falls back to a default title when StringTools.strIsNull reports the given title as
			// missing.
			intent.putExtra("titlebar_text",  (StringTools.strIsNull(title))? "店铺设置": title);
			intent.putExtra("url", url);
			activity.startActivity(intent);
			
		}
		
	}
	@JavascriptInterface
	public void  openShopStoreActionActivityForResult(String title,String url){
		if (mContext instanceof Activity) {
			Activity activity = (Activity)mContext;
			Intent intent = new Intent(activity, ShopStoreActionActivity.class);
			intent.putExtra("titlebar_text", (StringTools.strIsNull(title))? "店铺设置": title);
			intent.putExtra("url", url);
			
			if (webviewInFragment&&mFragment!=null) {
				// Literal request code 1004, not a Const entry; the matching onActivityResult must
				// use that number.
				mFragment.startActivityForResult(intent,1004);
			}else {
				activity.startActivityForResult(intent,1004);
			}
			
		}
		
	}
	
	
	@JavascriptInterface
	public void photocamera() {
		// Only hosts implementing ICanPickPhoto respond; the pick call is posted to the
		// application's UI handler so it runs on the main thread, not the bridge thread, and the
		// reference is final so the Runnable can capture it.
		if (mContext instanceof ICanPickPhoto) {
			final ICanPickPhoto iCanPickPhoto = (ICanPickPhoto)mContext;
			TApplication.getinstance().tapplication_ui_handler.post(new Runnable() {
				@Override
				public void run() {
					iCanPickPhoto.pickPhotoToMyPath();
				}
			});
			
			
		}
		
	}
	
	
	@JavascriptInterface
	public void photoalbum() {
		// Same pattern as photocamera, but calls the host's pickLocalToMyPath.
		if (mContext instanceof ICanPickPhoto) {
			final ICanPickPhoto iCanPickPhoto = (ICanPickPhoto)mContext;
			TApplication.getinstance().tapplication_ui_handler.post(new Runnable() {
				@Override
				public void run() {
					iCanPickPhoto.pickLocalToMyPath();
				}
			});
			
		}
	}
	
	
	@JavascriptInterface
	public void callPhonenumber(String phoneNumber) {
		Intent intent=new Intent();
		// The dialer opens with the number filled in; the user places the call.
		intent.setAction(Intent.ACTION_DIAL);
		// The number is appended to "tel:" as given, with no encoding or check.
		intent.setData(Uri.parse("tel:"+phoneNumber));
		mContext.startActivity(intent);
	}
	
	
	
	/**
	 * Only the type "wx", matched case-insensitively, starts a login; other types do nothing. A
	 * null type throws in toLowerCase, and the catch only logs it.
	 */
	@JavascriptInterface
	public void  AuthorizeLogin(String type) {
		try {
			MyLogUtils.i("views", "JSInterface AuthorizeLogin: via "+type);
			if (type.toLowerCase().equals("wx")) {// 微信授权登录
				TApplication.getinstance().tapplication_ui_handler.post(new Runnable() {
					
					@Override
					public void run() {
						// The Activity check runs when the posted Runnable executes on the UI
						// thread, not when the page calls.
						if (mContext instanceof Activity) {
							Activity mActivity=(Activity)mContext;
							UserDataBiz userDataBiz=new UserDataBiz(mActivity);
							userDataBiz.weixinLoginInMainThread();
						}
					}
				});
				
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
}
