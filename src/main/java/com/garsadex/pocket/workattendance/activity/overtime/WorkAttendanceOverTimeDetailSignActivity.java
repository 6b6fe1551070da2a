/*
 * Lists the people who signed in or out for overtime inside working hours, on top of
 * WorkAttendanceOverTimeBaseActivity. The base class asks this subclass for the title, the item
 * layout, the paging keys and the item binding. Pages are keyed by the start time of the last
 * loaded row. Each row shows a sign-in line, a sign-out line and, once signed out, the total time.
 * Entries outside the allowed range or without phone binding are appended as link spans, and the
 * view tag records which line it is.
 */
package com.garsadex.pocket.workattendance.activity.overtime;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.protobuf.PB_WaExtraStatSignKey;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.net.GetExtraStatDetailRsp;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.ExtraStatQuery;
import com.garsadex.procuratorate.R;

/**
 * 工作时间段加班的签到列表，由 WorkAttendanceOverTimeDetailActivity 进入
 */
public class WorkAttendanceOverTimeDetailSignActivity extends WorkAttendanceOverTimeBaseActivity
		implements View.OnClickListener, ItemActionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getTitleStringId() {
		return R.string.over_time_work_num;
	}

	@Override
	public ExtraStatQuery getLoadMoreParams() {
		ExtraStatQuery req = new ExtraStatQuery();
		req.signKey = new PB_WaExtraStatSignKey();
		// Each load-more request asks for 30 rows.
		req.signKey.count = 30;
		// 以最后一条的时间作为下一页的起点
		long po = 0;
		if (adapter != null && adapter.getDataList() != null && adapter.getDataList().size() > 0) {
			// The cursor is the startTime of the last row. With no rows it stays 0, which is the
			// same key a refresh sends.
			po = (((GetExtraStatDetailRsp) adapter.getDataList().get(adapter.getDataList().size() - 1)).startTime);
		}

		req.signKey.order_id = po;
		return req;
	}

	@Override
	public ExtraStatQuery getRefreshParams() {
		ExtraStatQuery req = new ExtraStatQuery();
		req.signKey = new PB_WaExtraStatSignKey();
		if (adapter != null) {
			// A refresh asks for as many rows as are currently shown, so the visible list is
			// reloaded in one request.
			req.signKey.count = adapter.getDataList().size();
		}
		// An order_id of 0 starts from the first row.
		req.signKey.order_id = 0L;
		return req;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.workattendance_overtime_sum_sign_item;
	}

	@Override
	public void initItemView(ViewHolder holder, View v) {
		// Skips the lookup when either argument is null, leaving the holder untouched.
		if (holder == null || v == null)
			return;
		holder.avatarView = (ImageView) v.findViewById(R.id.item_head);
		holder.infoView = (TextView) v.findViewById(R.id.item_detail);
		holder.nameView = (TextView) v.findViewById(R.id.item_name);
		holder.timeView = (TextView) v.findViewById(R.id.item_on);
		holder.statusView = (TextView) v.findViewById(R.id.item_off);
		holder.reasonView = (TextView) v.findViewById(R.id.statistics_time);
	}

	@Override
	public void bindItem(ViewHolder holder, GetExtraStatDetailRsp t) {
		// Sign-in is read from endTime, minValue and isApproved, and sign-out from extraTime,
		// maxValue and isValid.
		if (holder == null || t == null)
			return;

		// 签到部分---------------------------------------------------------------------------------------------
		String locationAccout = getString(R.string.sign_on_workattendance) + " : ";
		if (t.endTime > 0) { // 已签到
			// Rows are reused, so the text is cleared before appending, or earlier spans would
			// pile up.
			holder.timeView.setText("");// 重置
			holder.timeView.append(locationAccout);

			// 未启动绑定手机
			if (t.minValue != -1 && t.minValue == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
				// Taken when minValue is not -1 and equals the ordinal of WA_BOUND_INVALID; the
				// time and the not-bound text become one link span.
				String text = TimeUtils.formatTime(t.endTime) + " "
						+ getString(R.string.not_use_bindphone);
				holder.timeView.append(createLinkSpan(text, t));
				holder.timeView.setMovementMethod(LinkMovementMethod.getInstance());
				// The tag is set only on the link branches, so a reused view can keep a tag from
				// an earlier row.
				holder.timeView.setTag(0);// 约定好0为签到，1则为签退
			} else {
				// 超出范围
				if (t.isApproved) {
					// Taken when isApproved is true; the time and the out-of-range text become one
					// link span.
					String text = TimeUtils.formatTime(t.endTime) + " "
							+ getString(R.string.out_of_range);
					holder.timeView.append(createLinkSpan(text, t));
					holder.timeView.setMovementMethod(LinkMovementMethod.getInstance());
					holder.timeView.setTag(0);// 约定好0为签到，1则为签退
				}
				// 正常范围
				else {
					// A normal sign-in shows only the time in gray.
					holder.timeView.append(createColorText(TimeUtils.formatTime(t.endTime), R.color.gray));
				}
			}

		} else {// 未签到
			// When endTime is 0 or below, the row shows the unsigned text in the dotting color.
			holder.timeView.setText(locationAccout);
			holder.timeView.append(createColorText(getString(R.string.sign_unsign),
					R.color.public_dotting_color));
		}

		// 签退部分---------------------------------------------------------------------------------------------
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.statusView.getLayoutParams();
		locationAccout = getString(R.string.sign_off_workattendance) + " : ";
		if (t.extraTime > 0) { // 已签退
			holder.statusView.setText("");// 重置
			holder.statusView.append(locationAccout);

			// 未启动绑定手机
			if (t.maxValue != -1 && t.maxValue == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
				// Same test as the sign-in line, using maxValue; the tag here is 1.
				String text = TimeUtils.formatTime(t.extraTime) + " "
						+ getString(R.string.not_use_bindphone);
				holder.statusView.append(createLinkSpan(text, t));
				holder.statusView.setTag(1);// 约定好0为签到，1则为签退
				holder.statusView.setMovementMethod(LinkMovementMethod.getInstance());
			} else { // 启动了绑定手机

				// 超出范围
				if (t.isValid) {
					// Taken when isValid is true; the time and the out-of-range text become one
					// link span.
					String text = TimeUtils.formatTime(t.extraTime) + " "
							+ getString(R.string.out_of_range);
					holder.statusView.append(createLinkSpan(text, t));
					holder.statusView.setTag(1);// 约定好0为签到，1则为签退
					holder.statusView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				// 正常范围
				else {
					holder.statusView.append(createColorText(TimeUtils.formatTime(t.extraTime), R.color.gray));
				}

			}
			// 显示总时长
			holder.reasonView.setVisibility(View.VISIBLE);
			long t1 = t.endTime;
			// Drops the remainder modulo 60000 from the sign-in value, e.g. 125000 becomes 120000,
			// before the difference is taken.
			t1 = t1 - t1 % (1000 * 60);
			holder.reasonView.setText("");
			holder.reasonView.append(getString(R.string.total_num));
			holder.reasonView.append(" : ");
			// The total is extraTime minus the truncated sign-in value; with extraTime 300000 and
			// endTime 125000 the difference is 180000.
			holder.reasonView.append(createColorText(AttendanceUtils.formatDuration(t.extraTime - t1,
					WorkAttendanceOverTimeDetailSignActivity.this), R.color.gray));
			// The margin is 0 when the total line is shown and 8 when it is hidden; LinearLayout
			// margins are in pixels.
			layoutParams.bottomMargin = 0;
		} else {// 未签退
			holder.statusView.setText(locationAccout);
			holder.statusView.append(createColorText(getString(R.string.sign_early),
					R.color.public_dotting_color));
			holder.reasonView.setVisibility(View.GONE);
			layoutParams.bottomMargin = 8;
		}
	}


	/** 整段文字用 colorId 的颜色 */
	public SpannableString createColorText(String text, int colorId) {
		SpannableString result = new SpannableString(text);
		// INCLUSIVE_EXCLUSIVE colors text inserted at the start of the span but not text added
		// after its end.
		result.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), 0, text.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return result;
	}
}
