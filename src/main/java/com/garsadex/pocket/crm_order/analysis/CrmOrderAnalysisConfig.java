/*
 * Holds the settings for one order analysis list: parallel sort-mode and sort-label arrays, a
 * title, a page size, and an optional hint flag with its text. The static create factory builds a
 * config for a filter type from Android string resources. It returns null for any type it does not
 * handle. requestPage then copies the caller's request with the sort mode picked by index and
 * fetches one page synchronously through CrmOrderAnalysisService.
 */
package com.garsadex.pocket.crm_order.analysis;

import android.content.Context;
import android.content.res.Resources;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.req.CrmOrderAnalyReq;
import com.garsadex.pocket.crm_order.service.CrmOrderAnalysisService;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.procuratorate.R;

/**
 * One instance per filter type; futureEnabled starts false and hint starts null, and of the shown
 * code only create's HAS_RISK branch sets either of them.
 */
public class CrmOrderAnalysisConfig {
    /**
     * Sort codes handed to the request copy; entry i goes with sortLabels[i], so both arrays must
     * keep the same length and order.
     */
    private int[] sortModes;
    /**
     * Display text for each sort choice, indexed the same way as sortModes.
     */
    private String[] sortLabels;
    private String title;
    private int pageSize;

    /**
     * Text to show with the list; stays null unless setHint is called.
     */
    private String hint;
    /**
     * Flag read by callers through isFutureEnabled to decide whether hint applies.
     */
    private boolean futureEnabled = false;

    /**
     * Stores the array references as given, so later writes by the caller to sortModes or
     * sortLabels are seen by this config.
     */
    public CrmOrderAnalysisConfig(int[] sortModes, String[] sortLabels, String title, int pageSize) {
        this.sortModes = sortModes;
        this.sortLabels = sortLabels;
        this.title = title;
        this.pageSize = pageSize;
    }

    // 产生工厂
    public static CrmOrderAnalysisConfig create(Context context, CrmOrderAnalyReq.OrderFilterType type) {
        // Starts as null so that a type matched by no case falls through to default and returns
        // null; callers must check for that.
        CrmOrderAnalysisConfig config = null;
        // Every case shares this one two-entry array, so each config's labels must have exactly
        // two entries, label 0 for mode 0 and label 1 for mode 1.
        int[] mode = new int[]{0, 1};
        Resources res = context.getResources();
        String[] labels = null;
        String title = null;
        // Every built config gets the same page size of 15.
        int pageSize = 15;

        // Switching on a null type throws NullPointerException before any case runs.
        switch (type) {
            // TOTAL_LIST: index 0 sorts newest first and index 1 by most money.
            case TOTAL_LIST:
                labels = new String[]{
                        res.getString(R.string.crm_order_analysis_sort_by_newest),
                        res.getString(R.string.crm_order_analysis_sort_by_most_money)
                };
                title = res.getString(R.string.crm_order_analysis_listy_title_orders);
                config = new CrmOrderAnalysisConfig(mode, labels, title, pageSize);
                break;
            // HAS_RP offers most-money and least-money orders, so selecting index 1 sends mode 1
            // with the least-money label.
            case HAS_RP:
                labels = new String[]{
                        res.getString(R.string.crm_order_analysis_sort_by_most_money),
                        res.getString(R.string.crm_order_analysis_sort_by_least_money)
                };
                title = res.getString(R.string.crm_order_analysis_listy_title_has_rp_orders);
                config = new CrmOrderAnalysisConfig(mode, labels, title, pageSize);
                break;
            // NO_RP sorts by the unbp amount, in descending then ascending order.
            case NO_RP:
                labels = new String[]{
                        res.getString(R.string.crm_order_analysis_sort_by_most_unbp),
                        res.getString(R.string.crm_order_analysis_sort_by_least_unbp)
                };
                title = res.getString(R.string.crm_order_analysis_listy_title_un_rp_orders);
                config = new CrmOrderAnalysisConfig(mode, labels, title, pageSize);
                break;
            // HAS_RISK reuses the TOTAL_LIST labels but has its own title, and it is the only case
            // that adds a hint.
            case HAS_RISK:
                labels = new String[]{
                        res.getString(R.string.crm_order_analysis_sort_by_newest),
                        res.getString(R.string.crm_order_analysis_sort_by_most_money)
                };
                title = res.getString(R.string.crm_order_analysis_listy_title_risk_orders);
                config = new CrmOrderAnalysisConfig(mode, labels, title, pageSize);
                // 显示提示文字
                config.setFutureEnabled(true);
                config.setHint(context.getString(R.string.customer_analysis_future_hint));
                break;
            // An unhandled filter type leaves config as null.
            default:
                break;
        }
        return config;
    }


    /**
     * Returns the internal array itself, so writing to it changes this config's labels.
     */
    public String[] getSortLabels() {
        return sortLabels;
    }

    public String getTitle() {
        return title;
    }

    // 按选中的排序方式请求一页数据
    public Callback.CallbackInfo<CrmOrderLineVo> requestPage(CrmOrderAnalyReq req, int idx, CrmOrderLineVo start, CrmOrderAnalyReq.OrderFilterType type) {
        // idx picks the sort code, so it must be 0 or 1 for configs from create; idx 2 throws
        // ArrayIndexOutOfBoundsException. For example, idx 1 on a HAS_RP config sends mode 1. req
        // and start go into copyWith unchanged, together with the literal 15.
        CrmOrderAnalyReq newReq = CrmOrderAnalyReq.copyWith(req, sortModes[idx], 15, start);
        // type is passed separately from whatever type built this config, and the service's
        // CallbackInfo is returned to the caller as is.
        return CrmOrderAnalysisService.getOrderLines(newReq, type);
    }

    public boolean isFutureEnabled() {
        return futureEnabled;
    }

    public void setFutureEnabled(boolean futureEnabled) {
        this.futureEnabled = futureEnabled;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
