/*
 * Shows one goods detail page in a web view for the int extra "GoodsId". A missing or negative id,
 * which reads as -1, gives a warning toast and finishes the screen. A valid id fills the {GOODSID}
 * placeholder of the detail URL. The back key steps back through the page's history before
 * leaving.
 */
package com.daldeto.yixiang.controller;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;

public class ShowGoodsActivity extends MyBaseActivity {
    private MyWebview webview_show_goods;
    /**
     * -1 is the default when the extra is absent, so it is read as no id.
     */
    private int mGoodsId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The whole setup is wrapped so that any exception is logged instead of crashing, and the
        // screen stays open.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_showgoods);
            mGoodsId = getIntent().getIntExtra("GoodsId", -1);
            if (mGoodsId < 0) {
                ToastUtil.showImageAndStringToast(getLayoutInflater(), this,
                        R.drawable.toast_warning, "商品id非法", Toast.LENGTH_SHORT);
                finish();
            } else {
                // The view is found before the helper is set up, because the helper is handed the
                // web view field.
                setupViews();
                addListener();
                initWebviewSettingHepler(true);
                initMyWebview();
                String goodsdetailurl = "https://www.shop.example/source/default/app/goodsdetail.aspx?id={GOODSID}";
                // For example, id 42 gives "...goodsdetail.aspx?id=42".
                goodsdetailurl = goodsdetailurl.replace("{GOODSID}", "" + mGoodsId);
                webview_show_goods.loadUrl(goodsdetailurl);
            }


        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }

    private void setupViews() {
        webview_show_goods = findViewById(R.id.webview_show_goods);
    }

    private void addListener() {

    }

    /**
     * 初始化
     *
     * @param getMoreWhenScrollBottom 是否开启滚动到底部自动读取下一页的功能
     */
    private void initWebviewSettingHepler(boolean getMoreWhenScrollBottom) {
        MyWebviewSettingHelper myWebviewSettingHelper = new MyWebviewSettingHelper();
        myWebviewSettingHelper.context = this;
        myWebviewSettingHelper.webview = webview_show_goods;
        myWebviewSettingHelper.LoadChromeClient = false;//本类里配置了BaseWebChromeClient
        if (getMoreWhenScrollBottom) {
            // 1 turns on the helper's scroll-to-bottom action and 0 turns it off. How each value
            // is handled is decided by the helper.
            myWebviewSettingHelper.bottomAction = 1;
        } else {
            myWebviewSettingHelper.bottomAction = 0;
        }
        myWebviewSettingHelper.webviewInital(false, null, false);
    }

    private void initMyWebview() {
        webview_show_goods.setWebChromeClient(new BaseWebChromeClient(this));
    }

    /**
     * 处理返回键，网页能后退时先在网页内后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK && webview_show_goods.canGoBack()) {
                webview_show_goods.goBack();
                // Returning true consumes the key, so the screen stays while the page goes back.
                return true;
            }
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
        // With no page history, or after an exception, the default back handling runs.
        return super.onKeyDown(keyCode, event);
    }


}
