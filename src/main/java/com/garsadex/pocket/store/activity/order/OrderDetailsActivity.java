/*
 * Shows one order's details from an OrderDetail parcel: the product's logo, name and short
 * description, the paid price, and labelled rows chosen by product type. parseIntentExtras reads
 * the parcel and closes the screen when it is missing. onResume2 finds the views. onLoadFinished2
 * then sets the product click handler and calls bindProduct, which fills the header and picks one
 * of three fill methods. Prices and cash coupon values are divided by 100 for display. Tapping the
 * product row opens that product's detail screen.
 */
package com.garsadex.pocket.store.activity.order;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.Invoice;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.OrderDetail;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.widget.OrderDetailsView;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.FormItem;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseScrollActivity {

    /**
     * Read from the intent extra; when it is null the activity finishes.
     */
    private OrderDetail orderDetail;

    private RelativeLayout productLayout;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private FormItem priceItem;
    private OrderDetailsView detailsView;

    /**
     * Currency symbol, read from resources on first use in bindProduct and cached after that.
     */
    private String currencySymbol;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_order_details;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    private void bindProduct() {
        Product product = orderDetail.product;
        Order order = orderDetail.order;
        Invoice invoice = orderDetail.invoice;
        // Without a product nothing is bound, not even the price row.
        if (product == null) {
            return;
        }
        // icon
        StoreAttachment attachment = product.getLogo();
        if (attachment != null) {
            loadPictureIntoView(StoreAttachment.toImPictureOrFile(attachment), iconView, true,
                    getResources().getColor(R.color.store_default_head_color),
                    getResources().getDimensionPixelSize(R.dimen.store_list_icon_width),
                    getResources().getDimensionPixelSize(R.dimen.store_list_icon_width));
        }
        nameView.setText(product.name);
        descView.setText(product.descS);
        // 价格
        String price = "";
        // -1 means the order has no price and leaves the amount blank. Otherwise, for example,
        // 12345 becomes 123.45 and is formatted with two decimals.
        if (order != null && order.getPrice() != -1) {
            price = MoneyFormatter.formatMoney(order.getPrice() / 100.0, 2);
        }
        // The row name is the cached symbol, then the amount, then a suffix that StoreTextHelper
        // builds from the order and product.
        priceItem.setName((currencySymbol == null ? (currencySymbol = getString(R.string.rmb_symbol)) : currencySymbol) + price + StoreTextHelper.getOrderSuffix(order, product, this));

        if (order != null) {
            // Types 1, 2 and 3 choose the simple, amount and group rows; any other type adds no
            // detail rows.
            switch (product.type) {
                case 1:
                    fillSimpleDetails(order, product);
                    break;
                case 2:
                    fillAmountDetails(order, product);
                    break;
                case 3:
                    fillGroupDetails(order, product);
                    break;
            }
        }
    }

    private String formatTime(long time) {
        // Builds a new formatter on each call, set to the app time zone, so payTime is shown to
        // the minute.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormat.setTimeZone(TimeUtils.getTimeZone());
        return simpleDateFormat.format(time);
    }

    private void fillSimpleDetails(Order order, Product product) {
        detailsView.addItem(getString(R.string.order_detail_order_id),order.orderId);
        detailsView.addItem(getString(R.string.order_detail_pay_time),formatTime(order.payTime));
        detailsView.addItem(getString(R.string.order_detail_amount),order.num + "");
        // Shows the payer's name unless ContactViewUtils reports the contact as deleted; in that
        // case a placeholder string is shown.
        detailsView.addItem(getString(R.string.order_detail_pay_person),!ContactViewUtils.isDeleted(order.contact) ? order.contact.name : getString(R.string.null_str));
        Coupon coupon = order.getCoupon();
        if (coupon != null) {
            // Coupon type 1 is a discount whose num is in tenths, so 85 is formatted from 8.5 with
            // one decimal. Any other type is cash in hundredths, so 500 is formatted from 5.00.
            String couponStr = coupon.type == 1 ? getString(R.string.discount_coupon_s_count, MoneyFormatter.formatMoney(coupon.num / 10.0, 1))
                    : getString(R.string.cash_coupon_s_yuan, MoneyFormatter.formatMoney(coupon.num / 100.0, 2));
            detailsView.addItem(getString(R.string.order_detail_conpon_used), couponStr);
        }
        detailsView.addItem(getString(R.string.order_detail_pay_amount),getString(R.string.n_s_yuan,MoneyFormatter.formatMoney(order.price / 100.0, 2)));
    }

    private void fillAmountDetails(Order order, Product product) {
        detailsView.addItem(getString(R.string.order_detail_order_id),order.orderId);
        detailsView.addItem(getString(R.string.order_detail_pay_time),formatTime(order.payTime));
        if (product != null && product.getFunction() == ProductType.MASS_TEXT) {
            if (order != null) {
                // For mass-text products the amount is num times getPeriodTimeNum; for example, 2
                // and 500 give 1000.
                detailsView.addItem(getString(R.string.order_detail_amount),(order.num * order.getPeriodTimeNum()) + "");
            } else {
                detailsView.addItem(getString(R.string.order_detail_amount),order.num + "");
            }
        } else {
            String unitStr = "";
            if (order != null) {
                unitStr = StoreTextHelper.getPeriodUnitWithCount(order.getPeriodTimeType(), this);
            }
            // Other products show the same product with the period unit from StoreTextHelper
            // appended, for example 1000 followed by that unit.
            detailsView.addItem(getString(R.string.x_unir_of_time),(order.num * order.getPeriodTimeNum()) + unitStr);
        }
        detailsView.addItem(getString(R.string.order_detail_pay_person),!ContactViewUtils.isDeleted(order.contact) ? order.contact.name : getString(R.string.null_str));
        Coupon coupon = order.getCoupon();
        if (coupon != null) {
            String couponStr = coupon.type == 1 ? getString(R.string.discount_coupon_s_count, MoneyFormatter.formatMoney(coupon.num / 10.0, 1))
                    : getString(R.string.cash_coupon_s_yuan, MoneyFormatter.formatMoney(coupon.num / 100.0, 2));
            detailsView.addItem(getString(R.string.order_detail_conpon_used), couponStr);
        }
        detailsView.addItem(getString(R.string.order_detail_pay_amount),getString(R.string.n_s_yuan,MoneyFormatter.formatMoney(order.price / 100.0, 2)));
    }

    private void fillGroupDetails(Order order, Product product) {
        detailsView.addItem(getString(R.string.order_detail_order_id),order.orderId);
        detailsView.addItem(getString(R.string.order_detail_pay_time),formatTime(order.payTime));
        // A missing person list counts as zero people.
        int size = order.personInfos == null ? 0 : order.personInfos.size();
        detailsView.addItem(getString(R.string.order_detail_count_of_people),getString(R.string.people_count,size));
        String unitStr = "";
        if (order != null) {
            unitStr = StoreTextHelper.getPeriodUnitWithCount(order.getPeriodTimeType(), this);
        }
        detailsView.addItem(getString(R.string.x_unir_of_time),(order.num * order.getPeriodTimeNum()) + unitStr);
        detailsView.addItem(getString(R.string.order_detail_pay_person),!ContactViewUtils.isDeleted(order.contact) ? order.contact.name : getString(R.string.null_str));
        Coupon coupon = order.getCoupon();
        if (coupon != null) {
            String couponStr = coupon.type == 1 ? getString(R.string.discount_coupon_s_count, MoneyFormatter.formatMoney(coupon.num / 10.0, 1))
                    : getString(R.string.cash_coupon_s_yuan, MoneyFormatter.formatMoney(coupon.num / 100.0, 2));
            detailsView.addItem(getString(R.string.order_detail_conpon_used), couponStr);
        }
        detailsView.addItem(getString(R.string.order_detail_pay_amount),getString(R.string.n_s_yuan,MoneyFormatter.formatMoney(order.price / 100.0, 2)));
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // The activity itself is the listener, and onClick routes the tap by id.
        productLayout.setOnClickListener(this);
        bindProduct();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The views are looked up here rather than in onCreate, so onLoadFinished2 depends on this
        // running first.
        productLayout = (RelativeLayout) findViewById(R.id.rl_product);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        priceItem = (FormItem) findViewById(R.id.fi_price);
        detailsView = (OrderDetailsView) findViewById(R.id.odv);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn
        };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.order_details);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        orderDetail =  (OrderDetail) intent.getParcelableExtra("extra_order_detail");
        // finish does not stop this method: the toast is shown, the error is logged and the intent
        // is still returned.
        if (orderDetail == null) {
            showToastById(R.string.order_details_not_exist);
            finish();
            AppLogger.error("OrderDetailsActivity", "tradeId == null");
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_product:
                // Opens the detail screen for the order's product; with no detail loaded the tap
                // does nothing.
                if (orderDetail != null) {
                    AppRouter.StoreIntents.startProductDetail(OrderDetailsActivity.this, orderDetail.product, null);
                }
                break;
            default:
                // Any other id goes to the base activity's handler.
                super.onClick(v);
        }
    }
}
