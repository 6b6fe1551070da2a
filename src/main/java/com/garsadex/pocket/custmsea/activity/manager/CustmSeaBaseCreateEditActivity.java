/*
 * Runs the shared create/edit form for a customer pool: name, visible members, managers, pool type
 * with claim limits, automatic reclaim rules and reminder rules. bindViews attaches listeners on
 * every resume, and onClick opens choosers, dialogs or sub-screens with request codes 10301 to
 * 10305. Results come back through onActivityResult, or for the roster chooser through onNewIntent
 * and application-wide chooser state. Each result updates the @SaveInstance fields and then the
 * matching refresh method redraws its form. Subclasses fill in loadData and onDelete, and they
 * call buildInfoVo to check the fields and pack them into a CustmSeaInfoVo.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.custmsea.proto.CSTimerRule;
import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.SingleContentDialogBuilder;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.AttachedFormButton;
import com.garsadex.pocket.uin.widget.FormTips;
import com.garsadex.pocket.uin.widget.IsolatedFormButton;
import com.garsadex.pocket.uin.widget.RightClickableImageForm;
import com.garsadex.pocket.uin.widget.TextCheckNormalForm;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageDoubleLineForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base activity for both creating and editing; the finish button and the delete button only call
 * the empty hooks loadData and onDelete, so subclasses give them behaviour.
 */
public class CustmSeaBaseCreateEditActivity extends BaseScrollActivity implements View.OnClickListener {

    public static final String TAG = CustmSeaBaseCreateEditActivity.class.getSimpleName();

    /**
     * View fields below are looked up again in bindViews on every resume, so they are null until
     * the first onResume2 has run.
     */
    private TextEditableForm nameForm;
    private TextImageNormalForm membersForm;
    private FormTips membersTips;

    private TextImageNormalForm managersForm;

    private FormTips managersTips;

    private TextImageNormalForm typeForm;
    private TextImageDoubleLineForm limitNumForm;
    private TextImageDoubleLineForm limitDayForm;

    /**
     * Built lazily on the first tap of the limit-count form and then reused, so its listeners and
     * input filters are set up only once.
     */
    private SingleContentDialogBuilder limitNumDialog;

    /**
     * Built lazily like limitNumDialog; it edits limitTime in whole days.
     */
    private SingleContentDialogBuilder dayLimitDialog;

    private TextCheckNormalForm autoRecForm;
    private FormTips autoRecTips;
    private LinearLayout autoRecLayout;
    private TextView autoRecFollowView;
    private TextView autoRecDealView;
    private LinearLayout remindLayout;
    private AttachedFormButton addRemindButton;
    private LinearLayout addRemindLayout;
    protected IsolatedFormButton deleteButton;

    /**
     * Copied from the name form only inside buildInfoVo; onLoadFinished2 writes it back into the
     * form after a restore.
     */
    @SaveInstance
    protected String name = "";

