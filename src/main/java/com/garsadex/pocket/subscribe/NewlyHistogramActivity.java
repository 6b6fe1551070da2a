/*
 * Draws a histogram list whose work is done by HistogramDelegate, built from the "data" extra.
 * Loader, adapter, header, refresh, paging, click and activity-result callbacks are forwarded to
 * it. A null delegate turns each one into a no-op or a null return.
 */
package com.garsadex.pocket.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.delegate.HistogramDelegate;
import com.garsadex.procuratorate.R;

public class NewlyHistogramActivity extends BaseListLoaderActivity {

	private CdaIntentData intentData;
	private HistogramDelegate delegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read first, because the delegate is built from it and initTitleBar reads its rangeType.
		readIntentData();
		
		// Created before super.onCreate, so any forwarded callback that the base-class setup
		// triggers already reaches a delegate.
		delegate = new HistogramDelegate(this, intentData);
		super.onCreate(savedInstanceState);
		delegate.onCreate(savedInstanceState);
		// listView is handed over only after super.onCreate has run.
		delegate.bindListView(listView);
	}

	public void readIntentData() {
		intentData = getIntent().getParcelableExtra("data");
	}

	@Override
	public void initTitleBar() {
		super.initTitleBar();

		// Both title-bar buttons are hidden. The title is then chosen by rangeType, and any value
		// other than 1, 2 or 3 keeps the title super.initTitleBar set.
		titleHelper.hideButton(0);
		titleHelper.hideButton(1);

		switch (intentData.rangeType) {
		case 1:
			titleHelper.setTitle(R.string.day_his);
			break;
		case 2:
			titleHelper.setTitle(R.string.week_his);
			break;
		case 3:
			titleHelper.setTitle(R.string.month_his);
			break;
		}
	}

	@Override
	public void onRefreshRequested() {
		if (delegate != null) {
			delegate.onRefreshRequested();
		}
	}

	@Override
	public void loadNextPage() {
		if (delegate != null) {
			delegate.loadNextPage();
		}
	}

	@Override
	public void reloadFirstPage() {
		if (delegate != null) {
			delegate.reloadFirstPage();
		}
	}

	@Override
	public View createListHeader(LayoutInflater inflater, ViewGroup parent) {
		if (delegate != null) {
			return delegate.createListHeader(inflater, parent);
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (delegate != null) {
			delegate.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		if (delegate != null) {
			return delegate.onCreateLoader(id, args);
		}
		return null;
	}

	@Override
	public BaseAdapter createAdapter() {
		if (delegate != null) {
			return delegate.createAdapter();
		}
		return null;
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
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (delegate != null) {
			delegate.onItemClick(parent, view, position, id);
		}
	}

}
