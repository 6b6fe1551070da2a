/*
 * Runs the order screen for one product. Product, chosen persons and a return target come in from
 * the launching intent. The +/- buttons change the quantity, and persons and a coupon are picked
 * on other screens whose results come back through onActivityResult. Each change recomputes the
 * total with StoreProductHelper.calculatePrice from the shared fields count, quantityPerUnit,
 * coupon and personList. A coupon is loaded in the background at start, and submit sends a
 * one-item JSON array to StoreService3.createOrder, opening payment on success. A receiver
 * registered in onCreate and unregistered in onDestroy closes the screen when either
 * payment-success broadcast arrives.
 */
package com.garsadex.pocket.store.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.constants.StoreProductHelper;
import com.garsadex.pocket.store.entity.CreateOrderResult;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.StoreTextFieldView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity itself is the click listener for the +/- buttons, submit, the coupon field and the
 * title bar it passes to TitleBar.create.
 */
public class SubmitOrderActivity extends BaseOrderActivity implements View.OnClickListener {

	// 标题栏
	private TitleBar titleBar;
	// 标题名称、价格字段区
	private StoreTextFieldView titleValueField;
	/**
	 * Only made visible for the product functions listed in bindProduct; a click opens the person
	 * list with request code 10002.
	 */
	private TextFieldView selectPersonField;
	private TextView unitNameText;
	/**
	 * Shows count × periodNum × quantityPerUnit followed by unitName, set by updateNumText.
	 */
	private TextView numText;
	// 减号按钮
	private ImageButton btnDecrease;
	// 加号按钮
	private ImageButton btnIncrease;
	// 提交按钮
	private Button btnSubmit;
	// 总计字段
	private TextFieldView totalMoneyField;
	// 优惠券
	private TextImageNormalForm couponField;
	
	// 商品
	private Product product;
	
	/**
	 * Stays null until a coupon is loaded or chosen; Coupon.DEFAULT means the user picked no
	 * coupon and is turned into null before it is sent to createOrder or payment.
	 */
	private Coupon coupon;
	/**
	 * Kept so finish can cancel the pending coupon query.
	 */
	private BackgroundTask<Void, Void, Coupon> couponTask;
	
	// 用户点击加/减的次数，如果是加一次，减一次，仍然回到1
	private int count = 1;
	/**
	 * Handed unchanged to the payment screen once the order is created.
	 */
	private Class returnWhenBought;
	/**
	 * Replaced by intent and result extras, so it can become null; every reader checks for null
	 * first.
	 */
	private ArrayList<PersonInfo> personList = new ArrayList<PersonInfo>();
	
	// 年|月
	private String unitName = "";
	// 单位标题
	private int unitTitleRes = R.string.price_unit_year;
	// 周期的长度（数值）
	private int periodNum = 1;
	// 周期的类型：1 为年，2 为月
	private String periodType = "1";
	// 每个单位的数量（仅针对短信）
	private int quantityPerUnit = 1;
	
	/**
	 * Finishes this screen when either payment-success action is broadcast.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("payment_wechatpay_success".equals(intent.getAction()) || "payment_alipay_success".equals(intent.getAction())) {
				SubmitOrderActivity.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_submit_order_activity);
		// Year units are the defaults; readIntent only overrides them when periodTimeType is "1"
		// or "2".
		unitName = getString(R.string.year);
		unitTitleRes = R.string.price_unit_year;
		
		// readIntent must run before the views are bound because it sets product, periodType,
		// periodNum and quantityPerUnit.
		readIntent();
		initViews();
		bindProduct();
		
		// Also writes the first quantity text, which bindProduct does not set.
		updatePersonDisplay();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("payment_wechatpay_success");
		filter.addAction("payment_alipay_success");
		registerReceiver(receiver, filter);
		loadCoupon();
	}
	
	/**
	 * Queries the coupon off the main thread and applies it in onPostExecute; a null result leaves
	 * coupon and its field as they were.
	 */
	private void loadCoupon() {
		
		couponTask = new BackgroundTask<Void, Void, Coupon>(){

			@Override
			protected Coupon doInBackground(Void... params) {
				return StoreService3.queryCoupon();
			}

			@Override
			protected void onPostExecute(Coupon result) {
				super.onPostExecute(result);
				if (result != null) {
					coupon = result;
					updateCouponDisplay();
				}
			}
		};
		couponTask.execute();
	}
	
