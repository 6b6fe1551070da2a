/*
 * Base screen for restoring one customer, whose sid, name, title and follow-up flag arrive as
 * intent extras read in onCreate. Its tip button either calls the abstract onFollowmenChosen(null)
 * at once or opens a dialog for picking follow-up people. The dialog's edit field launches
 * CommonChooseActivity with extension tag 15, and the picks come back through onNewIntent from the
 * application-wide roster chooser into the contacts list. The dialog's OK button checks that list
 * and passes the positive server ids to onFollowmenChosen, which each subclass implements.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.expenses.wedgit.PublicUnModifyPermissionView;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.EditDialogBuilder;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 恢复客户基类
 */
public abstract class BaseRestoreActivity extends BaseFragmentActivity {

    /** 待恢复的客户ID */
    protected long customerSid;

    /** 为 true 时不选择跟进人直接恢复 */
    protected boolean withFollowmen;

    /** 标题栏 */
    protected TitleBar titleBar;

    /** 提示视图 */
    PublicUnModifyPermissionView publicView;

    /** 跟进人dialog */
    protected EditDialogBuilder chooseDialog;

    /** 刷新助手 */
    protected DataRefreshService refreshHelper;

    /** 待设置跟进人名单 */
    protected List<Contact> contacts;

    /** 提示语 */
    protected String followmenHint;

    /** 标题 */
    protected String title;

    /** 客户姓名 */
    protected String customerName;

