/*
 * Holds the string names used for the app's broadcast actions and the keys that go with them. Each
 * value is the package name, a dot, then the constant's own name. For example, ACTION_USER_LOGOUT
 * becomes "com.daldeto.yixiang.ACTION_USER_LOGOUT".
 */
package com.daldeto.yixiang.utils;

/**
 * description: 广播常量
 */

public class BroadCastConst {
	/**
	 * Because every value starts with this prefix, action and key names sit under the app's
	 * package. This keeps them apart from system actions and from other apps' actions.
	 */
	private static final String PACKAGE = "com.daldeto.yixiang";
	
	/**
	 * Each action string repeats its constant name exactly, including its spelling. A sender and a
	 * receiver only match if both use the same constant rather than retyped text.
	 */
	public static final String ACTION_BLUETOOTH_PRINTER_DISCONNECTED = PACKAGE +  ".ACTION_BLUETOOTH_PRINTER_DISCONNECTED";
	public static final String ACTION_USER_PAY_BEE_CLOUD_PAY_SUCCESS = PACKAGE +  ".ACTION_USER_PAY_BEE_CLOUD_PAY_SUCCESS";
	public static final String ACTION_SET_MARKET_GROUPID_SUCCESS = PACKAGE +  ".ACTION_SET_MARKET_GROUPID_SUCCESS";
	public static final String ACTION_USER_LOGOUT = PACKAGE +  ".ACTION_USER_LOGOUT";
	public static final String ACTION_BLUETOOTH_PRINTER_CONNECTED = PACKAGE +  ".ACTION_BLUETOOTH_PRINTER_CONNECTED";
	public static  final String ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED = PACKAGE + ".ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_FAILED";
	public static  final String ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_SUCCESS = PACKAGE + ".ACTION_GET_GOODS_LIST_BY_CLASSID_PAGEINDEX_SUCCESS";
	public static  final String ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_FAILED = PACKAGE + ".ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_FAILED";
	public static  final String ACTION_LOGINACTIVITY_FINISH_FOR_LOGIN_SUCCESS = PACKAGE + ".ACTION_LOGINACTIVITY_FINISH_FOR_LOGIN_SUCCESS";
	public static  final String ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_SUCCESS = PACKAGE + ".ACTION_USER_LOGIN_VIA_USERBASEACTIVITY_SUCCESS";
	public static  final String ACTION_USER_LOGIN_INDEXACTIVITY_ONCREATE_FAILED = PACKAGE + ".ACTION_USER_LOGIN_INDEXACTIVITY_ONCREATE_FAILED";
	public static  final String ACTION_USER_LOGIN_INDEXACTIVITY_ONCREATE_SUCCESS = PACKAGE + ".ACTION_USER_LOGIN_INDEXACTIVITY_ONCREATE_SUCCESS";
	/**
	 * The KEY_ values are built the same way as the actions. They name data carried with a
	 * broadcast, not actions to listen for.
	 */
	public static  final String KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH = PACKAGE + ".KEY_BOOL_GETDATA_ISPULLDOWN_REFRESH";
	public static  final String KEY_GOODS_LIST_THE_CLASSID = PACKAGE + ".KEY_GOODS_LIST_THE_CLASSID";
	public static  final String KEY_GRIDRECYCLER_CATEGORY_FRAGMENT_GOODS_LIST = PACKAGE + ".KEY_GRIDRECYCLER_CATEGORY_FRAGMENT_GOODS_LIST";
	public static  final String KEY_USER_PRINT_ORDERS = PACKAGE + ".KEY_USER_PRINT_ORDERS";
	public static  final String ACTION_GET_USER_PRINT_OREDERS_INFO_SUCCESS = PACKAGE + ".ACTION_GET_USER_PRINT_OREDERS_INFO_SUCCESS";
	public static  final String ACTION_GET_STORE_LIST_BY_PARAM_SUCCESS = PACKAGE + ".ACTION_GET_STORE_LIST_BY_PARAM_SUCCESS";
	public static  final String KEY_STORE_LIST = PACKAGE + ".KEY_STORE_LIST";
	public static  final String ACTION_GET_STORE_LIST_BY_PARAM_FAILED = PACKAGE + ".ACTION_GET_STORE_LIST_BY_PARAM_FAILED";

	/**
	 * An action and its KEY_ constant with the same middle part form a pair. Here, for example,
	 * the advertisement action goes with KEY_IndexActivity_ADVERTISEMENT.
	 */
	public static  final String ACTION_IndexActivity_ADVERTISEMENT_RECEIVESD = PACKAGE + ".ACTION_IndexActivity_ADVERTISEMENT_RECEIVESD";
	public static  final String KEY_IndexActivity_ADVERTISEMENT = PACKAGE + ".KEY_IndexActivity_ADVERTISEMENT";

	/**
	 * This action has two keys, one for the store-group data and one for the position. A receiver
	 * reads both from the same broadcast.
	 */
	public static  final String ACTION_NEARBY_STOREGROUP_DATA_RECEIVED = PACKAGE + ".ACTION_NEARBY_STOREGROUP_DATA_RECEIVED";
	public static  final String KEY_NEARBY_STOREGROUP_DATA = PACKAGE + ".KEY_NEARBY_STOREGROUP_DATA";
	public static  final String KEY_NEARBY_STOREGROUP_MYPOSITION = PACKAGE + ".KEY_NEARBY_STOREGROUP_MYPOSITION";
}
