/*
 * Writes a caller-built byte array unchanged to TApplication's shared connOutputStream on a
 * background thread and flushes it, so the caller supplies any printer commands itself. A write
 * failure makes onPostExecute call setBlueToothNullAndBroadCast on the UI thread. A null array
 * writes nothing and counts as success.
 */
package com.daldeto.yixiang.bluetoothprint.service;

import android.os.AsyncTask;

import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyLogUtils;

public class PrintBytesDataTask extends AsyncTask<byte[], Void, Boolean> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(byte[]... params) {
        boolean isSuccess = true;
        byte[] printDate = params[0];
        if (printDate != null) {
            try {
                MyLogUtils.i("views", "PrintStringDataTask Thread:" + Thread.currentThread().getName());
                // A null connOutputStream makes this throw NullPointerException, which is reported
                // as failure.
                TApplication.getinstance().connOutputStream.write(printDate, 0, printDate.length);
                TApplication.getinstance().connOutputStream.flush();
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
        if (!isSuccess) {
            TApplication.getinstance().setBlueToothNullAndBroadCast();
        }
    }

}