	/**
	 * Type 1 is a discount whose num is divided by 10, so 85 shows 8.5. Type 2 is cash in fen, so
	 * 1500 shows 15.00. Any other type leaves the value text unchanged but shows the field.
	 */
	private void updateCouponDisplay() {
		if (this.coupon != null) {
			if (coupon != Coupon.DEFAULT) {
				// 折扣券
				if (coupon.type == 1) {
					couponField.setValue(getString(R.string.discount_coupon_s_count, MoneyFormatter.format((coupon.num / 10.0), 1)));
				}
				// 代金券，单位分
				else if (coupon.type == 2) {
					couponField.setValue(getString(R.string.cash_coupon_s_yuan, MoneyFormatter.format((coupon.num / 100.0), 2)));
				}
			} else {
				couponField.setValue(getString(R.string.not_used));
			}
			couponField.setVisibility(View.VISIBLE);
		} else {
			couponField.setVisibility(View.GONE);
		}
		// The coupon affects the price, so the total is recomputed after each coupon change.
		updateTotalMoney();
	}
	
	private void updateTotalMoney() {
		totalMoneyField.setTextItemValue(StoreProductHelper.calculatePrice(product, count, quantityPerUnit, coupon, this.personList));
	}
	
	@Override
	public void finish() {
		// Stops the pending coupon query when the screen closes.
		if (couponTask != null) {
			couponTask.cancel(true);
		}
		super.finish();
	}
	
	/**
	 * 读取intent中的数据
	 */
	private void readIntent() {
		if (getIntent() != null) {
			product = getIntent().getParcelableExtra("extra_product_key");
			personList = getIntent().getParcelableArrayListExtra("key_extra");
			if (product != null) {
				HashMap<String, String> attrMap = product.getAttrMap();
				if (attrMap != null) {
					// Null if the key is missing, and then the year defaults stay.
					periodType = attrMap.get("periodTimeType");
					if("1".equals(periodType)) {
						unitName = getString(R.string.year);
						unitTitleRes = R.string.price_unit_year;
					} else if("2".equals(periodType)) {
						unitName = getString(R.string.store_month);
						unitTitleRes = R.string.price_unit_month;
					}
					
					String periodNumStr = attrMap.get("periodTimeNum");
					if (!TextUtils.isEmpty(periodNumStr)) {
						try {
							// For example "3" gives periodNum 3; unparsable text leaves the
							// default 1.
							periodNum = Integer.parseInt(periodNumStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// For mass texting, one unit is buyCntLimit messages, so with a limit of 500 and
				// count 2 the total is 1000. The unit name is cleared so only the number shows.
				if (product.getFunction() == ProductType.MASS_TEXT) {
					quantityPerUnit = product.getBuyCntLimit();
					unitName = "";
				}
				
			}
			returnWhenBought = (Class) getIntent().getSerializableExtra("extra_return_when_bought");
		}
		
		// finish only schedules closing; onCreate still goes on to initViews, bindProduct and the
		// rest.
		if (product == null) {
			finish();
		}
	}

	private void initViews() {
		titleBar = TitleBar.create(this, this, this, this, R.string.store_submit_order_title,
				this,
				ImageButton.class, 
				R.drawable.new_back_btn, 
				TitleBar.LEFT_MARKER);
		titleValueField = (StoreTextFieldView) findViewById(R.id.title_value);
		// 设置颜色
		titleValueField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		titleValueField.setTextItemValueColor(getResources().getColor(R.color.store_pay_order_label));
		
		selectPersonField = (TextFieldView) findViewById(R.id.tfv_select_person);
		selectPersonField.setTextItemValueSize(TypedValue.COMPLEX_UNIT_SP, 15F);
		selectPersonField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		selectPersonField.setTextItemValueColor(getResources().getColor(R.color.store_pay_order_label));
		// Placeholder until updatePersonDisplay writes the real count.
		selectPersonField.setTextItemValue(0 + getString(R.string.person));
		selectPersonField.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubmitOrderActivity.this, PayContactListActivity.class);
				intent.putParcelableArrayListExtra("key_extra", personList);
				// The current list is passed so the picker starts from it; 10002 matches the
				// branch in onActivityResult.
				startActivityForResult(intent, 10002);
			}
		});
		
		unitNameText = (TextView) findViewById(R.id.tv_unit_name);
		numText = (TextView) findViewById(R.id.tv_num);
		btnDecrease = (ImageButton) findViewById(R.id.btn_decrease);
		btnIncrease = (ImageButton) findViewById(R.id.btn_increase);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		btnDecrease.setOnClickListener(this);
		btnIncrease.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		
		totalMoneyField = (TextFieldView) findViewById(R.id.tfv_total_money);
		totalMoneyField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		totalMoneyField.setTextItemValueColor(getResources().getColor(R.color.total_money_color));
		totalMoneyField.setTextItemLabelSize(TypedValue.COMPLEX_UNIT_SP, 16F);
		totalMoneyField.setTextItemValueSize(TypedValue.COMPLEX_UNIT_SP, 15F);
		
		couponField = (TextImageNormalForm) findViewById(R.id.tinf_coupon);
		couponField.setOnClickListener(this);
	}
	
