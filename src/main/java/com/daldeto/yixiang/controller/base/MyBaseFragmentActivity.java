/*
 * Gives AppCompatActivity subclasses the same bookkeeping as MyBaseActivity: each instance joins
 * TApplication.activity_list on create and leaves it on destroy, and resume and pause go to
 * MobclickAgent. Unlike MyBaseActivity, onResume does no network check. Every step is wrapped in
 * try/catch that only logs the error.
 */
package com.daldeto.yixiang.controller.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.umeng.analytics.MobclickAgent;

public class MyBaseFragmentActivity extends AppCompatActivity {
    private TApplication tApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            MyLogUtils.i("views", this + " onCreate！！");
            tApplication = (TApplication) getApplication();
            // Shares the same activity_list as MyBaseActivity, so both kinds of activity appear in
            // one list.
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
            // Removal mirrors the add in onCreate; if onCreate threw before adding, this remove
            // has nothing to take out.
            tApplication.activity_list.remove(this);
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }
    @Override
    protected void onResume() {
        try {
            super.onResume();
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
