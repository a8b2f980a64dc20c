/*
 * Shows any web page passed in through the "url" extra, with an optional "titleName" extra for the
 * title bar. An empty url shows an error toast and finishes right away. Otherwise the views are
 * looked up, the web view helper links page loading to the progress overlay, and a chrome client
 * is installed. A relative url is then prefixed with the site address before it loads. The title
 * bar back button and the hardware back key both go back through the web view's history, and close
 * the activity only when no history is left.
 */
package com.daldeto.yixiang.controller;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 供外部调用url打开webview页面
 */
public class OpenUrlActivity extends MyBaseActivity
{
	private TextView tv_title_bar_toptitle;
	private ImageView img_btn_left_back;
	private MyWebview mywebview_openurl;

	// 页面传入的参数
	private String titleName;
	/**
	 * May be relative when it arrives; onCreate makes it absolute before loading.
	 */
	private String url;

	// 进度条
	private ImageView img_loading;
	/**
	 * Shown while a page loads and hidden when loading finishes, driven by the web view helper's
	 * callbacks.
	 */
	private LinearLayout ll_progressContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openurl);

		Intent intent = getIntent();
		titleName = intent.getStringExtra("titleName");
		url = intent.getStringExtra("url");

		// Nothing else is set up on this path, so the activity closes with no views bound.
		if (StringTools.strIsNull(url))
		{
			ToastUtil.showImageAndStringToast(getLayoutInflater(), TApplication.getinstance(), R.drawable.toast_failed, "获取Url参数有误！",
					Toast.LENGTH_SHORT);
			finish();
		}
		else
		{
			setupViews();
			initMyWebviewSettingHelper();
			initMyWebview();

			// 如果不是以http开头，则自动补充站点地址
			if (!url.startsWith("http"))
			{
				url = "https://www.market.example" + url;
			}

			mywebview_openurl.loadUrl(url);

			addListener();
		}
	}

	private void setupViews()
	{
		img_btn_left_back = findViewById(R.id.img_btn_left_back);
		tv_title_bar_toptitle = findViewById(R.id.tv_title_bar_toptitle);

		// An empty or missing title falls back to a fixed default name.
		if (StringTools.strIsNull(titleName))
		{
			titleName = "示例商城";
		}
		tv_title_bar_toptitle.setText(titleName);

		mywebview_openurl = findViewById(R.id.mywebview_openurl);

		ll_progressContainer = findViewById(R.id.ll_progressContainer);

		img_loading = findViewById(R.id.img_loading);
		// 设置加载中的帧动画，帧动画不会自动播放，需要调用start()
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		// Works only while bg_loading_circle_frames is a frame animation; the animation must be
		// started by hand.
		AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
		aniDraw.start();
	}

	private void addListener()
	{
		img_btn_left_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mywebview_openurl.canGoBack())
				{
					mywebview_openurl.goBack();
				}
				else
				{
					finish();
				}
			}
		});
	}

	private void initMyWebviewSettingHelper()
	{
		MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
		myWebViewSettingHelper.context = OpenUrlActivity.this;
		myWebViewSettingHelper.webview = mywebview_openurl;
		// The chrome client comes from initMyWebview instead of from the helper.
		myWebViewSettingHelper.LoadChromeClient = false;
		myWebViewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading()
		{
			@Override
			public void onWebviewStartLoading()
			{
				ll_progressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onWebviewFinishLoading()
			{
				ll_progressContainer.setVisibility(View.GONE);
			}
		});
		myWebViewSettingHelper.webviewInital(false, null, false);
	}

	private void initMyWebview()
	{
		mywebview_openurl.setWebChromeClient(new BaseWebChromeClient(OpenUrlActivity.this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Same history-first back handling as the title bar button; once there is no history, the
		// superclass closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (mywebview_openurl.canGoBack())
			{
				mywebview_openurl.goBack();
				// Returning here keeps the key from reaching the superclass, so the activity stays
				// open.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
