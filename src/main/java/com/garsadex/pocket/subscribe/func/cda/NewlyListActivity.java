/*
 * Hosts a list screen whose content and behavior come from a delegate built from the parcelable
 * "data" extra. onCreate creates the image fetcher, then the delegate, then runs the base class
 * setup. After that the delegate sets up the title bar, restores state and receives the list view
 * and fetcher. Lifecycle, loader, refresh, item-click and activity-result callbacks are then
 * forwarded to the delegate, and the image fetcher pauses and resumes with the activity.
 */
package com.garsadex.pocket.subscribe.func.cda;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.delegate.NewlyActivityDelegate;
import com.jalnenix.pullrefresh.R;

public class NewlyListActivity extends BaseListLoaderActivity {
    private ImageWorker imageFetcher;
    private NewlyActivityDelegate delegate;

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // Casts the finished result and passes it to onLoadResult, which the delegate handles.
        onLoadResult(loader, (LoaderResult) result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the delegate and before super.onCreate, because setLoaders receives it
        // below and onResume and onPause use it without a null check.
        initImageFetcher();

        Intent data = getIntent();
        CdaIntentData cdaData = data.getParcelableExtra("data");
        // 注意这里可能会返回null
        delegate = NewlyActivityDelegate.create(this, cdaData);
        // A missing extra, or a type without a list, shows a toast and closes the screen; the
        // base class still builds its views, with no adapter.
        if (delegate == null) {
            Toast.makeText(this, "参数非法!", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Runs only after the delegate field is set, so the base class's adapter request can reach
        // it; titleBar and listController are read only after this call.
        super.onCreate(savedInstanceState);


        // Title bar setup, state restore and the loader hand-off happen in this order, each only
        // when a delegate exists.
        if (delegate != null) {
            delegate.setupTitleBar(titleBar);
        }
        if (delegate != null) {
            delegate.onRestoreState(savedInstanceState);
        }
        if (delegate != null) {
            delegate.setLoaders(listController.listView, imageFetcher);
        }


        // The white background is applied even when the delegate was null and the screen is
        // finishing.
        listController.setListBackground(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) {
            delegate.destroy();
        }

    }


    @Override
    public void onRefreshData() {
        // Pull-to-refresh and load-more are passed straight to the delegate's callbacks.
        delegate.onRefresh();
    }

    @Override
    public void onLoadMoreData() {
        delegate.onLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Takes the fetcher built by a new ImageWorker2 and sets its loading bitmap to null.
     */
    public void initImageFetcher() {
        ImageWorker2 iw2 = new ImageWorker2(this);
        imageFetcher = iw2.imageFetcher;
        imageFetcher.setLoadingBitmap((Bitmap) null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetcher is unpaused here and paused in onPause, so image work follows the activity's
        // foreground state, and it does so before the delegate hears of it.
        imageFetcher.setPaused(false);
        if (delegate != null) {
            delegate.onResumed();
        }
    }

    @Override
    public void reloadData() {
        if (delegate != null) {
            delegate.reloadData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setPaused(true);
        if (delegate != null) {
            delegate.onPaused();
        }
    }

    @Override
    public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public BaseAdapter createAdapter() {
        // Called from the base class during super.onCreate; a null delegate gives no adapter.
        return delegate == null ? null : delegate.createAdapter();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Loader creation and result handling belong entirely to the delegate.
        return delegate.onCreateLoader(id, args);
    }

    @Override
    public void onLoadResult(Loader loader, LoaderResult result) {
        delegate.onLoadResult(loader, result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (delegate != null) {
            delegate.onItemClick(parent, view, position, id);
        }
    }

}
