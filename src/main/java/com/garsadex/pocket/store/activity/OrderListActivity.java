/*
 * Shows the user's purchase history in pages and lets each order ask for an invoice. Pages of 15
 * orders come from InvoiceService.loadOrders with a cursor: an empty string asks for the newest
 * orders, and lastPayTime, the pay time of the last order loaded, asks for the next page. Initial
 * load, pull-to-refresh and load-more each have their own callback, which posts to the UI thread
 * and drops the result if the screen is gone. Each row shows icon, buyer and relative purchase
 * date, price and an invoice state; the request button goes through a saved invoice template or
 * the request form, and a returned result marks the row as asked.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppContextHolder;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.common.ValueUtils;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.store.callback.InvoiceCallback;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.entity.Invoice;
import com.garsadex.pocket.store.entity.InvoiceDetail;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.OrderDetail;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.service.DefaultInvoiceFactory;
import com.garsadex.pocket.store.service.InvoiceService;
import com.garsadex.pocket.store.util.InvoiceDialogFactory;
import com.garsadex.pocket.store.widget.DomainInfoDialog;
import com.garsadex.pocket.store.widget.InvoiceDetailDialog;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.FormItem;
import com.garsadex.pocket.utils.CalendarUtils;
import com.garsadex.procuratorate.R;

import java.util.List;
import java.util.TimeZone;

/**
 * 购买历史列表
 * 
 */
public class OrderListActivity extends BaseListActivity<OrderDetail> implements FormItem.OnButtonClickListener {

    /** item行使用缓存的时间变化格式 */
    private String shortTimeFormat;
    /** item行使用缓存的时间变化格式 */
    private String longTimeFormat;
    /** item行使用缓存的时区信息 */
    private TimeZone timeZone;
    /** item 行使用缓存的时间偏移时差 */
    private long timeOffset;
    /** 表单中元素（button）之间的间隔 */
    private int formMargin;
    /** button宽度 */
    private int buttonWidth;
    /** button高度 */
    private int buttonHeight;
    /** 最后一条订单记录的支付时间(为空的时候，从最新的即获取) */
    private String lastPayTime = "";
    /** item行使用缓存的图标宽度 */
    private Integer iconWidth;
    /** item行使用缓存的默认图标颜色 */
    private Integer headColor;
    /** item行使用名字为空的提示 */
    private String nullName;

