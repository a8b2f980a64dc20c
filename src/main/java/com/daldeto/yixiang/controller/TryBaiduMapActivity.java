/*
 * Screen that gets the user's position once and lists nearby store groups. onCreate sets up the
 * list and registers a local broadcast receiver, then starts the location client. The location
 * callback shows the coordinates and asks LocationBiz for store groups near that point, and the
 * receiver fills the list when a broadcast with the matching action arrives. onDestroy stops the
 * client and unregisters the receiver, which ties both to this activity's lifetime.
 */
package com.daldeto.yixiang.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.daldeto.yixiang.R;
import com.daldeto.yixiang.biz.LocationBiz;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.entity.StoreGroup;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;

import java.util.ArrayList;

/**
 * 附近的菜场：定位后按当前位置获取附近的菜场分组，收到分组广播后列出菜场名称
 */
public class TryBaiduMapActivity extends MyBaseActivity {
	private TextView tv_my_position;
	private ArrayAdapter<String> storeGroupAdapter;

	private LocationClient locationClient = null;
	private BroadcastReceiver storegroup_receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_baidu_map);
		MyLogUtils.i("views", "TryBaiduMapActivity from: " + getIntent().getIntExtra("from", 0));

		ImageView img_btn_left_back = findViewById(R.id.img_btn_left_back);
		img_btn_left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title_bar_toptitle)).setText("附近的菜场");
		tv_my_position = findViewById(R.id.tv_my_position);
		tv_my_position.setText("正在定位...");
		storeGroupAdapter = new ArrayAdapter<String>(this, R.layout.item_nearby_storegroup);
		((ListView) findViewById(R.id.lv_nearby_storegroups)).setAdapter(storeGroupAdapter);

		// The receiver is registered before location starts, so it is in place before any
		// store-group lookup is issued.
		initReceiver();
		initBaiduMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// locationClient is assigned in initBaiduMap during onCreate, so it is non-null here.
		locationClient.stop();
		TApplication.unregisterLocalReceiver(storegroup_receiver);
	}

	private void initBaiduMap() {
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(myLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// Coordinates are requested in the bd09ll system, and the LatLng passed to LocationBiz
		// carries them unchanged.
		option.setCoorType("bd09ll");
		// A scan span of 0 asks for a single fix rather than periodic updates.
		option.setScanSpan(0);
		locationClient.setLocOption(option);
		locationClient.start();
	}

	private BDLocationListener myLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result, or a latitude equal to Double.MIN_VALUE, is treated as a failed fix,
			// and no lookup is made.
			if (location == null || location.getLatitude() == Double.MIN_VALUE) {
				tv_my_position.setText("定位失败");
				return;
			}
			// The text shows longitude first, whereas the LatLng below takes latitude first.
			tv_my_position.setText("当前位置: " + location.getLongitude() + ", " + location.getLatitude());
			LocationBiz locationBiz = new LocationBiz(TryBaiduMapActivity.this);
			locationBiz.getNearByStoreGroupListByPosition(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	};

	private void initReceiver() {
		storegroup_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					ArrayList<StoreGroup> storeGroupList = intent.getParcelableArrayListExtra("com.daldeto.yixiang.KEY_NEARBY_STOREGROUP_DATA");
					// The list is cleared before refilling, so each broadcast replaces the
					// previous results instead of adding to them. If the extra is absent, the loop
					// throws, the exception is logged, and the list is left empty.
					storeGroupAdapter.clear();
					for (StoreGroup storeGroup : storeGroupList) {
						storeGroupAdapter.add(storeGroup.getGroup_name());
					}
				} catch (Exception e) {
					MyExceptionUtil.exceptionPrintStackTrack(e);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.daldeto.yixiang.ACTION_NEARBY_STOREGROUP_DATA_RECEIVED");
		TApplication.registerLocalReceiver(storegroup_receiver, intentFilter);
	}
}
