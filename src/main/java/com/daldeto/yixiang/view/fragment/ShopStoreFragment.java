/*
 * Shows a shop page in a web view and keeps it fresh. onCreate inflates the layout once into
 * contextView, onCreateView finds the web view, spinner and progress overlay in it, and
 * onActivityCreated configures the web view through MyWebviewSettingHelper and loads the page;
 * fisrtTime_load_done limits these steps to the first pass. After that, setUserVisibleHint reloads
 * the page when the fragment becomes visible and the last stamped refresh is at least five minutes
 * old. onResume calls a page script, and onKeyBack steps back through the web view's history.
 */
package com.daldeto.yixiang.view.fragment;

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

public class ShopStoreFragment extends BaseOutterFragment implements
		IMyWebviewCaptureKeyEvent {
	/**
	 * Time of the last visibility-driven reload in milliseconds. It starts at 0, so the first time
	 * the fragment becomes visible after the initial load, the elapsed time is huge and a reload
	 * follows.
	 */
	protected SyncTime last_data_refresh;
	/**
	 * Minimum gap between reloads in milliseconds: 300000 ms is five minutes.
	 */
	public final static long INITIALDATA_TIME_SPAN = 300000;
	private LinearLayout ll_progressContainer;
	private MyWebview webview_shopstore_fragment;
	private ImageView img_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			MyLogUtils.i("views", channelItem.getChannel_name()
					+ "Fragment onCreate!!!");
			// The view is inflated here rather than in onCreateView, with the found view as parent
			// only for layout parameters (attach is false), so onCreateView can return the same
			// view on every call.
			LayoutInflater inflater = getActivity().getLayoutInflater();
			ViewGroup container = getActivity().findViewById(
					R.id.view_pager_indexactivity);
			contextView = inflater.inflate(R.layout.fragment_shop_store,
					container, false);
			fisrtTime_load_done = false;
			last_data_refresh = new SyncTime();
			last_data_refresh.setTime_long(0);
			if (channelItem == null) {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			MyLogUtils.i("views", channelItem.getChannel_name()
					+ " onCreateView!!");
			// Views are looked up only before the first load; later calls return the
			// already-filled contextView.
			if (fisrtTime_load_done == false) {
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
			MyLogUtils.i("views", this + channelItem.getChannel_name()
					+ " onActivityCreated!!");
			// Runs once per creation. The helper needs the web view found in setupViews, and later
			// passes must not fetch the page again here.
			if (fisrtTime_load_done == false) {
				addListener();
				initWebviewSettingHepler(true);
				initMyWebview();
				MyLogUtils.i("views", this + " " + channelItem.getChannel_name()
						+ " " + "onActivityCreated initialData ");
				webview_shopstore_fragment
						.loadUrl("https://app.example/source/default/app/shop_store.aspx?groupid=26");
				fisrtTime_load_done = true;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			MyLogUtils.i("views", channelItem.getChannel_name()
					+ " onResume!!");
			try {
				String loadUrl = "javascript:onResumeCallBack()";
				webview_shopstore_fragment.loadUrl(loadUrl);
			} catch (Exception e) {
				MyExceptionUtil.exceptionPrintStackTrack(e);
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void setupViews(View parentView) {
		webview_shopstore_fragment = contextView
				.findViewById(R.id.webview_shopstore_fragment);
		ll_progressContainer = contextView
				.findViewById(R.id.ll_progressContainer);
		img_loading = contextView.findViewById(R.id.img_loading);
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		AnimationDrawable aniDraw = (AnimationDrawable) img_loading
				.getDrawable();
		aniDraw.start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isFragmentVisible = isVisibleToUser;
		try {
			MyLogUtils.i("views", channelItem.getChannel_name()
					+ " setUserVisibleHint"
					+ " , it's isVisibleToUser is " + isVisibleToUser);
			if (isVisibleToUser) {
				isFragmentVisible = true;
				// 判断一下是否应该重新加载页面内容
				if (fisrtTime_load_done) {
					// Example: after the first load last_data_refresh is 0, so timespan is about
					// now and a reload follows. If the fragment is shown again 120000 ms later,
					// 120000 < 300000 and nothing reloads.
					long now = (new Date()).getTime();
					long timespan = now - last_data_refresh.getTime_long();
					MyLogUtils.i("views", channelItem.getChannel_name()
							+ " setUserVisibleHint" + " , timespan "
							+ timespan);
					if (timespan >= INITIALDATA_TIME_SPAN && isFragmentVisible) {
						// 防止重复加载
						last_data_refresh.setTime_long(now);
						webview_shopstore_fragment
								.loadUrl("https://app.example/source/default/app/shop_store.aspx?groupid=26");
					}
				}
			} else {
				isFragmentVisible = false;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	private void addListener() {

	}

	private void initWebviewSettingHepler(
			boolean getMoreWhenScrollBottom) {
		MyWebviewSettingHelper myWebviewSettingHelper = new MyWebviewSettingHelper();
		myWebviewSettingHelper.context = this.getActivity();
		myWebviewSettingHelper.webview = webview_shopstore_fragment;
		myWebviewSettingHelper.LoadChromeClient = false;
		if (getMoreWhenScrollBottom) {
			myWebviewSettingHelper.bottomAction = 1;
		} else {
			myWebviewSettingHelper.bottomAction = 0;
		}
		// Must be set before webviewInital, which reads it to choose the MyWebViewClient
		// constructor that forwards page start and finish to the progress overlay.
		myWebviewSettingHelper
				.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading() {
					@Override
					public void onWebviewStartLoading() {
						ShopStoreFragment.this.ll_progressContainer
								.setVisibility(View.VISIBLE);
					}

					@Override
					public void onWebviewFinishLoading() {
						ShopStoreFragment.this.ll_progressContainer
								.setVisibility(View.GONE);
					}
				});
		myWebviewSettingHelper.webviewInital(true, this, false);
	}

	private void initMyWebview() {
		webview_shopstore_fragment.setWebChromeClient(new BaseWebChromeClient(
				this.getActivity()));
	}

	@Override
	public boolean onKeyBack() {
		// Returns true only when the web view stepped back in its history, so the caller can skip
		// its own back handling. It returns false when there is no history, or when the web view
		// is not set up yet and the call throws.
		boolean result = false;
		try {
			if (webview_shopstore_fragment.canGoBack()) {
				webview_shopstore_fragment.goBack();
				result = true;
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
		return result;
	};
}
