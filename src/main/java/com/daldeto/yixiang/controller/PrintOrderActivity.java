/*
 * Shows an order-print web page in a MyWebview and turns order data received by local broadcast
 * into a receipt on a Bluetooth printer. onCreate reads the title and url extras, builds the
 * views, configures the web view, loads the page and only then registers the receiver; onDestroy
 * unregisters it. When the receiver gets a print-orders broadcast while the printer is connected,
 * it sends PrintIntentService one request per formatting code or text line, laying goods and
 * totals out in lines of about 32 columns. The title-bar back button and the back key step back
 * through web history before closing the activity.
 */
package com.daldeto.yixiang.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.bluetoothprint.controller.PrinterSettingActivity;
import com.daldeto.yixiang.bluetoothprint.entity.PrintGoods;
import com.daldeto.yixiang.bluetoothprint.entity.PrintOrderAddress;
import com.daldeto.yixiang.bluetoothprint.entity.PrintOrders;
import com.daldeto.yixiang.bluetoothprint.entity.PrintOrdersInfo;
import com.daldeto.yixiang.bluetoothprint.entity.PrintSingleOrder;
import com.daldeto.yixiang.bluetoothprint.service.PrintIntentService;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyExceptionUtil;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.daldeto.yixiang.view.webview.BaseWebChromeClient;
import com.daldeto.yixiang.view.webview.MyWebview;
import com.daldeto.yixiang.view.webview.MyWebviewSettingHelper;
import com.daldeto.yixiang.view.webview.imp.IOnWebviewStartAndFinishLoading;

import java.util.ArrayList;

