/*
 * Base for sales-opportunity list screens. It owns a single-thread executor for background work,
 * the selected stage filter indexes and items, and one status TextView, tv_null_refresh, shared by
 * the empty, error and loading messages. notifyOppChanged sends a local broadcast that
 * registerChangeReceiver subscribes to, and each received broadcast goes to both onDataChanged and
 * onSalesOppChanged. releaseResources unregisters the receiver and stops the executor, and the
 * remaining hooks are empty defaults for subclasses.
 */
package com.garsadex.pocket.salesopp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.salesopp.vo.FilterItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 商机列表页面的基类: 后台线程、阶段筛选的选中状态、列表的空/失败/加载提示 (tv_null_refresh),
 * 以及商机新建、修改、删除的变更广播.
 */
public abstract class SalesOppBaseActivity extends BaseImageCacheActivity implements View.OnClickListener {

    /** 商机变更广播 (SalesStageService 在本地数据变化后发出). */
    public static final String ACTION_SALES_OPP_CHANGED = "com.garsadex.pocket.action.SALES_OPP_CHANGED";
    public static final String EXTRA_SERVER_ID = "server_id";
    /** 1 新建, 2 整体刷新, 3 修改 (allChanged 为 true 时是删除) */
    public static final String EXTRA_CHANGE_TYPE = "change_type";
    /**
     * notifyOppChanged never sets this key or EXTRA_SOURCE, so receivers see 0 for them unless
     * another sender adds them.
     */
    public static final String EXTRA_DATA_TYPE = "data_type";
    public static final String EXTRA_ALL_CHANGED = "all_changed";
    public static final String EXTRA_SOURCE = "source";
    /**
     * Always true from notifyOppChanged, and the receiver also defaults it to true when absent.
     */
    public static final String EXTRA_HAS_PERMISSION = "has_permission";

    /**
     * One worker thread, so submitted tasks run one at a time in submission order; after
     * shutdownNow, further submissions are rejected.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();

    /** 阶段筛选中选中的序号, 及序号对应的选项 */
    protected Set<Integer> selectedStageIndexes;
    /**
     * Keyed by the same indexes as selectedStageIndexes; restoreStageSelection replaces both
     * together, and both start as null.
     */
    protected Map<Integer, FilterItem> selectedStageItems;

    private BroadcastReceiver changeReceiver;

    /** 发出商机变更广播 */
    public static void notifyOppChanged(long serverId, int changeType, boolean allChanged) {
        Intent intent = new Intent(ACTION_SALES_OPP_CHANGED);
        intent.putExtra(EXTRA_SERVER_ID, serverId);
        intent.putExtra(EXTRA_CHANGE_TYPE, changeType);
        intent.putExtra(EXTRA_ALL_CHANGED, allChanged);
        intent.putExtra(EXTRA_HAS_PERMISSION, true);
        // Uses the application instance, so code without an activity can send it; delivery is
        // limited to local receivers in this process.
        LocalBroadcastManager.getInstance(MoaApplication.getInstance2()).sendBroadcast(intent);
    }

