/*
 * Lists an adapter's items as plain children of a vertical LinearLayout, with no view recycling.
 * Header views sit at the top. On each adapter change notification the observer asks the adapter
 * for a fresh view per item, gives each one the selector background and a shared click handler,
 * and swaps them in for the previous item views while the headers stay. Item clicks are turned
 * back into adapter positions by subtracting the header count.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿ListView类，不实现复用功能，数据变化时重建所有item。
 */
public class FakeListView extends LinearLayout {

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			super.onChanged();
			rebuildChildren();
		}
	};

	/**
	 * Tracks only the adapter's views, so a rebuild removes these and leaves header views in
	 * place.
	 */
	private List<View> childViews = new ArrayList<View>();

	private ListAdapter adapter;
	private int headerCount;
	private ItemClickListener itemClickListener;

	private int selectorRes = R.drawable.list_selector;

	private OnClickListener itemClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				// Child index minus headers gives the adapter position, e.g. with 2 headers the
				// child at index 4 is item 2.
				int position = indexOfChild(v);
				itemClickListener.onItemClick(FakeListView.this, v, position
						- headerCount, adapter.getItemId(position
						- headerCount));
			}
		}
	};

	private boolean initialized;

	public FakeListView(Context context) {
		super(context);
		if (!initialized) {
			initialized = true;
			init();
		}
	}

	public FakeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initialized) {
			initialized = true;
			init();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public FakeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!initialized) {
			initialized = true;
			init();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FakeListView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		if (!initialized) {
			initialized = true;
			init();
		}
	}

	public void setSelector(int resId) {
		selectorRes = resId;
	}

	public void useEmptySelector() {
		selectorRes = R.drawable.empty_drawable;
	}

	protected void init() {
		setOrientation(VERTICAL);
	}

	protected void rebuildChildren() {
		int count = adapter.getCount();
		List<View> newViewList = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter create a new view each time.
			View view = adapter.getView(i, null, FakeListView.this);
			// The selector replaces any background the adapter view had, and a selector change
			// shows only on the next rebuild.
			view.setBackgroundResource(selectorRes);
			view.setOnClickListener(itemClickHandler);
			newViewList.add(view);
		}
		// 移除所有老的child
		for (View v : childViews) {
			removeView(v);
		}
		childViews.clear();

		childViews.addAll(newViewList);
		// 添加所有新的child
		for (View v : newViewList) {
			addView(v);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		// Setting an adapter does not build views; it unregisters from a previous adapter, and items
		// appear on the first change notification.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	public void addHeaderView(View header) {
		if (header != null) {
			// Headers are inserted before existing items at the next header slot, so they keep the
			// order in which they were added.
			addView(header, headerCount++);
		}
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public interface ItemClickListener {
		void onItemClick(FakeListView parent, View view, int position, long id);
	}
}
