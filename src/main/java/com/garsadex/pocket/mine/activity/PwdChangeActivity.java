/*
 * Screen for changing the signed-in user's password. Three trimmed fields are checked in a fixed
 * order, then the old and new values go to VerifyManager.loginWithRequest, and the reply decides
 * between a toast and leaving the screen. onCreate only sets the layout and builds the inner
 * PwdChangeInitializer, whose overridden hooks assign the activity's view fields, current contact
 * and validator. Each field has a clear icon driven by ClearButtonWatcher, and the forget-password
 * link hands off to MinePasswordCheck. Clicks come through two listeners: the activity handles
 * ib_title_left, and the initializer handles the title's left and right views and the forget link.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.login.activity.ClearButtonWatcher;
import com.garsadex.pocket.login.model.CredentialPair;
import com.garsadex.pocket.login.verify.VerifyManager;
import com.garsadex.pocket.mine.MinePasswordCheck;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.validator.PwdValidator;

public class PwdChangeActivity extends BaseFragmentActivity implements OnClickListener {

	protected PwdValidator pwdValidator;

	private Contact contact;

	private EditText oldPwdEdit;

	private EditText newPwdEdit;

	private EditText confirmPwdEdit;

	private Button changeButton;

	private ImageView clearOldPwdView;

	private ImageView clearNewPwdView;

	private ImageView clearConfirmPwdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.garsadex.procuratorate.R.layout.activity_pwd_change);
		// The initializer is not stored, because the fields it fills belong to the activity.
		// loadData must have run before any click reaches submitPasswordChange, which reads those
		// EditText fields.
		new PwdChangeInitializer(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.garsadex.procuratorate.R.id.ib_title_left:
				goBack();
				break;
			default:
				break;
		}
	}

	public void goBack() {
		onBackPressed();
	}

	private class PwdChangeInitializer extends com.garsadex.pocket.common.BaseActivityController implements OnClickListener {
		public PwdChangeInitializer(Activity activity) {
			super(activity);
		}

		@Override
		public void loadData() {
			// The initializer is passed here as a listener. Its onClick maps view_title_left to
			// goBack and view_title_right to submitting the change.
			com.garsadex.pocket.ui.common.TitleBar.create(PwdChangeActivity.this,
					PwdChangeActivity.this, PwdChangeActivity.this, PwdChangeActivity.this,
					com.garsadex.procuratorate.R.string.setting_change_pwd,
					this,
					TextView.class,
					com.garsadex.procuratorate.R.string.cancel,
					com.garsadex.pocket.ui.common.TitleBar.LEFT_MARKER,
					TextView.class,
					com.garsadex.procuratorate.R.string.finish);

			oldPwdEdit = (EditText) findViewById(com.garsadex.procuratorate.R.id.editTxt_old_pwd);
			newPwdEdit = (EditText) findViewById(com.garsadex.procuratorate.R.id.editTxt_new_pwd);
			confirmPwdEdit = (EditText) findViewById(com.garsadex.procuratorate.R.id.editTxt_confirm_pwd);
			changeButton = (Button) findViewById(com.garsadex.procuratorate.R.id.btn_change);

			clearOldPwdView = (ImageView) findViewById(com.garsadex.procuratorate.R.id.iv_clear_old_pwd);
			clearNewPwdView = (ImageView) findViewById(com.garsadex.procuratorate.R.id.iv_clear_new_pwd);
			clearConfirmPwdView = (ImageView) findViewById(com.garsadex.procuratorate.R.id.iv_clear_confirm_pwd);
			// Each watcher is tied to one field and its own clear icon, so the three field and
			// icon pairs must stay matched.
			oldPwdEdit.addTextChangedListener(new ClearButtonWatcher(oldPwdEdit, clearOldPwdView));
			newPwdEdit.addTextChangedListener(new ClearButtonWatcher(newPwdEdit, clearNewPwdView));
			confirmPwdEdit.addTextChangedListener(new ClearButtonWatcher(confirmPwdEdit,
					clearConfirmPwdView));

			findViewById(com.garsadex.procuratorate.R.id.forget_password)
					.setOnClickListener(this);
		}

		@Override
		public void onPostInit() {
		}

		@Override
		public void setupViews(Activity activity) {
			contact = MoaApplication.getInstance2().getCurrentContact();
			pwdValidator = new PwdValidator(this.activity);
		}

		@Override
		public void setupListeners(Activity activity) {
		}

		@Override
		public void setupData(Activity activity) {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case com.garsadex.procuratorate.R.id.view_title_left:
					goBack();
					break;
				case com.garsadex.procuratorate.R.id.view_title_right:
					submitPasswordChange();
					break;
				case com.garsadex.procuratorate.R.id.forget_password:
					openForgetPassword();
					break;
				default:
					break;
			}
		}

		private void submitPasswordChange() {
			// Values are trimmed first, so a new password " abc" and a confirmation "abc " compare
			// equal, and "abc" is what gets sent.
			String oldPwd = oldPwdEdit.getText().toString().trim();
			String newPwd = newPwdEdit.getText().toString().trim();
			String confirmPwd = confirmPwdEdit.getText().toString().trim();

			// The checks run in this order and only the first failing one shows its toast. A
			// request is made only when all three fields are filled, the two new values match and
			// CharacterUtils.checkPassword returns true.
			if (isEmptyString(oldPwd)) {
				showCenterToastById(com.garsadex.procuratorate.R.string.old_pwd_input);
			} else if (isEmptyString(newPwd)) {
				showCenterToastById(com.garsadex.procuratorate.R.string.new_pwd_input);
			} else if (isEmptyString(confirmPwd)) {
				showCenterToastById(com.garsadex.procuratorate.R.string.confirm_pwd_input);
			} else if (!newPwd.equals(confirmPwd)) {
				showCenterToastById(com.garsadex.procuratorate.R.string.confirm_pwd_error);
			} else if (CharacterUtils.checkPassword(newPwd, activity)) {
				showProgress(com.garsadex.procuratorate.R.string.save_now);

				CredentialPair pair = new CredentialPair();
				// The old password is carried in the pair's account field and the new one in
				// password.
				pair.account = oldPwd;
				pair.password = newPwd;
				new VerifyManager().loginWithRequest(pair, new Callback() {
					@Override
					public <T> void deliver(final Callback.CallbackInfo<T> info) {
						// A reply that arrives after the screen is finishing or destroyed is
						// dropped without showing anything.
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						Runnable worker = new Runnable() {

							@Override
							public void run() {
								// onRefresh runs before either branch, so it is called on success
								// and on every error.
								onRefresh();
								if (info.error) {
									if (info.errorCode == ErrorCodes.OLD_PWD_ERROR) {
										showCenterToastById(com.garsadex.procuratorate.R.string.pwd_change_error);
									} else if (info.errorCode == 9) {
										// 9: no network available
										showCenterToastById(com.garsadex.procuratorate.R.string.network_is_not_currently_available);
									} else {
										// Codes other than the two handled above get their text
										// from ErrorMessages.
										Toast.makeText(
												PwdChangeActivity.this,
												new ErrorMessages().resolveErrorString(PwdChangeActivity.this, info.errorCode),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									// On success the data is read as an integer. Only 0 closes the
									// screen through goBack; any other number leaves it open with
									// no message.
									int res = Integer.parseInt(info.data.toString());
									switch (res) {
										case 0:
											goBack();
											break;
									}
								}
							}
						};
						// runOnUiThread makes the toasts and goBack run on the main thread,
						// whichever thread deliver is called on.
						runOnUiThread(worker);
					}
				});
			}
		}

		private void openForgetPassword() {
			MinePasswordCheck.verifyPassword(PwdChangeActivity.this, true);
		}

	}

}