	/**
	 * 使用product的数据，显示到界面
	 */
	private void bindProduct() {
		// Skipped entirely when the product is null.
		if (product != null) {
			// 商品名称
			titleValueField.setTextItemLabel(product.name);
			// 设置单位名称：例如 购买周期
			if (unitTitleRes == R.string.price_unit_year) {
				unitNameText.setText(R.string.store_unit_title);
			} else {
				unitNameText.setText(R.string.store_unit_title2);
			}
			// 设置价格+单位
			String showPrice = StoreProductHelper.buildPriceText(this, unitTitleRes, product, periodType, periodNum);
			titleValueField.setTextItemValue(showPrice);
			
			// 如果是需要收费短信的版本，则需要特殊处理一下 
			switch (product.getFunction()) {
			// 需要选择联系人的功能
			case CUSTOMER_DAILY_REPORT:
			// These functions bill per person, so the person picker and its divider line are
			// shown.
			case NEARBY_CUSTOMER:
			case CUSTOMER_FOLLOWUP_TIME:
			case STORE_LEGWORK_MAP:
            case WORK_REPORT_REMIND:
				selectPersonField.setVisibility(View.VISIBLE);
				findViewById(R.id.select_person_line).setVisibility(View.VISIBLE);
				break;
			// 短信群发
			case MASS_TEXT:
				unitNameText.setText(R.string.store_sms_num);
				break;
			default:
				break;
			}
			// Initial total using count 1 and whatever coupon is set, normally still null here.
			totalMoneyField.setTextItemValue(StoreProductHelper.calculatePrice(product, count, quantityPerUnit, coupon, personList));
		}
	}
	
	@Override
	public String getPageName() {
		return getString(R.string.store_submit_order_title);
	}
	
