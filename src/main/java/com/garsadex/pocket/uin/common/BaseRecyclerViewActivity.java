/*
 * Base activity that sets a fixed recycler-list layout and passes itself to a RecyclerStateView as
 * its host. By default the adapter is null and retry does nothing; subclasses supply both by
 * overriding.
 */
package com.garsadex.pocket.uin.common;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.subscribe.controller.RecyclerStateView;
import com.garsadex.procuratorate.R;

public class BaseRecyclerViewActivity<VH extends RecyclerView.ViewHolder> extends BaseImageCacheActivity implements RecyclerStateView.RecyclerHost<VH> {

	protected RecyclerStateView controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycler_list);
		controller = new RecyclerStateView(this);
	}

	@Override
	public RecyclerView.Adapter<VH> createRecyclerAdapter() {
		return null;
	}

	@Override
	public void onRetry() {

	}
}
