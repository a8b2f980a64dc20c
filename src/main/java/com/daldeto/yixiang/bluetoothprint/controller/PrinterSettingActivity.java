/*
 * Screen for connecting to and driving a Bluetooth receipt printer. When a default adapter exists,
 * onCreate binds the views, attaches listeners, registers a receiver for the app's printer
 * connected and disconnected broadcasts, and builds a wait dialog. onStart asks the system to turn
 * Bluetooth on. Tapping the connect button opens DeviceListActivity, and the address it returns
 * reaches onActivityResult, which starts ConnectBlueToothDeviceTask and shows the wait dialog
 * until one of the two broadcasts dismisses it. Connection state is read from the shared
 * TApplication instance rather than stored here, and every print command (alignment, font size,
 * test text or QR code) goes out through PrintIntentService.print.
 */
package com.daldeto.yixiang.bluetoothprint.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.bluetoothprint.service.ConnectBlueToothDeviceTask;
import com.daldeto.yixiang.bluetoothprint.service.PrintIntentService;
import com.daldeto.yixiang.service.TApplication;

public class PrinterSettingActivity extends Activity {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * Request codes that onActivityResult uses to tell the enable-Bluetooth prompt (2) apart from
     * the device picker (1).
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private String mConnectedDeviceName = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private StringBuffer mOutStringBuffer;

    private Button print_connect_btn;
    private Button btn_print_test;
    private Button btn_print_qrcode;
    private RadioGroup radioGroup1;
    private RadioGroup radioGroup2;

