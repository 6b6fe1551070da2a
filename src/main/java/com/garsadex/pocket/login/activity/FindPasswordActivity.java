/*
 * Drives a multi-step password recovery screen, moving the user between stacked linear layouts
 * with slide animations. Each step collects input and sends a login-API request on a background
 * thread. The request's callback switches to the UI thread and either advances the frame or shows
 * an error. The first request's reply picks one of two step sequences: an account flow (phone,
 * code, new password, success) or a company flow (phone, company list, result). `frameIndex`,
 * `usingAccountFlow`, the company list and a 60-second resend countdown are shared between
 * callbacks and click handlers, and every later step reads the phone number from the first frame's
 * field.
 */
package com.garsadex.pocket.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseNoCheckFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.IpPortUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.LoginApi;
import com.garsadex.pocket.login.model.LoginRecord;
import com.garsadex.pocket.protobuf.PB_AthFindPasswordDomainInfo;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click, text-change, list-item and checkbox listener, so each handler
 * below branches on view id or on `frameIndex`. `frameIndex` indexes `frameLayouts` when
 * `usingAccountFlow` is true and `didFrameLayouts` otherwise.
 */
public class FindPasswordActivity extends BaseNoCheckFragmentActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * 记录当前的layout
	 */
	private int frameIndex;

	/**
	 * 找回密码流程中的layout：
	 */
	private LinearLayout[] frameLayouts = new LinearLayout[4]; // 4个layout发展流程
	
	/**
	 * 有公司数据时进入的流程
	 */
	private LinearLayout[] didFrameLayouts = new LinearLayout[3]; // 3个layout私有化流程
	
	/**
	 * 动画
	 */
	private Animation slideLeftIn, slideRightIn, slideLeftOut, slideRightOut;

	/**
	 * 上次成功获取验证码的时间
	 */
	private long lastSentTime;

	/**
	 * 记住验证码的时间
	 */
	private long lastValidateTime;

	/**
	 * 要输入的参数
	 */
	private EditText phoneEdit; // 电话号码输入框
	/**
	 * Sends a fresh code request when tapped and stays disabled while the 60-second resend
	 * countdown runs. Message 21 re-enables it.
	 */
	private Button nextButton; // 获取验证码
	private EditText validationCodeEdit;// 请输入短信验证码
	private EditText newPasswordEdit; // 新密码

	/**
	 * 清空操作添加
	 */
	private ImageView cleanPhoneView;// 清空电话
	private ImageView cleanCodeView;// 清空验证码
	private ImageView cleanPasswdView;// 清空密码

	private Button startButton; // 开始登录
	private TextView messageText; // 消息
	/**
	 * 显示公司列表
	 */
	private ListView companyList;

	/**
	 * 消息内容
	 */
	private String message;

	/**
	 * 选择公司id
	 */
	private long selectedDid;

	/**
	 * 选择公司名
	 */
	private String selectedDname;

	/**
	 * 1小时内发过验证码/1小时外发过验证码
	 */
	private boolean sentOneHourAgo;

	/**
	 * 标题
	 */
	private TitleBar titleBar;

	/**
	 * 处理消息
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built with no looper argument during field initialisation, so it runs
			// on the thread that creates the activity. Background threads and the timer post these
			// integer codes to it instead of touching views directly.
			switch(msg.what) {
			case 1: // OK后跳转到下一个页面，即开始设置密码
			{
				// Code 1 advances the active flow by one frame.
				goToNextFrame();
			}
				break;
			case 2: // 获取验证码失败
				showErrorResource(R.string.error_acquire_validation_code);
				break;
			case 3: // 显示消息
				messageText.setText(message);
				break;
			case 4: // 验证码错误
				showErrorResource(R.string.validation_code_wrong);
				break;
			case 5: // 开始登录
			{
				// Code 5 opens the login screen without finishing this activity.
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
				break;
			case 6: // 修改密码时出现错误
				showErrorResource(R.string.error_in_modify_password);
				break;
			case 7: // 查询超时
				showErrorResource(R.string.error_timeout);
				break;
			case 8: // 验证码超时
				showErrorResource(R.string.error_validation_code_out_of_time);
				break;
			case 9: // 网络异常
				showErrorResource(R.string.error_network);
				break;
			case 10: // 用户不存在
				showErrorResource(R.string.error_user_not_exist);
				break;
			case 11: // 手机号码错误
				showErrorResource(R.string.error_phone_wrong);
				break;
			case 12: // 未知错误
				showErrorResource(R.string.error_unknown);
				break;
			case 13: // 连接服务器失败
				showErrorResource(R.string.error_failed_connect_server);
				break;
			case 14: // 输入企业名或者人员编号
				showErrorResource(R.string.company_name_job_number_cannot_be_null);
				break;
			case 15: // 记录验证时间
			{
				// Code 15 records when validation happened; `restoreState` and `saveState` carry
				// `lastValidateTime` across recreation.
				lastValidateTime = System.currentTimeMillis();
			}
				break;
			case 16:// 修改密码超时
				showErrorResource(R.string.error_modify_passwrod_timeout);
				break;
			case 17: // 没有网络连接
				showErrorResource(R.string.error_no_net);
				break;
			case 18: // 请输入用户名或人员编号
				showErrorResource(R.string.error_enter_company_name_or_employee);
				break;
			case 19: // 您输入的手机号与后台不一致
				showErrorResource(R.string.error_phone_number_is_not_match_backend);
				break;
			case 20: // 设置获取验证码按钮显示秒
				// Shows the label followed by the remaining seconds. For example, once the
				// countdown has dropped from 60 to 59, the label ends in 59.
				String nextString = getString(R.string.resendmsg) + resendCountdown;
				nextButton.setText(nextString);
				break;
			case 21: // 倒计时结束,结束定时器
				// Code 21 stops the countdown task so it no longer posts ticks, then re-enables
				// the resend button.
				if (resendTask != null) {
					resendTask.cancel();
					resendTask = null;
				}
				nextButton.setEnabled(true);
				nextButton.setText(getString(R.string.resend_msg));
				break;
			case 22:// 没有可用的公司
				showErrorResource(R.string.error_unbind_unregister);
				break;
			case 23:// 关闭加载框
				dismissLoading();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Replaced by the list delivered in `companyListCallback` and read by `showCompanyList` and
	 * `onItemClick`, so a position in the list view maps straight to an index here.
	 */
	private List<PB_AthFindPasswordDomainInfo> companies = new ArrayList<PB_AthFindPasswordDomainInfo>();

	/**
	 * 是否以账号流程进行。 非账号流程，比如有公司列表的情况
	 */
	private boolean usingAccountFlow = true;
	private TextView didTitleView;
	private TextView titleHintView;

	private View titleContainer;

	private View titleLine;

	private View topLine1;
	private View topLine2;
	private View topLine3;
	/**
	 * Looks up the same `title_hint` id as `titleHintView`, so both fields refer to one view.
	 */
	private TextView titleHintText;

	private Activity activity;

	/**
	 * Handles the reply to the first-frame phone check. This reply decides which flow the rest of
	 * the screen follows.
	 */
	private Callback companyListCallback = new Callback() {
		@Override
		public <T> void deliver(final Callback.CallbackInfo<T> info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					if (!info.error) {
						// A `DOMAIN_LIST` code switches to the company flow. In that case a null
						// or empty list stops on frame 0 with message 22 instead of advancing.
						if (info.errorCode == ErrorCodes.DOMAIN_LIST) {
							usingAccountFlow = false;
							if (info.dataList == null) {
								messageHandler.sendEmptyMessage(22);
								return;
							}
							companies = (List<PB_AthFindPasswordDomainInfo>) info.dataList;
							if (companies.size() == 0) {
								messageHandler.sendEmptyMessage(22);
								return;
							}

						} else {
							usingAccountFlow = true;
						}
						// The countdown starts here because the phone check also triggers a code
						// to be sent in both flows.
						startResendTimer();
						messageHandler.sendEmptyMessage(1);
					} else {
						showErrorText(new ErrorMessages().resolveErrorString(FindPasswordActivity.this,
								info.errorCode));
					}
				}
			});
		}
	};

	/**
	 * Handles the reply to the per-company password request made from the company list.
	 */
	private Callback passwordCodeCallback = new Callback() {
		@Override
		public <T> void deliver(final Callback.CallbackInfo<T> info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					if (!info.error) {
						// A plain success sets the flag true and a `SENT_WITHIN_ONE_HOUR` error
						// sets it false. Both advance to the result frame, where the flag picks
						// which hint string is shown.
						sentOneHourAgo = true;
						goToNextFrame();
					} else if (info.errorCode == ErrorCodes.SENT_WITHIN_ONE_HOUR) {
						sentOneHourAgo = false;
						goToNextFrame();
					} else {
						showErrorText(new ErrorMessages().resolveErrorString(FindPasswordActivity.this,
								info.errorCode));
					}
				}
			});
		}
	};

	/**
	 * Handles resend-button requests. The loading dialog is closed through message 23 because this
	 * callback does not switch to the UI thread before doing so.
	 */
	private Callback loginCodeCallback = new Callback() {
		@Override
		public <T> void deliver(final Callback.CallbackInfo<T> info) {
			messageHandler.sendEmptyMessage(23);
			if (!info.error) {
				// 开始重发倒计时
				startResendTimer();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A `PASSWD_MORE` error still restarts the countdown, so the button stays
						// locked for another 60 seconds.
						if (info.errorCode == ErrorCodes.PASSWD_MORE) {
							showErrorResource(R.string.error_passwd_more);
							startResendTimer();
						} else {
							showErrorText(new ErrorMessages().resolveErrorString(FindPasswordActivity.this,
									info.errorCode));
						}
					}
				});
			}
		}
	};
	/**
	 * 验证码校验的回调
	 */
	private Callback captchaCallback = new Callback() {
		@Override
		public <T> void deliver(final Callback.CallbackInfo<T> info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					if (!info.error) {
						// A successful reply whose code `IpPortUtils` accepts means the connection
						// must be rebuilt. It reconnects and sends the same captcha again; any
						// other success advances to the new-password frame.
						if (IpPortUtils.isSupportedType(info.errorCode)) {
							// 重连
							ConnectManager.getInstance().reconnect();
							verifyCaptcha();
						} else {
							messageHandler.sendEmptyMessage(1);
						}
					} else {
						showErrorText(new ErrorMessages().resolveErrorString(FindPasswordActivity.this,
								info.errorCode));
					}
				}
			});
		}
	};
	/**
	 * 验证码重发时间间隔
	 */
	private int resendCountdown;
	/**
	 * 计时重发验证码
	 */
	private TimerTask resendTask;
	/**
	 * 计时器
	 */
	private Timer timer = new Timer();
	private Callback modifyCallback = new Callback() {
		@Override
		public <T> void deliver(final Callback.CallbackInfo<T> info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					if (!info.error) {
						// Same reconnect-and-retry rule as the captcha callback, resubmitting the
						// password read from the field. Any other success advances to the success
						// frame.
						if (IpPortUtils.isSupportedType(info.errorCode)) {
							// 重连
							ConnectManager.getInstance().reconnect();
							submitNewPassword();
						} else {
							goToNextFrame();
						}
					} else {
						showErrorText(new ErrorMessages().resolveErrorString(FindPasswordActivity.this,
								info.errorCode));
					}
				}
			});
		}

	};

	private Resources resources;
	private CheckBox showPasswordCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		// The index is zero-based; `restoreState` may overwrite it below.
		frameIndex = 0; // 默认显示第一个layout（0开始）

		resources = getResources();

		activity = this;

		// Views must be bound before the animations, title bar and frame setup use them.
		initViews();

		loadAnimations();

		initTitleBar();

		// Restores before the indicator and frame visibility are computed, so a recreated activity
		// shows its saved step.
		restoreState(savedInstanceState);

		updateStepIndicator();

		initFrameVisibility();

		setHideKeyboardOnTouch(false);
	}

	private void loadAnimations() {
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
	}

	/**
	 * Highlights one of the three top lines for frames 0 to 2 and dims the others. Frame 3 leaves
	 * the lines as they were.
	 */
	private void updateStepIndicator() {
		switch(frameIndex) {
		case 0:
			topLine1.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color_current));
			topLine2.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color));
			topLine3.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color));
			break;
		case 1:
			topLine1.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color));
			topLine2.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color_current));
			topLine3.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color));
			break;
		case 2:
			topLine1.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color));
			topLine2.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color));
			topLine3.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color_current));
			break;
		default:
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the countdown task so it stops posting to the handler after destruction.
		if (resendTask != null) {
			resendTask.cancel();
			resendTask = null;
		}
	}

	/**
	 * 处理错误
	 */
	public void showErrorResource(int error) {
		showCenterToast(error);
	}

	public void showErrorText(String errorStr) {
		showCenterToast(errorStr);
	}

	private void initTitleBar() {
		// 添加通用titlebar
		titleBar = TitleBar.create(this, this, this, this, true, 3,
				R.id.title_container, R.string.find_password, this, TextView.class, R.string.title_cancel,
				TitleBar.LEFT_MARKER, TextView.class, R.string.title_next);
	}

	private void initViews() {
		// 表单Layout
		frameLayouts[0] = (LinearLayout) findViewById(R.id.linear_layout_frame1);
		frameLayouts[1] = (LinearLayout) findViewById(R.id.linear_layout_frame2);
		frameLayouts[2] = (LinearLayout) findViewById(R.id.linear_layout_frame3);
		frameLayouts[3] = (LinearLayout) findViewById(R.id.linear_layout_did_frame3);

		// The company flow shares its first layout (phone) and last layout (result) with the
		// account flow; only its middle frame is its own.
		didFrameLayouts[0] = frameLayouts[0];
		didFrameLayouts[1] = (LinearLayout) findViewById(R.id.linear_layout_did_frame2);
		didFrameLayouts[2] = frameLayouts[3];

		phoneEdit = (EditText) findViewById(R.id.edit_text_2_phone);
		nextButton = (Button) findViewById(R.id.button_3_next_step);
		validationCodeEdit = (EditText) findViewById(R.id.edit_text_3_validation_code);
		newPasswordEdit = (EditText) findViewById(R.id.edit_text_4_new_password);

		// 获取掩藏密码的checkbox
		showPasswordCheckBox = (CheckBox) findViewById(R.id.show_pws_check);
		// 开始登录按钮
		startButton = (Button) findViewById(R.id.start);
		// 清空操作
		cleanCodeView = (ImageView) findViewById(R.id.clean_validation_code);
		cleanPhoneView = (ImageView) findViewById(R.id.clean_phone);
		cleanPasswdView = (ImageView) findViewById(R.id.clean_passwd);

		companyList = (ListView) findViewById(R.id.company_list);

		didTitleView = (TextView) findViewById(R.id.did_title);
		titleHintView = (TextView) findViewById(R.id.title_hint);

		titleContainer = findViewById(R.id.include_title);
		titleHintText = (TextView) this.findViewById(R.id.title_hint);
		titleLine = findViewById(R.id.include_line);

		topLine1 = findViewById(R.id.line_1);
		topLine2 = findViewById(R.id.line_2);
		topLine3 = findViewById(R.id.line_3);
		showPasswordCheckBox.setOnCheckedChangeListener(this);
		cleanCodeView.setOnClickListener(this);
		cleanPhoneView.setOnClickListener(this);
		cleanPasswdView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		phoneEdit.addTextChangedListener(this);
		validationCodeEdit.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(this);
		startButton.setOnClickListener(this);
		companyList.setOnItemClickListener(this);
		
		// A phone passed in the `login_account` extra takes precedence. Otherwise the number saved
		// in the key-value store under `cellphonenum` is used, which `onClick` writes when the
		// start button is tapped.
		String strPhone = activity.getIntent().getStringExtra("login_account");
		if (!TextUtils.isEmpty(strPhone)) {
			phoneEdit.setText(strPhone);
			cleanPasswdView.setVisibility(View.VISIBLE);
		} else {
			// 填入上次保存的手机号
			String cachePhone = MoaApplication.getInstance2().getKvStore()
					.getString("cellphonenum");
			if (!TextUtils.isEmpty(cachePhone)) {
				phoneEdit.setText(cachePhone);
				cleanPasswdView.setVisibility(View.VISIBLE);
			}
		}
		// The keyboard for the phone field is requested 200 ms after setup through a new handler
		// on the current thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(FindPasswordActivity.this, phoneEdit);
			}
		}, 200);
	}

	/**
	 * 回到上一个frame
	 */
	private void goToPreviousFrame() {
		// Slides the previous frame in and the current one out. The outgoing frame is hidden 200
		// ms later, after its animation.
		if (usingAccountFlow) {
			// 检查能不能回去
			if (frameIndex != 0 && frameIndex < frameLayouts.length) {
				// 进场一个
				frameLayouts[frameIndex - 1].startAnimation(slideLeftIn);
				frameLayouts[frameIndex - 1].setVisibility(View.VISIBLE);

				// 出场一个
				frameLayouts[frameIndex].startAnimation(slideRightOut);
				// The outgoing index is captured before the decrement because the delayed runnable
				// runs after `frameIndex` has already changed.
				final int index = frameIndex;
				frameIndex--;
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						frameLayouts[index].setVisibility(View.INVISIBLE);
					}
				}, 200);
				updateTitleBarForFrame();
			}
		} else {
			// 检查能不能回去
			if (frameIndex != 0 && frameIndex < frameLayouts.length) {
				// 进场一个
				didFrameLayouts[frameIndex - 1].startAnimation(slideLeftIn);
				didFrameLayouts[frameIndex - 1].setVisibility(View.VISIBLE);

				// 出场一个
				didFrameLayouts[frameIndex].startAnimation(slideRightOut);
				final int index = frameIndex;
				frameIndex--;
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						didFrameLayouts[index].setVisibility(View.INVISIBLE);
					}
				}, 200);
				// Going back to the company frame rebuilds the list adapter from `companies`.
				if (frameIndex == 1) {
					showCompanyList();
				}
				updateTitleBarForFrame();
			}
		}
	}

	/**
	 * 跳到下一个frame
	 */
	private void goToNextFrame() {
		if (usingAccountFlow) {
			// 检查下一个frame存不存在
			if (frameIndex < frameLayouts.length - 1) {
				// 进场一个
				frameLayouts[frameIndex + 1].startAnimation(slideRightIn);
				frameLayouts[frameIndex + 1].setVisibility(View.VISIBLE);

				// 出场一个
				frameLayouts[frameIndex].startAnimation(slideLeftOut);
				// Captured because the delayed hide runs after `frameIndex++` below.
				final int index = frameIndex;
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						frameLayouts[index].setVisibility(View.INVISIBLE);
					}
				}, 200);
				frameIndex++;
				// Frame 3 is the success layout, so its hint is set before the title bar update.
				if (frameIndex == 3) {
					titleHintText.setText(R.string.pwd_modify_success);
				}
				updateTitleBarForFrame();
			}
		} else {
			// 检查下一个frame存不存在
			if (frameIndex < didFrameLayouts.length - 1) {
				// 进场一个
				didFrameLayouts[frameIndex + 1].startAnimation(slideRightIn);
				didFrameLayouts[frameIndex + 1].setVisibility(View.VISIBLE);

				// 出场一个
				didFrameLayouts[frameIndex].startAnimation(slideLeftOut);
				final int index = frameIndex;
				frameIndex++;
				messageHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						didFrameLayouts[index].setVisibility(View.INVISIBLE);
					}
				}, 200);
				// Entering frame 1 of the company flow fills the list from the companies returned
				// by the phone check.
				if (frameIndex == 1) {
					showCompanyList();
				}
				// The result hint uses `sentOneHourAgo` to choose between two strings and inserts
				// the chosen company name.
				if (frameIndex == 2) {
					titleHintText.setText(getString(
							sentOneHourAgo ? R.string.find_pwd_sent_1_hour_ago
									: R.string.find_pwd_sent_within_1_hour, selectedDname));
				}
				updateTitleBarForFrame();
			}
		}
	}

	/**
	 * Rebuilds the title bar, header and keyboard state for the new `frameIndex`. The goToFrame
	 * methods call it after every move.
	 */
	private void updateTitleBarForFrame() {
		switch(frameIndex) {
		case 0: {
			titleBar.setRightItemText(0, getString(R.string.title_cancel));
			titleBar.setRightItemResource(0, R.string.next_step);
			titleBar.setCenterItemResource(R.string.find_password);
			titleBar.showLeftItem(0);
			titleBar.showRightItem(0);
			titleContainer.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
			updateStepIndicator();
			break;
		}
		case 1:
			titleBar.setRightItemText(0, getString(R.string.up_step));
			titleBar.setRightItemResource(0, R.string.next_step);
			titleBar.setCenterItemResource(R.string.find_password);
			titleContainer.setVisibility(View.VISIBLE);
			titleLine.setVisibility(View.VISIBLE);
			updateStepIndicator();
			// In the company flow the user advances by picking a list row, so the right title item
			// is hidden and the keyboard closed.
			if (usingAccountFlow) {
				titleBar.showRightItem(0);
				KeyboardUtils.showKeyboard(this, validationCodeEdit);
			} else {
				startButton.setText(R.string.back);
				titleHintView.setText(R.string.send_login_passwd);
				titleBar.hideRightItem(0);
				KeyboardUtils.hideKeyboard(this);
			}
			break;
		case 2:
			titleBar.setRightItemText(0, getString(R.string.up_step));
			titleBar.setRightItemResource(0, R.string.finish);
			titleBar.setCenterItemResource(R.string.find_password);
			if (usingAccountFlow) {
				titleContainer.setVisibility(View.VISIBLE);
				titleLine.setVisibility(View.VISIBLE);
				updateStepIndicator();
			} else {
				// The company flow's frame 2 is the result layout, so the header and step lines
				// are hidden there.
				titleContainer.setVisibility(View.GONE);
				titleLine.setVisibility(View.GONE);
			}
			break;
		case 3:
			// Only the account flow reaches frame 3. The start button then reads "back to login",
			// and tapping it opens `LoginActivity` through message 5.
			startButton.setText(R.string.back_login);
			titleContainer.setVisibility(View.GONE);
			titleLine.setVisibility(View.GONE);
			titleHintView.setText(R.string.pwd_modify_success);
			KeyboardUtils.hideKeyboard(this);
			break;
		default:
			break;

		}
	}

	private void initFrameVisibility() {
		// Shows only `frameLayouts[frameIndex]` and hides the other three, so a restored index
		// shows the right account-flow frame.
		for (int i = 0; i < frameLayouts.length; i++) {
			if (i == frameIndex) {
				frameLayouts[i].setVisibility(View.VISIBLE);
			} else {
				frameLayouts[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.view_title_left:
			onLeftTitleClick();
			break;
		case R.id.view_title_right:
			onRightTitleClick();
			break;
		case R.id.start: {
			// 保存手机号
			MoaApplication.getInstance2().getKvStore().putString("cellphonenum", phoneEdit
					.getText().toString());
			// Saves the typed phone first, so the next visit to this screen prefills it.
			messageHandler.sendEmptyMessage(5);
			break;
		}

		// 清空电话
		case R.id.clean_phone:
			phoneEdit.setText("");
			break;
		case R.id.clean_validation_code:
			validationCodeEdit.setText("");
			break;
		case R.id.button_3_next_step:
			// The button is disabled before the request; the countdown or message 21 is what
			// enables it again.
			nextButton.setEnabled(false);
			sendLoginCode();

			break;
		// 清空密码
		case R.id.clean_passwd:
			newPasswordEdit.setText("");
			break;
		default:
			break;
		}
	}

	private void onLeftTitleClick() {
		switch(frameIndex) {
		case 0:
			// Leaving from the first frame reconnects before closing the screen.
			ConnectManager.getInstance().reconnect();
			KeyboardUtils.hideKeyboard(this);
			finish();
			break;
		case 1:
			goToPreviousFrame();
			break;
		case 2:
			goToPreviousFrame();
			break;

		default:
			AppLogger.warn("FindPasswordActivity", "mFrameIndex out of bound");
			break;
		}
	}

	private void onRightTitleClick() {
		switch(frameIndex) {
		case 0:
			// Resets the domain cache and fixed IPs, then reconnects, before the first request of
			// the recovery session is sent.
			DomainConfig domainConfig = new DomainConfig();
			domainConfig.resetCache();
			domainConfig.initFixedIps();
			ConnectManager.getInstance().reconnect();
			checkPhoneAndSendCode();
			break;
		case 1:
			verifyCaptcha();
			break;
		case 2:
			submitNewPassword();
			break;

		default:
			AppLogger.warn("FindPasswordActivity", "mFrameIndex out of bound");
			break;
		}
	}

	private void checkPhoneAndSendCode() {
		String phone = phoneEdit.getText().toString();
		// Empty input shows a toast and a number shorter than 11 characters opens a dialog. For
		// example, "1381234567" (10 characters) is refused before any request is sent.
		if (TextUtils.isEmpty(phone)) {
			showErrorResource(R.string.input_cellphone);
		} else if (phone.length() < 11) {
			DialogUtils.showMessage(this, R.string.phone_number_digit_less_than_11);
		} else {
			LoginRecord record = new LoginRecord();
			record.name = phone;
			// The phone check and the resend button send the same `AFPT_LOGIN` request type but
			// use different callbacks.
			record.credential = LoginApi.LoginRequestType.AFPT_LOGIN;
			showLoading3(R.string.sending);
			sendRequest(record, companyListCallback);
		}

	}

	private void requestPasswordCode() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showErrorResource(R.string.input_cellphone);
		} else {
			LoginRecord record = new LoginRecord();
			record.name = phone;
			// The selected company's id is sent in `expireTime`.
			record.expireTime = selectedDid;
			record.credential = LoginApi.LoginRequestType.AFPT_GET_PASSWD;
			showLoading3(R.string.sending);
			sendRequest(record, passwordCodeCallback);
			// The countdown starts as soon as the request is sent, before any reply arrives.
			startResendTimer();
		}
	}

	private void sendLoginCode() {
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showErrorResource(R.string.input_cellphone);
		} else {
			LoginRecord record = new LoginRecord();
			record.name = phone;
			record.credential = LoginApi.LoginRequestType.AFPT_LOGIN;
			showLoading3(R.string.sending);
			sendRequest(record, loginCodeCallback);
		}
	}

	private void verifyCaptcha() {
		// 检查验证码是否为空
		String validationCode = validationCodeEdit.getText().toString();
		if (TextUtils.isEmpty(validationCode)) {
			showErrorResource(R.string.please_enter_validation_code);
		} else {
			// 判断电话号码是否有输入
			String phone = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showErrorResource(R.string.input_cellphone);
			} else {
				LoginRecord record = new LoginRecord();
				record.name = phone;
				// The typed validation code is sent in `host`.
				record.host = validationCode;
				record.credential = LoginApi.LoginRequestType.AFPT_CAPTCHA;
				showLoading3(R.string.validing);
				sendRequest(record, captchaCallback);
			}
		}
	}

	private void submitNewPassword() {
		String newPassword = newPasswordEdit.getText().toString();
		if (checkPassword(newPassword)) {
			String phone = phoneEdit.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				showErrorResource(R.string.input_cellphone);
			} else {
				LoginRecord record = new LoginRecord();
				record.name = phone;
				// The new password is sent in `token`, and only after
				// `CharacterUtils.checkPassword` accepts it.
				record.token = newPassword;
				record.credential = LoginApi.LoginRequestType.AFPT_MODIFY;
				showLoading3(R.string.commiting);
				sendRequest(record, modifyCallback);
			}
		}
	}

	private boolean checkPassword(String password) {
		return CharacterUtils.checkPassword(password, this);
	}

	/**
	 * Runs the request on a new thread per call. An IOException closes the loading dialog and
	 * shows a network error.
	 */
	private void sendRequest(final LoginRecord pwd, final Callback lock) {
		// Each call starts its own thread, and the callback decides how to return to the UI.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					LoginApi api = new LoginApi();
					api.request(pwd, lock);
				} catch (IOException e) {
					e.printStackTrace();
					// Message 23 closes the loading dialog before message 9 shows the network
					// error, and the handler processes them in that order.
					messageHandler.sendEmptyMessage(23);
					messageHandler.sendEmptyMessage(9);
				}
			}

		}.start();
	}

	private void restoreState(Bundle savedState) {
		if (savedState != null) {
			// Only the frame index and the two timestamps survive recreation; each defaults to 0
			// when missing.
			frameIndex = savedState.getInt("frame_index_cai", 0);
			lastSentTime = savedState.getLong("time_last_sent_cai", 0);
			lastValidateTime = savedState.getLong("time_last_validate_cai", 0);
		}
	}

	private void saveState(Bundle outStatus) {
		outStatus.putInt("frame_index_cai", frameIndex);
		outStatus.putLong("time_last_sent_cai", lastSentTime);
		outStatus.putLong("time_last_validate_cai", lastValidateTime);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back key whatever the frame, so the key is always consumed here. On
		// frame 0 it reconnects and closes the screen.
		boolean back = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 显示上一屏
			switch(frameIndex) {
			case 0:
				ConnectManager.getInstance().reconnect();
				finish();
				break;
			case 1:
			case 2:
				goToPreviousFrame();
			default:
				AppLogger.warn("FindPasswordActivity", "mFrameIndex out of bound");
				break;
			}
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// One watcher serves all three fields and `s` does not say which field changed, so the
		// current frame decides which clear icon to toggle.
		if (frameIndex == 0) {
			// 显示或清空该项
			if (TextUtils.isEmpty(s)) {
				cleanPhoneView.setVisibility(View.INVISIBLE);
			} else {
				cleanPhoneView.setVisibility(View.VISIBLE);
			}
		} else if (frameIndex == 1) {
			// 显示或清空该项
			if (TextUtils.isEmpty(s)) {
				cleanCodeView.setVisibility(View.INVISIBLE);
			} else {
				cleanCodeView.setVisibility(View.VISIBLE);
			}
		} else if (frameIndex == 2) {
			// 显示或清空该项
			if (TextUtils.isEmpty(s)) {
				cleanPasswdView.setVisibility(View.INVISIBLE);
			} else {
				cleanPasswdView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

	private LoadingDialog loadingDialog;

	private void showLoading3(int resId) {
		// A new blocking dialog is created only when none is showing, so back-to-back requests do
		// not stack dialogs.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = LoadingDialog.showBlockingRes(this, resId);
		}
	}

	private void dismissLoading() {
		// Skipped while the activity is finishing, which callbacks arriving late can hit.
		if (isFinishing()) {
			return;
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 重新计时
	 */
	private void startResendTimer() {
		// The task runs at once and then every second. The first tick shows 59, the tick that
		// reaches 0 shows 0, and the tick after that, about 60 s from the start, posts message 21
		// to unlock the button.
		resendCountdown = 60;
		nextButton.setEnabled(false);
		if (resendTask != null) {
			resendTask.cancel();
			resendTask = null;
		}
		resendTask = new TimerTask() {
			@Override
			public void run() {
				// The countdown is changed on the timer thread, and the view update is posted to
				// the handler.
				if (resendCountdown == 0) {
					// 倒计时结束,结束定时器
					messageHandler.sendEmptyMessage(21);
				} else {
					// 通过handler更新界面.非UI操作不允许
					resendCountdown--;
					messageHandler.sendEmptyMessage(20);

				}
			}
		};
		// All schedules share one `Timer`, and any earlier task is cancelled above, so only one
		// countdown runs at a time.
		timer.schedule(resendTask, 0, 1000);
	}

	private void showCompanyList() {
		// A fresh adapter is built each time, bound to the current `companies` list; the header
		// shows the list's size.
		CompanyAdapter adapter = new CompanyAdapter(this);
		adapter.setCompanies(companies);
		companyList.setAdapter(adapter);
		didTitleView.setText(getString(R.string.company_data, companies.size()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against a tap on a position beyond the current list.
		if (companies != null && companies.size() > position) {
			selectedDid = companies.get(position).did;
			selectedDname = companies.get(position).dname;
			DomainConfig domainConfig = new DomainConfig();
			domainConfig.resetCache();
			domainConfig.initFixedIps();
			ConnectManager.getInstance().reconnect();
			requestPasswordCode();
		}

	}

	@Override
	public void onBackPressed() {
		// The back press is ignored while the shared result layout is visible, and this applies in
		// both flows.
		if (didFrameLayouts[didFrameLayouts.length - 1].getVisibility() != View.VISIBLE) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.show_pws_check) { // 密码状态变换
			if (isChecked) { // 明文
				newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else { // 密文
				newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Moves the cursor back to the end of the text after the display mode changes.
			newPasswordEdit.setSelection(newPasswordEdit.getEditableText().toString().length());
		}
	}

	/**
	 * Inner adapter, so it can call the activity's `getString` for the admin label; each row shows
	 * a company name and its admin.
	 */
	public class CompanyAdapter extends BaseAdapter {

		private List<PB_AthFindPasswordDomainInfo> companies;
		private Context context;
		private LayoutInflater inflater;

		public CompanyAdapter(Context c) {
			companies = new ArrayList<PB_AthFindPasswordDomainInfo>();
			context = c;
			inflater = LayoutInflater.from(context);
		}

		public void setCompanies(List<PB_AthFindPasswordDomainInfo> companies) {
			// A null list is ignored and the previous list is kept. Otherwise the adapter keeps
			// the caller's list reference.
			if (companies != null) {
				this.companies = companies;
			}
		}

		@Override
		public int getCount() {
			return companies.size();
		}

		@Override
		public Object getItem(int position) {
			return companies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once, and recycled rows reuse the holder stored in the view tag.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.item_find_passwd, null);
				holder = new ViewHolder();
				holder.companyNameView = (TextView) contentView.findViewById(R.id.company_name);
				holder.personNameView = (TextView) contentView.findViewById(R.id.person_name);
				holder.separatorView = (ImageView) contentView.findViewById(R.id.iv_separator);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}

			// The separator is hidden on the first row so it only appears between rows.
			if (position == 0) {
				holder.separatorView.setVisibility(View.INVISIBLE);
			} else {
				holder.separatorView.setVisibility(View.VISIBLE);
			}
			holder.companyNameView.setText(companies.get(position).dname);
			// The admin line is built as the admin label, a colon and the `admin_name` field.
			holder.personNameView.setText(getString(R.string.admin) + ": " + companies.get(position).admin_name);
			return contentView;
		}

	}

	/**
	 * Caches the three child views of a company row for reuse by `getView`.
	 */
	private class ViewHolder {
		private TextView companyNameView;
		private TextView personNameView;
		private ImageView separatorView;
	}

}
