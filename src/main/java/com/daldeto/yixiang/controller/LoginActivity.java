/*
 * Shows the login page in a web view and closes itself once a login result arrives. onCreate
 * builds the views, registers a receiver for the login success and failure actions, configures the
 * web view, and only then starts the logout-and-load-login step from the base class. The receiver
 * turns each action into a result code: RESULT_OK plus a broadcast telling other pages that this
 * activity finished, or RESULT_CANCELED. Every exit path goes through the overridden finish(), so
 * each close uses the same fade transition. The receiver stays registered from onCreate until
 * onDestroy.
 */
package com.daldeto.yixiang.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.UserBaseActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

/**
 * 用户登录页面
 */

public class LoginActivity extends UserBaseActivity
{
	// 监听用户数据广播
	private BroadcastReceiver user_data_receiver;

	/**
	 * Animated spinner inside the progress container; setupViews starts its frame animation once.
	 */
	private ImageView img_loading;

	/**
	 * Shown when the web view reports a page load starting and hidden when it reports the load
	 * finished.
	 */
	private LinearLayout ll_progressContainer;
	private TextView tv_titleBar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			MyLogUtils.i("views", "LoginActivity onCreate");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);
			// setupViews must run before addListener and the loading callbacks, because both use
			// views it looks up.
			setupViews();
			addListener();

			// Registered before the login page loads, so a result broadcast sent during that load
			// is not missed.
			initReceiver();

			// 设置登录的webview
			MyWebviewSettingHelper myWebviewSettingHelper = new MyWebviewSettingHelper();
			myWebviewSettingHelper.context = LoginActivity.this;
			myWebviewSettingHelper.webview = myWebview_for_user;
			myWebviewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading()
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
			// The cache mode is set after webviewInital, so LOAD_NO_CACHE wins over any cache mode
			// that call sets.
			myWebviewSettingHelper.webviewInital(false, null, false);
			myWebviewSettingHelper.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			userLogoutAndLoadLoginUrl();
		}
		catch (Exception e)
		{
			// A failure anywhere above is only logged, so the activity can remain open with setup
			// left part-way done.
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}

	@Override
	protected void setupViews()
	{
		super.setupViews();

		img_titleBar_leftBack = findViewById(R.id.img_titleBar_leftBack);

		tv_titleBar_title = findViewById(R.id.tv_titleBar_title);
		tv_titleBar_title.setText("用户登录");

		ll_progressContainer = findViewById(R.id.ll_progressContainer);

		img_loading = findViewById(R.id.img_loading);
		// 设置加载中的帧动画，帧动画不会自动播放，需要调用start()
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		// The cast holds only while bg_loading_circle_frames is a frame animation; any other
		// drawable type throws ClassCastException here.
		AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
		aniDraw.start();
	}

	private void addListener()
	{
		img_titleBar_leftBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void initReceiver()
	{
		user_data_receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				try
				{
					// Only the two actions added to the filter below reach this method; any other
					// action falls through both checks.
					String actionString = intent.getAction();
					// 表示用户登录成功
					if ("com.daldeto.yixiang.ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_SUCCESS".equals(actionString))
					{
						finishOnUserLoginSuccess();
					}
					else if ("com.daldeto.yixiang.ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_FAILED".equals(actionString))
					{
						finishOnUserLoginFailed();
					}
				}
				catch (Exception e)
				{
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.daldeto.yixiang.ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_SUCCESS");
		intentFilter.addAction("com.daldeto.yixiang.ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_FAILED");
		// onDestroy removes this same receiver through the matching unregister call.
		TApplication.registerLocalReceiver(user_data_receiver, intentFilter);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		TApplication.unregisterLocalReceiver(user_data_receiver);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Called right after super.finish() so the fade in and fade out animations replace the
		// default close transition.
		overridePendingTransition(R.anim.alpha0to1in300ms, R.anim.alpha1to0in300ms);
	}

	/**
	 * 登录成功，设置结果并广播后结束页面
	 */
	public void finishOnUserLoginSuccess()
	{
		// The result is set before finish() so the calling activity receives RESULT_OK.
		setResult(Activity.RESULT_OK);

		// 告知页面，LoginActivity结束了
		Intent intent = new Intent("com.daldeto.yixiang.ACTION_LOGINACTIVITY_FINISH_FOR_LOGIN_SUCCESS");
		TApplication.sendLocalBroadcast(intent);

		finish();
	}

	public void finishOnUserLoginFailed()
	{
		// The caller sees RESULT_CANCELED, the same code it gets when the user simply backs out.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