    private BroadcastReceiver broadcast_receiver;
    private ProgressDialog wait_connect_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printsetting);
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "您的设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            // Returning here leaves the views, listeners, receiver and dialog unset; onStart's
            // null test on the adapter keeps it from prompting in this case.
            return;
        }
        // The order matters: addListener uses the views that setupViews looks up, and would hit
        // null references if it ran first.
        setupViews();
        addListener();
        initReceiver();
        initProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initReceiver, and dismisses the wait dialog so it is not
        // left attached to a window that is going away.
        TApplication.unregisterLocalReceiver(broadcast_receiver);
        dismissProgressDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // If BT is not on, request that it be enabled.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult under REQUEST_ENABLE_BT, where a
            // refusal finishes this activity.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }

    }

    private void setupViews() {
        print_connect_btn = findViewById(R.id.print_connect_btn);
        radioGroup1 = findViewById(R.id.radioGroup1);
        radioGroup2 = findViewById(R.id.radioGroup2);
        print_connect_btn = findViewById(R.id.print_connect_btn);
        // The label follows the connection held by TApplication, so reopening the screen while a
        // printer is still connected shows that printer's name straight away.
        if (isConnected()) {
            print_connect_btn.setText("已连接上蓝牙打印机: " + TApplication.getinstance().connBlueToothDevice.getName());
        } else {
            print_connect_btn.setText("并未连上任何打印机,点我进行连接");
        }
        btn_print_test = findViewById(R.id.btn_print_test);
        btn_print_qrcode = findViewById(R.id.btn_print_qrcode);
    }

    /**
     * The back key can cancel this dialog, but a tap outside it cannot.
     */
    private void initProgressDialog() {
        wait_connect_dialog = new ProgressDialog(this);
        wait_connect_dialog.setInverseBackgroundForced(true);
        wait_connect_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        wait_connect_dialog.setCancelable(true);
        wait_connect_dialog.setCanceledOnTouchOutside(false);
        wait_connect_dialog.setTitle("提示");
    }

    /**
     * Does nothing if the dialog is already visible, so a second call made while waiting keeps the
     * first message. It also does nothing before initProgressDialog has run, as happens when
     * onCreate returned early.
     */
    public void showProgressDialog(String msg) {
        if (wait_connect_dialog != null && !wait_connect_dialog.isShowing()) {
            wait_connect_dialog.setMessage(msg);
            wait_connect_dialog.show();
        }
    }

    /**
     * Tolerates a dialog that was never created, and can be called whether or not the dialog is
     * currently showing.
     */
    public void dismissProgressDialog() {
        if (wait_connect_dialog != null) {
            wait_connect_dialog.dismiss();
        }
    }

    private void addListener() {
        // Each alignment choice is sent to the printer as soon as it is checked, with null data.
        // Unlike the test and QR buttons, it makes no connection check first.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_left:
                        PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINT_LEFT, null);
                        break;
                    case R.id.radio_center:
                        PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINT_CENTER, null);
                        break;
                    case R.id.radio_right:
                        PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINT_RIGHT, null);
                        break;
                }
            }
        });
        // Font size choices follow the same pattern: one command, with null data, for each checked
        // change.
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_font_small:
                        PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINT_FONT_SMALL, null);
                        break;
                    case R.id.radio_font_mid:
                        PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINT_FONT_MID, null);
                        break;
                    case R.id.radio_font_big:
                        PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINT_FONT_BIG, null);
                        break;
                }
            }
        });
        print_connect_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picked device comes back to onActivityResult under REQUEST_CONNECT_DEVICE,
                // with its address in the DeviceListActivity.EXTRA_DEVICE_ADDRESS extra.
                Intent serverIntent = new Intent(PrinterSettingActivity.this, DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            }
        });
        btn_print_test.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isConnected rewrites the button label as a side effect, so each press also
                // brings the label up to date before anything is printed.
                if (!isConnected()) {
                    Toast.makeText(PrinterSettingActivity.this, "蓝牙打印机并未连接！", Toast.LENGTH_SHORT).show();
                } else {
                    // The test text is the device name and address joined by a colon, then a short
                    // greeting, then three more lines holding only spaces, so the printout ends in
                    // four line breaks.
                    String dataStr = TApplication.getinstance().connBlueToothDevice.getName() + ":" + TApplication.getinstance().connBlueToothDevice.getAddress() +
                            " 为您服务！  \n" + "  \n" + "  \n" + "  \n";
                    PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINTLN_STRING, dataStr);
                }
            }
        });
        btn_print_qrcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isConnected()) {
                    Toast.makeText(PrinterSettingActivity.this, "蓝牙打印机并未连接！", Toast.LENGTH_SHORT).show();
                } else {
                    // Two commands are sent back to back, PRINTER_RESET first and then
                    // PRINT_QRCODE, only after the connection check above.
                    PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINTER_RESET, null);
                    PrintIntentService.print(PrinterSettingActivity.this, PrintIntentService.PRINT_QRCODE, null);
                }
            }
        });
    }

    /**
     * Reads the connection flag from TApplication and sets the button label to match before
     * returning that flag. It is used at view setup and before each test or QR print.
     */
    private boolean isConnected() {
        if (TApplication.getinstance().isBlueToothPrinterCoonnected()) {
            print_connect_btn.setText("已连接上蓝牙打印机: " + TApplication.getinstance().connBlueToothDevice.getName());
            return true;
        } else {
            print_connect_btn.setText("并未连上任何打印机,点我进行连接");
            return false;
        }
    }

    private void initReceiver() {
        broadcast_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Either broadcast ends the wait begun in onActivityResult. Any exception thrown
                // while handling one is printed and swallowed, so onReceive itself never throws.
                try {
                    String actionString = intent.getAction();
                    System.out.println("actionString:" + actionString);
                    if ("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_DISCONNECTED".equals(actionString)) {
                        print_connect_btn.setText("蓝牙打印机已断开! 点我进行连接");
                        dismissProgressDialog();
                    } else if ("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_CONNECTED".equals(actionString)) {
                        print_connect_btn.setText("已连接上蓝牙打印机: " + TApplication.getinstance().connBlueToothDevice.getName());
                        dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_DISCONNECTED");
        intentFilter.addAction("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_CONNECTED");
        // Registered through TApplication rather than on this activity's context, and removed
        // again in onDestroy.
        TApplication.registerLocalReceiver(broadcast_receiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BluetoothDevice object
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    new ConnectBlueToothDeviceTask().execute(device);
                    // The dialog appears after the task has started and stays up until a connected
                    // or disconnected broadcast arrives, or until the back key cancels it.
                    showProgressDialog("正在连接到打印机...");
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(this, "蓝牙已打开", Toast.LENGTH_SHORT).show();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Toast.makeText(this, "蓝牙没有打开", Toast.LENGTH_SHORT).show();
                    // Declining the enable prompt closes this screen.
                    finish();
                }
        }
    }
}
