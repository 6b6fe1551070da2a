/*
 * Lets the user create a new shift or edit or delete an existing one, choosing the mode by whether
 * the launching intent carries a shift under "extra_shift_data". getIntent parses that extra and
 * keeps a copy of the shift, and onResume2 fills the work-time layout with either the shift's
 * groups or the layout's default groups. Saving validates the groups, then creates or updates
 * through PwMonthDataLoader, and onShiftResult hands the returned shift back to the caller before
 * closing. Closing with edits that differ from the copy or the defaults first asks whether to
 * discard them. Deleting first asks the server whether the shift is in use, then confirms, deletes
 * and returns the deleted server id.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.planwork.service.PwMonthDataLoader;
import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.widget.PwWorkTimeLayoutView;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 班次设置页
 */
public class PwShiftFormActivity extends BaseActivity {

    // viewById
    private PwWorkTimeLayoutView workTimeLayout;
    // parse data
    private boolean editMode = false; // 是否为编辑模式
    /**
     * The shift being edited, or null in create mode; after the modify dialog is confirmed its
     * shiftGroups is replaced by the layout's groups before updateShift is called.
     */
    private PwShiftLinkVo shiftLink;
    /**
     * Only its shiftGroups is read, in finish and onRightButtonClick, as the baseline for deciding
     * whether the user changed anything.
     */
    private PwShiftLinkVo savedShift; // 编辑前的班次副本

    @Override
    public Intent getIntent() {
        // Parsing runs on every getIntent call, so each call sets editMode again and takes a fresh
        // copy of the parcelled shift into savedShift.
        Intent intent = super.getIntent();

        // The same key is used by onShiftResult to hand the saved shift back, so the returned
        // intent replaces the incoming shift with the server's version.
        shiftLink = (PwShiftLinkVo) intent.getParcelableExtra("extra_shift_data");
        if (shiftLink != null) {
            // editMode is set to true only here and never cleared, so a missing extra leaves the
            // activity in create mode.
            editMode = true;
            savedShift = shiftLink.copy();
        }

        return intent;
    }

