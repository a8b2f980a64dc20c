// Stand-in for the BeeCloud payment SDK (not served by any registry), a billing service that is
// not rebuilt: it answers unpaid. WeChat is not installed here (initWechatPay reports it, the
// support checks say no, a WeChat request fails), and an Alipay request calls back FAIL on a
// worker thread, asynchronously like the SDK. Nothing here can make it answer SUCCESS.
package cn.beecloud;

import android.content.Context;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import java.util.Map;

public class BCPay {
    private static final int APP_INNER_EXCEPTION = 7;
    private static BCPay instance;

    public static String initWechatPay(Context context, String wechatAppID) {
        return "WeChat is not installed";
    }

    public static boolean isWXAppInstalledAndSupported() {
        return false;
    }

    public static boolean isWXPaySupported() {
        return false;
    }

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null) {
            instance = new BCPay();
        }
        return instance;
    }

    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                  Map<String, String> optional, BCCallback callback) {
        fail(callback, "FAIL_WECHAT_NOT_INSTALLED", "未安装微信，无法使用微信支付");
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
                                   Map<String, String> optional, BCCallback callback) {
        fail(callback, "FAIL_ALIPAY_UNAVAILABLE", "支付宝支付在此环境不可用");
    }

    private void fail(final BCCallback callback, final String errMsg, final String detailInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.done(new BCPayResult("FAIL", APP_INNER_EXCEPTION, errMsg, detailInfo, null));
            }
        }).start();
    }

    public static synchronized void clear() {
        instance = null;
    }

    public static void detachWechat() {
    }

    public static void detachBaiduPay() {
    }
}
