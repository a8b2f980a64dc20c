/*
 * Shows the Bluetooth devices already paired with the phone and returns the one the user taps to
 * the calling activity. Each device becomes a two-line row of name and address, and its address is
 * stored at the same index in a separate list. The click handler reads that list by row position,
 * so the two must be filled together and in the same order.
 */
package com.daldeto.yixiang.bluetoothprint.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldeto.yixiang.R;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices. A tap returns RESULT_OK with the device's MAC address under
 * EXTRA_DEVICE_ADDRESS; leaving without a choice returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final ArrayList<String> deviceAddressList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first so that leaving by Back before any tap reports a cancel to the caller.
        setResult(Activity.RESULT_CANCELED);

        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.item_device_list);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On a device without Bluetooth the default adapter is null, and the list simply stays
        // empty.
        if (bluetoothAdapter != null) {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                deviceAddressList.add(device.getAddress());
            }
        }

        ListView lv_paired_devices = findViewById(R.id.lv_paired_devices);
        lv_paired_devices.setAdapter(pairedDevicesAdapter);
        lv_paired_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddressList.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
