/*
 * Screen that shows the company name stored under "company" in the application's key-value store,
 * and opens CompanySetting when the name row is tapped. Views are looked up and the name is read
 * again in every onResume, so a name changed on the settings screen shows on return. A RESULT_OK
 * result with request code 1 carries an "extra_time" number of seconds, which drives a one-second
 * countdown on a shared Timer. onDestroy cancels both the task and the timer.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.Timer;
import java.util.TimerTask;

public class EditCompany extends BaseFragmentActivity implements
		View.OnClickListener {
	/** 公司名称 */
	private TextView companyNameView;
	/** 公司名称内容 */
	private RelativeLayout nameLayout;

	/** 剩余时间//s */
	private int remainingSeconds;
	/**
	 * Single timer thread shared by every countdown task. After onDestroy cancels it,
	 * java.util.Timer accepts no new schedules.
	 */
	private Timer timer = new Timer();
	private TimerTask countdownTask;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_disband_company);
	}

	@Override
	protected void onResume() {
		super.onResume();

		initViews();

		showCompanyName();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the task stops further ticks, and cancelling the Timer ends its thread.
		if (countdownTask != null) {
			countdownTask.cancel();
		}
		timer.cancel();
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.modify_info, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

		nameLayout = (RelativeLayout) findViewById(R.id.linear_name);
		companyNameView = (TextView) findViewById(R.id.txt_company_name);

		nameLayout.setOnClickListener(this);
	}

	/**
	 * 显示公司名称
	 */
	private void showCompanyName() {
		String companyName = MoaApplication.getInstance2().getKvStore()
				.getString("company");
		// 用户资料设置公司名称/公司简称
		companyNameView.setText(companyName);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.linear_name:
			// 用户资料设置公司名称/公司简称
			startActivity(new Intent(EditCompany.this, CompanySetting.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 倒计时
	 */
	private void startCountdown() {
		// Zero or negative seconds schedule nothing. Any earlier task is cancelled first, so only
		// one task keeps counting down the shared field.
		if (remainingSeconds > 0) {
			if (countdownTask != null) {
				countdownTask.cancel();
			}
			// Runs on the Timer thread, first at once and then every 1000 ms. With 3 seconds it
			// sees 3, 2, 1 and then 0; on that tick it cancels itself and clears the field, then
			// still decrements once more, leaving -1.
			countdownTask = new TimerTask() {
				@Override
				public void run() {
					if (remainingSeconds == 0) {
						countdownTask.cancel();
						countdownTask = null;
					}
					--remainingSeconds;
				}
			};
			timer.schedule(countdownTask, 0, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && data != null) {
				// A missing extra defaults to 0, which startCountdown ignores.
				int time = data.getIntExtra("extra_time", 0);
				remainingSeconds = time;
				startCountdown();
			}

		}

	}

}
