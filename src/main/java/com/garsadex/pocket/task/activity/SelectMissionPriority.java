/*
 * Lets the user choose normal or high priority for a task. It starts from the priority passed in
 * the launching intent and marks the matching row. After a tap it shows the new mark, then returns
 * the choice as an activity result after a short delay.
 */
package com.garsadex.pocket.task.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.procuratorate.R;

/**
 * 选择紧急程度界面
 */
public class SelectMissionPriority extends BaseActivity {
	/**
	 * 紧急程度
	 */
	private int priority;

	/**
	 * 最外层容器
	 */
	private LinearLayout layoutGeneral, layoutPriority;

	/**
	 * 对应的圆圈
	 */
	private ImageView imageGeneral, imagePriority;

	/**
	 * 用于延迟返回结果的handler
	 */
	private Handler handler = new Handler();

	@Override
	public Object[] getTitleArgs() {

		return new Object[] { ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER };
	}

	@Override
	public String getTitleText() {

		return getString(R.string.mission_priority);
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// Falls back to PRIORITY_NORMAL when the extra is absent.
		priority = getIntent().getIntExtra("extra_key_priority",
				Task.PRIORITY_NORMAL);

		return super.parseIntentExtras(intent);
	}

	@Override
	public void onResume2() {
		super.onResume2();

		layoutGeneral = (LinearLayout) findViewById(R.id.ll_general_layout);
		layoutPriority = (LinearLayout) findViewById(R.id.ll_priority_layout);

		layoutGeneral.setOnClickListener(this);
		layoutPriority.setOnClickListener(this);

		imageGeneral = (ImageView) findViewById(R.id.iv_general);
		imagePriority = (ImageView) findViewById(R.id.iv_priority);

		// The normal mark is the default; showPriorityMark then switches it if needed. A priority
		// other than the two constants keeps this default.
		imageGeneral.setVisibility(View.VISIBLE);
		imagePriority.setVisibility(View.GONE);

		showPriorityMark();
	}

	protected void showPriorityMark() {
		if (priority == Task.PRIORITY_NORMAL) {
			imageGeneral.setVisibility(View.VISIBLE);
			imagePriority.setVisibility(View.GONE);
		} else if (priority == Task.PRIORITY_HIGH) {
			imagePriority.setVisibility(View.VISIBLE);
			imageGeneral.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		case R.id.view_title_left:

			finish();
			return;

		case R.id.ll_priority_layout:
			priority = Task.PRIORITY_HIGH;
			break;

		case R.id.ll_general_layout:
			priority = Task.PRIORITY_NORMAL;
			break;
		}

		// The mark is updated first, and the 200 ms delay lets it show before the screen closes
		// with RESULT_OK and the priority under extra_key_priority. A click on any other view also
		// reaches this point and returns the current priority.
		showPriorityMark();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				final Intent data = new Intent();
				data.putExtra("extra_key_priority", priority);
				SelectMissionPriority.this.setResult(RESULT_OK, data);

				finish();
			}
		}, 200);
	}

	@Override
	public int getLayoutRes() {
		return R.layout.view_select_mission_priority;
	}
}
