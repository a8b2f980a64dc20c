/*
 * Shows a goods-management web page, named by the "url" extra, in a MyWebview with a loading
 * spinner. The starting URL is kept in mLoadUrl. When a result arrives for
 * REQUEST_CODE_OPEN_SHOPGOODSACTION_ACTIVITY with RESULT_OK, the page is reloaded from that URL.
 * The back key walks the web history before it closes the activity.
 */
package com.daldeto.yixiang.controller;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.utils.Const;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

public class ShopGoodsManageActivity extends MyBaseActivity {
	private ImageView img_titleBar_leftBack;
	private TextView tv_titleBar_title;
	private MyWebview mywebview_shopgoods_manage;
	private LinearLayout ll_progressContainer;
	private ImageView img_loading;
	
	/**
	 * Kept from the intent so that a later result can reload the starting page rather than
	 * whatever page is showing.
	 */
	private String mLoadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_shopgoods_manage);
		    mLoadUrl = getIntent().getStringExtra("url");
			// With no URL the activity finishes at once and skips view setup, so the web view
			// field stays null.
			if(StringTools.strIsNull(mLoadUrl)){
				ToastUtil.showMsgLong(ShopGoodsManageActivity.this, "商品操作URL为空");
				finish();
			}else{
				this.setupViews();
				this.initMyWebviewSettingHelper();
				initMyWebview();
				mywebview_shopgoods_manage.loadUrl(mLoadUrl);
				this.addListener();
			}
		} catch (Exception e) {
			MyExceptionUtil.exceptionPrintStackTrack(e);
		}
	}
	
	//初始化控件
	private void setupViews(){
		img_titleBar_leftBack = findViewById(R.id.img_titleBar_leftBack);
		tv_titleBar_title = findViewById(R.id.tv_titleBar_title);
		String titlebar_text = getIntent().getStringExtra("titlebar_text");
		if(StringTools.strIsNull(titlebar_text)){
			titlebar_text = "示例商城";
		}
		tv_titleBar_title.setText(titlebar_text);
		mywebview_shopgoods_manage = findViewById(R.id.mywebview_shopgoods_manage);
		ll_progressContainer = findViewById(R.id.ll_progressContainer);
		img_loading = findViewById(R.id.img_loading);
		img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
		// The cast requires bg_loading_circle_frames to be a frame animation; the spinner keeps
		// running while its container is shown or hidden.
		AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
		aniDraw.start();
	}
	
	private void addListener(){
		
		//返回按钮点击
		img_titleBar_leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				ShopGoodsManageActivity.this.finish();
			}
		});

	}
	
	private void initMyWebviewSettingHelper(){
		MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
		myWebViewSettingHelper.context = ShopGoodsManageActivity.this;
		myWebViewSettingHelper.webview = mywebview_shopgoods_manage;
		myWebViewSettingHelper.LoadChromeClient = false;
		// The progress container is visible only between the start and the end of each page load.
		myWebViewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading() {
			@Override
			public void onWebviewStartLoading() {
				ll_progressContainer.setVisibility(View.VISIBLE);
			}
			@Override
			public void onWebviewFinishLoading() {
				ll_progressContainer.setVisibility(View.GONE);
			}
		});
		myWebViewSettingHelper.webviewInital(false, null,false);
	}
	
	//初始化WebChromeClient
	private void initMyWebview(){
		mywebview_shopgoods_manage.setWebChromeClient(new BaseWebChromeClient(ShopGoodsManageActivity.this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request code reloads the page; the reload always goes back to
		// mLoadUrl, which discards any navigation made inside the web view.
		if(requestCode == Const.REQUEST_CODE_OPEN_SHOPGOODSACTION_ACTIVITY){
			if(resultCode == RESULT_OK){
				//需要进行网页底层刷新
				mywebview_shopgoods_manage.loadUrl(mLoadUrl);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first moves through web history and consumes the event; only when there is no
	    // earlier page does the default handling close the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
	          if(mywebview_shopgoods_manage.canGoBack()){
	    	  	mywebview_shopgoods_manage.goBack();
	    	  	return false;
	          }else{
	        	  return super.onKeyDown(keyCode, event);
	          }
	    }
		return super.onKeyDown(keyCode, event);
	}

}
