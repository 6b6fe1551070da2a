/*
 * Shows one on-work or off-work time as a label and a formatted time, and reports taps together
 * with the bound item. setItem picks the label from the item type and shows its time. setTime
 * writes a new time into that same item and updates the text.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.R;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;

/**
 * 班次中的一次上班或下班时间: 左边为 "上班"/"下班", 右边为时间, 点击后修改.
 */
public class WorkTimeItemView extends LinearLayout {

	public interface OnTimeItemClickListener {
		void onClick(WorkTimeItemView view, PwShiftItemVo item);
	}

	private final TextView labelView;
	private final TextView timeView;
	private PwShiftItemVo item;
	private OnTimeItemClickListener listener;

	public WorkTimeItemView(Context context) {
		this(context, null);
	}

	public WorkTimeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		labelView = new TextView(context);
		timeView = new TextView(context);
		timeView.setGravity(Gravity.END);
		// Zero width with weight 1 lets the label take the spare space, pushing the time to the
		// right.
		addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before setItem, or with no listener, are ignored.
				if (listener != null && item != null) listener.onClick(WorkTimeItemView.this, item);
			}
		});
	}

	public void setItem(PwShiftItemVo item) {
		this.item = item;
		// Type 1 is off-work; any other type, or a null item, shows the on-work label.
		labelView.setText(item != null && item.type == 1 ? R.string.planwork_push_key_off_work : R.string.planwork_push_key_on_work);
		timeView.setText(item != null ? PwPlanUtils.formatClockTime(item.time) : "");
	}

	public PwShiftItemVo getItem() {
		return item;
	}

	/** 显示新的时间; first 为班次的第一个时间 (不会是次日). */
	public void setTime(boolean first, long time) {
		if (item != null) item.time = item.startTime = item.endTime = time;
		// Only the display value is reduced modulo one day, and only for the first time: 25 hours
		// is formatted as 1 hour. The stored item time and later times keep the value as given.
		timeView.setText(PwPlanUtils.formatClockTime(first ? time % (24 * 60 * 60 * 1000L) : time));
	}

	public void setOnTimeItemClickListener(OnTimeItemClickListener listener) {
		this.listener = listener;
	}
}
