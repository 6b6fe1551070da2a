/*
 * Shows a paged customer list for one bucket of the customer analysis. The bucket comes from the
 * "extra_type" integer, and the filter request comes from the intent. The type picks the page
 * title, an optional tip header and which service query feeds each page. newPageResult fetches
 * pages of 20, using the last shown item as the cursor. Tapping a row opens the customer detail
 * and remembers that row. On the next onResume, refreshPendingVo reloads that customer from local
 * storage and either replaces the row or drops it. When a row is dropped, needsRefresh is set, and
 * finish always reports that flag back to the caller as the result.
 */
package com.garsadex.pocket.customer.activity.analysis;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.service.CustomerAnalysisFilterReq;
import com.garsadex.pocket.customer.service.CustomerAnalysisService;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.util.CustomerLineViews;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerAnalysisCustomerListActivity extends BaseListTemplateNetActivity<CustomerLineVo> {

    public static final String TAG = CustomerAnalysisCustomerListActivity.class.getSimpleName();

    //其他页面传参
    public int activityType = 1;

    /**
     * Analysis bucket selector, 1 to 7 for the known buckets; 0, the default, falls back to an
     * empty title and LIST_KIND_0.
     */
    public int type = 0;

    /**
     * Shared request object; newPageResult mutates its paging and list-kind fields on every page
     * load, so it is not a fixed snapshot of the caller's filter.
     */
    protected CustomerAnalysisFilterReq filterReq;
    /**
     * Set only when a reopened customer is no longer found locally; it is returned in finish so
     * the caller knows its own figures may be stale.
     */
    private boolean needsRefresh = false;

    /**
     * The row whose detail page was last opened; it is cleared only after a successful single-row
     * refresh, so a failed lookup is retried on the next resume.
     */
    private CustomerLineVo pendingRefreshVo;

    @Override
    protected Object getItemKey(@NonNull CustomerLineVo o1) {
        // Items are keyed by the VO itself, so matching rows across pages and in refresh relies on
        // CustomerLineVo equality.
        return toLineVoItem(o1);
    }

    @Override
    public boolean isListLoaded() {
        return true;
    }

    @Override
    public int getBackgroundColor() {
        // Used both as the page background and as the card background.
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        activityType = intent.getIntExtra("extra_activity_type", 1);
        type = intent.getIntExtra("extra_type", 0);
        filterReq = intent.getParcelableExtra("extra_data");
        // Subclass fields are filled before the base class handles the intent, so they are set by
        // the time the base uses the type or filter.
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Only types 3, 4 and 7 get a tip header; for the others this does nothing.
        addTipHeader();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        //set title
        titleBar.setCenterText(onLocationTimeClick(type));
        setBottomBackground(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));

        //background
        try {
            setTitleBarBackground(getTintColor(type));
            setDefaultPadding();
            // A 129 dp spacer painted in the tint colour sits behind the card, matching the tinted
            // title bar.
            setSpacerHeight(DensityUtils.dpToPx(this, 129), getTintColor(type));
            if (getCardView() != null) {
                getCardView().setCardBackgroundColor(getBackgroundColor());
            }
        } catch (Exception e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    protected boolean isPullUpEnabled() {
        return true;
    }

    /**
     * Maps the bucket type to its title: 1 to 7 each pick a string resource, and any other value
     * yields an empty title.
     */
    private String onLocationTimeClick(int type) {
        String lbs;
        switch (type) {
            case 1:
                lbs = getString(R.string.customer_analysis_new);
                break;
            case 2:
                lbs = getString(R.string.customer_analysis_leg);
                break;
            case 3:
                lbs = getString(R.string.customer_analysis_follow);
                break;
            case 4:
                lbs = getString(R.string.customer_analysis_notime);
                break;
            case 5:
                lbs = getString(R.string.customer_analysis_deal);
                break;
            case 6:
                lbs = getString(R.string.customer_analysis_bp);
                break;
            case 7:
                lbs = getString(R.string.customer_analysis_future2);
                break;
            default:
                lbs = "";
        }
        return lbs;
    }

    /**
     * Only a default branch exists, so every type currently resolves to the same sending colour.
     */
    private int getTintColor(int type) {
        int res;
        switch (type) {
            default:
                res = getResources().getColor(R.color.sending);
        }
        return res;
    }

    protected void addTipHeader() {
        if (type == 3 || type == 4 || type == 7) {
            View headerTipView = LayoutInflater.from(this).inflate(R.layout.top_static_tip, null);
            headerTipView.setBackgroundColor(getTintColor(type));

            TextView textView = (TextView) headerTipView.findViewById(R.id.textViewHeadline);
            textView.setTextSize(13);
            textView.setPadding(0, 0, 0, 0);
            if (type == 3) {
                textView.setText(getString(R.string.customer_analysis_follow_hint));
            } else if (type == 4) {
                // Type 4 shows the monthly hint only when a filter exists with STAT_MODE_1; a null
                // filter or any other time mode falls back to the quarterly hint.
                if (filterReq != null && filterReq.timeType == CustomerAnalysisFilterReq.STAT_MODE_1) {
                    textView.setText(getString(R.string.customer_analysis_notime_hint_month));
                } else {
                    textView.setText(getString(R.string.customer_analysis_notime_hint_quarter));
                }
            } else if (type == 7) {
                textView.setText(getString(R.string.customer_analysis_future_hint));
            }

            headerTipView.setPadding(0, 0, 0, DensityUtils.dpToPx(this, 12));
            FrameLayout.LayoutParams layoutParams = null;
            // Null layout params leave the placement of the tip view to addViewOnFrame.
            addViewOnFrame(headerTipView, layoutParams);
        }
    }

    @Override
    public String getTitleText() {
        // Generic customer title; onLoadFinished2 later puts the bucket title in the centre of the
        // bar.
        return getString(R.string.app_name_customer);
    }

    @Override
    public Object[] getTitleArgs() {
        // Title bar setup arguments: a white back image button in the left slot, matching the
        // tinted bar.
        return new Object[]{ImageButton.class, R.drawable.new_back_btn_white, TitleBar.LEFT_MARKER};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {

    }

    @Override
    public long getItemId2(int position) {
        // Row ids are just positions, so they are not stable across refreshes or removals.
        return position;
    }

    @Override
    protected View createItemView(int position, View view, ViewGroup parent, LayoutInflater inflater) {
        return CustomerLineViews.CustomerLineAdapter.getView(this, getDataList(), position, view, parent, inflater, 0);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int rowPosition, long id) {
        // List rows include header views, so the data index is found by subtracting them; e.g.
        // with one header, row 3 maps to item 2, and tapping the header gives -1 and is ignored.
        int position = rowPosition - getListHeaderCount();
        // 点击头尾条目
        if (position < 0) {
            return;
        }

        // Guards against footer rows or a list that shrank, either of which would map past the
        // data.
        if (!CollectionUtils.isValidIndex(getDataList(), position)) {
            return;
        }

        CustomerLineVo clv = getItem2(position);
        // Remembered before navigating so onResume can refresh this row when the detail page
        // returns.
        pendingRefreshVo = clv;
        if (clv != null) {
            try {
                AppRouter.CustomerIntents.startCustomerInfo(this, clv.serverId, false, clv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    protected Object toLineVoItem(@NonNull CustomerLineVo line) {
        return line;
    }

    @Override
    protected TaskResult newPageResult(Object last4Id) {
        // Without a filter no request can be built, so an error result with code 7 and an empty
        // page is returned.
        if (filterReq == null) {
            return new TaskResult(true, 7, new ArrayList<CustomerLineVo>(), null);
        } else {
            // The previous page's last item is the cursor for the next page; on the first page it
            // is whatever the base passes, presumably null.
            filterReq.last = (CustomerLineVo) last4Id;
            filterReq.count = 20;

            // Bucket 7 uses its own service query and leaves listType unchanged; all other buckets
            // share getCustomerLine with a list kind from getFilterType.
            if (type == 7) {
                OnReturnResultWithCode<CustomerLineVo> result = CustomerAnalysisService.getIrCustomerLine(filterReq);
                return new TaskResult(result.error, result.errorCode, result.dataList, null);
            } else {
                filterReq.listType = getFilterType(type);
                OnReturnResultWithCode<CustomerLineVo> result = CustomerAnalysisService.getCustomerLine(filterReq);
                return new TaskResult(result.error, result.errorCode, result.dataList, null);
            }
        }
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.order_customer_empty_hint);
    }

    /**
     * Converts the page type to the request's list kind: 1 to 6 map to their kinds, e.g. 5 gives
     * LIST_KIND_5, and any other value falls back to LIST_KIND_0.
     */
    private int getFilterType(int type) {
        int ret;
        switch (type) {
            case 1:
                ret = CustomerAnalysisFilterReq.LIST_KIND_0;
                break;
            case 2:
                ret = CustomerAnalysisFilterReq.LIST_KIND_1;
                break;
            case 3:
                ret = CustomerAnalysisFilterReq.LIST_KIND_2;
                break;
            case 4:
                ret = CustomerAnalysisFilterReq.LIST_KIND_3;
                break;
            case 5:
                ret = CustomerAnalysisFilterReq.LIST_KIND_5;
                break;
            case 6:
                ret = CustomerAnalysisFilterReq.LIST_KIND_6;
                break;
            default:
                ret = CustomerAnalysisFilterReq.LIST_KIND_0;
                break;
        }

        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; it does work only when a row was tapped and its refresh has not
        // yet succeeded.
        refreshPendingVo();
    }

    protected void refreshPendingVo() {
        if (pendingRefreshVo != null) {
            AppLogger.info(TAG, "单条刷新：" + pendingRefreshVo.serverId);
            // Reads the customer from local storage by server id rather than reloading the whole
            // list.
            CustomerService.getCustomerLineVoLocale(pendingRefreshVo.serverId, CustomerSortType.CREATE_TIME, new RequestSingleCallbackImpl() {
                @Override
                public void onResult(final CallbackInfo<?> info) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }

                    // The callback may arrive off the main thread, so list changes and the
                    // empty-state update are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!info.error) {
                                Log.i(TAG, "refreshOneVo:" + String.valueOf(info));
                                CustomerLineVo v = (CustomerLineVo) info.data;

                                if (CollectionUtils.isNotEmpty(getDataList())) {
                                    // Still present: the fresh VO replaces the old one at the same
                                    // index, which relies on CustomerLineVo equality.
                                    if (v != null && hasItem(v)) {
                                        setItem(indexOfItem(v), v);
                                        notifyDataChanged();
                                    } else {
                                        // Not found locally or no longer matching: the remembered
                                        // VO is captured in a final local for the filter, and
                                        // every row equal to it is removed.
                                        final CustomerLineVo gone = pendingRefreshVo;
                                        removeItem(new FilterUtils.Filter2<CustomerLineVo>() {
                                            @Override
                                            public boolean matches(CustomerLineVo element) {
                                                return gone.equals(element);
                                            }
                                        });
                                        needsRefresh = true;
                                        notifyDataChanged();
                                    }
                                }

                                // An empty list after removal flips the page to its empty loading
                                // state; otherwise the normal state is posted.
                                if (!CollectionUtils.isNotEmpty(getDataList())) {
                                    postLoadingState(true);
                                } else {
                                    postLoadingState(false);
                                }

                                pendingRefreshVo = null;
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void finish() {
        // Every exit, including the back button, returns RESULT_OK with needsRefresh under
        // "extra_data", so the caller reads the flag rather than the result code.
        Intent data = new Intent();
        data.putExtra("extra_data", needsRefresh);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }
}
