/*
 * Hosts a list screen whose content depends on the CdaIntentData in the "data" extra, which
 * NewlyActivityDelegate.create uses to pick a delegate. The activity owns one ImageFetcher, pauses
 * and resumes it with the screen, and lends it to the delegate for list rows. Loader results pass
 * from onLoadFinished through handleLoadResult to the delegate. Lifecycle, header, click and
 * activity-result callbacks are forwarded too.
 */
package com.garsadex.pocket.subscribe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.delegate.NewlyActivityDelegate;

public class NewlyListActivity extends BaseListLoaderActivity {
	/** 图片加载器 */
	private ImageFetcher imageWorker;
	private NewlyActivityDelegate delegate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fetcher must exist before bindListView receives it below.
		initImageWorker();
		CdaIntentData data = getIntent().getParcelableExtra("data");
		// Created before super.onCreate because createAdapter, onCreateLoader and handleLoadResult
		// forward to it.
		delegate = NewlyActivityDelegate.create(this,data);
		// A missing extra, or a type without a list, shows a toast and closes the screen; the
		// base class still builds its views, with no adapter, hence the checks below.
		if(delegate ==null){
			Toast.makeText(this, "参数非法!", Toast.LENGTH_SHORT).show();
			finish();
		}
		super.onCreate(savedInstanceState);
		if(delegate!=null){
			// titleHelper exists only after super.onCreate, so it is handed over here rather than
			// at creation.
			delegate.setTitleHelper(titleHelper);
		}
		if(delegate!=null){
			delegate.onCreate(savedInstanceState);
		}
		
		if(delegate!=null){
			delegate.bindListView(listView,imageWorker);
		}
		pullListView.setBackgroundColor(Color.parseColor("#ededed"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(delegate!=null){
			delegate.onDestroy();
		}
	}

	@Override
	public void reloadFirstPage() {
		delegate.reloadFirstPage();
	}

	@Override
	public void loadNextPage() {
		delegate.loadNextPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(delegate!=null){
			delegate.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Casts the raw data and routes it through handleLoadResult, which passes it to the
		// delegate.
		handleLoadResult(loader, (LoaderResult) data);
	}

	public void initImageWorker() {
		imageWorker = new ImageFetcherBuilder(this).imageFetcher;
		// Passing null clears the loading bitmap for this fetcher.
		imageWorker.setLoadingBitmap((Bitmap) null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Image loading is resumed here and paused again in onPause, following the screen's
		// visibility.
		imageWorker.setPaused(false);
		if(delegate!=null){
			delegate.onResume();
		}
	}

	@Override
	public void onRefreshRequested() {
		if(delegate!=null){
			delegate.onRefreshRequested();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageWorker.setPaused(true);
		if(delegate!=null){
			delegate.onPause();
		}
	}
	@Override
	public View createListHeader(LayoutInflater inflater, ViewGroup parent) {
		if(delegate!= null){
			return delegate.createListHeader(inflater, parent);
		}
		return null;
	}


	@Override
	public BaseAdapter createAdapter() {
		// Returns a null adapter when no delegate could be created in onCreate.
		return delegate == null ? null : delegate.createAdapter();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return delegate.onCreateLoader(id, args);
	}

	@Override
	public void handleLoadResult(Loader loader, LoaderResult data) {
		delegate.handleLoadResult(loader, data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if(delegate!=null){
			delegate.onItemClick(parent,view,position,id);
		}
	}

	

}
