/*
 * Drives the login screen: it resets connection, domain and cached state on creation, gathers
 * account, password or SMS captcha input, and hands a LoginParams to loginState.login with a
 * LoginCallback. That callback and the TimeoutTask posted 75 seconds ahead race through the shared
 * busy flag, and whichever runs first wins while the other is ignored. On success the callback
 * routes the user by account type and work status to the main screen, registration, password info,
 * profile completion or a message. A weak-referenced LoginHandler runs the delayed UI and
 * first-run work. Broadcast receivers wake a pending logout wait and track network changes.
 */
package com.garsadex.pocket.login.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.ToastCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.RequestCacheStore;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.IpPortUtils;
import com.garsadex.pocket.connect.dns.DnsCacheManagement;
import com.garsadex.pocket.customer.CustomerCacheManager;
import com.garsadex.pocket.database.AccountDbConfig;
import com.garsadex.pocket.action.CacheKeys;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.LoginNavigator;
import com.garsadex.pocket.login.callback.LoginActivityCallback;
import com.garsadex.pocket.login.model.LoginApi;
import com.garsadex.pocket.login.model.LoginRequest;
import com.garsadex.pocket.login.session.LoginService;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.main.activity2.ImDataCache;
import com.garsadex.pocket.moapush.service.LockPushManager;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.joincompany.ApplyAddCompanyActivity;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.toast.VerifyToast;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.sync.service.SyncWithThread;
import com.garsadex.pocket.update.UpdateManager;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.NetworkUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.countdown.CountdownTask;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.worktrack.state.WorkTrackFlags;
import com.garsadex.pocket.worktrack.sync.WtSyncService;
import com.garsadex.pockettest.activity.LogNavigationActivity;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener,
        KeyboardLayout.OnKeyboardStateListener {
    /**
     * Intent extra keys read in both onCreate and onNewIntent; a true value for either makes the
     * screen tell the user the session ended.
     */
    public static String loginOtherKey = "login_other";
    public static String userDeleteKey = "user_delete";
    // 控件
    private EditText passwordEdit;
    private EditText captchaEdit;
    private TextView findPasswordView, applyCompanyView, registerView;
    private ImageView smileImage, userIcon, passwordIcon, clearPhoneButton, clearPwdButton;
    private KeyboardListenLinearLayout keyboardLayout;
    private MoaAlertDialog captchaDialog, alertDialog2;
    private LogoutReceiver logoutReceiver;
    /**
     * Only read when the kicked-by-another-login flag is set; onStart picks the alert text by
     * matching it against ErrorCodes constants.
     */
    private int kickedReason;
    // 广播接受网络状态变化
    private BroadcastReceiver netChangeReceiver;
    /**
     * Created by startCodeTimer and stopped in onDestroy when present.
     */
    private CountdownTask codeTimer;
    private Button loginButton, debugLogButton, captchaButton;
    private RelativeLayout privateIpLayout, bottomLayout, captchaContainer, passwordContainer;
    private EditText phoneEdit;
    private DisplayMetrics metrics = new DisplayMetrics();
    /**
     * True while the login progress dialog is up; every path that dismisses that dialog clears it
     * so the dialog is dismissed once.
     */
    private boolean loggingIn = false;
    /**
     * Holds the activity only weakly, so delayed messages and runnables posted here don't keep a
     * destroyed activity reachable.
     */
    private Handler handler = new LoginHandler(this);
    /**
     * Read from the intent in onCreate and reset in onStart.
     */
    private boolean verifyFailed;
    private boolean loginOtherFlag = false;
    private boolean userDeletedFlag = false;
    /**
     * Monitor for waitForLogout, which waits on it, and LogoutReceiver, which notifies it when a
     * logout broadcast arrives.
     */
    private final Object waitLock = new Object();
    /**
     * Set true in onResume and cleared by the first touch a view consumes; onFocusChange only
     * hides the smile face and private IP entry once it is false, so focus moved by code at
     * startup leaves them visible.
     */
    private boolean idleFlag = true;
    /**
     * Selects captcha mode: validation checks the captcha instead of the password, and doLogin
     * sends the captcha code instead of an empty one.
     */
    private boolean captchaRequired = false;
    /**
     * Taps needed on each debug button; both buttons count down the one tapCountdown field.
     */
    private int maxLogoTaps = 3;
    private int maxDebugTaps = 5;
    /**
     * Starts at maxLogoTaps, so from a fresh screen three taps on either debug button reach zero.
     */
    private int tapCountdown = maxLogoTaps;
    /**
     * Set to 1 by the login button; each failure with an error type accepted by IpPortUtils adds
     * one, and a retry runs only while it is at most 2, giving one automatic retry per button
     * press.
     */
    private int loginRetryCount = 1;
    private int smileTapCount = 0;
    /**
     * Cancels a login attempt that gets no callback within 75 seconds; posted in startLoginRequest
     * and removed by LoginCallback.
     */
    private Runnable timeoutTask = new TimeoutTask(this);
    /**
     * Same timeout logic, but scheduled on first run by handler message 7 with its error message
     * turned off; doLogin removes it.
     */
    private TimeoutTask delayedCheckTask = new TimeoutTask(this);

    /**
     * Runs the reset steps first so no earlier account's connection, push or account state
     * survives into this screen, then builds the views, reads the launching intent and may start
     * an automatic login.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher intent that lands on an existing task would stack a second login screen, so
        // that copy finishes at once. onCreate returns right after finish(), so the later setup
        // steps do not run.
        finishIfDuplicateLauncher();
        // finish() does not stop onCreate, so this return keeps the rest of the setup from running
        // on a screen that is closing.
        if (isFinishing()) return;

        // The stored account is cleared and the domain cache rebuilt from the fixed IPs before any
        // connection is made from this screen.
        AccountDbConfig.clearAccount();

        DomainConfig domainConfig = new DomainConfig();
        domainConfig.resetCache();
        domainConfig.initFixedIps();

        // Push is stopped and the server connection dropped here; the login button reconnects
        // before each attempt.
        LockPushManager.getInstance().stop();
        DomainService.clearLastAppVersion();
        ConnectManager.getInstance().disconnect();
        SyncWithThread.getInstance().startSync();

        // Clears request cache records on a background thread so onCreate does not wait for it.
        startPreload();

        // 接收登出广播
        logoutReceiver = new LogoutReceiver();
        // The logout receiver is registered before any login can start, so waitForLogout can be
        // woken early.
        registerLogoutReceiver();
        setContentView(R.layout.activity_login);

        addLegacyOverflowButton2();
        bindDebugButtons();

        loginState = new LoginService();
        connection = ConnectManager.getInstance();
        contactDao = new ContactDaoImpl();

        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        // Fills metrics with the default display size.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        initViews();
        Intent intent = getIntent();
        // The update prompt is shown only when the version_not_allow extra holds 5; other values
        // are read and ignored.
        if (intent.hasExtra("version_not_allow")) {
            int errorCode = intent.getIntExtra("version_not_allow", 0);
            String url = intent.getStringExtra("extra_version_update_url");
            ArrayList<String> updateInfos = intent.getStringArrayListExtra("extra_version_update_infos");
            String latestVersion = intent.getStringExtra("extra_latest_client_version");
            if (errorCode == 5) {
                showUpdatePrompt(updateInfos, url, latestVersion);
            }
        }

        // Each flag is removed from the intent after reading so later reads of the same Intent
        // object don't see it again.
        loginOtherFlag = intent.getBooleanExtra(loginOtherKey, false);
        intent.removeExtra(loginOtherKey);

        userDeletedFlag = intent.getBooleanExtra(userDeleteKey, false);
        intent.removeExtra(userDeleteKey);

        verifyFailed = intent.getIntExtra("extra_verify_failed", 0) != 0;
        intent.removeExtra("extra_verify_failed");

        // The kick reason is kept only for the kicked case, the only one whose alert in onStart
        // depends on it.
        if (loginOtherFlag) {
            kickedReason = intent.getIntExtra("extra_kicked_reason", 0);
        }

        // Must follow initViews, because doLogin reads the text fields it sets up.
        autoLoginFromIntent();
        registerNetReceiver();
        CustomerCacheManager.reset();
    }

    /**
     * Wires the hidden tap targets: three quick taps open the log screen, a second button opens
     * the function option dialog, and five taps on the smile face clear the DNS caches.
     */
    private void bindDebugButtons() {
        debugLogButton = (Button) findViewById(R.id.debug_log_btn1);
        debugLogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap (3 to 2) schedules a reset to 3 after 2 seconds, so the log screen
                // opens only when all three taps land inside that window.
                if (--tapCountdown == 0) {
                    Intent intent = new Intent(LoginActivity.this, LogNavigationActivity.class);
                    LoginActivity.this.startActivity(intent);
                    tapCountdown = maxLogoTaps;
                } else if (tapCountdown == maxLogoTaps - 1) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            tapCountdown = maxLogoTaps;
                        }
                    }, 2000);
                }
            }
        });
        registerForContextMenu(debugLogButton);
        findViewById(R.id.debug_log_btn2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This counter is shared with the button above: from the initial 3 the dialog
                // opens after three taps, and after it resets to 5 it takes five taps, with the
                // 5-second reset posted only when the count passes 4.
                if (--tapCountdown == 0) {
                    LoginMenuHelper helper = new LoginMenuHelper(LoginActivity.this);
                    helper.showFunctionOptionDialog();
                    tapCountdown = maxDebugTaps;
                } else if (tapCountdown == maxDebugTaps - 1) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tapCountdown = maxDebugTaps;
                        }
                    }, 5000);
                }
            }
        });
        findViewById(R.id.smile_face).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No time window here; the count keeps growing across taps until it hits 5, then
                // clears the persisted and in-memory DNS cache and starts over.
                ++smileTapCount;
                if (smileTapCount == 5) {
                    MoaApplication.getInstance2().getKvStore().remove("domain_dns_cache_5");
                    DnsCacheManagement.getInstance().clearCache();
                    smileTapCount = 0;
                }
            }
        });
    }

    /**
     * Starts a thread that only clears the RequestCacheStore records.
     */
    private void startPreload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new RequestCacheStore().clearRecords();
            }
        }).start();
    }

    /**
     * Listens for CONNECTIVITY_ACTION broadcasts through NetChangeReciver; onDestroy unregisters
     * it.
     */
    private void registerNetReceiver() {
        netChangeReceiver = new NetChangeReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiver, intentFilter);
    }

    /**
     * On API above Honeycomb without a hardware menu key, sets FLAG_NEEDS_MENU_KEY through
     * reflection so the legacy overflow menu button shows; if the field does not exist nothing
     * changes.
     */
    @TargetApi(14)
    private void addLegacyOverflowButton2() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
            try {
                // Reflection is used because the constant is read by name at run time instead of
                // at compile time.
                Field flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
                getWindow().addFlags(flag.getInt(null));
            } catch (NoSuchFieldException e1) {
            } catch (IllegalAccessException e) {
                AppLogger.info("Optionmenus", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()");
            }
        }
    }

    /**
     * Finishes only when this activity is not the task root and was started by a MAIN plus
     * LAUNCHER intent, which is the case when the launcher icon is tapped while a task already
     * exists.
     */
    private void finishIfDuplicateLauncher() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            final boolean isLauncher = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN);

            if (isLauncher) {
                this.finish();
                return;
            }
        }
    }

    /**
     * Shows at most one notice each time the screen becomes visible: an alert built from
     * kickedReason when the user was kicked, otherwise a message when the user was deleted.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (loginOtherFlag) {
            String content;
            String btnText;
            // The default button only closes the dialog; only the low-version case replaces it
            // with a download action.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {}
            };
            // The first format argument is always empty and the second is the kicker's device type
            // from the intent.
            if (ErrorCodes.KICKED_RESET_PASSWORD == kickedReason) {
                content = getString(R.string.kicked_and_reset_password_prompt, "",
                        getIntent().getStringExtra("extra_kicker_device_type"));
                btnText = getString(R.string.ok);
            } else if (ErrorCodes.CHANGE_ADMIN == kickedReason) {
                content = getString(R.string.change_admin);
                btnText = getString(R.string.ok);
            } else if (ErrorCodes.CLIENT_VERSION_TOO_LOW == kickedReason) {
                content = getString(R.string.client_version_too_low);
                btnText = getString(R.string.update);
                // Downloads the update without requiring Wi-Fi, showing a notification, and using
                // the MD5 of the URL as its checksum key.
                listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = getIntent().getStringExtra("extra_update_url");
                        String version = getIntent().getStringExtra("extra_kicked_latest_version");
                        UpdateManager udm = MoaApplication.getInstance2().getUpdateManager();
                        udm.setMustWifi(false);
                        udm.setDownloadNotify(true);
                        udm.setUpdateVersion(version);
                        udm.setUpdateUrl(url);
                        udm.setUpdateUrlMd5(BytesDigest.md5(url));
                        udm.startDownload(null);
                    }
                };
            } else if (ErrorCodes.PASSWORD_MODIFY_KICKED == kickedReason) {
                content = getString(R.string.error_login_kick_off_password_modify);
                btnText = getString(R.string.ok);
            } else {
                // Unknown reasons show the raw number as the message text.
                content = String.valueOf(kickedReason);
                btnText = getString(R.string.ok);
            }
            showAlert(btnText, content, listener, false);
            // Clearing the flag keeps the alert from showing again when onStart runs on a later
            // return to this screen.
            loginOtherFlag = false;
        } else if (userDeletedFlag) {
            showMessage2(getString(R.string.user_delete));
            userDeletedFlag = false;
        }

        // The flag is reset here and not otherwise used in the shown code.
        if (verifyFailed) {
            verifyFailed = false;
        }
    }

    /**
     * Dismisses the alert from showAlert; because onStart has already cleared its flag, that alert
     * is not shown again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
        }
    }

    /**
     * Resets idleFlag, refills the phone field from the intent, drops any saved ticket and
     * schedules the first-run check (message 7) two seconds later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        idleFlag = true;
        Intent intent = getIntent();
        // onNewIntent doesn't call setIntent, so this always reads the intent that first created
        // the activity.
        if (null != intent && intent.hasExtra("extra_cell_phone")) {
            String phone = intent.getStringExtra("extra_cell_phone");
            phoneEdit.setText(phone);
        }
        LoginUtils loginUtils = new LoginUtils();
        loginUtils.removeTicket();
        // Message 7 does nothing once the marker file exists, so repeated resumes only run the
        // first-run work once.
        handler.sendEmptyMessageDelayed(7, 2000);
        ActivityUtils.addActivity(this);
        WorkTrackFlags.pendingAlert = false;
        WtSyncService.locationPending = true;
    }

    /**
     * Binds every view and click or focus listener, then restores the last phone number so a
     * returning user starts on the password field.
     */
    private void initViews() {
        findPasswordView = (TextView) findViewById(R.id.text_view_find_password);
        phoneEdit = (EditText) findViewById(R.id.txt_cellphone_input);
        passwordEdit = (EditText) findViewById(R.id.txt_pwd_input);
        passwordContainer = (RelativeLayout) findViewById(R.id.passwd_container);
        applyCompanyView = (TextView) findViewById(R.id.apply_add_company);
        registerView = (TextView) findViewById(R.id.register_account);
        loginButton = (Button) findViewById(R.id.btn_login);
        smileImage = (ImageView) findViewById(R.id.smile_face);
        userIcon = (ImageView) findViewById(R.id.img_user);
        passwordIcon = (ImageView) findViewById(R.id.img_pwd);
        clearPhoneButton = (ImageView) findViewById(R.id.clear_cellphone_iv);
        clearPwdButton = (ImageView) findViewById(R.id.clear_pwd_iv);
        keyboardLayout = (KeyboardListenLinearLayout) findViewById(R.id.keyboard_listener_layout);
        bottomLayout = (RelativeLayout) findViewById(R.id.login_bottom);
        privateIpLayout = (RelativeLayout) findViewById(R.id.private_ip_config);
        captchaButton = (Button) findViewById(R.id.captcha);
        captchaContainer = (RelativeLayout) findViewById(R.id.captcha_container);
        captchaEdit = (EditText) findViewById(R.id.captcha_et);

        loginButton.setOnClickListener(this);
        applyCompanyView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        findPasswordView.setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearPwdButton.setOnClickListener(this);
        keyboardLayout.setOnKeyboardStateChangedListener(this);
        privateIpLayout.setOnClickListener(this);
        captchaButton.setOnClickListener(this);
        captchaEdit.setOnClickListener(this);
        captchaEdit.setOnFocusChangeListener(this);
        // When the phone field drops from 11 to 10 characters, captcha mode is left;
        // showPasswordLogin2 runs at once on the UI thread and shows the smile face and private IP
        // entry, then showPasswordLogin hides them again, so they end up hidden.
        phoneEdit.addTextChangedListener(new LengthTrackingWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.GONE);
                }
                // Example: deleting the last digit of an 11-digit number gives prevLength 11 and
                // newLength 10; pasting or removing several characters at once doesn't match.
                if (prevLength == 11 && newLength == 10) {
                    showPasswordLogin2();
                    showPasswordLogin();
                }
            }
        });
        // Pressing Done on the keyboard while in the password field starts a login just like the
        // button, but without the domain reset and reconnect the button does first.
        passwordEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }
                // Returning false leaves the default handling of the editor action in place.
                return false;
            }
        });
        // Only focuses the password field when a saved number exists; otherwise focus stays where
        // the layout puts it.
        String phoneNumber = prefs.getString("cellphonenum");
        phoneEdit.setText(phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) passwordEdit.requestFocus();
        // Whether the register or apply links at the bottom show is a build-time constant.
        bottomLayout.setVisibility(AppConstants2.SHOW_BOTTOM_LAYOUT ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the configuration menu for the long-pressed debug button; the item ids 0 to 2 are the
     * cases handled in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (!"NO".equals("YES")) {
            menu.setHeaderTitle("配置");
            menu.add(0, 0, 0, this.getString(R.string.select_server));
            menu.add(0, 1, 0, this.getString(R.string.configuration_port));
            menu.add(0, 2, 0, this.getString(R.string.log_configuration));
        }
    }

    /**
     * Opens the domain or port dialog, or flips logging.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean flag;
        LoginMenuHelper helper = new LoginMenuHelper(LoginActivity.this);
        switch (item.getItemId()) {
            case 0:
                helper.showDomainDialog();
                break;
            case 1:
                helper.showPortDialog();
                break;
            case 2:
                // The new log state is applied in memory and saved under "log_configure", then
                // shown as a short toast.
                boolean isLogOpen = MoaApplication.getInstance2().getInitialized();
                flag = !isLogOpen;
                MoaApplication.getInstance2().setInitialized(flag);
                MoaApplication.getInstance2().getKvStore().putBoolean("log_configure", flag);
                Toast.makeText(getApplicationContext(), "log:" + flag, Toast.LENGTH_SHORT).show();
                break;
        }
        // The superclass result is returned even for handled items.
        return super.onContextItemSelected(item);
    }

    /**
     * Releases receivers, the context menu and the captcha timer, and clears loginFlag.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These can be null or unregistered when onCreate returned early for a duplicate launcher,
        // which is why the button is null-checked and each unregisterReceiver, which throws for an
        // unknown receiver, sits in its own try.
        if (debugLogButton != null) unregisterForContextMenu(debugLogButton);
        try {
            unregisterReceiver(logoutReceiver);
        } catch (Exception e) {}
        try {
            unregisterReceiver(netChangeReceiver);
        } catch (Exception e) {}
        loginFlag.set(false);
        if (codeTimer != null) codeTimer.stop();
    }

    /**
     * Handles a new intent for this running instance: kicked and deleted users get a short
     * centered toast instead of the dialog onStart shows, and message 3 is sent to the handler.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        loginOtherFlag = intent.getBooleanExtra(loginOtherKey, false);
        userDeletedFlag = intent.getBooleanExtra(userDeleteKey, false);
        VerifyToast toast;
        if (loginOtherFlag) {
            toast = VerifyToast.makeText(this, getString(R.string.login_other), Toast.LENGTH_SHORT);
            toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
            toast.show();
            loginOtherFlag = false;
        } else if (userDeletedFlag) {
            toast = VerifyToast.makeText(this, getString(R.string.user_delete), Toast.LENGTH_SHORT);
            toast.setGravityAndOffset(Gravity.CENTER, 0, 0);
            toast.show();
            userDeletedFlag = false;
        }
        // Sent on every new intent, whatever its extras.
        handler.sendEmptyMessage(3);
    }

    /**
     * Returns true when the current contact is missing or has no sex, post or department set,
     * meaning the profile screen must be shown before the main screen.
     */
    protected boolean initFields() {
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if (contact == null || contact.getSex() == null || TextUtils.isEmpty(contact.getPost()) || TextUtils.isEmpty(contact.getDepartment())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens PasswordInfoActivity; used after login when the account is not enabled.
     */
    private void openPasswordInfo() {
        Intent intent = new Intent(LoginActivity.this, PasswordInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Opens profile completion with the saved company name and, when a current contact exists, its
     * server id.
     */
    private void openPerfectInfo() {
        Intent intent = new Intent(LoginActivity.this, PerfectUserinfoActivity.class);
        intent.putExtra("extra_domain_name", prefs.getString("company"));
        Contact c = MoaApplication.getInstance2().getCurrentContact();
        if (c != null) {
            intent.putExtra("extra_contact_id", c.getServerId());
        }
        startActivity(intent);
    }

    /**
     * Reacts to keyboard state changes only on Honeycomb and later: state -3 hides the bottom
     * links and state -2 shows them again (when allowed by the constant) together with the smile
     * face and private IP entry.
     */
    @SuppressLint("NewApi")
    @Override
    public void onKeyboardState(int state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Both changes are posted 10 ms later so they run after the current layout pass.
            if (state == -3) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }, 10);
            } else if (state == -2) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (AppConstants2.SHOW_BOTTOM_LAYOUT) bottomLayout.setVisibility(View.VISIBLE);
                        showSmileAndPrivateIp();
                    }
                }, 10);
            }
        }
    }

    /** True when v is an input and the touch falls outside its bounds in the window. */
    private boolean isTouchOutside(View v, MotionEvent event) {
        // A null view or any view that is not an EditText counts as inside, so no restore happens.
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1];
            // The bounds use strict comparisons, so a touch exactly on an edge counts as outside.
            return !(event.getX() > left && event.getX() < left + v.getWidth()
                    && event.getY() > top && event.getY() < top + v.getHeight());
        }
        return false;
    }

    /**
     * Shows the smile face and the private IP entry again.
     */
    private void showSmileAndPrivateIp() {
        if (smileImage != null) {
            smileImage.setVisibility(View.VISIBLE);
        }
        if (privateIpLayout != null) {
            privateIpLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the smile face and private IP entry to leave room for input; showSmileAndPrivateIp
     * undoes it.
     */
    private void showPasswordLogin() {
        if (smileImage != null) {
            smileImage.setVisibility(View.GONE);
        }
        if (privateIpLayout != null) {
            privateIpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() { // 返回时不退出，只将程序转入后台
        moveTaskToBack(true);
    }

    /**
     * Routes every click registered in initViews; the screens opened from here first clear the app
     * caches, and the visible extras are restored before leaving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.private_ip_config:
                LoginNavigator loginNavigator = new LoginNavigator();
                loginNavigator.openIpConfig(this);
                break;
            case R.id.apply_add_company:
                MoaApplication.getInstance2().clearCaches();
                openApplyCompany();
                showSmileAndPrivateIp();
                break;
            case R.id.register_account:
                MoaApplication.getInstance2().clearCaches();
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                showSmileAndPrivateIp();
                break;
            // Rebuilds the domain cache and reconnects before each manual attempt, and resets the
            // retry budget so LoginCallback can retry once more.
            case R.id.btn_login:
                DomainConfig domainConfig = new DomainConfig();
                domainConfig.resetCache();
                domainConfig.initFixedIps();
                ConnectManager.getInstance().reconnect();
                loginRetryCount = 1;
                doLogin();
                break;
            case R.id.txt_cellphone_input:
            case R.id.txt_pwd_input:
            // Tapping any input field hides the extras, the same as focus changes do after the
            // first touch.
            case R.id.captcha_et:
                showPasswordLogin();
                break;
            case R.id.clear_cellphone_iv:
                // Clearing the number also leaves captcha mode, because the captcha belongs to the
                // old number.
                phoneEdit.setText(null);
                phoneEdit.requestFocus();
                showPasswordLogin2();
                showPasswordLogin();
                break;
            case R.id.clear_pwd_iv:
                passwordEdit.setText(null);
                passwordEdit.requestFocus();
                break;
            case R.id.text_view_find_password:
                MoaApplication.getInstance2().clearCaches();
                Intent findPasswordIntent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                findPasswordIntent.putExtra("login_account", phoneEdit.getText().toString());
                startActivity(findPasswordIntent);
                showSmileAndPrivateIp();
                break;
            // The captcha request is sent only for a valid account; the toast callback shows the
            // result and hands it on to LoginActivityCallback, which holds this activity.
            case R.id.captcha:
                if (CharacterUtils.checkAccount(getPhoneInput(), this)) {
                    ToastCallback toastCallback = new ToastCallback();
                    toastCallback.context = this;
                    LoginActivityCallback callback = new LoginActivityCallback();
                    callback.activity = this;
                    toastCallback.delegate = callback;
                    new LoginApi().sendCaptcha(getPhoneInput(), toastCallback);
                }
            default:
                break;
        }
    }

    /**
     * 申请加入公司
     */
    private void openApplyCompany() {
        Intent intent = new Intent(LoginActivity.this, ApplyAddCompanyActivity.class);
        // Request code 1000 marks the result of the apply-to-company screen.
        startActivityForResult(intent, 1000);
    }

    /**
     * Validates input, resets account-scoped caches when the account changes, checks the network,
     * then shows the progress dialog, waits for any pending logout and starts the request.
     */
    public void login(final LoginParams params) {
        // The ip field carries the device uid, not a network address.
        params.ip = DeviceUidUtils.getUid(LoginActivity.this);
        if (!validateInput(params)) {
            AppLogger.info("LoginActivity", "input data validate failed");
            return;
        }
        AppLogger.info("LoginActivity", "input data validate success");

        // An empty stored account counts as a change, so the first login on a device also clears
        // caches and stores the name.
        String storedAccount = MoaApplication.getStoredAccount();
        // 如果登录的用户和上次保存的用户不一致，则清空app缓存
        if (TextUtils.isEmpty(storedAccount) || !params.account.equals(storedAccount)) {
            new Thread(new Runnable() {
                public void run() {
                    MoaApplication.getInstance2().clearCaches();
                }
            }).start();
            // 会话列表(已读位置)不分账号保存：不拿上一个人的版本请求，也不按他的已读位置算未读数
            ImDataCache.getInstance().setData(null);
            MoaApplication.getInstance2().getKvStore().remove(CacheKeys.MessageKeys.sessionListKey);
            // 需要记录用户名
            prefs.putString("username", params.account);
            MoaApplication.setStoredAccount(params.account);
        }

        // Without a network the user only sees a message; no dialog, timeout or flag is set.
        if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) { // 检查网络
            showMessage2(getString(R.string.error_no_net));
        } else {
            showLoginDialog();

            loggingIn = true;
            AppLogger.info("LoginActivity", "start check is logout");
            // Blocks the calling thread for up to 5 seconds when a logout may still be running.
            waitForLogout();
            AppLogger.info("LoginActivity", "end check is logout");
            // Cleared so the next back press during this attempt is consumed once before it can
            // act.
            loginPending = false;

            startLoginRequest(params);
        }
    }

    /**
     * <p>
     * 等待登出，最多等待5秒，之后仍连接则断开连接
     * </p>
     */
    private void waitForLogout() {
        // The wait only happens when the app is not active and the connection is still up;
        // otherwise it returns at once.
        boolean connected = connection.isConnected2();
        if (!MoaApplication.getInstance2().isActive() && connected) {
            try {
                synchronized (waitLock) {
                    waitLock.wait(5000);
                    // The connection is checked again after the wait, since a logout or notifyAll
                    // may have closed it.
                    if (connection.isConnected2()) connection.disconnect();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Arms the timeout and flags before calling loginState.login, so a callback that arrives
     * quickly still finds the timeout to remove.
     */
    private void startLoginRequest(LoginParams params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MoaApplication.getInstance2().clearCaches();
                MoaApplication.getInstance2().clearCaches();
                MoaApplication.getInstance2().clearCaches();
                MoaApplication.getInstance2().clearCaches();
                MoaApplication.getInstance2().clearCaches();
            }
        }).start();
        // busy false means no timeout has fired for this attempt; TimeoutTask sets it true and
        // LoginCallback then ignores the late result.
        busy.set(false);
        // 75 seconds covers the whole login, including connecting; LoginCallback removes it on any
        // result.
        handler.postDelayed(timeoutTask, 75000);
        pendingFlag.set(true);
        loginFlag.set(true);
        loginState.login(prefs, params, new LoginCallback());
    }

    /**
     * Returns true only for a non-null params with a valid account plus a valid captcha (captcha
     * mode) or a password of at least 4 characters.
     */
    private boolean validateInput(final LoginParams params) {
        boolean result = false;
        if (params != null && CharacterUtils.checkAccount(params.account, LoginActivity.this)) {
            // In captcha mode the password is not checked at all.
            if (captchaRequired) {
                if (!CharacterUtils.checkCaptcha(params.captchaCode, this)) {
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(params.password)) {
                    // Messages are posted 200 ms later rather than shown at once.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtils.showMessage(LoginActivity.this, R.string.validate_input_password);
                        }
                    }, 200);
                    return false;
                }
                // Example: "abc" has length 3 and fails here with the too-short message; "abcd"
                // passes.
                if (params.password.length() < 4) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtils.showMessage(LoginActivity.this, R.string.validate_password_less_four);
                        }
                    }, 200);
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Shows a message with a single OK button.
     */
    private void showMessage2(String message) {
        showMessage(message, getString(R.string.ok));
    }

    /**
     * Builds a one-button dialog that can't be dismissed by back or outside touch, kept in
     * alertDialog2 so onPause can close it.
     */
    private void showAlert(String btnText, String message, OnClickListener listener, boolean isCancelOff) {
        MoaAlertDialog.AlertDialogBuilder builder = new MoaAlertDialog.AlertDialogBuilder(this,
                MoaAlertDialog.ButtonStyle.ONE, isCancelOff);
        builder.setMessage(message).setPositiveListener(listener).setPositiveText(btnText);
        alertDialog2 = builder.create();
        alertDialog2.setCancelable(false);
        alertDialog2.show();
    }

    /**
     * Marks the current contact as on work, saves it, and when the update reports 1, reloads the
     * contact from the database and opens the main screen.
     */
    protected void initFields2() {
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if (null != contact) {
            // 将用户状态设为上班
            contact.setWorkStatus(WorkStatus.ON_WORK);
            try {
                // The update reports through the callback; errors show a toast and any other
                // result leaves the user on this screen.
                ContactService.updateContact(contact, new Callback() {
                    @SuppressWarnings("unchecked")
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info == null) return;
                        if (info.error) {
                            new ErrorMessages().showErrorToast(LoginActivity.this, info.errorCode);
                            return;
                        }
                        CallbackInfo<Integer> result = (CallbackInfo<Integer>) info;
                        // Only a result of exactly 1 counts as success; null or any other number
                        // does nothing.
                        if (result.data != null && result.data == 1) {
                            try {
                                Contact contact2 = new ContactDaoImpl().getContact(contact.serverId);
                                MoaApplication.getInstance2().setCurrentContact(contact2);
                                enterMainScreen(1);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.info("LoginActivity", e.toString());
            }
        }
    }

    /**
     * Shows why a login failed: it reconnects, closes the progress dialog and picks a message by
     * error code, with a generic failure message when there is no info.
     */
    private <T> void updateLoginStage(final CallbackInfo<T> info) {
        connection.reconnect();
        if (info != null) {
            final int errorCode = info.errorCode;
            @SuppressWarnings("unchecked")
            final LoginRequest request = info.data instanceof LoginRequest ? (LoginRequest) info.data : null;
            runOnUiThread(new Runnable() {
                public void run() {
                    // Checked on the UI thread so the dialog is dismissed once even if another
                    // path got there first.
                    if (loggingIn) {
                        dismissLoginDialog();
                        loggingIn = false;
                    }

                    if (errorCode == ErrorCodes.CLIENT_VERSION_TOO_LOW) {
                        if (request != null) {
                            showVersionTooLow(request);
                        } else {
                            new ErrorMessages().showErrorDialog(LoginActivity.this, errorCode);
                        }
                    } else if (errorCode == ErrorCodes.PASSWORD_WRONG || errorCode == ErrorCodes.ACCOUNT_WRONG) {
                        showMessage(getString(R.string.error_password_error), getString(R.string.ok));
                    } else if (errorCode == ErrorCodes.INVALID_CELLPHONE) {
                        showMessage(getString(R.string.error_invalid_cellphone), getString(R.string.ok));
                    } else if (errorCode == ErrorCodes.LOGIN_FAILED) {
                        showMessage(getString(R.string.error_login_failed_and_try_again), getString(R.string.ok));
                    } else if (errorCode == ErrorCodes.VALIDATE_CODE_ERROR) {
                        showMessage(getString(R.string.error_valide_code_error), getString(R.string.ok));
                    } else {
                        new ErrorMessages().showErrorDialog(LoginActivity.this, errorCode);
                    }
                }

                private void showVersionTooLow(LoginRequest request) {
                    showVersionTooLowDialog(request.headers, request.signature, request.ciphertext);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (loggingIn) {
                        dismissLoginDialog();
                        loggingIn = false;
                    }
                    showMessage(getString(R.string.error_login_failed), getString(R.string.ok));
                }
            });
        }
        // Cleared on the calling thread, so it may be false before the posted message appears.
        pendingFlag.set(false);
    }

    /**
     * Builds the 60-second captcha countdown on the UI thread, since its callbacks change the
     * captcha button.
     */
    public void startCodeTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button stays disabled from onStart until onFinish, showing the seconds left
                // on each tick, so a new code can't be requested within 60 seconds.
                codeTimer = new CountdownTask(60) {
                    // 60秒后才可重新获取验证码
                    @Override
                    public void onStart() {
                        captchaButton.setEnabled(false);
                        captchaButton.setText(getString(R.string.reget_code, 60));
                    }

                    @Override
                    public void onFinish() {
                        captchaButton.setEnabled(true);
                        captchaButton.setText(R.string.get_code_again);
                        stop();
                    }

                    @Override
                    public void onTick(int remainTime) {
                        captchaButton.setText(getString(R.string.reget_code, remainTime));
                    }
                };
            }
        });
    }

    /**
     * 注册广播接受
     */
    public void registerLogoutReceiver() {
        // Listens for the custom logout action that LogoutReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LOGOUT_RECEIVER");
        registerReceiver(logoutReceiver, filter);
    }

    /**
     * Opens registration with the name-entry flag and the typed password, for admin accounts in
     * the AUTHED state.
     */
    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("extra_write_name", true);
        intent.putExtra("extra_passwd", passwordEdit.getText().toString());
        startActivity(intent);
    }

    /**
     * While a login is pending, the first back press is swallowed; a second one reconnects a live
     * connection and then goes on to the normal back handling, which moves the task to the
     * background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSmileAndPrivateIp();
        }
        // pendingFlag is set when a request starts and cleared when it finishes or is reset by
        // message 6.
        if (keyCode == KeyEvent.KEYCODE_BACK && pendingFlag.get()) {
            if (!loginPending) {
                loginPending = true;
                return true;
            }
            ConnectManager connectManager = ConnectManager.getInstance();
            if (connectManager.isConnected2()) connectManager.reconnect();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only touches that some view consumed mark the screen as used.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        boolean consumed = super.dispatchTouchEvent(ev);
        if (consumed) idleFlag = false;
        return consumed;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @TargetApi(12)
    @Override
    public boolean dispatchKeyShortcutEvent(@NonNull KeyEvent event) {
        return super.dispatchKeyShortcutEvent(event);
    }

    @TargetApi(12)
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return super.dispatchGenericMotionEvent(ev);
    }

    /**
     * Activity.onTouchEvent runs only for touches no view consumed; a press outside the focused
     * input brings back the smile face and private IP entry.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, event)) showSmileAndPrivateIp();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swaps the field icons between blue for focus and gray otherwise, and after the first touch
     * hides the extras on any focus change.
     */
    @SuppressLint("NewApi")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!idleFlag) showPasswordLogin();
        switch (v.getId()) {
            case R.id.txt_cellphone_input:
                if (hasFocus)
                    userIcon.setImageDrawable(getResources().getDrawable(R.drawable.login_user_blue));
                else
                    userIcon.setImageDrawable(getResources().getDrawable(R.drawable.login_user_gray));
                break;
            case R.id.txt_pwd_input:
                if (hasFocus)
                    passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.login_password_blue));
                else
                    passwordIcon.setImageDrawable(getResources().getDrawable(R.drawable.login_password_gray));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the login parameters from the fields and starts a login; the button, Done key, auto
     * login and automatic retry all end here.
     */
    private void doLogin() {
        // A started login cancels the pending first-run check, so it can't interfere with this
        // attempt.
        handler.removeCallbacks(delayedCheckTask);
        showSmileAndPrivateIp();
        LoginParams params = new LoginParams();
        params.source = "garsadex";
        params.account = getPhoneInput();
        params.password = passwordEdit.getText().toString();
        params.captchaCode = captchaEdit.getText().toString();
        // Outside captcha mode the captcha code is sent empty even if the hidden field holds text.
        if (!captchaRequired) {
            params.captchaCode = "";
        }
        login(params);
    }

    /**
     * Trimmed, so spaces around the number are not part of the account.
     */
    @NonNull
    private String getPhoneInput() {
        return phoneEdit.getText().toString().trim();
    }

    /**
     * Logs in at once when the intent asks for it and carries both an account and a password; if
     * either is empty nothing is filled in.
     */
    private void autoLoginFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean autoLogin = intent.getBooleanExtra("login_in", false);
            if (autoLogin) {
                String account = intent.getStringExtra("login_account");
                String password = intent.getStringExtra("login_pwd");
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(account)) {
                    return;
                }
                phoneEdit.setText(account);
                passwordEdit.setText(password);
                doLogin();
            }
        }
    }

    /**
     * Closes the progress dialog and asks the user to switch to captcha login; only confirming it
     * sets captchaRequired.
     */
    private void showCaptchaDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoginDialog();
                captchaDialog = new MoaAlertDialog(LoginActivity.this, MoaAlertDialog.ButtonStyle.ONE);
                captchaDialog.setPositiveText(getString(R.string.ok));
                captchaDialog.setMessage(getString(R.string.captcha_login));
                captchaDialog.setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        captchaContainer.setVisibility(View.VISIBLE);
                        passwordContainer.setVisibility(View.GONE);
                        showSmileAndPrivateIp();
                        captchaRequired = true;
                    }
                });
                captchaDialog.show();
            }
        });
    }

    /**
     * Leaves captcha mode: clears the captcha text, shows the password field and the extras, and
     * resets captchaRequired.
     */
    private void showPasswordLogin2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                captchaEdit.setText("");
                captchaContainer.setVisibility(View.GONE);
                passwordContainer.setVisibility(View.VISIBLE);
                showSmileAndPrivateIp();
                captchaRequired = false;
            }
        });
    }

    /**
     * Plain holder for one login attempt, built by doLogin and completed by login.
     */
    public static class LoginParams {
        public String source;
        public String account;
        public String password;
        public String ip;
        public String captchaCode;
    }

    /**
     * Wakes waitForLogout when a logout broadcast says the logout is done; broadcasts without that
     * flag or arriving while finishing are ignored.
     */
    class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLogout = intent.getBooleanExtra("is_logout", false);
            if (isFinishing()) return;
            if (isLogout) {
                synchronized (waitLock) {
                    waitLock.notifyAll();
                }
            }
        }
    }

    /**
     * Handles the result of loginState.login: drops results that arrive after a timeout, retries
     * or explains failures, switches to captcha mode when asked, and on success saves credentials
     * and picks the next screen.
     */
    private class LoginCallback implements Callback {
        @SuppressWarnings("unchecked")
        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // Cleared before the busy check, so even an ignored late result marks the login as
            // finished.
            loginFlag.set(false);
            // busy true means TimeoutTask already ran and told the user, so this result is
            // dropped.
            if (busy.get()) return;
            if (handler != null) {
                busy.set(false);
                handler.removeCallbacks(timeoutTask);
            }
            // No info at all is treated like a broken connection: rebuild the domain cache,
            // reconnect and show the generic failure.
            if (info == null) {
                DomainConfig domainConfig = new DomainConfig();
                domainConfig.resetCache();
                domainConfig.initFixedIps();
                ConnectManager.getInstance().reconnect();
                updateLoginStage((CallbackInfo<?>) null);
            } else {
                AppLogger.info("LoginActivity", "-- LoginCallback -- info error = " + info.error + "; code = "
                        + info.errorCode);
                if (!info.error) {
                    ContactInfo contactInfo = (ContactInfo) info.data;
                    if (contactInfo == null) {
                        updateLoginStage(info);
                        return;
                    }
                    // A count of 1 asks for captcha login: in captcha mode the screen falls back
                    // to password login, otherwise the captcha prompt is shown.
                    if (contactInfo.count == 1) {
                        if (captchaRequired) {
                            dismissLoginDialog();
                            showPasswordLogin2();
                        } else {
                            showCaptchaDialog();
                        }
                        return;
                    }
                    Contact contact = null;
                    // Both a positive server id and a contact are needed; otherwise the result is
                    // shown as a failure.
                    if (contactInfo.serverId > 0 && contactInfo.contact != null) {
                        contact = contactInfo.contact;
                    } else {
                        updateLoginStage(info);
                        return;
                    }
                    if (contact != null) {
                        AppLogger.info("LoginActivity", String.format("contact = %s", contact.toString()));
                        MoaApplication.getInstance2().setCurrentContact(contact);
                        // The company label is saved for later screens such as profile completion.
                        prefs.putString("company", contactInfo.label);
                        // Contacts whose workStatus is inactive or left only see a message;
                        // authorized or working users get their credentials saved before leaving.
                        if (contact.pidType == PidType.ADMIN) {
                            if (contact.workStatus == WorkStatus.LEAVE || contact.workStatus == WorkStatus.INIT) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessageById(R.string.user_noactive_or_leave, R.string.ok);
                                    }
                                });
                            } else if (contact.workStatus == WorkStatus.AUTHED) {
                                saveLoginCredentials(contactInfo, getPhoneInput());
                                // When clearPendingLogin() returns true, navigation stops right after the
                                // credentials are saved.
                                if (clearPendingLogin()) return;
                                openRegister();
                            } else if (contact.workStatus == WorkStatus.ON_WORK
                                    || contact.workStatus == WorkStatus.UN_WORK) {
                                saveLoginCredentials(contactInfo, getPhoneInput());
                                if (clearPendingLogin()) return;
                                enterMainScreen(1);
                            }
                        } else if (contact.pidType == PidType.PERSONAL) {
                            if (contact.getWorkStatus() == WorkStatus.INIT
                                    || contact.getWorkStatus() == WorkStatus.LEAVE) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessageById(R.string.user_noactive_or_leave, R.string.ok);
                                    }
                                });
                            } else if (contact.getWorkStatus() == WorkStatus.AUTHED) {
                                saveLoginCredentials(contactInfo, getPhoneInput());
                                if (clearPendingLogin()) return;
                                OprtProto oprtProto = new OprtProto();
                                oprtProto.reportChannelRelate(false, 0L, 1, contact.jobNumber);
                                // Personal accounts that are not enabled go to password info
                                // first; otherwise an incomplete profile goes to profile
                                // completion and a complete one is marked on work before entering
                                // the main screen.
                                if (!contactInfo.enabled) {
                                    openPasswordInfo();
                                } else {
                                    boolean need = initFields();
                                    if (need) {
                                        openPerfectInfo();
                                    } else {
                                        initFields2();
                                    }
                                }
                            } else if (contact.getWorkStatus() == WorkStatus.ON_WORK
                                    || contact.getWorkStatus() == WorkStatus.UN_WORK) {
                                saveLoginCredentials(contactInfo, getPhoneInput());
                                if (clearPendingLogin()) return;
                                enterMainScreen(1);
                            }
                        }
                    }
                } else {
                    ConnectManager.getInstance().reconnect();
                    // Connection-type errors are retried on the UI thread; since the button sets
                    // the count to 1, the first such failure (2) retries and the second (3) shows
                    // the error.
                    if (IpPortUtils.isSupportedType(info.errorCode)) {
                        loginRetryCount++;
                        // The retry returns early, leaving the progress dialog up for the next
                        // attempt.
                        if (loginRetryCount <= 2) {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        doLogin();
                                    }
                                });
                            }
                            return;
                        } else {
                            updateLoginStage(info);
                        }
                    } else if (info.errorCode == ErrorCodes.CAPTCHA_REQUIRED) {
                        // Same captcha switch as the count of 1 in a successful result.
                        if (captchaRequired) {
                            dismissLoginDialog();
                            showPasswordLogin2();
                        } else {
                            showCaptchaDialog();
                        }
                        return;
                    } else {
                        updateLoginStage(info);
                    }
                }
                // Reached by paths that didn't return early, so the dialog from this attempt is
                // closed.
                if (loggingIn) {
                    dismissLoginDialog();
                    loggingIn = false;
                }
            }
        }
    }

    /**
     * Ends a login that took too long: sets busy so a late LoginCallback is dropped, reconnects,
     * closes the dialog and, when showError is set, tells the user the server did not respond.
     */
    static class TimeoutTask implements Runnable {
        WeakReference<LoginActivity> activityRef;
        /**
         * True for the 75-second login timeout; the first-run check sets it false so that run
         * stays silent.
         */
        boolean showError = true;

        public TimeoutTask(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() == null) {
                AppLogger.info("LoginActivity", "loginactivity reference is null,被回收");
            } else {
                AppLogger.info("LoginActivity", "整个连接过程超时");
                // Set before anything else so a result arriving during this run is ignored.
                activityRef.get().busy.set(true);
                activityRef.get().connection.reconnect();
                if (activityRef.get().loggingIn) {
                    activityRef.get().dismissLoginDialog();
                    activityRef.get().loggingIn = false;
                }
                if (activityRef.get().busy.get()) {
                    if (showError) {
                        activityRef.get().showMessage(
                                activityRef.get().getString(R.string.error_server_no_response_or_net_error),
                                activityRef.get().getString(R.string.ok));
                    }
                }
            }
        }
    }

    /**
     * Records the text length before and after each change so afterTextChanged in a subclass can
     * compare them.
     */
    static class LengthTrackingWatcher implements TextWatcher {
        public int prevLength;
        public int newLength;

        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s != null) prevLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) newLength = s.length();
        }
    }

    /**
     * Runs message-driven work for the activity: case -2 shows the find-password link, case 6
     * resets a pending login and case 7 performs the one-time first-run work.
     */
    private static class LoginHandler extends Handler {
        WeakReference<LoginActivity> activityRef;

        public LoginHandler(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    activityRef.get().findPasswordView.setVisibility(View.VISIBLE);
                    break;
                // If a back press marked the login pending, the contact and app state are reset;
                // the progress dialog is then closed and the pending flag cleared.
                case 6:
                    if (activityRef.get().loginPending) {
                        activityRef.get().loginPending = false;
                        activityRef.get().pendingFlag.set(false);
                        LoginUtils loginUtils = new LoginUtils();
                        loginUtils.clearContactState();
                        loginUtils.resetAppState();
                    }
                    if (activityRef.get().loggingIn) {
                        activityRef.get().dismissLoginDialog();
                        activityRef.get().loggingIn = false;
                    }
                    activityRef.get().pendingFlag.set(false);
                    break;
                // First-run work keyed on a marker file: the marker is written with the current
                // time on a background thread, so later runs skip this block.
                case 7: {
                    File marker = new File(StoragePaths.CONFIG_FILE_PATH);
                    if (!marker.exists()) {
                        new Thread(new Runnable() {
                            public void run() {
                                FileUtils2.writeBytes(String.valueOf(TimeUtils.now()).getBytes(), marker);
                            }
                        }).start();

                        File logDir = new File(StoragePaths.LOG_DIR_PATH);
                        // More than two files already in the log directory skip the report and the
                        // delayed check, though the marker is still written.
                        if (logDir.exists() && logDir.listFiles().length > 2) {
                            return;
                        }

                        OprtProto oprt = new OprtProto();
                        oprt.reportChannelRelate(false, 0L, 3, null);

                        // The 40-second check runs silently; a login started before then cancels
                        // it in doLogin.
                        activityRef.get().delayedCheckTask.showError = false;
                        postDelayed(activityRef.get().delayedCheckTask, 40L * 1000L);
                    }
                    break;
                }
            }
        }
    }
}
