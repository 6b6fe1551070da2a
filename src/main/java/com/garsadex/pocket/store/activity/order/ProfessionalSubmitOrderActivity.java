/*
 * Runs the checkout screen for a yearly subscription: it collects the number of years, a
 * user-count tier and an optional discount, shows the total and creates the order. onCreate reads
 * a BuyPro from the intent and initViews copies it into the screen state. loadMinValue then
 * fetches a minimum user count in the background, rounds it up to a multiple of ten and chains
 * into loadProduct. bindProduct parses the product's tier list and picks a tier from that minimum.
 * The fields years, userCount, discountPrice, discountExpired and product.price are shared by
 * updateTotalPrice, buildOrder and submitOrder, so all three compute the same amount. The payment
 * button opens a confirm dialog, which calls submitOrder and then opens the payment screen or a
 * success screen.
 */
package com.garsadex.pocket.store.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.store.activity.profession.PocketAccountDescActivity;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.entity.BuyPro;
import com.garsadex.pocket.store.entity.CreateOrderResult;
import com.garsadex.pocket.store.entity.EnterpriseScaleItem;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.ProfessionStoreService;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.MessageDialog;
import com.garsadex.pocket.store.widget.OrderDialog;
import com.garsadex.pocket.store.widget.ProfessionalHeaderView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.garsadex.pocket.store.widget.StoreBaseDialog;

/**
 * A single onClick dispatches by view id for the title bar items, the payment button, the year
 * stepper and the person field.
 */
public class ProfessionalSubmitOrderActivity extends BaseOrderActivity implements View.OnClickListener {
	protected TitleBar titleBar;
	private LinearLayout contentLayout4;
	private TextView emptyTipView;

	private RelativeLayout numLayout;
	private TextView unitNameView;
	private TextView numView;
	private ImageButton decreaseButton;
	private ImageButton increaseButton;
	private TextFieldView personField;
	
	private RelativeLayout discountLayout;
	private TextView discountValueView;
	private TextView discountDateView;
	private TextFieldView totalMoneyField;
	private Button paymentButton;
	private ProfessionalHeaderView headerView;
	
