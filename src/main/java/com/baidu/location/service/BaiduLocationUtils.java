/*
 * Defines string constants for Baidu location coordinate types and a table of float weights.
 */
package com.baidu.location.service;

/**
 * 百度定位类型
 * 
 */
public class BaiduLocationUtils {

    /**
     * 百度定位国测局加密经纬度坐标
     */
    public final static String CoorType_GCJ02 = "gcj02";

    /**
     * 百度定位百度米制墨卡托坐标
     */
    public final static String CoorType_BD09MC = "bd09";

    /**
     * 百度定位百度经纬度坐标
     */
    public final static String CoorType_BD09LL = "bd09ll";

    /**
     * Five ascending values from 0.1 to 0.8.
     */
    public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f

    };

}
