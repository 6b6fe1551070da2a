package com.garsadex.pocket.worktrack.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * One row of a {@link TimelineRow}: a label column (text and time) on the left, the row's own
 * views (added by TimelineRow into ll_event_item_layout) on the right, and the node of the
 * timeline drawn between them.
 */
public class TimelineItem extends LinearLayout {

	/** What a row shows in its label column and how its node is drawn. */
	public static class TimelineItemInfo {
		/** type of the track segment the row belongs to */
		public int type;
		/** 0 start, 1 phone change, 2 legwork, 3 event, 4 point, 5 end, 6 address, 7 text */
		public int kind;
		public int detailType;
		public String text;
		public String time;
		public int index;
		public int count;
		public boolean hasPhoneChange;

		public TimelineItemInfo(int type) {
			this.type = type;
			this.detailType = type;
		}
	}

	private static final int NODE_RADIUS_DP = 4;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView labelView;
	private TimelineItemInfo info;

	public TimelineItem(Context context) {
		super(context);
		init();
	}

	public TimelineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		labelView = new TextView(getContext());
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		labelView.setTextColor(Color.parseColor("#666666"));
		labelView.setGravity(Gravity.LEFT | Gravity.TOP);
		labelView.setMinWidth(dp(40));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// the label sits right of the line that TimelineRow draws at tlrLinePaddingLeft
		lp.leftMargin = lineX() + dp(12);
		lp.rightMargin = dp(8);
		addView(labelView, 0, lp);
	}

	public void bind(TimelineItemInfo info) {
		this.info = info;
		if (labelView == null) {
			onFinishInflate();
		}
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(info.text)) {
			sb.append(info.text);
		}
		if (!TextUtils.isEmpty(info.time) && (info.kind == 0 || info.kind == 4 || info.kind == 5 || info.kind == 6)) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(info.time);
		}
		labelView.setText(sb.toString());
		labelView.setTextColor(info.kind == 1 ? Color.parseColor("#F44940") : Color.parseColor("#666666"));
		invalidate();
	}

	public TimelineItemInfo getInfo() {
		return info;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (info == null || info.kind == 3 || info.kind == 7) {
			return;
		}
		int x = lineX();
		int y = getPaddingTop() + dp(8);
		int color;
		switch (info.kind) {
		case 0:
			color = Color.parseColor("#3BB16F");
			break;
		case 5:
			color = Color.parseColor("#F44940");
			break;
		case 1:
			color = Color.parseColor("#F4A640");
			break;
		default:
			color = Color.parseColor("#2C90E8");
			break;
		}
		paint.setColor(color);
		canvas.drawCircle(x, y, dp(NODE_RADIUS_DP), paint);
	}

	private int lineX() {
		return getResources().getDimensionPixelSize(R.dimen.tlrLinePaddingLeft);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
