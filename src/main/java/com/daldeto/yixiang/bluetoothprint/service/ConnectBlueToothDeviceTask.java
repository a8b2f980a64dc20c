/*
 * Opens an RFCOMM connection to one Bluetooth device on a background thread. It then stores the
 * device, socket and output stream as shared fields on the TApplication singleton, and the print
 * tasks and PrintIntentService write through the stored connOutputStream. On success the device
 * address is saved as the last connected printer, which InitBluetoothPrinterService matches when
 * reconnecting, and a local broadcast is sent from the UI thread. On failure
 * TApplication.setBlueToothNullAndBroadCast is called instead.
 */
package com.daldeto.yixiang.bluetoothprint.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;

import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyLogUtils;

import java.util.UUID;

public class ConnectBlueToothDeviceTask extends AsyncTask<BluetoothDevice, Void, Boolean> {
    /**
     * Same UUID as the one marked as the standard SPP UUID in InitBluetoothPrinterService; the
     * remote device must offer a service record under it.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(BluetoothDevice... params) {
        boolean isSuccess = true;
        BluetoothDevice blueToothDevice = params[0];
        if (blueToothDevice != null) {
            try {
                System.out.println("PrintIntentService 尝试着连接蓝牙设备:" + blueToothDevice.getName());
                //创建RfcommSocket
                BluetoothSocket blSocket = blueToothDevice.createRfcommSocketToServiceRecord(uuid);
                // connect blocks until the link is up or throws, so the shared fields below are
                // only assigned after a successful connect.
                blSocket.connect();//阻塞进程
                TApplication.getinstance().connBlueToothDevice = blueToothDevice;
                TApplication.getinstance().connBluetoothSocket = blSocket;
                TApplication.getinstance().connOutputStream = TApplication.getinstance().connBluetoothSocket.getOutputStream();
                // Saved uppercase so it compares equal to the uppercased bonded addresses checked
                // at startup.
                String macAddress = blueToothDevice.getAddress().toUpperCase();
                TApplication.getinstance().rememberLastConnectedPrintMacIntoSP(macAddress);

            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if (isSuccess) {
            Intent intent = new Intent("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_CONNECTED");
            TApplication.sendLocalBroadcast(intent);
            MyLogUtils.i("views", "打印机成功连接上了！");
        } else {
            TApplication.getinstance().setBlueToothNullAndBroadCast();
        }
    }
}
