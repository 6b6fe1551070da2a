/*
 * Binds each plan-work link into a list row. The row shows the patrol members' names and their
 * count, the last patrol time or a no-time label, and the address of the last patrol point.
 * getView reuses recycled rows through a view holder kept in the row's tag, so every field and
 * listener is reset on each bind. Tapping the address builds a location point from the item's
 * position and hands it to the map launcher.
 */
package com.garsadex.pocket.planwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class PwManageAdapter extends BaseListAdapter<PwLinkVo> {
	private final LayoutInflater inflater;

	public PwManageAdapter(Context context, List<PwLinkVo> list) {
		super(context, list);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so one is inflated, its views are
		// looked up once and the holder is stored as its tag; otherwise the holder saved in that
		// tag is reused.
		PwManageViewHolder viewHolder = null;
		View currentView = convertView;
		if (convertView == null) {
			currentView = inflater.inflate(R.layout.item_pw_manage_main, null);
			viewHolder = new PwManageViewHolder(currentView);
			currentView.setTag(viewHolder);
		} else {
			viewHolder = (PwManageViewHolder) currentView.getTag();
		}

		final PwLinkVo linkVo = getItem(position);

		// 巡更人员 巡更人员数量
		viewHolder.personsText.setText(PwPlanUtils.joinNames(linkVo.planWork.members));
		// A null member list counts as 0 members.
		viewHolder.personSumText.setText(context.getString(R.string.planwork_manage_main_item_person_sum,
				linkVo.planWork.members == null ? 0 : linkVo.planWork.members.size()));

		// 上次巡更时间
		if (linkVo.planWork.hasNoPwTime()) {
			viewHolder.lastPwLabelText.setText(context.getString(R.string.planwork_manage_main_item_label_no_time));
			viewHolder.lastPwTimeText.setVisibility(View.GONE);
		} else {
			viewHolder.lastPwLabelText.setText(context
					.getString(R.string.planwork_manage_main_item_label_last_pw_time));
			viewHolder.lastPwTimeText.setVisibility(View.VISIBLE);
			viewHolder.lastPwTimeText.setText(PwPlanUtils.getLastPwTimeText(context, linkVo.planWork));
		}

		// 地址
		if (linkVo.planWork.position != null) {
			viewHolder.locationText.setText(linkVo.planWork.position.address);
			viewHolder.locationText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Coordinates and address are copied from the item captured when the row was
					// bound, at the moment of the tap.
					LocationPointInfo info = new LocationPointInfo();
					info.latitude = linkVo.planWork.position.latitude;
					info.longitude = linkVo.planWork.position.longitude;
					info.address = linkVo.planWork.position.address;
					MapLauncher.showLocation(context, info);
				}
			});
		} else {
			// Text and listener are cleared so a recycled row neither shows nor opens the previous
			// item's address.
			viewHolder.locationText.setText("");
			viewHolder.locationText.setOnClickListener(null);
		}

		return currentView;
	}

	private class PwManageViewHolder {
		public TextView personsText;// 巡更人员
		public TextView personSumText;// 巡更人员数量
		public TextView lastPwTimeText;// 上次巡更时间
		public TextView lastPwLabelText;// 上次巡更时间标签
		public TextView locationText;// 最后巡更点位置

		public PwManageViewHolder(View contentView) {
			personsText = (TextView) contentView.findViewById(R.id.txt_pw_persons);
			personSumText = (TextView) contentView.findViewById(R.id.txt_pw_person_sum);
			lastPwTimeText = (TextView) contentView.findViewById(R.id.txt_last_pw_time);
			lastPwLabelText = (TextView) contentView.findViewById(R.id.label_last_pw_time);
			locationText = (TextView) contentView.findViewById(R.id.txt_pw_location);
		}
	}
}
