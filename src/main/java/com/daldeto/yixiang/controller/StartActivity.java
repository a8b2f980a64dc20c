/*
 * Shows a start-page ad, then hands over to IndexActivity. The ad image and duration come from
 * TApplication's startPageAd when one is present, and from a bundled default otherwise. There are
 * four ways out: a delayed switch, the skip button, a tap on an ad that has a link, and a double
 * back press. They share main_UI_shown, so only the first one to act starts or ends anything.
 * Push-service pause and resume calls are forwarded with the activity's own.
 */
package com.daldeto.yixiang.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.StringTools;

public class StartActivity extends MyBaseActivity {
    private RelativeLayout rl_start_page_ad;
    private ImageView img_start_page_ad;
    private Button btn_start_page_skip_ad;
    private ImageView img_start_page_logo;
    /**
     * Created while the activity is built on the main thread, so the delayed runnable also runs on
     * the main thread. The main thread is where the click handlers run too.
     */
    private Handler mainHandlerIndex = new Handler();
    /**
     * Guards showIndexActivity so the delayed runnable and the skip button cannot both start
     * IndexActivity.
     */
    private boolean main_UI_shown = false;
    /**
     * Replaced by the ad's duration when that duration is positive.
     */
    private int startAdDuration = 5000;//广告展示时间，毫秒


    private void showIndexActivity() {//用于启动页切换到IndexActivity
        //结束广告
        if (!main_UI_shown) {
            Intent intent = new Intent(this, IndexActivity.class);
            // The flag is set before finish, so a later skip click or delayed run finds it true
            // and does nothing.
            startActivity(intent);
            main_UI_shown = true;
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setupViews();
        addListener();
        // The automatic switch is scheduled 4000 ms after creation.
        startPageInital(4000);

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private void setupViews() {
        rl_start_page_ad = findViewById(R.id.rl_start_page_ad);
        img_start_page_ad = findViewById(R.id.img_start_page_ad);
        btn_start_page_skip_ad = findViewById(R.id.btn_start_page_skip_ad);
        img_start_page_logo = findViewById(R.id.img_start_page_logo);

        Uri adUri = Uri.parse("res:///" + R.mipmap.start_page_ad_default);
        // Without an ad from the application, the default image URI stays and no tap handler is
        // attached.
        if (TApplication.getinstance().startPageAd != null) {
            startAdDuration = TApplication.getinstance().startPageAd.getDuration();
            // A duration of zero or less, for example 0, falls back to 5000.
            if (startAdDuration <= 0) {
                startAdDuration = 5000;
            }
            String adUrlStr = TApplication.getinstance().startPageAd.getAdurl();
            if (StringTools.strIsNull(adUrlStr)) {
                adUri = Uri.parse("res:///" + R.mipmap.start_page_ad_default);
            } else {
                adUri = Uri.parse(adUrlStr);
            }
            // A tap handler is attached only when the link is non-blank after trimming. For
            // example, a link of "  " leaves the image not clickable.
            if (!StringTools.strIsNull(TApplication.getinstance().startPageAd.getLink().trim())) {
                img_start_page_ad.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //广告设置可点击
                        main_UI_shown = true;//注意在Handler作出反应前执行，否则检测无效
                        Intent intent = new Intent(StartActivity.this, IndexActivity.class);
                        // These extras tell IndexActivity to open the ad's link page first, with
                        // the given title and URL.
                        intent.putExtra("NAME_SHOW_START_AD_LINK_FIRST", true);//是否首先显示广告链接页
                        intent.putExtra("NAME_START_AD_LINK_TITLE", TApplication.getinstance().startPageAd.getTitle());
                        intent.putExtra("NAME_START_AD_LINK_URL", TApplication.getinstance().startPageAd.getLink());
                        startActivity(intent);//显示广告链接页面
                        finish();
                    }
                });

            }
        }
        // The chosen URI is applied once, after the ad data has been checked.
        img_start_page_ad.setImageURI(adUri);


    }

    private void startPageInital(long delay) {

        // The runnable is not removed when the screen finishes. After another route has acted, it
        // still runs, but showIndexActivity sees main_UI_shown and does nothing.
        mainHandlerIndex.postDelayed(new Runnable() {
            @Override
            public void run() {
                showIndexActivity();//自动切换
            }

        }, delay);


    }

    private void addListener() {
        // The skip button goes through the same guarded method as the delayed switch, so whichever
        // acts first wins.
        btn_start_page_skip_ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showIndexActivity();
            }
        });
    }

    /**
     * 设置双击退出程序
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms of the first finishes the activity and sets
            // main_UI_shown, so the delayed switch opens nothing; otherwise a toast is shown and the
            // timer restarts. Returning true for every back press stops the default handling from
            // closing the screen.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                main_UI_shown = true;
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
