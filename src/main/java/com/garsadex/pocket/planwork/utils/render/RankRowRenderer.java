/*
 * Builds or reuses a two-line list row and fills it from one list element. A PwTimesVo, or a
 * PwRecordVo's time range, becomes the title. A PwShiftLinkVo gives its name as the title plus a
 * subtitle from PwPlanUtils.formatLinkInfo. The row is built in code, and its Holder is kept in
 * the view's tag so that recycled rows skip the build.
 */
package com.garsadex.pocket.planwork.utils.render;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;

import java.util.List;

/**
 * 排班列表的一行: 时间段 (PwTimesVo 或排班记录的时间段), 或班次 (名称与上下班时间).
 */
class RankRowRenderer {

	private static class Holder {
		TextView title;
		TextView sub;
	}

	static View render(Context context, List<?> list, int position, View convertView, ViewGroup parent, int pwType) {
		Holder holder;
		// Only a view whose tag is a Holder is reused; any other convertView is replaced by a
		// fresh row.
		if (convertView != null && convertView.getTag() instanceof Holder) {
			holder = (Holder) convertView.getTag();
		} else {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			// The 14dp padding is converted to pixels for the screen density, e.g. 28 px at a
			// density of 2.0.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
			row.setPadding(pad, pad, pad, pad);
			holder = new Holder();
			holder.title = new TextView(context);
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.sub = new TextView(context);
			holder.sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			row.addView(holder.title);
			row.addView(holder.sub);
			row.setTag(holder);
			convertView = row;
		}
		// A null list or an out-of-range position yields a null item, which renders an empty title
		// and a hidden subtitle instead of throwing.
		Object item = list != null && position >= 0 && position < list.size() ? list.get(position) : null;
		String title = "";
		String sub = "";
		if (item instanceof PwTimesVo) {
			title = PwPlanUtils.formatTime(context, (PwTimesVo) item, pwType);
		} else if (item instanceof PwRecordVo) {
			title = PwPlanUtils.formatTime(context, ((PwRecordVo) item).times, pwType);
		} else if (item instanceof PwShiftLinkVo) {
			title = ((PwShiftLinkVo) item).name;
			sub = PwPlanUtils.formatLinkInfo(context, (PwShiftLinkVo) item);
		}
		holder.title.setText(title);
		holder.sub.setText(sub);
		// The subtitle collapses when it is empty, so time-range rows show as a single line.
		holder.sub.setVisibility(sub.isEmpty() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
