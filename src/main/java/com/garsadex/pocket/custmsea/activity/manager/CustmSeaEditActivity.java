/*
 * Edit screen for an existing customer pool, which also serves as the pool's settings screen. On a
 * fresh start, parseIntentExtras copies the "init_data" CustmSeaInfoVo into the inherited form
 * fields: name, members, managers, type, acquire limits, recycle rules and remind rules. The back
 * button and loadData rebuild a vo from the form and pass it to CustmSeaValidator.compare against
 * custmSeaInfo. Only a changed result is sent through CustmSeaApi.update. Deleting first calls
 * CustmSeaApi.checkDelete and then asks before CustmSeaApi.delete. Every network callback hops to
 * the UI thread and does nothing once the activity is finishing or destroyed.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.custmsea.logic.CustmSeaValidator;
import com.garsadex.pocket.custmsea.service.CustmSeaApi;
import com.garsadex.pocket.custmsea.proto.CSTimerRule;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class CustmSeaEditActivity extends CustmSeaBaseCreateEditActivity {

    /**
     * Log tag, used when the checkDelete result cannot be read as a Boolean.
     */
    public static final String TAG16 = CustmSeaEditActivity.class.getSimpleName();

    /**
     * Read from the "submit_fail_return_class" extra and used only after the pool-deleted dialog.
     * Null just finishes, LaunchActivity opens the main screen at index 2 and then finishes, and
     * any other class leaves this page open.
     */
    private Class submitFailReturnClass;

    /**
     * Holds the last dialog built here, either the discard-changes prompt or the delete prompt.
     */
    protected MoaAlertDialog alertDialog;

    /**
     * From "is_hide_delete". When true, onLoadFinished2 hides the delete button and switches the
     * title to the settings text.
     */
    private boolean hideDelete;

    /**
     * The unedited pool as it arrived. It is saved with the instance state, serves as the baseline
     * for every compare, and supplies the sId used by delete.
     */
    @SaveInstance
    protected CustmSeaInfoVo custmSeaInfo;

    @Override
    public String getTitleText() {
        return getString(R.string.custmsea_edit);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // The intent is applied only on a fresh start, so it is not layered again on top of state
        // restored after recreation.
        if (!isRestored()) {
            submitFailReturnClass = (Class) intent.getSerializableExtra("submit_fail_return_class");
            hideDelete = intent.getBooleanExtra("is_hide_delete",
                    false);

            custmSeaInfo = intent.getParcelableExtra("init_data");
            // Without pool data a failure toast is shown, the form fields keep their defaults, and
            // super still runs.
            if (custmSeaInfo != null && custmSeaInfo.custmSea != null) {
                name = custmSeaInfo.custmSea.name;
                // The inherited lists may still be null here, so they are created before anything
                // is added.
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                if (groups == null) {
                    groups = new ArrayList<>();
                }
                // An "all customers" pool keeps no explicit contacts or groups, so the lists are
                // emptied rather than filled.
                if (custmSeaInfo.isAll) { // 属于全部客户
                    allMembers = true;
                    contacts.clear(); // 选中全部客户时去除
                    groups.clear();
                } else {
                    allMembers = false;
                    if (CollectionUtils.isNotEmpty(custmSeaInfo.contacts)) {
                        contacts.addAll(custmSeaInfo.contacts);
                    }
                    if (CollectionUtils.isNotEmpty(custmSeaInfo.groups)) {
                        groups.addAll(custmSeaInfo.groups);
                    }
                }
                if (managers == null) {
                    managers = new ArrayList<>();
                }
                if (CollectionUtils.isNotEmpty(custmSeaInfo.managers)) {// 管理人
                    managers.addAll(custmSeaInfo.managers);
                }
                // Type 10 is the acquire-and-allocate type, as in CustmSeaSelectTypeActivity,
                // which offers the codes 0 and 10. For type 0, maxAcquire and limitTime keep their
                // defaults.
                type = custmSeaInfo.custmSea.type;
                if (type == 10) {// 领取分配类型才有领取限制
                    maxAcquire = custmSeaInfo.custmSea.maxAquire;
                    limitTime = custmSeaInfo.custmSea.limitTime;
                }
                // Any enabled rule turns autoRecEnabled on. Rule type 1 sets dealTime and type 0
                // sets followTime, and a later rule of the same type overwrites an earlier one.
                // For example, rules {type 0, disabled, limit 7} and {type 1, enabled, limit 30}
                // give followTime 7, dealTime 30 and autoRecEnabled true. A non-empty list with no
                // enabled rule leaves autoRecEnabled as it was.
                if (CollectionUtils.isNotEmpty(custmSeaInfo.timerRules)) {// 回收规则
                    for (CSTimerRule rule : custmSeaInfo.timerRules) {
                        if (rule.enabled) {
                            autoRecEnabled = true; // 只要有一条规则可用即认为开启
                        }
                        if (rule.type == 1) {
                            dealTime = rule.limit;
                        } else if (rule.type == 0) {
                            followTime = rule.limit;
                        }
                    }
                } else {
                    autoRecEnabled = false;
                }
                if (CollectionUtils.isNotEmpty(custmSeaInfo.remindRules)) {// 提醒规则
                    // remindRules is used without a null check, so the base class must already
                    // have created it.
                    remindRules.addAll(custmSeaInfo.remindRules);
                }
            } else {
                showToast(R.string.action_fail);
            }
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // This runs after super, and the delete choice is re-applied every time loading finishes.
        if (hideDelete) {
            deleteButton.setVisibility(View.GONE);
            titleBar.setCenterTextResource(R.string.custmsea_setting);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onLeftButtonClick() {
        // The keyboard is hidden first so it does not stay over the dialog or the previous screen.
        KeyboardUtils2.hideKeyboard(this);
        // bindViews returns true when the form differs from custmSeaInfo. An unchanged form closes
        // at once, and a changed one asks before its edits are discarded.
        if (!bindViews()) {
            finish();
        } else {
            final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
            builder.setMessage(getString(R.string.cancel_new2));
            builder.setPositiveText(getString(R.string.yes));
            builder.setNegativeText(getString(R.string.no));
            builder.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    finish();
                }
            });
            builder.setNegativeListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    builder.dismiss();
                }
            });
            // The built dialog is kept in alertDialog, while the builder itself is what gets
            // shown.
            alertDialog = builder.create();
            builder.show();
        }
    }

    /** 编辑内容是否有改动，无法比较时视为有改动 */
    private boolean bindViews() {
        // Starts as true, so a null rebuilt vo, a null original or a null compare result all count
        // as changed, and the back button asks instead of discarding silently.
        boolean change = true;
        CustmSeaInfoVo updateCustmSeaInfo = buildInfoVo(false);
        if (updateCustmSeaInfo != null && custmSeaInfo != null) {
            CustmSeaValidator validate = CustmSeaValidator.compare(updateCustmSeaInfo, custmSeaInfo);
            if (validate != null) {
                change = validate.changed;
            }
        }
        return change;
    }

    @Override
    protected void loadData() {
        // Submits the edit. A null vo from buildInfoVo(true) ends here without a toast, a null
        // compare result shows a failure toast, and an unchanged form just closes without a
        // request.
        final CustmSeaInfoVo updateCustmSeaInfo = buildInfoVo(true);
        if (updateCustmSeaInfo != null) {
            CustmSeaValidator validate = CustmSeaValidator.compare(updateCustmSeaInfo, custmSeaInfo);
            if (validate == null) {
                showToast(R.string.action_fail);
                return;
            }
            if (validate.changed) {
                showProgress(R.string.commiting);
                // The compare result, not the rebuilt vo, is what is sent to the server.
                CustmSeaApi.update(validate, new Callback() {

                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        // The callback may arrive off the UI thread. The isFinishing and
                        // isActivityDestroyed check drops results that arrive after the user has
                        // left.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (!isFinishing() && !isActivityDestroyed()) {
                                    // onRefresh runs on every outcome, before the error handling.
                                    onRefresh();
                                    if (info.error) {
                                        // A pool deleted elsewhere gets a dialog whose outcome
                                        // depends on submitFailReturnClass. Any other error shows
                                        // a toast and keeps the page open so the user can retry.
                                        if (ErrorCodes.CUSTM_SEA_DELETED == info.errorCode) {
                                            // 该客户池已经不存在 提示
                                            ConfirmDialog.show(CustmSeaEditActivity.this,
                                                    getString(R.string
                                                            .custmsea_has_be_delete),
                                                    getString(R.string.confirm),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // 提示框关闭后 根据来源关闭当前页面或跳转
                                                            if (submitFailReturnClass == null) {
                                                                finish();
                                                            } else if (submitFailReturnClass ==
                                                                    LaunchActivity.class) {
                                                                // Index 2 and the "from_custm_sea_edit" tag are
                                                                // passed to MainIntentManager before this page
                                                                // closes.
                                                                new MainIntentManager()
                                                                        .startAtIndex(
                                                                                CustmSeaEditActivity
                                                                                        .this,
                                                                                2,
                                                                                "from_custm_sea_edit");
                                                                finish();
                                                            }
                                                        }
                                                    });
                                        } else {
                                            new ErrorMessages().showErrorToast
                                                    (CustmSeaEditActivity
                                                            .this, info.errorCode);
                                        }
                                    } else {
                                        // A successful update closes the editor.
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDelete() {
        // Deleting needs the original pool's sId; without it the button does nothing.
        if (custmSeaInfo != null && custmSeaInfo.custmSea != null) {
            showProgressMessage("");
            // Deletion takes two server calls: checkDelete first, and then, depending on its
            // Boolean answer, either a warning or a yes/no prompt that calls delete.
            CustmSeaApi.checkDelete(custmSeaInfo.custmSea.sId, new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && !isActivityDestroyed()) {
                                if (info.error) {
                                    onRefresh();
                                    new ErrorMessages().showErrorDialog(CustmSeaEditActivity.this, info.errorCode);
                                } else {
                                    onRefresh();
                                    // canDelete stays false when info.data is null or not a
                                    // Boolean, because the failed cast or unboxing is caught and
                                    // logged. In that case the yes/no delete prompt is shown.
                                    boolean canDelete = false;
                                    try {
                                        canDelete = (Boolean) info.data;
                                    } catch (Exception | Error e) {
                                        AppLogger.info(TAG16, "boolean 转换失败： " + info.data);
                                    }

                                    // A true answer shows the custmsea_delete_warn dialog, whose
                                    // button has no further action.
                                    if (canDelete) {
                                        ConfirmDialog.show(CustmSeaEditActivity.this,
                                                getString(R.string.custmsea_delete_warn),
                                                getString(R.string.confirm),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                    }
                                                });
                                    } else {
                                        final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(CustmSeaEditActivity.this);
                                        builder.setMessage(getString(R.string.custmsea_delete_message));
                                        builder.setPositiveText(getString(R.string.yes));
                                        builder.setNegativeText(getString(R.string.no));
                                        builder.setPositiveListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                builder.dismiss();
                                                showProgress(R.string.deleting_wait);
                                                // The delete also runs on the original sId. Success
                                                // closes the page, and an error shows a toast and
                                                // keeps it open.
                                                CustmSeaApi.delete(custmSeaInfo.custmSea.sId, new Callback() {
                                                    @Override
                                                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (!isFinishing() && !isActivityDestroyed()) {
                                                                    onRefresh();
                                                                    if (info.error) {
                                                                        new ErrorMessages().showErrorToast(CustmSeaEditActivity.this, info.errorCode);
                                                                    } else {
                                                                        finish();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                        builder.setNegativeListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                builder.dismiss();
                                            }
                                        });
                                        alertDialog = builder.create();
                                        builder.show();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    }

}
