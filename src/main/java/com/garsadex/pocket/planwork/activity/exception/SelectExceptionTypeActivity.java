/*
 * Lets the user pick which kind of outside-work exception applies, writes the matching flag into
 * the exception entity and passes it on through PwNavigator.openLocationException before closing.
 * A missing entity closes the screen at once. The title bar's right item opens OverOffsetActivity,
 * except that it is hidden when wifi punching is enabled and the device is on wifi.
 */
package com.garsadex.pocket.planwork.activity.exception;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.garsadex.pocket.map.OverOffsetActivity;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PuchClockExceptionEntity;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

public class SelectExceptionTypeActivity extends BaseExceptionActivity implements OnClickListener {
	protected TextImageNormalForm outsideForm;
	protected TextImageNormalForm travelForm;
	protected TextImageNormalForm otherForm;

	/**
	 * Read from the intent in initData and changed in onClick before being handed on.
	 */
	private PuchClockExceptionEntity entity;

	@Override
	protected int getContentLayoutRes() {
		return R.layout.activity_pw_exception_select_type;
	}

	@Override
	protected void initData() {
		super.initData();
		try {
			entity = getIntent().getParcelableExtra("extra_puchclock_exception_data");
			getIntent().getBooleanExtra("is_anim", true);
			if (null == entity) finish();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

	@Override
	protected void initViews() {
		setTitleText(getString(R.string.planwork_outside_title));
		setRightText(getString(R.string.location_over_offset));

		outsideForm = (TextImageNormalForm) findViewById(R.id.tinf_outside);
		travelForm = (TextImageNormalForm) findViewById(R.id.tinf_travel);
		otherForm = (TextImageNormalForm) findViewById(R.id.tinf_other);

		outsideForm.setOnClickListener(this);
		travelForm.setOnClickListener(this);
		otherForm.setOnClickListener(this);

		// On wifi with wifi punching enabled the offset screen is not offered; on any other
		// network class it is shown and opens OverOffsetActivity.
		if (ActivityUtils.isWifiPunchEnabled(this)
				&& NetChangeReciver.getNetworkClass(this) == NetChangeReciver.NetworkClass.NETWORK_WIFI) {
			titleBar.getRightView(0).setVisibility(View.GONE);
		} else {
			titleBar.getRightView(0).setVisibility(View.VISIBLE);
			titleBar.setRightItemResource(0, R.string.location_over_offset);
			titleBar.getRightView(0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(SelectExceptionTypeActivity.this, OverOffsetActivity.class);
					startActivity(i);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Outside sets flag 1, travel 0 and other 10, which are the values
		// PunchClockExceptionActivity turns into titles for type 2. An unknown view id leaves the
		// flag as it was but still navigates.
		switch (v.getId()) {
		case R.id.tinf_outside:
			entity.flag = 1;
			break;

		case R.id.tinf_travel:
			entity.flag = 0;
			break;

		case R.id.tinf_other:
			entity.flag = 10;
			break;

		default:
			break;
		}
		PwNavigator.openLocationException(this, entity);
		finish();
	}
}
