/*
 * List screen whose content, header, item clicks and loading are all decided by a delegate built
 * from the InitIntentData in the "init_data" extra. onCreate sets up the image worker and reads
 * the data. It creates the delegate before super.onCreate, then gives it the title bar, the saved
 * state and the image workers. Lifecycle calls pause or resume the image worker and are forwarded
 * to the delegate. The list callbacks likewise hand their work to the delegate.
 */
package com.garsadex.pocket.workreport.activity.workreportbinddata;

import android.graphics.Color;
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
import com.garsadex.pocket.workreport.activity.workreportbinddata.delegate.MyCreateActivityBaseDelegate;

/**
 * 我创建的 列表
 */
public class MyCreateListActivity extends BaseListLoaderActivity {

	/**
	 * Null when the extra is missing; the lifecycle, adapter, header, click and reload paths check
	 * for it.
	 */
	private MyCreateActivityBaseDelegate delegate;

	/**
	 * Paused in onPause and resumed in onResume so no images load while the screen is hidden.
	 */
	private ImageWorker imageWorker;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Loader results are routed through onLoadResult and so reach the delegate.
		onLoadResult(loader, (LoaderResult) data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first, because the worker is handed to the delegate later in this method.
		initImageWorker();
		InitIntentData data = getIntent().getParcelableExtra("init_data");
		// Without the argument a message is shown and the activity finishes.
		if (data == null) {
			Toast.makeText(this, "参数非法!", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Null without the argument, hence the checks below; no loader is started then.
		delegate = MyCreateActivityBaseDelegate.create(this, data);
		// The delegate already exists at this point, so it is available to any adapter or header
		// callback the base setup makes.
		super.onCreate(savedInstanceState);

		// Title bar setup, the delegate's own onCreate and the image workers all come after
		// super.onCreate.
		if (delegate != null) {
			delegate.initTitleBar(titleBar);
		}
		if (delegate != null) {
			delegate.onCreate(savedInstanceState);
		}
		if (delegate != null) {
			delegate.setImageWorkers(imageCache, imageWorker);
		}

		listController.setListBackground(Color.parseColor("#ededed"));

	}

	public void initImageWorker() {
		imageWorker = new ImageWorker2(this).imageFetcher;
		// No placeholder bitmap is shown while an image loads.
		imageWorker.setLoadingBitmap(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageWorker.setPaused(false);
		if (delegate != null) {
			delegate.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageWorker.setPaused(true);
		if (delegate != null) {
			delegate.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (delegate != null) {
			delegate.onDestroy();
		}
	}

	@Override
	public BaseAdapter createAdapter() {
		// Without a delegate the list gets no adapter.
		return delegate != null ? delegate.getAdapter() : null;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (delegate != null) {
			delegate.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
		if (delegate != null) {

			return delegate.createHeaderView(inflater, parent);
		}
		return null;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Loader creation is left wholly to the delegate.
		return delegate.onCreateLoader(id, args);
	}

	@Override
	public void onLoadResult(Loader loader, LoaderResult data) {
		delegate.onLoadResult(loader, data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onRefreshData() {
		delegate.onRefreshData();
	}

	@Override
	public void onLoadMoreData() {
		delegate.onLoadMoreData();
	}

	@Override
	public void reloadData() {
		if (delegate != null) {
			delegate.reloadData();
		}
	}

}
