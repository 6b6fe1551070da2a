/*
 * Lists the purchases of one purchase analysis type, named by the title and analysis_id extras, in
 * pages of 15 with two sort orders chosen by radio buttons. Each loadData call queues a request on
 * a single background thread, then merges the result into items on the UI thread, where
 * PurchaseListAdapter renders it. Pull refresh, retry and a sort change restart from offset 0,
 * while load-more uses the current item count as offset. onDestroy shuts the executor down, after
 * which loadData returns without doing anything. Tapping a row opens the purchase detail screen by
 * server id.
 */
package com.garsadex.pocket.expenses.activity.purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.service.PurchaseAnalysisService;
import com.garsadex.pocket.expenses.filter.IntHolder;
import com.garsadex.pocket.expenses.vo.AnalysisTypeLineVo;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.subscribe.common.BaseListActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 采购类型明细页面
 * 
 */
public class PurchaseListActivity extends BaseListActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * A single thread runs requests one at a time in the order they were queued.
     */
    private ExecutorService executor;

    /**
     * Created in createAdapter and passed to the adapter; the load callback and onCheckedChanged
     * change it on the UI thread.
     */
    private List<AnalysisTypeLineVo> items;

    private PurchaseListAdapter adapter;

    private RadioGroup sortGroup;
    private RadioButton leftSortButton;
    private RadioButton rightSortButton;
    // 排序方式
    private IntHolder sortType;

    private String title;
    // 采购类型独立id
    private long analysisId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it writes the title into titleBar.
        readExtras();
        executor = Executors.newSingleThreadExecutor();
        sortGroup = (RadioGroup) this.findViewById(R.id.rb_radioGroup);
        leftSortButton = (RadioButton) this.findViewById(R.id.rb_left_sort);
        rightSortButton = (RadioButton) this.findViewById(R.id.rb_right_sort);
        // 默认选中左侧排序
        leftSortButton.setChecked(true);
        sortGroup.setOnCheckedChangeListener(this);
        sortType = new IntHolder(1);

        getListController().setPullLoadEnabled(true);

        // Loads the first page of the default sort, shown with a progress dialog.
        loadData(false, 0);
    }

    public void readExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        titleBar.setCenterTextValue(title);
        titleBar.hideRightItem(0);
        titleBar.hideBottomLine();
        analysisId = intent.getLongExtra("analysis_id", -1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase_list;
    }

    @Override
    public BaseAdapter createAdapter() {
        items = new ArrayList<AnalysisTypeLineVo>();
        adapter = new PurchaseListAdapter(this, items);
        return adapter;
    }

    public void loadData(final boolean refresh, final int offset) {
        // The progress dialog appears only for a first-page load that is not a pull refresh;
        // refreshes rely on the pull indicator and load-more does not block the screen.
        if (!refresh) {
            if (offset <= 0) {
                getListController().showContent();
                ProgressDialogUtils.showProgress(this, 0);
            }
        }
        // Once onDestroy has shut the executor down, late calls are ignored instead of being
        // submitted.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final OnReturnResultWithCode<AnalysisTypeLineVo> ret = PurchaseAnalysisService.getApprovalTypeDetailLine(title, analysisId, sortType,
                        offset, 15);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ProgressDialogUtils.dismissProgress();
                        getListController().completePullRefresh();
                        // An error on the first page of a plain load shows the failure view only
                        // when nothing is listed yet; an error on a refresh or on any later page
                        // shows a toast built from the error code instead.
                        if (ret.error) { // 失败
                            if (offset <= 0) {
                                if (!refresh) {
                                    if (!CollectionUtils.isNotEmpty(items)) {
                                        getListController().showLoadFailed();
                                    }
                                } else {
                                    showCenterToast(new ErrorMessages().getErrorMessage(PurchaseListActivity.this, ret.errorCode));
                                }
                            } else {
                                showCenterToast(new ErrorMessages().getErrorMessage(PurchaseListActivity.this, ret.errorCode));
                            }
                        } else {
                            List<AnalysisTypeLineVo> datas = ret.dataList;
                            // Offset 0 replaces the list. removeAll before addAll drops entries
                            // equal to incoming ones, so items [A, B] merged with page [B, C]
                            // becomes [A, B, C] without a duplicate B.
                            if (offset == 0) {
                                items.clear();
                            }
                            items.removeAll(datas);
                            items.addAll(datas);
                            // An empty page turns off pull-to-load-more; onRefreshData and a sort
                            // change turn it back on.
                            if (!CollectionUtils.isNotEmpty(datas)) {
                                getListController().setPullLoadEnabled(false);
                            }

                            // 列表为空时显示无内容提示
                            if (!CollectionUtils.isNotEmpty(items)) {
                                getListController().setEmptyText(R.string.no_content);
                                getListController().showEmptyView();
                            }

                            // 重新排序
                            AnalysisTypeLineVo.sort(items, sortType);
                            clearController();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRetry() {
        loadData(false, 0);
    }

    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onRefreshData() {
        loadData(true, 0);
        // Re-enabling happens right away, but if the refreshed first page comes back empty the
        // callback disables it again.
        getListController().setPullLoadEnabled(true);
    }

    @Override
    public void onLoadMoreData() {
        // The next page starts after what is held, so 15 loaded rows request offset 15.
        loadData(false, items.size());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnalysisTypeLineVo analysisTypeLineVo = items.get(position);
        // Only the server id is copied; the detail screen fetches the full record with it.
        PurchaseLineVo lineVo = new PurchaseLineVo();
        lineVo.serverId = analysisTypeLineVo.serverId;
        ExpenseNavigator.openPurchaseDetail(this, lineVo);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Picking the sort already in use does nothing. Switching clears the list, re-enables
        // load-more, stores the new sort value and reloads the first page with the progress
        // dialog.
        switch (checkedId) {
        case R.id.rb_left_sort:
            if (sortType.value != 1) {
                items.clear();
                clearController();
                sortType.value = 1;

                listController.pullListView.setPullLoadEnabled(true);
                loadData(false, 0);
            }
            break;
        case R.id.rb_right_sort:
            if (sortType.value != 2) {
                items.clear();
                clearController();
                listController.pullListView.setPullLoadEnabled(true);
                sortType.value = 2;
                loadData(false, 0);
            }
            break;
        }
    }

    private class PurchaseListAdapter extends BaseListAdapter<AnalysisTypeLineVo> {

        public PurchaseListAdapter(Context context, List<AnalysisTypeLineVo> items) {
            super(context, items);
        }

        @Override
        public int getCount() {
            return items2.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_purchse_list, parent, false);
                holder.contentView = (TextView) convertView.findViewById(R.id.txt_content);
                holder.subContentView = (TextView) convertView.findViewById(R.id.txt_sub_content);
                holder.rightView = (TextView) convertView.findViewById(R.id.txt_right);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.img_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AnalysisTypeLineVo data = items2.get(position);
            // Avatar and name are set from createBy here only when applyDeletedState returns
            // false.
            if (!ContactViewUtils.applyDeletedState(holder.avatarView, holder.contentView, imageCache, data.createBy, data.createdById)) {
                PictureInfo urlInfo = PictureInfo.newContactSmall(data.createBy.thumbLabel);
                imageCache.displayImage(urlInfo, data.createBy.name, holder.avatarView);
                holder.contentView.setText(data.createBy.name);
            }

            holder.subContentView.setText(TimeUtils.formatTime(data.time, TimeUtils.DEFAULT_PATTERN, TimeUtils.getTimeZone()));
            // The total is shown with a yuan sign before the formatted amount.
            holder.rightView.setText("￥" + ExpenseWorkflowUtils.formatAmount(data.sum));

            return convertView;
        }

        private class ViewHolder {
            TextView contentView;
            TextView subContentView;
            TextView rightView;
            ImageView avatarView;
        }
    }
}