	private BuyPro buyPro = null;
	private Product product = null;
	/**
	 * Never drops below 1 through the decrease button, and the increase button has no upper limit.
	 */
	private int years; // 年数
	/**
	 * Sent as userCnt in the order request; it starts as buyPro.userCnt and follows the selected
	 * tier after bindProduct or onActivityResult.
	 */
	private int userCount;
	/**
	 * Set to true only in initViews, when a nonzero discount has an endTime that is not after the
	 * current time; after that, every price calculation ignores discountPrice.
	 */
	private boolean discountExpired = false;
	/**
	 * Subtracted from years times the product price, unless discountExpired is set.
	 */
	private long discountPrice; // 折扣金额
	private TextView accountTitleView;
	private TextView accountDescView;
	private ScrollView mainScrollView;
	private TextView companyNameView;
	/**
	 * Assigned only by the getAccountConfig callback, which runs only when buyPro carries no
	 * phone; it is serialized into the extra for the account description page.
	 */
	private PocketAccountDescActivity.AccountConfig accountDesc;
	/**
	 * Rebuilt from the product attributes on each bindProduct call and passed whole to the tier
	 * selection screen.
	 */
	private ArrayList<EnterpriseScaleItem> scaleItems = new ArrayList<EnterpriseScaleItem>();
	/**
	 * Created in initViews holding only userCount; bindProduct fills in its price and text, and
	 * onActivityResult replaces it with the returned tier.
	 */
	private EnterpriseScaleItem selectedScaleItem;
	/**
	 * Stays 0 until loadMinValue gets a value; after that it holds the fetched count rounded up to
	 * a multiple of ten.
	 */
	protected int minUserCount = 0;
	/**
	 * Dialed by the title bar's right item and shown in the leave dialog; the resource default can
	 * be overridden by buyPro.phone or by the first phone in the account config.
	 */
	private String servicePhone = "";
	private String orderSign; // 订单签名
	/**
	 * When true, no BuyPro is needed in the intent and a new one with only years set to 1 is used
	 * instead.
	 */
	private boolean fromAdvert = false;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.store_professional_submit_order_activity);
		this.getItems();
		// Outside the advert path, a BuyPro with a non-empty sign is required, because that sign
		// becomes orderSign in the createOrder request; without one the screen logs and closes.
		if (!fromAdvert) {
			if (buyPro == null || TextUtils.isEmpty(buyPro.sign)) {
				AppLogger.info("Store", "ProfessionalSubmitOrderActivity, defaultValue=" + buyPro);
				finish();
				return;
			}
		}else {
			buyPro = new BuyPro();
			buyPro.years = 1;
		}
		// Only a default value; initViews may replace it with a phone from buyPro or from the
		// account config.
		servicePhone = this.getString(R.string.custom_professional_phone);

        setupTitleBar();

        // Must run after buyPro has been settled above, because it reads buyPro's fields directly.
        initViews();
        // 先显示失败的progressbar，等后面reload
        this.showError("");
		// 载入企业规模
		loadMinValue();
	}

	/**
	 * Reads the two intent extras; a missing BuyPro extra leaves buyPro null, and onCreate checks
	 * for that.
	 */
	protected void getItems() {
		buyPro = this.getIntent().getParcelableExtra("product_default_value");
		fromAdvert = getIntent().getBooleanExtra("product_form_advert", false);
	}

	protected void setupTitleBar() {
		// This activity is passed as the click listener, so taps on the back marker and on the
		// right text item arrive in onClick as view_title_left and view_title_right.
		this.titleBar = TitleBar.create(this,
				this,
				this
				,this
				,R.string.store_professional_submit_order
				,this,ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER
				,TextView.class,R.string.custom_service);
		// The right item at index 0 is the service text; it is restyled with a grey color, a pixel
		// text size and a phone icon on its left.
		TextView callServiceTxtView = (TextView) titleBar.getRightView(0);
		if (callServiceTxtView != null) {
			callServiceTxtView.setTextColor(Color.parseColor("#666666"));
			int textSize = getResources().getDimensionPixelSize(R.dimen.toolbar_item_17dp);
			callServiceTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			Drawable drawable = getResources().getDrawable(R.drawable.v3_public_toolbar_phone);
			callServiceTxtView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}
	}

	protected void initViews() {
		mainScrollView = (ScrollView)findViewById(R.id.sv_main_layout);
		// Hidden until bindProduct receives a non-null product.
		mainScrollView.setVisibility(View.GONE);
		headerView = (ProfessionalHeaderView)findViewById(R.id.professionalHeaderView);
		companyNameView = (TextView)findViewById(R.id.tv_company_name);
		companyNameView.setText(ApplicationUtils.getCompanyName());
		paymentButton = (Button)findViewById(R.id.btn_payment);
		paymentButton.setOnClickListener(this);
		emptyTipView = (TextView) this.findViewById(R.id.empty_bg_tip);
		// Retry handler: hides the tip, shows the loading state and reloads the product after 500
		// ms; loadMinValue is not called again, so minUserCount keeps its earlier value.
		emptyTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emptyTipView != null) {
					emptyTipView.setVisibility(View.GONE);
				}

				// 先显示失败的progressbar，等后面reload
                showError("");

				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadProduct();
					}
				}, 500);
			}
		});

		contentLayout4 = (LinearLayout) this.findViewById(R.id.ll_content_main);
		numLayout = (RelativeLayout)findViewById(R.id.ll_num_layout);
		unitNameView = (TextView)findViewById(R.id.tv_unit_name);
		numView = (TextView)findViewById(R.id.tv_num);
		decreaseButton = (ImageButton)findViewById(R.id.btn_decrease);
		increaseButton = (ImageButton)findViewById(R.id.btn_increase);
		personField = (TextFieldView)findViewById(R.id.tfv_select_person);
		discountLayout = (RelativeLayout)findViewById(R.id.rl_discount_layout);
		discountDateView = (TextView)findViewById(R.id.store_discount_date);
		discountValueView = (TextView)findViewById(R.id.store_discount_value);
		totalMoneyField = (TextFieldView)findViewById(R.id.tfv_total_money);
		accountTitleView = (TextView)findViewById(R.id.tv_account_title);
		accountDescView = (TextView)findViewById(R.id.tv_account_desc);

		decreaseButton.setOnClickListener(this);
		increaseButton.setOnClickListener(this);
		personField.setOnClickListener(this);

        // Copies the incoming values into fields, because the stepper and the tier selection
        // change years and userCount later while buyPro stays as received.
        years = buyPro.years;
        userCount = buyPro.userCnt;
        discountPrice = buyPro.disPrice;
        orderSign     = buyPro.sign;
        // Only userCount is known at this point; the tier's price and text are looked up in
        // bindProduct.
        selectedScaleItem = new EnterpriseScaleItem();
        selectedScaleItem.userCount = userCount;
        
        numView.setText(years + getString(R.string.year));
		personField.setTextItemValue(selectedScaleItem.userCount + getString(R.string.people));

		discountDateView.setText("");
		// Three cases: a zero discount hides the discount row; a discount whose endTime is still
		// ahead is shown with the year stepper hidden, so years stays fixed; a discount that has
		// already ended sets discountExpired and keeps the stepper.
		if (discountPrice == 0) {
			discountLayout.setVisibility(View.GONE);
			findViewById(R.id.discount_line).setVisibility(View.GONE);
		}else {
			long now = ApplicationUtils.getCurrentTime();
			if (buyPro.endTime > now) {
				discountLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.discount_line).setVisibility(View.VISIBLE);
				discountValueView.setText(StoreFormatUtils.formatMoney(discountPrice)
						+ getString(R.string.yuan_name));
				String date = StoreFormatUtils.formatDateRange(buyPro.endTime, now);
				// An empty range string from formatDateRange hides the date line instead of
				// showing an empty hint.
				if (!TextUtils.isEmpty(date)) {
                    discountDateView.setVisibility(View.VISIBLE);
					discountDateView.setText(getString(R.string.store_expired_hint, date));
				}else {
					discountDateView.setVisibility(View.GONE);
				}

				increaseButton.setVisibility(View.GONE);
				decreaseButton.setVisibility(View.GONE);

				// With the stepper buttons gone, the year count is restyled as plain right-aligned
				// form text with no background, minimum height or padding.
				numView.setBackgroundDrawable(null);
				numView.setMinHeight(0);
                numView.setPadding(0, 0, 0, 0);
				numView.setText(years + getString(R.string.year));
				numView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				numView.setTextColor(getResources().getColor(R.color.form_right_side_normal));
			}else {
				discountExpired = true;
				discountLayout.setVisibility(View.GONE);
				findViewById(R.id.discount_line).setVisibility(View.GONE);

				increaseButton.setVisibility(View.VISIBLE);
				decreaseButton.setVisibility(View.VISIBLE);
			}
		}
		
		// Gives the decrease button its enabled or greyed look for the starting year count.
		updateDecreaseButton(years);
		totalMoneyField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		totalMoneyField.setTextItemValueColor(getResources().getColor(R.color.professional_total_money_color));
		totalMoneyField.setTextItemLabelSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
		totalMoneyField.setTextItemValueSize(TypedValue.COMPLEX_UNIT_DIP, 15F);
		totalMoneyField.getTextItemTextView().getPaint().setFakeBoldText(true);
		
		personField.setTextItemLabelColor(getResources().getColor(R.color.store_pay_order_label));
		personField.setTextItemLabelSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
		personField.setTextItemValueSize(TypedValue.COMPLEX_UNIT_DIP, 15F);
		personField.setTextItemValueColor(getResources().getColor(R.color.store_pay_order_value));
		personField.getTextItemTextView().getPaint().setFakeBoldText(true);
		
		// A phone in buyPro wins; only without one is the account config fetched, which also fills
		// accountDesc for the description link.
		if (buyPro != null && !TextUtils.isEmpty(buyPro.phone)) {
			servicePhone = buyPro.phone;
		}else {
			ProfessionStoreService.getAccountConfig(new LoadCallback<JsonObject>() {
				
				@Override
				public void onSuccess(JsonObject data) {
					AppLogger.info("Store", "getAccountConfig-->data=" + data);
					// Callbacks can arrive after the screen is closing, so they return early
					// instead of touching fields.
					if (isFinishing() || isActivityDestroyed() || data == null) return;
					accountDesc = PocketAccountDescActivity.parseConfig(data.toString());
					// Only the first configured phone is used; an empty or missing list keeps the
					// current servicePhone.
					if (accountDesc.phones != null && accountDesc.phones.size() > 0) {
						servicePhone = accountDesc.phones.get(0);
					}
				}
				
				@Override
				public void onError(int errCode, String errMsg) {
					AppLogger.info("Store", "getProductById-->message=" + errMsg);
				}
			});
		}
	}

	/**
	 * 加载最小值（支持的最小一档值）
	 */
	private void loadMinValue() {
		// BackgroundTask2 runs loadInBackground off the UI thread and passes its Long result to
		// onLoaded through onPostExecute.
		new BackgroundTask2() {
			@Override
			protected Object doInBackground(Object... arg0) {
				return loadInBackground(arg0);
			}

			@Override
			protected void onPostExecute(Object result) {
				onLoaded((Long) result);
			}

			protected Long loadInBackground(Object... arg0) {
				Long minValue = null;
				try {
					// Any exception leaves minValue null, so onLoaded keeps minUserCount at 0 and
					// still loads the product.
					minValue = DomainService.getDomainNumber().data;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return minValue;
			}

			protected void onLoaded(Long aLong) {
				AppLogger.info("Store", "minValue, aLong=" + aLong);
				if (aLong != null) {
					minUserCount = aLong.intValue();
					// 向上取整到10的倍数
					if (minUserCount % 10 != 0) {
						// Integer division rounds up to the next multiple of ten: 23 becomes (2 +
						// 1) * 10 = 30, while 30 and 0 stay unchanged.
						minUserCount = (minUserCount / 10 + 1) * 10;
					}
					AppLogger.info("Store", "minValue=" + minUserCount);
				}
				// Called whether or not a minimum was fetched, so the form always loads.
				loadProduct();
			}
		}.execute();
	}

    protected void handleBackPressed() {
        // The leave tip appears only when AccountService allows it for the current time; showing
        // it records a false flag, so the next back press just finishes.
        if (AccountService.needShowLeaveTip(System.currentTimeMillis())) {
            final MessageDialog dialog = new MessageDialog(ProfessionalSubmitOrderActivity.this);
            dialog.setTitle(R.string.store_professional_dialog_title);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(servicePhone);
            dialog.setButtonText(R.string.ok);
            dialog.setButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The screen closes only after the user confirms, since the dialog cannot be
                    // cancelled by touch or the back key.
                    finish();
                }
            });
            dialog.show();
            AccountService.setNeedShowLeaveTip(System.currentTimeMillis(), false);
        }else finish();
    }

    protected void loadProduct() {
		// Always requests the same fixed product id with the second argument "1"; the callbacks
		// may come off the main thread, so UI work is posted through runOnUiThread.
		StoreService3.getProductById("144705271616603025848", "1",
				new LoadCallback<Product>() {

					@Override
					public void onSuccess(final Product data) {
						AppLogger.info("Store", "getProductById-->data=" + data);
						if (isFinishing() || isActivityDestroyed()) return;
						ProfessionalSubmitOrderActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								product = data;
								bindProduct();
							}
							
						});
					}

					@Override
					public void onError(final int errCode, final String errMsg) {
						AppLogger.info("Store", "getProductById-->message=" + errMsg);
						if (isFinishing() || isActivityDestroyed()) return;
						ProfessionalSubmitOrderActivity.this.runOnUiThread(new Runnable() {
							public void run() {
                                onRefresh();

								// On failure the retry tip is shown, and tapping it calls
								// loadProduct again.
								emptyTipView.setVisibility(View.VISIBLE);

								// 错误码9不弹出提示
								if (errCode != 9) {
									showCenterToast(new ErrorMessages().resolveErrorMessage(ProfessionalSubmitOrderActivity.this, errCode, errMsg));
								}
							}
						});
					}
				});
	}
	
	protected void bindProduct() {
        onRefresh();
		
		// A null product shows the retry tip instead of the form.
		if (product == null) {
			emptyTipView.setVisibility(View.VISIBLE);
			mainScrollView.setVisibility(View.GONE);
		}else {
			emptyTipView.setVisibility(View.GONE);
			mainScrollView.setVisibility(View.VISIBLE);
			
			headerView.showData(product.getBgLogo(),product.descD);
			
			// 产品显示企业规模的相关数据
			scaleItems.clear();
			HashMap<String, Object> attrs = product.getAttrObjectMap();
			if (attrs != null) {
				Object itemsObj = attrs.get("items");
				if (itemsObj != null && itemsObj instanceof ArrayList) {
                    ArrayList coll = (ArrayList) itemsObj;
					if (coll != null && coll.size() > 0) {
                        for (Object obj : coll) {
                            if (obj != null && obj instanceof Map) {
								EnterpriseScaleItem item = new EnterpriseScaleItem();
								try {
									Map itemMap = (Map) obj;
									item.userCount = (int) ((Double)itemMap.get("cnt")).doubleValue();
									item.price = (long) ((Double)itemMap.get("price")).doubleValue();
									item.text = (String) itemMap.get("text");
									scaleItems.add(item);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
                        }
					}
				}
				AppLogger.info("Store", "itemsObj=" + itemsObj);
			}
			// The first loop matches a tier equal to minUserCount, or the next tier above when the
			// minimum falls strictly between two tiers. With tiers 10, 50 and 100 and a minimum of
			// 30, it selects 50 and its price. A minimum below the first tier or above the last
			// leaves selectedCnt at 0.
			if (scaleItems != null) {
				int selectedCnt = 0;
				for (int i=0; i<scaleItems.size(); i++) {
					if (scaleItems.get(i).userCount == minUserCount) {
						selectedCnt = minUserCount;
						product.price = scaleItems.get(i).price;
						// 设置显示的文本
						selectedScaleItem.text = scaleItems.get(i).text;
						break;
					}else if (i < scaleItems.size()-1 && minUserCount > scaleItems.get(i).userCount
							&& minUserCount < scaleItems.get(i+1).userCount) {
						selectedCnt = scaleItems.get(i+1).userCount;
						product.price = scaleItems.get(i+1).price;
						// 设置显示的文本
						selectedScaleItem.text = scaleItems.get(i+1).text;
						break;
					}
				}
				
				// Raises the starting count to the minimum tier, but keeps a larger count carried
				// in from buyPro.
				if (selectedScaleItem.userCount < selectedCnt) selectedScaleItem.userCount = selectedCnt;
				
				// The second loop takes the price and text of the tier that exactly matches the
				// final count. For example, with buyPro.userCnt 100 and a minimum of 30, the count
				// stays 100 and gets tier 100's price. When no tier matches, the price from the
				// first loop, or the product's own price, is kept.
				for (int i = 0; i < scaleItems.size(); i++) {
					if (scaleItems.get(i).userCount == selectedScaleItem.userCount) {
						selectedScaleItem.price = scaleItems.get(i).price;
						product.price = scaleItems.get(i).price;
						// 设置显示的文本
						selectedScaleItem.text = scaleItems.get(i).text;
						break;
					}
				} 
			}
		
			String accounDesc1 = this.getResources().getString(R.string.store_professional_account_desc);
			String accounDesc2 = " " + this.getResources().getString(R.string.store_professional_account_desc2);
			setAccountDescText(accountDescView, accounDesc1, accounDesc2);
			
			// Keeps the selected tier, userCount and product.price in step before the label and
			// total are refreshed.
			selectedScaleItem.price = product.price;
            userCount = selectedScaleItem.userCount;
			applyScaleItem(selectedScaleItem);
			
			updateTotalPrice();
		}
	}

	/**
	 * Shows the tier's own text when it has one; otherwise it shows the count followed by the
	 * people unit.
	 */
	private void applyScaleItem(EnterpriseScaleItem scaleItem) {
		if (!TextUtils.isEmpty(scaleItem.text)) {
			personField.setTextItemValue(scaleItem.text + "");
		}else {
			personField.setTextItemValue(scaleItem.userCount + getString(R.string.people));
		}
	}

	/**
	 * Colors term1 grey and makes term2 a clickable link that opens the account description page
	 * with accountDesc as JSON; LinkMovementMethod is needed for the span to receive taps.
	 */
	public void setAccountDescText(TextView textView, String term1, String term2) {
		try {
			String text = term1 + term2;
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.workflow_value_888)), 0, term1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View view) {
					try {
						Intent intent = new Intent(ProfessionalSubmitOrderActivity.this, PocketAccountDescActivity.class);
						intent.putExtra("pocket_account_desc", new Gson().toJson(accountDesc));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// Applies the link color to the clickable part and drops the default
					// underline.
					ds.setColor(getResources().getColor(R.color.link_color));
					ds.setUnderlineText(false); // 去除超链接的下划线
				}

			}, term1.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			textView.setText(style);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The total is years times the tier price, minus the discount while it is active. With 2
	 * years, a price of 5000 and a discount of 3000, that gives 7000, or 10000 once expired. Any
	 * result of zero or less is shown as 1.
	 */
	private void updateTotalPrice() {
		String yuan = getString(R.string.yuan_name);
		long totalPrice = years * product.price - discountPrice;
		if (discountExpired) {
			totalPrice = years * product.price ;
		}
		if (totalPrice <= 0) totalPrice = 1;
		totalMoneyField.setTextItemValue(StoreFormatUtils.formatMoney(totalPrice) + yuan);
	}
	
	/**
	 * Uses the same price rule as updateTotalPrice, so the confirm dialog matches the displayed
	 * total; tradeId is left unset until the server creates the order.
	 */
	private Order buildOrder() {
		Order order = new Order();
		if (discountExpired) {
			order.price = years * product.price;
		}else {
			order.price = years * product.price - discountPrice;
		}
		if (order.price <= 0) order.price = 1;
		
		order.num = years;
		order.product = product;
		order.productId = product.productId;
		return order;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.view_title_left:
				handleBackPressed();
				break;

			case R.id.view_title_right:
				IntentUtils.confirmDialPhoneWithTitle(ProfessionalSubmitOrderActivity.this, getString(R.string.store_callservice_phone), servicePhone);
	            break;

			case R.id.btn_payment:
	            // 提交订单
				showConfirmDialog(buildOrder(), 0);
	            break;
				
			case R.id.btn_decrease:
                // The decrease button stops at 1 year; its look is refreshed even when nothing
                // changed.
                if (years > 1) {
                    --years;
                    refreshQuantityText();
                    updateTotalPrice();
                }
				updateDecreaseButton(years);
				break;
				
			case R.id.btn_increase:
                ++years;
                refreshQuantityText();
				updateTotalPrice();
				updateDecreaseButton(years);
				break;
				
			case R.id.tfv_select_person:
				// Tier selection opens only after bindProduct has parsed at least one tier.
				if (scaleItems == null || scaleItems.size() == 0) break;
				// 企业规模选择
				intent = new Intent(this, SelectEnterpriseScaleActivity.class);
				intent.putParcelableArrayListExtra("enterprise_scale_list", scaleItems);
				intent.putExtra("enterprise_scale_selected", selectedScaleItem);
				intent.putExtra("enterprise_scale_min_value", minUserCount);
				// Request code 1000 is the one onActivityResult checks for the returned tier.
				startActivityForResult(intent, 1000);
				break;
				
			default:
				break;
		}
	}

    /**
     * Changes only the button's look, greyed at 1 year; the years > 1 check in onClick is what
     * actually stops the decrease.
     */
    private void updateDecreaseButton(int years) {
        if (years > 1) {
            decreaseButton.setBackgroundResource(R.drawable.btn_increase_selector);
            decreaseButton.setImageResource(R.drawable.store_sub1);
        }else {
            decreaseButton.setBackgroundResource(R.drawable.store_order_rounded_bg);
            decreaseButton.setImageResource(R.drawable.store_sub0);
        }
    }
    
    private void refreshQuantityText(){
		String yearStr = getString(R.string.year);
        String numContext = String.valueOf(years)+yearStr;
        numView.setText(numContext);
    }

	@Override
	public String getPageName() {
		return null;
	}
	
	/**
	 * Shows the order with userCount and the tier text; OK dismisses the dialog and submits with
	 * the same pay type, where 1 stays 1 and any other value becomes 0.
	 */
	private void showConfirmDialog(Order order, final int payType) {
		final OrderDialog dialog = new OrderDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButtonText(R.string.confirm_go_pay);
        dialog.setTitle(R.string.confirm_order_title);
        dialog.bindOrder(order,userCount, selectedScaleItem == null? "" : selectedScaleItem.text);
        dialog.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(payType == 1){
                    submitOrder(1);
                }
                else
                    submitOrder(0);
            }
        });
        dialog.show();
	}
	
	 /**
     * 提交订单
     * @param payType 支付类型
     */
    public void submitOrder(final int payType) {
		// Without a network connection, only a toast is shown and nothing is sent.
		if (!NetChangeReciver.isNetworkAvailable()) {
			this.showCenterToastById(R.string.workflow_network_failed_msg);
		}else {
			// The request body is an array with one item holding productId, the years as num, and
			// userCnt; the currency, pay type, discount end time, discount amount and orderSign
			// are passed alongside it.
			JsonArray order = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("productId", product.productId);
            item.addProperty("num", years);
            item.addProperty("userCnt", userCount);
            order.add(item);
			showProgress(R.string.workflow_submiting_msg);
			StoreService3.createOrder(order, "CNY", payType, buyPro.endTime, discountPrice, orderSign, new LoadCallback<CreateOrderResult>() {
				
				@Override
				public void onSuccess(final CreateOrderResult tradeId) {
					AppLogger.info("BaseFragmentActivity", "tradeId=" + tradeId);
					if (isFinishing() || isActivityDestroyed()) return;
					ProfessionalSubmitOrderActivity.this.runOnUiThread(new Runnable() {
						public void run() {
                            onRefresh();
							if (tradeId != null && !TextUtils.isEmpty(tradeId.tradeId)) {
								 // The order is rebuilt with the returned tradeId, using the same
								 // price rule and the floor of 1 as buildOrder.
								 Order order = new Order();
								 if (discountExpired) {
									 order.price = years * product.price;
								}else {
									 order.price = years * product.price - discountPrice;
								}
				                 if (order.price <= 0) order.price = 1;
				                 
				                 order.num = years;
				                 order.tradeId = tradeId.tradeId;
				                 order.product = product;
				                 order.productId = product.productId;
				                 // Pay type 0 opens the payment screen and passes the pay types
				                 // the server asks to hide; any other type opens the success
				                 // screen, and both close this activity.
				                 if (payType == 0) {
				                	 AppRouter.StoreIntents.startPayment(ProfessionalSubmitOrderActivity.this,order,tradeId.hidePayTypes,MoaChatActivity.class);
				                     finish();
								} else {
				                	// 显示获取成功的界面
									Intent intent = new Intent(ProfessionalSubmitOrderActivity.this, GetContractSuccessActivity.class);
									ProfessionalSubmitOrderActivity.this.startActivity(intent);
									finish();
								}
							}else {
                                // A result without a tradeId counts as a failure, and the screen
                                // stays open for another attempt.
                                showCenterToastById(R.string.create_order_fail);
							}
						}
					});
				}
				
				@Override
				public void onError(final int errCode, final String errMsg) {
					if (isFinishing() || isActivityDestroyed()) return;
					ProfessionalSubmitOrderActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							onRefresh();

							//显示回调结果的错误消息
							showCenterToast(new ErrorMessages().resolveErrorMessage(ProfessionalSubmitOrderActivity.this, errCode, errMsg));
						}
					});
				}
			});
		}
    }

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// A result for request 1000 replaces the selected tier; userCount, product.price, the
		// person label and the total are all refreshed from it.
		if (1000 == requestCode && data != null) {
			selectedScaleItem = data.getParcelableExtra("enterprise_scale_selected");
            userCount = selectedScaleItem.userCount;
            product.price = selectedScaleItem.price;
            applyScaleItem(selectedScaleItem);
            updateTotalPrice();
		}
	}

	/**
	 * A listener that holds its dialog, pay type and activity in fields, which the creator must
	 * set before it is clicked; it dismisses the dialog, then submits with type 1 or falls back to
	 * 0.
	 */
	static class SubmitConfirmListener implements View.OnClickListener {
	    StoreBaseDialog dialog;
	    int payType;
	    ProfessionalSubmitOrderActivity activity;

	    @Override
	    public void onClick(View v) {
	        dialog.dismiss();
	        if (payType == 1) {
	            activity.submitOrder(1);
	        } else {
	            activity.submitOrder(0);
	        }
	    }
	}

	/**
	 * A listener that only dismisses the dialog in its field, which must be set before a click.
	 */
	static class DismissListener implements View.OnClickListener {
	    StoreBaseDialog dialog;
		  @Override
	    public void onClick(View v) {
	        dialog.dismiss();
	    }
	}
}
