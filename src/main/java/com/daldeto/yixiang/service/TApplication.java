/*
 * Application subclass that holds state for the whole process: the signed-in user, the category
 * list, the start-page ad and the open Bluetooth printer connection. onCreate stores the singleton
 * and starts the xUtils and Fresco libraries. The static broadcast helpers depend on that
 * singleton, so they can only be used after onCreate has run. Printer state is three public fields
 * that are set elsewhere and cleared together here, and preferences are kept in one private file
 * and read back as strings.
 */
package com.daldeto.yixiang.service;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.daldeto.yixiang.bluetoothprint.service.InitBluetoothPrinterService;
import com.daldeto.yixiang.entity.GoodsCategory;
import com.daldeto.yixiang.entity.LoginUser;
import com.daldeto.yixiang.entity.StartPageAd;
import com.daldeto.yixiang.utils.BroadCastConst;
import com.daldeto.yixiang.utils.IOUtils;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.xutils.x;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 全局Application：保存登录用户、蓝牙打印机连接、应用内本地广播和偏好设置
 */
public class TApplication extends Application {
	/**
	 * 发布版为true时，不输出日志和异常堆栈
	 */
	public static boolean isRelease = false;

	/**
	 * Set in onCreate; getinstance returns null before then.
	 */
	private static TApplication instance;

	public ArrayList<Activity> activity_list = new ArrayList<Activity>();
	public int android_sdk_version = Build.VERSION.SDK_INT;

	//当前登录用户，未登录时为null
	public LoginUser loginUser;
	//启动页广告，没有时显示内置图片
	public StartPageAd startPageAd;
	//商品分类列表，每个分类在分类页中占一个选项卡
	public ArrayList<GoodsCategory> goodsCategoryList = new ArrayList<GoodsCategory>();

	//蓝牙打印机连接
	public BluetoothDevice connBlueToothDevice;
	public BluetoothSocket connBluetoothSocket;
	public OutputStream connOutputStream;
	public InitBluetoothPrinterService initBluetoothPrinterService;

	public Handler tapplication_ui_handler;

	private static final String SP_NAME = "tapplication";
	private static final String SP_LAST_PRINTER_MAC = "last_connected_print_mac";
	private static final String SP_LOCATION = "location_json";
	private static final String SP_MARKET_GROUP_ID = "market_group_id";

	public static TApplication getinstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Bound to the main looper, so anything posted to it runs on the UI thread, whichever
		// thread posts it.
		tapplication_ui_handler = new Handler(Looper.getMainLooper());
		x.Ext.init(this);
		// Library debug output follows the same release switch as the app's own logging.
		x.Ext.setDebug(!isRelease);
		Fresco.initialize(this);
	}

	//==================== 应用内本地广播 ====================
	public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// Local broadcasts stay inside this process; a receiver registered here must be removed
		// with unregisterLocalReceiver.
		LocalBroadcastManager.getInstance(instance).registerReceiver(receiver, filter);
	}

	public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(instance).unregisterReceiver(receiver);
		}
	}

	public static void sendLocalBroadcast(Intent intent) {
		LocalBroadcastManager.getInstance(instance).sendBroadcast(intent);
	}

	//==================== 蓝牙打印机 ====================
	public boolean isBlueToothPrinterCoonnected() {
		// All three parts must be present; a device with no socket or no stream counts as
		// disconnected.
		return connBlueToothDevice != null && connBluetoothSocket != null && connOutputStream != null;
	}

	/**
	 * 关闭并清空打印机连接
	 */
	public void setBlueToothNull() {
		// The stream is closed before its socket, and close errors are only logged, so the fields
		// are cleared even when closing fails.
		IOUtils.close(connOutputStream);
		IOUtils.close(connBluetoothSocket);
		connOutputStream = null;
		connBluetoothSocket = null;
		connBlueToothDevice = null;
	}

	/**
	 * 关闭并清空打印机连接，然后广播打印机已断开
	 */
	public void setBlueToothNullAndBroadCast() {
		setBlueToothNull();
		sendLocalBroadcast(new Intent(BroadCastConst.ACTION_BLUETOOTH_PRINTER_DISCONNECTED));
	}

	//==================== 偏好设置，读出没有保存过的值时为null ====================
	private SharedPreferences getSP() {
		return getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public void rememberLastConnectedPrintMacIntoSP(String mac) {
		// commit writes synchronously, so the value is on disk when this returns.
		getSP().edit().putString(SP_LAST_PRINTER_MAC, mac).commit();
	}

	public String readLastConnectedPrintMacFromSP() {
		return getSP().getString(SP_LAST_PRINTER_MAC, null);
	}

	public void rememberLocationToSP(String locationJson) {
		getSP().edit().putString(SP_LOCATION, locationJson).commit();
	}

	public String readLocationFromSP() {
		return getSP().getString(SP_LOCATION, null);
	}

	public void universalAppRememberMarketGroupIdToSP(int groupId) {
		// The group id is stored as text, so readers get a String back and must parse it; a
		// missing value comes back null.
		getSP().edit().putString(SP_MARKET_GROUP_ID, String.valueOf(groupId)).commit();
	}

	public String universalAppReadMarketGroupIdFromSP() {
		return getSP().getString(SP_MARKET_GROUP_ID, null);
	}
}
