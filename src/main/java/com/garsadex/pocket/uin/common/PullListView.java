/*
 * Customises the pull-to-refresh list: its inner list is a CusListView inflated from a layout, it
 * records the touch Y at press and release, and it formats the last-updated label.
 */
package com.garsadex.pocket.uin.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshListView;

import java.util.Date;

/**
 * 订制刷新列表
 * 
 */
public class PullListView extends PullToRefreshListView {
	public PullListView(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	@TargetApi(11)
	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Of these constructors, only this one turns pull-up loading off.
		setPullLoadEnabled(false);
	}

	@Override
	protected CusListView createRefreshableView(Context context, AttributeSet attrs) {

		// 用自定义的列表控件布局实例化出列表view
		final CusListView listView = (CusListView) LayoutInflater.from(context).inflate(
				com.garsadex.procuratorate.R.layout.common_listview, null);
		// The inner list reports scrolling to this view, and mListView is the base class's handle
		// to it.
		listView.setOnScrollListener(PullListView.this);
		mListView = listView;
		return listView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// thisY holds Float.MAX_VALUE from the press until the up event stores the release
			// position.
			thisY = Float.MAX_VALUE;
			break;
		case MotionEvent.ACTION_UP:
			thisY = event.getY();
			break;
		default:
			break;
		}

		// Recording never consumes the event; it always continues to the base class.
		return super.dispatchTouchEvent(event);
	}

	public void setLastUpdatedNow() {
		setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
	}

	/**
	 * set the last update time with a specific date time.
	 * 
	 * @param date
	 *            when last update time
	 */
	public void setLastUpdateTime(long date) {
		setLastUpdatedLabel(formatTime(date));
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime(long time) {
		// A time of 0 yields an empty label; otherwise the label shows month-day and 12-hour time
		// with an AM/PM marker.
		return 0L == time ? "" : DateFormat.format("MM-dd hh:mm a", new Date(time)).toString();
	}

}
