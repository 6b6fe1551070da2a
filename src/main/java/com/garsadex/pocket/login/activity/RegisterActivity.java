/*
 * Runs a company sign-up flow on one screen, moving between stacked layouts instead of starting
 * new activities. Step one gathers company name, phone number, SMS code and agreement to the
 * terms. The server checks the company, and a duplicate offers either an apply-to-join screen or
 * carrying on. Later steps set a password, then collect the person's name, log in and open the
 * main screen. The `step` field and the saved* snapshot of the last checked inputs are shared by
 * `onClick`, `onBackPressed` and `switchStep`. Server callbacks move their results to the UI
 * thread with `runOnUiThread` before touching any view.
 */
package com.garsadex.pocket.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseNoCheckFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.AccountService;
import com.garsadex.pocket.login.model.CompanyInfoResult;
import com.garsadex.pocket.login.model.LoginRequest;
import com.garsadex.pocket.login.model.LoginState;
import com.garsadex.pocket.login.session.LoginService;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.joincompany.ApplyAddCompanyActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.SimpleDialog;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.update.UpdateManager;
import com.garsadex.pocket.utils.ActivityMessageUtils;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.NetworkUtils;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面：填写企业信息、设置密码、填写姓名
 */
public class RegisterActivity extends BaseNoCheckFragmentActivity implements View.OnClickListener,
        ItemActionListener {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    /**
     * Task that drives the current code countdown; a new request cancels and replaces it.
     */
    private TimerTask timerTask;

    /**
     * Seconds left on the resend button. The timer thread writes it and the handler reads it when
     * it redraws the button text.
     */
    private int countdown;

    /**
     * Company id sent to `setPassword`; copied from `companyIdResult` when the user continues past
     * a duplicate and again just before the password request.
     */
    private int companyIdForJoin;
    /**
     * Taken from `LoginState.code` in the most recent company check result.
     */
    private int companyIdResult;

    /**
     * Filled from the duplicate-check timestamp, from the `setPassword` result, or from the
     * application's current did on the write-name entry. It is sent to the apply screen and to
     * `submitName`.
     */
    private long companyId;
    private long userId;

    /**
     * Taken from the token of a duplicate-check result and passed to the apply-to-join screen.
     */
    private String companyAdmin;

    private ConnectManager connection;

    /**
     * One timer thread runs every countdown task; `onDestroy` cancels it along with any scheduled
     * task.
     */
    private Timer timer = new Timer();
    /**
     * Once set, every later timer tick posts message 1 instead of counting down, so the button
     * stays in its resend state.
     */
    private boolean codeExpired = false;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Formats the remaining seconds into the label; for example, the first tick shows
                // 59.
                sendCodeButton.setText(getString(R.string.reget_code, countdown));
                break;

            case 1:
                codeExpired = true;

                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(getString(R.string.get_code));
                break;
            }
        }
    };

    private LoadingDialog loadingDialog;

    private View sameCompanyView;
    private View applyView;
    private View continueView;

    private TextView companyNameView;

    private ImageView clearCompanyButton;
    private ImageView clearNameButton;
    private ImageView clearPhoneButton;
    private ImageView clearPwdButton;

    private LoginService loginService;

    private ContactDaoImpl contactDao;

    private String phoneNumber;
    private String password;
    private String companyName;
    /**
     * Monitor used only by `waitForConnection` for its timed wait.
     */
    private final Object lock = new Object();
    private String verifyCode;
    /**
     * The saved* values snapshot the phone, company name and code last checked with the server.
     * When all three are empty, no check has been made yet; `isCompanyChanged` compares against
     * them.
     */
    private String savedPhone = "";
    private String savedCompanyName = "";
    private String savedVerifyCode = "";

    /**
     * When set, the next-step actions skip validation and server calls and only switch layouts.
     */
    private boolean skipCompanyCheck = false;
    /**
     * Set when the screen is opened straight at the name step, which changes what the password and
     * name steps do on success.
     */
    private boolean fromWriteName = false;
    /**
     * True after the server reports the company name or id as taken. Re-submitting the same inputs
     * then reopens the apply dialog without a new request.
     */
    private boolean companyDuplicated = false;
    /**
     * Once the apply-to-join screen is started, `onDestroy` leaves the server connection open.
     */
    private boolean applyStarted = false;

    /**
     * Holds `retryCount` from a company-id conflict and is forwarded as `extra_sex` by the apply
     * dialog.
     */
    private int sex;
    /**
     * Records which keyboard-state transition was last handled, so the success icon is toggled
     * only on a real change.
     */
    private boolean softInputHidden;

    /**
     * Name shown and forwarded for the conflicting company: the typed name for a name conflict, or
     * the server's message for an id conflict.
     */
    private String duplicateCompanyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 软键盘之後延时显示
        softInputDelay = getResources().getInteger(R.integer.notice_soft_input_delayMillis);
        // The layout must be inflated before `initViews` looks up views, and the animations must
        // be loaded before any show* method runs.
        setContentView(R.layout.activity_register_layout);
        initAnimations();
        initViews();

        // Starts the server connection early so the later requests have one. Without a network it
        // only shows an error dialog.
        checkNetworkAndConnect();

        loginService = new LoginService();
        contactDao = new ContactDaoImpl();

        prefs = MoaApplication.getInstance2().getKvStore();
        // 从「填写姓名」页面跳转过来的
        if (getIntent().getBooleanExtra("extra_write_name", false)) {
            showSuccessStep();
            fromWriteName = true;
            password = getIntent().getStringExtra("extra_passwd");

            companyId = MoaApplication.getInstance2().getCurrentDid();
            userId = MoaApplication.getInstance2().getCurrentUserId();
        } else {
            // Tapping outside a field does not hide the keyboard on the form steps;
            // `showSuccessStep` turns this back on.
            setHideKeyboardOnTouch(false);
            showStepOne();
            fromWriteName = false;
        }
    }

    private void initAnimations() {
        slideLeftInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        timer.cancel(); // the code's countdown ends with the screen
        // Below step 4 the registration has not reached the name step. Unless the user went on to
        // apply to an existing company, the connection is closed on a separate thread rather than
        // the main thread.
        if (step < 4 && !applyStarted) {
            new Thread() {
                @Override
                public void run() {
                    // 注册未完成时断开与服务器的连接
                    disconnectServer();
                }
            }.start();
        }
        super.onDestroy();
    }

    private void initViews() {
        companyNameView = (TextView) findViewById(R.id.reg_company_name);
        sameCompanyView = findViewById(R.id.same_company);
        applyView = findViewById(R.id.linear_apply);
        continueView = findViewById(R.id.linear_contine);

        clearCompanyButton = (ImageView) findViewById(R.id.iv_clear_company);
        clearNameButton = (ImageView) findViewById(R.id.iv_clear_person_name);
        clearPhoneButton = (ImageView) findViewById(R.id.iv_clear_cell_phone);
        clearPwdButton = (ImageView) findViewById(R.id.iv_clear_pwd);

        findViewById(R.id.linear_back).setOnClickListener(this);
        sameCompanyView.setOnClickListener(this);
        clearCompanyButton.setOnClickListener(this);
        clearNameButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearPwdButton.setOnClickListener(this);

        // Builds the title bar with cancel on the left and next on the right, passing this
        // activity as listener; `onClick` handles the `view_title_left` and `view_title_right`
        // ids.
        titleBar = TitleBar.create(this, this, this, this, true, 2,
                R.id.title_container, R.string.enter_company_info, this, new Object[]{TextView.class,
                        R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_next});

        companyNameInput = (EditText) findViewById(R.id.company_name);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        codeInput = (EditText) findViewById(R.id.veritycode);
        sendCodeButton = (Button) findViewById(R.id.send_btn);

        protoCheck = (CheckBox) findViewById(R.id.proto_check);
        protoLayout = (LinearLayout) findViewById(R.id.proto_layout);
        protoText = (TextView) findViewById(R.id.proto_content);

        stepOneLayout = (LinearLayout) findViewById(R.id.step_1);
        stepTwoLayout = (RelativeLayout) findViewById(R.id.step_2);
        passwordInput = (EditText) findViewById(R.id.passwd);
        stepSuccessLayout = (KeyboardListenLinearLayout) findViewById(R.id.step_sucess);
        // 软键盘状态变化时隐藏/显示成功图标
        stepSuccessLayout.setOnKeyboardStateChangedListener(new KeyboardLayout.OnKeyboardStateListener() {
            @Override
            public void onKeyboardState(int state) {
                // Acts only on a transition. State -3 while the icon is marked visible hides it,
                // and state -2 while it is marked hidden shows it again. Repeated codes are
                // ignored.
                if (!softInputHidden && state == -3) {
                    softInputHidden = true;
                    if (successIconLayout != null) {
                        // Posting the change 50 ms later applies it after the current layout pass;
                        // the null check covers codes that arrive before `showSuccessStep` has
                        // looked up the icon.
                        successIconLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                successIconLayout.setVisibility(View.GONE);
                            }
                        }, 50);
                    }
                } else if (softInputHidden && state == -2) {
                    softInputHidden = false;
                    if (successIconLayout != null) {
                        successIconLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                successIconLayout.setVisibility(View.VISIBLE);
                            }
                        }, 50);
                    }
                }
            }
        });
        personNameInput = (EditText) findViewById(R.id.person_name);

        // Applies the shared character filter to the person-name field before its watcher is
        // attached.
        CharacterUtils.applyInputFilter(personNameInput);
        startUseButton = (Button) findViewById(R.id.start_use);
        titleInclude = findViewById(R.id.include_title);
        includeLine = findViewById(R.id.include_line);

        line1 = findViewById(R.id.line_1);
        line2 = findViewById(R.id.line_2);

        // Builds the agreement line as: confirm text, the service-terms link, "and", the privacy
        // link, with spaces between them.
        protoText.append(getString(R.string.confrim_proto));
        protoText.append(" ");

        String itemName = getString(R.string.service_item);
        SpannableString spanItem = new SpannableString(itemName);
        // Values 1000 (service terms) and 1001 (privacy terms) tag each link, and `onItemAction`
        // maps them to the `agree_type` extra.
        spanItem.setSpan(new NoLineClickSpan(this, itemName, 1000L, getResources().getColor(
                R.color.public_link_text_color)), 0, itemName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        protoText.append(spanItem);
        protoText.append(" ");
        protoText.append(getString(R.string.and));
        protoText.append(" ");

        itemName = getString(R.string.secret_item);
        spanItem = new SpannableString(itemName);
        spanItem.setSpan(new NoLineClickSpan(this, itemName, 1001L, getResources().getColor(
                R.color.public_link_text_color)), 0, itemName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        protoText.append(spanItem);

        // Without a link movement method, the text view would not pass touches to the clickable
        // spans.
        protoText.setMovementMethod(LinkMovementMethod.getInstance());

        sendCodeButton.setOnClickListener(this);
        startUseButton.setOnClickListener(this);
        applyView.setOnClickListener(this);
        continueView.setOnClickListener(this);

        // Each text field is paired with its own clear button through a watcher.
        companyNameInput.addTextChangedListener(new ClearButtonWatcher(companyNameInput,
                clearCompanyButton));
        phoneInput.addTextChangedListener(new ClearButtonWatcher(phoneInput, clearPhoneButton));
        passwordInput.addTextChangedListener(new ClearButtonWatcher(passwordInput, clearPwdButton));
        personNameInput.addTextChangedListener(new ClearButtonWatcher(personNameInput,
                clearNameButton));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Left title action: cancels on step 1 or 2 and returns from the password step (3) to step
        // one. It does nothing on step 4.
        case R.id.view_title_left: {
            backToPreviousStep = true;
            if (step == 1 || step == 2) {
                finish();
            } else if (step == 3) {
                switchStep(1);
            }
            break;
        }

        // Right title action: from step 1 or 2 it checks the company; from the password step it
        // hides the keyboard, then submits the password.
        case R.id.view_title_right: {
            if (step == 2 || step == 1) {
                switchStep(3);
            } else if (step == 3) {
                KeyboardUtils2.hideKeyboard(this);
                switchStep(4);
            }
            break;
        }

        case R.id.clean_passwd:
            passwordInput.setText("");
            break;

        // Step target 2 validates the phone number, then starts the countdown and the SMS request.
        case R.id.send_btn:
            // 发送验证码
            switchStep(2);
            break;

        case R.id.iv_clear_company:
            companyNameInput.setText("");
            break;
        case R.id.iv_clear_cell_phone:
            phoneInput.setText("");
            break;
        case R.id.iv_clear_pwd:
            passwordInput.setText("");
            break;
        case R.id.iv_clear_person_name:
            personNameInput.setText("");
            break;
        case R.id.start_use: // 完成
            switchStep(5);
            break;
        // Opens the apply-to-join screen at its second step with the checked company and phone
        // number, then finishes. `applyStarted` keeps `onDestroy` from closing the connection.
        case R.id.linear_apply: {
            applyStarted = true;
            sameCompanyView.setVisibility(View.GONE);

            Intent intent = new Intent(this, ApplyAddCompanyActivity.class);
            intent.putExtra("extra_start_step", 2);
            intent.putExtra("extra_company_id", companyId);
            intent.putExtra("extra_company_name", companyName);
            intent.putExtra("extra_company_admin", companyAdmin);
            intent.putExtra("extra_phone_number", phoneNumber);

            startActivity(intent);
            finish();
            break;
        }
        // Accepts the duplicate and carries on: records the inputs as checked, keeps the server's
        // company id for the password request, stores the name and moves to the password step.
        case R.id.linear_contine: {
            sameCompanyView.setVisibility(View.GONE);

            savedPhone = phoneNumber;
            savedCompanyName = companyName;
            savedVerifyCode = verifyCode;
            companyIdForJoin = companyIdResult;
            prefs.putString("company", companyName);

            showStepTwo();
            break;
        }
        case R.id.linear_back:
            sameCompanyView.setVisibility(View.GONE);
            break;
            
        default:
            break;
        }
    }

    /**
     * Set by back or left-title presses. The next `showStepOne` or `showStepTwo` reads it to pick
     * the backward animation, then clears it.
     */
    private boolean backToPreviousStep;

    /**
     * Dispatches a step action. 1 shows the form, 2 sends a code, 3 checks the company, 4 sets the
     * password and 5 submits the name. Targets 3 to 5 validate their inputs before any server
     * call.
     */
    private void switchStep(int targetStep) {
        switch (targetStep) {
        case 1:
            showStepOne();
            break;

        case 2:
            // The countdown and code request start only when the phone number passes validation.
            if (checkPhone()) {
                startCodeCountdown();
            }
            break;

        case 3:

            if (skipCompanyCheck) {
                showStepTwo();
                break;
            }
            
            // Validates all step-one inputs first; any failure shows its own toast and stays on
            // the form.
            if (checkCompanyInfo()) {
                // Skips the server when the inputs match the last check. A known duplicate reopens
                // the apply dialog, and otherwise the flow goes on to the password step.
                if (!isCompanyChanged()
                        || (companyDuplicated && savedPhone.equals(phoneNumber)
                                && savedVerifyCode.equals(verifyCode) && companyName
                                    .equals(savedCompanyName))) {
                	if (companyDuplicated) {
                    	showApplyDialog();
					}else{
	                // 企业信息未变化
	                showStepTwo();
					}
                    break;
                }

                // Every path of the callback below hides this dialog on the UI thread before
                // acting on the result.
                showLoading();

                AccountService.checkCompany(phoneNumber, verifyCode, companyName, new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                // A sensitive-words error gets its dedicated message; any other
                                // error code falls back to a short toast from the error table.
                                if (info.error) {
                                    if (!ActivityMessageUtils.showMessageIfMatch(
                                            RegisterActivity.this,
                                            info.errorCode,
                                            R.string.error_of_sensitive_words_for_comapny_name)) {
                                        Toast.makeText(
                                                RegisterActivity.this,
                                                new ErrorMessages().getErrorMessage(RegisterActivity.this,
                                                        info.errorCode), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    final LoginState loginState = (LoginState) info.data;

                                    // A non-error result is recorded as checked whatever its code,
                                    // so an unchanged re-submit after a duplicate does not call
                                    // the server again.
                                    savedPhone = phoneNumber;
                                    savedCompanyName = companyName;
                                    savedVerifyCode = verifyCode;

                                    // 企业名或企业尾号已经被使用，提示申请加入企业
                                    if (info.errorCode == ErrorCodes.COMPANY_NAME_EXISTS) {
                                        KeyboardUtils.hideKeyboard(RegisterActivity.this);
                                        if (loginState != null) {
                                            // For a company-name conflict, `code`, `token` and
                                            // `timestamp` fill the id, admin and company id used
                                            // by the apply screen.
                                            companyIdResult = loginState.code;
                                            companyAdmin = loginState.token;
                                            companyId = loginState.timestamp;
                                        }

                                        duplicateHint = getString(R.string.reg_dumlicate_company);
                                        duplicateCompanyName = companyName;
                                        showApplyDialog();
                                        companyDuplicated = true;
                                        // Steps fall back to the form state so that back and title
                                        // actions behave as on step one while the dialog is open.
                                        step = 1;
                                    } else if (info.errorCode == ErrorCodes.COMPANY_ID_EXISTS) {
                                        KeyboardUtils.hideKeyboard(RegisterActivity.this);
                                        if (loginState != null) {
                                            companyIdResult = loginState.code;
                                            if (!TextUtils.isEmpty(loginState.token)) {
                                                companyAdmin = loginState.token;
                                            }
                                            // Only overwrites values the server supplies. For
                                            // example, a timestamp of 0 leaves the `companyId`
                                            // from any earlier result in place.
                                            if (loginState.timestamp >0) {
                                            	companyId = loginState.timestamp;
											}
                                            sex = loginState.retryCount;
                                        }
                                        // The hint is formatted with the company id and the
                                        // server's message text.
                                        duplicateHint = getString(
                                                R.string.register_company_id_prompt,
                                                String.valueOf(companyId),
                                                String.valueOf(loginState.message));
                                        duplicateCompanyName =
                                                String.valueOf(loginState.message);
                                        showApplyDialog();
                                        companyDuplicated = true;
                                        step = 1;
                                    } else {
                                        //企业不重复，正常进入第二步
                                        companyDuplicated = false;
                                        // No conflict: remember the server's company id and the
                                        // typed name, then move on to the password step.
                                        if (loginState != null) {
                                            companyIdResult = loginState.code;
                                        }
                                        prefs.putString("company", companyName);
                                        showStepTwo();
                                    }
                                }
                            }
                        });
                    }
                });

            }
            break;

        case 4:
            // With `skipCompanyCheck` set, moves straight to the name step without checking or
            // sending the password.
            if (skipCompanyCheck) {
                showSuccessStep();
                break;
            }
            // An invalid password leaves the step unchanged; `CharacterUtils` shows its own
            // feedback.
            if (checkPassword()) {
                if (!fromWriteName) {
                    // Refreshes the id from the last company check so the password is set for that
                    // company.
                    companyIdForJoin = companyIdResult;

                    showLoading();

                    AccountService.setPassword(password, companyIdForJoin, new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    if (info.error) {
                                        Toast.makeText(
                                                RegisterActivity.this,
                                                new ErrorMessages().getErrorMessage(RegisterActivity.this,
                                                        info.errorCode), Toast.LENGTH_SHORT).show();
                                    } else {
                                        CompanyInfoResult companyInfo = (CompanyInfoResult) info.data;
                                        // The returned company and user ids are what `submitName`
                                        // sends later.
                                        companyId = companyInfo.companyId;
                                        userId = companyInfo.userId;
                                        // The channel report is sent only for a positive company
                                        // id.
                                        if (companyInfo.companyId > 0) {
                                            new OprtProto().reportChannelRelate(true, companyInfo.companyId, 2, phoneNumber);
                                        }

                                        showSuccessStep();
                                    }
                                }
                            });
                        }

                    });
                } else {
                    // On the write-name entry, a valid password leads straight to the main screen
                    // with no server request.
                    enterMainScreen();
                }
            }

            break;

        case 5:
            if (checkName()) {
                showLoading();
                // Sends the trimmed name with the ids and password collected in earlier steps.
                AccountService.submitName(companyId, userId, password, personNameInput.getText().toString()
                        .trim(), new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        RegisterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loading dialog is hidden only on error. On success it stays
                                // up through the login that follows, and `completeLogin` does not
                                // open a second one.
                                if (info.error) {
                                    hideLoading();
                                    if (!ActivityMessageUtils
                                            .showMessageIfMatch(
                                                    RegisterActivity.this,
                                                    info.errorCode,
                                                    R.string.error_of_sensitive_words_for_your_name)) {
                                        Toast.makeText(
                                                RegisterActivity.this,
                                                new ErrorMessages().getErrorMessage(RegisterActivity.this,
                                                        info.errorCode), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // The write-name entry goes straight to the main screen. A
                                    // fresh registration first logs in with the phone number,
                                    // company name and password.
                                    if (fromWriteName) {
                                        enterMainScreen();
                                    } else {
                                        LoginActivity.LoginParams params = new LoginActivity.LoginParams();
                                        params.source = companyName;
                                        params.account = phoneNumber;
                                        params.password = password;

                                        completeLogin(params);
                                    }
                                }
                            }
                        });
                    }

                });
            }
            break;

        default:
            break;
        }
    }

    // true 通过 false 不通过
    private boolean checkPhone() {
        // Also stores the trimmed number for the code request and the later checks.
        phoneNumber = phoneInput.getText().toString().trim();
        if (!CharacterUtils.checkPhoneNumber(phoneNumber, this)) {
            return false;
        } else {
            // Clearing the saved code makes `isCompanyChanged` report a change, so the company is
            // checked again with the new code.
            savedVerifyCode = "";
            return true;
        }
    }

    // true 通过 false 不通过
    private boolean checkCompanyInfo() {
        // Checks run in a fixed order, and the first failure shows its message and stops:
        // agreement, company name, name length, phone, code.
        if (!protoCheck.isChecked()) {
            showCenterToast(R.string.agree_proto);
            return false;
        }

        companyName = companyNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(companyName)) {
            showCenterToast(R.string.company_name_emtry);
            return false;
        }

        // Accepts 2 to 50 characters after trimming. For example, a one-letter name is rejected
        // while a 50-character name passes.
        if (companyName.length() < 2 || companyName.length() > 50) {
            Toast.makeText(this, R.string.company_name_len_err, Toast.LENGTH_SHORT).show();
            return false;
        }

        phoneNumber = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            showCenterToast(R.string.validate_input_cellphone);
            return false;
        }

        verifyCode = codeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showCenterToast(R.string.please_enter_validation_code);
            return false;
        }

        return true;
    }

    /**
     * Returns true when nothing has been checked yet or any of phone, code or company name differs
     * from the snapshot. For example, the same phone and name with code 1234 saved but 5678 typed
     * gives true.
     */
    private boolean isCompanyChanged() {
        if (TextUtils.isEmpty(savedPhone) && TextUtils.isEmpty(savedCompanyName)
                && TextUtils.isEmpty(savedVerifyCode)) {
            return true;
        } else if (!savedPhone.equals(phoneNumber)) {
            return true;
        } else if (!savedVerifyCode.equals(verifyCode)) {
            return true;
        } else if (!companyName.equals(savedCompanyName)) {
            return true;
        }

        return false;
    }

    // true 通过 false 不通过
    private boolean checkPassword() {
        // Stores the trimmed password for `setPassword`, `submitName` and the login.
        password = passwordInput.getText().toString().trim();
        return CharacterUtils.checkPassword(password, this);
    }

    // true 通过 false 不通过
    private boolean checkName() {
        // In order, rejects an empty name, a name shorter than two characters, a name containing
        // the admin string, then any name that fails `CharacterUtils` rules.
        String name = personNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showCenterToast(R.string.enter_name_alert);
            return false;
        }

        if (name.length() < 2) {
            showCenterToast(R.string.vatify_name_limit);
            return false;
        }
        if (name.trim().contains(getResources().getString(R.string.admin))) {
            showCenterToast(R.string.enter_real_name_for_add_member);
            return false;
        }
        if (!CharacterUtils.isValidName(name)) {
            showCenterToast(R.string.name_rules);
            return false;
        }

        return true;
    }

    private Animation slideRightInAnim;
    private Animation slideLeftOutAnim;
    private Animation slideLeftInAnim;
    private Animation slideRightOutAnim;

    /**
     * Highlights the first progress line, shows the title and agreement and sets step 1.
     */
    private void showStepOne() {
        line1.setBackgroundColor(getResources().getColor(
                R.color.find_pwd_top_line_color_current));
        line2.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color));

        includeLine.setVisibility(View.VISIBLE);
        titleInclude.setVisibility(View.VISIBLE);

        stepSuccessLayout.setVisibility(View.GONE);
        protoLayout.setVisibility(View.VISIBLE);
        // A forward entry swaps the layouts directly. A backward entry slides step one in and step
        // two out, then hides step two after 200 ms so its animation can play.
        if (!backToPreviousStep) {
            stepTwoLayout.setVisibility(View.GONE);
            stepOneLayout.setVisibility(View.VISIBLE);
        } else {
            backToPreviousStep = false;

            stepOneLayout.startAnimation(slideLeftInAnim);
            stepOneLayout.setVisibility(View.VISIBLE);

            stepTwoLayout.startAnimation(slideRightOutAnim);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepTwoLayout.setVisibility(View.GONE);
                }
            }, 200);
        }

        // Restores the title bar to cancel, next and the company-info title.
        titleBar.setLeftItemResource(0, R.string.title_cancel);
        titleBar.setRightItemResource(0, R.string.next_step);
        titleBar.setCenterItemResource(R.string.enter_company_info);
        this.step = 1;
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Moves to the password layout, sets step 3 and then opens the keyboard on the password field.
     */
    private void showStepTwo() {
        line1.setBackgroundColor(getResources().getColor(R.color.find_pwd_top_line_color));
        line2.setBackgroundColor(getResources().getColor(
                R.color.find_pwd_top_line_color_current));

        stepSuccessLayout.setVisibility(View.GONE);
        protoLayout.setVisibility(View.GONE);

        titleInclude.setVisibility(View.VISIBLE);
        includeLine.setVisibility(View.VISIBLE);
        // On a forward move, step two slides in and step one slides out, and step one is hidden
        // after 200 ms. If `backToPreviousStep` is set, the flag is only cleared and nothing is
        // animated.
        if (!backToPreviousStep) {
            stepTwoLayout.startAnimation(slideRightInAnim);
            stepTwoLayout.setVisibility(View.VISIBLE);

            stepOneLayout.startAnimation(slideLeftOutAnim);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stepOneLayout.setVisibility(View.GONE);
                }
            }, 200);
        } else {
            backToPreviousStep = false;
        }

        titleBar.setLeftItemResource(0, R.string.up_step);
        titleBar.setRightItemResource(0, R.string.finish);
        titleBar.setCenterItemResource(R.string.set_passwd);
        this.step = 3;
        // Opening the keyboard waits for the `softInputDelay` read from resources in `onCreate`.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(RegisterActivity.this, passwordInput);
            }
        }, softInputDelay);
    }

    private KeyboardListenLinearLayout stepSuccessLayout;
    private LinearLayout successIconLayout;

    private LinearLayout stepOneLayout;
    private RelativeLayout stepTwoLayout;
    private LinearLayout protoLayout;
    private CheckBox protoCheck;
    private TitleBar titleBar;
    private View titleInclude;
    private View includeLine;
    private View line1;
    private View line2;

    /**
     * Shows the name step as step 4 and hides the title and progress lines. From here, a touch
     * outside a field hides the keyboard.
     */
    private void showSuccessStep() {
        setHideKeyboardOnTouch(true);
        protoLayout.setVisibility(View.GONE);
        titleInclude.setVisibility(View.GONE);
        includeLine.setVisibility(View.GONE);

        stepOneLayout.setVisibility(View.GONE);
        this.step = 4;
        successIconLayout = (LinearLayout) findViewById(R.id.sucess_icon);
        // Sets the icon area to 45 percent of the screen height; for example, 1920 px gives 864
        // px.
        successIconLayout.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels * 0.45);
        stepSuccessLayout.startAnimation(slideRightInAnim);
        stepSuccessLayout.setVisibility(View.VISIBLE);
        stepTwoLayout.startAnimation(slideLeftOutAnim);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stepTwoLayout.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * Current stage: 1 company form, 2 after a code request, 3 password, 4 name. Back, title and
     * `onDestroy` decisions depend on it.
     */
    private int step;

    @Override
    public void onBackPressed() {
        backToPreviousStep = true;
        if (sameCompanyView.getVisibility() == View.VISIBLE) {
            sameCompanyView.setVisibility(View.GONE);
        } else {
            if (step == 1 || step == 2) {
                super.onBackPressed();
            } else if (step == 3) {
                switchStep(1);
            }
        }
    }

    // 倒数计数器
    private void startCodeCountdown() {
        // 一共60秒
        countdown = 60;
        // Each request resets the 60-second countdown and disables the send button until the
        // countdown ends or the request fails.
        codeExpired = false;
        sendCodeButton.setEnabled(false);

        // Cancels any earlier task so two tasks never decrement `countdown` together.
        if (timerTask != null) {
            timerTask.cancel();
        }
        this.step = 2;
        // Runs on the timer thread and only posts messages; the handler makes all button changes.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (codeExpired || countdown == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    countdown--;
                    handler.sendEmptyMessage(0);
                }
            }
        };

        // With no delay and a 1 s period, the ticks at 0 to 59 s count 60 down to 0, and the tick
        // at 60 s posts message 1. After that every tick posts message 1 again.
        timer.schedule(timerTask, 0, 1000);

        // 发送验证码请求
        AccountService.sendVerifyCode(phoneNumber, new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request shows the error and posts message 1 at once, so the
                        // user can ask again without waiting for the countdown.
                        if (info.error) {
                            Toast.makeText(
                                    RegisterActivity.this,
                                    new ErrorMessages().getErrorMessage(RegisterActivity.this, info.errorCode),
                                    Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        });
    }

    private Button startUseButton;

    private Button sendCodeButton;
    private EditText codeInput;
    private EditText phoneInput;
    private EditText companyNameInput;
    private EditText passwordInput;
    private EditText personNameInput;

    private TextView protoText;

    /**
     * Key-value store from the application, set in `onCreate`. It is used for the company name,
     * phone number, server ids and notification settings.
     */
    protected PreferenceStore prefs;

    /**
     * Delay in ms before the keyboard opens on the password step, read from a resource integer.
     */
    public int softInputDelay;

    /**
     * Opens a blocking dialog only when none is showing and the activity is not finishing, so
     * repeated calls do not stack dialogs.
     */
    private void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.showBlockingRes(this, R.string.load_now);
            }
        }
    }

    /**
     * Dismisses only a dialog that is currently showing; nothing happens once the activity is
     * finishing.
     */
    private void hideLoading() {
        if (!isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private MoaAlertDialog updateDialog;
    private String duplicateHint;

    /**
     * 点击服务条款或隐私条款
     */
    @Override
    public void onItemAction(View view, String action, Object data) {
        // Opens the agreement screen for a clicked link. Only the Long tags 1000 and 1001 start
        // it, with the tag as `agree_type`; any other data is ignored.
        Intent intent = new Intent(this, AgreeTeamActivity.class);
        intent.putExtra("enter_animate", true);
        if (data != null) {
            if (data instanceof Long) {
                if (((Long) data) == 1001) {
                    intent.putExtra("agree_type", 1001);
                    startActivity(intent);
                } else if (((Long) data) == 1000) {
                    intent.putExtra("agree_type", 1000);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Without a network, it only shows an error dialog. Otherwise, connecting runs on a new thread
     * and the result is handled on the UI thread.
     */
    private void checkNetworkAndConnect() {
        if (!NetChangeReciver.isNetworkAvailable()) {
            showErrorDialog(getString(R.string.not_net_work));
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // `connection` is assigned on this worker thread, so until it runs,
                    // `disconnectServer` finds it null and does nothing.
                    connection = ConnectManager.getInstance();
                    final int result = connection.connect();
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any non-zero result from `connect` counts as failure: it shows a
                            // toast and the connection is dropped.
                            if (result != 0) {
                                Toast.makeText(RegisterActivity.this,
                                        R.string.error_failed_connect_server, Toast.LENGTH_SHORT)
                                        .show();
                                connection.disconnect();
                            }
                        }
                    });
                }

            }).start();

        }
    }

    /**
     * Safe to call before the connect thread has run, because a null connection is skipped.
     */
    private void disconnectServer() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Logs in with the new account. It saves the login info, clears old account data when the
     * phone number differs from the stored account, then waits for and runs the login off the UI
     * thread.
     */
    public void completeLogin(final LoginActivity.LoginParams params) {
        if (!NetChangeReciver.isNetworkAvailable()) {
            showErrorDialog(getString(R.string.not_net_work));

        } else {
            // Fills the device IP into the params before they are saved and used for login.
            params.ip = ActivityUtils.getIpAddress(this);
            saveLoginInfo(params);

            String moaAccount = MoaApplication.getAccount();
            // An empty stored account or a different phone number counts as an account switch, so
            // the old data is cleared and the new number is stored.
            if (TextUtils.isEmpty(moaAccount) || !params.account.equals(moaAccount)) {
                // 清空旧账号数据
                MoaApplication.getInstance2().clearOldData();
                // 保存手机号为cellphone
                prefs.putString("cellphonenum", params.account);
                MoaApplication.setAccount(params.account);
            }

            if (NetworkUtils.checkNetwork(this)) {
                showLoading();

                // The wait of up to 5 s runs on a worker thread so the calling thread is not blocked.
                new Thread() {
                    @Override
                    public void run() {
                        waitForConnection();

                        doLogin(params);
                    }
                }.start();
            }

        }
    }

    // 保存登录帐号信息
    private void saveLoginInfo(LoginActivity.LoginParams params) {
        // Stores the company name and phone number used for this login.
        prefs.putString("company", params.source);
        // 保存用户信息
        prefs.putString("cellphonenum", params.account);
    }

    /**
     * Waits only when the application is not active and the connection is currently up. It blocks
     * the calling thread for up to 5 s, then drops the connection if it is still up.
     */
    private void waitForConnection() {
        connection = ConnectManager.getInstance();
        boolean isConnected1 = connection.isConnected2();
        if (!MoaApplication.getInstance2().isActive() && isConnected1) {
            try {
                synchronized (lock) {
                    AppLogger.debug(TAG, "wait start");
                    // `wait` releases the lock while blocked and returns after 5000 ms, or earlier
                    // if notified or interrupted.
                    lock.wait(5000);

                    boolean isConnected2 = connection.isConnected2();
                    if (isConnected2) {
                        AppLogger.debug(TAG, "isConnected2 = " + isConnected2);
                        connection.disconnect();
                    }
                    AppLogger.debug(TAG, "wait end");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the params to `LoginService` with a `LoginCallback` that stores the result and leaves
     * the screen.
     */
    private void doLogin(final LoginActivity.LoginParams params) {
        // 执行登录操作
        loginService.login(prefs, params, new LoginCallback());
    }

    /**
     * Handles the login result on whatever thread `LoginService` calls it. Only work that touches
     * views or dialogs is moved to the UI thread.
     */
    private class LoginCallback implements Callback {

        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            // A non-error result counts as success only when its contact info has a positive
            // server id and a contact. All other cases go to `handleLoginResult`.
            if (info != null && !info.error) {
                ContactInfo contactInfo = (ContactInfo) info.data;
                if (contactInfo == null) {
                    handleLoginResult(info);
                } else if (contactInfo.serverId <= 0 || contactInfo.contact == null) {
                    handleLoginResult(info);
                } else {
                    long pid = contactInfo.serverId;

                    // The contact is marked logged in and saved. Then the stored row is looked up
                    // by server id so the in-memory contact carries the database id before it is
                    // set as current again.
                    MoaApplication.getInstance2().setCurrentContact(contactInfo.contact);
                    try {
                        contactInfo.contact.setLogin(true);
                        contactDao.save(contactInfo.contact);
                        Contact role = contactDao.getContact(pid);
                        if (role != null) {
                            contactInfo.contact.setId(role.getId());
                        }
                    } catch (SQLException e) {
                        AppLogger.error("exception", e);
                    }
                    MoaApplication.getInstance2().setCurrentContact(contactInfo.contact);

                    // The ticket bytes and the result's `userId` (stored as did) are kept in the
                    // application and mirrored to the `new_server_id` and `new_did` preferences.
                    MoaApplication.getInstance2().setCurrentUserBytes(contactInfo.tickets);
                    MoaApplication.getInstance2().setDid(contactInfo.userId);

                    long serverId = contactInfo.serverId;
                    long did = contactInfo.userId;
                    prefs.putLong("new_server_id", serverId);
                    prefs.putLong("new_did", did);
                    // The ticket bytes are turned into a String with the platform default charset.
                    new LoginUtils().updateTicket(new String(contactInfo.tickets));
                    AppLogger.debug(TAG, "save pid and ticket");
                    enterMainScreenOnUiThread();
                }
            } else {
                handleLoginResult(info);
            }

        }

    }

    /**
     * Needed because `LoginCallback` may run off the UI thread, and leaving the screen touches
     * views and starts an activity.
     */
    private void enterMainScreenOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enterMainScreen();
            }
        });
    }

    /**
     * Failure path for login: it always closes the connection first, then hides the loading dialog
     * and shows one dialog chosen by error code on the UI thread.
     */
    private <T> void handleLoginResult(final CallbackInfo<T> info) {
        connection.disconnect();

        if (info != null) {

            final int errorCode = info.errorCode;
            // Only a `LoginRequest` payload can open the update dialog; any other payload leaves
            // it null.
            final LoginRequest request = info.data instanceof LoginRequest ? (LoginRequest) info.data : null;

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideLoading();

                    // A version-too-low error opens the update dialog only when the payload
                    // carried a request. Account or password errors get their own message, and any
                    // other code uses the error table's dialog.
                    if (errorCode == ErrorCodes.VERSION_TOO_LOW) {
                        if (request != null) {
                            completeLoginRequest(request);
                        }
                    } else if (errorCode == ErrorCodes.LOGIN_ACCOUNT_ERROR
                            || errorCode == ErrorCodes.LOGIN_PASSWORD_ERROR) {
                        String title = getString(R.string.error_username_password_error);
                        String message = getString(R.string.ok);
                        showMessageDialog(title, message);
                    } else {
                        new ErrorMessages().showErrorDialog(RegisterActivity.this, errorCode);
                    }
                }

                // Passes the request's headers, its signature as the download URL and its
                // ciphertext as the version to `showUpdateDialog`.
                private void completeLoginRequest(final LoginRequest request) {
                    showUpdateDialog(request.headers, request.signature, request.ciphertext);
                }
            });
        } else {
            // A null result falls back to a generic login-failed dialog.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    String title = getString(R.string.error_login_failed);
                    String message = getString(R.string.ok);
                    showMessageDialog(title, message);
                }
            });
        }
    }

    /**
     * Resets notification settings, then opens the main screen and forwards any push intent this
     * activity was started with. The register screen then finishes.
     */
    private void enterMainScreen() {
        clearNotifySettings();

        // The push intent is read from the `key_push_intent` extra when the activity has extras,
        // and otherwise stays null.
        Bundle bundle = getIntent().getExtras();
        Intent pushIntent = null;
        if (bundle != null) {
            pushIntent = bundle.getParcelable("key_push_intent");
        }
        MainIntentManager manager = new MainIntentManager();
        manager.startWithPushIntent(this, 1, pushIntent, "login", true);

        // `System.gc` only asks the runtime to collect; it does not force one.
        finish();
        System.gc();
    }

    /**
     * 清除消息推送设置
     */
    private void clearNotifySettings() {
        // Sets all four notification start and end fields to -1 and `login_times` to 1 for the
        // account that is logging in.
        prefs.putInt("setting_notify_end_time_hour", -1);
        prefs.putInt("setting_notify_end_time_minute", -1);
        prefs.putInt("setting_notify_start_time_hour", -1);
        prefs.putInt("setting_notify_start_time_minute", -1);
        prefs.putInt("login_times", 1);
    }

    private void showErrorDialog(String messageContent) {
        String buttonTitle = getString(R.string.ok);
        showMessageDialog(messageContent, buttonTitle);
    }

    /**
     * Shows a one-button dialog that the button closes. Nothing is shown while the activity is
     * finishing.
     */
    private void showMessageDialog(String messageContent, String buttonTitle) {
        final SimpleDialog dialog = new SimpleDialog(this);
        dialog.setMessage(messageContent);
        dialog.setPositiveText(buttonTitle);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        if (!isFinishing()) {
            dialog.showDialog();
        }
    }

    /**
     * Builds a one-button update prompt. Its button sets up the application's `UpdateManager` and
     * starts the download.
     */
    private void showUpdateDialog(List<String> headers, final String url,
            final String version) {
        final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this,
                MoaAlertDialog.ButtonStyle.ONE);

        if (!isFinishing()) {
            builder.setMessage(getString(R.string.client_version_too_low))
                    .setPositiveText(getString(R.string.update))
                    .setPositiveListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppLogger.debug(getClass().getName(), "url:" + url);
                            UpdateManager updateManager = MoaApplication.getInstance2().getUpdateManager();
                            // The download is allowed off Wi-Fi and shows a notification. The
                            // URL's MD5 is passed along with the URL and version.
                            updateManager.setMustWifi(false);
                            updateManager.setDownloadNotify(true);
                            updateManager.setUpdateUrl(url);
                            updateManager.setUpdateVersion(version);
                            updateManager.setUpdateUrlMd5(BytesDigest.md5(url));
                            updateManager.startDownload((UpdateManager.UpdateCallback) null);
                        }
                    });

            updateDialog = builder.create();
            // The prompt cannot be dismissed, so the only way out of it is its update button.
            updateDialog.setCanDismiss(false);
            updateDialog.showDialog();
        }
    }

    /**
     * Offers two choices for a duplicate company. The first opens the apply-to-join screen with
     * the conflicting company, and the second keeps registering with the typed inputs.
     */
    private void showApplyDialog() {
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setOneText(R.string.reg_apply_company);
        dialog.setTwoText(R.string.reg_continue);
        dialog.setMessage(duplicateHint);
        // Marks `applyStarted` so `onDestroy` keeps the connection, then passes the company id,
        // the conflicting name, the admin, the phone number and the sex value, and finishes.
        dialog.setOneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                applyStarted = true;
                sameCompanyView.setVisibility(View.GONE);

                Intent intent = new Intent(RegisterActivity.this, ApplyAddCompanyActivity.class);
                intent.putExtra("extra_start_step", 2);
                intent.putExtra("extra_company_id", companyId);
                intent.putExtra("extra_company_name", duplicateCompanyName);
                intent.putExtra("extra_company_admin", companyAdmin);
                intent.putExtra("extra_phone_number", phoneNumber);
                intent.putExtra("extra_sex", sex);

                startActivity(intent);
                finish();
            }
        });
        // Records the current inputs as checked and copies the server's company id for the
        // password request. It stores the company name and moves on to the password step.
        dialog.setTwoClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                savedPhone = phoneNumber;
                savedCompanyName = companyName;
                savedVerifyCode = verifyCode;
                companyIdForJoin = companyIdResult;
                prefs.putString("company", companyName);

                showStepTwo();
            }
        });
        // Touches outside the dialog do not close it, so the user must pick one of its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
