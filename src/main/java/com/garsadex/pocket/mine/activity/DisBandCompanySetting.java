/*
 * Second step of dissolving the organization: the user enters a four-character verification code,
 * which confirmDisband sends to AccountService.disbandCompany. On success it logs out offline and
 * swaps the form for a success panel; from that panel, both the OK button and the back key
 * redirect to login in a new task. A Timer task drives the resend button's countdown by posting
 * message 2 (tick) or 1 (stop) to a main-thread Handler. The remaining seconds come in and go out
 * through the "extra_time" extra, so the caller can carry the countdown across visits.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.login.model.AccountService;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.procuratorate.R;

import java.util.Timer;
import java.util.TimerTask;

public class DisBandCompanySetting extends Activity implements OnClickListener, ViewProvider, WindowHost {
	private LinearLayout stepValidate;
	private LinearLayout stepSuccess;
	private Button sendButton;
	private Button okButton;
	private EditText verifyCodeEdit;
	private ImageView cleanCodeImage;
	private TextView leaveHint;
	private View titleContainer;

	private ProgressDialog progressDialog;

	/**
	 * One Timer serves every countdown, and startCountdown cancels the previous task before
	 * scheduling a new one.
	 */
	private Timer timer = new Timer();
	private TimerTask countdownTask;
	/**
	 * Decremented on the timer thread, then read on the main thread by the handler and by finish.
	 */
	private int countdownSeconds;
	private boolean stopped = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// The stop message cancels the task and re-enables the button with the resend label.
			// It is sent by the task once the count reaches 0, and by sendVerifyCode on failure so
			// the user can retry at once.
			case 1:
				if (countdownTask != null) {
					countdownTask.cancel();
					countdownTask = null;
				}
				sendButton.setEnabled(true);
				sendButton.setText(getString(R.string.resend_msg));
				break;
			case 2:
				// The label is the resend prefix followed by the remaining seconds, for example
				// the prefix plus 59 after the first tick.
				String futureStr = getString(R.string.resendmsg) + countdownSeconds;
				sendButton.setText(futureStr);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getWindow() != null)
			this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ededed")));
		setContentView(R.layout.activity_leave_setting);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Overridden so that every exit, whether cancel or back, returns RESULT_OK with the seconds
	 * still left; leaving with 42 seconds left returns 42.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("extra_time", countdownSeconds);
		this.setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 如果成功，会退出到登录页
		if (stepSuccess.getVisibility() == View.VISIBLE) {
			new LoginUtils().redirectToLoginNewTask();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// 标题栏处理
		TitleBar.create(this, this, null, this, R.string.comfirm_code, this, TextView.class, R.string.cancel,
				TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

		stepValidate = (LinearLayout) findViewById(R.id.step_valide);
		stepSuccess = (LinearLayout) findViewById(R.id.step_sucess);

		sendButton = (Button) findViewById(R.id.send_btn);
		okButton = (Button) findViewById(R.id.ok);
		verifyCodeEdit = (EditText) findViewById(R.id.veritycode);
		cleanCodeImage = (ImageView) findViewById(R.id.clean_code);
		leaveHint = (TextView) findViewById(R.id.leave_hint);
		titleContainer = findViewById(R.id.title_container);

		okButton.setText(R.string.ok);
		okButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		cleanCodeImage.setOnClickListener(this);

		String companyname = MoaApplication.getInstance2().getKvStore().getString("company");
		leaveHint.setText(getString(R.string.disband_company_sucess, companyname));

		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					cleanCodeImage.setVisibility(View.INVISIBLE);
				} else {
					cleanCodeImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The keyboard is opened 200 ms after onCreate rather than immediately.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(DisBandCompanySetting.this, verifyCodeEdit);
			}
		}, 200);

		// Defaults to 60 when the caller passes nothing. startCountdown disables the send button
		// at once, and a passed value of 0 is turned back into 60 there.
		countdownSeconds = getIntent().getIntExtra("extra_time", 60);
		startCountdown();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:// 取消按钮
			finish();
			break;
		case R.id.view_title_right:// 完成按钮事件
			confirmDisband();
			break;
		case R.id.clean_code:// 清除按钮
			verifyCodeEdit.setText("");
			break;
		case R.id.send_btn:
			// The countdown starts before the request is sent, so the button stays disabled while
			// the request runs; the error path ends the countdown early with message 1.
			startCountdown();
			sendVerifyCode();
			break;
		case R.id.ok: // 处理验证成功后页面点击ok，退到到登录页
			new LoginUtils().redirectToLoginNewTask();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始倒计时
	 */
	private void startCountdown() {
		// Zero means the previous countdown ran out, so a new one restarts at a full 60 seconds.
		if (countdownSeconds == 0) {
			countdownSeconds = 60;
		}
		stopped = false;
		sendButton.setEnabled(false);
		if (countdownTask != null) {
			countdownTask.cancel();
		}

		countdownTask = new TimerTask() {

			@Override
			public void run() {
				// The task runs at once and then every 1000 ms, so a count of 60 shows 59
				// immediately. At 0 it sends the stop message, and that message cancels the task.
				if (!stopped && countdownSeconds != 0) {
					countdownSeconds--;
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(1);
				}
			}

		};

		timer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		showProgress();
		AccountService.requestVerifyCode(new Callback() {

			@Override
			public <T> void deliver(CallbackInfo<T> callbackinfo) {
				// The callback may arrive off the main thread, so all dialog and toast work is
				// moved onto it. On success only the progress dialog is dismissed, and the
				// countdown keeps running.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissProgress();

						if (callbackinfo.error) {
							Toast.makeText(DisBandCompanySetting.this,
									new ErrorMessages().resolveErrorString(DisBandCompanySetting.this, callbackinfo.errorCode), Toast.LENGTH_SHORT)
									.show();
							handler.sendEmptyMessage(1);
						}
					}
				});
			}
		});
	}

	/**
	 * 点击完成按钮，进行确定操作
	 */
	private void confirmDisband() {
		String txt = verifyCodeEdit.getText().toString().trim();
		// The code must be exactly four characters after trimming; anything else only shows the
		// length toast.
		if (!TextUtils.isEmpty(txt) && txt.length() == 4) {

			final LoadingDialog loadingDialog = LoadingDialog.showBlockingRes(DisBandCompanySetting.this, R.string.dissolution_company);

			AccountService.disbandCompany(txt, new Callback() {

				@Override
				public <T> void deliver(final CallbackInfo<T> callbackinfo) {
					// Nothing is shown once the activity is finishing, because the result would
					// land on a closing screen.
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callbackinfo.error) {
								Toast.makeText(DisBandCompanySetting.this,
										new ErrorMessages().resolveErrorString(DisBandCompanySetting.this, callbackinfo.errorCode),
										Toast.LENGTH_SHORT).show();
								if (!isFinishing()) {
									if (loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
								}
							} else {
								// Logout runs before the layout changes, so the session is already
								// ended even if a later view step throws and the exception is
								// swallowed.
								new LoginUtils().logoutOffline();
								try {
									KeyboardUtils.hideKeyboard(DisBandCompanySetting.this);
									titleContainer.setVisibility(View.GONE);
									stepValidate.setVisibility(View.GONE);
									stepSuccess.setVisibility(View.VISIBLE);

									int mScreenHeight = DisBandCompanySetting.this.getResources().getDisplayMetrics().heightPixels;
									// The success icon is sized to 45% of the screen height; on a
									// 1920-pixel screen that is 864 pixels.
									findViewById(R.id.sucess_icon).getLayoutParams().height = (int) (mScreenHeight * 0.45);
									if (isFinishing()) {
										return;
									}
									if (loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
								} catch (Exception e) {
									// 手动捕获的异常
								}
							}
						}
					});
				}
			});

		} else {
			Toast.makeText(this, R.string.vatify_code_limit, Toast.LENGTH_SHORT).show();
		}
	}

	private void showProgress() {
		// A new dialog is created only when none is showing, so repeated calls never stack
		// dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.validing));
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		// Skips the dismiss while finishing, since the window may already be going away.
		if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * These three methods expose view lookup, the window and the window manager through the
	 * ViewProvider and WindowHost interfaces this activity implements.
	 */
	@Override
	public View getView2(int resId) {
		return (View) findViewById(resId);
	}

	@Override
	public Window getWindow2() {
		return this.getWindow();
	}

	@Override
	public WindowManager getWindowManager2() {
		return this.getWindowManager();
	}
}
