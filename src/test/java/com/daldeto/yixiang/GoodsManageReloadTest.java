/*
 * Opens the goods management screen on a fixed address and checks how it reacts to a child
 * screen's result. answer starts a child through the bridge, moves the web view elsewhere,
 * delivers the result and returns the last loaded address. A reload therefore shows up as the
 * management address coming back.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.daldeto.yixiang.controller.ShopGoodsManageActivity;
import com.daldeto.yixiang.utils.JSInterface;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 17: the goods management page loads its url again when a goods action child returns RESULT_OK (1004). */
@RunWith(RobolectricTestRunner.class)
public class GoodsManageReloadTest {
    private static final String URL = "https://www.shop.example/source/default/app/shopgoodsmanage.aspx";
    private static final String ELSEWHERE = "https://www.shop.example/source/default/app/shopgoodslist.aspx?page=2";
    /**
     * Both fields are rebuilt before each test, so every test starts from a fresh screen.
     */
    private ShopGoodsManageActivity manage;
    private WebView web;

    @Before
    public void openManagePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopGoodsManageActivity.class).putExtra("url", URL);
        manage = Robolectric.buildActivity(ShopGoodsManageActivity.class, intent).setup().get();
        web = manage.findViewById(R.id.mywebview_shopgoods_manage);
    }

    private String answer(Consumer<JSInterface> pageOpensChild, int expectedCode, int resultCode) {
        pageOpensChild.accept((JSInterface) shadowOf(web).getJavascriptInterface("JSInterface"));
        IntentForResult child = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(expectedCode, child.requestCode);
        // Loading another address first makes a reload visible; without it, the last address would
        // equal URL whether or not a reload happened.
        web.loadUrl(ELSEWHERE);
        shadowOf(manage).receiveResult(child.intent, resultCode, null);
        // Runs the result handling that was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void goodsActionReturningOkReloadsThePage() {
        assertEquals(URL, answer(b -> b.openShopGoodsActionActivityForResult("/edit.aspx?id=9"), 1004, Activity.RESULT_OK));
    }

    @Test
    public void canceledOrOtherRequestsLeaveThePage() {
        assertEquals(ELSEWHERE, answer(b -> b.openShopGoodsActionActivityForResult("/edit.aspx?id=9"), 1004, Activity.RESULT_CANCELED));
        // Request code 1001 with RESULT_OK must not reload the page, because only 1004 does.
        assertEquals(ELSEWHERE, answer(b -> b.openUrlActivityForResult("T", "/help.aspx"), 1001, Activity.RESULT_OK));
    }
}
