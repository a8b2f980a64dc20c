package com.daldeto.yixiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.daldeto.yixiang.bluetoothprint.controller.DeviceListActivity;
import com.daldeto.yixiang.bluetoothprint.controller.PrinterSettingActivity;
import com.daldeto.yixiang.bluetoothprint.service.PrintIntentService;
import com.daldeto.yixiang.service.TApplication;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** Job 13: printer settings — pick a paired printer, connect, layout commands, test and QR print. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingTest {
    static final String MAC = "00:11:22:AA:BB:CC";

    /** An enabled adapter with one bonded printer "PT-210". */
    static BluetoothDevice pairedPrinter() {
        shadowOf(TApplication.getinstance()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        shadowOf(printer).setName("PT-210");
        shadowOf(printer).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.IMAGING));
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        return printer;
    }

    /** Connects as the app does; returns the socket. */
    static BluetoothSocket connect(BluetoothDevice printer) throws Exception {
        TApplication app = TApplication.getinstance();
        app.connBluetoothSocket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        app.connBluetoothSocket.connect();
        app.connBlueToothDevice = printer;
        app.connOutputStream = app.connBluetoothSocket.getOutputStream();
        return app.connBluetoothSocket;
    }

    @Test
    public void pickedPairedPrinterIsConnectedAndRemembered() throws Exception {
        pairedPrinter();
        PrinterSettingActivity settings = Robolectric.buildActivity(PrinterSettingActivity.class).setup().get();
        Button connect = (Button) settings.findViewById(R.id.print_connect_btn);
        assertEquals("并未连上任何打印机,点我进行连接", connect.getText().toString());
        settings.findViewById(R.id.btn_print_test).performClick();
        assertEquals("蓝牙打印机并未连接！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(TApplication.getinstance()).getNextStartedService());

        connect.performClick();
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.lv_paired_devices);
        assertEquals(1, devices.getAdapter().getCount());
        assertEquals("PT-210\n" + MAC, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        TestSupport.idleUntil(() -> connect.getText().toString().equals("已连接上蓝牙打印机: PT-210"));
        assertTrue(TApplication.getinstance().isBlueToothPrinterCoonnected());
        assertEquals(MAC, TApplication.getinstance().readLastConnectedPrintMacFromSP());
    }

    @Test
    public void commandsTestPrintAndQrCodeReachThePrinter() throws Exception {
        TApplication app = TApplication.getinstance();
        BluetoothSocket socket = connect(pairedPrinter());
        ByteArrayOutputStream printed = TestSupport.printerReceiving(socket);

        PrinterSettingActivity settings = Robolectric.buildActivity(PrinterSettingActivity.class).setup().get();
        int[] clicks = {R.id.radio_left, R.id.radio_center, R.id.radio_right, R.id.radio_font_small,
                R.id.radio_font_mid, R.id.radio_font_big, R.id.btn_print_test, R.id.btn_print_qrcode};
        for (int id : clicks) {
            settings.findViewById(id).performClick();
        }
        PrintIntentService service = Robolectric.buildIntentService(PrintIntentService.class).create().get();
        for (int method : new int[] {102, 103, 104, 108, 109, 110, 107, 101, 111}) {
            Intent command = shadowOf(app).getNextStartedService();
            assertEquals(method, command.getIntExtra("PrintMethod", -1));
            service.onHandleIntent(command);
        }
        app.connOutputStream.close();
        TestSupport.idleUntil(() -> printed.toString("ISO-8859-1").contains("\u001dL\u001f\u0000"));

        String bytes = printed.toString("ISO-8859-1");
        assertTrue(bytes.startsWith("\u001ba0\u001ba1\u001ba2\u001d!\u0000\u001d!\u0002\u001d!\u0011"));
        assertTrue(printed.toString("GBK").contains("PT-210:" + MAC + " 为您服务！  \n"));
        int raster = bytes.indexOf("\u001b*!h\u0001"); // ESC * 33, 360 columns
        int stripe = 5 + 360 * 3 + 1;
        int column180 = raster + 5 + 180 * 3;
        assertEquals("\u0000\u0000\u0000", bytes.substring(column180, column180 + 3));
        assertEquals("\u00ff\u00ff\u00ff", bytes.substring(column180 + 7 * stripe, column180 + 7 * stripe + 3));
        assertEquals('\n', bytes.charAt(raster + 15 * stripe - 1));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndNoAdapterIsToldSo() {
        pairedPrinter();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PrinterSettingActivity settings = Robolectric.buildActivity(PrinterSettingActivity.class).setup().get();
        IntentForResult enable = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(settings).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals("蓝牙没有打开", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        try {
            Robolectric.buildActivity(PrinterSettingActivity.class).setup();
            assertEquals("您的设备不支持蓝牙", ShadowToast.getTextOfLatestToast());
        } finally {
            ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        }
    }
}
