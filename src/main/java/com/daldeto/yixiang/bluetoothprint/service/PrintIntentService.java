/*
 * Queues print jobs as service intents and runs them one at a time on the IntentService worker
 * thread. print packs a job code and an optional text into extras and starts the service.
 * onHandleIntent reads them back and returns early unless TApplication reports a connected
 * printer. It then dispatches to helpers that write command bytes from byteCommands, GBK text or
 * an asset image to TApplication's shared connOutputStream. Each helper flushes after writing and
 * calls setBlueToothNullAndBroadCast when writing throws.
 */
package com.daldeto.yixiang.bluetoothprint.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldeto.yixiang.bluetoothprint.utils.PicFromPrintUtils;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.UUID;

public class PrintIntentService extends IntentService {
    private static final String TAG = "PrintIntentService";
    private static final boolean D = true;
    private static final String NAME = "BTPrinter";
    private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");//标准SPP UUID

    /**
     * Helpers pick commands by row index, so inserting or reordering rows changes what they send.
     * Row 0 is the reset used by printReset, rows 3 to 5 are the font sizes used by printSize, and
     * rows 14 to 16 are the left, centre and right alignment commands.
     */
    public static final byte[][] byteCommands = {
            // 复位打印机
            {0x1b, 0x40},
            {0x1b, 0x4d, 0x00},
            {0x1b, 0x4d, 0x01},
            // 字体不放大
            {0x1d, 0x21, 0x00},
            // 高度放大
            {0x1d, 0x21, 0x02},
            // 宽高加倍
            {0x1d, 0x21, 0x11},
            // 取消加粗
            {0x1b, 0x45, 0x00},
            // 选择加粗
            {0x1b, 0x45, 0x01},
            // 取消倒置打印
            {0x1b, 0x7b, 0x00},
            // 选择倒置打印
            {0x1b, 0x7b, 0x01},
            // 取消黑白反显
            {0x1d, 0x42, 0x00},
            // 选择黑白反显
            {0x1d, 0x42, 0x01},
            // 取消顺时针旋转90°
            {0x1b, 0x56, 0x00},
            // 选择顺时针旋转90°
            {0x1b, 0x56, 0x01},

            // 左对齐
            {0x1b, 0x61, 0x30},
            // 居中对齐
            {0x1b, 0x61, 0x31},
            // 右对齐
            {0x1b, 0x61, 0x32}
    };

    /**
     * Job codes carried in the PrintMethod extra. All are above zero, so they pass the >= 0 checks
     * in print and onHandleIntent, while the -1 default for a missing extra does not.
     */
    public static final int PRINTER_RESET = 101;
    public static final int PRINT_LEFT = 102;
    public static final int PRINT_CENTER = 103;
    public static final int PRINT_RIGHT = 104;
    public static final int PRINT_LINE = 105;
    public static final int PRINT_STRING = 106;
    public static final int PRINTLN_STRING = 107;
    public static final int PRINT_FONT_SMALL = 108;
    public static final int PRINT_FONT_MID = 109;
    public static final int PRINT_FONT_BIG = 110;
    public static final int PRINT_QRCODE = 111;

    public PrintIntentService() {
        super("PrintIntentService");
    }

    /**
     * Nothing is started for a null context or a negative code. A null printContent is still sent,
     * and it only matters for PRINT_STRING and PRINTLN_STRING, whose writers ignore null.
     */
    public static void print(Context context, int printMethod, String printContent) {
        if (context != null && printMethod >= 0) {
            try {
                Intent printIntent = new Intent(context, PrintIntentService.class);
                printIntent.putExtra("PrintMethod", printMethod);
                printIntent.putExtra("PrintContent", printContent);
                // Each call delivers a separate intent, and IntentService handles them in arrival
                // order, so PRINT_CENTER followed by PRINTLN_STRING reaches the printer in that
                // order.
                context.startService(printIntent);
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
            }
        }
    }


