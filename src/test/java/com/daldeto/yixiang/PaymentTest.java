/*
 * Tests the recharge and payment screens. The recharge page's bridge passes payee, amount, goods
 * title and bill number to PayBeeCloudActivity, which shows them with the amount divided by 100
 * and lists two pay methods. Bad details close the screen with an error toast, and both pay-method
 * entries fail without closing it. A successful result, fed to the activity's private callback,
 * closes the screen and reloads the me tab 500 ms later. payment builds the intent, while text and
 * latestCustomToast read labels from views and custom toasts.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.PayBeeCloudActivity;
import com.daldeto.yixiang.controller.RechargeActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.JSInterface;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11: recharge page → payByBeeCloud → PayBeeCloudActivity, its checks and the pay results. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Test
    public void rechargePageOpensThePaymentScreenWithTheDetails() {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        WebView page = (WebView) recharge.findViewById(R.id.mywebview_recharge);
        assertEquals("https://www.shop.example/source/default/app/userrecharge.aspx", shadowOf(page).getLastLoadedUrl());
        ((JSInterface) shadowOf(page).getJavascriptInterface("JSInterface")).payByBeeCloud("payee", 1234, "goods", "bill-1");
        // Handing over to the payment screen finishes the recharge screen.
        assertTrue(recharge.isFinishing());

        Intent next = shadowOf(recharge).getNextStartedActivity();
        View pay = Robolectric.buildActivity(PayBeeCloudActivity.class, next).setup().get().getWindow().getDecorView();
        assertEquals("payee", text(pay, R.id.tv_pay_payee));
        // The amount 1234 is shown as 12.34, that is, divided by 100 with two decimals.
        assertEquals("12.34", text(pay, R.id.tv_pay_money));
        assertEquals("goods", text(pay, R.id.tv_pay_goods_title));
        assertEquals("bill-1", text(pay, R.id.tv_pay_order_number));
        ListView methods = (ListView) pay.findViewById(R.id.lv_pay_paymethod);
        assertEquals(2, methods.getAdapter().getCount());
        // getView is called with no view to recycle, so each row is inflated directly for reading.
        assertEquals("微信支付", text(methods.getAdapter().getView(0, null, methods), R.id.tv_pay_method_name));
        assertEquals("支付宝支付", text(methods.getAdapter().getView(1, null, methods), R.id.tv_pay_method_name));
    }

    @Test
    public void badDetailsAreRefused() {
        // There are two bad cases, a zero amount and a null payee, and each must finish during
        // setup with the same toast.
        for (Intent bad : new Intent[] {payment("payee", 0), payment(null, 1234)}) {
            // Toasts are cleared for each case, so the second check cannot pass on the first
            // case's toast.
            ShadowToast.reset();
            assertTrue(Robolectric.buildActivity(PayBeeCloudActivity.class, bad).setup().get().isFinishing());
            assertTrue(TestSupport.showedImageToast("支付信息有误！"));
        }
    }

    @Test
    public void alipayFailsAndWeChatIsMissing() throws Exception {
        PayBeeCloudActivity pay = Robolectric.buildActivity(PayBeeCloudActivity.class, payment("payee", 1234)).setup().get();
        ListView methods = (ListView) pay.findViewById(R.id.lv_pay_paymethod);
        // The failure from position 1 arrives later, so the test waits for a custom toast that
        // starts with the failure text.
        methods.performItemClick(null, 1, 1);
        TestSupport.idleUntil(() -> latestCustomToast().startsWith("支付失败"));
        // Position 0 shows its plain toast at once, and neither failure closes the screen.
        methods.performItemClick(null, 0, 0);
        assertEquals("您尚未安装微信或者安装的微信版本不支持", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paidBillClosesTheScreenAndReloadsTheMeTab() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ((ViewPager) index.findViewById(R.id.view_pager_indexactivity)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        WebView mePage = (WebView) index.findViewById(R.id.webview_me_fragment);
        // The baseline count lets the check demand exactly one more reload.
        int reloads = shadowOf(mePage).getReloadInvocations();

        PayBeeCloudActivity pay = Robolectric.buildActivity(PayBeeCloudActivity.class, payment("payee", 1234)).setup().get();
        // bcCallback is private, so it is fetched by reflection and called directly with a SUCCESS
        // result.
        Field callback = PayBeeCloudActivity.class.getDeclaredField("bcCallback");
        callback.setAccessible(true);
        ((BCCallback) callback.get(pay)).done(new BCPayResult("SUCCESS", 0, "OK", "", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("用户支付成功", latestCustomToast());
        assertTrue(pay.isFinishing());
        // The reload is delayed, so the paused clock is moved forward 500 ms to let it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(reloads + 1, shadowOf(mePage).getReloadInvocations());
    }

    private static Intent payment(String payee, int money) {
        return new Intent(TApplication.getinstance(), PayBeeCloudActivity.class).putExtra("payee", payee)
                .putExtra("money", money).putExtra("goods", "goods").putExtra("billNum", "bill-1");
    }

    private static String text(View root, int id) {
        // A missing root or view gives an empty string, so assertions fail on the value instead of
        // throwing.
        View view = root == null ? null : root.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static String latestCustomToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Custom toasts hold their message in tv_toast, and with no toast yet this returns empty,
        // so idleUntil's startsWith check cannot throw.
        return toast == null ? "" : text(toast.getView(), R.id.tv_toast);
    }
}
