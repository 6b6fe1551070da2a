/*
 * Shows one purchase order in detail from an OrderDetail passed in the intent: product icon, name,
 * summary, paid price and a list of order fields. parseIntent reads the extra and closes the
 * screen when it is absent, bindViews finds the views, and initData then wires the product row and
 * fills the page. Which order fields appear depends on the product type, and prices are held in
 * hundredths of a yuan and shown with two decimals. Tapping the product row opens that product's
 * detail screen.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.common.ValueUtils;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.store.entity.Invoice;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.OrderDetail;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductKind;
import com.garsadex.pocket.store.util.InvoiceDialogFactory;
import com.garsadex.pocket.store.widget.OrderDetailsView;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.FormItem;
import com.garsadex.pocket.utils.CalendarUtils;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;

/**
 * 订单详情页面
 * 
 */
public class OrderDetailsActivity extends BaseScrollActivity {

    /** 商品信息的布局 */
    private RelativeLayout productLayout;
    /** 商品icon */
    private ImageView iconView;
    /** 商品名 */
    private TextView nameView;
    /** 商品简介 */
    private TextView descView;
    /** 支付价格 */
    private FormItem priceItem;
    /** 订单信息详情 */
    private OrderDetailsView detailsView;
    /** 订单信息及票据的状态 */
    private OrderDetail orderDetail;
    /** 货币符号 */
    private String rmbSymbol;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    /**
     * Fills the header from the product, then adds field rows only when the order exists too; with
     * no product nothing is filled.
     */
    private void showOrderInfo() {
        Product pro = orderDetail.product;
        Order order = orderDetail.order;
        Invoice invoice = orderDetail.invoice;
        if (pro != null) {
            StoreAttachment attach = pro.getIcon();
            if (attach != null) {
                // Loads the middle-size form of the icon at the list icon width for both sides,
                // with the default head colour as placeholder.
                StoreAttachment middle = StoreAttachment.toMiddleSize(attach);
                loadImage(middle, iconView, true, getResources().getColor(R.color.store_default_head_color),
                        getResources().getDimensionPixelSize(R.dimen.store_list_icon_width),
                        getResources().getDimensionPixelSize(R.dimen.store_list_icon_width));
            }
            nameView.setText(pro.name);
            descView.setText(pro.descS);
            // An actual price of -1 leaves the amount empty, so the price line is just the
            // currency symbol followed by the suffix; an actual price of 12345 gives "123.45".
            String pricePaid = "";
            if (order != null && order.getActualPrice() != -1) {
                pricePaid = MoneyFormatter.formatDecimal((((double) order.getActualPrice()) / 100), 2);
            }
            // The currency symbol is read from resources on first use and cached in rmbSymbol for
            // later calls.
            priceItem.setName(new StringBuilder(rmbSymbol == null ? (rmbSymbol = getString(R.string.rmb_symbol)) : rmbSymbol).append(pricePaid)
                    .append(InvoiceDialogFactory.getPriceSuffix(order, pro, this)).toString());
            if (order != null) {
                // Types 1, 2 and 3 pick the standard, mass and group rows; any other type adds no
                // rows below the price.
                switch (pro.type) {
                case 1:
                    fillStandardFields(order, pro);
                    break;
                case 2:
                    fillMassFields(order, pro);
                    break;
                case 3:
                    fillGroupFields(order, pro);
                    break;
                }
            }
        }
    }

