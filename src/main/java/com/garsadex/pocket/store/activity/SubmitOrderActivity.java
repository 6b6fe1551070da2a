/*
 * Lets the user set a purchase quantity and, for per-person products, pick staff, then shows the
 * resulting price and submits a one-item order. onCreate reads the product and any preselected
 * persons from the launching intent, derives the period unit and SMS multiplier from the product
 * extras, then builds and fills the views. The quantity buttons and the person picker result both
 * re-run the total and count refresh. Submitting posts the item to InvoiceService; on a non-empty
 * trade id it opens the pay screen with an Order built from the same fields. A receiver registered
 * in onCreate and unregistered in onDestroy closes the screen when a payment-success broadcast
 * arrives.
 */
package com.garsadex.pocket.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.store.callback.InvoiceCallback;
import com.garsadex.pocket.store.service.InvoiceService;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.util.PriceFormatter;
import com.garsadex.pocket.store.widget.StoreTextFieldView;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubmitOrderActivity extends BaseUmengStatisActivity implements android.view.View.OnClickListener {

	private Button submitButton;
	private ImageButton decreaseButton, increaseButton;
	private TitleBarHelper titleBar;
	private Product product;
	/**
	 * Number of units ordered; the decrease button never takes it below 1.
	 */
	private int quantity = 1;
	private TextFieldView totalMoneyField, selectPersonField;
	private StoreTextFieldView titleField;
	private TextView unitNameText, numText;
	private ArrayList<PersonInfo> persons = new ArrayList<PersonInfo>();
	/**
	 * Unit word appended to the count in numText; cleared for MASS_TEXT so only the number shows.
	 */
	private String periodUnit = "";
	/**
	 * Format string for the unit price line: readIntentExtras picks year or month, and
	 * refreshProductInfo switches it to price_unit_num for MASS_TEXT.
	 */
	private int periodUnitRes = R.string.price_unit_year;
	/**
	 * Length of one period from the "periodTimeNum" extra; stays 1 when that extra is missing or
	 * unparsable.
	 */
	private int periodNum = 1;
	/**
	 * "1" selects the year strings and "2" the month strings; it becomes null if the product
	 * extras lack the key.
	 */
	private String periodTimeType = "1";
	/**
	 * SMS count per unit for MASS_TEXT products, 1 for every other type.
	 */
	private int massMultiplier = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_submit_order_activity);
		// Yearly units are the default until the product extras select monthly ones.
		periodUnit = getString(R.string.year);
		periodUnitRes = R.string.price_unit_year;
		readIntentExtras();
		initViews();
		refreshProductInfo();
		refreshSummary();
		// The receiver registered here must be unregistered in onDestroy, which does so.
		IntentFilter filter = new IntentFilter();
		filter.addAction("payment_wechatpay_success");
		filter.addAction("payment_alipay_success");
		registerReceiver(payResultReceiver, filter);
	}

	private void readIntentExtras() {
		if (getIntent() != null) {
			product = getIntent().getParcelableExtra("extra_product_key");
			// May be null when the intent has no such extra, so every later reader checks for
			// null.
			persons = getIntent().getParcelableArrayListExtra("key_extra");
			if (product != null) {
				HashMap<String, String> exts = product.getExtras();
				if (exts != null) {
					periodTimeType = exts.get("periodTimeType");
					if ("1".equals(periodTimeType)) {
						periodUnit = getString(R.string.year);
						periodUnitRes = R.string.price_unit_year;
					} else if ("2".equals(periodTimeType)) {
						periodUnit = getString(R.string.store_month);
						periodUnitRes = R.string.price_unit_month;
					}
					String periodNumStr = exts.get("periodTimeNum");
					if (!TextUtils.isEmpty(periodNumStr)) {
						try {
							// For example "12" gives 12; bad text is printed and periodNum keeps
							// its default of 1.
							periodNum = Integer.parseInt(periodNumStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (product.getProductType() == ProductType.MASS_TEXT) {
					// Count and price are scaled by this, so quantity 2 of a 1000-SMS pack counts
					// as 2000.
					massMultiplier = product.getSmsCount();
					periodUnit = "";
				}
			}
		}
		// finish() does not stop onCreate, so the refresh methods called after this guard against
		// a null product themselves.
		if (product == null) {
			finish();
		}
	}

	private void initViews() {
		titleBar = TitleBarHelper.create(this, R.string.store_submit_order_title, this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn),
				TitleBarHelper.EMPTY_ITEM);
		titleField = (StoreTextFieldView) findViewById(R.id.title_value);
		titleField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		titleField.setTextItemValueColor(getResources().getColor(R.color.store_pay_order_label));
		selectPersonField = (TextFieldView) findViewById(R.id.tfv_select_person);
		selectPersonField.setTextItemValueSize(1, 15f);
		selectPersonField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		selectPersonField.setTextItemValueColor(getResources().getColor(R.color.store_pay_order_label));
		// Shows zero until refreshSummary applies the passed-in list.
		selectPersonField.setTextItemValue("0" + getString(R.string.person));
		selectPersonField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current selection to the picker; its result returns in
				// onActivityResult under the same request code 10002.
				Intent intent = new Intent(SubmitOrderActivity.this, PayContactListActivity.class);
				intent.putParcelableArrayListExtra("key_extra", persons);
				startActivityForResult(intent, 10002);
			}
		});
		unitNameText = (TextView) findViewById(R.id.tv_unit_name);
		numText = (TextView) findViewById(R.id.tv_num);
		decreaseButton = (ImageButton) findViewById(R.id.btn_decrease);
		increaseButton = (ImageButton) findViewById(R.id.btn_increase);
		submitButton = (Button) findViewById(R.id.btn_submit);
		decreaseButton.setOnClickListener(this);
		increaseButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		totalMoneyField = (TextFieldView) findViewById(R.id.tfv_total_money);
		totalMoneyField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		totalMoneyField.setTextItemValueColor(getResources().getColor(R.color.total_money_color));
		totalMoneyField.setTextItemLabelSize(1, 16f);
		totalMoneyField.setTextItemValueSize(1, 15f);
	}

	private void refreshProductInfo() {
		if (product != null) {
			titleField.setTextItemLabel(product.name);
			// Year products get the yearly unit label, all others the second label.
			if (periodUnitRes == R.string.price_unit_year) {
				unitNameText.setText(R.string.store_unit_title);
			} else {
				unitNameText.setText(R.string.store_unit_title2);
			}
			switch (product.getProductType()) {
			case WORK_REPORT_EXPORT:
				titleField.setTextItemValue(getString(periodUnitRes, PriceFormatter.formatPrice(product.price), getPeriodSuffix()));
				break;
			case LEG_WORK_EXPORT:
				titleField.setTextItemValue(getString(periodUnitRes, PriceFormatter.formatPrice(product.price), getPeriodSuffix()));
				break;
			case STARTUP_SREEN:
				titleField.setTextItemValue(getString(periodUnitRes, PriceFormatter.formatPrice(product.price), getPeriodSuffix()));
				break;
			case CUSTOMER_DAILY_REPORT:
				if (periodUnitRes == R.string.price_unit_year) {
					titleField.setTextItemValue(getString(R.string.staff_price_unit_year, PriceFormatter.formatPrice(product.price), getPeriodSuffix()));
				} else {
					titleField.setTextItemValue(getString(R.string.staff_price_unit_month, PriceFormatter.formatPrice(product.price), getPeriodSuffix()));
				}
				// Only the two per-person types reveal the person picker and its divider line.
				selectPersonField.setVisibility(View.VISIBLE);
				findViewById(R.id.select_person_line).setVisibility(View.VISIBLE);
				break;
			// Runs after the year/month check above, so it replaces that label and format with the
			// SMS-count ones.
			case MASS_TEXT:
				periodUnitRes = R.string.price_unit_num;
				unitNameText.setText(R.string.store_sms_num);
				titleField.setTextItemValue(getString(periodUnitRes, PriceFormatter.formatPrice(product.price), getPeriodSuffix()));
				break;
			case NEARBY_CUSTOMER:
				if (periodUnitRes == R.string.price_unit_year) {
					titleField.setTextItemValue(getString(R.string.staff_price_unit_year, PriceFormatter.formatPrice(product.price), getPeriodSuffix()));
				} else {
					titleField.setTextItemValue(getString(R.string.staff_price_unit_month, PriceFormatter.formatPrice(product.price), getPeriodSuffix()));
				}
				selectPersonField.setVisibility(View.VISIBLE);
				findViewById(R.id.select_person_line).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Shows the starting total, computed with quantity 1.
			totalMoneyField.setTextItemValue(computeTotalPrice());
		}
	}

	@Override
	public String getActivityTitle() {
		return getString(R.string.store_submit_order_title);
	}

	private String computeTotalPrice() {
		// The activity is already finishing when no product was passed
		if (product == null) {
			return "";
		}
		// For MASS_TEXT the total is quantity * price * multiplier, e.g. 2 * 0.1 * 1000 = 200, and
		// any selected persons are ignored.
		if (product.getProductType() == ProductType.MASS_TEXT) {
			return PriceFormatter.formatMoney(quantity * product.price * massMultiplier);
		} else if ((product != null && (product.getProductType() == ProductType.CUSTOMER_DAILY_REPORT || product.getProductType() == ProductType.NEARBY_CUSTOMER)) || (persons != null && persons.size() > 0)) {
			return PriceFormatter.formatMoney((persons == null ? 0 : persons.size()) * quantity * product.price);
		}
		// Remaining case is quantity * price.
		return PriceFormatter.formatMoney(quantity * product.price);
	}

	/**
	 * Builds the number shown between price and unit in the title line. Month type with periodNum
	 * 3 gives "3" plus the store_ge string, year type with 2 gives "2", and a period of 1 gives ""
	 * for both.
	 */
	protected String getPeriodSuffix() {
		String num = "";
		if (!TextUtils.isEmpty(periodTimeType)) {
			try {
				num = periodNum + "";
				if ("2".equals(periodTimeType)) {
					if (periodNum == 1) {
						num = "";
					} else {
						num += getString(R.string.store_ge);
					}
				} else if ("1".equals(periodTimeType)) {
					if (periodNum == 1) {
						num = "";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				num = "";
			}
		} else {
			if (periodNum == 1) {
				num = "";
			} else {
				num += periodNum + "";
			}
		}
		return num;
	}

	private void refreshNumText() {
		// Quantity 2, period 1, multiplier 1 shows "2" plus the year word; a MASS_TEXT pack of
		// 1000 at quantity 2 shows "2000" with no unit.
		numText.setText(String.valueOf(quantity * periodNum * massMultiplier) + periodUnit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.btn_decrease:
			// Blocks going below 1, so at 1 only the button style below is refreshed.
			if (quantity > 1) {
				quantity--;
				refreshNumText();
				totalMoneyField.setTextItemValue(computeTotalPrice());
			}
			// The decrease button takes its active look only while a further decrease is possible.
			if (quantity > 1) {
				decreaseButton.setBackgroundResource(R.drawable.btn_increase_selector);
				decreaseButton.setImageResource(R.drawable.store_sub1);
			} else {
				decreaseButton.setBackgroundResource(R.drawable.store_order_rounded_bg);
				decreaseButton.setImageResource(R.drawable.store_sub0);
			}
			break;
		case R.id.btn_increase:
			quantity++;
			refreshNumText();
			totalMoneyField.setTextItemValue(computeTotalPrice());
			if (quantity > 1) {
				decreaseButton.setBackgroundResource(R.drawable.btn_increase_selector);
				decreaseButton.setImageResource(R.drawable.store_sub1);
			} else {
				decreaseButton.setBackgroundResource(R.drawable.store_order_rounded_bg);
				decreaseButton.setImageResource(R.drawable.store_sub0);
			}
			break;
		case R.id.btn_submit:
			submitOrder();
			break;
		default:
			break;
		}
	}

	public void submitOrder() {
		// Stops before any order data is built when there is no network.
		if (!NetChangeReciver.isNetworkAvailable()) {
			showToast(R.string.workflow_network_failed_msg);
			return;
		}
		JsonArray products = new JsonArray();
		JsonParser parser = new JsonParser();
		JsonObject jObj1 = new JsonObject();
		jObj1.addProperty("productId", product.productId);
		// MASS_TEXT sends the SMS total as num, e.g. 2 * 1000 = 2000; other types send the plain
		// quantity.
		if (product.getProductType() == ProductType.MASS_TEXT) {
			jObj1.addProperty("num", quantity * massMultiplier);
		} else {
			jObj1.addProperty("num", quantity);
		}

		// Per-person types need at least one selected person; this check runs before the loading
		// dialog and the network call.
		if ((product != null && (product.getProductType() == ProductType.CUSTOMER_DAILY_REPORT || product.getProductType() == ProductType.NEARBY_CUSTOMER)) && (persons == null || persons.size() == 0)) {
			showToast(R.string.store_person_num_error);
			return;
		}
		if (persons != null && persons.size() > 0) {
			try {
				ArrayList<Long> pids = new ArrayList<Long>();
				for (PersonInfo p : persons) {
					pids.add(p.pid);
				}
				// The id list is serialized and parsed back into a JsonArray; if that fails the
				// error is logged and the order is sent without pids.
				String json = new Gson().toJson(pids);
				jObj1.add("pids", (JsonArray) parser.parse(json));
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.info("", "sbumitOrder--->" + e.toString());
			}
		}
		products.add(jObj1);
		showLoadingDialog(R.string.workflow_submiting_msg);
		// Sends a single-item array, with the currency fixed as "CNY".
		InvoiceService.createOrder(products, "CNY", new InvoiceCallback<String>() {

			@Override
			public void onSuccess(final String tradeId) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The callback can arrive after the screen has closed, so it does nothing
						// then.
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						onRefresh();
						AppLogger.info("", "tradeId=" + tradeId);
						// An empty trade id shows an error toast and does not open payment.
						if (TextUtils.isEmpty(tradeId)) {
							showToastText("\u521b\u5efa\u8ba2\u5355\u5931\u8d25");
							return;
						} else {
							Order order = new Order();

							if (product.getProductType() == ProductType.MASS_TEXT) {
								order.price = quantity * product.price * massMultiplier;
								order.num = quantity * massMultiplier;
							} else {
								order.price = quantity * product.price;
								order.num = quantity;
							}
							// Any selected persons multiply the price, e.g. quantity 2 at 100 with
							// 3 persons gives 600, matching the total shown for per-person
							// products.
							if (persons != null && persons.size() > 0) {
								order.price = order.price * persons.size();
							}

							order.tradeId = tradeId;
							order.product = product;

							order.productId = product.productId;
							order.persons = persons;
							ActivityRouter.storeRoutes.startPayOrder(SubmitOrderActivity.this, order);
						}
					};
				});
			}

			@Override
			public void onError(final int errCode, final String errMessage) {
				// Skips error display once the screen is finishing or destroyed.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				onRefresh();
				showToastText(new ErrorHandler().getErrorMessage(SubmitOrderActivity.this, errCode, errMessage));
				return;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only the person picker's result is handled; it replaces the whole list, which may be
			// null, then recomputes the total and count.
			if (10002 == requestCode && data != null) {
				persons = data.getParcelableArrayListExtra("key_extra");
				refreshSummary();
			}
		}

	}

	private void refreshSummary() {
		if (persons != null) {
			selectPersonField.setTextItemValue(persons.size() + getString(R.string.person));
		} else {
			selectPersonField.setTextItemValue("0" + getString(R.string.person));
		}
		totalMoneyField.setTextItemValue(computeTotalPrice());
		refreshNumText();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(payResultReceiver);
	}

	BroadcastReceiver payResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either payment-success action closes this screen, so the user does not return to a
			// paid order form.
			if (("payment_wechatpay_success".equals(intent.getAction()))
					|| ("payment_alipay_success".equals(intent.getAction()))) {
				finish();
			}
		}

	};
}
