/*
 * Drop-down list popup that reports the tapped row as a zero-based data index, then closes.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 弹出选择框
 */
public class ListPopupDialog extends DropDownListPopup implements AdapterView.OnItemClickListener {

	private OnItemSelectedListener listener;
	private int selectedIndex = 0;

	public ListPopupDialog(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		super.initView();
		listView.setOnItemClickListener(this);
		// Bottom padding is 8 dp converted to pixels: at density 2.0 that is 16 px, and the int
		// cast truncates toward zero.
		contentView.findViewById(R.id.fl_white_block).setPadding(0, 0, 0,
				(int) (8 * context.getResources().getDisplayMetrics().density));
	}

	public void setOnSelectListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<View> createFooterViews() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so that index 0 is the first data row; with one header,
		// position 3 gives 2. The popup is dismissed before the listener runs.
		this.selectedIndex = position - listView.getHeaderViewsCount();
		adapter.notifyDataSetChanged();
		dismiss();
		if (this.listener != null) {
			this.listener.onSelected(selectedIndex);
		}
	}

	public interface OnItemSelectedListener {
		public void onSelected(int index);
	}

}
