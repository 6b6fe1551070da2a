/*
 * Base screen for adding or editing an expense approval step, where the user picks a cashier, a
 * set of visible members and an ordered list of approvers. Each choose method records the pick in
 * chooseType, seeds the shared roster chooser held by MoaApplication and starts
 * CommonChooseActivity. When this activity receives a new intent carrying has_choose_type equal to
 * 1, onNewIntent reads the chooser's cached contacts, routes them by chooseType to the cashier,
 * the members or the approver adapter, and then clears that shared state. Subclasses supply
 * onCancel and onSubmit; the title bar's right button calls onSubmit only after checkValid passes.
 */
package com.garsadex.pocket.expenses.activity.manager;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.adapter.ContactGridAdapter;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.expenses.wedgit.ApprovalStepView;
import com.garsadex.pocket.roster.activity.chooser.ChooserConfig;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExpensesAddStepActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected TitleBar titleBar;
    // 应用范围
    protected TextImageNormalForm memberForm;
    // 出纳
    protected TextImageNormalForm cashierForm;

    protected ApprovalStepView approvalStepView;

    /**
     * Holds the approver list shown in the step grid; getApprovers, buildStepVo and checkValid all
     * read their approvers from this adapter.
     */
    protected ContactGridAdapter stepAdapter;

    // 出纳员
    protected Contact cashier;

    // 当前选人类型：1000 出纳员，1001 可见人员，1002 审批人
    private int chooseType;

    protected List<Contact> members = new ArrayList<Contact>();

    protected List<Contact> contacts = new ArrayList<Contact>();

    /**
     * Groups picked for visibility; if the first one has serverId 1, setMembers shows the "all
     * members" label instead of a person count.
     */
    protected List<Group> groups = new ArrayList<Group>();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra reads as 0, so an intent without a chooser result changes nothing.
        int choose = intent.getIntExtra("has_choose_type", 0);
        if (choose == 1) {
            if (chooseType == 1000) {
                // 出纳员
                List<Contact> list = MoaApplication.getInstance2().getRosterChooser().getCachedContacts();
                Contact cashier = list.get(0);
                setCashier(cashier);
            } else if (chooseType == 1001) {
                // 可见人员
                List<Group> list = MoaApplication.getInstance2().getPendingGroups();
                groups.clear();
                if (CollectionUtils.isNotEmpty(list)) {
                    groups.addAll(list);
                }
                setMembers(MoaApplication.getInstance2().getRosterChooser().getCachedContacts());
            } else if (chooseType == 1002) {
                // 审批人
                addApprovers(MoaApplication.getInstance2().getRosterChooser().getCachedContacts());
            }
            // Clearing the shared chooser and pending groups after use keeps one choice from
            // leaking into the next chooser launch, including one opened from another screen.
            MoaApplication.getInstance2().getRosterChooser().clear();
            MoaApplication.getInstance2().getPendingGroups().clear();
        }
    }

    /**
     * Needs setContentView to have run first, because every view here comes from findViewById.
     */
    protected void initViews() {
        memberForm = (TextImageNormalForm) findViewById(R.id.tfv_expense_member);
        cashierForm = (TextImageNormalForm) findViewById(R.id.tfv_expense_cashier);
        approvalStepView = (ApprovalStepView) findViewById(R.id.add_step);
        // The grid's add button opens the approver chooser, so approvers are only added through
        // that chooser round trip.
        stepAdapter = new ContactGridAdapter.ContactGridAdapterBuilder(this).showAddButton(true).addListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                chooseApprovers();
            }
        }).build();
        approvalStepView.setAdapter(stepAdapter);
        memberForm.setOnClickListener(this);
        cashierForm.setOnClickListener(this);
    }

    protected void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this,
                R.string.add_expenses_step,
                this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish);
    }

    /**
     * Returns a new list filled from the adapter, so callers can change it without touching the
     * adapter's own list.
     */
    public ArrayList<Contact> getApprovers() {

        ArrayList<Contact> list = new ArrayList<Contact>();
        list.addAll(stepAdapter.getContacts());
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                onCancel();
                break;
            case R.id.view_title_right:
                // Submission is blocked until checkValid passes; checkValid shows the toast that
                // explains why.
                if (checkValid()) {
                    onSubmit();
                }
                break;
            case R.id.tfv_expense_member:
                chooseMembers();
                break;
            case R.id.tfv_expense_cashier:
                chooseCashier();
                break;
        }
    }

    public abstract void onCancel();

    public abstract void onSubmit();

    public void chooseCashier() {
        // Passes the current cashier, if one is set, as the chooser's cached contacts; otherwise
        // the list is empty.
        List<Contact> choices = new ArrayList<Contact>();
        if (null != cashier) {
            choices.add(cashier);
        }
        // Set before the launch so onNewIntent knows the returned contacts belong to the cashier.
        chooseType = 1000;
        ChooserParamHolder.resetAll();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                .setMaxNum(0)
                .setChoiceMode(true)
                .setEnabled(false)
                .setActivity(this)
                .setTitle(getString(R.string.select_cashier))
                .setSelectionType(ContactCheckState.TYPE_DISABLE)
                .setCachedContacts(choices);

        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", false);
        startActivity(intent);
    }

    public void chooseMembers() {
        chooseType = 1001;
        ChooserParamHolder.resetAll();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_CUSTOMIZE)
                .setMaxNum(0)
                .setChoiceMode(false)
                .setEnabled(false)
                .setActivity(this)
                .setTitle(getString(R.string.privilege_choose_member))
                .setEnableFilter(true)
                .setConfirmRequired(false)
                .setEnableSearch(true)
                .setListStyle(ChooserConfig.ChooseMode.TYPE_DEFAULT)
                .setSelectionType(ContactCheckState.TYPE_NONE);
        // Prior members and groups are put into the shared chooser state before launch, and
        // onNewIntent clears that state after the result comes back.
        if (CollectionUtils.isNotEmpty(members)) {
            MoaApplication.getInstance2().getRosterChooser().setSelected(members);
        }
        if (CollectionUtils.isNotEmpty(groups)) {
            MoaApplication.getInstance2().getPendingGroups().addAll(groups);
        }
        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", false);
        startActivity(intent);
    }

    public void chooseApprovers() {
        chooseType = 1002;
        ChooserParamHolder.resetAll();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                .setMaxNum(0)
                .setChoiceMode(true)
                .setEnabled(false)
                .setActivity(this)
                .setTitle(getString(R.string.select_approval_person))
                .setSelectionType(ContactCheckState.TYPE_DISABLE)
                .setCachedContacts(getApprovers());

        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", false);
        startActivity(intent);
    }

    public void setCashier(Contact cs) {
        this.cashier = cs;
        // A null contact stores null but leaves the form's text as it was.
        if (null != this.cashier) {
            String off = "";
            // Appends the off-status suffix to the name when the cashier is on leave or deleted,
            // so the form shows "name" plus that suffix.
            if (this.cashier.workStatus == WorkStatus.LEAVE || this.cashier.isDelete == IsDelete.YES) {
                off = getString(R.string.expenses_off_statued);
            }
            cashierForm.setValue(this.cashier.name + off);
        }
    }

    public void setMembers(List<Contact> list) {
        members.clear();
        if (CollectionUtils.isNotEmpty(list)) {
            members.addAll(list);
        }
        // Label rule: the all-members text when the first group has serverId 1; otherwise the
        // count for several members (three members gives the count format filled with "3"), the
        // single member's name for one, and the count format with "0" for none.
        if (CollectionUtils.isNotEmpty(groups) && groups.get(0).serverId == 1) {
            memberForm.setValue(getString(R.string.all_member));
        } else {
            if (CollectionUtils.isNotEmpty(members)) {
                if (members.size() > 1) {
                    memberForm.setValue(getString(R.string.person_number_format, "" + members.size()));
                } else {
                    memberForm.setValue(members.get(0).name);
                }
            } else {
                memberForm.setValue(getString(R.string.person_number_format, "0"));
            }
        }

        // The adapter gets the member list after every change.
        stepAdapter.setApprovers(members);
    }

    public void addApprovers(List<Contact> contacts) {
        stepAdapter.addContacts(contacts);
    }

    /**
     * Replaces the whole approver list and then reapplies the members to the adapter.
     */
    public void replaceApprovers(List<Contact> contacts) {

        stepAdapter.setContacts(contacts);
        stepAdapter.setApprovers(members);
    }

    public ApprovalStepVo buildStepVo(Contact owner) {
        // The approver list is copied into a new list before it is stored on the VO.
        ApprovalStepVo vo = new ApprovalStepVo();
        ArrayList<Contact> list = new ArrayList<Contact>();
        list.addAll(stepAdapter.getContacts());
        vo.cashier = cashier;
        vo.createBy = owner;
        vo.approvers = list;
        return vo;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: approvers exist, a cashier is
     * set, the cashier is available, then each approver is available in list order.
     */
    public boolean checkValid() {
        if (stepAdapter.getContacts().size() <= 0) {
            showCenterToastById(R.string.pl_add_approval);
            return false;
        } else if (cashier == null) {
            showCenterToastById(R.string.pl_select_cashier);
            return false;
        } else {
            if (isContactUnavailable(cashier)) {
                showCenterToastById(R.string.replace_off_statued);
                return false;
            } else {
                for (Contact contact : getApprovers()) {
                    if (isContactUnavailable(contact)) {
                        showCenterToastById(R.string.replace_off_statued);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private boolean isContactUnavailable(Contact contact) {
        // Counts a contact as unavailable when it is null, on leave or deleted; checkValid applies
        // this to the cashier and to every approver.
        return contact == null || contact.workStatus == WorkStatus.LEAVE || contact.isDelete == IsDelete.YES;
    }

    public void showExitDialog(String message) {
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setMessage(message);
        dialog.setTitle("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.setPositiveText(getString(R.string.yes));
        // Only "yes" closes the screen; "no" just dismisses the dialog and keeps the edits.
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }

        });
        dialog.show();
    }

    protected List<Long> getMemberIds() {
        List<Long> ids = new ArrayList<Long>();
        for (Contact contact : members) {
            // Null entries are skipped, so the ID list can be shorter than members.
            if (contact != null) {
                ids.add(contact.getServerId());
            }
        }
        return ids;
    }

}
