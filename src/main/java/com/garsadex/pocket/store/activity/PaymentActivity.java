/*
 * Shows an order passed in the "order" extra and pays for it through the WeChat or Alipay SDK.
 * Signed payment data is first fetched from InvoiceService by the order's tradeId. Success can be
 * detected in three ways: Alipay's own result on a worker thread, a "payment_wechatpay_success"
 * broadcast, or a server query in onStart while the static localPayState still reads 1 (in
 * progress). payStarted and pendingQueryTypes record which methods to query. Each success path
 * ends in showPayResult, which swaps the form for PaymentResultFragment and records the paid
 * state.
 */
package com.garsadex.pocket.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.garsadex.pocket.AppDataCache;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.callback.InvoiceCallback;
import com.garsadex.pocket.store.entity.AlipayInfo;
import com.garsadex.pocket.store.entity.AlipayResult;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.WechatPayInfo;
import com.garsadex.pocket.store.fragment.PaymentResultFragment;
import com.garsadex.pocket.store.service.DefaultInvoiceFactory;
import com.garsadex.pocket.store.service.InvoiceService;
import com.garsadex.pocket.store.util.StoreUtils;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.AndroidUtils;
import com.garsadex.pocket.workflow.manager.fragment.WorkflowNameFragment;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PaymentActivity extends BaseUmengStatisActivity implements View.OnClickListener {

	private static final String TAG = PaymentActivity.class.getSimpleName();
	private TitleBarHelper titleBar;
	private TextFieldView amountField;
	private TextFieldView orderNameField;
	private CheckBox wechatCheck;
	private CheckBox alipayCheck;
	private RelativeLayout wechatItem;
	private RelativeLayout alipayItem;
	private Button payButton;
	private Order order;
	/**
	 * Built when the activity is constructed. onCreate registers it with the app id before any
	 * sendReq.
	 */
	IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * 1 means WeChat and 2 means Alipay, as set by startWechatPay and startAlipayPay.
	 */
	private int payType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_payment_activity);
		wxApi.registerApp(AppConfig.WX_APP_ID);
		loadOrder();
		// When loadOrder finds no order it calls finish, but onCreate carries on. The receiver is
		// still registered, so the unregister in onDestroy has a match.
		if (order != null) {
			initViews();
		}

		// 重置本地支付状态
		localPayState = 0;
		IntentFilter filter = new IntentFilter("payment_wechatpay_success");
		registerReceiver(payResultReceiver, filter);

		fragmentManager = getSupportFragmentManager();
	}

	private void loadOrder() {
		// 从intent接收订单对象
		if (getIntent() != null) {
			order = (Order) getIntent().getParcelableExtra("order");
		}
		if (order == null) {
			// 订单无效,关闭界面
			finish();
		}
	}

	private void initViews() {
		titleBar = TitleBarHelper.create(PaymentActivity.this, R.string.store_payment_order_title, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.SEPARATOR);
		amountField = (TextFieldView) findViewById(R.id.tfv_order_money);
		orderNameField = (TextFieldView) findViewById(R.id.tfv_order_name);
		amountField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		amountField.setTextItemValueColor(getResources().getColor(R.color.total_money_color));
		amountField.setTextItemLabelSize(1, 16.0F);
		amountField.setTextItemValueSize(1, 15.0F);
		orderNameField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		orderNameField.setTextItemLabelSize(1, 15.0F);
		orderNameField.setTextItemValueSize(1, 15.0F);

		if (order.product != null) {
			// 展示订单名称
			orderNameField.setTextItemValue(order.product.name);
		}

		// 展示订单金额
		amountField.setTextItemValue(StoreUtils.formatPrice(order.price));

		wechatCheck = (CheckBox) findViewById(R.id.cb_wechatpay);
		alipayCheck = (CheckBox) findViewById(R.id.cb_alipay);

		alipayItem = (RelativeLayout) findViewById(R.id.rl_alipay_item);
		alipayItem.setOnClickListener(this);
		wechatItem = (RelativeLayout) findViewById(R.id.rl_wechatpay_item);
		wechatItem.setOnClickListener(this);

		payButton = (Button) findViewById(R.id.btn_pay);
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转第三方支付
				if (!wechatCheck.isChecked() && !alipayCheck.isChecked()) {
					showToast(R.string.store_selected_pay_method);
					return;
				}

				if (!NetChangeReciver.isNetworkAvailable()) {
					showToast(R.string.workflow_network_failed_msg);
					return;
				}

				if (wechatCheck.isChecked()) {
					// Checks for the WeChat package before fetching pay data. If it is missing, a
					// dialog offers to open the download page instead.
					if (!StoreUtils.isAppInstalled(PaymentActivity.this, "com.tencent.mm")) {
						MoaAlertDialog.AlertBuilder alertBuilder = new MoaAlertDialog.AlertBuilder(PaymentActivity.this, MoaAlertDialog.AlertButtonMode.TWO);
						alertBuilder.setContent(getString(R.string.install_wechat_hint));
						alertBuilder.setCancelText(getString(R.string.cancel));
						alertBuilder.setConfirmText(getString(R.string.go_download));
						alertBuilder.setOnConfirmClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									Uri uri = Uri.parse("http://weixin.qq.com/");
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(it);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						alertBuilder.show();
					} else {
						showLoadingDialog(R.string.store_dialog_loading);
						// The WeChat SDK is only called when the pay data comes back. On error the
						// failure is only logged.
						InvoiceService.getWechatPayInfo(order.tradeId, new InvoiceCallback<WechatPayInfo>() {

							@Override
							public void onSuccess(WechatPayInfo payInfo) {
								Gson gson = new Gson();
								AppLogger.info(TAG, gson.toJson(payInfo));

								// 跳转微信支付
								startWechatPay(payInfo);

								onRefresh();
							}

							@Override
							public void onError(int error, String message) {
								AppLogger.info(TAG, "error=" + error + ", message=" + message);
								onRefresh();
							}
						});
					}
				} else if (alipayCheck.isChecked()) {
					showLoadingDialog(R.string.store_dialog_loading);
					InvoiceService.getAlipayInfo(order.tradeId, new InvoiceCallback<AlipayInfo>() {
						@Override
						public void onSuccess(final AlipayInfo payInfo) {

							Gson gson = new Gson();
							AppLogger.info(TAG, gson.toJson(payInfo));

							// 跳转支付宝支付
							startAlipayPay(payInfo);

							onRefresh();
						}

						@Override
						public void onError(int error, String message) {
							AppLogger.info(TAG, "error=" + error + ", message=" + message);
							onRefresh();
						}
					});

				}
			}
		});

		// Preselects the method saved by the last successful payment. Any value other than 1 or 2
		// leaves the checkboxes as the layout set them.
		payType = DefaultInvoiceFactory.getPayType();
		if (payType == 2) {
			wechatCheck.setChecked(false);
			alipayCheck.setChecked(true);
		} else if (payType == 1) {
			wechatCheck.setChecked(true);
			alipayCheck.setChecked(false);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.rl_alipay_item: {
				// 支付宝改变状态 没有结束支付时记录支付宝支付待查询
				if (payStarted) {
					pendingQueryTypes.add(2);
				}

				wechatCheck.setChecked(false);
				alipayCheck.setChecked(true);
			}
				break;
			case R.id.rl_wechatpay_item: {
				// 微信改变状态 没有结束支付时记录微信支付待查询
				if (payStarted) {
					pendingQueryTypes.add(1);
				}

				wechatCheck.setChecked(true);
				alipayCheck.setChecked(false);
			}
				break;
			default:
				break;
		}

	}

	@Override
	public String getStatisTitle() {
		return getString(R.string.store_payment_order_title);
	}

	private void startAlipayPay(final AlipayInfo payInfo) {
		// The method is queued before the empty-order-info check. The state stays 0 in that case,
		// though, so onStart will not query it.
		payStarted = true;
		payType = 2;
		// 记录支付宝待查询
		pendingQueryTypes.add(payType);

		if (TextUtils.isEmpty(AlipayInfo.getOrderInfo(payInfo))) {
			showToastText("支付失败");
			return;
		}
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PaymentActivity.this);
				// 调用支付接口
				localPayState = 1;

				// Returns the raw result string, which AlipayResult parses into resultStatus and
				// resultInfo.
				String result = alipay.pay(AlipayInfo.getOrderInfo(payInfo));

				final AlipayResult payResult = new AlipayResult(result);

				if (payResult != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String resultInfo = payResult.resultInfo;
							String resultStatus = payResult.resultStatus;

							// resultStatus 为“9000”代表支付成功
							if (TextUtils.equals(payResult.resultStatus, "9000")) {
								// 支付宝支付完成
								localPayState = 2;
								// 记录本次支付类型
								DefaultInvoiceFactory.savePayType(payType);
								// 广播设置状态
								Intent intent = new Intent("payment_alipay_success");
								// This activity's receiver only listens for the WeChat action, so
								// this broadcast is meant for other receivers.
								sendBroadcast(intent);
								showPayResult(payType);
							} else {
								// Every status other than 9000, including 8000, sets state 3. From
								// then on, onStart and queryPayResult stop treating the payment as
								// in progress.
								localPayState = 3;
								if (TextUtils.equals(resultStatus, "8000")) {
									// 8000代表支付结果还在等待确认，最终交易是否成功以服务端异步通知为准
								} else if (TextUtils.equals(resultStatus, "6001")) {
								} else if (TextUtils.equals(resultStatus, "6002")) {
								}
							}
						}
					});
				}
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	private void startWechatPay(WechatPayInfo payInfo) {
		payStarted = true;
		payType = 1;
		pendingQueryTypes.add(payType);
		try {
			// If toPayReq returns null, the state is not moved to 1 and no request is sent.
			// Exceptions are only printed.
			PayReq req = WechatPayInfo.toPayReq(payInfo);
			if (req != null) {
				localPayState = 1;
				wxApi.sendReq(req);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------
	// 支付成功状态
	BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This is the only action in the filter registered in onCreate. It saves pay type 1
			// and shows the result whatever localPayState is.
			if ("payment_wechatpay_success".equals(intent.getAction())) {
				// 记录支付类型
				payType = 1;
				DefaultInvoiceFactory.savePayType(payType);
				showPayResult(payType);
			}
		}
	};

	private PaymentResultFragment resultFragment;
	private FragmentManager fragmentManager;
	private boolean payStarted = false;
	private Set<Integer> pendingQueryTypes = new HashSet<Integer>();
	/**
	 * Passed unchanged to every server query.
	 */
	private int queryType = 1;
	/** 本地支付状态: 0 未支付, 1 支付中, 2 支付完成, 3 支付失败 */
	public static int localPayState = 0;

	@Override
	protected void onStart() {

		super.onStart();
		// Queries only while a payment is still in progress and no result is shown yet. Each
		// queued type is queried once, then the queue is cleared. For example, an Alipay start
		// leaves {2}, so returning to the screen queries type 2.
		if (localPayState == 1 && resultFragment == null) {

			// 查询待确认的支付结果
			if (pendingQueryTypes != null) {
				for (Integer p : pendingQueryTypes) {
					queryPayResult(p);
				}

				pendingQueryTypes.clear();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			// Restores the two values written in onSaveInstanceState, so a recreated process keeps
			// the in-progress flag and method.
			localPayState = savedInstanceState.getInt("localPayState");
			payType = savedInstanceState.getInt("payType");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("localPayState", localPayState);
		outState.putInt("payType", payType);
	}

	private void queryPayResult(final int type) {

		InvoiceService.queryPayResult(type, queryType, order.tradeId, new InvoiceCallback<Map<String, String>>() {

			@Override
			public void onSuccess(Map<String, String> result) {
				Gson gson = new Gson();
				AppLogger.info(TAG, "data=" + gson.toJson(result));

				// Only a retCode of "0" counts as paid. Any other reply, or a missing one, is
				// dropped silently.
				if (result == null || result.get("retCode") == null || !"0".equals(result.get("retCode"))) {
					return;
				}

				// Skips all UI work once the activity is finishing or destroyed.
				if (PaymentActivity.this.isFinishing() || PaymentActivity.this.isActivityDestroyed()) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Checked again on the UI thread. If the Alipay path has already set state
						// 2 or 3, a late query answer shows nothing.
						if (localPayState == 1) {
							// 广播设置状态
							Intent intent = new Intent("payment_alipay_success");
							sendBroadcast(intent);
							showPayResult(type);
						}
					}
				});

			}

			@Override
			public void onError(int retCode, String message) {
				AppLogger.info(TAG, "error=" + retCode + ", message=" + message);
			}
		});
	}

	private void showPayResult(int type) {
		// 进入结果显示界面
		Bundle bundle = new Bundle();
		bundle.putInt("payType", type);
		bundle.putParcelable("order", order);
		// Hides the payment form and shows the container that the result fragment goes into.
		findViewById(R.id.ll_payment_layout).setVisibility(View.GONE);
		findViewById(R.id.fragmentContent).setVisibility(View.VISIBLE);
		resultFragment = PaymentResultFragment.newInstance(bundle);
		FragmentTransaction from = fragmentManager.beginTransaction();
		from.add(R.id.fragmentContent, resultFragment, WorkflowNameFragment.class.getSimpleName());
		AndroidUtils.commitTransaction(from);

		// 更新套餐状态
		if (AppDataCache.getInstance().domainSetting == null) {
			// Creates the cached domain setting if it is missing, so the vip flag below is always
			// set.
			AppDataCache.getInstance().domainSetting = new DomainSetting();
		}
		AppDataCache.getInstance().domainSetting.vip = 1;
		// 设置支付成功状态
		DefaultInvoiceFactory.setPaySuccess(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(payResultReceiver);
	}
}
