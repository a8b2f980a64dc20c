/*
 * Base activity that adds each instance to TApplication.activity_list on create and removes it on
 * destroy. On resume it checks the network state, and it reports resume and pause to MobclickAgent
 * analytics. Each lifecycle step is wrapped in try/catch, so an exception is logged through
 * MyExceptionUtil and does not propagate.
 */
package com.daldeto.yixiang.controller.base;

import android.app.Activity;
import android.os.Bundle;

import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

public class MyBaseActivity extends Activity {
    private TApplication tApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sits inside the try, so if it throws, the activity is never added to
        // activity_list.
        try {
            super.onCreate(savedInstanceState);
            MyLogUtils.i("views", this + " onCreate！！");
            tApplication = (TApplication) getApplication();
            // The application object is cast to TApplication; its activity_list tracks the
            // activities that are currently alive.
            tApplication.activity_list.add(this);
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            MyLogUtils.i("views", this + " onDestroy！！");
            tApplication = (TApplication) getApplication();
            // Pairs with the add in onCreate, so a destroyed activity no longer stays in the
            // shared list.
            tApplication.activity_list.remove(this);
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }
    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Runs on every return to the foreground, not just on first creation.
            NetWorkUtils.checkNetworkState(this);
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            MobclickAgent.onPause(this);
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }
}
