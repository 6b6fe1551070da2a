/*
 * Renders a list of groups, one row per group showing its name, using the inflater, context and
 * items supplied by BaseMixAdapter. Rows are recycled through a holder stored in the view tag, and
 * only the first row shows a section header carrying the total count.
 */
package com.garsadex.pocket.uin.common.chooserrefact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.procuratorate.R;

import java.util.List;

public class GroupChooserAdapter extends BaseMixAdapter<Group> {

	private class GroupViewHolder {
		FrameLayout layoutSections;
		TextView txtSections;
		CheckBox checkChoose;
		TextView txtContactGroup;
		ImageView imgLine;
	}

	public GroupChooserAdapter(Context context, List<Group> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// A fresh row is inflated only when there is no view to recycle; otherwise the cached
		// holder saves repeated findViewById lookups.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_costruct_group_choose, parent, false);
			holder.layoutSections = (FrameLayout) convertView.findViewById(R.id.layout_sections);
			holder.txtSections = (TextView) convertView.findViewById(R.id.txt_sections);
			holder.checkChoose = (CheckBox) convertView.findViewById(R.id.check_choose);
			holder.txtContactGroup = (TextView) convertView.findViewById(R.id.txt_contact_group);
			holder.imgLine = (ImageView) convertView.findViewById(R.id.img_line);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		Group group = items.get(position);
		holder.txtContactGroup.setText(group.getName());
		// The header is hidden on every other row because a recycled row may have shown it. With
		// three groups, row 0 reads the dept_title string followed by (3).
		if (position == 0) {
			holder.layoutSections.setVisibility(View.VISIBLE);
			holder.txtSections.setText(context.getString(R.string.dept_title) + "(" + items.size() + ")");
		} else {
			holder.layoutSections.setVisibility(View.GONE);
		}
		return convertView;
	}

}
