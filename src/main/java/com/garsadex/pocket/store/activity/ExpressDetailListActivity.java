/*
 * Shows a shipment's tracking timeline as a list, loaded either from an express id passed in the
 * intent or by first fetching an order detail by trade id to get that id and the receiver data.
 * onLoadFinished2 builds the header widgets and starts the first load, loadData picks the path,
 * and the express callback fills the header, the receiver bar and the list on the UI thread.
 * Header views and the bottom bar are attached only on the first successful load, and pull-down
 * refreshes reuse them. createItemView draws each row as a vertical dot-and-line timeline, with
 * the first row highlighted and the last row having no bottom line.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.ExpressInfo;
import com.garsadex.pocket.store.entity.ExpressItem;
import com.garsadex.pocket.store.entity.OrderDetail;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.ExpressHeader;
import com.garsadex.pocket.store.widget.VerticleLineDotLine;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.BottomGrayTextView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ExpressDetailListActivity extends BaseListActivity<ExpressItem> {

    private static final String TAG = "ExpressDetailListActivity";

    /**
     * Comes from the intent, or from the order detail's tracking id on the trade-id path; it is
     * used both for the query and for the header text.
     */
    private String expressId;
    /**
     * Milliseconds; 0 (the intent default) makes showExpressList leave the appended row's time
     * blank.
     */
    private long expressTime;
    private ExpressHeader header;
    private BottomGrayTextView receiverView;
    private String receiver;
    private String phoneOfReceiver;

    /**
     * Set once in parseIntentExtras and read by loadData to choose the load path.
     */
    private boolean queryByTradeId;
    private String tradeId;

    // header.
    private View subTitleView;

    /**
     * These resource values are resolved lazily in createItemView on first use and reused for
     * every later row.
     */
    private Integer focusedDotColor;
    private Integer normalDotColor;
    private Integer focusedDotRadius;
    private Integer normalDotRadius;

    private Integer normalTextColor;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        // The trade-id path reads only tradeId here, and the express fields are filled later from
        // the order detail.
        queryByTradeId = intent.getBooleanExtra("extra_query_by_trade_id", false);
        if (!queryByTradeId) {
            expressId = intent.getStringExtra("extra_express_id");
            // finish() does not stop this method, so the remaining extras are still read even when
            // the id is missing.
            if (expressId == null) {
                showCenterToastById(R.string.express_not_exist);
                finish();
            }
            expressTime = intent.getLongExtra("extra_express_time", 0);
            receiver = intent.getStringExtra("extra_receiver");
            phoneOfReceiver = intent.getStringExtra("extra_phone_of_rec");
        } else {
            tradeId = intent.getStringExtra("extra_trade_id");
        }
        return intent;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.bill_has_been_delivered);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        setAllBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        header = new ExpressHeader(this);
        header.setBackgroundColor(0xff2b2e40);

        // The sub-title and header are created here but attached only by addHeaderViews after the
        // first successful load.
        subTitleView = inflateView(R.layout.store_express_track_sub_title, null, false);
        loadData(true);
    }

    /**
     * Called only on a first load that returns data, so the header views are never attached twice.
     */
    private void addHeaderViews() {
        addHeaderViewAt(header, -1);
        addHeaderViewAt(subTitleView, -1);
    }

    /**
     * receiverView must already exist; loadExpressInfo calls setReceiverText before this, and
     * setReceiverText creates it.
     */
    private void addBottomBar() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.floating_bottom_bar_height)
        );
        addViewOnBottom(receiverView, lp);
    }

    @Override
    protected void onPullDownRefresh() {
        // Passing false keeps the loading view hidden and makes the callbacks end the pull-down
        // instead.
        loadData(false);
    }

    private void loadData(boolean isFirstLoad) {
        if (isFirstLoad) {
            showLoadingView();
        }
        if (!queryByTradeId) {
            loadExpressInfo(isFirstLoad);
        } else {
            loadDataByTradeId(isFirstLoad);
        }
    }

    /**
     * On non-null data, copies the tracking id, time, addressee and phone into the fields and then
     * chains loadExpressInfo with the same flag, so the list takes two requests. Null data or an
     * error goes back to the retry state on a first load, or ends the pull-down on a refresh.
     */
    private void loadDataByTradeId(final boolean isFirstLoad) {
        StoreService3.getOrderDetail(tradeId, new LoadCallback<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail data) {
                if (data != null) {
                    expressId = data.getTrackingId();
                    expressTime = data.getTime();
                    receiver = data.getAddressee();
                    phoneOfReceiver = data.getPhoneNumber();
                    loadExpressInfo(isFirstLoad);
                } else {
                    AppLogger.info(TAG, "data == null");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Like the express callbacks, views are touched only on the UI thread,
                            // and a null result on a refresh ends the pull-down.
                            if (isFirstLoad) {
                                onRefresh();
                                setProgressVisible(true);
                            } else {
                                completePullDown();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final int errorCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a failed refresh shows a toast: the server's message is used first,
                        // and the error code's text only when the message is empty.
                        if (isFirstLoad) {
                            onRefresh();
                            setProgressVisible(true);
                        } else {
                            completePullDown();
                            if (!TextUtils.isEmpty(message)) {
                                showCenterToast(message);
                            } else {
                                new ErrorMessages().showErrorToast(ExpressDetailListActivity.this, errorCode);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests tracking data for the current expressId. On success the first load shows the
     * content view and a refresh ends the pull-down, and null data leaves the list as it was.
     */
    private void loadExpressInfo(final boolean isFirstLoad) {
        StoreService3.getExpressInfo(expressId, new LoadCallback<ExpressInfo>() {
            @Override
            public void onSuccess(final ExpressInfo data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the screen is closed, so nothing is
                        // touched then.
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }
                        if (isFirstLoad) {
                            showRefreshView();
                        } else {
                            completePullDown();
                        }
                        if (data != null) {
                            fillHeader(data);
                            // Set before addBottomBar so the receiver view exists when it is
                            // added.
                            setReceiverText(receiver, phoneOfReceiver);
                            if (isFirstLoad) {
                                addHeaderViews();
                                addBottomBar();
                            }
                            showExpressList(data);
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A first-load failure shows the retry state with no toast, and a refresh
                        // failure toasts the message or the error code's text.
                        if (isFirstLoad) {
                            showRefreshView();
                            setProgressVisible(true);
                        } else {
                            completePullDown();
                            if (!TextUtils.isEmpty(errMsg)) {
                                showCenterToast(errMsg);
                            } else {
                                new ErrorMessages().showErrorToast(ExpressDetailListActivity.this, errorCode);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRetryClicked() {
        // Hides the progress state and reloads as a first load, so the loading view shows again.
        setProgressVisible(false);
        loadData(true);
    }

    /**
     * Builds the list from the server items in their given order, followed by one fixed row; even
     * with a null result the list has at least that one row. For example, 3 server items give 4
     * rows, with the fixed row last.
     */
    private void showExpressList(ExpressInfo result) {
        ExpressItem buyerReceived = new ExpressItem();
        buyerReceived.content = getString(R.string.express_state_invoice_ready);
        // title holds the time and content holds the state text, because createItemView shows
        // content in the state view and title in the time view.
        buyerReceived.title = expressTime > 0 ? TimeUtils.formatTime(expressTime, "yyyy-MM-dd HH:mm", TimeUtils.getTimeZone()) : "";

        List<ExpressItem> dataList = new ArrayList<ExpressItem>();
        // 如果物流信息查到，放入列表中
        if (result != null && result.items != null) {
            dataList.addAll(result.items);
        }
        // 在列表末尾追加一项固定的状态记录
        dataList.add(buyerReceived);
        setData(dataList);
    }

    /**
     * Uses the state as an index into the string array, treats -1 as its own case, and logs any
     * other value and returns "". For example, with a 5-entry array, 4 gives the last entry and 5
     * gives "".
     */
    private String getExpressStateText(int expressState) {
        String[] expressStateArr = getResources().getStringArray(R.array.express_state);

        String expressStateText = "";
        if (expressState >= 0 && expressState < expressStateArr.length) {
            expressStateText = expressStateArr[expressState];
        } else if (expressState == -1) {
            expressStateText = getString(R.string.wait_for_picking_up);
        } else {
            AppLogger.info(TAG, "getExpressState:  state = " + expressState);
        }

        return expressStateText;
    }

    private void fillHeader(ExpressInfo info) {
        if (info != null) {
            String expressName = info.trackingNumber;
            header.setExpressName(expressName);
            // The id text uses the expressId field, not a value from info.
            header.setExpressId(getString(R.string.express_id) + expressId);
            // itemCount is used as the state index passed to getExpressStateText.
            String expressStateText = getExpressStateText(info.itemCount);
            header.setExpressState(getString(R.string.express_state) + expressStateText);

            // The icon is loaded only when the attachment is present and parses; otherwise the
            // case is just logged.
            if (info.attachment != null) {
                ImJsonParser.ImPictureOrFile imPictureOrFile = AttachmentConverter.parseAttachment(info.attachment);
                if (imPictureOrFile != null) {
                	header.loadIcon(imageCache, imPictureOrFile);
                } else {
                    AppLogger.info(TAG, "imPictureOrFile == null");
                }
            } else {
                AppLogger.info(TAG, "info.companyLogo == null");
            }
        }
    }

    private void setReceiverText(String receiver, String phoneOfRec) {
        // Created once, so later refreshes only update the text of the view already attached at
        // the bottom.
        if (receiverView == null) {
            receiverView = new BottomGrayTextView(this);
        }
        // Null values become "" so the template never shows the text null.
        receiverView.setText(getString(R.string.receiver_template,
                receiver == null ? "" : receiver,
                phoneOfRec == null ? "" : phoneOfRec));
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ViewHolder viewHolder = null;
        // A recycled row reuses its holder from the tag instead of looking the views up again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflateView(R.layout.item_express_info, parent, false);
            viewHolder.dotLine = (VerticleLineDotLine) convertView.findViewById(R.id.vldl);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            // Lets links inside the state text respond to taps.
            viewHolder.stateText.setMovementMethod(LinkMovementMethod.getInstance());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ExpressItem item = getItem2(position);
        // Row 0 hides its top line and uses the focused color and radius, and other rows show the
        // top line and use the normal values. Each assignment inside the call caches the resource
        // value on first use.
        if (position == 0) {
            viewHolder.dotLine.setTopLineVisible(false);
            viewHolder.dotLine.setDotColor(focusedDotColor = focusedDotColor == null ? getResources().getColor(R.color.express_info_dotting_color) : focusedDotColor);
            viewHolder.dotLine.setDotRadius(focusedDotRadius = focusedDotRadius == null ? getResources().getDimensionPixelSize(R.dimen.store_express_dot_radius_focused) : focusedDotRadius);

            // Both texts of row 0 use the focused dot color.
            viewHolder.stateText.setTextColor(focusedDotColor);
            viewHolder.timeText.setTextColor(focusedDotColor);
        } else {
            viewHolder.dotLine.setTopLineVisible(true);
            viewHolder.dotLine.setDotColor(normalDotColor = normalDotColor == null ? getResources().getColor(R.color.express_info_normal_color) : normalDotColor);
            viewHolder.dotLine.setDotRadius(normalDotRadius = normalDotRadius == null ? getResources().getDimensionPixelSize(R.dimen.store_express_dot_radius_not_focused) : normalDotRadius);

            viewHolder.stateText.setTextColor(normalTextColor = normalTextColor == null ? getResources().getColor(R.color.express_info_txt_normal_color) : normalTextColor);
            viewHolder.timeText.setTextColor(normalTextColor);
        }

        // The last row hides its bottom line; with a single row, both lines are hidden.
        if (position == getCount2() - 1) {
            viewHolder.dotLine.setBottomLineVisible(false);
        } else {
            viewHolder.dotLine.setBottomLineVisible(true);
        }

        // Recycled rows may have changed line flags, so the dot line is redrawn.
        viewHolder.dotLine.invalidate();
        viewHolder.stateText.setText(item.content);
        viewHolder.timeText.setText(item.title);

        return convertView;
    }

    private class ViewHolder {
        public VerticleLineDotLine dotLine;
        public TextView stateText;
        public TextView timeText;
    }

}