    /** 无操作的单击监听 */
    private View.OnClickListener noopListener = new View.OnClickListener() {

        // Set on rows that have no detail to open, so a recycled row that was once clickable no
        // longer reacts.
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    /** 查看已寄出发票详情的监听器 */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only sent-state rows get this listener, and they carry their OrderDetail as the view
            // tag.
            Object tag = view.getTag();
            if (tag instanceof OrderDetail) {
                OrderDetail od = (OrderDetail) tag;
                ActivityRouter.store.openInvoiceDetail(OrderListActivity.this, od.getTradeId(), od.getInvoiceType(), od.getInvoiceInfo(), od.getExpressInfo());
            }
        }
    };

    /** 初始加载的交易记录回调 */
    private InvoiceCallback<List<OrderDetail>> initialLoadCallback = new InvoiceCallback<List<OrderDetail>>() {

        @Override
        public void onSuccess(final List<OrderDetail> data) {
            // Results are posted to the UI thread before any view or the list is touched.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Skips the update once the activity is destroyed or finishing, so a late
                    // reply does not touch released views.
                    if (hasDestroyed() || isFinishing()) {
                        return;
                    }
                    hideLoadingView();
                    // A non-empty page moves the cursor to its last pay time and replaces the
                    // list; a null or empty page shows the empty view.
                    if (data != null && data.size() > 0) {
                        lastPayTime = getLastPayTime(data);
                        setItems(data);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }

        @Override
        public void onError(int errCode, String errMessage) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (hasDestroyed() || isFinishing()) {
                        return;
                    }
                    hideLoadingView();
                    // A failed first load shows the error view, from which onReloadRequested
                    // starts the first load again.
                    showErrorView(true);
                }
            });
        }
    };

    /** 刷新回调 */
    private InvoiceCallback<List<OrderDetail>> refreshCallback = new InvoiceCallback<List<OrderDetail>>() {

        @Override
        public void onSuccess(final List<OrderDetail> data) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (hasDestroyed() || isFinishing()) {
                        return;
                    }
                    finishRefresh();
                    // Paging is reset before the fresh first page replaces the items, so load-more
                    // starts over from this page.
                    resetPaging();

                    if (data != null && data.size() > 0) {
                        lastPayTime = getLastPayTime(data);
                        setItems(data);
                    } else {
                        showEmptyView(true);
                    }
                }
            });

        }

        @Override
        public void onError(final int errCode, final String errMessage) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (hasDestroyed() || isFinishing()) {
                        return;
                    }
                    finishRefresh();
                    // A server message is shown as it is; without one, the error code is passed to
                    // ErrorHandler.
                    if (!TextUtils.isEmpty(errMessage)) {
                        showMessage(errMessage);
                    } else {
                        new ErrorHandler().showError(OrderListActivity.this, errCode);
                    }
                }
            });

        }
    };

    /** 加载更多回调 */
    private InvoiceCallback<List<OrderDetail>> loadMoreCallback = new InvoiceCallback<List<OrderDetail>>() {

        @Override
        public void onSuccess(final List<OrderDetail> data) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (hasDestroyed() || isFinishing()) {
                        return;
                    }
                    finishLoadMore();
                    // A non-empty page advances the cursor and is appended; a null or empty page
                    // stops further load-more requests.
                    if (data != null && data.size() > 0) {
                        lastPayTime = getLastPayTime(data);
                        appendItems(data);
                    } else {
                        setHasMore(false);
                    }
                }
            });

        }

        @Override
        public void onError(final int errCode, final String errMessage) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (hasDestroyed() || isFinishing()) {
                        return;
                    }
                    finishLoadMore();
                    if (!TextUtils.isEmpty(errMessage)) {
                        showMessage(errMessage);
                    } else {
                        new ErrorHandler().showError(OrderListActivity.this, errCode);
                    }
                }
            });
        }

    };

    /**
     * 获取最后一条订单记录的支付时间
     */
    private String getLastPayTime(List<OrderDetail> data) {
        // Walks back from the end to the last entry that has an order; e.g. if the last two
        // entries of a page lack orders, the third from the end supplies the cursor, returned as a
        // decimal string.
        String result;
        int i = data.size() - 1;
        for (; i >= 0; i--) {
            OrderDetail detail = data.get(i);
            if (detail != null && detail.order != null) {
                result = detail.order.payTime + "";
                return result;
            }
        }
        // Reached only when no entry had an order; the data is logged and the empty result is
        // returned as the cursor.
        if (i < 0) {
            AppLogger.info("OrderListActivity", "Data error  data =  " + data);
        }
        return "";
    }

    @Override
    protected void initData() {
        super.initData();
        // The list is set up and the resources, server time offset and time zone are cached before
        // loadFirstPage, so rows bound once data arrives find them already set.
        setupList();
        Resources res = getResources();
        formMargin = res.getDimensionPixelSize(R.dimen.public_form_margin);
        buttonWidth = res.getDimensionPixelSize(R.dimen.store_order_item_btn_width);
        buttonHeight = res.getDimensionPixelSize(R.dimen.store_order_item_btn_height);
        // Read once here and reused by every row when judging relative dates.
        timeOffset = AppContextHolder.getServerTimeOffset();
        timeZone = CalendarUtils.getTimeZone();
        loadFirstPage();
    }

    @Override
    protected boolean isRefreshable() {
        return true;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    /** 加载第一页 */
    private void loadFirstPage() {
        // Clears an empty view left from an earlier attempt before the loading view shows.
        if (isEmptyViewShown()) {
            showEmptyView(false);
        }
        showLoadingView();
        // The first page uses the empty cursor and the same size of 15 as getPageSize.
        InvoiceService.loadOrders("", 15, initialLoadCallback);
    }

    /** 刷新第一页 */
    private void refreshFirstPage() {
        // A refresh asks for the newest page again, handled by refreshCallback.
        InvoiceService.loadOrders("", getPageSize(), refreshCallback);
    }

    /** 更多 */
    private void loadMore() {
        // Uses the cursor from the last successful load; it is empty if that load had no orders.
        String time = lastPayTime;
        InvoiceService.loadOrders(time, 15, loadMoreCallback);
    }

    /** 每一页的数量 */
    private int getPageSize() {
        return 15;
    }

    @Override
    protected void onRefreshRequested() {
        refreshFirstPage();
    }

    @Override
    protected void onLoadMoreRequested() {
        loadMore();
    }

    @Override
    protected void onReloadRequested() {
        // Hides the error view, then repeats the first load with its loading view.
        super.onReloadRequested();
        showErrorView(false);
        loadFirstPage();
    }

    @Override
    protected Object[] getTitleBarArgs() {
        return new Object[] { ImageButton.class, R.drawable.new_back_btn };
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.history_of_buy);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_order);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder holder;
        // Rows are recycled: a new row inflates the layout and keeps its views in a ViewHolder
        // tag, and a reused row takes them back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_order_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.stateItem = (FormItem) convertView.findViewById(R.id.fi_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OrderDetail od = getItem(position);
        // The row reads product and order without null checks, so every list item must carry both.
        Product pro = od.product;
        Order order = od.order;
        Invoice invoice = od.invoice;

        // icon
        StoreAttachment attach = pro.getIcon();
        // The default colour and icon width are read from resources on first use and cached in
        // their fields for later rows.
        if (attach != null) {
            StoreAttachment middle = StoreAttachment.toMiddleSize(attach);
            if (headColor == null) {
                headColor = getResources().getColor(R.color.store_default_head_color);
            }
            if (iconWidth == null) {
                iconWidth = getResources().getDimensionPixelSize(R.dimen.store_list_icon_width);
            }
            loadImage(middle, holder.iconView, true, headColor, iconWidth, iconWidth);
        }

        // time && name
        String time = getString(R.string.who_bought_on_xxx, ValueUtils.isNull(order.payer) ? (nullName == null ? (nullName = getString(R.string.null_str)) : nullName) : order.payer.name)
                + " ";
        // The text built above is the payer name, or the cached null placeholder when there is no
        // payer, plus a space; the pay time is appended to it below.
        long timeMillis = order.payTime;
        // Passes the short and long date formats, both cached on first use, the cached zone and
        // the current server time (device clock plus the offset); which format applies is decided
        // by CalendarUtils.
        String timeString = CalendarUtils.formatRelativeDate(timeMillis, shortTimeFormat == null ? (shortTimeFormat = getString(R.string.time_format_M_d_Chinese))
                : shortTimeFormat,
                longTimeFormat == null ? (longTimeFormat = getString(R.string.time_format_yyyy_M_d_Chinese)) : longTimeFormat, timeZone,
                System.currentTimeMillis() + timeOffset);
        time += timeString;
        holder.timeView.setText(time);

        // product name
        holder.nameView.setText(pro.name);

        // state
        holder.stateItem.setName(getString(R.string.pay_for_n_rmb, MoneyFormatter.formatDecimal((((double) order.price) / 100), 2)));
        // The local invoiceAsked flag wins over the invoice state, so a row asked during this
        // session shows preparing at once.
        if (od.invoiceAsked) {
            bindPreparingState(holder, od);
        } else {
            if (invoice != null) {
                // States 0–1 offer the request button, 2–3 show preparing and 4 shows sent. Any
                // other state is shown as preparing, without a button or click target.
                switch (od.getInvoiceState()) {
                case 0:
                case 1:
                    bindAskInvoiceState(holder, od);
                    break;
                case 2:
                case 3:
                default:
                    bindPreparingState(holder, od);
                    break;
                case 4:
                    bindSentState(holder, od);
                    break;
                }
            } else {
                // Without invoice data the row offers the request button.
                bindAskInvoiceState(holder, od);
            }
        }
        return convertView;
    }

    /**
     * Each bind method sets every property of the state item: value, button listener, arrow, tag,
     * click listener, background, padding, button margins and size, because rows are recycled and
     * any property left unset would keep the previous row's look. This state hands od to the
     * button listener, so onFormItemClick receives it as the tag.
     */
    private void bindAskInvoiceState(ViewHolder holder, OrderDetail od) {
        holder.stateItem.setValue(R.string.ask_for_invoice);
        holder.stateItem.setValueSelected(true);
        holder.stateItem.setButtonClickListener(OrderListActivity.this, od);
        holder.stateItem.setArrowVisible(false);
        holder.stateItem.setTag(null);
        holder.stateItem.setOnClickListener(noopListener);
        // A plain white background instead of the selector, so the row as a whole does not look
        // clickable.
        holder.stateItem.setBackgroundColor(0xffffffff);
        holder.stateItem.setContentPaddingRight(0);
        holder.stateItem.setButtonMargins(formMargin, formMargin);
        holder.stateItem.setButtonSize(buttonWidth, buttonHeight);
    }

    private void bindPreparingState(ViewHolder holder, OrderDetail od) {
        holder.stateItem.setValue(R.string.invoice_being_prepared);
        holder.stateItem.setValueSelected(false);
        // A null listener and tag remove the request action from a recycled row that offered it
        // before.
        holder.stateItem.setButtonClickListener(null, null);
        holder.stateItem.setArrowVisible(false);
        holder.stateItem.setTag(null);
        holder.stateItem.setOnClickListener(noopListener);
        holder.stateItem.setBackgroundColor(0xffffffff);
        holder.stateItem.setContentPaddingRight(formMargin);
        holder.stateItem.setButtonMargins(0, 0);
        holder.stateItem.setButtonSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void bindSentState(ViewHolder holder, OrderDetail od) {

        holder.stateItem.setValue(R.string.invoice_sent);
        holder.stateItem.setValueSelected(false);
        holder.stateItem.setButtonClickListener(null, null);
        holder.stateItem.setArrowVisible(true);
        // The tag carries od for detailClickListener, which opens the invoice detail with its
        // trade id, invoice type, invoice info and express info.
        holder.stateItem.setTag(od);
        holder.stateItem.setOnClickListener(detailClickListener);
        holder.stateItem.setBackgroundResource(R.drawable.list_selector);
        holder.stateItem.setContentPaddingRight(formMargin);
        holder.stateItem.setButtonMargins(0, 0);
        holder.stateItem.setButtonSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onFormItemClick(View view, Object tag) {
        // The tag is the OrderDetail given in bindAskInvoiceState.
        final OrderDetail od = (OrderDetail) tag;
        if (od == null) {
            showToast(R.string.data_is_null);
            AppLogger.info("OrderListActivity", "od == null ");
        } else if (od.order == null) {
            showToast(R.string.data_is_null);
            AppLogger.info("OrderListActivity", "od.order == null ");
        } else {
            final DomainInfo info = DefaultInvoiceFactory.getDomainInfo();
            // Order of choice: complete saved domain info opens a domain dialog (invoice type 2);
            // otherwise a complete saved invoice detail opens a detail dialog (type 1); otherwise
            // the request form opens directly.
            if (info != null && info.hasData() && info.isComplete()) {
                final DomainInfoDialog dialog = InvoiceDialogFactory.createDomainInfoDialog(this, info);
                dialog.setOnConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only with a network: sends the request, marks the row asked locally
                        // without waiting for a reply, closes the dialog and redraws the list.
                        if (checkNetwork()) {
                            InvoiceService.requestInvoiceByDomain("", od.order.tradeId, 2, 2, info);
                            od.invoiceAsked = true;
                            dialog.dismiss();
                            notifyDataChanged();
                        }
                    }
                });
                dialog.setOnEditListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Editing closes the dialog and opens the request form for type 2 with
                        // request code 10300, whose result onActivityResult handles.
                        ActivityRouter.store.openAskForInvoice(OrderListActivity.this, od.order.tradeId, true, 2, true, 10300);
                    }
                });
                dialog.show();
            } else {
                final InvoiceDetail detail = DefaultInvoiceFactory.getInvoiceDetail();
                if (detail != null && detail.hasData() && detail.isComplete()) {
                    final InvoiceDetailDialog dialog = InvoiceDialogFactory.createInvoiceDetailDialog(OrderListActivity.this, detail);
                    dialog.setOnConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (checkNetwork()) {
                                InvoiceService.requestInvoiceByDetail("", od.order.tradeId, 2, 1, detail);
                                od.invoiceAsked = true;
                                dialog.dismiss();
                                notifyDataChanged();
                            }
                        }
                    });
                    dialog.setOnEditListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ActivityRouter.store.openAskForInvoice(OrderListActivity.this, od.order.tradeId, true, 1, true, 10300);
                        }
                    });
                    dialog.show();
                } else {
                    // Type 2 when domain info has any data even if incomplete, otherwise 1; e.g.
                    // half-filled domain info still opens the form as type 2.
                    int type = info != null && info.hasData() ? 2 : 1;
                    ActivityRouter.store.openAskForInvoice(OrderListActivity.this, od.order.tradeId, true, type, true, 10300);
                }
            }
        }
    }

    private void afterAskForInvoice(Intent data) {
        // The form returns the trade id of the order it asked for.
        String tradeId = data.getStringExtra("extra_trade_id");
        if (tradeId != null) {
            // Only the first row with a matching trade id is marked; with no match nothing
            // changes.
            for (int i = 0; i < getItemCount(); i++) {
                OrderDetail od = getItem(i);
                if (od.order != null && tradeId.equals(od.order.tradeId)) {
                    od.invoiceAsked = true;
                    notifyDataChanged();
                    return;
                }
            }
        } else {
            AppLogger.info("OrderListActivity", "afterAskForInvoice:  tradeId == null");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results with code 10300 mark a row; OK results with other codes are ignored, and
        // results that are not OK go to the base class.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 10300:
                afterAskForInvoice(data);
                break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the list headers, so they are subtracted: with one header, position 3 is
        // item 2. Positions past the last item are only logged.
        int headerViewsCount = getHeaderViewsCount();
        if (position - headerViewsCount < getItemCount()) {
            ActivityRouter.store.openOrderDetail(OrderListActivity.this, getItem(position - headerViewsCount));
        } else {
            AppLogger.info("OrderListActivity", "headerViewsCount = " + headerViewsCount + ",  position = " + position + ", getCount() = " + getItemCount());
        }
    }

    /**
     * Holds a row's views so a reused row skips the view lookups.
     */
    private class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView timeView;
        FormItem stateItem;
    }
}
