/*
 * Shows the signed-in user's purchase history as a paged list and lets them ask for an invoice on
 * each order. onLoadFinished2 caches layout sizes and the server time offset, then starts the
 * first page load. Three LoadCallbacks handle the results: the first load, a pull-down reload from
 * the start, and a pull-up append that continues from lastPayTime, the payTime of the last order
 * received. createItemView binds each row and picks one of three invoice states for its FormItem.
 * onValueClick and onActivityResult both mark an order as selected so its row shows the invoice as
 * being prepared.
 */
package com.garsadex.pocket.store.activity.order;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.Invoice;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.OrderDetail;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.InvoiceDetailDialog;
import com.garsadex.pocket.store.widget.InvoiceDialog;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.FormItem;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;
import java.util.TimeZone;

/**
 * 历史购买列表
 * 
 */
public class OrderListActivity extends BaseListActivity<OrderDetail> implements FormItem.OnValueClickListener {

    /** 最后时间 */
    private String lastPayTime = "";

    /** 字符串 空 */
    private String nullStr;

    /**
     * Set in onLoadFinished2 before any load starts, so every bind method below can rely on it.
     */
    private int formMargin;

    /**
     * Width given to the "ask for invoice" button in bindAskInvoice; read in onLoadFinished2.
     */
    private int btnWidth;

    private int btnHeight;

    /**
     * Server time minus local time, from ApplicationUtils; added to System.currentTimeMillis() so
     * dates are judged against server time.
     */
    private long timeOffset;

    /**
     * Stays null until the first row with a product logo is bound, and is then reused for every
     * row.
     */
    private Integer headColor;

    private Integer iconWidth;

    private TimeZone timeZone;

    /**
     * Both date formats are read from resources on first use inside createItemView and cached
     * here.
     */
    private String shortTimeFormat;

    private String fullTimeFormat;