    @Override
    public void onHandleIntent(Intent intent) {
        try {
            int printMethod = intent.getIntExtra("PrintMethod", -1);
            if (printMethod >= 0) {
                String printContent = intent.getStringExtra("PrintContent");
                // When no printer is connected, the job is dropped, not retried.
                if(isConnected()) {
                    switch (printMethod) {
                        case PRINTER_RESET:
                            printReset();
                            break;
                        case PRINT_LEFT:
                            printLeft();
                            break;
                        case PRINT_CENTER:
                            printCenter();
                            break;
                        case PRINT_RIGHT:
                            printRight();
                            break;
                        case PRINT_LINE:
                            // Writes a single space and a newline, the 2 bytes that feed one line.
                            writeStringLine(" ");
                            break;
                        case PRINT_STRING:
                            writeString(printContent);
                            break;
                        case PRINTLN_STRING:
                            writeStringLine(printContent);
                            break;
                        case PRINT_FONT_SMALL:
                            // The job code is passed through unchanged; printSize maps 108, 109
                            // and 110 to byteCommands rows 3, 4 and 5.
                            printSize(PRINT_FONT_SMALL);
                            break;
                        case PRINT_FONT_MID:
                            printSize(PRINT_FONT_MID);
                            break;
                        case PRINT_FONT_BIG:
                            printSize(PRINT_FONT_BIG);
                            break;
                        case PRINT_QRCODE:
                            try {
                                // Always prints the bundled qrcode360.png asset, and printContent
                                // is ignored for this job. If decodeStream returns null,
                                // writeBitmap skips it and nothing is printed.
                                BufferedInputStream bis = new BufferedInputStream(getAssets().open("qrcode360.png"));
                                Bitmap bitmap = BitmapFactory.decodeStream(bis);
                                bis.close();
                                writeBitmap(bitmap);
                            } catch (IOException e) {
                                MyExceptionUtil.exceptionPrintStackTrack(e);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception, including one from a null intent, is only logged, so the worker
            // moves on to the next queued job.
            MyExceptionUtil.exceptionPrintStackTrack(e);
        }
    }

    /**
     * 是否连接上了打印机
     *
     * @return true：连接上了 ，false：没有连接上
     */
    private boolean isConnected() {
        return TApplication.getinstance().isBlueToothPrinterCoonnected();
    }

    /**
     * 复位打印机
     */
    private void printReset() {
        if (isConnected()) {
            writeBytes(byteCommands[0]);
        }
    }

    /**
     * 根据字号常量设置字体大小，未知值按不放大处理
     *
     * @param size 大小
     */
    private void printSize(int size) {
        if (isConnected()) {
            switch (size) {
                case PRINT_FONT_SMALL:
                    writeBytes(byteCommands[3]);
                    break;
                case PRINT_FONT_MID:
                    writeBytes(byteCommands[4]);
                    break;
                case PRINT_FONT_BIG:
                    writeBytes(byteCommands[5]);
                    break;
                default:
                    writeBytes(byteCommands[3]);
                    break;
            }
        }
    }

    /**
     * 左对齐
     */
    private void printLeft() {
        // Unlike printReset and printSize, the alignment helpers do not check the connection
        // themselves and rely on the check in onHandleIntent.
        writeBytes(byteCommands[14]);
    }

    /**
     * 右对齐
     */
    private void printRight() {
        writeBytes(byteCommands[16]);
    }

    /**
     * 居中
     */
    private void printCenter() {
        writeBytes(byteCommands[15]);
    }


    /**
     * 发送原始字节到打印机
     *
     * @param data
     */
    private void writeBytes(byte[] data) {
        // A null array is ignored. A write failure is passed to setBlueToothNullAndBroadCast and
        // not rethrown, so onHandleIntent finishes normally.
        if (data != null) {
            try {
                MyLogUtils.i("views", this + " 样例商店 PrintStringDataTask Thread:" + Thread.currentThread());
                TApplication.getinstance().connOutputStream.write(data, 0, data.length);
                TApplication.getinstance().connOutputStream.flush();
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
                TApplication.getinstance().setBlueToothNullAndBroadCast();
            }
        }
    }

    /**
     * 打印文字
     *
     * @param str
     */
    private void writeString(String str) {
        if (str != null) {
            try {
                MyLogUtils.i("views", this + " 样例商店 PrintStringDataTask Thread:" + Thread.currentThread());
                // GBK encoding takes one byte per ASCII character and two per Chinese character.
                byte[] content_one = str.getBytes("gbk");
                TApplication.getinstance().connOutputStream.write(content_one, 0, content_one.length);
                TApplication.getinstance().connOutputStream.flush();
            } catch (Exception e) {
                MyExceptionUtil.exceptionPrintStackTrack(e);
                TApplication.getinstance().setBlueToothNullAndBroadCast();
            }
        }
    }

    /**
     * 打印文字并换行
     *
     * @param str
     */
    private void writeStringLine(String str) {
        if (str != null) {
            // The newline is appended before encoding, so the text and the line break go out in
            // one write and flush.
            writeString(str + "\n");
        }
    }

    /**
     * 打印图片
     *
     * @param bitmap
     */
    private void writeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // Same byte sequence as in PrintBitmapDataTask; the two stay identical only if
                // both are changed together.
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
                MyExceptionUtil.exceptionPrintStackTrack(e);
                TApplication.getinstance().setBlueToothNullAndBroadCast();
            }
        }
    }
}
