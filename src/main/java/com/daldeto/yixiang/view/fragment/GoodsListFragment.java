/*
 * Shows a goods list channel as a web page with a loading indicator and in-page back navigation.
 * The layout is inflated once in onCreate, reused by each onCreateView, and wired only on the
 * first pass, guarded by fisrtTime_load_done, which also triggers the first page load in
 * onActivityCreated. Later, setUserVisibleHint reloads the page only when it becomes visible and
 * at least INITIALDATA_TIME_SPAN has passed since the time kept in last_data_refresh. The hosting
 * code can route back presses through onKeyBack, and onActivityResult calls a JavaScript hook in
 * the loaded page.
 */
package com.daldeto.yixiang.view.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.entity.SyncTime;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.view.fragment.imp.IMyWebviewCaptureKeyEvent;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

import java.util.Date;

public class GoodsListFragment extends BaseOutterFragment implements IMyWebviewCaptureKeyEvent{
	
	/**
	 * 5 * 60 * 1000 = 300000 ms; the long suffix keeps the product in long arithmetic.
	 */
	public static final long INITIALDATA_TIME_SPAN = 5 * 60 * 1000l;// 5分钟之内切换回来不重新加载
	private MyWebview webview_goodslist_fragment;
	private LinearLayout ll_progressContainer;
	private ImageView img_loading;
	
	/**
	 * Time of the last reload in milliseconds since the epoch, read and written only by
	 * setUserVisibleHint.
	 */
	protected SyncTime last_data_refresh; // 上次refresh的数据的时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			MyLogUtils.i("views", channelItem.getChannel_name() + "Fragment onCreate!!!" );
			LayoutInflater inflater = getActivity().getLayoutInflater();
			ViewGroup container = getActivity().findViewById(R.id.view_pager_indexactivity);
			contextView = inflater.inflate(R.layout.fragment_goodslist, container,false);
			fisrtTime_load_done = false;
			// A fresh stamp of 0 makes the next elapsed-time check measure from the epoch, which
			// always exceeds the span.
			last_data_refresh = new SyncTime();
			last_data_refresh.setTime_long(0l); // 初始化为0L
			if(channelItem == null){
				MyLogUtils.i("views", "获取的channelItem为空！！");
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
			
	}
	
	

	@Override
	public void onDestroy() {
		fisrtTime_load_done = false;
		super.onDestroy();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
		
			MyLogUtils.i("views", channelItem.getChannel_name() + " onCreateView!!");
			// Later passes return the already wired contextView without looking views up again.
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
				addListener();
				initWebviewSettingHepler(true);
				initMyWebview();
				MyLogUtils.i("broadcast receiver", this + " " + channelItem.getChannel_name() + " onActivityCreated initialData ");
				// This first load does not stamp last_data_refresh, so the first time the fragment
				// is shown afterwards the elapsed time is measured from 0 and the URL loads again.
				webview_goodslist_fragment.loadUrl("https://www.market.example/source/default/app/goods_List.aspx?groupid=26");
				fisrtTime_load_done = true;
			}
		} catch (Exception e) {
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

	private void setupViews(View parentView) {
		webview_goodslist_fragment = contextView.findViewById(R.id.webview_goodslist_fragment);
		ll_progressContainer = contextView.findViewById(R.id.ll_progressContainer);
		img_loading = contextView.findViewById(R.id.img_loading);
		// The cast holds only while this drawable resource is a frame animation; start begins
		// cycling its frames at once, before any page load.
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
		aniDraw.start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isFragmentVisible = isVisibleToUser;
		try {
			MyLogUtils.i("views", channelItem.getChannel_name() + " setUserVisibleHint , it's isVisibleToUser is " + isVisibleToUser); 
			if(isVisibleToUser){
				isFragmentVisible = true; 
				if(fisrtTime_load_done){
					long now = new Date().getTime();
					// Example: shown again 120000 ms after a reload gives 120000, below 300000, so
					// nothing loads; at 300000 ms or more the page reloads and the stamp moves to
					// now.
					long timespan = now - last_data_refresh.getTime_long(); // 超过 INITIALDATA_TIME_SPAN 才重新加载
					MyLogUtils.i("views", channelItem.getChannel_name() + " setUserVisibleHint , timespan " +timespan ); 
					if ( timespan >= INITIALDATA_TIME_SPAN && isFragmentVisible) { // 切换频道时，必须保证可见才加载数据
						// Stamped before loading so the next span is measured from this reload.
						last_data_refresh.setTime_long(now);
						webview_goodslist_fragment.loadUrl("https://www.market.example/source/default/app/goods_List.aspx?groupid=26");
					}
				}
			}else {
				isFragmentVisible = false;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	private void addListener() {
	}
	

	private void initWebviewSettingHepler(boolean getMoreWhenScrollBottom) {
		MyWebviewSettingHelper myWebviewSettingHelper = new MyWebviewSettingHelper();
		myWebviewSettingHelper .context = getActivity();
		myWebviewSettingHelper .webview = webview_goodslist_fragment;
		myWebviewSettingHelper .LoadChromeClient = false;
		if(getMoreWhenScrollBottom){
			myWebviewSettingHelper .bottomAction = 1;
		}else {
			myWebviewSettingHelper .bottomAction = 0;
		}
		
		// The progress container is shown while a page is loading and hidden when loading
		// finishes, so the loading animation is visible only during loads.
		myWebviewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading() {
			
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
	
	private void initMyWebview() {
		webview_goodslist_fragment.setWebChromeClient(new BaseWebChromeClient(getActivity()));
	}
	
	@Override
	public boolean onKeyBack(){
		boolean processed = false;
		try {
			if(webview_goodslist_fragment.canGoBack()){
				webview_goodslist_fragment.goBack();
				processed = true;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return processed;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLogUtils.i("views", channelItem.getChannel_name() + " onActivityResult!!"); 
		try {
			// A javascript: URL runs the page's onResumeCallBack function inside the currently
			// loaded page instead of navigating away.
			String loadUrl = "javascript:onResumeCallBack()";
			webview_goodslist_fragment.loadUrl(loadUrl);
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
}
