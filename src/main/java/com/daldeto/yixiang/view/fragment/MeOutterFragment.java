/*
 * Shows a user-center web page inside a pager fragment and keeps it current. onCreate inflates the
 * layout itself and registers a local broadcast receiver. onCreateView binds the web view and
 * loading spinner. onActivityCreated configures the web view and loads the page once, then sets
 * fisrtTime_load_done so later view recreations skip both steps. After that first load, the page
 * is reloaded when the fragment becomes visible and at least a minute has passed, after login or
 * logout or payment broadcasts, and after activity results. Back presses are spent on the web
 * view's history first.
 */
package com.daldeto.yixiang.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.entity.SyncTime;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.Const;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.fragment.imp.IMyWebviewCaptureKeyEvent;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

import java.util.Date;

/**
 * 另一个Fragment，封装webview，显示用户中心页面
 */
public class MeOutterFragment extends BaseOutterFragment 
							implements IMyWebviewCaptureKeyEvent
{
	
	
	//自动刷新的时间间隔
	public static final  long INITIALDATA_TIME_SPAN= 60*1000 ; //每1分钟自动刷新一次
	//	自动刷新在用户显示当前界面的时候，才进行
	protected SyncTime last_data_refresh;
	
	/**
	 * Cleared after each login-activity result; no other line shown here changes it.
	 */
	private boolean overridedUrlLoading = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls pair up over the
	 * fragment's lifetime.
	 */
	private BroadcastReceiver user_data_receiver;
	
	private LinearLayout	ll_progressContainer;
	private ImageView 		img_loading;
	private MyWebview webview_me_fragment;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * delayed reloads run there.
	 */
	private Handler	main_hander = new Handler();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{

			super.onCreate(savedInstanceState);
			MyLogUtils.i("views", this + channelItem.getChannel_name() + "Fragment onCreate!!!");
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			ViewGroup container = getActivity().findViewById(R.id.view_pager_indexactivity);
			// Inflating here instead of in onCreateView lets every onCreateView return the same
			// view, which still holds the loaded page.
			contextView = inflater.inflate(R.layout.fragment_me, container , false);
			fisrtTime_load_done = false ;
			last_data_refresh = new SyncTime();
			// A zero stamp means the first visible hint after the initial load finds a gap of now
			// minus 0, well over a minute, so it reloads.
			last_data_refresh.setTime_long(0);
	 		
			initReceiver();
			
			
			if(null ==channelItem){
				MyLogUtils.i("views", "获取的channelItem为空！！");
			}
			
		}catch(Exception e){
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}

	}
	
	@Override
	public void onDestroy() {
		fisrtTime_load_done = false;
		super.onDestroy();
		TApplication.unregisterLocalReceiver(user_data_receiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			MyLogUtils.i("views", channelItem.getChannel_name() + " onCreateView!!");
			// Views are bound only until the first load finishes; later calls reuse the fields
			// bound the first time.
			if(fisrtTime_load_done==false){
				setupViews(contextView);//set all the views in the layout
			}			
		}catch(Exception e ){
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return contextView;
	}
	
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 try{
		    	super.onActivityCreated(savedInstanceState);
				MyLogUtils.i("views", channelItem.getChannel_name() + " onActivityCreated!!");
		    	if(fisrtTime_load_done == false){
		    		addListener();
		    		
		    		// Setup must run before initMyWebview, since the helper is told not to install
		    		// a chrome client and this fragment installs its own afterwards.
		    		initWebviewSettingHepler(true);
		    		initMyWebview();
		    		
		    		//获取用户数据
		    		MyLogUtils.i("broadcast receiver",this +  " " + channelItem.getChannel_name() + " onActivityCreated initialData ");
		    		webview_me_fragment.loadUrl("https://www.shop.example/source/default/app/usercenten.aspx?groupid=26");
		    		// Set only after loadUrl is called, so an exception in setup leaves the flag
		    		// false and the next onActivityCreated retries setup.
		    		fisrtTime_load_done = true;
		    	}
	 		}catch(Exception e ){
				MyExceptionUtil.exceptionPrintStackTrack(e);
			}
	
	}
	@Override
	public void onResume() {
		super.onResume();
		MyLogUtils.i("views", channelItem.getChannel_name() + " onResume!!");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	//setupViews(contextView), set the contextView
	private void setupViews(View parentView){
		webview_me_fragment = contextView.findViewById(R.id.webview_me_fragment);
		ll_progressContainer =  contextView.findViewById(R.id.ll_progressContainer);
	
		img_loading = contextView.findViewById(R.id.img_loading);
		// The cast below needs this resource to be an animation-list drawable; otherwise the
		// ClassCastException reaches the catch in onCreateView.
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		//animationDrawable
		AnimationDrawable aniDraw = (AnimationDrawable)img_loading.getDrawable();
		aniDraw.start();
		
	}
	
	
	
	//自动刷新
	 public void setUserVisibleHint(boolean isVisibleToUser) {
	        super.setUserVisibleHint(isVisibleToUser);
	        this.isFragmentVisible = isVisibleToUser;
	        try{
		        MyLogUtils.i("views",channelItem.getChannel_name() +  " setUserVisibleHint , it's isVisibleToUser is " + isVisibleToUser);

				if (isVisibleToUser) {
					//set the state
					this.isFragmentVisible  = true;
					
					if(fisrtTime_load_done){
						//auto-refresh
						long now = (new Date()).getTime();
						long timespan = now - last_data_refresh.getTime_long();
						MyLogUtils.i("views",channelItem.getChannel_name() +  " setUserVisibleHint , timespan "+timespan) ;
						if(timespan >= INITIALDATA_TIME_SPAN &&true == isFragmentVisible ){
							last_data_refresh.setTime_long(now);
							
							webview_me_fragment.loadUrl("https://www.shop.example/source/default/app/usercenten.aspx?groupid=26");
							
						}
					}
				} else {
					this.isFragmentVisible  = false;
				}
	        }catch(Exception e ){
				MyExceptionUtil.exceptionPrintStackTrack(e);
			}
				
	    }
	
	

	private void initReceiver()
	{
		user_data_receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					
					String actionString = intent.getAction();
					if ("com.daldeto.yixiang.ACTION_LOGINACTIVITY_FINISH_FOR_LOGIN_SUCCESS".equals(actionString))
					{
						

							// getActivity() is null while detached, so the toast call throws and
							// the catch below skips the reload.
							ToastUtil.showImageAndStringToast(
									getActivity().getLayoutInflater(),getActivity(),R.drawable.toast_success,"用户登录成功",
									Toast.LENGTH_SHORT);
						
						 webview_me_fragment.loadUrl("https://www.shop.example/source/default/app/usercenten.aspx?groupid=26");
					}else if ( "com.daldeto.yixiang.ACTION_USER_LOGOUT".equals(actionString))
					{
						ToastUtil.showImageAndStringToast(getActivity().getLayoutInflater(), getActivity(), R.drawable.toast_warning, "用户已经退出登录", Toast.LENGTH_SHORT);
						
						// The reload is posted half a second later on main_hander instead of run
						// at once.
						main_hander.postDelayed(new Runnable(){
							@Override
							public void run() {
								webview_me_fragment.reload();
							}
							
						}, 500);						
					}else if("com.daldeto.yixiang.ACTION_USER_PAY_BEE_CLOUD_PAY_SUCCESS".equals(actionString)){
						
						main_hander.postDelayed(new Runnable(){
							@Override
							public void run() {
								webview_me_fragment.reload();
							}
							
						}, 500);
							
					}
				}
				catch(Exception e)
				{
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}

			}
			
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.daldeto.yixiang.ACTION_LOGINACTIVITY_FINISH_FOR_LOGIN_SUCCESS");
		intentFilter.addAction("com.daldeto.yixiang.ACTION_USER_LOGOUT");
		intentFilter.addAction("com.daldeto.yixiang.ACTION_USER_PAY_BEE_CLOUD_PAY_SUCCESS");
		
		// Registered through the application's local broadcast helper, so only broadcasts sent
		// through that helper arrive.
		TApplication.registerLocalReceiver(user_data_receiver, intentFilter);
		
	}
	
	private void addListener(){
		MyLogUtils.i("views", channelItem.getChannel_name() + " addListener ");
		
	}
	
	private void initWebviewSettingHepler(boolean getMoreWhenScrollBottom)
	{
   		MyWebviewSettingHelper myWebviewSettingHelper = new MyWebviewSettingHelper();
    	myWebviewSettingHelper.context = getActivity();
    	myWebviewSettingHelper.webview = webview_me_fragment;
    	myWebviewSettingHelper.LoadChromeClient = false;
    	if(getMoreWhenScrollBottom)
    	{
    		// The flag passed in maps to bottomAction 1 or 0; this fragment passes true.
    		myWebviewSettingHelper.bottomAction = 1;
    	}else{
    		myWebviewSettingHelper.bottomAction = 0;
    	}
    	
    	// Shows the progress container while a page loads and hides it when loading finishes.
    	myWebviewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading(){

			@Override
			public void onWebviewStartLoading() {
				ll_progressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onWebviewFinishLoading() {
				ll_progressContainer.setVisibility(View.GONE);
			}
    		
    	});
    	myWebviewSettingHelper.webviewInital(true,this,false);
	}
	
	private void initMyWebview()
	{	
		webview_me_fragment.setWebChromeClient(new BaseWebChromeClient(getActivity()));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
			
		try{
			super.onActivityResult(requestCode, resultCode, data);
			MyLogUtils.mySystemOutPrintln(this +"onActivityReuslt!");
			
			// A login result reloads the page only on RESULT_OK; any other request code reloads it
			// for every result code.
			if(requestCode == Const.REQUESCODE_ME_START_LOGIN_ACTIVITY){
				if (resultCode == Activity.RESULT_OK)
				{
					webview_me_fragment.loadUrl("https://www.shop.example/source/default/app/usercenten.aspx?groupid=26");
				} else if(overridedUrlLoading){
					if(resultCode == Activity.RESULT_CANCELED){
						
					}
				}
				overridedUrlLoading = false;
			}
			else
			{
				webview_me_fragment.loadUrl("https://www.shop.example/source/default/app/usercenten.aspx?groupid=26");
			}
			
			
		}
		catch(Exception e ){
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return;
	}

	@Override
	public boolean onKeyBack() {
		// Stays false when there is no web history or the call throws, so the caller handles the
		// back press itself.
		boolean ret = false;
		  try{
			  if(webview_me_fragment.canGoBack()){
				  webview_me_fragment.goBack();
				  ret = true;
			  }
		  }catch(Exception e){
			  MyExceptionUtil.exceptionPrintStackTrack(e);
		  }		 
		  return ret;
	}


}
