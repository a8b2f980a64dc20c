/*
 * Shows the account recharge page in a MyWebview from a fixed shop address, with the title taken
 * from the titlebar_text extra or a default. Unlike the other web screens here, the back button
 * always closes the activity without stepping through web history, and there is no loading
 * indicator. showPayBeeCloudActivity hands payment details on to PayBeeCloudActivity.
 */
package com.daldeto.yixiang.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;

public class RechargeActivity extends MyBaseActivity
{
    private ImageView img_btn_left_back;
    private TextView tv_title_bar_toptitle;
    private MyWebview mywebview_recharge;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        String url = "https://www.shop.example/source/default/app/userrecharge.aspx";
        // setupViews must come first because it looks up mywebview_recharge, which the helper,
        // initMyWebview and loadUrl all use.
        setupViews();
        initMyWebviewSettingHelper();
        initMyWebview();
        mywebview_recharge.loadUrl(url);
        addListener();
    }

    private void setupViews()
    {
        img_btn_left_back = findViewById(R.id.img_btn_left_back);
        tv_title_bar_toptitle = findViewById(R.id.tv_title_bar_toptitle);
        String titlebar_text = getIntent().getStringExtra("titlebar_text");
        if(StringTools.strIsNull(titlebar_text))
            titlebar_text = "示例店铺";
        tv_title_bar_toptitle.setText(titlebar_text);
        mywebview_recharge = findViewById(R.id.mywebview_recharge);
    }

    private void addListener()
    {
        img_btn_left_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes even when the page has history; the back key also falls through to the
                // default handling, since onKeyDown is not overridden.
                finish();
            }
        });
    }

    private void initMyWebviewSettingHelper()
    {
        MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
        myWebViewSettingHelper.context = this;
        myWebViewSettingHelper.webview = mywebview_recharge;
        myWebViewSettingHelper.LoadChromeClient = false;
        myWebViewSettingHelper.webviewInital(false, null, false);
    }

    private void initMyWebview()
    {
        mywebview_recharge.setWebChromeClient(new BaseWebChromeClient(this));
    }

    /**
     * Shows a toast with the method name, then passes payee, money, goods and billNum unchanged as
     * extras of the same names, so money stays an int. Finishing afterwards removes this screen
     * from the back stack, so returning from payment does not show it again.
     */
    public void showPayBeeCloudActivity(String payee, int money, String goods, String billNum)
    {
        ToastUtil.showMsgLong(this, "showPayBeeCloudActivity");
        Intent intent = new Intent(RechargeActivity.this, PayBeeCloudActivity.class);
        intent.putExtra("payee", payee);
        intent.putExtra("money", money);
        intent.putExtra("goods", goods);
        intent.putExtra("billNum", billNum);
        this.startActivity(intent);
        finish();
    }
}