    @Override
    protected String getLoggingTag() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_pw_shift_form;
    }

    @Override
    public String getTitleText() {
        // The title follows editMode, which is only true once getIntent has found a shift extra.
        return editMode ? getString(R.string.planwork_shift_form_title_modify)
                : getString(R.string.planwork_shift_form_title_create);
    }

    @Override
    public Object[] getTitleArgs() {
        // The entries before TitleBar.LEFT_MARKER describe the left text button (cancel) and the
        // rest the right one (finish).
        return new Object[]{
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish
        };
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // viewById
        View deleteView = findViewById(R.id.form_delete);
        // Views are looked up again on each resume; finish and onRightButtonClick read the groups
        // from this field.
        workTimeLayout = (PwWorkTimeLayoutView) findViewById(R.id.cus_work_time);

        // The delete listener is attached only in edit mode, because checkShiftUsedAndDelete() reads
        // shiftLink.serverId and would throw on null in create mode.
        if (editMode) {
            // 只有在编辑模式才能删除
            deleteView.setVisibility(View.VISIBLE);
            // Clicks reach onClick below, which routes the form_delete id to the in-use check.
            deleteView.setOnClickListener(this);

            // 显示班次已有的时间设置
            workTimeLayout.setShiftGroups(shiftLink.shiftGroups);
        } else {
            deleteView.setVisibility(View.GONE);
            // The listener is cleared as well as hidden, so a reused view cannot start a delete in
            // create mode.
            deleteView.setOnClickListener(null);

            // 填充默认班次组
            workTimeLayout.setShiftGroups(workTimeLayout.getDefaultShiftGroups());
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class still handles its own views; only form_delete
        // is acted on here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.form_delete:
                checkShiftUsedAndDelete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLeftButtonClick() {
        // Cancel goes through the overridden finish, so unsaved changes still trigger the discard
        // prompt.
        finish();
    }

    @Override
    public void finish() {
        // 有更改，提示放弃保存
        if (editMode) {
            // Edit mode compares the groups as they were at parse time with the layout's current
            // groups; any difference shows the discard dialog instead of closing.
            if (!isSameShiftGroups(savedShift.shiftGroups, workTimeLayout.getPwShiftGroupVoList())) {
                PwActionUtils.showDiscardEditDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // super.finish is called directly because the overridden finish would
                        // compare again and show the same dialog.
                        PwShiftFormActivity.super.finish();
                    }
                });
                // Returning keeps the activity open until the user confirms the discard.
                return;
            }

        } else {
            // Create mode compares against a fresh set of default groups, so an untouched new form
            // closes without a prompt.
            if (!isSameShiftGroups(workTimeLayout.getDefaultShiftGroups(), workTimeLayout.getPwShiftGroupVoList())) {
                PwActionUtils.showDiscardCreateDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PwShiftFormActivity.super.finish();
                    }
                });
                return;
            }
        }

        // Reached only when nothing changed, so the activity closes without setting a result.
        super.finish();
    }

    private boolean isSameShiftGroups(List<PwShiftGroupVo> lst1, List<PwShiftGroupVo> lst2) {
        // Equality of the two group lists is decided entirely by PwActionUtils.isSameShiftGroups.
        return PwActionUtils.isSameShiftGroups(lst1, lst2);
    }

    @Override
    protected void onRightButtonClick() {
        // 检查班次设置是否合理
        if (!PwActionUtils.checkShiftGroups(this, workTimeLayout.getPwShiftGroupVoList())) {
            // Invalid groups stop the save here, before any dialog or network call.
            return;
        }

        if (editMode) {
            // 编辑模式
            if (isSameShiftGroups(savedShift.shiftGroups, workTimeLayout.getPwShiftGroupVoList())) {
                // An unchanged edit closes without a request and without setResult, so the caller
                // receives no shift back.
                super.finish();

            } else {
                PwActionUtils.showModifyConfirmDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress(R.string.submitting);
                        // The groups are written into shiftLink only after the user confirms, so
                        // cancelling the dialog leaves shiftLink as loaded.
                        shiftLink.shiftGroups = workTimeLayout.getPwShiftGroupVoList();

                        PwMonthDataLoader.updateShift(shiftLink, new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> result) {
                                onShiftResult(result);
                            }
                        });
                    }
                });
            }

        } else {
            // 新建模式
            showProgress(R.string.submitting);
            // Create mode sends only the group list; the server's reply carries the new shift that
            // onShiftResult returns.
            PwMonthDataLoader.createShift(workTimeLayout.getPwShiftGroupVoList(),
                    new Callback() {

                        @Override
                        public <T> void deliver(CallbackInfo<T> result) {
                            onShiftResult(result);
                        }
                    });
        }
    }

    /**
     * Shared result handler for create and update: it drops the reply if the activity is gone,
     * then posts to the UI thread before showing errors or finishing. A failed request shows its
     * error code, a success with null data shows EMPTY_RESULT, and a shift is returned with
     * RESULT_OK.
     */
    private void onShiftResult(final CallbackInfo info) {
        if (!CollectionUtils.isActivityAlive(PwShiftFormActivity.this)) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info.error) {
                    new ErrorMessages().showError(PwShiftFormActivity.this, info.errorCode);

                } else {
                    // The success payload is taken to be the saved shift; a null one is treated as
                    // an empty result rather than success.
                    PwShiftLinkVo shiftLink = (PwShiftLinkVo) info.data;
                    if (shiftLink == null) {
                        new ErrorMessages().showError(PwShiftFormActivity.this, ErrorCodes.EMPTY_RESULT);

                    } else {
                        onRefresh();

                        // 回传数据
                        Intent intent = getIntent();
                        // The result rides on the intent returned by getIntent, replacing the
                        // shift extra it was launched with.
                        intent.putExtra("extra_shift_data", shiftLink);
                        setResult(RESULT_OK, intent);

                        // super.finish skips the change check, which after an edit would see the
                        // layout differ from savedShift and prompt to discard the already saved
                        // edit.
                        PwShiftFormActivity.super.finish();
                    }
                }
            }
        });
    }

    /**
     * Deletion is a chain of three steps: queryShiftUsed, a yes/no dialog only when the shift is
     * unused, then deleteShift. It is reachable only in edit mode, where shiftLink is set.
     */
    private void checkShiftUsedAndDelete() {
        showProgress(R.string.loading);
        PwMonthDataLoader.queryShiftUsed(shiftLink.serverId,
                new Callback() {

                    @Override
                    public <T> void deliver(final CallbackInfo<T> result) {
                        if (!CollectionUtils.isActivityAlive(PwShiftFormActivity.this)) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 判断是否有请求错误
                                if (result.error) {
                                    new ErrorMessages().showError(PwShiftFormActivity.this, result.errorCode);

                                } else {
                                    // 判断班次是否被使用
                                    onRefresh();

                                    // A null flag is treated the same as false, so the delete
                                    // dialog is offered.
                                    Boolean isUsedInDuty = (Boolean) result.data;
                                    if (isUsedInDuty != null && isUsedInDuty) {
                                        // 班次使用中
                                        showShiftInUse();

                                    } else {
                                        // 班次未使用
                                        new MoaAlertDialog.Builder(
                                                PwShiftFormActivity.this,
                                                MoaAlertDialog.AlertButtonStyle.TWO)
                                                .setMessage(getString(R.string.planwork_shift_form_delete_dialog_message))
                                                .setPositiveText(getString(R.string.yes))
                                                .setNegativeText(getString(R.string.no))
                                                .setPositiveListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        showProgress(R.string.submitting);
                                                        // The in-use check and the delete are separate
                                                        // requests, so the delete reply is checked for
                                                        // SHIFT_IN_USE again below.
                                                        PwMonthDataLoader.deleteShift(shiftLink.serverId,
                                                                new Callback() {
                                                                    @Override
                                                                    public <T> void deliver(final CallbackInfo<T> deleteResult) {
                                                                        if (!CollectionUtils.isActivityAlive(PwShiftFormActivity.this)) {
                                                                            return;
                                                                        }

                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // 判断是否有请求异常
                                                                                if (deleteResult.error) {
                                                                                    // 班次已被使用
                                                                                    if (deleteResult.errorCode == ErrorCodes.SHIFT_IN_USE) {
                                                                                        // A shift that became used between the query and the
                                                                                        // delete gets the same in-use dialog as in the query
                                                                                        // path, and the activity stays open.
                                                                                        onRefresh();
                                                                                        showShiftInUse();
                                                                                    } else {
                                                                                        new ErrorMessages().showError(PwShiftFormActivity.this,
                                                                                                deleteResult.errorCode);
                                                                                    }
                                                                                } else {
                                                                                    onRefresh();

                                                                                    // 回传删除状态
                                                                                    Intent intent = getIntent();
                                                                                    // The caller reads the deleted flag and server id
                                                                                    // instead of a shift extra to learn that the shift
                                                                                    // is gone.
                                                                                    intent.putExtra("extra_is_deleted", true);
                                                                                    intent.putExtra("extra_delete_server_id", shiftLink.serverId);
                                                                                    setResult(RESULT_OK, intent);

                                                                                    // super.finish bypasses the discard check so a
                                                                                    // deleted shift never triggers the unsaved-changes
                                                                                    // prompt.
                                                                                    PwShiftFormActivity.super.finish();
                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                    }
                                                }).show();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * A one-button dialog that cannot be cancelled by back or outside touch; its button only
     * dismisses it and the form stays open.
     */
    private void showShiftInUse() {
        final MoaAlertDialog dialog = new MoaAlertDialog(this,
                MoaAlertDialog.AlertButtonStyle.ONE);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.planwork_shift_has_used));
        dialog.setPositiveText(getString(R.string.know));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getBackgroundColor() {
        // White background taken from the pull-refresh library's colour resources.
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }
}
