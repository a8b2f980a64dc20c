/*
 * Shows a payment screen for one order passed in by Intent (payee, amount in fen, goods name, bill
 * number) and lets the user pay it through BeeCloud with WeChat or Alipay. onCreate reads and
 * checks the extras, then initialises WeChat, binds the views, fills a two-item method list and
 * installs the click listener; the listener relies on the views and the progress dialog that
 * setupViews creates. A tap starts an asynchronous BeeCloud payment whose callback turns the
 * result into text in the shared toastMsg field and posts a Message to mHandler. mHandler then
 * shows a toast (broadcasting success and closing) or offers the UnionPay plugin install. When the
 * result carries a bill id, that bill is queried and its details are logged.
 */
package com.daldeto.yixiang.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BCQuery;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCBillOrder;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCQueryBillResult;
import cn.beecloud.entity.BCReqParams;

import com.daldeto.yixiang.R;
import com.daldeto.yixiang.adapter.PayMethodListAdapter;
import com.daldeto.yixiang.controller.base.MyBaseActivity;
import com.daldeto.yixiang.entity.PayMethodItem;
import com.daldeto.yixiang.service.TApplication;
import com.daldeto.yixiang.utils.MyLogUtils;
import com.daldeto.yixiang.utils.StringTools;
import com.daldeto.yixiang.utils.ToastUtil;
import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PayBeeCloudActivity extends MyBaseActivity {

	private static final String TAG = "PayBeeCloudActivity";

	/* View */
	private TextView tv_pay_toptitle;
	private TextView tv_pay_payee;
	private TextView tv_pay_money;
	private TextView tv_pay_goods_title;
	private TextView tv_pay_order_number;
	private ListView lv_pay_paymethod;

	private ProgressDialog loadingDialog;

	private String payee;
	/**
	 * Amount in fen (1/100 yuan); the value -1 means the extra was missing.
	 */
	private int money;
	private String goods;
	private String billNum;

	private ArrayList<PayMethodItem> paymethod_list;
	private PayMethodListAdapter payMethodListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_beecloud);

		Intent intent = getIntent();
		payee = intent.getStringExtra("payee");
		// A default of -1 makes a missing amount fail the money <= 0 check below.
		money = intent.getIntExtra("money", -1);
		goods = intent.getStringExtra("goods");
		billNum = intent.getStringExtra("billNum");

		MyLogUtils.i("views", "payee:" + payee + ", money:" + money + ", goods:" + goods + ", billNum:" + billNum);

		// Rejects the order if StringTools.strIsNull flags any text extra or if the amount is zero
		// or negative.
		if (StringTools.strIsNull(payee) || StringTools.strIsNull(goods) || StringTools.strIsNull(billNum) || money <= 0) {
			ToastUtil.showImageAndStringToast(getLayoutInflater(), PayBeeCloudActivity.this, R.drawable.toast_failed, "支付信息有误！", Toast.LENGTH_SHORT);
			finish();
		}

		initBeeCloudParams();
		setupViews();
		initPayMethodListview();
		addListener();
	}

	/**
	 * 加载BeeCloud参数
	 */
	private void initBeeCloudParams() {
		// A non-null return is treated as an error text and shown to the user; the screen still
		// continues.
		String errMsg = BCPay.initWechatPay(PayBeeCloudActivity.this, "YOUR_WECHAT_APP_ID");
		if (errMsg != null) {
			Toast.makeText(PayBeeCloudActivity.this, "微信初始化失败：" + errMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 初始化界面组件. 金额以分传入, 显示时换算为元
	 */
	private void setupViews() {

		tv_pay_toptitle = findViewById(R.id.tv_pay_toptitle);
		tv_pay_toptitle.setText("示例农超支付");
		tv_pay_payee = findViewById(R.id.tv_pay_payee);
		tv_pay_payee.setText(payee);
		tv_pay_money = findViewById(R.id.tv_pay_money);
		// Dividing by the double 100.00 keeps the fraction: 1234 fen gives 12.34 and shows
		// "12.34", and 5 fen shows "0.05"; integer division would turn 1234 into 12.
		double result = money / 100.00;
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String money_str = decimalFormat.format(result);
		tv_pay_money.setText(money_str);
		tv_pay_goods_title = findViewById(R.id.tv_pay_goods_title);
		tv_pay_goods_title.setText(goods);
		tv_pay_order_number = findViewById(R.id.tv_pay_order_number);
		tv_pay_order_number.setText(billNum);
		lv_pay_paymethod = findViewById(R.id.lv_pay_paymethod);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("处理中，请稍候...");
		loadingDialog.setIndeterminate(true);
		// Cancelable, so the user can dismiss the waiting dialog with Back while the payment
		// request is still pending.
		loadingDialog.setCancelable(true);

	}

	/**
	 * 初始化支付方式列表
	 */
	private void initPayMethodListview() {
		// The insertion order fixes the list positions used by the listener's switch (0 = WeChat,
		// 1 = Alipay), so reordering these items means changing the switch too.
		paymethod_list = new ArrayList<PayMethodItem>();
		/* 第一项 微信支付 */
		PayMethodItem weixin = new PayMethodItem();
		weixin.setPayMethodIconResouce(R.mipmap.wechat);
		weixin.setPayMethodName("微信支付");
		weixin.setPayMethodDesc("使用微信支付，以人民币CNY计费");
		paymethod_list.add(weixin);
		/* 第二项 支付宝支付 */
		PayMethodItem alipay = new PayMethodItem();
		alipay.setPayMethodIconResouce(R.mipmap.alipay);
		alipay.setPayMethodName("支付宝支付");
		alipay.setPayMethodDesc("使用支付宝支付，以人民币CNY计费");
		paymethod_list.add(alipay);

		// 支付方式列表加载适配器
		payMethodListAdapter = new PayMethodListAdapter(this, paymethod_list);
		lv_pay_paymethod.setAdapter(payMethodListAdapter);
	}

	/**
	 * 添加事件监听.
	 */
	private void addListener() {
		lv_pay_paymethod.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				switch (position) {
				case 0: // 微信支付
					loadingDialog.show();

					// The optional map travels with the BeeCloud bill; the amount goes in as a fen
					// string such as "1234".
					Map<String, String> weiPayOptional = new HashMap<String, String>();
					weiPayOptional.put("client", "android");
					weiPayOptional.put("payee", payee);
					weiPayOptional.put("goods_name", goods);
					weiPayOptional.put("money", money + "");
					weiPayOptional.put("billNum", billNum + "");

					// When WeChat is missing or unsupported, no request is sent and no callback
					// will come, so the dialog must be dismissed here.
					if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
						// The amount is passed as integer fen together with this screen's bill
						// number; the result comes back through bcCallback.
						BCPay.getInstance(PayBeeCloudActivity.this).reqWXPaymentAsync("安卓微信充值支付", money, billNum, weiPayOptional, bcCallback);
					} else {
						Toast.makeText(PayBeeCloudActivity.this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG).show();
						loadingDialog.dismiss();
					}
					break;
				case 1: // 支付宝支付
					loadingDialog.show();

					Map<String, String> aliOptional = new HashMap<String, String>();
					aliOptional.put("client", "android");
					aliOptional.put("payee", payee);
					aliOptional.put("goods_name", goods);
					aliOptional.put("money", money + "");
					aliOptional.put("billNum", billNum + "");

					// Unlike WeChat, Alipay is requested without a client check; bcCallback
					// dismisses the dialog.
					BCPay.getInstance(PayBeeCloudActivity.this).reqAliPaymentAsync("安卓支付宝充值支付", money, billNum, aliOptional, bcCallback);
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * Handler
	 */
	private String toastMsg;

	/**
	 * Built without an explicit Looper, so it runs on the thread that created the activity and
	 * lets the payment callback hand UI work to that thread. Message 1 offers the UnionPay plugin
	 * install; message 2 shows toastMsg, which bcCallback fills in before sending.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(PayBeeCloudActivity.this);
				builder.setTitle("提示");
				builder.setMessage("完成支付需要安装或者升级银联支付控件，是否安装？");

				// The negative button, labelled 确定, starts the plugin install, and the positive
				// button, labelled 取消, only closes the dialog.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UPPayAssistEx.installUPPayPlugin(PayBeeCloudActivity.this);
						dialog.dismiss();
					}
				});

				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			case 2:
				if (!StringTools.strIsNull(toastMsg)) {
					// The kind of toast is picked by substring: "用户支付成功" gets the success icon,
					// texts built from FAIL start with 支付失败 and get the failure icon, and cancel,
					// unknown or invalid results get the warning icon.
					if (toastMsg.contains("支付成功")) {
						ToastUtil.showImageAndStringToast(getLayoutInflater(), PayBeeCloudActivity.this, R.drawable.toast_success, toastMsg, Toast.LENGTH_SHORT);

						/* 发送支付成功的本地广播 */
						Intent intent = new Intent("com.daldeto.yixiang.ACTION_USER_PAY_BEE_CLOUD_PAY_SUCCESS");
						// A success is announced by local broadcast, and the screen then closes.
						TApplication.sendLocalBroadcast(intent);
						finish();
					} else if(toastMsg.contains("支付失败")){
						ToastUtil.showImageAndStringToast(getLayoutInflater(), PayBeeCloudActivity.this, R.drawable.toast_failed, toastMsg, Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showImageAndStringToast(getLayoutInflater(), PayBeeCloudActivity.this, R.drawable.toast_warning, toastMsg, Toast.LENGTH_SHORT);
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 处理支付结果
	 */
	private BCCallback bcCallback = new BCCallback() {
		@Override
		public void done(final BCResult bcResult) {

			// The cast holds only because this callback is passed just to the two payment
			// requests.
			final BCPayResult bcPayResult = (BCPayResult) bcResult;

			// The dialog is dismissed here for both payment channels, before the result is
			// examined.
			loadingDialog.dismiss();

			String result = bcPayResult.getResult();
			// The message defaults to 2 (show toastMsg) and becomes 1 only for a missing plugin;
			// in that case the failure text is logged but not toasted.
			Message msg = mHandler.obtainMessage();
			msg.what = 2;

			if (result.equals("SUCCESS")) {
				toastMsg = "用户支付成功";
			} else if (result.equals("CANCEL")) {
				toastMsg = "用户取消支付";
			} else if (result.equals("FAIL")) {
				toastMsg = "支付失败, 原因: " + bcPayResult.getErrCode() + " # " + bcPayResult.getErrMsg() + " # " + bcPayResult.getDetailInfo();

				// Replaces the generic failure text when BeeCloud reports missing Alipay
				// parameters.
				if (bcPayResult.getErrMsg().equals("PAY_FACTOR_NOT_SET") && bcPayResult.getDetailInfo().startsWith("支付宝参数")) {
					toastMsg = "支付失败：由于支付宝政策原因，故不再提供支付宝支付的测试功能，给您带来的不便，敬请谅解";
				}

				Log.e(TAG, toastMsg);

				if (bcPayResult.getErrMsg().equals("FAIL_PLUGIN_NOT_INSTALLED")) {
					msg.what = 1;
				}
			} else if (result.equals("UNKNOWN")) {
				toastMsg = "订单状态未知";
			} else {
				toastMsg = "invalid return";
			}

			// The message is sent before the bill query, so the toast is not delayed by the extra
			// network call.
			mHandler.sendMessage(msg);

			// A bill id, when present, triggers a second asynchronous lookup that only logs the
			// stored order.
			if (bcPayResult.getId() != null) {
				Log.w(TAG, "bill id retrieved : " + bcPayResult.getId());
				getBillInfoByID(bcPayResult.getId());
			}
		}
	};

	private void getBillInfoByID(String id) {
		BCQuery.getInstance().queryBillByIDAsync(id, new BCCallback() {
			@Override
			public void done(BCResult result) {
				final BCQueryBillResult bcQueryBillResult = (BCQueryBillResult) result;

				Log.d(TAG, "------ response info ------");
				Log.d(TAG, "------getResultCode------" + bcQueryBillResult.getResultCode());
				Log.d(TAG, "------getResultMsg------" + bcQueryBillResult.getResultMsg());
				Log.d(TAG, "------getErrDetail------" + bcQueryBillResult.getErrDetail());

				// A result code of 0 means the query succeeded; getBill is read only in that case.
				if (bcQueryBillResult.getResultCode() == 0) {
					Log.d(TAG, "------- bill info ------");
					BCBillOrder order = bcQueryBillResult.getBill();
					Log.d(TAG, "订单唯一标识符：" + order.getId());
					Log.d(TAG, "订单号:" + order.getBillNum());
					Log.d(TAG, "订单金额, 单位为分:" + order.getTotalFee());
					Log.d(TAG, "渠道类型:" + BCReqParams.BCChannelTypes.getTranslatedChannelName(order.getChannel()));
					Log.d(TAG, "子渠道类型:" + BCReqParams.BCChannelTypes.getTranslatedChannelName(order.getSubChannel()));
					Log.d(TAG, "订单是否成功:" + order.getPayResult());
					// The trade number exists only for paid orders, so unpaid ones log the revert
					// flag instead.
					if (order.getPayResult()) {
						Log.d(TAG, "渠道返回的交易号，未支付成功时，是不含该参数的:" + order.getTradeNum());
					} else {
						Log.d(TAG, "订单是否被撤销，该参数仅在线下产品（例如二维码和扫码支付）有效:" + order.getRevertResult());
					}
					// The created time is treated as epoch milliseconds.
					Log.d(TAG, "订单创建时间:" + new Date(order.getCreatedTime()));
					Log.d(TAG, "扩展参数:" + order.getOptional());
					Log.w(TAG, "订单是否已经退款成功(用于后期查询): " + order.getRefundResult());
					Log.w(TAG, "渠道返回的详细信息，按需处理: " + order.getMessageDetail());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// BeeCloud's clear and detach calls run when the screen is destroyed.
		BCPay.clear();
		BCPay.detachWechat();
		BCPay.detachBaiduPay();
	}

}
