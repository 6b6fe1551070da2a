/*
 * Runs the password-reset flow as a back stack of two fragments: CheckCodeFragment for the check
 * code, then ChangePwdFragment for the new password. Each fragment is added under its class simple
 * name. The title-bar Next handler and the back-stack listener both read the top entry's name to
 * know which step is showing. Code requests, code checks and the reset go through
 * MinePasswordVerifier, using the current contact's job number as the account. The callbacks post
 * their results to the UI thread, where errors become toasts and success moves on to the next step
 * or leaves.
 */
package com.garsadex.pocket.mine.activity.forgetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.PwdChangeActivity;
import com.garsadex.pocket.mine.activity.SettingActivity;
import com.garsadex.pocket.mine.service.MinePasswordVerifier;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

public class ForgetPwdActivity extends BaseFragmentActivity implements FragmentManager.OnBackStackChangedListener,
		View.OnClickListener {

	public static final String TAG = ForgetPwdActivity.class.getSimpleName();
	/**
	 * Step shown in the title bar. It is raised when the code check succeeds and lowered on each
	 * back action.
	 */
	public int stepIndex;
	private TitleBar titleBar;
	private String account;
    /**
     * Class name of the launching activity, from the from_activity extra; it decides what
     * returnToSettings does.
     */
    private String sourceActivityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
        readIntent();
		// This must run before setupBackStack, which passes account to the first fragment.
		loadAccount();
		initTitleBar();
		setupBackStack();
	}

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            sourceActivityName = intent.getStringExtra("from_activity");
        }
    }

	private void loadAccount() {
		Contact contact = MoaApplication.getInstance2().getCurrentContact();
		if (contact != null) {
			account = contact.getJobNumber();
		}
		// With no contact or no job number the activity finishes. finish only schedules the close,
		// so onCreate still builds the title bar and the first fragment.
		if (contact == null || account == null) {
			AppLogger.info(TAG, " No PhoneNumber!Contact  =" + contact);
			closeActivity();
		}
	}

	private void initTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, true, 2,
				R.id.title_container, R.string.input_company_account, this, TextView.class, R.string.title_cancel,
				TitleBar.LEFT_MARKER, TextView.class, R.string.title_next);
	}

	/**
	 * For a code request only failures are reported, and only while the activity is alive; success
	 * shows nothing here.
	 */
	private Callback sendCodeCallback = new Callback() {

		@Override
		public <T> void deliver(final CallbackInfo<T> info) {
			if (info.error && !isFinishing() && !isActivityDestroyed()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCenterToast(new ErrorMessages().resolveErrorString(ForgetPwdActivity.this, info.errorCode));
					}
				});
			}
		}
	};

	private Callback verifyCodeCallback = new Callback() {

		@Override
		public <T> void deliver(final CallbackInfo<T> info) {
			// The alive check and onRefresh run on the delivering thread. The toast or the step
			// change is posted to the UI thread, where views and fragment transactions must be
			// handled.
			if (!isFinishing() && !isActivityDestroyed()) {
				onRefresh();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (info.error) {
							showCenterToast(new ErrorMessages().resolveErrorString(ForgetPwdActivity.this,
									info.errorCode));
						} else {
							// stepIndex is raised before switchFragment so the new title shows the
							// next step.
							stepIndex++;
							switchFragment(ChangePwdFragment.class, null);
						}
					}
				});
			}
		}
	};

	private Callback changePwdCallback = new Callback() {

		@Override
		public <T> void deliver(final CallbackInfo<T> info) {
			if (!isFinishing() && !isActivityDestroyed()) {
				onRefresh();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (info.error) {
							showCenterToast(new ErrorMessages().resolveErrorString(ForgetPwdActivity.this,
									info.errorCode));
						} else {
							returnToSettings();
						}
					}
				});
			}
		}
	};

	private void setupBackStack() {
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		openCheckCodeStep();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			goBack();
			break;
		case R.id.view_title_right:
			onNextClicked();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	/**
	 * 返回到上一个步骤
	 */
	private void goBack() {
		stepIndex--;
		// With more than one entry, the stack pops back to the code step. On the first step there
		// is nothing to pop, so the activity closes instead of leaving an empty container.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			closeActivity();
		}
	}

	/**
	 * 下一个步骤
	 */
	private void onNextClicked() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// The top entry's name, set by addToBackStack in switchFragment, tells which fragment is
		// in the container. With an empty back stack the first step is opened again.
		if (count > 0) {
			String tag = fm.getBackStackEntryAt(count - 1).getName();
			if (tag != null && tag.equals(CheckCodeFragment.class.getSimpleName())) {
				CheckCodeFragment codeFragment = (CheckCodeFragment) fm.findFragmentById(R.id.fragment_container);
				verifyValidationCode(codeFragment.getCode());
			} else if (tag != null && tag.equals(ChangePwdFragment.class.getSimpleName())) {
				ChangePwdFragment pwdFragment = (ChangePwdFragment) fm.findFragmentById(R.id.fragment_container);
				submitNewPassword(pwdFragment.getPasswords());
			}
		} else {
			openCheckCodeStep();
		}
	}

	private void showTitle(int index) {
		titleBar.setStep(index);
	}

	@Override
	public void onBackStackChanged() {
		// Runs after every push and pop and sets the title texts for the step now on top. An entry
		// with any other name leaves the title unchanged.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			FragmentManager fm = getSupportFragmentManager();
			String tag = fm.getBackStackEntryAt(count - 1).getName();
			if (tag != null && tag.equals(CheckCodeFragment.class.getSimpleName())) {
				titleBar.setCenterItemResource(R.string.enter_validation_code);
				titleBar.setRightItemResource(0, R.string.next_step);
				titleBar.setLeftItemResource(0, R.string.cancel);
				showTitle(stepIndex);
			} else if (tag != null && tag.equals(ChangePwdFragment.class.getSimpleName())) {
				titleBar.setCenterItemResource(R.string.setting_change_pwd);
				titleBar.setRightItemResource(0, R.string.finish);
				titleBar.setLeftItemResource(0, R.string.pre_step);
				showTitle(stepIndex);
			}
		}
	}

	/**
	 * 输入验证码的步骤
	 */
	private void openCheckCodeStep() {
		Bundle bundle = new Bundle();
		// The job number is passed under the phone-number key and shown in CheckCodeFragment's
		// hint.
		bundle.putString("extra_phone_number", account);
		switchFragment(CheckCodeFragment.class, bundle);
	}

	/** 切换页面，第二个参数可以传参 */
	private void switchFragment(Class<?> fragmentClass, Bundle bundle) {
		try {
			// newInstance needs a public no-argument constructor. Classes that are not
			// BaseFragment are ignored, and any exception is logged while the current step stays.
			Object object = fragmentClass.newInstance();
			if (object instanceof BaseFragment) {
				BaseFragment baseFragment = (BaseFragment) object;
				if (bundle != null) {
					baseFragment.setArguments(bundle);
				}
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
				ft.replace(R.id.fragment_container, baseFragment);
				// The back-stack name is the class simple name, which onNextClicked and
				// onBackStackChanged compare against.
				ft.addToBackStack(fragmentClass.getSimpleName());
				showTitle(stepIndex);
				FragmentUtils.commit(ft);
			}
		} catch (Exception e) {
			AppLogger.logException(TAG, e);
		}
	}

	private void closeActivity() {
		finish();
	}

    private void returnToSettings() {
        // Only when started from PwdChangeActivity is SettingActivity brought forward, clearing
        // the activities above it. In every case this activity then finishes.
        if(PwdChangeActivity.class.getName().equals(sourceActivityName)) {
            Intent intent = new Intent(this, SettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

	public void requestCheckCode() {
		MinePasswordVerifier.requestCheckCode(account, sendCodeCallback);
	}

	private void verifyValidationCode(String code) {
		// An empty code is rejected locally with a toast, and no request is made.
		if (TextUtils.isEmpty(code)) {
			showCenterToastById(R.string.please_enter_validation_code);
		} else {
			showProgress(R.string.validing);
			MinePasswordVerifier.verifyCheckCode(account, code, verifyCodeCallback);
		}
	}

	private void submitNewPassword(String[] passwords) {
		String password = passwords[0];
		String confirmPwd = passwords[1];
		// Checks run in order: new password empty, confirm empty, mismatch, then
		// CharacterUtils.checkPassword. Only when that returns true is the keyboard hidden and the
		// reset sent.
		if (isEmptyString(password)) {
			showCenterToastById(R.string.new_pwd_input);
		} else if (isEmptyString(confirmPwd)) {
			showCenterToastById(R.string.confirm_pwd_input);
		} else if (!password.equals(confirmPwd)) {
			showCenterToastById(R.string.confirm_pwd_error);
		} else if (CharacterUtils.checkPassword(password, ForgetPwdActivity.this)) {
			KeyboardUtils2.hideKeyboard(this);
			showProgress(R.string.commiting);
			MinePasswordVerifier.resetPassword(account, password, changePwdCallback);
		}
	}
}
