/*
 * Header for the expenses main list that creates three hidden entry rows and a ListSeparator in
 * init, after the base class init. setData makes children visible and binds item i to child i
 * while i is below the child count. Binding sets the name, icon and a badge count, hides the
 * divider on the last item, and forwards clicks to OnItemClickListener with the position passed as
 * both position and id.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.expenses.adapter.ExpensesMainAdapter.ListItemValue;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ExpensesMainHeaderView extends BaseHeaderView {
	private OnItemClickListener itemClickListener;
	private ListSeparator separatorView;
	private List<ListItemValue> items;

	public ExpensesMainHeaderView(Context context) {
		super(context);
	}

	public ExpensesMainHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpensesMainHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init() {
		super.init();
		// The three rows stay hidden until setData binds an item to them.
		for (int i = 0; i < 3; i++) {
			View view = createItemView();
			view.setVisibility(View.GONE);
			addView(view);
		}
		separatorView = createSeparatorView();
		addView(separatorView);
	}

	public ListSeparator getListSeparatorView() {
		return separatorView;
	}

	/**
	 * Rows are only made visible here, never hidden again, and a null list leaves them as they
	 * are.
	 */
	public void setData(List<ListItemValue> items) {
		this.items = items;
		if (this.items != null) {
			for (int i = 0; i < items.size(); i++) {
				// 小于子views的个数
				if (i < getChildCount()) {
					View view = getChildAt(i);
					view.setVisibility(View.VISIBLE);
					bindItemView(view, i, items.get(i));
				}
			}
		}
		// The separator is recreated only when it is missing.
		if (separatorView == null) {
			separatorView = createSeparatorView();
			addView(separatorView);
		}
	}

	public View createItemView() {
		// Uses the inherited inflater, with this as the parent for layout params but not attached.
		return inflater.inflate(R.layout.item_expenses_main, this, false);
	}

	public ListSeparator createSeparatorView() {
		return new ListSeparator(getContext());
	}

	/**
	 * Reads items for the last-row check, so setData must have stored the list before this is
	 * called.
	 */
	public View bindItemView(View convertView, final int position, ListItemValue item) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_expenses_main, this, false);
		}
		ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

		tv_name.setText(item.name);
		iv_icon.setImageResource(item.resId);

		if (position == items.size() - 1) {
			convertView.findViewById(R.id.iv_item_line).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.iv_item_line).setVisibility(View.VISIBLE);
		}

		// Badge: 150 shows "99+", 5 shows "5", and zero or negative hides it.
		if (item.hintNum > 0) {
			if (item.hintNum > 99) {
				tv_count.setText("99+");
			} else {
				tv_count.setText("" + item.hintNum);
			}
			tv_count.setVisibility(View.VISIBLE);
		} else {
			tv_count.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, position, position);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int position, long id);
	}
}
