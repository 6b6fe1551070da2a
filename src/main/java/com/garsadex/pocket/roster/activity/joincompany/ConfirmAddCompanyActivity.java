/*
 * Final screen of the join flow, showing one outcome chosen by the extra_result_code extra.
 * readExtras reads the result code, company name and phone before initViews picks the tip text,
 * the icon, and whether the forgot-password button is shown and clickable. The back button returns
 * to LoginActivity, and the forgot-password button stores the phone and opens
 * FindPasswordActivity; both finish this screen.
 */
package com.garsadex.pocket.roster.activity.joincompany;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseNoCheckFragmentActivity;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.login.activity.FindPasswordActivity;
import com.garsadex.pocket.login.activity.LoginActivity;
import com.garsadex.procuratorate.R;

public class ConfirmAddCompanyActivity extends BaseNoCheckFragmentActivity implements View.OnClickListener {

	// 0：待审批
	private int resultCode = 0;

	private Button backButton;
	private Button forgotPasswordButton;

	private ImageView smileIcon;
	private ImageView neutralIcon;

	private TextView tipText;

	private String companyName;
	private String cellPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_confirm_add_company);

		readExtras();

		initViews();
	}

	private void readExtras() {

		Intent intent = getIntent();

		if (intent != null) {
			// A missing extra falls back to 0, the pending-approval case.
			resultCode = intent.getIntExtra("extra_result_code", 0);
			this.companyName = intent.getStringExtra("extra_company_name");
			this.cellPhone= intent.getStringExtra("extra_cell_phone");
		}
	}

	private void initViews() {

		backButton = (Button) findViewById(R.id.btn_back);

		smileIcon = (ImageView) findViewById(R.id.imageview_smile_face);
		neutralIcon = (ImageView) findViewById(R.id.imageview_neutral_tips);

		tipText = (TextView) findViewById(R.id.textview_tip);

		forgotPasswordButton = (Button) findViewById(R.id.btn_forgot_password);

		backButton.setOnClickListener(this);

		// Any code other than the four handled ones leaves the tip, icons and forgot-password
		// button as the layout defines them, with no click listener on that button.
		if (0 == resultCode) {
			tipText.setText(R.string.apply_pass_tip);

			smileIcon.setVisibility(View.VISIBLE);
			neutralIcon.setVisibility(View.GONE);

			forgotPasswordButton.setVisibility(View.GONE);
			forgotPasswordButton.setOnClickListener(null);
		} else if (ErrorCodes.USER_IN_OTHER_COMPANY == resultCode) {
			tipText.setText(R.string.apply_add_other_company_tip);

			smileIcon.setVisibility(View.GONE);
			neutralIcon.setVisibility(View.VISIBLE);

			forgotPasswordButton.setVisibility(View.VISIBLE);

			forgotPasswordButton.setOnClickListener(this);

		} else if (ErrorCodes.USER_IN_THIS_COMPANY == resultCode) {

			tipText.setText(R.string.apply_add_this_company_tip);

			smileIcon.setVisibility(View.GONE);
			neutralIcon.setVisibility(View.VISIBLE);

			forgotPasswordButton.setVisibility(View.VISIBLE);

			forgotPasswordButton.setOnClickListener(this);
		} else if (ErrorCodes.COMPANY_NOT_ACTIVE == resultCode) {

			// The company name arrives only for this code and USER_IN_THIS_COMPANY, and here it
			// fills the tip's placeholder.
			tipText.setText(getString(R.string.apply_not_active_tip, companyName));

			smileIcon.setVisibility(View.GONE);
			neutralIcon.setVisibility(View.VISIBLE);

			forgotPasswordButton.setVisibility(View.GONE);
			forgotPasswordButton.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity forward and drops the
				// activities above it, instead of stacking a new one. The phone is passed only for
				// result 0.
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (resultCode == 0) {
					intent.putExtra("extra_cell_phone", cellPhone);
				}

				startActivity(intent);
				finish();
				break;

			case R.id.btn_forgot_password:
                // The phone is saved in the app's key-value store under cellphonenum, only when
                // non-empty, before FindPasswordActivity starts.
                if (!TextUtils.isEmpty(cellPhone)) {
					MoaApplication.getInstance2().getKvStore().put("cellphonenum", cellPhone);
				}
				startActivity(new Intent(this, FindPasswordActivity.class));
				finish();
				break;
		}
	}
}