    /**
     * Does nothing; the preparing and ask rows set it so that a recycled row stops carrying
     * detailClickListener from an earlier "sent" binding.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is the OrderDetail that bindInvoiceSent stored, so only rows in the sent
            // state open the shipping-tracking list.
            Object tag = v.getTag();
            if (tag instanceof OrderDetail) {
                OrderDetail od = (OrderDetail) tag;
                AppRouter.StoreIntents.startExpressDetailList(OrderListActivity.this, od.getTrackingId(), od.getTime(),
                        od.getAddressee(), od.getPhoneNumber());
            }
        };
    };

    /**
     * 第一页的回调
     * 
     */
    private LoadCallback<List<OrderDetail>> firstPageCallback = new LoadCallback<List<OrderDetail>>() {

        @Override
        public void onSuccess(final List<OrderDetail> datas) {
            // Loads finish off the UI thread, so the result is posted to it, and it is dropped if
            // the activity is already gone.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    showRefreshView();
                    if (datas != null && datas.size() > 0) {
                        // A non-empty page moves the cursor forward before it replaces the list.
                        lastPayTime = findLastPayTime(datas);
                        setData(datas);

                    } else {
                        // An empty first page passes postLoadingState(true) instead of setting
                        // data.
                        postLoadingState(true);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode, final String errorMsg) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    // Unlike the other two callbacks, this one shows no toast; it calls
                    // setProgressVisible(true), which onRetryClicked later undoes.
                    showRefreshView();
                    setProgressVisible(true);
                }
            });
        }
    };

    /**
     * 刷新订单列表的回调
     * 
     */
    private LoadCallback<List<OrderDetail>> refreshCallback = new LoadCallback<List<OrderDetail>>() {

        @Override
        public void onSuccess(final List<OrderDetail> datas) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    completePullDown();
                    // The list is cleared before the new first page is applied, so a reload never
                    // keeps rows from before.
                    clearData();
                    if (datas != null && datas.size() > 0) {
                        lastPayTime = findLastPayTime(datas);
                        setData(datas);
                    } else {
                        postLoadingState(true);
                    }

                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errorMsg) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    completePullDown();
                    // A message from the server is preferred; otherwise ErrorMessages turns the
                    // error code into a toast.
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showToast(errorMsg);
                    } else {
                        new ErrorMessages().showErrorToast(OrderListActivity.this, errorCode);
                    }
                }
            });
        }
    };

    /**
     * 加载下一页的回调
     * 
     */
    private LoadCallback<List<OrderDetail>> loadMoreCallback = new LoadCallback<List<OrderDetail>>() {

        @Override
        public void onSuccess(final List<OrderDetail> datas) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    completePullUp();
                    // An empty page appends nothing and leaves lastPayTime as it was.
                    if (datas != null && datas.size() > 0) {
                        lastPayTime = findLastPayTime(datas);
                        // Appends after the existing rows instead of replacing them, which is what
                        // lets the list keep growing page by page.
                        addAllAndRefresh(datas);
                    }

                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errorMsg) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    completePullUp();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showToast(errorMsg);
                    } else {
                        new ErrorMessages().showErrorToast(OrderListActivity.this, errorCode);
                    }
                }
            });
        }
    };

    /**
     * 从订单列表中取最后一条的payTime
     */
    private String findLastPayTime(List<OrderDetail> datas) {
        // Walks backwards from the end and returns the payTime of the last entry that has an
        // order. For example, with three entries where the third has a null order, the second
        // entry's payTime is used. The value is turned into a string by concatenation.
        int i = datas.size() - 1;
        while (i >= 0) {
            OrderDetail o = datas.get(i);
            if (o != null && o.order != null) {
                return o.order.payTime + "";
            }
            i--;
        }
        // Reached only when no entry has an order. The entry is logged and "" is returned, which
        // makes the next load-more request send the same empty cursor that the first page uses.
        if (i < 0) {
            AppLogger.info("OrderListActivity", "Data error  data =  " + datas);
        }
        return "";
    };

    /**
     * 加载完毕
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Sizes and time settings are read before loadFirstPage, because rows can be bound as soon
        // as data arrives.
        initPullRefreshMode();

        Resources res = getResources();
        formMargin = res.getDimensionPixelSize(R.dimen.public_form_margin);
        btnWidth = res.getDimensionPixelSize(R.dimen.store_order_item_btn_width);
        btnHeight = res.getDimensionPixelSize(R.dimen.store_order_item_btn_height);

        timeOffset = ApplicationUtils.getServerTimeOffset();
        timeZone = TimeUtils.getTimeZone();

        loadFirstPage();
    };

    @Override
    protected boolean isScrollLoadEnabled() {
        return true;
    };

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    };

    private void loadFirstPage() {
        // Hides the frame's loading state before the load starts; it is called again with true if
        // the first page comes back empty.
        if (isFrameShowing()) {
            postLoadingState(false);
        }
        showLoadingView();
        // An empty cursor asks the service for the newest orders, 15 at a time.
        String lastPayTime1 = "";
        int pageSize = 15;
        StoreService3.loadOrders(lastPayTime1, pageSize, firstPageCallback);
    }

    private void loadNextPage() {
        // Despite its name, this reloads from the start with an empty cursor, and refreshCallback
        // replaces the list.
        String lastPayTime1 = "";
        int pageSize = getPageSize();
        StoreService3.loadOrders(lastPayTime1, pageSize, refreshCallback);
    }

    private void refreshOrders() {
        // Continues from the payTime of the last order shown; loadMoreCallback appends the result.
        String lastTime = lastPayTime;
        int pageSize = 15;
        StoreService3.loadOrders(lastTime, pageSize, loadMoreCallback);
    }

    private int getPageSize() {
        return 15;
    }

    @Override
    protected void onPullDownRefresh() {
        // Pull-down restarts from the first page, while pull-up on the next method continues from
        // the cursor.
        loadNextPage();
    }

    @Override
    protected void onPullUpRefresh() {
        refreshOrders();
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        // Clears the progress state left by firstPageCallback.onError before trying the first page
        // again.
        setProgressVisible(false);
        loadFirstPage();
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] { ImageButton.class, R.drawable.new_back_btn };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.history_of_buy);
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.no_order);
    }

    /**
     * 创建ViewHolder
     */
    @Override
    protected View createItemView(int position, View view, ViewGroup parent, LayoutInflater inflater) {
        // Standard holder recycling: child views are looked up once per inflated row and kept in
        // the tag afterwards.
        ViewHolder vh = null;
        if (view == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.item_order_item, null);
            vh.icon = (ImageView) view.findViewById(R.id.iv_icon);
            vh.nameText = (TextView) view.findViewById(R.id.tv_name);
            vh.timeText = (TextView) view.findViewById(R.id.tv_time);
            vh.stateItem = (FormItem) view.findViewById(R.id.fi_state);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        OrderDetail od = getItem2(position);
        Product product = od.product;
        Order order = od.order;
        Invoice invoice = od.invoice;

        /* 显示产品图片 start */
        if (product != null) {
            StoreAttachment logo = product.getLogo();
            if (logo != null) {
                if (headColor == null) {
                    headColor = getResources().getColor(R.color.store_default_head_color);
                }
                if (iconWidth == null) {
                    iconWidth = getResources().getDimensionPixelSize(R.dimen.store_list_icon_width);
                }
                // Loaded at iconWidth × iconWidth with headColor as the placeholder colour;
                // nothing is loaded when the product or its logo is null.
                loadPictureIntoView(StoreAttachment.toImPictureOrFile(logo), vh.icon, true, headColor, iconWidth, iconWidth);
            }
        }

        /* 显示 联系人姓名 + 日期 */
        String timeText = "";
        String name;
        String timeInfo;
        if (order != null) {
            // A deleted contact is shown with the null_str text instead of the contact's name.
            if (!ContactViewUtils.isDeleted(order.contact)) {
                name = order.contact.name;
            } else {
                if (nullStr == null) {
                    nullStr = getString(R.string.null_str);
                }
                name = nullStr;
            }
            // Both formats and the server-adjusted current time are passed, so formatTime decides
            // which format suits payTime.
            timeInfo = TimeUtils.formatTime(order.payTime,
                    shortTimeFormat == null ? (shortTimeFormat = getString(R.string.time_format_M_d_Chinese)) : shortTimeFormat,
                    fullTimeFormat == null ? (fullTimeFormat = getString(R.string.time_format_yyyy_M_d_Chinese)) : fullTimeFormat,
                    timeZone, System.currentTimeMillis() + timeOffset);
            timeText = getString(R.string.who_bought_on_xxx, name) + " " + timeInfo;

            vh.timeText.setText(timeText);
        } else {
            vh.timeText.setText(timeText);
        }

        String prodName = product != null ? product.name : "";
        vh.nameText.setText(prodName);
        // Price is stored in cents: a price of 12345 becomes 123.45, formatted with 2 decimals;
        // rows without an order get an empty label.
        vh.stateItem.setName(order != null ? getString(R.string.pay_for_n_rmb, MoneyFormatter.format(order.price / 100.0, 2)) : "");
        // selected is set in this activity right after an invoice request, so the row shows "being
        // prepared" whatever stat the server last reported.
        if (od.selected) {
            bindInvoicePreparing(vh, od);
        } else if (invoice != null) {
            // Status 0–1 lets the user ask for an invoice, 2–3 shows it being prepared and 4 shows
            // it as sent. Other values show it being prepared.
            int stat = od.getStat();
            switch (stat) {
            case 0:
            case 1:
                bindAskInvoice(vh, od);
                break;
            case 2:
            case 3:
            default:
                bindInvoicePreparing(vh, od);
                break;
            case 4:
                bindInvoiceSent(vh, od);
                break;
            }

        } else {
            // Orders without an invoice record always offer the ask button.
            bindAskInvoice(vh, od);
        }

        return view;
    }

    /**
     * Each bind method sets every FormItem property it touches, because a recycled row may still
     * hold the settings of another state. This one shows a fixed-size, selected button that calls
     * onValueClick with the row's OrderDetail.
     */
    private void bindAskInvoice(ViewHolder vh, OrderDetail od) {
        vh.stateItem.setValue(R.string.ask_for_invoice);
        vh.stateItem.setValueSelected(true);
        vh.stateItem.setValueClickListener(OrderListActivity.this, od);
        vh.stateItem.setSecondaryIconVisible(false);
        vh.stateItem.setTag(null);
        vh.stateItem.setOnClickListener(emptyClickListener);
        vh.stateItem.setBackgroundColor(Color.WHITE);
        vh.stateItem.setContentPaddingRight(0);
        vh.stateItem.setValueMargins(formMargin, formMargin);
        vh.stateItem.setValueSize(btnWidth, btnHeight);
    }

    private void bindInvoicePreparing(ViewHolder vh, OrderDetail od) {
        vh.stateItem.setValue(R.string.invoice_being_prepared);
        vh.stateItem.setValueSelected(false);
        // Removing the value click listener means a recycled ask-button row can no longer start a
        // request.
        vh.stateItem.setValueClickListener(null, null);
        vh.stateItem.setSecondaryIconVisible(false);
        vh.stateItem.setTag(null);
        vh.stateItem.setOnClickListener(emptyClickListener);
        vh.stateItem.setBackgroundColor(Color.WHITE);
        vh.stateItem.setContentPaddingRight(formMargin);
        vh.stateItem.setValueMargins(0, 0);
        vh.stateItem.setValueSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void bindInvoiceSent(ViewHolder vh, OrderDetail od) {
        vh.stateItem.setValue(R.string.invoice_sent);
        vh.stateItem.setValueSelected(false);
        vh.stateItem.setValueClickListener(null, null);
        vh.stateItem.setSecondaryIconVisible(true);
        // The tag and detailClickListener work together: the click handler reads this OrderDetail
        // back from the tag.
        vh.stateItem.setTag(od);
        vh.stateItem.setOnClickListener(detailClickListener);
        vh.stateItem.setBackgroundResource(R.drawable.list_selector);
        vh.stateItem.setContentPaddingRight(formMargin);
        vh.stateItem.setValueMargins(0, 0);
        vh.stateItem.setValueSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onValueClick(View button, Object obj) {
        // obj is the OrderDetail registered in bindAskInvoice; a null order is refused with a
        // toast, because tradeId is needed below.
        final OrderDetail od = (OrderDetail) obj;
        if (od == null) {
            showToast(R.string.data_is_null);
            AppLogger.info("OrderListActivity", "od == null ");
            return;
        }
        if (od.order == null) {
            showToast(R.string.data_is_null);
            AppLogger.info("OrderListActivity", "od.order == null ");
            return;
        }
        // 先判断增值发票，再判断普通发票
        final DomainInfo domainInfo = AccountService.getDomainInfo();
        // VAT invoice details are checked first; they are used only when valid and with a complete
        // address.
        if (domainInfo != null && domainInfo.isValid() && domainInfo.isAddressComplete()) {
            final InvoiceDialog dialog = StoreTextHelper.createValueAddedInvoiceDialog(this, domainInfo);
            dialog.setRightClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!checkNetworkAvailable()) {
                        return;
                    }
                    String beneficiary = "";
                    // Right button submits at once: type 2 with businessType 2 for VAT. The row is
                    // marked selected and redrawn without waiting for a reply.
                    int type = 2;
                    int businessType = 2;
                    DomainInfo vatDomainInfo1 = domainInfo;
                    StoreService3.askForInvoice(beneficiary, od.order.tradeId, type, businessType, vatDomainInfo1);
                    od.selected = true;
                    dialog.dismiss();
                    notifyDataChanged();
                }
            });
            dialog.setLeftClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // Left button opens the invoice form to edit the details first; its result
                    // returns via request code 10300 to onActivityResult.
                    AppRouter.StoreIntents.startAskforInvoice(OrderListActivity.this, od.order.tradeId, true, 2,
                            true, 10300);
                }
            });
            dialog.show();
        } else {
            final InvoiceDetail invoiceDetail = AccountService.getInvoiceDetail();
            if (invoiceDetail != null && invoiceDetail.isValid() && invoiceDetail.isAddressComplete()) {
                final InvoiceDetailDialog invoiceDialog = StoreTextHelper.createInvoiceDialog(this, invoiceDetail);

                invoiceDialog.setRightClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!checkNetworkAvailable()) {
                            return;
                        }
                        String beneficiary = "";
                        int type = 2;
                        // Same flow as the VAT dialog, but with businessType 1 and the ordinary
                        // invoice details.
                        int businessType = 1;
                        InvoiceDetail invoice1 = invoiceDetail;
                        StoreService3.askForInvoice(beneficiary, od.order.tradeId, type, businessType, invoice1);
                        od.selected = true;
                        invoiceDialog.dismiss();
                        notifyDataChanged();
                    }
                });
                invoiceDialog.setLeftClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        invoiceDialog.dismiss();
                        AppRouter.StoreIntents.startAskforInvoice(OrderListActivity.this, od.order.tradeId, true, 1,
                                true, 10300);
                    }
                });
                invoiceDialog.show();
            } else {
                // Neither set of details is complete, so the form opens directly. Type is 2 if VAT
                // info is valid but its address is incomplete; otherwise it is 1.
                int type = (domainInfo != null && domainInfo.isValid()) ? 2 : 1;
                AppRouter.StoreIntents.startAskforInvoice(this, od.order.tradeId, true, type, true, 10300);
            }
        }
    }

    /**
     * 将已申请发票的订单置为发票准备中状态
     * 
     */
    private void handleInvoiceResult(Intent data) {
        // Finds the order by the trade ID that the invoice form returns, marks only the first
        // match and redraws once.
        String tradeId = data.getStringExtra("extra_trade_id");
        if (tradeId != null) {
            for (int i = 0; i < getCount2(); i++) {
                OrderDetail od = getItem2(i);
                if (od.order != null && tradeId.equals(od.order.tradeId)) {
                    od.selected = true;
                    notifyDataChanged();
                    break;
                }
            }
        } else {
            AppLogger.info("OrderListActivity", "afterAskForInvoice:  tradeId == null");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 10300 is handled here; any non-OK result goes
        // to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 10300:
                handleInvoiceResult(data);
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewsCount = getListHeaderCount();
        // ListView positions count header rows, so they are subtracted: with 1 header, position 3
        // opens item 2. Positions past the data are only logged.
        if (position - headerViewsCount < getCount2()) {
            AppRouter.StoreIntents.startOrderDetail(OrderListActivity.this, getItem2(position - headerViewsCount));
        } else {
            AppLogger.info("OrderListActivity", "headerViewsCount = " + headerViewsCount + ",  position = " + position + ", getCount() = "
                    + getCount2());
        }
    }

    /**
     * ViewHolder
     * 
     */
    private class ViewHolder {
        ImageView icon;

        TextView nameText;

        TextView timeText;

        FormItem stateItem;
    }
}
