/*
 * Shows the list behind a histogram for a day, week or month period, forwarding every list,
 * loader, click and result callback to NewlyHistogramDelegate. The CdaIntentData arrives under the
 * "data" extra, and its period picks the title. Each forwarding method checks delegate for null
 * and does nothing, or returns null, when it is absent.
 */
package com.garsadex.pocket.subscribe.func.cda;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.delegate.NewlyHistogramDelegate;
import com.garsadex.procuratorate.R;

/**
 * 柱状图数据的列表界面
 */
public class NewlyHistogramActivity extends BaseListLoaderActivity {

    private NewlyHistogramDelegate delegate;
    private CdaIntentData intentData;

    @Override
    protected void onCreate(Bundle bundle) {


        // The intent is read and the delegate built before super.onCreate, so overrides such as
        // createAdapter, createHeaderView and initTitleBar find them if the base class calls them
        // during creation.
        readIntent();
        delegate = new NewlyHistogramDelegate(this, intentData);

        super.onCreate(bundle);

        // The delegate reaches the list controller through the activity (getListController).
        delegate.onRestoreState(bundle);
    }

    public void readIntent() {
        intentData = getIntent().getParcelableExtra("data");
    }

    @Override
    public void initTitleBar() {
        super.initTitleBar();
        // Both right-hand title items are hidden, leaving only the centre title.
        titleBar.hideRightItem(0);
        titleBar.hideRightItem(1);
        // Periods 1, 2 and 3 select the day, week and month titles; any other value leaves the
        // base title text in place.
        switch (intentData.period) {
            case 1:
                titleBar.setCenterTextResource(R.string.day_his);
                break;
            case 2:
                titleBar.setCenterTextResource(R.string.week_his);
                break;
            case 3:
                titleBar.setCenterTextResource(R.string.month_his);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The delegate is destroyed after the base teardown has run.
        super.onDestroy();
        if (delegate != null) {
            delegate.destroy();
        }
    }

    @Override
    public void reloadData() {
        if (delegate != null) {
            delegate.reload();
        }
    }

    @Override
    public void onLoadMoreData() {
        if (delegate != null) {
            delegate.onLoadMore();
        }
    }

    @Override
    public void onRefreshData() {
        if (delegate != null) {
            delegate.onRefresh();
        }
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return delegate != null ? delegate.createHeaderView(inflater, parent) : null;
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent data) {
        super.onActivityResult(arg0, arg1, data);
        if (delegate != null) {
            // Results go to the delegate after the base class has handled them, with the same
            // request and result codes.
            delegate.onActivityResult(arg0, arg1, data);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return delegate != null ? delegate.createLoader(id, args) : null;
    }

    @Override
    public BaseAdapter createAdapter() {
        return delegate != null ? delegate.createListAdapter() : null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (delegate != null) {
            delegate.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (delegate != null) {
            delegate.onItemClick(parent, view, position, id);
        }
    }
}
