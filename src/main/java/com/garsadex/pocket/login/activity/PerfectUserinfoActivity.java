/*
 * Collects the missing profile data (sex, name, post and department) for the contact whose id
 * arrives in the intent, then saves it. onCreate binds the views, reads the domain name and
 * contact id, and fetches the contact through ContactService.refreshContact; the callback fills
 * the inputs on the UI thread and hides the post, sex and department rows that already hold
 * values. Tapping the department row opens a single-department chooser, and the pick comes back
 * through onNewIntent together with the application's shared pending group list. The finish button
 * validates the inputs, writes them onto the fetched contact and sends an update, and also starts
 * a 60-second timer that calls onRefresh. Back logs out offline and returns to login.
 */
package com.garsadex.pocket.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 完善资料界面
 */
public class PerfectUserinfoActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    private TitleBar titleBar;
    private TextView tipView;
    private EditText positionInput;
    private EditText nameInput;
    private TextView departmentView;
    private LinearLayout departmentLayout;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private ImageView clearPositionButton;
    /**
     * Assigned by loadContact's callback; saveContact returns at once while it is still null, so
     * pressing finish before the fetch answers does nothing.
     */
    private Contact contact;
    private String domainName;
    /**
     * Read from the intent; 0 when the extra is missing.
     */
    private long contactId;
    /**
     * Starts at 1. onClick only preloads a group, and saveContact only removes the group-1
     * membership, when the id is above 1.
     */
    private long departId = 1;
    private String departName = "";
    private ImageView clearNameButton;
    private LinearLayout sexBlock;
    private View departmentSeparator;
    private LinearLayout positionLayout;
    private LinearLayout departmentContainer;
    private View positionSeparator;

    /**
     * One timer for the screen's lifetime, cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * The single pending timeout; scheduleTimeout cancels it before creating a new one.
     */
    private TimerTask timeoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_userinfo);
        initViews();
        readIntentExtras();
        loadContact();
        setHideKeyboardOnTouch(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent delivered to this running activity carries the department chooser's
        // result.
        applyChosenDepartment(intent);
    }

    /**
     * 切换所选部门
     */
    public void applyChosenDepartment(Intent intent) {
        // A value of 1 means a department was picked. Any other value, including a missing extra
        // read as 0, resets the id to 1 and the name to empty, and hides the department row.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            List<Group> groups = MoaApplication.getInstance2().getPendingGroups();
            if (groups != null && groups.size() > 0) {
                // Only the first group is used; the chooser is opened with a limit of 1.
                departId = groups.get(0).serverId;
                departName = groups.get(0).getName();
            }
            // An empty name or "/" leaves the current text in place.
            if ((!TextUtils.isEmpty(departName) && !departName.equals("/"))) {
                departmentView.setText(departName);
            }
            departmentLayout.setVisibility(View.VISIBLE);
            departmentSeparator.setVisibility(View.VISIBLE);
            // Empties the shared pending list once its first entry has been copied.
            groups.clear();
        } else {
            departId = 1L;
            departName = "";
            departmentView.setText("");
            departmentSeparator.setVisibility(View.GONE);
            departmentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Logs out offline and opens the login screen, then still passes the event to the base
            // class.
            LoginUtils utils = new LoginUtils();
            utils.logoutOffline();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds views and listeners. It must run before loadContact, whose callback writes to these
     * views.
     */
    private void initViews() {
        tipView = (TextView) findViewById(R.id.user_info_tip1);

        // This activity is passed as the title button listener; onClick handles the finish button
        // under the id view_title_right.
        titleBar = TitleBar.create(this, this, this, this, R.string.perfect_user_info, this,
                TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

        positionInput = (EditText) findViewById(R.id.userinfo_position);
        nameInput = (EditText) findViewById(R.id.userinfo_name);
        departmentView = (TextView) findViewById(R.id.userinfo_department);
        departmentLayout = (LinearLayout) findViewById(R.id.rl_userinfo_department);
        maleButton = (RadioButton) findViewById(R.id.sex_male);
        femaleButton = (RadioButton) findViewById(R.id.sex_female);
        clearPositionButton = (ImageView) findViewById(R.id.iv_clear_user_position);

        clearPositionButton.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        maleButton.setOnCheckedChangeListener(this);
        femaleButton.setOnCheckedChangeListener(this);
        positionInput.addTextChangedListener(this);
        nameInput.addTextChangedListener(this);
        positionInput.setOnFocusChangeListener(this);
        nameInput.setOnFocusChangeListener(this);

        departmentSeparator = findViewById(R.id.view_depart_separator);
        clearNameButton = (ImageView) findViewById(R.id.iv_clear_user_name);
        clearNameButton.setOnClickListener(this);
        sexBlock = (LinearLayout) findViewById(R.id.ll_sex_block);
        positionSeparator = findViewById(R.id.view_position_separator);
        positionLayout = (LinearLayout) findViewById(R.id.rl_userinfo_position);
        // Looked up with the same id as departmentLayout, so both fields refer to the view found
        // for that id.
        departmentContainer = (LinearLayout) findViewById(R.id.rl_userinfo_department);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                domainName = bundle.getString("extra_domain_name");
                // Bundle.getLong returns 0 when the extra is absent.
                contactId = bundle.getLong("extra_contact_id");
            }
        }
    }

    private void loadContact() {
        try {
            ContactService.refreshContact(contactId, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // The contact is stored as soon as the callback arrives; view changes are
                    // posted with runOnUiThread, so the callback can arrive on any thread.
                    if (info != null && !info.error) {
                        contact = (Contact) info.data;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (contact != null) {
                                    String perfectInfoTip = getString(
                                            R.string.perfect_user_info_tip1, contact.getName(),
                                            domainName);
                                    tipView.setText(perfectInfoTip);

                                    positionInput.setText(contact.getPost());
                                    // A row that already has a value is hidden, but its value is
                                    // still placed in the input or radio button. As a result,
                                    // initFields and saveContact still read it. For example, a
                                    // contact with post "Clerk" keeps "Clerk" without the user
                                    // seeing that row.
                                    if (!TextUtils.isEmpty(contact.getPost())) {
                                        positionSeparator.setVisibility(View.GONE);
                                        positionLayout.setVisibility(View.GONE);
                                    }
                                    Sex sex = contact.getSex();
                                    if (Sex.MALE.equals(sex)) {
                                        maleButton.setChecked(true);
                                    } else if (Sex.FEMALE.equals(sex)) {
                                        femaleButton.setChecked(true);
                                    }

                                    if (sex != null) {
                                        sexBlock.setVisibility(View.GONE);
                                    }

                                    departName = contact.getDepartment();
                                    departId = contact.getDepartmentId();
                                    // The department id and name are copied from the contact even
                                    // when the row stays visible, so saveContact writes them back
                                    // unless the chooser changes them.
                                    if ((!TextUtils.isEmpty(departName) && !departName.equals("/"))) {
                                        departmentSeparator.setVisibility(View.GONE);
                                        departmentContainer.setVisibility(View.GONE);
                                    }
                                    nameInput.setText(contact.getName());
                                }
                            }
                        });

                    } else {
                        // On an error the toast uses errorCode and the inputs stay empty.
                        new ErrorMessages().showErrorToast(PerfectUserinfoActivity.this,
                                info.errorCode);
                    }

                }
            }, false);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the checks in order and shows only the first failure in a dialog. For example, with a
     * sex chosen, the name "A" shows username_less_two, while the name "Ann" with post "x" shows
     * post_length_not_less_two.
     */
    public boolean initFields() {
        boolean result = false;
        String position = positionInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        Sex sex = getSelectedSex();
        if (sex == null) {
            DialogUtils.showMessage(PerfectUserinfoActivity.this, R.string.select_sex);
        } else if (TextUtils.isEmpty(name)) {
            DialogUtils.showMessage(PerfectUserinfoActivity.this, R.string.please_enter_your_name);
        } else if (name.length() < 2) {
            DialogUtils.showMessage(PerfectUserinfoActivity.this, R.string.username_less_two);
        } else if (!CharacterUtils.isValidName(name)) {
            DialogUtils.showMessage(PerfectUserinfoActivity.this, R.string.name_rules);
        } else if (TextUtils.isEmpty(position)) {
            DialogUtils.showMessage(PerfectUserinfoActivity.this, R.string.input_position);
        } else if (position != null && position.length() < 2) {
            DialogUtils.showMessage(PerfectUserinfoActivity.this, R.string.post_length_not_less_two);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_right:
                // Only input that passes every check reaches saveContact; the values are read and
                // trimmed again here.
                if (initFields()) {
                    String position = positionInput.getText().toString().trim();
                    String name = nameInput.getText().toString().trim();
                    saveContact(name, getSelectedSex(), 0L, position);
                }
                break;
            case R.id.iv_clear_user_name:
                nameInput.setText("");
                break;
            case R.id.iv_clear_user_position:
                positionInput.setText("");
                break;
            case R.id.rl_userinfo_department:
                try {
                    ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                    // A known department above id 1 is loaded from the local GroupDao and placed
                    // alone in the shared pending list before the chooser opens; otherwise the
                    // list is left as it is.
                    if (departId > 1) {
                        GroupDao groupDao = new GroupDao();
                        Group group = groupDao.queryByServerId(departId);
                        MoaApplication.getInstance2().getPendingGroups().clear();
                        MoaApplication.getInstance2().getPendingGroups().add(group);
                    }
                    // Opens the chooser for a single department, with search allowed and at most
                    // one result.
                    AppRouter.MiscIntents.startChooserFromParam(
                            this,
                            builder.setEnabled(false).setAllowSearch(true)
                                    .setChooseType(ChooserType.TYPE_CHOOSE_DEPART_SINGLE)
                                    .setLimit(1).setActivity(this)
                                    .setSourceTag(getResources().getString(R.string.none_own_depart))
                                    .build());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void saveContact(String name, Sex sex, long departid, String position) {
        if (contact == null) {
            return;
        }
        contact.setSex(sex);
        contact.setPost(position);
        contact.setWorkStatus(WorkStatus.ON_WORK);
        contact.setName(name);
        // Any id above 0, including the default 1, is copied with its name. Only ids above 1 also
        // delete the contact's link to group 1; that lookup uses the id from the intent, not
        // contact.serverId.
        if (departId > 0) {
            contact.setDepartmentId(departId);
            contact.setDepartment(departName);
            if (departId > 1) {
                ContactGroupDao dao = new ContactGroupDao();
                try {
                    ContactGroup cg = dao.queryContactGroup(1, contactId);
                    //移除原有的默认分组
                    if (cg != null) {
                        dao.delete(cg);
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

        }
        // The progress indicator is shown first and then the 60-second timeout is started, so
        // onRefresh runs at the latest a minute later even if no reply comes.
        showProgress(R.string.commiting);

        scheduleTimeout();

        try {
            ContactService.updateContact(contact, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // Replies that arrive after the screen is finishing or destroyed are dropped.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    if (info == null) {
                        onRefresh();
                    } else if (!info.error) {
                        onRefresh();

                        Integer res = (Integer) info.data;
                        // Only a result of 1 reloads the contact by serverId, replaces the current
                        // contact and enters the main screen; other values end with only the
                        // onRefresh call above.
                        if (res != null && res == 1) {
                            Contact contact = null;
                            try {
                                contact = new ContactDaoImpl().getContact(PerfectUserinfoActivity.this.contact.serverId);

                                MoaApplication.getInstance2().setCurrentContact(contact);
                                enterMainScreen(4);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // The loading text is replaced with the message for errorCode; the pending
                        // timer still calls onRefresh later.
                        updateLoadingMessage(resolveString(info.errorCode));
                    }
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            // When updateContact throws, onRefresh runs straight away instead of waiting for the
            // timer.
            onRefresh();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The two buttons are kept exclusive by hand: checking one unchecks the other, and
        // unchecking fires no further change.
        switch (buttonView.getId()) {
            case R.id.sex_male:
                if (isChecked) {
                    femaleButton.setChecked(false);
                }
                break;
            case R.id.sex_female:
                if (isChecked) {
                    maleButton.setChecked(false);
                }
                break;
            case R.id.iv_clear_user_position:
                positionInput.setText("");
                break;
            default:
                break;
        }
    }

    private Sex getSelectedSex() {
        // Female wins if both are checked; neither gives null, which initFields reports with
        // select_sex.
        if (femaleButton.isChecked()) {
            return Sex.FEMALE;
        } else {
            if (maleButton.isChecked()) {
                return Sex.MALE;
            } else {
                return null;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both inputs share this watcher, so the changed editable is matched against each input to
        // decide which clear button to toggle.
        if (positionInput.getEditableText().equals(editable)) {
            String position = positionInput.getEditableText().toString();
            if (TextUtils.isEmpty(position)) {
                clearPositionButton.setVisibility(View.INVISIBLE);
            } else {
                clearPositionButton.setVisibility(View.VISIBLE);
            }
        } else if (nameInput.getEditableText().equals(editable)) {
            if (TextUtils.isEmpty(nameInput.getEditableText())) {
                clearNameButton.setVisibility(View.INVISIBLE);
            } else {
                clearNameButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // While the input has focus, its clear button appears only if the input holds text; losing
        // focus always hides it.
        switch (view.getId()) {
            case R.id.userinfo_name:
                if (hasFocus) {
                    if (!TextUtils.isEmpty(nameInput.getEditableText())) {
                        clearNameButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearNameButton.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.userinfo_position:
                if (hasFocus) {
                    if (!TextUtils.isEmpty(positionInput.getEditableText())) {
                        clearPositionButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPositionButton.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling the previous task first ensures only the latest 60000 ms (60 s) timeout runs if
     * finish is pressed again.
     */
    private void scheduleTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                onRefresh();
                // The task also cancels itself after running, which ends it for the Timer.
                cancel();
            }
        };
        timer.schedule(timeoutTask, 60000L);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and any pending task stops onRefresh from running on the timer
        // thread after the screen is destroyed.
        timer.cancel();
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
    }
}
