/*
 * Binds PurchaseLineVo items from the base class's items2 list to rows built in code, and reuses
 * rows through a ViewHolder kept in the view tag. Each bind sets the check box from selectedLines,
 * then the icon, texts and the status line for the line's sendStatus. It also attaches fresh click
 * and long-press handlers that capture that row's line. Resend and delete are passed to
 * actionListener, and taps do nothing until setActionListener is called. The image fetcher is read
 * at bind time, so rows bound before setImageFetcher get null.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.uin.widget.IconImageView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * Purchase (consumption) records. On the expenses main screen a line that failed to send offers a
 * resend, and a long press on a line that is not sending asks to delete it. Built with a selection
 * list, each row shows a check box (R.id.check_choose) ticked for the lines in that list.
 */
public class PurchaseLineAdapter extends BaseListAdapter<PurchaseLineVo> {

	public interface OnActionListener {
		void onDelete(PurchaseLineVo line);

		void onResend(PurchaseLineVo line);
	}

	private OnActionListener actionListener;
	/**
	 * Null means the check boxes are hidden. When present, ticks use contains, which compares with
	 * PurchaseLineVo.equals.
	 */
	private final List<PurchaseLineVo> selectedLines;
	private ImageWorker imageFetcher;

	public PurchaseLineAdapter(Context context, List<PurchaseLineVo> lines) {
		this(context, lines, null);
	}

	/** selectedLines is the caller's live list; rows show a check box ticked for its lines. */
	public PurchaseLineAdapter(Context context, List<PurchaseLineVo> lines, List<PurchaseLineVo> selectedLines) {
		super(context, lines);
		this.selectedLines = selectedLines;
	}

	public void setImageFetcher(ImageWorker imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public void setActionListener(OnActionListener listener) {
		this.actionListener = listener;
	}

	@Override
	public int getCount() {
		// Reads items2, which is held by BaseListAdapter.
		return items2.size();
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when lines are added or removed.
		return position;
	}

	private static class ViewHolder {
		CheckBox check;
		IconImageView icon;
		TextView name;
		TextView amount;
		TextView date;
		TextView info;
		TextView status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The parent's context is used for building the row, so that context's theme applies.
			convertView = createRow(parent.getContext(), holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PurchaseLineVo line = items2.get(position);
		// Both branches set the visibility, because a recycled row may come from either mode.
		if (selectedLines != null) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setChecked(selectedLines.contains(line));
		} else {
			holder.check.setVisibility(View.GONE);
		}
		holder.icon.setPurchaseType(line.purchaseType, imageFetcher);
		// With no purchase type the name is blank, and the icon is still given the null type.
		holder.name.setText(line.purchaseType == null ? "" : line.purchaseType.value);
		holder.amount.setText("￥" + ExpenseWorkflowUtils.formatAmount(line.sum));
		holder.date.setText(TimeUtils.formatDate(line.purchaseTime));
		// Visibility is set in both branches, because a recycled row may have had its info hidden.
		if (TextUtils.isEmpty(line.info)) {
			holder.info.setVisibility(View.GONE);
		} else {
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(line.info);
		}
		// Every branch resets the status click handler, so a recycled row never keeps a resend
		// handler from its last line.
		if (line.sendStatus == SendStatus.SENDING) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("发送中…");
			holder.status.setOnClickListener(null);
		} else if (line.sendStatus == SendStatus.FAILURE) {
			holder.status.setVisibility(View.VISIBLE);
			holder.status.setText("发送失败，点击重发");
			holder.status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						actionListener.onResend(line);
					}
				}
			});
		} else {
			holder.status.setVisibility(View.GONE);
			holder.status.setOnClickListener(null);
		}
		// The line is captured at bind time, but its sendStatus is read when the press happens, so
		// a line that began sending after binding still cannot be deleted.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (actionListener == null || line.sendStatus == SendStatus.SENDING) {
					// Returning false leaves the press unhandled, so the list's own long-click
					// handling can still run.
					return false;
				}
				actionListener.onDelete(line);
				return true;
			}
		});
		return convertView;
	}

	private View createRow(Context context, ViewHolder holder) {
		int pad = dp(context, 12);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		holder.check = new CheckBox(context);
		// The fixed id lets callers find the box by id inside a row.
		holder.check.setId(R.id.check_choose);
		// The list row handles the tap and toggles the box itself.
		holder.check.setFocusable(false);
		holder.check.setClickable(false);
		row.addView(holder.check);
		holder.icon = new IconImageView(context);
		int size = dp(context, 36);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(size, size);
		iconLp.rightMargin = pad;
		row.addView(holder.icon, iconLp);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 gives the text column all the width left after the check box
		// and the icon.
		row.addView(root, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		holder.name = text(context, 16, "#333333");
		// The name takes the spare width, so the amount is pushed to the right edge.
		top.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		holder.amount = text(context, 16, "#333333");
		holder.amount.setGravity(Gravity.END);
		top.addView(holder.amount);
		root.addView(top);

		holder.date = text(context, 13, "#999999");
		root.addView(holder.date);
		holder.info = text(context, 13, "#666666");
		root.addView(holder.info);
		holder.status = text(context, 13, "#ff4000");
		root.addView(holder.status);
		return row;
	}

	private static TextView text(Context context, int sp, String color) {
		TextView view = new TextView(context);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		// Color.parseColor throws IllegalArgumentException on a bad string. Every caller passes a
		// fixed hex literal.
		view.setTextColor(Color.parseColor(color));
		return view;
	}

	private static int dp(Context context, int value) {
		// Converts dp to pixels for the context's density. For example, 12 dp at density 1.5 gives
		// 18 px, and the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
