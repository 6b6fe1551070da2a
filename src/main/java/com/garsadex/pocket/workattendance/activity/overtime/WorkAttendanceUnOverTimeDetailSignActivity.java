/*
 * Lists the people who worked overtime outside working hours, through the same
 * WorkAttendanceOverTimeBaseActivity hooks as the inside-hours list. Paging is keyed by the
 * contact server id of the last row instead of a time. Rows fill only the avatar, info and name
 * views, and bindItem adds nothing to them.
 */
package com.garsadex.pocket.workattendance.activity.overtime;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.protobuf.PB_WaExtraStatNotSignKey;
import com.garsadex.pocket.workattendance.net.GetExtraStatDetailRsp;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.ExtraStatQuery;
import com.garsadex.procuratorate.R;

public class WorkAttendanceUnOverTimeDetailSignActivity extends
		WorkAttendanceOverTimeBaseActivity implements View.OnClickListener, ItemActionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getTitleStringId() {
		return R.string.over_time_unwork_num;
	}

	@Override
	public ExtraStatQuery getLoadMoreParams() {
		ExtraStatQuery req = new ExtraStatQuery();
		req.notSignKey = new PB_WaExtraStatNotSignKey();
		// Each load-more request asks for 30 rows.
		req.notSignKey.count = 30;
		// 以最后一条的联系人作为下一页的起点
		long po = 0;
		if (adapter != null && adapter.getDataList() != null && adapter.getDataList().size() > 0) {
			// The cursor is the server id of the last row's contact. With no rows it stays 0, the
			// same key a refresh sends.
			po = ((GetExtraStatDetailRsp) adapter.getDataList().get(adapter.getDataList().size() - 1)).contact.getServerId();
		}
		req.notSignKey.pid = po;
		return req;
	}

	@Override
	public ExtraStatQuery getRefreshParams() {
		ExtraStatQuery req = new ExtraStatQuery();
		req.notSignKey = new PB_WaExtraStatNotSignKey();
		if (adapter != null) {
			// A refresh asks for as many rows as are shown and starts from pid 0.
			req.notSignKey.count = adapter.getDataList().size();
		}
		req.notSignKey.pid = 0L;
		return req;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.workattendance_un_overtime_sum_sign_item;
	}

	@Override
	public void initItemView(ViewHolder holder, View v) {
		if (holder == null || v == null)
			return;
		// Only these three holder fields are set; the time, status and reason fields stay as they
		// were.
		holder.avatarView = (ImageView) v.findViewById(R.id.item_head);
		holder.infoView = (TextView) v.findViewById(R.id.item_detail);
		holder.nameView = (TextView) v.findViewById(R.id.item_name);
	}

	/**
	 * Left empty; this list needs nothing beyond the three views set in initItemView.
	 */
	@Override
	public void bindItem(ViewHolder holder, GetExtraStatDetailRsp t) {
		// 无需额外绑定
	}

}