    protected void registerChangeReceiver() {
        // Registration is idempotent: a second call keeps the existing receiver and registers
        // nothing new.
        if (changeReceiver != null) {
            return;
        }
        changeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that reach a finishing or destroyed screen are ignored.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                long serverId = intent.getLongExtra(EXTRA_SERVER_ID, 0);
                int type = intent.getIntExtra(EXTRA_CHANGE_TYPE, 0);
                boolean allChanged = intent.getBooleanExtra(EXTRA_ALL_CHANGED, false);
                // Both hooks receive every broadcast, in this order; subclasses override whichever
                // fits.
                onDataChanged(serverId, type, intent.getIntExtra(EXTRA_DATA_TYPE, 0), allChanged);
                onSalesOppChanged(serverId, type, intent.getIntExtra(EXTRA_SOURCE, 0),
                        intent.getBooleanExtra(EXTRA_HAS_PERMISSION, true));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver,
                new IntentFilter(ACTION_SALES_OPP_CHANGED));
    }

    protected void unregisterChangeReceiver() {
        if (changeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
            // Cleared so that registerChangeReceiver can subscribe again later.
            changeReceiver = null;
        }
    }

    /** 页面销毁时: 注销广播, 停止后台线程 */
    protected void releaseResources() {
        unregisterChangeReceiver();
        // Unregistering first stops new broadcasts; shutdownNow then interrupts a running task and
        // drops queued ones.
        executor.shutdownNow();
    }

    /** 商机变更 (见 EXTRA_CHANGE_TYPE); 子类据此更新列表 */
    public void onDataChanged(long serverId, int opType, int dataType, boolean allChanged) {
    }

    /** 商机变更 (见 EXTRA_CHANGE_TYPE); 子类据此更新列表 */
    public void onSalesOppChanged(long opportunityServerId, int changeType, int source, boolean isHasPermission) {
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public String getTitleText() {
        return "";
    }

    protected void initViews() {
    }

    protected void initTitleBar() {
    }

    protected void bindListeners() {
    }

    protected void loadData() {
    }

    /** 点击 tv_null_refresh 重试; 默认重新加载 */
    protected void onRetry() {
        // The default retry reruns loadData, whose base version does nothing.
        loadData();
    }

    @Override
    public void onClick(View v) {
    }

    /** 新建商机 */
    protected void onAddClick(Activity activity) {
        AppRouter.SalesOppIntents.startOppNew(activity);
    }

    /** 筛选条某一段的样式: 箭头图标, 副标题及名称的颜色 */
    protected void styleSection(TextView subText, TextView nameText, ImageView arrow, int arrowRes,
                                String subColor, String nameColor) {
        // Each view is styled only if it is non-null; Color.parseColor throws
        // IllegalArgumentException for an unrecognised colour string.
        if (subText != null) {
            subText.setTextColor(Color.parseColor(subColor));
        }
        if (nameText != null) {
            nameText.setTextColor(Color.parseColor(nameColor));
        }
        if (arrow != null) {
            arrow.setImageResource(arrowRes);
        }
    }

    /**
     * 阶段选项重建后, 把原先选中的阶段 (按显示文本匹配) 映射到新选项的序号上;
     * 已不存在的阶段不再选中.
     */
    protected void restoreStageSelection(List<FilterItem> oldItems, List<FilterItem> newItems) {
        // Worked example: old items A, B and C with B and C selected, and new items C and A, give
        // the selection {0}, since B is gone and C now sits at index 0. Out-of-range or null
        // indexes are dropped, and the first new item with matching text wins. If any input is
        // null, the selection becomes empty sets, never null.
        Set<Integer> indexes = new HashSet<Integer>();
        Map<Integer, FilterItem> items = new HashMap<Integer, FilterItem>();
        if (selectedStageIndexes != null && oldItems != null && newItems != null) {
            for (Integer index : selectedStageIndexes) {
                if (index == null || index < 0 || index >= oldItems.size()) {
                    continue;
                }
                FilterItem old = oldItems.get(index);
                for (int i = 0; i < newItems.size(); i++) {
                    FilterItem item = newItems.get(i);
                    if (old != null && item != null && TextUtils.equals(old.text, item.text)) {
                        indexes.add(i);
                        items.put(i, item);
                        break;
                    }
                }
            }
        }
        selectedStageIndexes = indexes;
        selectedStageItems = items;
    }

    private TextView stateView() {
        // Looked up on each call; on a screen without tv_null_refresh, the show and hide state
        // methods do nothing.
        return (TextView) findViewById(R.id.tv_null_refresh);
    }

    private void showState(String text) {
        TextView view = stateView();
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideState() {
        TextView view = stateView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void showEmptyView() {
        showState(getString(R.string.no_data));
    }

    public void hideEmptyView() {
        // Empty, error and loading messages share the one view, so hiding either kind hides
        // whatever message it currently shows.
        hideState();
    }

    /** 有筛选条件而没有结果时的提示 */
    public void showEmptyText(String text) {
        showState(text);
    }

    /** 加载失败, 点击 tv_null_refresh 重新加载 */
    public void showErrorView() {
        showState(getString(R.string.sales_opp_load_failed_click_retry));
    }

    public void hideErrorView() {
        hideState();
    }

    /** 列表加载中的提示; message 为 null 时用默认文字 */
    public void showLoading(String message) {
        showState(message != null ? message : getString(R.string.loading));
    }

    public void showLoadingDialog() {
        // Unlike showLoading, this shows a progress dialog from the base class instead of using
        // tv_null_refresh.
        showProgress(R.string.loading);
    }
}
