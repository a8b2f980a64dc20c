/*
 * Reconnects at startup to the Bluetooth printer that was last connected. Constructing the object
 * gets the default adapter and immediately starts a worker thread, so no further call is needed.
 * The thread scans the bonded devices for the address saved by rememberLastConnectedPrintMacIntoSP
 * and opens a blocking RFCOMM socket to a match. It then stores the socket, device and output
 * stream on TApplication and posts a delayed connected broadcast to the UI handler.
 */
package com.daldeto.yixiang.bluetoothprint.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;

import java.util.Set;
import java.util.UUID;

public class InitBluetoothPrinterService {
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//标准SPP UUID
    /**
     * Null when the device has no Bluetooth adapter; isOpen then catches the NullPointerException
     * and reports false.
     */
    private BluetoothAdapter bluetoothAdapter;

    public InitBluetoothPrinterService() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        new TryToConnectBlueToothPrinterThread().start();
    }

    /**
     * 尝试着去连接蓝牙设备
     *
     * @param blueToothDevice
     */
    private boolean tryToConnectDevice(BluetoothDevice blueToothDevice) {
        boolean isSuccess = true;
        try {
            System.out.println("PrintIntentService 尝试着连接蓝牙设备:" + blueToothDevice.getName());
            //创建RfcommSocket
            BluetoothSocket blSocket = blueToothDevice.createRfcommSocketToServiceRecord(uuid);
            // Blocks the worker thread until the link is up or fails; only the device and socket
            // are stored here, and the output stream is fetched by the caller.
            blSocket.connect();//阻塞进程
            TApplication.getinstance().connBlueToothDevice = blueToothDevice;
            TApplication.getinstance().connBluetoothSocket = blSocket;
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 蓝牙开关
     *
     * @return
     */
    public boolean isOpen() {
        boolean res = false;
        try {
            res = bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
        return res;
    }

    class TryToConnectBlueToothPrinterThread extends Thread {
        @Override
        public void run() {
            try {
                // When Bluetooth is off, nothing is cleared or connected.
                if (isOpen()) {
                    // Runs before the scan, so it happens even when no bonded device matches.
                    TApplication.getinstance().setBlueToothNull();
                    Set<BluetoothDevice> bluetoothDeviceSet = bluetoothAdapter.getBondedDevices();
                    for (BluetoothDevice bluetoothDevice : bluetoothDeviceSet) {
                        // Only logged below; the device class plays no part in choosing which
                        // device to connect.
                        int majorDeviceClass = bluetoothDevice.getBluetoothClass().getMajorDeviceClass();
                        String mac = bluetoothDevice.getAddress().toUpperCase();

                        // Read again for each device, and both sides are uppercased, so a stored
                        // lowercase address still matches. A null stored value never equals a
                        // device address, so no device is tried.
                        String lastMacAddress = TApplication.getinstance().readLastConnectedPrintMacFromSP();
                        if (lastMacAddress != null) {
                            lastMacAddress = lastMacAddress.toUpperCase();
                        }
                        System.out.println(bluetoothDevice.getName() + ": " + mac + ", lastMacAddress: " + lastMacAddress + ", MajorDeviceClass is " + majorDeviceClass);
                        if (mac.equals(lastMacAddress)) {
                            if (tryToConnectDevice(bluetoothDevice)) {
                                try {
                                    // getOutputStream is only called with a socket present;
                                    // otherwise the connection fields are cleared.
                                    if (TApplication.getinstance().connBluetoothSocket != null) {
                                        TApplication.getinstance().connOutputStream = TApplication.getinstance().connBluetoothSocket.getOutputStream();
                                        TApplication.getinstance().rememberLastConnectedPrintMacIntoSP(mac);
                                        // The broadcast is sent on the UI handler 2000 ms later
                                        // rather than from this worker thread.
                                        TApplication.getinstance().tapplication_ui_handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 当打印机连接成功后，发送这个广播
                                                Intent intent = new Intent("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_CONNECTED");
                                                TApplication.sendLocalBroadcast(intent);
                                            }
                                        }, 2000);

                                    } else {
                                        TApplication.getinstance().setBlueToothNull();
                                    }
                                } catch (Exception e) {
                                    MyExceptionUtil.exceptionPrintStackTrack(e);
                                    TApplication.getinstance().setBlueToothNull();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception outside the per-device catch ends the whole scan after logging, so
                // later bonded devices are not checked.
                MyExceptionUtil.exceptionPrintStackTrack(e);
            }
        }
    }
}
