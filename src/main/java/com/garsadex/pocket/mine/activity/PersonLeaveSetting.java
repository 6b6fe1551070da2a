/*
 * Runs a resignation confirmation step in which a typed verification code is submitted to change
 * the contact's work status to leave. On open it reads the contact and the handover sid from the
 * intent, starts a 60-second countdown on the send button and brings up the keyboard. The
 * countdown runs on a Timer thread and posts messages to a Handler, which updates the button on
 * the main thread. The click handler sets isConformMode before each submitLeave call. In that mode
 * the request carries the code and, on success, logs out and shows the success step. Otherwise it
 * carries an empty reason, which is how the send button submits. Once success is showing, both the
 * ok button and the back key call redirectToLoginNewTask.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.procuratorate.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 离职验证界面
 * 
 */
public class PersonLeaveSetting extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * A single Timer thread runs every countdown task for as long as the activity lives.
     */
    private Timer timer = new Timer();
    private boolean canceled = false;
    private TimerTask countdown;
    /**
     * Seconds left in the countdown. The Timer thread decrements it, and the Handler reads it when
     * it builds the button text.
     */
    private int delay;
    private LinearLayout stepValidLayout, stepSuccessLayout;
    private Button sendButton;
    private EditText validEdTxt;
    private TextView hintTv;
    private ImageView clearTxtImgV;
    private Contact contact;
    private View titleContainer;

    /** 交接人员sid */
    private long handoverSid;

    private Button okBtn;

    // 是否展示回退按钮
    private boolean showPreviousTitle;

    /**
     * Created with the default constructor on the main thread, so its messages are handled there.
     * Message 1 ends the countdown and restores the send button, and message 2 shows the seconds
     * remaining.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Cancelling stops further ticks, and the null value marks that no countdown is
                // running.
                if (countdown != null) {
                    countdown.cancel();
                    countdown = null;
                }
                sendButton.setEnabled(true);
                sendButton.setText(getString(R.string.resend_msg));
                break;
            case 2:
                // Example: after the first tick delay is 59, so the button shows the resend prefix
                // followed by 59.
                String txt = getString(R.string.resendmsg) + delay;
                sendButton.setText(txt);
                break;
            }
        };
    };
    private boolean isConformMode = false;// 是否处于离职验证模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_setting);
        initViews();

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
        super.onDestroy();

    }

    private void initViews() {
        Intent intent = getIntent();
        // Picks the previous or cancel label for the left title button; both finish the screen in
        // onClick.
        showPreviousTitle = intent.getBooleanExtra("extra_left_top_show_previous", false);
        TitleBar.create(this, this, this, this, R.string.comfirm_code, this, TextView.class,
                showPreviousTitle ? R.string.title_previous : R.string.cancel, TitleBar.LEFT_MARKER, TextView.class,
                R.string.finish);

        stepValidLayout = (LinearLayout) findViewById(R.id.step_valide);
        stepSuccessLayout = (LinearLayout) findViewById(R.id.step_sucess);
        sendButton = (Button) findViewById(R.id.send_btn);
        okBtn = (Button) findViewById(R.id.ok);
        validEdTxt = (EditText) findViewById(R.id.veritycode);
        clearTxtImgV = (ImageView) findViewById(R.id.clean_code);
        hintTv = (TextView) findViewById(R.id.leave_hint);
        titleContainer = findViewById(R.id.title_container);

        okBtn.setText(R.string.ok);
        okBtn.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        clearTxtImgV.setOnClickListener(this);
        // submitLeave reads and writes this contact, so this extra is required.
        contact = getIntent().getParcelableExtra("contact");
        // 0 when the extra is absent; passed unchanged to the status change request.
        handoverSid = getIntent().getLongExtra("extra_handover_man_sid", 0L);

        String companyName = MoaApplication.getInstance2().getKvStore().getString("company");
        hintTv.setText(getString(R.string.leave_ok, companyName));

        validEdTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearTxtImgV.setVisibility(View.INVISIBLE);
                } else {
                    clearTxtImgV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The keyboard request is posted 200 ms later instead of being made during setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(PersonLeaveSetting.this, validEdTxt);
            }
        }, 200);
        // The send button is disabled for a full countdown as soon as the screen opens.
        startCountdown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        case R.id.view_title_right: {
            // The right title button submits the typed code.
            isConformMode = true;
            submitLeave();
        }
            break;
        case R.id.clean_code:
            validEdTxt.setText("");
            break;
        case R.id.send_btn: {
            // The countdown restarts before the request is sent, whatever the request's outcome.
            isConformMode = false;
            startCountdown();
            submitLeave();
            break;
        }
        case R.id.ok: {
            LoginUtils loginUtils = new LoginUtils();
            loginUtils.redirectToLoginNewTask();
        }
            break;
        default:
            break;
        }
    }

    private void startCountdown() {
        // Trace: the task runs at once and then every 1000 ms. Runs 1 to 60 take delay from 60
        // down to 0 and post message 2. Run 61, about 60 s in, finds delay at 0 and posts message
        // 1.
        delay = 60;
        canceled = false;
        sendButton.setEnabled(false);
        // Any earlier countdown is cancelled so that two tasks never decrement delay together.
        if (countdown != null) {
            countdown.cancel();
        }
        countdown = new TimerTask() {

            @Override
            public void run() {
                if (canceled || delay == 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    delay--;
                    handler.sendEmptyMessage(2);
                }
            }
        };
        timer.schedule(countdown, 0, 1000);

    }

    private void submitLeave() {
        String smsCode = validEdTxt.getText().toString().trim();
        if (isConformMode) {
            // Confirm mode accepts exactly 4 characters after trimming. Example: " 123 " trims to
            // length 3, shows the toast and sends nothing.
            if (TextUtils.isEmpty(smsCode) || smsCode.length() != 4) {
                Toast.makeText(this, R.string.vatify_code_limit, Toast.LENGTH_SHORT).show();
                return;
            }
            contact.changeWorkStatusReason = smsCode;
        } else {
            // Submitting outside confirm mode clears any code left on the contact.
            contact.changeWorkStatusReason = "";
        }
        final LoadingDialog loadingDialog = LoadingDialog.showBlocking(PersonLeaveSetting.this, isConformMode ? getResources()
                .getString(R.string.verify_code) : getResources().getString(R.string.leave_company));
        // Keeps the current status so the failure branch can restore it.
        final WorkStatus ws = WorkStatus.valueOf(contact.workStatus.name());
        // The contact is switched to LEAVE before the request, and the failure branch undoes this.
        contact.workStatus = WorkStatus.LEAVE;
        PersonContralBuilder builder = new PersonContralBuilder();
        PB_PersonContral contral = builder.buildBasicContral(RequestScope.PART);
        // 标记是离职改变
        contral.status = true;

        // The response is handled on the main thread, and it is skipped once the activity is
        // finishing.
        ContactNet.changeWorkStatus(contact, handoverSid, contral, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            @SuppressWarnings("unchecked")
                            List<ContactNetResult> datas = (List<ContactNetResult>) info.dataList;
                            // Success needs both no transport error and a zero resultCode on the
                            // first result. A null or empty result list counts as code 0.
                            int error = 0;
                            if (datas != null && datas.size() > 0) {
                                error = datas.get(0).resultCode;
                            }
                            if (!info.error && error == 0) {
                                // success
                                if (isConformMode) {
                                    // 验证模式下先下线，再展示成功界面
                                    new LoginUtils().logoutOffline();
                                    // This already runs on the main thread, so runOnUiThread
                                    // executes the block immediately.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            KeyboardUtils.hideKeyboard(PersonLeaveSetting.this);
                                            // Message 1 stops the countdown and re-enables the
                                            // send button.
                                            handler.sendEmptyMessage(1);
                                            int height = getResources().getDisplayMetrics().heightPixels;
                                            View view = findViewById(R.id.sucess_icon);
                                            // The icon height is 45% of the screen height; for
                                            // example, 1920 px gives 864.
                                            view.getLayoutParams().height = (int) (height * 0.45);
                                            titleContainer.setVisibility(View.GONE);
                                            stepValidLayout.setVisibility(View.GONE);
                                            stepSuccessLayout.setVisibility(View.VISIBLE);
                                            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                } else {
                                    // 不提示
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }

                                        }
                                    });
                                }

                            } else {
                                // Reverts the reason and status set before the request, so a retry
                                // starts from the original state.
                                contact.changeWorkStatusReason = "";
                                contact.workStatus = ws;
                                // A transport error code takes priority over the server's result
                                // code.
                                int code = error;
                                if (info.error) {
                                    code = info.errorCode;
                                }
                                Toast.makeText(PersonLeaveSetting.this, new ErrorMessages().resolveErrorString(PersonLeaveSetting.this, code), Toast.LENGTH_SHORT).show();
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While the success step is showing, back calls redirectToLoginNewTask instead of
        // returning to the previous screen.
        if (stepSuccessLayout.getVisibility() == View.VISIBLE) {
            LoginUtils loginUtils = new LoginUtils();
            loginUtils.redirectToLoginNewTask();
        } else {
            super.onBackPressed();
        }
    }
}