    /**
     * When true, the member lists are kept empty and the members form shows the all-members label
     * instead of counts.
     */
    @SaveInstance
    protected boolean allMembers = false;
    /**
     * 可见范围
     */
    @CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Contact.class))
    @SaveInstance
    protected ArrayList<Contact> contacts = new ArrayList<Contact>();
    /**
     * Department part of the visible range; it may be replaced by a list read from a result
     * intent, so readers null-check it first.
     */
    @CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Group.class))
    @SaveInstance
    protected ArrayList<Group> groups = new ArrayList<Group>();

    /**
     * Set from the shared chooser flag when managers are picked. buildInfoVo does not read it.
     */
    @SaveInstance
    protected boolean allManagers = false;

    @CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Contact.class))
    @SaveInstance
    protected ArrayList<Contact> managers = new ArrayList<Contact>();

    /**
     * Pool type: 0 hides the two limit forms and sends zero limits in buildInfoVo, while 10 shows
     * them. refreshTypeView ignores any other value.
     */
    @SaveInstance
    protected int type = 0;
    /**
     * Per-person claim limit, edited in the count dialog, whose filters restrict it to 1 to 999.
     */
    @SaveInstance
    protected int maxAcquire = 10;
    /**
     * Claim time limit in milliseconds, shown in whole days; the default 2592000000 divided by
     * 86400000 shows as 30 days.
     */
    @SaveInstance
    protected long limitTime = 2592000000L;
    @SaveInstance
    protected boolean autoRecEnabled = false;
    /**
     * Follow-up reclaim limit in milliseconds; 0 means no follow-up rule, and the matching label
     * is then hidden.
     */
    @SaveInstance
    protected long followTime = 0L;
    /**
     * Deal reclaim limit in milliseconds; 0 means no deal rule, and buildInfoVo then sends a
     * disabled rule of type 1.
     */
    @SaveInstance
    protected long dealTime = 0L;
    /**
     * Reminder rules, each shown as one removable row in remindLayout; the add button stops
     * accepting new ones at 20.
     */
    @CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = CSTimerRule.class))
    @SaveInstance
    protected ArrayList<CSTimerRule> remindRules = new ArrayList<>();

    /**
     * After saved fields have been restored, repaint every form from them; this needs the view
     * fields bound already, because onLoadFinished2 dereferences them.
     */
    @Override
    public void onRestoreEnd() {
        super.onRestoreEnd();
        onLoadFinished2();
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public boolean shouldFocusInput() {
        return true;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.custmsea_create);
    }

    /**
     * Cancel sits on the left and finish on the right, matching onLeftButtonClick and
     * onRightButtonClick.
     */
    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    /**
     * The keyboard is hidden before the subclass's loadData runs, so any toast or dialog it shows
     * is not covered.
     */
    @Override
    protected void onRightButtonClick() {
        KeyboardUtils2.hideKeyboard(this);
        loadData();
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Back is routed through the left button so that both close the screen the same way.
     */
    @Override
    public void onBackPressed() {
        onLeftButtonClick();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_custmsea_create_edit;
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    protected String getLoggingTag() {
        return TAG;
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return false;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    /**
     * Views are found and listeners set again on every resume.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        bindViews();
    }

    private void bindViews() {
        nameForm = (TextEditableForm) findViewById(R.id.efv_custmsea_name);

        membersForm = (TextImageNormalForm) findViewById(R.id.tinf_custmsea_members);
        membersForm.setOnClickListener(this);
        membersTips = (FormTips) findViewById(R.id.tinf_custmsea_members_tips);

        managersForm = (TextImageNormalForm) findViewById(R.id.tinf_custmsea_managers);
        managersForm.setOnClickListener(this);
        managersTips = (FormTips) findViewById(R.id.tinf_custmsea_managers_tips);

        typeForm = (TextImageNormalForm) findViewById(R.id.tinf_custmsea_type);
        typeForm.setOnClickListener(this);
        limitNumForm = (TextImageDoubleLineForm) findViewById(R.id.tidl_custm_limit_num);
        limitDayForm = (TextImageDoubleLineForm) findViewById(R.id.tidl_custm_limit_day);
        limitNumForm.setOnClickListener(this);
        limitDayForm.setOnClickListener(this);

        autoRecForm = (TextCheckNormalForm) findViewById(R.id.tcnf_custmsea_autorec);
        // Turning the switch on opens the reclaim-rule screen (result code 10305) and enables the
        // section at once; the handler for that result later confirms or disables it. Turning it
        // off clears both limits to 0 and hides both labels.
        autoRecForm.setOnCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (autoRecForm.isChecked()) {
                    CustmSeaNavigator.openSetRecRules(CustmSeaBaseCreateEditActivity.this, 10305);
                    autoRecEnabled = true;
                    refreshAutoRecSwitch(true);
                } else {
                    autoRecEnabled = false;
                    followTime = 0L;
                    dealTime = 0L;
                    refreshAutoRecSwitch(false);
                    refreshAutoRecViews(false, followTime, false, dealTime);
                }
            }
        });
        autoRecTips = (FormTips) findViewById(R.id.tcnf_custmsea_autorec_tips);
        autoRecLayout = (LinearLayout) findViewById(R.id.ll_custmsea_autorec);
        autoRecFollowView = (TextView) findViewById(R.id.tcnf_custmsea_autorec_follow);
        autoRecFollowView.setOnClickListener(this);
        autoRecDealView = (TextView) findViewById(R.id.tcnf_custmsea_autorec_deal);
        autoRecDealView.setOnClickListener(this);
        remindLayout = (LinearLayout) findViewById(R.id.ll_custmsea_remind);
        addRemindButton = (AttachedFormButton) findViewById(R.id.afb_add_custmsea_remind);
        addRemindButton.setOnClickListener(this);
        addRemindLayout = (LinearLayout) findViewById(R.id.ll_afb_add_custmsea_remind);
        deleteButton = (IsolatedFormButton)findViewById(R.id.ifb_delete);
        // Delete only calls the onDelete hook, which is empty here, so a subclass has to supply
        // the action.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDelete();
            }
        });
    }

    /**
     * Each branch either opens another screen with a request code that onActivityResult or
     * handleChooserResult reads later, or shows a dialog that writes its field directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With nothing picked yet, the roster chooser is opened, pre-set to all when
            // allMembers is true, and its result arrives through onNewIntent. Once contacts or
            // groups exist, the member list screen opens instead and returns through
            // onActivityResult with the same code 10301.
            case R.id.tinf_custmsea_members: {
                if (!CollectionUtils.isNotEmpty(contacts) && !CollectionUtils.isNotEmpty(groups)) {
                    ChooserParams p = new ChooserParams(this, 0,
                            getString(R.string.custmsea_members_select));
                    p.requestCode = 10301;
                    p.canSelectSelf = false;
                    p.showGroupTab = false;
                    if (allMembers) {
                        p.allSelected = true;
                    }
                    IntentManager.MiscIntents.startChooserFromParam(this, p);
                } else {
                    Intent intent = new Intent(this, CustmMembersActivity.class);
                    intent.putParcelableArrayListExtra("contact_member", contacts);
                    intent.putParcelableArrayListExtra("group_member", groups);
                    startActivityForResult(intent, 10301);
                }
                break;
            }
            // Existing managers open the manager list screen; with none yet, a contacts-only
            // chooser opens. Both paths use code 10302, but the chooser's result comes back
            // through onNewIntent.
            case R.id.tinf_custmsea_managers: {
                if (CollectionUtils.isNotEmpty(managers)) {
                    Intent intent = new Intent(this, CustmManagerActivity.class);
                    intent.putParcelableArrayListExtra("member_info", managers);
                    intent.putExtra("extra_activity_title", getString(R.string.custmsea_managers2));
                    startActivityForResult(intent, 10302);
                } else {
                    ChooserParams p = new ChooserParams(this, 0,
                            getString(R.string.custmsea_managers_select));
                    p.requestCode = 10302;
                    p.contactOnly = true;
                    p.canSelectSelf = false;
                    IntentManager.MiscIntents.startChooserFromParam(this, p);
                }
                break;
            }
            case R.id.tinf_custmsea_type:
                // The current type is passed so the selector can start on it; code 10303 writes
                // the chosen value back.
                CustmSeaNavigator.openSelectType(this, 10303, false, true, type);
                break;
            case R.id.tidl_custm_limit_num:
                if (limitNumDialog == null) {
                    limitNumDialog = new SingleContentDialogBuilder(this, false).finishSelf();
                    limitNumDialog.getTitlePart().setTitle(R.string.custmsea_custm_limit_num);
                    limitNumDialog.setCancelable(false);
                    limitNumDialog.getContentPart().setMaxLength(3);
                    // The length filter caps input at three digits, so the count can be at most
                    // 999. PositiveIntegerFilter rejects input that would leave a leading zero or
                    // a non-digit.
                    limitNumDialog.getContentPart().getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3), new PositiveIntegerFilter()});
                    limitNumDialog.getContentPart().getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    limitNumDialog.getContentPart().setEditable(true);
                    limitNumDialog.getButtonPart().setNegativeVisible(true);
                    // Empty text is the only case the filters let through, because deleting all
                    // the digits is always allowed, so it is checked here and the dialog stays
                    // open with a warning. A valid value is stored and shown, then the dialog
                    // closes; a parse failure is logged and the dialog stays open.
                    limitNumDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String value = limitNumDialog.getContentPart().getEditText().getText().toString();
                                if (TextUtils.isEmpty(value)) {
                                    showCenterToast(getString(R.string.custmsea_custm_limit_num_warn));
                                } else {
                                    int tempMaxAcquire = Integer.valueOf(value);
                                    maxAcquire = tempMaxAcquire;
                                    refreshLimitViews();
                                    limitNumDialog.dismiss();
                                }
                            } catch (Exception | Error e) {
                                AppLogger.error(TAG, "doubleDialogCustmLimitNum 转化错误：" + limitNumDialog.getContentPart().getEditText().getText().toString());
                            }
                        }
                    });
                }
                // The field is refilled with the stored value each time the dialog opens, so text
                // typed and then cancelled earlier is dropped.
                limitNumDialog.getContentPart().setText("" + maxAcquire);
                limitNumDialog.getContentPart().moveCursorToEnd();
                limitNumDialog.show();
                break;
            case R.id.tidl_custm_limit_day:
                if (dayLimitDialog == null) {
                    dayLimitDialog = new SingleContentDialogBuilder(this, false).finishSelf();
                    dayLimitDialog.getTitlePart().setTitle(R.string.custmsea_custm_limit_day);
                    dayLimitDialog.setCancelable(false);
                    dayLimitDialog.getContentPart().setMaxLength(3);
                    dayLimitDialog.getContentPart().getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3), new PositiveIntegerFilter()});
                    dayLimitDialog.getContentPart().getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    dayLimitDialog.getContentPart().setEditable(true);
                    dayLimitDialog.getButtonPart().setNegativeVisible(true);
                    dayLimitDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String value = dayLimitDialog.getContentPart().getEditText().getText().toString();
                                if (TextUtils.isEmpty(value)) {
                                    showCenterToast(getString(R.string.custmsea_custm_limit_day_warn));
                                } else {
                                    int days = Integer.valueOf(value);
                                    // Days are cast to long before the multiplication; the largest
                                    // entry, 999 × 86400000, is over the int range. For example,
                                    // 30 days gives 2592000000.
                                    limitTime = (long) days * 86400000L;
                                    refreshLimitViews();
                                    dayLimitDialog.dismiss();
                                }
                            } catch (Exception | Error e) {
                                AppLogger.error(TAG, "doubleDialogCustmLimitNum 转化错误：" + dayLimitDialog.getContentPart().getEditText().getText().toString());
                            }
                        }
                    });
                }
                // Integer division turns the stored milliseconds back into whole days for editing,
                // for example 2592000000 gives 30.
                dayLimitDialog.getContentPart().setText("" + limitTime / 86400000L);
                dayLimitDialog.getContentPart().moveCursorToEnd();
                dayLimitDialog.show();
                break;
            case R.id.afb_add_custmsea_remind:
                if (remindRules == null) {
                    remindRules = new ArrayList<>();
                }
                // At most 20 rules are allowed: with 20 already stored, size is over 19, so a
                // toast is shown instead of opening the add screen.
                if (remindRules.size() > 19) {
                    showCenterToastById(R.string.custmsea_custm_remind_add_limit);
                } else {
                    CustmSeaNavigator.openAddRemind(this, 10304, true);
                }
                break;
            default:
                super.onClick(view);
        }

    }

    /**
     * Works out the text as it would look after the edit, by splicing the new source range into
     * dest between dstart and dend. Returning null accepts the change, and returning an empty
     * string drops the inserted characters. For example, typing 0 into an empty field makes 0,
     * which fails the pattern and is dropped, while typing 5 after 1 makes 15 and is kept. For a
     * pure deletion the source is already empty, so an empty return still lets the deletion
     * through.
     */
    public static class PositiveIntegerFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String result = new StringBuffer().append(dest.subSequence(0, dstart)).append(source.subSequence(start, end))
                    .append(dest.subSequence(dend, dest.length())).toString();
            Pattern p = Pattern.compile("^[1-9]+\\d*$");
            Matcher m = p.matcher(result);
            if (m.matches()) {
                return null;
            }

            return "";
        }
    }

    /**
     * The roster chooser hands its result back by relaunching this activity with a new intent, not
     * through onActivityResult.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleChooserResult(intent);
    }

    /**
     * Reads the outcome from application-wide chooser state instead of from intent extras, and
     * only when has_choose_type is 1; otherwise it shows a failure toast.
     * ChooserParamHolder.resetAll runs on every path, so stale chooser parameters do not carry
     * over into the next selection.
     */
    public void handleChooserResult(Intent intent) {
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            int requestCode = intent.getIntExtra("request_code", 0);
            if (requestCode == 10301) {//选择全部、部分
                if (groups == null) {
                    groups = new ArrayList<>();
                }
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                // The lists are cleared before refilling, so a new selection replaces the old one
                // instead of adding to it.
                contacts.clear();
                groups.clear();
                // When the chooser's all-members flag is set the lists stay empty and only
                // allMembers is set.
                allMembers = MoaApplication.getInstance2().isAllMembersChosen();
                if (!allMembers) {
                    if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts())) {
                        contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
                    }
                    if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getPendingGroups())) {
                        groups.addAll(MoaApplication.getInstance2().getPendingGroups());
                    }
                }
                refreshMembersView();
            } else if (requestCode == 10302) {// 选择客户经理
                if (managers == null) {
                    managers = new ArrayList<>();
                }
                // A new selection replaces the previous managers in the same way. Only the
                // selected contacts are read, because the manager chooser is contacts-only.
                managers.clear();
                allManagers = MoaApplication.getInstance2().isAllMembersChosen();
                if (!allManagers) {
                    if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts())) {
                        managers.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
                    }
                }
                refreshManagersView();
            }
        } else {
            showCenterToastById(R.string.action_fail);
        }
        ChooserParamHolder.resetAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, leaving every field as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10301:
                    if (data != null) {
                        // The member screen reports either all members, in which case the lists
                        // are emptied, or replacement lists. Those lists may be null, and
                        // refreshMembersView turns null into an empty list.
                        allMembers = data.getBooleanExtra("extra_is_all", false);
                        if (allMembers) {
                            contacts.clear();
                            groups.clear();
                        } else {
                            contacts = data.getParcelableArrayListExtra("extra_data_contact");
                            groups = data.getParcelableArrayListExtra("extra_data_group");
                        }
                        refreshMembersView();
                    }
                    break;
                case 10302:
                    if (data != null) {
                        managers = data.getParcelableArrayListExtra("code_select_person");
                        refreshManagersView();
                    }
                    break;
                case 10303:
                    if (data != null) {
                        type = data.getIntExtra("extra_data", type);
                        refreshTypeView();
                    }
                    break;
                case 10304:
                    if (data != null) {
                        // The new rule is appended to the list and shown as a row; a null rule is
                        // added to the list but addRemindItem skips drawing it.
                        CSTimerRule remindRule = data.getParcelableExtra("extra_data");
                        remindRules.add(remindRule);
                        addRemindItem(remindRule);
                    }
                    break;
                case 10305:
                    if (data != null) {
                        // Type 0 sets the follow-up limit and type 1 sets the deal limit; a later
                        // rule of the same type overwrites an earlier one. For example, rules
                        // {type 0, limit 172800000} and {type 2} give followTime 172800000 and
                        // leave dealTime unchanged. If no rule has type 0 or 1, or the list is
                        // empty or missing, reclaim is switched off and both limits are reset to
                        // 0.
                        ArrayList<CSTimerRule> timeRules = data.getParcelableArrayListExtra("extra_data");
                        if (CollectionUtils.isNotEmpty(timeRules)) {
                            boolean isError = true;
                            for (CSTimerRule timerRule : timeRules) {
                                if (timerRule.type == 0) {
                                    followTime = timerRule.limit;
                                    isError = false;
                                } else if (timerRule.type == 1) {
                                    dealTime = timerRule.limit;
                                    isError = false;
                                }
                            }
                            if (isError) {
                                autoRecEnabled = false;
                                followTime = 0L;
                                dealTime = 0L;
                                refreshAutoRecSwitch(false);
                                refreshAutoRecViews(false, followTime, false, dealTime);
                            } else {
                                autoRecEnabled = true;
                                refreshAutoRecSwitch(true);
                                // Each label is shown only for a limit above 0, so a result that
                                // holds just a deal rule shows only the deal line.
                                refreshAutoRecViews(followTime > 0, followTime, dealTime > 0, dealTime);
                            }

                        } else {
                            autoRecEnabled = false;
                            followTime = 0L;
                            dealTime = 0L;
                            refreshAutoRecSwitch(false);
                            refreshAutoRecViews(false, followTime, false, dealTime);
                        }
                    } else {
                        autoRecEnabled = false;
                        followTime = 0L;
                        dealTime = 0L;
                        refreshAutoRecSwitch(false);
                        refreshAutoRecViews(false, followTime, false, dealTime);
                    }
                    break;
            }
        }
    }

    /**
     * Repaints every form from the field values. It is also reached from onRestoreEnd, so it must
     * work with values restored from saved state.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        if (!TextUtils.isEmpty(name)) {
            nameForm.setValue(name);
        }
        refreshMembersView();
        refreshManagersView();
        refreshTypeView();
        refreshLimitViews();
        refreshAutoRecSwitch(autoRecEnabled);
        refreshAutoRecViews(followTime > 0, followTime, dealTime > 0, dealTime);
        // Rows are cleared before being rebuilt, so running this again does not duplicate reminder
        // rows.
        remindLayout.removeAllViews();
        if (CollectionUtils.isNotEmpty(remindRules)) {
            for (CSTimerRule remindRule : remindRules) {
                addRemindItem(remindRule);
            }
        }
    }

    /**
     * Shows counts instead of names. For example, 2 groups and 3 contacts give the
     * department-count text, then a comma, then the staff-count text. An empty selection shows the
     * all-members label when allMembers is set, and blank text otherwise.
     */
    protected void refreshMembersView() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        if (groups.size() == 0 && contacts.size() == 0) {
            if (allMembers) {
                membersForm.setValue(R.string.all_member);
            } else {
                membersForm.setValue("");
            }
        } else {
            String value = "";
            if (groups.size() > 0) {
                value += getString(R.string.number_of_department_can_see, "" + groups.size());
            }
            if (contacts.size() > 0) {
                if (!TextUtils.isEmpty(value)) {
                    value += ",";
                }
                value += getString(R.string.number_of_staff_can_see, "" + contacts.size());
            }
            membersForm.setValue(value);
        }
    }

    /**
     * Only the manager count is shown, using the same staff-count string as the members form.
     */
    protected void refreshManagersView() {
        if (managers == null) {
            managers = new ArrayList<>();
        }
        if (managers.size() == 0) {
            managersForm.setValue("");
        } else {
            managersForm.setValue(getString(R.string.number_of_staff_can_see, "" + managers.size()));
        }
    }

    /**
     * Type 0 hides the count and day limit forms and sets no divider indent; type 10 shows both
     * with an indented divider. Any other value leaves the views unchanged.
     */
    protected void refreshTypeView() {
        if (type == 0) {
            typeForm.setValue(getString(R.string.custmsea_type_only_alloc));
            typeForm.setBottomDividerIndent(false);
            limitDayForm.setVisibility(View.GONE);
            limitNumForm.setVisibility(View.GONE);
        } else if (10 == type) {
            typeForm.setValue(getString(R.string.custmsea_type_alloc_get));
            typeForm.setBottomDividerIndent(true);
            limitDayForm.setVisibility(View.VISIBLE);
            limitNumForm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both values are shown with unit strings; the day count uses integer division, so a limit
     * that is not a whole number of days is rounded down.
     */
    protected void refreshLimitViews() {
        limitNumForm.setValue(maxAcquire + getString(R.string.individual));
        limitDayForm.setValue(limitTime / 86400000L + getString(R.string.day_unit));
    }

    /**
     * The tips stay visible in both states; only the switch, its divider indent and the rules
     * block change.
     */
    protected void refreshAutoRecSwitch(boolean mAutoRecEnabled) {
        if (mAutoRecEnabled) {
            autoRecForm.setChecked(true);
            autoRecForm.setBottomDividerIndent(true);
            autoRecTips.setVisibility(View.VISIBLE);
            autoRecLayout.setVisibility(View.VISIBLE);
        } else {
            autoRecForm.setChecked(false);
            autoRecForm.setBottomDividerIndent(false);
            autoRecTips.setVisibility(View.VISIBLE);
            autoRecLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Limits are converted from milliseconds to whole days for the labels, for example 604800000
     * shows as 7. The deal label gets a 10dp top margin only when both labels are visible, to
     * space it below the follow-up label. A failed cast of the layout params is logged rather than
     * thrown.
     */
    protected void refreshAutoRecViews(boolean mShowFollow, long mFollowTime, boolean mShowDeal, long mDealTime) {
        if (mShowFollow) {
            autoRecFollowView.setText(getString(R.string.custmsea_custm_auto_rec_follow, "" + mFollowTime / 86400000L));
            autoRecFollowView.setVisibility(View.VISIBLE);
        } else {
            autoRecFollowView.setVisibility(View.GONE);
        }
        if (mShowDeal) {
            autoRecDealView.setVisibility(View.VISIBLE);
            autoRecDealView.setText(getString(R.string.custmsea_custm_auto_rec_deal, "" + mDealTime / 86400000L));
        } else {
            autoRecDealView.setVisibility(View.GONE);
        }
        if (mShowFollow && mShowDeal) {
            try {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) autoRecDealView.getLayoutParams();
                if (params != null) {
                    params.setMargins(0, DensityUtils.dpToPx(this, 10.0F), 0, 0);
                }
            } catch (Exception | Error error) {
                AppLogger.error(TAG, Log.getStackTraceString(error));
            }

        }

    }

    /**
     * Builds one removable row for the rule, labelled by its type: type 1 is deal, type 0 is
     * follow-up, and other types get no name. Tapping the row's delete image removes both the row
     * and the same rule object from remindRules, keeping the list and the screen in step.
     */
    protected void addRemindItem(final CSTimerRule rule) {
        if (rule == null) {
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        final RightClickableImageForm imageForm = new RightClickableImageForm(this);
        imageForm.setClickableImage(R.drawable.v3_public_form_delete);
        imageForm.showBottomDivider(true);
        imageForm.setBottomDividerIndent(true);
        imageForm.applyStyle();
        if (1 == rule.type) {
            imageForm.setName(getString(R.string.custmsea_custm_remind_deal, "" + rule.limit / 86400000L));
        } else if (rule.type == 0) {
            imageForm.setName(getString(R.string.custmsea_custm_remind_follow, "" + rule.limit / 86400000L));
        }
        imageForm.setOnImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remindLayout.removeView(imageForm);
                remindRules.remove(rule);
            }
        });
        imageForm.setLayoutParams(params);
        remindLayout.addView(imageForm);
    }

    /**
     * Hook for the delete button; empty here.
     */
    protected void onDelete(){

    }

    /**
     * Hook for the finish button, run after the keyboard is hidden; empty here.
     */
    protected void loadData() {

    }


    /**
     * Validates in a fixed order, name, then visible members, then managers, and returns null at
     * the first failure. It shows a warning toast only when error is true, so callers can pass
     * false to check silently. It also stores the trimmed name into the name field as a side
     * effect. Contacts, groups, managers and remindRules are set on the result as the same list
     * objects this activity holds.
     */
    protected CustmSeaInfoVo buildInfoVo(boolean error) {
        CustmSeaInfoVo infoVo = new CustmSeaInfoVo();
        CustmSea custmSea = new CustmSea();
        name = nameForm.getValueTrim();
        if (TextUtils.isEmpty(name)) {
            if (error) {
                showCenterToastById(R.string.custmsea_name_warn);
            }
            return null;
        }
        custmSea.name = name;
        custmSea.type = type;
        // For type 0 the claim limits are sent as zero whatever the dialogs hold, so stale values
        // never reach the saved pool.
        if (type == 0) {
            custmSea.maxAquire = 0;
            custmSea.limitTime = 0L;
        } else {
            custmSea.maxAquire = maxAcquire;
            custmSea.limitTime = limitTime;
        }
        infoVo.custmSea = custmSea;
        // For all members, isAll is sent with both lists null; otherwise at least one contact or
        // group is required.
        if (allMembers) {
            infoVo.isAll = true;
            infoVo.contacts = null;
            infoVo.groups = null;
        } else {
            if (CollectionUtils.isNotEmpty(contacts) || CollectionUtils.isNotEmpty(groups)) {
                infoVo.isAll = false;
                infoVo.contacts = contacts;
                infoVo.groups = groups;
            } else {
                if (error) {
                    showCenterToastById(R.string.custmsea_members_warn);
                }
                return null;
            }
        }

        if (CollectionUtils.isNotEmpty(managers)) {
            infoVo.managers = managers;
        } else {
            if (error) {
                showCenterToastById(R.string.custmsea_managers_warn);
            }
            return null;
        }

        // With reclaim on, exactly two rules are sent, deal (type 1) first and then follow-up
        // (type 0). A limit of 0 becomes a disabled rule of that type with no limit set. For
        // example, dealTime 0 and followTime 259200000 give {type 1, disabled} and {type 0,
        // enabled, 259200000}. With reclaim off, timerRules is null.
        if (autoRecEnabled) {
            List<CSTimerRule> list = new ArrayList<>();
            if (dealTime > 0) {
                CSTimerRule timeRule = new CSTimerRule();
                timeRule.limit = dealTime;
                timeRule.enabled = true;
                timeRule.type = 1;
                list.add(timeRule);
            } else {
                CSTimerRule timeRule = new CSTimerRule();
                timeRule.enabled = false;
                timeRule.type = 1;
                list.add(timeRule);
            }
            if (followTime > 0) {
                CSTimerRule timeRule = new CSTimerRule();
                timeRule.limit = followTime;
                timeRule.enabled = true;
                timeRule.type = 0;
                list.add(timeRule);
            } else {
                CSTimerRule timeRule = new CSTimerRule();
                timeRule.enabled = false;
                timeRule.type = 0;
                list.add(timeRule);
            }
            infoVo.timerRules = list;
        } else {
            infoVo.timerRules = null;
        }

        // An empty reminder list is sent as null rather than as an empty list.
        if (CollectionUtils.isNotEmpty(remindRules)) {
            infoVo.remindRules = remindRules;
        } else {
            infoVo.remindRules = null;
        }

        return infoVo;
    }
}
