/*
 * Drives the order page's JavaScript bridge end to end: a signed-in page asks the bridge to print
 * an order, and the bridge starts print intents once it has the order. The test runs each intent
 * through PrintIntentService by hand and decodes what the connected printer stream received as
 * GBK. Other tests check that the server's error for an unknown order reaches a toast, that a
 * dialog is offered when no printer is connected, and that the print entities survive a Parcel
 * round trip.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.daldeto.yixiang.biz.UserDataBiz;
import com.daldeto.yixiang.bluetoothprint.controller.PrinterSettingActivity;
import com.daldeto.yixiang.bluetoothprint.entity.PrintOrders;
import com.daldeto.yixiang.bluetoothprint.entity.PrintSingleOrder;
import com.daldeto.yixiang.bluetoothprint.service.PrintIntentService;
import com.daldeto.yixiang.controller.PrintOrderActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.JSInterface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: printing an order from the order page on the Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class PrintOrderTest {

    /**
     * The page is built without any session, so only the no-printer test uses it directly; the
     * others go through signedInOrderPage.
     */
    private static PrintOrderActivity orderPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintOrderActivity.class)
                .putExtra("titleName", "订单打印").putExtra("url", "/source/default/app/printorder.aspx");
        return Robolectric.buildActivity(PrintOrderActivity.class, intent).setup().get();
    }

    /** The order page of a user whose session the app has restored. */
    private static PrintOrderActivity signedInOrderPage() throws Exception {
        TestSupport.startShopServer();
        TestSupport.signInOnLoginPage(TestSupport.USER1_SESSION);
        PrintOrderActivity page = orderPage();
        // Runs the same session sync IndexActivity performs at creation; loginUser is set
        // asynchronously, so the wait below holds the test until the sync has finished.
        new UserDataBiz(page).userLoginSyncOnIndexActivityCreate();
        TestSupport.idleUntil(() -> TApplication.getinstance().loginUser != null);
        return page;
    }

    private static JSInterface bridgeOf(PrintOrderActivity activity) {
        // Fetches the object the page registered on its WebView under the name JSInterface, so the
        // test calls the same methods that page script would.
        return (JSInterface) shadowOf(TestSupport.findWebView(activity.getWindow().getDecorView())).getJavascriptInterface("JSInterface");
    }

    /** A connected printer, as ConnectBlueToothDeviceTask leaves it; returns what the printer receives. */
    private static ByteArrayOutputStream connectPrinter() throws Exception {
        return TestSupport.printerReceiving(PrinterSettingTest.connect(PrinterSettingTest.pairedPrinter()));
    }

    /** Asks the page's bridge to print the order and runs the print service; gives what the printer got. */
    private static String print(PrintOrderActivity page, ByteArrayOutputStream printer, String orderno) throws Exception {
        // The same printer stream is reused for a second order, so it is emptied first and the
        // returned text holds only this print.
        printer.reset();
        bridgeOf(page).PrintOrderGroup(orderno);
        // PrintOrderGroup returns before any print work exists; waiting for the first started
        // service gives the bridge time to get the order first.
        TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        PrintIntentService service = Robolectric.buildIntentService(PrintIntentService.class).create().get();
        // Robolectric only records started services, so every queued intent is taken off the queue
        // and handled on the test thread in the order it was started.
        for (Intent print; (print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service.onHandleIntent(print);
        }
        Thread.sleep(300);
        return new String(printer.toByteArray(), "GBK");
    }

    private static String spaces(int n) {
        // A new char array holds n NUL characters, which are then turned into n spaces; n = 0
        // gives an empty string.
        return new String(new char[n]).replace('\0', ' ');
    }

    @Test
    public void theOrderIsFetchedLaidOutAndPrinted() throws Exception {
        PrintOrderActivity page = signedInOrderPage();
        ByteArrayOutputStream printer = connectPrinter();

        String receipt = print(page, printer, "YX202612010001");

        assertTrue(receipt.startsWith("\u001b@"));
        assertTrue(receipt, receipt.contains("#3 示例店铺\n"));
        assertTrue(receipt, receipt.contains("订单号:YX202612010001\n下单时间:2026-12-01 10:20:30\n"));
        // Every goods row is 32 bytes in GBK, where each Chinese character and the full-width yen
        // sign take two bytes: 青菜 is 4, 12 spaces make 16, "2 " makes 18, 9 spaces make 27 and
        // ￥5.5 adds 5 for 32. A longer price takes away a space, so ￥11.0 leaves 8. The total 40.5
        // is 2×5.5 + 3×4.5 + 1×11.0 = 35.5, plus the 5.0 freight.
        String goods = "店名:松台鲜蔬店\n品名          数量     单价(元)\n"
                + "青菜" + spaces(12) + "2 " + spaces(9) + "￥5.5\n"
                + "番茄" + spaces(12) + "3 " + spaces(9) + "￥4.5\n"
                + "- - - - - - - - - - - - - - - - \n"
                + "店名:老王水果铺\n品名          数量     单价(元)\n"
                + "苹果" + spaces(12) + "1 " + spaces(8) + "￥11.0\n"
                + "- - - - - - - - - - - - - - - - \n"
                + "运费:" + spaces(22) + "￥5.0\n"
                + "总计:" + spaces(21) + "￥40.5\n";
        assertTrue(receipt, receipt.contains(goods));
        receipt = print(page, printer, "YX202612030002");
        // These names are wider than the name column, so the quantity follows after one space and
        // the gap before the price shrinks: 散养土鸡蛋十个装 is 16 bytes, " 1 " makes 19, 7 spaces make
        // 26, and ￥12.0 brings the row to 32.
        assertTrue(receipt, receipt.contains("散养土鸡蛋十个装 1 " + spaces(7) + "￥12.0\n"));
        assertTrue(receipt, receipt.contains("舟山野生大黄鱼一条 1 " + spaces(5) + "￥88.0\n"));
        // "单价(元)\n" is six characters long, so the offset points at the first goods row; the rows
        // run up to the first dashed separator.
        int goodsRows = receipt.indexOf("单价(元)\n") + 6;
        for (String row : receipt.substring(goodsRows, receipt.indexOf("\n- - ", goodsRows)).split("\n")) {
            // Compares GBK byte lengths, because a character count would treat each two-byte
            // Chinese character as one.
            assertEquals(row, 32, row.getBytes("GBK").length);
        }
    }

    @Test
    public void anUnknownOrderGetsTheServersAnswer() throws Exception {
        PrintOrderActivity page = signedInOrderPage();
        connectPrinter();

        // For this order number the server answers with state 0, and the page shows that whole
        // response body after the network-error prefix in an image toast.
        bridgeOf(page).PrintOrderGroup("YX202612020003");
        TestSupport.idleUntil(() -> TestSupport.showedImageToast("网络错误: {\"state\":0,\"msg\":\"订单不存在\"}"));
    }

    @Test
    public void withoutAPrinterTheDialogOffersThePrinterSettings() {
        // No printer was connected in this test, so the bridge shows a dialog instead of starting
        // a print service.
        PrintOrderActivity page = orderPage();
        bridgeOf(page).PrintOrderGroup("YX202612010001");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("打印机未连接！", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main looper before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PrinterSettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ordersWithoutTheirListsCrossAParcelAndWhatFollowsStays() {
        // A PrintSingleOrder whose goods list is never set, inside a PrintOrders holding one
        // order, is followed in the parcel by a PrintOrders whose order list is null and then by a
        // plain string.
        PrintSingleOrder noGoods = new PrintSingleOrder();
        noGoods.setAmount(12.5);
        PrintOrders oneStore = new PrintOrders();
        oneStore.setOrderlist(new ArrayList<PrintSingleOrder>());
        oneStore.getOrderlist().add(noGoods);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(oneStore, 0);
        parcel.writeParcelable(new PrintOrders(), 0);
        parcel.writeString("YX202612010001");
        // The parcel is rewound so that the reads start at the first write.
        parcel.setDataPosition(0);

        PrintOrders first = parcel.readParcelable(PrintOrders.class.getClassLoader());
        assertEquals(12.5, first.getOrderlist().get(0).getAmount(), 0);
        assertNull(first.getOrderlist().get(0).getGoodslist());
        // If either parcelable read back a different number of bytes for its null lists than it
        // wrote, the reads after it would be misaligned and the string below would not come back
        // intact.
        assertNull(((PrintOrders) parcel.readParcelable(PrintOrders.class.getClassLoader())).getOrderlist());
        assertEquals("YX202612010001", parcel.readString());
        // Returns the parcel to the pool; it must not be used after this.
        parcel.recycle();
    }
}
