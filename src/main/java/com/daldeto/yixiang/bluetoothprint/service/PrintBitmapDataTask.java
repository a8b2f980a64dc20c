/*
 * Sends one bitmap to the connected printer from a background thread through TApplication's shared
 * connOutputStream. It writes, in order: blank lines, an initialisation block, centre alignment,
 * the image bytes from PicFromPrintUtils.draw2PxPoint, an end-of-print command and trailing blank
 * lines. Each part is flushed before the next. Any exception stops the sequence, and onPostExecute
 * then calls setBlueToothNullAndBroadCast on the UI thread.
 */
package com.daldeto.yixiang.bluetoothprint.service;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.daldeto.yixiang.bluetoothprint.utils.PicFromPrintUtils;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyLogUtils;

public class PrintBitmapDataTask extends AsyncTask<Bitmap, Void, Boolean> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Bitmap... params) {
        boolean isSuccess = true;
        // Only the first argument is used; a null bitmap writes nothing and still reports success.
        Bitmap bitmap = params[0];
        if (bitmap != null) {
            try {
                MyLogUtils.i("views", "PrintStringDataTask Thread:" + Thread.currentThread().getName());
                // GBK encodes each space and newline as one byte, so this is 8 bytes: three
                // two-space runs and two newlines.
                byte[] content_one = ("  " + "\n" + "  " + "\n" + "  ").getBytes("gbk");//先走几行空行, gbk编码
                TApplication.getinstance().connOutputStream.write(content_one, 0, content_one.length);
                TApplication.getinstance().connOutputStream.flush();

                //初始化分成多步初始化
                byte[] content_two = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x1b, 0x40, 0x1b, 0x33, 0x00};
                TApplication.getinstance().connOutputStream.write(content_two, 0, content_two.length);
                TApplication.getinstance().connOutputStream.flush();

                //设置打印内容为居中对齐
                byte[] content_three = {0x1b, 0x61, 0x31};
                TApplication.getinstance().connOutputStream.write(content_three, 0, content_three.length);
                TApplication.getinstance().connOutputStream.flush();

                //将bitmap转化为打印机字节流
                byte[] content_four = PicFromPrintUtils.draw2PxPoint(bitmap);
                TApplication.getinstance().connOutputStream.write(content_four, 0, content_four.length);
                //发送数据到打印设备
                TApplication.getinstance().connOutputStream.flush();

                //结束打印
                byte content_five[] = {0x1d, 0x4c, 0x1f, 0x00};
                TApplication.getinstance().connOutputStream.write(content_five, 0, content_five.length);
                TApplication.getinstance().connOutputStream.flush();

                //最后多走四行纸张,以便拿到
                byte[] content_six = ("  " + "\n" + "  " + "\n" + "  " + "\n" + " " + "\n").getBytes("gbk");
                TApplication.getinstance().connOutputStream.write(content_six, 0, content_six.length);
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