public class PrintOrderActivity extends MyBaseActivity
{
    /**
     * Title bar text from the titleName extra; setupViews replaces a null or empty value with a
     * default shop name.
     */
    private String titleName;
    /**
     * Page address from the url extra; a value not starting with "http" is treated as a path and
     * gets the shop host put in front before loading.
     */
    private String url;
    private ImageView img_loading;
    private ImageView img_btn_left_back;
    private ImageButton btn_printer_setting;
    private TextView tv_title_bar_toptitle;
    /**
     * Holds the loading animation; the callbacks set in initMyWebviewSettingHelper show it when a
     * page starts loading and hide it when it finishes.
     */
    private LinearLayout ll_progressContainer;
    private MyWebview mywebview_printorder;
    /**
     * Created and registered in initReceiver and unregistered in onDestroy, so it handles
     * broadcasts while the activity exists.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printorder);

        //获取intent传过来的参数
        Intent intent = getIntent();
        titleName = intent.getStringExtra("titleName");
        url = intent.getStringExtra("url");
        // A null or empty url ends the activity at once, and in that case none of the views,
        // listeners or the receiver are set up.
        if(StringTools.strIsNull(url))
        {
            ToastUtil.showImageAndStringToast(getLayoutInflater(), TApplication.getinstance(), R.drawable.toast_failed, "获取Url参数有误！", Toast.LENGTH_SHORT);
            finish();
        }
        else
        {
            // setupViews must run first because the two init methods below use
            // mywebview_printorder, which it looks up.
            setupViews();
            initMyWebviewSettingHelper();
            initMyWebview();
            // For example, a relative path such as "/a/b" is appended to the shop host; anything
            // already starting with "http", including "https", is loaded as given.
            if(!url.startsWith("http"))
                url = "https://www.shop.example" + url;
            mywebview_printorder.loadUrl(url);
            addListener();
            // The receiver is registered after the page load has been started, so print broadcasts
            // are handled only from this point on.
            initReceiver();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in initReceiver so the receiver no longer runs after the
        // activity is destroyed.
        TApplication.unregisterLocalReceiver(broadcastReceiver);
    }

    private void setupViews()
    {
        img_btn_left_back = findViewById(R.id.img_btn_left_back);
        tv_title_bar_toptitle = findViewById(R.id.tv_title_bar_toptitle);
        btn_printer_setting = findViewById(R.id.btn_printer_setting);
        if(StringTools.strIsNull(titleName))
            titleName = "示例店铺";
        tv_title_bar_toptitle.setText(titleName);
        mywebview_printorder = findViewById(R.id.mywebview_printorder);
        ll_progressContainer = findViewById(R.id.ll_progressContainer);
        img_loading = findViewById(R.id.img_loading);
        img_loading.setImageResource(R.drawable.bg_loading_circle_frames);
        // AnimationDrawable does not start by itself; it is started here once the frame resource
        // is set on the view.
        AnimationDrawable aniDraw = (AnimationDrawable) img_loading.getDrawable();
        aniDraw.start();
    }

    private void addListener()
    {
        img_btn_left_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The title-bar back button and the back key share one rule: step back in web
                // history while there is any, otherwise close the activity.
                if(mywebview_printorder.canGoBack())
                    mywebview_printorder.goBack();
                else
                    finish();
            }
        });
        btn_printer_setting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(PrintOrderActivity.this, PrinterSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initMyWebviewSettingHelper()
    {
        // The helper is configured through public fields, which must be set before webviewInital,
        // since that call receives no view or context of its own.
        MyWebviewSettingHelper myWebViewSettingHelper = new MyWebviewSettingHelper();
        myWebViewSettingHelper.context = this;
        myWebViewSettingHelper.webview = mywebview_printorder;
        // LoadChromeClient is off here, and initMyWebview installs a BaseWebChromeClient
        // afterwards.
        myWebViewSettingHelper.LoadChromeClient = false;
        myWebViewSettingHelper.setiOnWebviewStartAndFinishLoading(new IOnWebviewStartAndFinishLoading()
        {
            @Override
            public void onWebviewStartLoading()
            {
                ll_progressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWebviewFinishLoading()
            {
                ll_progressContainer.setVisibility(View.GONE);
            }
        });
        myWebViewSettingHelper.webviewInital(false, null, false);
    }

    private void initMyWebview()
    {
        mywebview_printorder.setWebChromeClient(new BaseWebChromeClient(this));
    }

    private void initReceiver()
    {
        // Handles two actions: a printer-disconnected notice, which only shows a warning toast,
        // and a print-orders-success notice, which carries a PrintOrders parcel to print.
        broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Any exception while handling, such as a null address, goods list or title, is
                // caught and logged at the bottom; requests already passed to PrintIntentService
                // by then are not taken back, so a receipt can stop partway.
                try
                {
                    String actionString = intent.getAction();
                    if("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_DISCONNECTED".equals(actionString))
                        ToastUtil.showImageAndStringToast(getLayoutInflater(), PrintOrderActivity.this, R.drawable.toast_warning, "打印机已断开，请设置打印机", Toast.LENGTH_LONG);
                    else if("com.daldeto.yixiang.ACTION_GET_USER_PRINT_OREDERS_INFO_SUCCESS".equals(actionString))
                    {
                        PrintOrders printOrders = intent.getParcelableExtra("com.daldeto.yixiang.KEY_USER_PRINT_ORDERS");
                        // A missing parcel is logged with a null order number and then ignored.
                        MyLogUtils.i("broadcast receiver", this + " " + Thread.currentThread() + " 获取了被打印订单详情获取成功的广播,订单号: " + (printOrders != null ? printOrders.getModel().getSerialnumber() : null));
                        if(printOrders != null)
                        {
                            // Nothing is printed unless the application reports the printer
                            // connected; otherwise the user is offered the printer settings
                            // screen, and this order's data is not printed later either way.
                            if(!TApplication.getinstance().isBlueToothPrinterCoonnected())
                            {
                                new AlertDialog.Builder(PrintOrderActivity.this)
                                        .setTitle("打印数据获取成功，但打印机未连接！")
                                        .setMessage("是否需要打开打印机设置窗口？")
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                Intent intent = new Intent(PrintOrderActivity.this, PrinterSettingActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener()
                                        {

                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Cancel only closes the dialog, which AlertDialog
                                                // does by default after any button click.
                                                return;
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                            else
                            {
                                Activity activity = PrintOrderActivity.this;
                                // Order-level fields (index, serial number, time, address,
                                // freight, total) come from this model, while the per-store goods
                                // come from getOrderlist().
                                PrintOrdersInfo printOrdersInfo = printOrders.getModel();

                                // Every text line goes through PRINTLN_STRING, and the other
                                // codes are sent with null. The order of the calls is the order
                                // of the receipt.
                                PrintIntentService.print(activity, PrintIntentService.PRINTER_RESET, null);
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "- - - - - - - - - - - - - - - - ");
                                PrintIntentService.print(activity, PrintIntentService.PRINT_LEFT, null);
                                // Font size acts as a mode: BIG stays in effect for the header
                                // line until PRINT_FONT_SMALL, and a second BIG and SMALL pair
                                // below brackets the address and contact lines.
                                PrintIntentService.print(activity, PrintIntentService.PRINT_FONT_BIG, null);
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "#" + printOrdersInfo.getOrderIndex() + " 示例店铺");
                                PrintIntentService.print(PrintOrderActivity.this, PrintIntentService.PRINT_FONT_SMALL, null);
                                PrintIntentService.print(activity, PrintIntentService.PRINT_LINE, null);
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "订单号:" + printOrdersInfo.getSerialnumber());
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "下单时间:" + printOrdersInfo.getAddtime());
                                PrintIntentService.print(activity, PrintIntentService.PRINT_FONT_BIG, null);

                                PrintOrderAddress address = printOrdersInfo.getAddrs();
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "地址:" + address.getArea_info());
                                PrintIntentService.print(activity, PrintIntentService.PRINT_LINE, null);
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "电话:" + address.getMobile());
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "联系人:" + address.getContacts());
                                PrintIntentService.print(PrintOrderActivity.this, PrintIntentService.PRINT_FONT_SMALL, null);

                                // One block per store order: a divider, the store name, a column
                                // header, then one line per goods item.
                                for(PrintSingleOrder singleOrder : printOrders.getOrderlist())
                                {
                                    PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "- - - - - - - - - - - - - - - - ");
                                    PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "店名:" + singleOrder.getStoreModel().getStore_name());
                                    PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "品名          数量     单价(元)");

                                    ArrayList<PrintGoods> goodsList = singleOrder.getGoodslist();
                                    for(PrintGoods printGoods : goodsList)
                                    {
                                        String title = printGoods.getTitle();
                                        // Every character of the title counts as two columns,
                                        // Latin letters included, so a title "ab" counts 4.
                                        int orig_title_length = 2 * title.length(); //中文字符占两个位置
                                        int tile_length = orig_title_length;
                                        // Only titles under 8 characters get padding, because 8
                                        // already counts as 16 columns. For example, "苹果" counts 4
                                        // and gets 12 spaces to reach 16. A longer title gets one
                                        // separating space instead, counted in its width.
                                        if(tile_length < 16)
                                        {
                                            while (tile_length < 16)
                                            {
                                                title += " ";
                                                tile_length++;
                                            }
                                        }
                                        else
                                        {
                                            title += " ";
                                            tile_length++;
                                        }

                                        // After padding, the title takes at least 16 counted
                                        // columns; the quantity follows with one trailing space,
                                        // and the price is right-aligned with leading spaces.
                                        String quantity = printGoods.getQuantity() + " ";
                                        String sell_price = "" + printGoods.getSell_price();
                                        sell_price = "￥" + sell_price;
                                        // For example, a padded title of 16, quantity "3 " (2) and
                                        // price "￥5.5" (4) give 22, plus one is 23, so 9 spaces go
                                        // before the price. When the sum already reaches 32, as
                                        // with a long title, the price is appended unpadded and
                                        // the line can run past 32.
                                        int now_total_length = tile_length + quantity.length() + sell_price.length();
                                        now_total_length ++;
                                        if(now_total_length < 32)
                                        {
                                            int sub = 32 - now_total_length;
                                            for(int i = 0; i < sub; i++)
                                                sell_price = " " + sell_price;
                                        }

                                        String goodsStr = title + quantity + sell_price;
                                        PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, goodsStr);
                                    }
                                }

                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "- - - - - - - - - - - - - - - - ");

                                // Freight and total use the same right-alignment: the amount with
                                // its currency sign is padded on the left to 26 characters, then
                                // the label goes in front. For example "￥8" has length 2, and 2 +
                                // 1 = 3, so 24 spaces are added; an amount of 26 characters or
                                // more stays as it is.
                                String courice = "￥" + printOrdersInfo.getCourice();
                                if(courice.length() + 1 < 27)
                                {
                                    int courice_length = courice.length() + 1;
                                    int sub = 27 - courice_length;
                                    for(int i = 0; i < sub; i++)
                                        courice = " " + courice;
                                }
                                courice = "运费:" + courice;
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, courice);

                                // Same left-padding to 26 characters as the freight line above.
                                String amountsum = "￥" + printOrdersInfo.getAmountsum();
                                if(amountsum.length() + 1 < 27)
                                {
                                    int amountsum_length = amountsum.length() + 1;
                                    int sub = 27 - amountsum_length;
                                    for(int i = 0; i < sub; i++)
                                        amountsum = " " + amountsum;
                                }
                                amountsum = "总计:" + amountsum;
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, amountsum);

                                // Three PRINT_LINE requests separate the totals from the closing
                                // divider.
                                PrintIntentService.print(activity, PrintIntentService.PRINT_LINE, null);
                                PrintIntentService.print(activity, PrintIntentService.PRINT_LINE, null);
                                PrintIntentService.print(activity, PrintIntentService.PRINT_LINE, null);
                                PrintIntentService.print(activity, PrintIntentService.PRINTLN_STRING, "- - - - - - - - - - - - - - - - ");
                            }
                        }
                    }

                } catch (Exception e)
                {
                    MyExceptionUtil.exceptionPrintStackTrack(e);
                }
            }
        };

        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.daldeto.yixiang.ACTION_GET_USER_PRINT_OREDERS_INFO_SUCCESS");
        intentFilter.addAction("com.daldeto.yixiang.ACTION_BLUETOOTH_PRINTER_DISCONNECTED");
        TApplication.registerLocalReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the down event of the back key is intercepted; all other keys and events go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (mywebview_printorder.canGoBack())
            {
                mywebview_printorder.goBack(); // goBack()表示返回WebView的上一页面
                // Returning without calling super keeps the default back handling, which would
                // close the activity, from running for this press.
                return false;
            } else
                return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }
}
