/*
 * Shows a screen where the user types a new password, storing true under "is_force_password" when
 * it is created and false once a submission succeeds. The next-step title button validates the
 * text with CharacterUtils and sends it through VerifyManager.loginWithAccount; a successful reply
 * continues in initFields. That step either opens PerfectUserinfoActivity when the current contact
 * lacks sex, post or department, or marks the contact as on work, saves it through ContactService,
 * reloads it from the local database and enters the main screen. Pressing back opens the login
 * screen and disconnects.
 */
package com.garsadex.pocket.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.login.verify.VerifyManager;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;

/**
 * 设置密码界面
 */
public class PasswordInfoActivity extends BaseActivity {

    /**
     * Password input, bound at the end of initTitleBar; onResume and submitPassword both read it.
     */
    private TextView newPwdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_info);
        initPlaceholder();
        initTitleBar();
        // Set to true on every creation; only initFields sets it back to false, so leaving by the
        // back key keeps it true.
        saveForcePassword(true);
        setHideKeyboardOnTouch(false);
    }

    private void saveForcePassword(boolean isForce) {
        MoaApplication.getInstance2().getKvStore().putBoolean("is_force_password", isForce);
    }

    private void initTitleBar() {
        // The right-hand title button, labelled next step, is the only route into submitPassword.
        TitleBar.create(this, this, this, this, R.string.set_new_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        }, TitleBar.LEFT_MARKER, TextView.class, R.string.next_step);
        newPwdView = (TextView) findViewById(R.id.edit_new_pwd);
    }

    private void initPlaceholder() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 输入密码输入框显示键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils2.showKeyboard(PasswordInfoActivity.this, newPwdView);
            }

        }, 300);
    }

    @Override
    public void finish() {
        super.finish();
        KeyboardUtils2.hideKeyboard(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the login screen and disconnects, then still passes the event on to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            ConnectManager.getInstance().disconnect();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submitPassword() {
        // When the check fails nothing is submitted and no progress indicator is shown.
        if (isPasswordValid()) {
            showProgress(R.string.commiting);
            VerifyManager mManager = new VerifyManager();
            mManager.loginWithAccount(newPwdView.getText().toString(), new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        // Error codes 3, 4 and 9 show the network-unavailable text; every other
                        // error code shows the back-end business error text.
                        if (info.errorCode == 3
                                || info.errorCode == 4
                                || info.errorCode == 9) {
                            showLoadingResource(R.string.network_is_not_currently_available);
                        } else {
                            showLoadingResource(R.string.error_backend_bussiness);
                        }
                    } else {
                        // A successful reply continues in initFields.
                        initFields();
                    }
                }
            });
        }
    }

    protected void initFields() {
        // Cleared before navigating, so the flag is false whichever screen comes next.
        saveForcePassword(false);

        // 判断是否显示完善资料界面
        boolean isShowPerfectInfo = isProfileIncomplete();

        if (isShowPerfectInfo) {
            // 进入完善资料界面
            gotoPerfectInfo();
        } else {
            // 跳转到首页
            updateWorkStatus();
        }
    }

    /**
     * Returns true when profile data is missing: no current contact, no sex, or an empty post or
     * department.
     */
    protected boolean isProfileIncomplete() {
        // 判断个人资料是否缺失
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        // For example, a contact with a sex, post "Clerk" and department "Sales" returns false,
        // while the same contact with an empty department returns true.
        if (contact == null || contact.getSex() == null || TextUtils.isEmpty(contact.getPost()) || TextUtils.isEmpty(contact.getDepartment())) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isPasswordValid() {
        // 校验密码格式
        return CharacterUtils.checkPassword(newPwdView.getText().toString(), this);
    }

    private void gotoPerfectInfo() {
        Intent intent = new Intent(this, PerfectUserinfoActivity.class);
        // 取出企业域名,跟入完善资料界面
        String domain = MoaApplication.getInstance2().getKvStore().getString("company");
        intent.putExtra("extra_domain_name", domain);
        Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if (contact != null) {
            // The id is added only when a current contact exists; the receiving screen reads it
            // with Bundle.getLong, which gives 0 when it is absent.
            intent.putExtra("extra_contact_id", contact.getServerId());
        }
        // This screen is not finished here, so it stays on the back stack behind the profile
        // screen.
        startActivity(intent);
    }

    protected void updateWorkStatus() {
        // Without a current contact the method does nothing.
        final Contact contact = MoaApplication.getInstance2().getCurrentContact();
        if (contact != null) {
            // The status changes on the in-memory contact before the update call, so it stays
            // changed even if the update fails.
            contact.setWorkStatus(WorkStatus.ON_WORK);
            try {
                ContactService.updateContact(contact, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info != null) {
                            if (!info.error) {
                                Integer res = (Integer) info.data;
                                // Only a result of exactly 1 reloads the contact from the local
                                // database by serverId, replaces the current contact and enters
                                // the main screen; null or any other value ends without further
                                // action.
                                if (res != null && res == 1) {
                                    Contact current = null;
                                    try {
                                        current = new ContactDaoImpl().getContact(contact.serverId);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        // A failed reload returns before the current contact is
                                        // replaced or the screen changes.
                                        return;
                                    }
                                    MoaApplication.getInstance2().setCurrentContact(current);
                                    enterMainScreen(3);
                                }
                            } else {
                                // Errors appear as a toast chosen by errorCode; a null info is
                                // ignored.
                                new ErrorMessages().showErrorToast(PasswordInfoActivity.this, info.errorCode);
                            }
                        }
                    }
                });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