    /**
     * Formats epoch milliseconds as year-month-day hour:minute in the time zone from
     * CalendarUtils, with a new formatter on each call.
     */
    private String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(CalendarUtils.getTimeZone());
        return format.format(time);
    }

    /**
     * Rows are order id, pay time, number bought, payer (or the null placeholder when there is no
     * payer) and the total price converted from hundredths to yuan.
     */
    private void fillStandardFields(Order order, Product pro) {
        detailsView.addItem(getString(R.string.order_detail_order_id), order.orderId);
        detailsView.addItem(getString(R.string.order_detail_pay_time), formatTime(order.payTime));
        detailsView.addItem(getString(R.string.order_detail_amount), order.num + "");
        detailsView.addItem(getString(R.string.order_detail_pay_person), ValueUtils.isNull(order.payer) ? getString(R.string.null_str) : order.payer.name);
        detailsView.addItem(getString(R.string.order_detail_pay_amount), getString(R.string.n_s_yuan, MoneyFormatter.formatDecimal((((double) order.price) / 100), 2)));
    }

    private void fillMassFields(Order order, Product pro) {
        detailsView.addItem(getString(R.string.order_detail_order_id), order.orderId);
        detailsView.addItem(getString(R.string.order_detail_pay_time), formatTime(order.payTime));
        // Products that are not mass-text show the total quantity with its unit text, e.g. num 2
        // with 500 per unit gives 1000 followed by the unit; mass-text products show the same
        // total without a unit.
        if (pro == null || pro.getKind() != ProductKind.MASS_TEXT) {
            String invoice = "";
            if (order != null) {
                invoice = InvoiceDialogFactory.getUnitText(order.getUnit(), this);
            }
            detailsView.addItem(getString(R.string.x_unir_of_time), order.num * order.getQuantityPerUnit() + invoice);
        } else {
            if (order != null) {
                detailsView.addItem(getString(R.string.order_detail_amount), (order.num * order.getQuantityPerUnit()) + "");
            } else {
                detailsView.addItem(getString(R.string.order_detail_amount), order.num + "");
            }
        }
        detailsView.addItem(getString(R.string.order_detail_pay_person), ValueUtils.isNull(order.payer) ? getString(R.string.null_str) : order.payer.name);
        detailsView.addItem(getString(R.string.order_detail_pay_amount), getString(R.string.n_s_yuan, MoneyFormatter.formatDecimal((((double) order.price) / 100), 2)));
    }

    private void fillGroupFields(Order order, Product pro) {
        detailsView.addItem(getString(R.string.order_detail_order_id), order.orderId);
        detailsView.addItem(getString(R.string.order_detail_pay_time), formatTime(order.payTime));
        // The head count is the size of order.members, or 0 when that list is null.
        detailsView.addItem(getString(R.string.order_detail_count_of_people), getString(R.string.people_count, order.members != null ? order.members.size() : 0));
        String invoice = "";
        if (order != null) {
            invoice = InvoiceDialogFactory.getUnitText(order.getUnit(), this);
        }
        detailsView.addItem(getString(R.string.x_unir_of_time), order.num * order.getQuantityPerUnit() + invoice);
        detailsView.addItem(getString(R.string.order_detail_pay_person), ValueUtils.isNull(order.payer) ? getString(R.string.null_str) : order.payer.name);
        detailsView.addItem(getString(R.string.order_detail_pay_amount), getString(R.string.n_s_yuan, MoneyFormatter.formatDecimal((((double) order.price) / 100), 2)));
    }

    @Override
    protected void initData() {
        super.initData();
        // productLayout is assigned in bindViews, so the views must be bound before this runs; its
        // clicks go to onClick below.
        productLayout.setOnClickListener(this);

        showOrderInfo();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        productLayout = (RelativeLayout) findViewById(R.id.rl_product);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        priceItem = (FormItem) findViewById(R.id.fi_price);
        detailsView = (OrderDetailsView) findViewById(R.id.odv);
    }

    @Override
    protected Object[] getTitleBarArgs() {
        return new Object[] { ImageButton.class, R.drawable.new_back_btn };
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.order_details);
    }

    @Override
    protected Intent parseIntent(Intent intent) {
        super.parseIntent(intent);
        orderDetail = intent.getParcelableExtra("extra_order_detail");
        // A missing detail shows a message, closes the screen and logs the event.
        if (orderDetail == null) {
            showToast(R.string.order_details_not_exist);
            finish();
            AppLogger.info("OrderDetailsActivity", "tradeId == null");
        }
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.rl_product:
            // Checked because orderDetail stays null when the extra was missing.
            if (orderDetail != null) {
                ActivityRouter.store.openProductDetail(this, orderDetail.product);
            }
            break;
        default:
            // Every other view id is handled by the base class.
            super.onClick(view);
        }
    }
}
