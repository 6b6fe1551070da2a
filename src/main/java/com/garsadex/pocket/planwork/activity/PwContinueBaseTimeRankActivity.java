/*
 * Base list for picking a time rank when continuing an existing plan form. Subclasses supply the
 * period type (0 for week, 1 for month in the subclasses here) and the row view. parseIntentExtras
 * reads the server id, members and a has-record flag. Pages are fetched 15 at a time through
 * PlanworkFormApi.loadTimes and keyed by PwTimesVo id. Tapping a row either opens the continue
 * form directly or, when a record exists, first asks whether to reuse it.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PwContinueEntity;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public abstract class PwContinueBaseTimeRankActivity extends BaseListTemplateNetActivity {
	private long serverId;
	private ArrayList<Contact> members;
	private boolean hasRecord;

	@Override
	protected Object getItemKey(@NonNull Object obj) {
		return getTimesId((PwTimesVo) obj);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.planwork_core_choose_time_rank_title);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { TextView.class, R.string.title_cancel };
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// The server id is -1 when the extra is absent; it is passed unchanged to loadTimes and to
		// every navigation.
		serverId = intent.getLongExtra("extra_server_id", -1);
		members = intent.getParcelableArrayListExtra("extra_members");
		hasRecord = intent.getBooleanExtra("extra_has_record", false);
		return super.parseIntentExtras(intent);
	}

	@Override
	protected void onLeftButtonClick() {
		finish();
	}

	@Override
	protected boolean isLocalEnabled() {
		return true;
	}

	@Override
	protected boolean isNetEnabled() {
		return false;
	}

	protected Object getTimesId(@NonNull PwTimesVo timesVo) {
		return timesVo.id;
	}

	@Override
	protected TaskResult newPageResult(Object param) {
		// The paging parameter is the last id as a Long; null means the first page and sends 0.
		long lid = 0;
		if (param != null) {
			lid = (Long) param;
		}
		// The API returns its result directly, and its error flag, code and data list are wrapped
		// into the TaskResult.
		Callback.CallbackInfo info = PlanworkFormApi.loadTimes(serverId, getPeriodType(), lid, 15);
		return new TaskResult(info.error, info.errorCode, info.dataList);
	}

	@Override
	protected String getEmptyListText() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
		// Header rows are subtracted so the tap maps to the right data item.
		final PwTimesVo timesVo = (PwTimesVo) getItem2(pos - getListHeaderCount());
		// With an existing record, the two-button dialog's positive action reuses the chosen rank
		// through the week or month navigator by period type; other period types do nothing there.
		// The negative action takes the same path as having no record.
		if (hasRecord) {
			MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.TWO);
			dialog.setMessage(getString(R.string.planwork_detail_continue_time_rank_reuse_dialog_message));

			dialog.setPositiveText(getString(R.string.planwork_detail_continue_time_rank_reuse_dialog_yes));
			dialog.setNegativeText(getString(R.string.planwork_detail_continue_time_rank_reuse_dialog_no));
			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getPeriodType() == 0) {
						PwNavigator.toReuseWeekTimeRank(PwContinueBaseTimeRankActivity.this, serverId, timesVo, members);
					} else if (getPeriodType() == 1) {
						PwNavigator.toReuseMonthTimeRank(PwContinueBaseTimeRankActivity.this, serverId, timesVo, members);
					}
				}
			});
			dialog.setNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PwNavigator.toContinueForm(PwContinueBaseTimeRankActivity.this, new PwContinueEntity(serverId,
							getPeriodType(), timesVo, members));
				}
			});
			dialog.show();
		} else {
			PwNavigator.toContinueForm(this, new PwContinueEntity(serverId, getPeriodType(), timesVo, members));
		}
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
	}

	/**
	 * The value is passed both to loadTimes and to PwContinueEntity, so a subclass's rows and
	 * navigation stay on one period.
	 */
	protected abstract int getPeriodType();
}
