/*
 * Checks the printer connection held on TApplication from two sides. IndexActivity reconnects the
 * remembered printer from the bonded devices when it starts. A failed write in PrintIntentService
 * tears the connection down and tells the settings and order screens through a local broadcast.
 * Listeners are registered with TApplication.registerLocalReceiver and record each action they
 * receive.
 */
package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;

import com.daldeto.yixiang.bluetoothprint.controller.PrinterSettingActivity;
import com.daldeto.yixiang.bluetoothprint.service.PrintIntentService;
import com.daldeto.yixiang.controller.IndexActivity;
import com.daldeto.yixiang.controller.PrintOrderActivity;
import com.daldeto.yixiang.service.TApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 14: the remembered printer is reconnected at start; a write failure disconnects it everywhere. */
@RunWith(RobolectricTestRunner.class)
public class PrinterReconnectTest {
    /**
     * TApplication holds the socket, device and output stream that both tests inspect.
     */
    private final TApplication app = TApplication.getinstance();

    @Test
    public void rememberedPrinterIsReconnectedWhenTheMainScreenStarts() throws Exception {
        BluetoothDevice printer = PrinterSettingTest.pairedPrinter();
        // A bonded phone sits next to the printer, so the reconnect has a non-printer device it
        // must pass over.
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(phone).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.PHONE));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(phone, printer)));
        // The MAC is remembered in lower case while the device reports it in upper case; the wait
        // below expects the upper-case form to be stored after reconnecting.
        app.rememberLastConnectedPrintMacIntoSP(PrinterSettingTest.MAC.toLowerCase());
        ArrayList<String> connected = listen("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_CONNECTED");

        Robolectric.buildActivity(IndexActivity.class).setup();
        TestSupport.idleUntil(() -> PrinterSettingTest.MAC.equals(app.readLastConnectedPrintMacFromSP()));
        Thread.sleep(200); // the thread posts the broadcast right after saving the MAC
        // assertSame proves the app holds the very device object from the bonded set, not the
        // phone.
        assertSame(printer, app.connBlueToothDevice);
        assertTrue(app.isBlueToothPrinterCoonnected());
        // The connected broadcast is delayed on the main looper: none has arrived after 1900 ms,
        // and exactly one has arrived after 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(connected.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, connected.size());
    }

    @Test
    public void writeFailureDisconnectsAndTheScreensSayIt() throws Exception {
        PrinterSettingTest.connect(PrinterSettingTest.pairedPrinter());
        PrinterSettingActivity settings = Robolectric.buildActivity(PrinterSettingActivity.class).setup().get();
        Button button = (Button) settings.findViewById(R.id.print_connect_btn);
        assertEquals("已连接上蓝牙打印机: PT-210", button.getText().toString());
        // The order page is created too, so both screens are alive when the disconnect is
        // broadcast.
        Intent order = new Intent(app, PrintOrderActivity.class).putExtra("url", "/source/default/app/order.aspx");
        Robolectric.buildActivity(PrintOrderActivity.class, order).setup();
        ArrayList<String> disconnected = listen("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_DISCONNECTED");

        // Closing the stream outside the app makes the next write inside the service fail.
        app.connOutputStream.close();
        // print only queues a service intent; the next statement takes that intent from the
        // application and handles it on the test thread.
        PrintIntentService.print(settings, PrintIntentService.PRINTER_RESET, null);
        Robolectric.buildIntentService(PrintIntentService.class).create().get()
                .onHandleIntent(shadowOf(app).getNextStartedService());
        // Delivers the disconnected broadcast, and the screen updates it triggers, before the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(app.isBlueToothPrinterCoonnected());
        assertNull(app.connBluetoothSocket);
        assertEquals(1, disconnected.size());
        assertEquals("蓝牙打印机已断开! 点我进行连接", button.getText().toString());
        assertTrue(TestSupport.showedImageToast("打印机已断开，请设置打印机"));
    }

    /**
     * The returned list is filled on the main looper as broadcasts are delivered, so callers idle
     * the looper before reading it.
     */
    private static ArrayList<String> listen(String action) {
        final ArrayList<String> received = new ArrayList<>();
        TApplication.registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return received;
    }
}
