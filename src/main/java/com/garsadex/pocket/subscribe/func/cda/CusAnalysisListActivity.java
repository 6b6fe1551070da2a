/*
 * Lists customer-analysis records in pages of 15 loaded through loader id 0, with the cursor taken
 * from the last record's date. onCreate starts the first load behind a progress dialog.
 * onLoadResult destroys the loader after each result, so the next initLoader or restartLoader runs
 * a new request, and then adds to or replaces the records. Tapping a row opens
 * CusAnalysisInfoActivity for that record's day and keeps the record in the static pendingRecord,
 * which onResume writes back into the list before redrawing.
 */
package com.garsadex.pocket.subscribe.func.cda;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.adapter.DateHeaderAdapter;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.SubscribeFuncMainPlugin;
import com.garsadex.pocket.subscribe.loader.CusAnalysisListLoader;
import com.garsadex.pocket.subscribe.vo.AnalysisRecord;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 客户分析记录列表
 */
public class CusAnalysisListActivity extends BaseListLoaderActivity{


    private List<AnalysisRecord> records = new ArrayList<AnalysisRecord>();
    private SubscribeFuncMainPlugin plugin;
    /**
     * Static so it is still set after the detail screen closes; it is set on item click and
     * cleared in onResume.
     */
    public static AnalysisRecord pendingRecord;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadResult(loader, (LoaderResult) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProgressDialogUtils.showProgress(this, 0);
        getSupportLoaderManager().initLoader(0, BaseLoader.createBundleWithStatus(0, false, 15, null, true), this);
        listController.setPullLoadEnabled(true);
        initPlugin();
    }

    public void initPlugin() {
        plugin = new SubscribeFuncMainPlugin(this, getIntent()) {
            @Override
            protected int parseType(Intent intent) {
                // The type comes from the "extra_from" extra of this activity's intent and
                // defaults to 0.
                return CusAnalysisListActivity.this.getIntent().getIntExtra("extra_from", 0);
            }
        };
    }

    @Override
    protected void onDestroy() {
        plugin.shutdownExecutor();
        super.onDestroy();
    }

    @Override
    public void onRefreshData() {
        listController.setPullLoadEnabled(true);
        // Pull-down asks for cursor 0 with the refresh flag; because onLoadResult destroyed loader
        // 0, initLoader creates a fresh loader instead of returning an old result.
        getSupportLoaderManager().initLoader(0, BaseLoader.createBundle(0, true, 15, null), this);
    }

    @Override
    public void onLoadMoreData() {
        // Load-more restarts the loader from the last record's date.
        getSupportLoaderManager().restartLoader(0, BaseLoader.createBundle(getLastCursor(), false, 15, null), this);
    }

    public long getLastCursor() {
        // Example: a list whose last record is dated D gives cursor D, and an empty list gives 0,
        // which asks for the first page.
        return CollectionUtils.isNotEmpty(records) ? records.get(records.size() - 1).date : 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pendingRecord!=null){
            // Replaces the entry equal to pendingRecord, as judged by AnalysisRecord.equals;
            // clearController then redraws even if no entry matched.
            if (records.contains(pendingRecord)) {
                records.set(records.indexOf(pendingRecord),pendingRecord);
            }
            clearController();
            pendingRecord = null;
        }
    }

    @Override
    public void reloadData() {
        ProgressDialogUtils.showProgress(this, 0);
        listController.reset();
        getSupportLoaderManager().initLoader(0, BaseLoader.createBundleWithStatus(0, false, 15, null, true), this);
    }


    @Override
    public BaseAdapter createAdapter() {
        return new DateHeaderAdapter(this,records);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        pendingRecord = records.get(i);
        Intent intent = new Intent(this, CusAnalysisInfoActivity.class);
        // Type 0 with period 1 gives a one-day range starting at 0:00 of the record's date.
        intent.putExtra("time",CdaIntentData.createForRange(0,1,records.get(i).date));
        startActivity(intent);
    }

    // ---------- Loader相关 ------------
    @Override
    public Loader<LoaderResult<List<AnalysisRecord>>> onCreateLoader(int id, Bundle bundle) {
        CusAnalysisListLoader loader = null;
        // Without a bundle no loader is created and null is returned.
        if (bundle != null) {
            LoaderRequest request = bundle.getParcelable("params");
            loader = new CusAnalysisListLoader(this, request);
            loader.refreshing = bundle.getBoolean("status");
        }
        return loader;
    }

    @Override
    public void onLoadResult(Loader loader, LoaderResult result) {
        if (result != null) {
            CusAnalysisListLoader temp = (CusAnalysisListLoader) loader;
            //移除正在加载的视图
            listController.completePullRefresh();
            ProgressDialogUtils.dismissProgress();
            // Destroying loader 0 here lets the next initLoader start a new load instead of
            // delivering this result again.
            getSupportLoaderManager().destroyLoader(0);
            //如果数据获取失败 视图逻辑交由handleLoadResult处理
            if (result.error) {
                handleLoadResult(loader, result);
            } else {
                listController.reset();
                //数据获取成功
                if (result.results == null) {
                    result.results = new ArrayList<AnalysisRecord>();
                }
                // Only a pull refresh from start id 0 replaces the list; every other successful
                // result appends to it.
                if (temp.request != null && temp.request.isPullRefresh && temp.request.startId == 0) {
                    records.clear();
                }
                //没有新数据时关闭加载更多
                if (!CollectionUtils.isNotEmpty((List) result.results)) {
                    // An empty or null page turns off pull-up loading, for example on the page
                    // after the last record.
                    listController.setPullLoadEnabled(false);
                }
                records.addAll((Collection) result.results);
                listController.onContentReady();
            }
        }


    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
