/*
 * Shows a result screen whose logo, state text, info text, header colour and return target come
 * from intent extras. These are read in parseIntentExtras and applied to the views in onResume2.
 * The back button either just finishes or returns to a given activity class.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class PossitiveActivity extends BaseScrollActivity {

	private int logoRes;
	private String stateText;
	private String infoText;
	private Class returnActivity2;
	private int topColor;

	private ImageView logoView;
	private TextView stateView;
	private TextView infoView;
	private ViewGroup topLayout;

	// 返回按鈕
	private Button backButton;

	@Override
	protected String getLoggingTag() {
		return "PossitiveActivity";
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		super.parseIntentExtras(intent);
		// Missing text extras become empty strings so setText never receives null; the logo and
		// header colour fall back to built-in defaults.
		logoRes = intent.getIntExtra("extra_logo", R.drawable.payment_successed);
		stateText = intent.getStringExtra("extra_state_text");
		if (stateText == null) {
			stateText = "";
		}

		infoText = intent.getStringExtra("extra_info_text");
		if (infoText == null) {
			infoText = "";
		}
		returnActivity2 = (Class) intent.getSerializableExtra("extra_activity_return_to");
		topColor = intent.getIntExtra("extra_top_color", 0xff26b96c);

		return intent;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_possitive;
	}

	@Override
	public void onResume2() {
		super.onResume2();
		setAllBackgroundColor(-1);
		setFooterVisible(false);
		logoView = (ImageView) findViewById(R.id.iv_success_logo);
		stateView = (TextView) findViewById(R.id.tv_pay_state);
		infoView = (TextView) findViewById(R.id.tv_pay_info);
		topLayout = (ViewGroup) findViewById(R.id.ll_top_layout);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		logoView.setImageResource(logoRes);
		stateView.setText(stateText);
		infoView.setText(infoText);

		topLayout.setBackgroundColor(topColor);
	}

	@Override
	protected boolean isFillViewport() {
		return true;
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	private void returnToTarget() {
		if (returnActivity2 != null) {
			Intent intent = new Intent(this, returnActivity2);
			// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing instance of the
			// target and hands it the intent instead of creating a new one; this screen then
			// finishes too.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			returnToTarget();
			break;
		default:
			// Other ids go to the base class's click handling.
			super.onClick(v);
			break;
		}
	}

}
