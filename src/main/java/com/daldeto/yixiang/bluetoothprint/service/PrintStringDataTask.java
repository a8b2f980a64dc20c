/*
 * Encodes one string as GBK, writes it to TApplication's shared connOutputStream on a background
 * thread and flushes at once. A null string writes nothing and counts as success. Any encoding or
 * write exception makes onPostExecute call setBlueToothNullAndBroadCast on the UI thread.
 */
package com.daldeto.yixiang.bluetoothprint.service;

import android.os.AsyncTask;

import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyLogUtils;

public class PrintStringDataTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean isSuccess = true;
        String printData = params[0];
        if (printData != null) {
            try {
                MyLogUtils.i("views", "PrintStringDataTask Thread:" + Thread.currentThread().getName());
                // GBK takes two bytes per Chinese character and one per ASCII character, so "打印A"
                // becomes 5 bytes. No newline is added.
                byte[] content = printData.getBytes("gbk");
                TApplication.getinstance().connOutputStream.write(content, 0, content.length);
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