	/**
	 * For example count 2, periodNum 3 and quantityPerUnit 1 give "6" plus the year or month word.
	 */
	private void updateNumText() {
		numText.setText(String.valueOf(count * periodNum * quantityPerUnit) + unitName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.btn_decrease:
			// count never drops below 1.
			if (count > 1) {
				count--;
				updateNumText();
				totalMoneyField.setTextItemValue(StoreProductHelper.calculatePrice(product, count, quantityPerUnit, coupon, personList));
			}
			
			// The decrease button looks active only while another decrease is possible, that is
			// while count is above 1.
			if (count > 1) {
				btnDecrease.setBackgroundResource(R.drawable.btn_increase_selector);
				btnDecrease.setImageResource(R.drawable.store_sub1);
			} else {
				btnDecrease.setBackgroundResource(R.drawable.store_order_rounded_bg);
				btnDecrease.setImageResource(R.drawable.store_sub0);
			}
			break;
		case R.id.btn_increase:
			count++;
			updateNumText();
			totalMoneyField.setTextItemValue(StoreProductHelper.calculatePrice(product, count, quantityPerUnit, coupon, personList));
			if (count > 1) {
				btnDecrease.setBackgroundResource(R.drawable.btn_increase_selector);
				btnDecrease.setImageResource(R.drawable.store_sub1);
			} else {
				btnDecrease.setBackgroundResource(R.drawable.store_order_rounded_bg);
				btnDecrease.setImageResource(R.drawable.store_sub0);
			}
			break;
		case R.id.tinf_coupon:
			// DEFAULT is passed as null so the picker sees no current selection; the result comes
			// back under 11001.
			AppRouter.StoreIntents.startMyCouponSelectList(SubmitOrderActivity.this, coupon == Coupon.DEFAULT ? null : coupon, 11001);
			break;
		case R.id.btn_submit:
			getItems();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the network, builds one order item, enforces the person rule, then submits with a
	 * progress dialog that onRefresh ends in both callbacks.
	 */
	public void getItems() {
		if (!NetChangeReciver.isNetworkAvailable()) {
			showCenterToastById(R.string.workflow_network_failed_msg);
			return;
		}
		
		JsonArray jToAdd = new JsonArray();
		JsonParser jParser = new JsonParser();
		JsonObject obj = new JsonObject();
		obj.addProperty("productId", product.productId);
		if(product.getFunction() == ProductType.MASS_TEXT) {
			// For mass texting "num" is the message total, count × quantityPerUnit; otherwise it
			// is the number of periods bought.
			obj.addProperty("num", this.count * this.quantityPerUnit);
		} else {
			obj.addProperty("num", this.count);
		}
		// Only these three functions block submission when no person is chosen; the other
		// functions that show the picker submit without one.
		if (product != null && (product.getFunction() == ProductType.CUSTOMER_DAILY_REPORT || product.getFunction() == ProductType.NEARBY_CUSTOMER || product.getFunction() == ProductType.CUSTOMER_FOLLOWUP_TIME)) {
			if (personList == null || personList.size() == 0) {
				showCenterToastById(R.string.store_person_num_error);
				return;
			}
		}
		
		if (personList != null && personList.size() > 0) {
			try {
				ArrayList<Long> ids = new ArrayList<Long>();
				for (PersonInfo info : personList) {
					ids.add(info.personId);
				}
				// The ids go through Gson and are parsed back, so two people become a JSON array
				// like [12,34]. If this fails the order is sent without "pids".
				obj.add("pids", (JsonArray) jParser.parse(new Gson().toJson(ids)));
			} catch(Exception e) {
				e.printStackTrace();
				AppLogger.info("","sbumitOrder--->" + e.toString());
			}
			
		}
		
		jToAdd.add(obj);
		
		// Snapshot of the coupon at submit time, with DEFAULT meaning none.
		final Coupon selectedConpon = coupon == Coupon.DEFAULT ? null : coupon;
		showProgress(R.string.workflow_submiting_msg);
		StoreService3.createOrder(jToAdd, "CNY", selectedConpon, new LoadCallback<CreateOrderResult>() {

			@Override
			public void onSuccess(final CreateOrderResult result) {
				
				// Read again from the field when the callback runs, and passed on to payment.
				final Coupon selectedConpon = SubmitOrderActivity.this.coupon == Coupon.DEFAULT ? null : SubmitOrderActivity.this.coupon;
				
				// 如果使用了优惠券，则删除之前的优惠券，并重新获取优惠券
				if (SubmitOrderActivity.this.coupon != null && SubmitOrderActivity.this.coupon != Coupon.DEFAULT) {
					try {
						StoreService3.deleteCoupon(SubmitOrderActivity.this.coupon.couponId);
						SubmitOrderActivity.this.coupon = StoreService3.queryCoupon();
					} catch (SQLException e) {
						AppLogger.info("SubmitOrderActivity", Log.getStackTraceString(e));
					}
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Nothing is touched once the screen is closing or destroyed.
						if (isFinishing() || isActivityDestroyed()) {
							return;
						} else {
							onRefresh();
							AppLogger.info("", "tradeId=" + String.valueOf(result));
							// An empty or missing tradeId counts as a failed order.
							if (result != null && !TextUtils.isEmpty(result.tradeId)) {
								Order order = new Order();
								if (product.getFunction() == ProductType.MASS_TEXT) {
									// The coupon is not deducted here; it goes to payment
									// separately. Count 2 at price 100 with 3 persons gives 600
									// after the person multiplier below.
									order.price = count * product.price * quantityPerUnit;
									order.num = count * quantityPerUnit;
								} else {
									order.price = count * product.price;
									order.num = count;
								}
								if (personList != null && personList.size() > 0) {
									order.price = order.price * personList.size();
								}
								order.tradeId = result.tradeId;
								order.product = product;
								order.productId = product.productId;
								order.personInfos = personList;
								AppRouter.StoreIntents.startPaymentWithCoupon(SubmitOrderActivity.this, order, selectedConpon, returnWhenBought);
								// Closed after handing off so returning skips this screen.
								finish();
							} else {
								showCenterToastById(R.string.create_order_fail);
							}
						}
					}

				});
			}

			@Override
			public void onError(final int errorCode, final String errorReason) {
				// Skips the UI update when the screen is already closing or destroyed.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				} else {
					runOnUiThread(new Runnable(){
						
						@Override
						public void run(){
							onRefresh();
							// ErrorMessages turns the server code and reason into the shown text.
							showCenterToast(new ErrorMessages().resolveErrorMessage(SubmitOrderActivity.this, errorCode, errorReason));
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing.
		if (resultCode == RESULT_OK) {
			if (10002 == requestCode && data != null) {
				// May become null when the extra is absent; updatePersonDisplay treats null as 0
				// persons.
				personList = data.getParcelableArrayListExtra("key_extra");
				updatePersonDisplay();
			} else if(11001 == requestCode && data != null) {
				coupon = data.getParcelableExtra("extra_coupon_selected");
				// A cleared selection becomes DEFAULT so the field shows "not used" instead of
				// hiding.
				if (coupon == null) {
					coupon = Coupon.DEFAULT;
				}
				updateCouponDisplay();
			}
		}
	}
	
	/**
	 * Refreshes the person count, total and quantity text together, since the person count feeds
	 * the price.
	 */
	private void updatePersonDisplay() {
		if (personList != null) {
			selectPersonField.setTextItemValue(personList.size() + getString(R.string.person));
		} else {
			selectPersonField.setTextItemValue(0 + getString(R.string.person));
		}
		totalMoneyField.setTextItemValue(StoreProductHelper.calculatePrice(product, count, quantityPerUnit, coupon, personList));
		updateNumText();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
	}
}
