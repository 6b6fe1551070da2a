/*
 * Shows each custom property as a row with a checkbox and an optional edit image, and writes the
 * user's checkbox changes straight back into the property objects in the list. selectMode 1 gives
 * a fixed, checked row. Otherwise selected drives the icon, and imageHidden decides whether the
 * edit image shows. Taps on the edit image go to the listener set through setListener. While no
 * listener is set, those taps are ignored.
 */
package com.garsadex.pocket.crm_order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.crm_order.activity.manager.entity.CrmCustomProperty;
import com.garsadex.pocket.uin.widget.SelectView;
import com.garsadex.pocket.uin.widget.TextImageSelectForm;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CrmCustomPropertyAdapter extends BaseListAdapter<CrmCustomProperty> {

	/**
	 * Callback for the edit image. It receives the row's property object itself, not a copy, so
	 * changes made through it reach the adapter's list.
	 */
	public interface OnPropertyImageClickListener {
		void onImageClick(CrmCustomProperty property, View v);
	}

	private OnPropertyImageClickListener listener;

	public void setListener(OnPropertyImageClickListener listener) {
		this.listener = listener;
	}

	public CrmCustomPropertyAdapter(Context c, List<CrmCustomProperty> items) {
		super(c, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PropertyViewHolder holder;
		if (null == convertView) {
			holder = new PropertyViewHolder();
			convertView = inflater.inflate(
					R.layout.crm_order_property_item, null);
			holder.selectForm = (TextImageSelectForm) convertView
					.findViewById(R.id.tisf_item);
			convertView.setTag(holder);
		} else {
			holder = (PropertyViewHolder) convertView.getTag();
		}
		// Taken from items2. The final reference lets both listeners below act on this same object
		// after getView returns.
		final CrmCustomProperty property = items2.get(position);
		holder.selectForm.setName(property.name);
		holder.selectForm.setLeftMaxWidth(context.getResources().getDimensionPixelSize(
				R.dimen.left_max_width));
		holder.selectForm.showTopDivider(true);
		// A required row clears both listeners, so a recycled row that last showed an optional
		// property stops acting on that old property.
		if (property.selectMode == 1) {
			// 非可选，设置为必选，且不可改变
			holder.selectForm.setSelectRes(R.drawable.checked);
			holder.selectForm.setSelectClickable(false);
			// 必选时隐藏按钮控件
			holder.selectForm.setImageVisibility(View.GONE);
			holder.selectForm.setImageOnClickListener(null);
			holder.selectForm.setOnSelectChangeListener(null);
		} else {
			// 可选，根据属性来判断
			holder.selectForm.setSelectClickable(true);
			if (property.selected == 1) {
				holder.selectForm.setSelectRes(R.drawable.picture_selected_orange);
				holder.selectForm.setSelected(true);
			} else {
				holder.selectForm.setSelectRes(R.drawable.uncheck);
				holder.selectForm.setSelected(false);
			}
			// imageHidden is checked only for optional properties; required ones always hide the
			// image in the branch above.
			if (property.imageHidden == 1) {
				holder.selectForm.setImageVisibility(View.GONE);
				holder.selectForm.setImageOnClickListener(null);
			} else {
				holder.selectForm.setImageVisibility(View.VISIBLE);
				holder.selectForm.setImage(R.drawable.edit);
				holder.selectForm.setImageOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (null != listener) {
							listener.onImageClick(property, v);
						}
					}
				});
			}
			// Only changes marked as made by the user set selected to 1 or 0. notifyDataSetChanged
			// then rebinds the rows, so the icon matches the new value.
			holder.selectForm.setOnSelectChangeListener(new SelectView.OnSelectChangeListener() {

				@Override
				public void onSelectChanged(SelectView sv, boolean isSelected, boolean isCheckedByUser) {
					if (isCheckedByUser) {
						if (isSelected) {
							property.selected = 1;
						} else {
							property.selected = 0;
						}
						notifyDataSetChanged();
					}
				}
			});
		}
		// The first row's top divider runs full width; every later row gets an indented divider.
		if (position == 0) {
			holder.selectForm.setTopDividerIndent(false);
		} else {
			holder.selectForm.setTopDividerIndent(true);
		}
		return convertView;
	}

	static class PropertyViewHolder {
		TextImageSelectForm selectForm;
	}
}