    /**
     * Reads the intent extras before building the title bar, so the title and customer name are
     * set when they are first used. When the customer sid is missing, readExtras calls finish(), but
     * the rest of setup still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_restore_activity);
        readExtras();
        initTitleBar();
        setTitleText(title);
        setTipText(getString(R.string.restore_the_customer, getCustomerName()));
        setTipIcon(R.drawable.tip_smiler);
        setButtonText(R.string.start_restore);
    }

    /**
     * 初始化标题栏和提示视图
     */
    protected void initTitleBar() {
        // Only the left title item gets an action here, closing the screen; any other id in the
        // title bar falls through and is ignored.
        titleBar = TitleBar.create(this, this, this, this,
                R.string.restore_the_customer_title,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.view_title_left:
                                BaseRestoreActivity.this.finish();
                                break;

                            default:
                                break;
                        }
                    }
                }, ImageButton.class, R.drawable.new_back_btn);
        publicView = (PublicUnModifyPermissionView) findViewById(R.id.public_ll);
        publicView.setBtnListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When withFollowmen is true, no dialog is built and subclasses receive a null id
                // list, so onFollowmenChosen must accept null.
                if (withFollowmen) {
                    onFollowmenChosen(null);
                } else {
                    // A new dialog is built on the first click and on every later click while none
                    // is showing. The contacts list is kept between builds, so earlier picks still
                    // count toward validation even though the new edit field starts empty.
                    if (chooseDialog == null || !(chooseDialog.isShowing())) {
                        showFollowmenDialog();
                    }
                    chooseDialog.show();
                }

            }
        });
    }

    protected void setTitleText(String text) {
        if (null != titleBar) {
            TextView tv = (TextView) titleBar.getCenterView();
            if (null != tv) {
                tv.setText(text);
            }
        }
    }

    protected void setTipIcon(int resource) {
        if (null != publicView) {
            publicView.setImageResource(resource);
        }
    }

    /**
     * Takes a string resource id, while setTipText takes ready text; onCreate uses setTipText with
     * the customer name formatted into the restore_the_customer string.
     */
    protected void setTipHint(int resource) {
        if (null != publicView) {
            publicView.setHintText(resource);
        }
    }

    protected void setTipText(String text) {
        if (null != publicView) {
            publicView.setHintText(text);
        }
    }

    protected void setButtonText(int resource) {
        if (null != publicView) {
            publicView.setButtonText(resource);
        }
    }

    /**
     * Replaces the click listener on the tip button, and with it the default restore flow set up
     * in initTitleBar.
     */
    protected void setTipButtonListener(OnClickListener listener) {
        if (null != publicView) {
            publicView.setBtnListener(listener);
        }
    }

    /**
     * 获取基本数据
     *
     */
    protected void readExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing sid yields -1 and so finishes the screen. When the intent itself is null,
            // no extras are read and the sid stays 0, which passes as a valid value.
            customerSid = intent.getLongExtra("extra_customer_sid_to_restore", -1);
            if (customerSid < 0) {
                finish();
            } else {
                withFollowmen = intent.getBooleanExtra("extra_customer_with_followmen", false);
                customerName = intent.getStringExtra("extra_customer_name");
                title = intent.getStringExtra("extra_title");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A value of 1 marks a return from the chooser; other values, including the default 0,
        // leave the contacts unchanged.
        int hasChoosed = intent.getIntExtra("has_choose_type", 0);
        if (hasChoosed == 1) {
            List<Contact> chosenContacts = MoaApplication.getInstance2().getRosterChooser().getChosenContacts();
            int flag = intent.getIntExtra("extension_tag", -1);
            // Tag 15 matches the extension tag set when the edit field opens the chooser, so only
            // results for this follow-up pick are copied; other tags are ignored.
            switch (flag) {
                case 15:
                    // 跟进人的选取结果
                    if (contacts == null) {
                        // The list is reused rather than replaced, so the selection made in the
                        // chooser fully overwrites any earlier picks.
                        contacts = new ArrayList<Contact>();
                    }
                    contacts.clear();
                    contacts.addAll(chosenContacts);
                    // Writes to chooseDialog without a null check. This depends on the chooser
                    // with tag 15 being opened only from that dialog's edit field, which exists
                    // only after showFollowmenDialog has run.
                    chooseDialog.getEditTextPart().setText(joinContactNames(contacts));
                    // 选择完毕需要彻底清除用过的数据
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    break;
            }
        }
    }

    /**
     * 合并集合的姓名
     */
    private String joinContactNames(List<Contact> list) {
        // Null entries are skipped and do not count toward the separator position, so [A, null, B]
        // gives "A,B"; an empty or null list gives "".
        String ret = "";
        if (null == list || list.size() <= 0) {
            return ret;
        }

        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (Contact c : list) {
            if (null == c) {
                continue;
            }
            index++;
            if (index == 1) {
                sb.append(c.name);
            } else {
                sb.append(',').append(c.name);
            }
        }

        ret = sb.toString();
        return ret;
    }

    /**
     * 验证跟进人
     */
    private boolean validateContacts() {
        boolean ret = true;
        // An empty list makes OK show a toast and skip onFollowmenChosen, so the dialog stays open
        // for another pick.
        if (contacts == null || contacts.size() <= 0) {
            ret = false;
            showToastById(R.string.please_set_followmen);
        }
        return ret;
    }

    /**
     * 获取跟进人ID列表
     */
    private List<Long> collectContactIds() {
        // Returns null rather than an empty list when there are no contacts, and it drops contacts
        // whose serverId is 0 or less. For example, ids 5, 0 and 7 give [5, 7]. Only
        // validateContacts is checked before this is called, so a list with no positive ids still
        // reaches onFollowmenChosen as an empty list.
        List<Long> followmenIds = null;
        if (contacts != null && contacts.size() > 0) {
            followmenIds = new ArrayList<Long>();
            for (Contact c : contacts) {
                if (c.serverId > 0) {
                    followmenIds.add(c.serverId);
                }
            }
        }
        return followmenIds;
    }

    /**
     * 添加跟进人dialog
     */
    protected void showFollowmenDialog() {
        chooseDialog = new EditDialogBuilder(this, false).finishSelf();
        chooseDialog.getTitlePart().setTitle(R.string.set_followmen);
        chooseDialog.getFieldPart().setText(followmenHint);
        chooseDialog.getEditTextPart().setHint(R.string.follow_man);
        chooseDialog.getButtonPart().setLeftText(R.string.cancel);
        chooseDialog.getButtonPart().setRightText(R.string.ok);
        chooseDialog.getButtonPart().setLeftClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel also drops the current picks, so the next dialog starts with no selection
                // and OK would fail validation.
                if (contacts != null) {
                    contacts.clear();
                }
                chooseDialog.dismiss();
            }
        });

        chooseDialog.getButtonPart().setRightClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validateContacts()) {
                    // The dialog is not dismissed here; closing the screen or dialog after a
                    // successful pick is left to onFollowmenChosen.
                    onFollowmenChosen(collectContactIds());
                }
            }
        });

        chooseDialog.getEditTextPart().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到选择人界面
                ChooserParamHolder.ChooserParamBuilder chooserBuilder = new ChooserParamHolder.ChooserParamBuilder();
                // The roster chooser is shared through the application, so it is cleared and then
                // seeded with the current picks. This way the chooser opens showing only this
                // screen's earlier selection, and onNewIntent clears it again after reading the
                // result.
                MoaApplication.getInstance2().getRosterChooser().clear();
                if (contacts != null) {
                    MoaApplication.getInstance2().getRosterChooser()
                            .setSelected(contacts);
                }
                chooserBuilder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                        .setExtensionTag(15).setShowSelf(false).setMultiChoice(false)
                        .setActivity(BaseRestoreActivity.this).setShowGroups(false).setShowDepartment(false).setShowGroups(true);
                Intent it = new Intent(BaseRestoreActivity.this, CommonChooseActivity.class);
                it.putExtra("choose_param", chooserBuilder.build());
                startActivity(it);
            }
        });
    }

    private String getCustomerName() {
        return customerName;
    }

    /**
     * 选择跟进人后
     */
    public abstract void onFollowmenChosen(List<Long> chosenIds);
}
