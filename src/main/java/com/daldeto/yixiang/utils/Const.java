/*
 * Holds the app-wide settings: account and service credentials, activity request codes, picture
 * sizes, storage subdirectory names and preference keys.
 */
package com.daldeto.yixiang.utils;

/**
 * description: 常量配置
 */

public class Const {
	public static final String APP_NAME =  "亿象城农超";
	/**
	 * A fixed phone-number-style account paired with TEMP_PWD below.
	 */
	public static final String TEMP_USER =  "10000000000";
	public static final String TEMP_PWD =  "YOUR_TEMP_PASSWORD";
	public static final String BEECLOUD_APPID =  "YOUR_BEECLOUD_APP_ID";
	public static final String BEECLOUD_APP_SECRET =  "YOUR_BEECLOUD_APP_SECRET";
	public static final String BEECLOUD_WEIXIN_APP_ID =  "YOUR_WEIXIN_APP_ID";
	public static final String TENCENT_BUGLY_SDK_APPID = "YOUR_BUGLY_APP_ID";
	/**
	 * Request codes must stay distinct: 1001 to 1006, 2121, 41 and 42 are all different. This lets
	 * onActivityResult tell which launch returned.
	 */
	public static final int REQUEST_CODE_OPENURLACTIVITY = 1001;
	public static final int REQUEST_CODE_OPEN_USERBASICINFOACTIVITY = 1002;
	public static final int REQUEST_CODE_OPEN_SHOPGOODSMANAGE_ACTIVITY = 1003;
	public static final int REQUEST_CODE_OPEN_SHOPGOODSACTION_ACTIVITY = 1004;
	public static final int REQUEST_CODE_OPEN_GOODSDETAIL_ACTIVITY = 1005;
	public static final int REQUEST_CODE_OPEN_ORDERPRINT_ACTIVITY = 1006;


	public static final int REQUESCODE_ME_START_LOGIN_ACTIVITY = 2121;


	/**
	 * A 640 by 480 target size for reduced pictures.
	 */
	public static final int SMALL_PIC_WIDTH = 640;
	public static final int SMALL_PIC_HEIGHT = 480;

	/**
	 * These are bare subdirectory names with no separator. A caller joins them to a base
	 * directory.
	 */
	public static final String FILE_EXCEPTION_DIR = "exception";
	public static final String FILE_USER_PHOTO_DIR = "userphoto";
	public static final String FILE_USER_SMALL_PHOTO_DIR = "usersmallphoto";
	public static final String FILE_WENZHENG_AUDIO_DIR = "wenzhengaudio";
	/**
	 * Each NAME_ value equals its own constant name, so the value works directly as a lookup key.
	 */
	public static final String NAME_START_AD_LINK_URL = "NAME_START_AD_LINK_URL";
	public static final String NAME_START_AD_LINK_TITLE = "NAME_START_AD_LINK_TITLE";
	public static final String AD_PIC_SUBDIR = "advertismentpic";
	public static final String NAME_SHOW_START_AD_LINK_FIRST = "NAME_SHOW_START_AD_LINK_FIRST";

	public static final int  REQUEST_CODE_SELECET_A_LOCALE_PICTURE_TO_MYPATH = 41;
	public static final int REQUEST_CODE_SELECET_A_PICTURE_VIA_CAMERA_TO_MYPATH = 42;
}
