/*
 * Opens a market selection web page from the "url" extra and supplies it with the device location.
 * If the extra is empty, it shows an error toast and finishes without building anything. Otherwise
 * it starts a location client, sets up the web view and listeners, and loads the page. Each valid
 * location fix is saved through TApplication as a small JSON string. A fix that follows the
 * relocate button also reloads the page. setMarketGroupId stores a chosen group id, closes the
 * page and broadcasts that a group was set. Back presses step through the web view's history
 * before they close the activity.
 */
package com.daldeto.yixiang.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

public class MarketChooseActivity extends MyBaseActivity
{
	private TextView tv_title_bar_toptitle;
	private ImageView img_btn_left_back;
	private MyWebview mywebview_marketchoose;

	/**
	 * Created in initBaiduMap and stopped in onDestroy; it stays null when the url extra is
	 * missing.
	 */
	private LocationClient locationClient = null;
	/**
	 * Latest valid fix; only the location listener writes it.
	 */
	private BDLocation dBdLocation = null;

	/**
	 * 是否是重新获取地理位置
	 */
	private boolean isReLocation = false;

	// 页面传入的参数
	private String titleName;
	/**
	 * Required; when empty the activity finishes right away in onCreate.
	 */
	private String url;

	private TextView tv_marketchoose_relocation;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketchoose);

		Intent intent = getIntent();
		titleName = intent.getStringExtra("titleName");
		url = intent.getStringExtra("url");

		// On this path no views or location client exist, which is why onDestroy checks
		// locationClient for null.
		if (StringTools.strIsNull(url))
		{
			ToastUtil.showImageAndStringToast(getLayoutInflater(), TApplication.getinstance(), R.drawable.toast_failed, "获取Url参数有误！",
					Toast.LENGTH_SHORT);
			finish();
		}
		else
		{
			// Views must exist before the web view helper, the chrome client and the listeners use
			// them.
			initBaiduMap();
			setupViews();
			initMyWebviewSettingHelper();
			initMyWebview();
			addListener();

			mywebview_marketchoose.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Needed because an empty url finishes the activity before initBaiduMap runs.
		if (locationClient != null)
		{
			locationClient.stop();
		}
	}

	private void setupViews()
	{
		img_btn_left_back = findViewById(R.id.img_btn_left_back);
		tv_title_bar_toptitle = findViewById(R.id.tv_title_bar_toptitle);

		tv_marketchoose_relocation = findViewById(R.id.tv_marketchoose_relocation);

		if (StringTools.strIsNull(titleName))
		{
			titleName = "示例商城";
		}
		tv_title_bar_toptitle.setText(titleName);

		mywebview_marketchoose = findViewById(R.id.mywebview_marketchoose);
	}

	private void addListener()
	{
		img_btn_left_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mywebview_marketchoose.canGoBack())
				{
					mywebview_marketchoose.goBack();
				}
				else
				{
					finish();
				}
			}
		});

		tv_marketchoose_relocation.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is set before the request, so the next valid fix reloads the page; the
				// listener then clears it.
				isReLocation = true;
				ToastUtil.showMsgShort(MarketChooseActivity.this, "正在重新获取当前位置...");
				locationClient.requestLocation();
			}
		});
	}

	private void initMyWebviewSettingHelper()
	{
		MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
		myWebViewSettingHelper.context = MarketChooseActivity.this;
		myWebViewSettingHelper.webview = mywebview_marketchoose;
		// Turned off because initMyWebview installs its own BaseWebChromeClient afterwards.
		myWebViewSettingHelper.LoadChromeClient = false;

		myWebViewSettingHelper.webviewInital(false, null, false);
	}

	private void initMyWebview()
	{
		mywebview_marketchoose.setWebChromeClient(new BaseWebChromeClient(MarketChooseActivity.this));
	}

	/**
	 * 初始化 百度地图相关
	 */
	private void initBaiduMap()
	{
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(myLocationListener);
		setLocationOption();
		locationClient.start();
	}

	/**
	 * 百度地图相关
	 */
	public BDLocationListener myLocationListener = new BDLocationListener()
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			try
			{
				// A latitude of Double.MIN_VALUE counts as "no fix" and is ignored; a pending
				// relocation then stays pending until a valid fix arrives.
				if (location != null && location.getLatitude() != Double.MIN_VALUE)
				{
					dBdLocation = location;
					// 返回经纬度信息
					String locationJson = "{\"lng\":\"" + location.getLongitude() + "\",\"lat\":\"" + location.getLatitude() + "\"}";
					ToastUtil.showMsgShort(MarketChooseActivity.this, "MarketChooseActivity 获取当前位置成功: " + locationJson);
					TApplication.getinstance().rememberLocationToSP(locationJson);

					// A fix that arrives without a relocate request only updates the saved
					// location and does not reload the page.
					if (isReLocation)
					{
						mywebview_marketchoose.loadUrl(url);
						isReLocation = false;
					}
				}
			}
			catch (Exception e)
			{
				MyExceptionUtil.exceptionPrintStackTrack(e);
			}
		}
	};

	/**
	 * 百度地图相关
	 */
	private void setLocationOption()
	{
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// With no periodic updates, the relocate button has to ask for each new fix through
		// requestLocation.
		option.setScanSpan(0);// 定位请求间隔为0
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
	}

	/**
	 * 保存选择的市场分组id
	 * 
	 * @param groupId
	 */
	public void setMarketGroupId(int groupId)
	{
		ToastUtil.showMsgShort(this, "setGroupID：" + groupId);
		TApplication.getinstance().universalAppRememberMarketGroupIdToSP(groupId);
		// finish() does not return early, so the broadcast below is still sent after it.
		finish();
		Intent intent = new Intent("com.daldeto.yixiang.ACTION_SET_MARKET_GROUPID_SUCCESS");
		TApplication.sendLocalBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back walks the web view history first; once there is no history, the default handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (mywebview_marketchoose.canGoBack())
			{
				mywebview_marketchoose.goBack();
				// The press is consumed here and never reaches the superclass.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
