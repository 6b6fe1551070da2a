/*
 * Lets the user choose a weekly or monthly plan form. It reads a form entity from the intent
 * bundle and attaches the contacts currently picked in the roster chooser. A tap then sets status
 * to 0 for week or 1 for month and opens the matching time-rank chooser with the same entity.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PwFormEntity;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.procuratorate.R;

public class PwChoosePeriodActivity extends BaseActivity {
	private PwFormEntity formEntity;

	@Override
	protected String getLoggingTag() {
		return null;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_pw_core_choose_period;
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// The entity comes inside the "request_bundle" bundle under "extra_pw_data"; both must be
		// present for the next lines to work.
		Bundle bundle = intent.getBundleExtra("request_bundle");
		formEntity = (PwFormEntity) bundle.getParcelable("extra_pw_data");
		// Any contacts carried in the parcel are replaced by the roster chooser's current
		// selection.
		formEntity.contacts = MoaApplication.getInstance2().getRosterChooser().getContacts();
		return super.parseIntentExtras(intent);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.planwork_core_choose_period_title);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { TextView.class, R.string.cancel };
	}

	@Override
	protected void onLeftButtonClick() {
		finish();
	}

	@Override
	public void onLoadFinished2() {
		// Listeners are attached here, after the layout has loaded, so the week and month views
		// exist.
		findViewById(R.id.form_week).setOnClickListener(this);
		findViewById(R.id.form_month).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.form_week:// 周表单
				formEntity.status = 0;
				PwNavigator.toChooseWeekTimeRank(this, formEntity);
				break;
			case R.id.form_month:// 月表单
				formEntity.status = 1;
				PwNavigator.toChooseMonthTimeRank(this, formEntity);
				break;
		}
	}
}
