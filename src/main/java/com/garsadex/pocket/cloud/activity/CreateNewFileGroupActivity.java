/*
 * Collects the name and the visible members (contacts and departments) for a new file group.
 * Tapping the member form opens the roster chooser seeded with the current selection. onNewIntent
 * copies the chosen contacts and pending departments from application-wide chooser state into
 * members, then resets that state. onResume turns the selection into a summary line. The right
 * title button validates the name and passes it, with the selection plus the current contact, to
 * CloudManger.createGroup. members survives recreation under the "entity" key of the saved state.
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.cloud.CloudManger;
import com.garsadex.pocket.cloud.vo.MemberEntitys;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.ValidatorCallback;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserUtils;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class CreateNewFileGroupActivity extends BaseActivity {

    @Override
    protected String getLoggingTag() {
        return CreateNewFileGroupActivity.class.getSimpleName();
    }

    public TextEditableForm nameInput;

    public TextImageNormalForm memberForm;

    MemberEntitys members;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState && null != members) {
            outState.putParcelable("entity", members);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            // On recreation onCreate builds no selection, so the saved one comes back here;
            // members stays null if nothing was saved under "entity".
            members = savedInstanceState.getParcelable("entity");
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_create_new_file_group_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            members = new MemberEntitys();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.title_create_file_group);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String res = "";
        // The summary is built only when at least one list has entries; otherwise the form gets an
        // empty string. With 2 departments and 3 contacts the text is the department-count string
        // for 2, then "、", then the staff-count string for 3. With only contacts it is just the
        // staff-count string.
        if (null != members && (CollectionUtils.isNotEmpty(members.contacts) || CollectionUtils.isNotEmpty(members.groups))) {
            StringBuilder sb = new StringBuilder("");
            if (CollectionUtils.isNotEmpty(members.groups)) {
                sb.append(getString(R.string.number_of_department_can_see, members.groups.size()));
                if (CollectionUtils.isNotEmpty(members.contacts)) {
                    sb.append("、");
                    sb.append(getString(R.string.number_of_staff_can_see, members.contacts.size()));
                }
            } else if (CollectionUtils.isNotEmpty(members.contacts)) {
                sb.append(getString(R.string.number_of_staff_can_see, members.contacts.size()));
            }

            res = sb.toString();
        }
        memberForm.setValue(res);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        nameInput = (TextEditableForm) findViewById(R.id.ed_file_group_name);
        memberForm = (TextImageNormalForm) findViewById(R.id.ed_file_goup_member);
        memberForm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ed_file_goup_member:
                openMemberChooser();
                break;

            default:
                break;
        }
    }

    private void openMemberChooser() {
        // The chooser takes members.contacts and members.groups as its current selection, so a
        // missing object or list is replaced with an empty one before the call.
        if (null == members) {
            members = new MemberEntitys();
        }
        if (null == members.contacts) {
            members.contacts = new ArrayList<Contact>(0);
        }
        if (null == members.groups) {
            members.groups = new ArrayList<Group>(0);
        }
        AppRouter.MiscIntents.startChooserFromParam(this,
                ChooserUtils.ChooserFactory.buildParams(this, getString(R.string.title_choose_fg_member), members.contacts, members.groups));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class,
                R.string.next_step};
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        ActivityUtils.hideKeyboard(this);
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // 进入下一步的时候首先需要创建组
        createFileGroup(nameInput.getValue(), members);
    }

    /**
     * A null name is treated as empty, and the input is trimmed with each newline turned into a
     * space before validation, so " Team\nA " is checked as "Team A". The validator reports
     * through the callback: onValid receives the checked name and starts creation, and onInvalid
     * shows the error text as a toast.
     */
    protected void createFileGroup(String name, final MemberEntitys memberEntitys) {
        name = (name == null ? "" : name);
        final Validator validator = CloudActivityUtils.createNameValidator(this);
        validator.setInput(name.trim().replaceAll("\n", " "));
        validator.setCallback(new ValidatorCallback() {
            @Override
            public void onValid(String name) {
                // The current contact is added to a new MemberEntitys built from the chosen
                // members, and that object is what CloudManger.createGroup receives. Its two lists
                // are emptied once that call returns.
                MemberEntitys entity = new MemberEntitys(memberEntitys);
                Contact me = ApplicationUtils.getCurrentContact();
                entity.contacts.add(me);
                CloudManger.createGroup(CreateNewFileGroupActivity.this, name, entity);
                entity.contacts.clear();
                entity.groups.clear();
            }

            @Override
            public void onInvalid(String errorInfo) {
                showCenterToast(errorInfo);
            }
        });

        validator.validate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 这里是一次选择, 1 表示已选择
        int resCode = intent.getIntExtra("has_choose_type", 0);
        if (null == members) {
            members = new MemberEntitys();
        }

        if (null == members.contacts) {
            members.contacts = new ArrayList<Contact>();
        } else {
            members.contacts.clear();
        }

        if (null == members.groups) {
            members.groups = new ArrayList<Group>();
        } else {
            members.groups.clear();
        }

        // 可能有成员或者部门
        if (resCode == 1) {
            if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts())) {
                members.contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
            }

            if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getPendingGroups())) {
                members.groups.addAll(MoaApplication.getInstance2().getPendingGroups());
            }
        }

        // 上面的数据全部复制完了，重置选择参数
        ChooserParamHolder.resetAll();
    }
}
