/*
 * Hosts a web view showing one fixed index page, loaded once the fragment's activity is ready and
 * reloaded later on visibility or on a broadcast. onCreate inflates the layout and registers the
 * receiver. onCreateView looks up the views, and onActivityCreated configures the web view and
 * makes the first load; both do this only while fisrtTime_load_done is false, and
 * onActivityCreated then sets it. Becoming visible reloads the page once five minutes have passed
 * since last_data_refresh, and a group-change broadcast reloads it at any time. The back key steps
 * back through the web view's history, and an activity result calls a script function in the page.
 */
package com.daldeto.yixiang.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.entity.SyncTime;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.view.fragment.imp.IMyWebviewCaptureKeyEvent;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

import java.util.Date;

/**
 * Implements onKeyBack from IMyWebviewCaptureKeyEvent so back presses can walk the web history.
 */
public class IndexOutterFragment  extends BaseOutterFragment implements IMyWebviewCaptureKeyEvent{
	private MyWebview webview_index_fragment;
	private LinearLayout ll_progressContainer;
	private ImageView img_loading;
	
	/**
	 * Starts at 0 and is not set by the first load in onActivityCreated, so the first visible hint
	 * after that load finds a span over five minutes and loads the page again.
	 */
	protected SyncTime last_data_refresh;
		
	/**
	 * 300000 ms, the same five-minute window the visibility check compares against.
	 */
	public final static long INITIALDATA_TIME_SPAN = 5*60*1000;
		
	/**
	 * 广播接收器
	 */
	private BroadcastReceiver index_frag_receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			MyLogUtils.i("views", channelItem.getChannel_name()
					+ "Fragment onCreate!!!");
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// The pager is passed only as the parent for layout parameters; false keeps the view
			// from being attached to it.
			ViewGroup vg = getActivity().findViewById(
					R.id.view_pager_indexactivity);
			contextView = inflater.inflate(R.layout.fragment_index, vg, false);
			
			//启动强制刷新数据
			fisrtTime_load_done = false;
			last_data_refresh = new SyncTime();
			last_data_refresh.setTime_long(0);
			
			if (channelItem == null) {
				MyLogUtils.i("views", "获取的channelItem为空！！");
			}

			// The receiver lives from here until onDestroy unregisters it.
			initReceiver();
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		fisrtTime_load_done = false;
		TApplication.unregisterLocalReceiver(index_frag_receiver);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			MyLogUtils.i("views", channelItem.getChannel_name() + " onCreateView!!");
			// The views are looked up only before the first load; later calls reuse the fields
			// already set.
			if (!fisrtTime_load_done) {
				setupViews(contextView);
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			super.onActivityCreated(savedInstanceState);
			MyLogUtils.i("views", this + channelItem.getChannel_name() + " onActivityCreated!!");
			if (!fisrtTime_load_done) {
				// 设置监听事件
				addListener();
				// true makes the helper set bottomAction to 1 instead of 0.
				initWebviewSettingHepler(true);
				initMyWebview();
				MyLogUtils.i("broadcast receiver", this + " " + channelItem.getChannel_name()+ " onActivityCreated initialData ");
				// The first load happens here, after the web view is configured; the flag is set
				// only afterwards.
				webview_index_fragment
						.loadUrl("https://www.shop.example/source/default/app/index.aspx?groupid=26");
				fisrtTime_load_done = true;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	/**
	 * 初始化组件
	 */
	private void setupViews(View parentView) {
		webview_index_fragment = contextView
				.findViewById(R.id.webview_index_fragment);
		ll_progressContainer = contextView
				.findViewById(R.id.ll_progressContainer);
		img_loading = contextView.findViewById(R.id.img_loading);
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
		aniDraw.start();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isFragmentVisible = isVisibleToUser;
		try {
			MyLogUtils.i(	"views",
					channelItem.getChannel_name()
							+ " setUserVisibleHint , it's isVisibleToUser is "
							+ isVisibleToUser);
			if (isVisibleToUser) {
				isFragmentVisible = true;
				// Skipped until the first load is done, because the web view is configured only in
				// onActivityCreated.
				if(fisrtTime_load_done){
					//当系统时间在设定好的间隔之后，并自动强制刷新
					long now = new Date().getTime();
					long timespan = now - last_data_refresh.getTime_long();
					MyLogUtils.i(	"views",
							channelItem.getChannel_name()
									+ " setUserVisibleHint , timespan "
									+ timespan);
					// Example: a load 400000 ms ago gives 400000 >= 300000, so the page reloads
					// and the timer restarts from now.
					if((timespan >= INITIALDATA_TIME_SPAN) && isFragmentVisible){
						last_data_refresh.setTime_long(now);
						webview_index_fragment
							.loadUrl("https://www.shop.example/source/default/app/index.aspx?groupid=26");
					}
				}
			} else {
				isFragmentVisible = false;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}

	}

	/**
	 * 初始化广播
	 */
	private void initReceiver() {
		index_frag_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					String actionString = intent.getAction();
					if ("com.daldeto.yixiang.ACTION_SET_MARKET_GROUPID_SUCCESS".equals(actionString)) {
						// Reloads whether or not the page is visible, and does not reset
						// last_data_refresh.
						webview_index_fragment
								.loadUrl("https://www.shop.example/source/default/app/index.aspx?groupid=26");
					}
				} catch (Exception e) {
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.daldeto.yixiang.ACTION_SET_MARKET_GROUPID_SUCCESS");
		TApplication.registerLocalReceiver(index_frag_receiver, intentFilter);
	}

	/**
	 * 添加各种触摸，点击事件响应监听器
	 * 
	 */
	private void addListener() {
	}
	
	 /**
     * 初始化WebviewSetting Helper类
     */
	private void initWebviewSettingHepler(boolean getMoreWhenScrollBottom) {
		MyWebviewSettingHelper myWebviewSettingHelper = new MyWebviewSettingHelper();
		myWebviewSettingHelper.context = getActivity();
		myWebviewSettingHelper.webview = webview_index_fragment;
		// initMyWebview, which runs right after this, sets the chrome client itself.
		myWebviewSettingHelper.LoadChromeClient = false;
		if(getMoreWhenScrollBottom){
			myWebviewSettingHelper.bottomAction=1;
		 }else{
			myWebviewSettingHelper.bottomAction=0;
		 }
		myWebviewSettingHelper
				.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading() {

					@Override
					public void onWebviewStartLoading() {
						// Shows the loading animation started in setupViews for the length of each
						// page load.
						ll_progressContainer.setVisibility(View.VISIBLE);
					}

					@Override
					public void onWebviewFinishLoading() {
						ll_progressContainer.setVisibility(View.GONE);
					}
				});
		myWebviewSettingHelper.webviewInital(true,this,true);
	}
	
    /**
     * 初始化mywebview
     */
    private void initMyWebview(){
    	webview_index_fragment.setWebChromeClient(new BaseWebChromeClient(getActivity()));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	MyLogUtils.i(	"views", channelItem.getChannel_name() + " onActivityResult!!");
	    try {
	    	// Runs the page's own onResumeCallBack script after another activity returns a result.
	    	String loadUrl = "javascript:onResumeCallBack()";
	    	webview_index_fragment.loadUrl(loadUrl);
	    } catch (Exception e) {
	        MyExceptionUtil.exceptionPrintStackTrack(e);
	    }
    }

	@Override
	public boolean onKeyBack() {
		// Stays false when the web view has no history or an exception was caught.
		boolean CanGoBack = false;
		try {
			if (webview_index_fragment.canGoBack()) {
				webview_index_fragment.goBack();
				CanGoBack = true;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return CanGoBack;
	}
}
