/*
 * Shows a single-choice list whose content depends on the "extra_setting_select" extra: 11 picks a
 * sex filter, 9 edits a contact's sex, and 10 edits a contact's work status. initView fills the
 * shared fields options and selectedIndex before SelectAdapter is attached, and the adapter draws
 * its rows and the checkmark from those two fields. A row tap, the title-bar back button or the
 * back key leads to finishWithResult. For the filter that returns the chosen sex name; otherwise
 * it runs sendSelectedSex to push a sex change to the server and returns the contact. For work
 * status, tapping the second row asks the server whether a handover is needed and then opens the
 * leave screen, while ConfirmLeaveListener sets the contact to LEAVE on the server once the typed
 * text matches.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.protobuf.PB_RstCheckTransferRsp;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.AdminSetLeaveActivity;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.MoaCustomDialog;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 性别和在职状态设置页面
 */
public class ComSelectSetting extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Index of the checked row in options; -1 means nothing is checked, and sendSelectedSex then
     * sends nothing.
     */
    private CusListView listView;
    private SelectAdapter adapter;
    private TitleBar titleBar;
    private String[] options;
    /**
     * 9 edits the contact's sex, 10 its work status and 11 the sex filter; -1 when the extra is
     * absent, in which case no branch in initView fills options and the list stays empty.
     */
    private int selectType;
    /**
     * When true, a row tap outside type 10 is refused while no network is available, and
     * selectedIndex is left unchanged.
     */
    private boolean checkNet;
    private int selectedIndex = -1;
    /**
     * Package-visible so ConfirmLeaveListener can read and change it; every type except 11 needs
     * it, and initView closes the page when it is null.
     */
    Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_select_setting);
        initView();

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

    private void initView() {
        titleBar = TitleBar.create(this, this, this, this, R.string.person_data, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        listView = (CusListView) findViewById(android.R.id.list);

        Intent intent = getIntent();
        selectType = intent.getIntExtra("extra_setting_select", -1);// 设置类型
        checkNet = intent.getBooleanExtra("check_net",false);//是否检查网络
        contact = intent.getParcelableExtra("contact");

        // The filter needs no contact; its default arrives as an enum constant name rather than as
        // a Contact.
        if (selectType == 11) {// 性别筛选
            String SexDefault = intent.getStringExtra("extra_setting_select_default");
            titleBar.setCenterItemResource(R.string.sex_title);
            options = getResources().getStringArray(R.array.select_sex);
            if (!TextUtils.isEmpty(SexDefault)) {
                Sex sex = null;
                try {
                    // valueOf throws for a string that names no constant, for example "X"; the
                    // catch leaves sex null, so no row starts checked.
                    sex = Sex.valueOf(SexDefault);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sex != null) {
                    // Row order in R.array.select_sex is taken as male first, female second; the
                    // indexes here and in sendSelectedSex and finishWithResult must agree.
                    if (sex == Sex.FEMALE) {
                        selectedIndex = 1;
                    } else if (sex == Sex.MALE) {
                        selectedIndex = 0;
                    }
                }
            }
        } else {
            // Returning here skips creating the adapter, so nothing below runs for a page that is
            // already finishing.
            if (contact == null) {
                showToastById(R.string.data_error);
                finish();
                return;
            }
            if (selectType == 9) {
                titleBar.setCenterItemResource(R.string.sex_title);
                options = getResources().getStringArray(R.array.select_sex);
                if (contact.sex == Sex.FEMALE) {
                    selectedIndex = 1;
                } else if (contact.sex == Sex.MALE) {
                    selectedIndex = 0;
                }
            } else if (selectType == 10) {
                titleBar.setCenterItemResource(R.string.statue);
                options = getResources().getStringArray(R.array.select_work_statue);
                // Any status other than LEAVE checks row 0, so for type 10 one of the two rows
                // always starts checked.
                if (contact.workStatus == WorkStatus.LEAVE) {
                    selectedIndex = 1;
                } else {
                    selectedIndex = 0;
                }
                findViewById(R.id.tv_work_status_tips).setVisibility(View.VISIBLE);
            }
        }

        // Created only after options and selectedIndex are set, so the first draw already shows
        // the initial checkmark.
        adapter = new SelectAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title-bar back button returns a result in the same way as the back key.
        switch (v.getId()) {
            case R.id.view_title_left:
                finishWithResult();
                break;
        }
    }

    /**
     * Acts only for type 9 with a checked row; type 10 and an index of -1 send nothing. The sex is
     * written to contact synchronously before the request, so the contact that finishWithResult
     * puts in the result already carries the new value whatever the server later answers.
     */
    public void sendSelectedSex() {
        if (selectedIndex == -1) {
            return;
        }
        try {
            if (selectType == 9) {
                Sex sex;
                if(selectedIndex == 1){
                    sex = Sex.FEMALE;
                }else {
                    sex = Sex.MALE;
                }
                contact.setSex(sex);
                // A PART-scope control with only the sex flag set limits the update to that one
                // field.
                PB_PersonContral personContral = new PersonContralBuilder().buildBasicContral(CommonConstants.RequestScope.PART);
                personContral.sex = true;
                ContactNet.updateContact(contact, personContral, new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        if (!info.error) {// 向服务器请求成功
                            List<T> list = info.dataList;
                            if (list != null && list.size() == 1) {
                                ContactNetResult result = (ContactNetResult) list.get(0);
                                if (result != null) {
                                    int rstVersion = result.version;
                                    // The version only moves forward: if the server returns 5
                                    // while the local value is 4, it becomes 5; if it returns 3,
                                    // it stays 4.
                                    if (rstVersion > contact.version) {
                                        contact.version = rstVersion;
                                    }
                                }
                            }
                            DataRefreshService.setAppStartTime(System.currentTimeMillis());
                            Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
                            boolean isCurrentUser = false;
                            // Contacts are matched by server id, so when the edited contact is the
                            // logged-in user, the app-wide current contact gets the same sex.
                            if (currentContact != null && contact.getServerId() == currentContact.getServerId()) {
                                isCurrentUser = true;
                            }
                            if (selectType == 9) {
                                Sex sex;
                                if(selectedIndex == 1){
                                    sex = Sex.FEMALE;
                                }else {
                                    sex = Sex.MALE;
                                }
                                if (isCurrentUser) {
                                    currentContact.setSex(sex);
                                }
                            }
                        }
                        // The callback may arrive after finishWithResult has already called
                        // finish(), so the error toast uses the application context and the
                        // dialog is dismissed only while the page is still open.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (info.error) {
                                    Toast.makeText(getApplicationContext(), R.string.change_user_data_error, Toast.LENGTH_SHORT).show();
                                }
                                if (!isFinishing()) {
                                    dismissProgressDialog();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is passed on as "extra_need_to_handover"; the start is posted to the UI thread
     * because the caller is a network callback.
     */
    private void startAdminLeaveActivity(final boolean flag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ComSelectSetting.this, AdminSetLeaveActivity.class);
                intent.putExtra("extra_person_to_leave", contact);
                intent.putExtra("extra_need_to_handover", flag);
                startActivity(intent);
            }
        });
    }

    /**
     * 每条选项
     */
    private class ItemHolder {
        /**
         * The row layout's root view is itself the TextView, so getView stores the inflated view
         * here directly.
         */
        private TextView textView;
    }

    /**
     * 选择设置的Adapter
     */
    private class SelectAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public SelectAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // With no options the count is 0, so getItem and getView are never asked for a
            // position.
            return options == null ? 0 : options.length;
        }

        @Override
        public Object getItem(int position) {
            return options == null ? null : options[position];
        }

        @Override
        public long getItemId(int position) {
            return options == null ? -1 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is found through its tag. The drawable is set in both branches
            // because a reused row may still show the checkmark from another position.
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.item_sign_select, null);
                holder.textView = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.textView.setText(options[position]);
            if (selectedIndex == position) {
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selected, 0);
            } else {
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For work status only row 1 acts; tapping row 0 changes nothing, and selectedIndex is not
        // updated in this branch.
        if (selectType == 10) {
            if (position == 1) {
                showProgress(R.string.loading_now);
                new ContactNet().checkTransfer(contact.serverId, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // A reply that arrives after the page is closing is dropped. need_transfer
                        // == 1 opens the leave screen with handover required; any other reply,
                        // including a null body, opens it without. Every outcome calls onRefresh
                        // first.
                        if (!isFinishing() && !isActivityDestroyed()) {
                            if (!info.error) {
                                PB_RstCheckTransferRsp rsp = (PB_RstCheckTransferRsp) info.data;
                                if (rsp != null && rsp.need_transfer == 1) {
                                    onRefresh();
                                    startAdminLeaveActivity(true);
                                } else {
                                    onRefresh();
                                    startAdminLeaveActivity(false);
                                }
                            } else {
                                onRefresh();
                                new ErrorMessages().showErrorToast(ComSelectSetting.this, info.errorCode);
                            }
                        }
                    }
                });
            }
        }else {
            // Without the checkNet flag the tap is accepted even when offline.
            if(checkNet && !NetChangeReciver.isNetworkAvailable()){
                showCenterToastById(R.string.error_no_net);
            }else {
                // The checkmark is redrawn and the page closes at once with this row as the
                // result.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                finishWithResult();
            }
        }
    }

    /**
     * For the filter, index 0 gives "MALE", 1 gives "FEMALE" and -1 gives an empty string in
     * "extra_look_sex". For the other types sendSelectedSex runs first, so the contact put in the
     * intent already holds the chosen sex. RESULT_OK is set in every case, including a plain back
     * press.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        if (selectType == 11) {
            String filterSex = "";
            if (selectedIndex == 0) {
                filterSex = Sex.MALE.name();
            } else if (selectedIndex == 1) {
                filterSex = Sex.FEMALE.name();
            }
            intent.putExtra("extra_look_sex", filterSex);
        } else {
            sendSelectedSex();
            intent.putExtra("contact", contact);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routing the back key here means type 9 sends whichever row is checked when the page is
        // left, including the initial one.
        finishWithResult();
    }

    /**
     * The dialog field must be set before a click arrives; a click only dismisses it.
     */
    static class DismissListener implements View.OnClickListener {
        MoaCustomDialog dialog;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    // 输入内容与预期一致后将联系人设为离职
    static class ConfirmLeaveListener implements View.OnClickListener {
        /**
         * All three fields must be set before the first click; expectedText is compared with the
         * typed text exactly, so case and spaces count.
         */
        String expectedText;
        EditText input;
        ComSelectSetting activity;

        @Override
        public void onClick(View v) {
            // Empty input only shows a prompt and sends nothing.
            if (input.length() <= 0) {
                activity.showCenterToastById(R.string.input_number_null_alert);
            } else if (input.getText().toString().equals(expectedText)) {
                activity.showLoading(R.string.setting_now);
                // valueOf(name()) yields the same constant. It is kept so the status can be put
                // back if the page closes before the reply arrives.
                final WorkStatus oldStatus = WorkStatus.valueOf(activity.contact.workStatus.name());
                // The status is set to LEAVE before the request, so updateContact sends the new
                // value with only the status flag marked.
                activity.contact.workStatus = WorkStatus.LEAVE;
                try {
                    PB_PersonContral personContral = new PersonContralBuilder()
                            .buildBasicContral(CommonConstants.RequestScope.PART);
                    personContral.status = true;
                    ContactNet.updateContact(activity.contact, personContral, new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            // When the page is closing, the local status is restored and the reply
                            // is otherwise ignored.
                            if (activity.isFinishing() || activity.isActivityDestroyed()) {
                                activity.contact.workStatus = oldStatus;
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // onRefresh runs for both outcomes. An error shows a message
                                    // resolved from its code; success resets the app start time in
                                    // DataRefreshService and returns the updated contact as the
                                    // result.
                                    activity.onRefresh();
                                    if (info.error) {
                                        Toast.makeText(
                                                activity,
                                                new ErrorMessages().resolveErrorString(activity,
                                                        info.errorCode), Toast.LENGTH_SHORT).show();
                                    } else {
                                        DataRefreshService.setAppStartTime(System.currentTimeMillis());
                                        Intent data = new Intent();
                                        data.putExtra("contact",
                                                activity.contact);
                                        activity.setResult(Activity.RESULT_OK, data);
                                        activity.finish();
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                activity.showCenterToastById(R.string.input_number_error_alert);
            }
        }
    }
}
