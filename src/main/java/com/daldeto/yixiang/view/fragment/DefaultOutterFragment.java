/*
 * Shows one channel as a web page with a button that opens a location activity. The layout is
 * inflated once in onCreate into contextView and returned from every onCreateView, while
 * fisrtTime_load_done limits view lookup, listener wiring and web view setup to the first pass;
 * onDestroy clears it. The page itself is loaded from setUserVisibleHint each time the fragment
 * becomes visible once setup is done. Exceptions in the callbacks are passed to MyExceptionUtil.
 */
package com.daldeto.yixiang.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.TryBaiduMapActivity;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;

public class DefaultOutterFragment extends BaseOutterFragment {
	
	private MyWebview webview_default_fragment;
	private Button btn_open_location_activity;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			MyLogUtils.i("views", channelItem.getChannel_name() + "Fragment onCreate!!!" );
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// The pager is used only for layout params; attach is false, so the view stays owned
			// by this fragment across view recreation.
			ViewGroup container = getActivity().findViewById(R.id.view_pager_indexactivity);
			contextView = inflater.inflate(R.layout.fragment_default, container,false);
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
			// On later passes the already wired contextView is reused as is.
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
			// Order matters: addListener and the web view helpers use fields set by setupViews in
			// onCreateView, which runs before this callback.
			if (!fisrtTime_load_done) {
				addListener();
				initWebviewSettingHepler(true);
				initMyWebview();
				MyLogUtils.i("broadcast receiver", this + " " + channelItem.getChannel_name() + " onActivityCreated initialData ");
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
		// Looks views up in contextView; onCreateView passes contextView as parentView, so both
		// refer to the same tree.
		webview_default_fragment = contextView.findViewById(R.id.webview_default_fragment);
		btn_open_location_activity = contextView.findViewById(R.id.btn_open_location_activity);
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Set before the try so the flag survives an exception thrown by the logging below.
		isFragmentVisible = isVisibleToUser;
		try {
			MyLogUtils.i("views", channelItem.getChannel_name() + " setUserVisibleHint , it's isVisibleToUser is " + isVisibleToUser); 
			if(isVisibleToUser){
				isFragmentVisible = true;
				// Unlike the goods list, there is no time gate here: each time the page becomes
				// visible after setup, the URL is loaded again.
				if(fisrtTime_load_done){
					webview_default_fragment.loadUrl("http://www.baidu.com");
				}
			}else {
				isFragmentVisible = false;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	private void addListener() {
		MyLogUtils.i("views", channelItem.getChannel_name() + " addListener "); 
		// Shows a short toast, then starts the location activity with the extra from set to 3.
		btn_open_location_activity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showMsgShort(getActivity(), "打开菜场定位Activity");
				Intent intent = new Intent(getActivity(),TryBaiduMapActivity.class);
				intent.putExtra("from", 3);
				getActivity().startActivity(intent);
			}
		});
	}
	

	private void initWebviewSettingHepler(boolean getMoreWhenScrollBottom) {
		MyWebviewSettingHelper myWebviewSettingHelper = new MyWebviewSettingHelper();
		myWebviewSettingHelper .context = getActivity();
		myWebviewSettingHelper .webview = webview_default_fragment;
		myWebviewSettingHelper .LoadChromeClient = false;
		// The boolean is turned into the helper's int bottomAction, 1 for true and 0 for false.
		if(getMoreWhenScrollBottom){
			myWebviewSettingHelper .bottomAction = 1;
		}else {
			myWebviewSettingHelper .bottomAction = 0;
		}
		myWebviewSettingHelper.webviewInital(true,this,false);
	}
	
	private void initMyWebview() {
		// Set after the helper runs, so this chrome client is the one the web view ends up with.
		webview_default_fragment.setWebChromeClient(new BaseWebChromeClient(getActivity()));
	}
	
}
