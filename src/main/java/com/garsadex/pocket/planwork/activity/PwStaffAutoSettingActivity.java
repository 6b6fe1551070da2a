/*
 * Lets a staff member view and change auto sign-in settings: a master switch and reminder items
 * for a two-time or four-time schedule, each with an on/off switch and a minute offset.
 * refreshData runs task 101 to load a PwUseSetVo, onTaskResult stores it in useSetVo, and
 * refreshView binds it to the views. Each click listener clones useSetVo, edits the copy and
 * passes it to saveSetting, which runs task 102. The save callback makes the copy the new useSetVo
 * on success, or redraws from the old one on error. setType in the loaded settings decides which
 * item group and whether the tabs are shown.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.vo.PwUseSetVo;
import com.garsadex.pocket.planwork.widget.PwAutoSettingItem;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.ExpireDateDialog;
import com.garsadex.pocket.ui.widget.IntegerExpireDataDialog;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TextCheckNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class PwStaffAutoSettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private TextCheckNormalForm autoSignSwitch;
    private FrameLayout tabTitleContainer;
    private RadioGroup radioGroup;
    private RadioButton leftSortRadio;
    private RadioButton rightSortRadio;

    /**
     * container is read only as a guard in the bind methods, so nothing is bound before onResume2
     * has looked the views up.
     */
    private LinearLayout container;
    private LinearLayout containerTwo;
    private PwAutoSettingItem twoFirstItem;
    private PwAutoSettingItem twoSecondItem;

    private LinearLayout containerFour;
    private PwAutoSettingItem fourFirstItem;
    private PwAutoSettingItem fourSecondItem;
    private PwAutoSettingItem fourThirdItem;
    private PwAutoSettingItem fourFourthItem;

    // 自动签到设置数据
    public PwUseSetVo useSetVo;
    /**
     * Holds the dialog last opened by timeClickListener so that its own click handler can dismiss
     * it; each time click replaces it with a new dialog.
     */
    private IntegerExpireDataDialog timeDialog;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_staff_use_auto_setting);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_pw_auto_setting;
    }

    @Override
    protected String getLoggingTag() {
        return PwStaffAutoSettingActivity.class.getSimpleName();
    }

    @Override
    public void onResume2() {
        // Views are looked up and listeners attached again on every resume; refreshView and the
        // listeners rely on these fields.
        autoSignSwitch = (TextCheckNormalForm) findViewById(R.id.open_auto_item);
        autoSignSwitch.setOnCheckClickListener(autoSignClickListener);

        tabTitleContainer = (FrameLayout) findViewById(R.id.tab_title_container);
        radioGroup = (RadioGroup) findViewById(R.id.rb_radioGroup);
        leftSortRadio = (RadioButton) findViewById(R.id.rb_left_sort);
        rightSortRadio = (RadioButton) findViewById(R.id.rb_right_sort);
        // The left tab is checked before the listener is attached, so onCheckedChanged does not
        // run here; which group is visible is set later by refreshView.
        leftSortRadio.setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);

        container = (LinearLayout) findViewById(R.id.container);
        containerTwo = (LinearLayout) findViewById(R.id.container_two);
        twoFirstItem = (PwAutoSettingItem) findViewById(R.id.container_two_first);
        twoSecondItem = (PwAutoSettingItem) findViewById(R.id.container_two_second);

        containerFour = (LinearLayout) findViewById(R.id.container_four);
        fourFirstItem = (PwAutoSettingItem) findViewById(R.id.container_four_first);
        fourSecondItem = (PwAutoSettingItem) findViewById(R.id.container_four_second);
        fourThirdItem = (PwAutoSettingItem) findViewById(R.id.container_four_third);
        fourFourthItem = (PwAutoSettingItem) findViewById(R.id.container_four_fourth);
        twoFirstItem.setSwitchOnOffListener(switchListener);
        twoSecondItem.setSwitchOnOffListener(switchListener);
        fourFirstItem.setSwitchOnOffListener(switchListener);
        fourSecondItem.setSwitchOnOffListener(switchListener);
        fourThirdItem.setSwitchOnOffListener(switchListener);
        fourFourthItem.setSwitchOnOffListener(switchListener);

        twoFirstItem.setTimeClickListener(timeClickListener);
        twoSecondItem.setTimeClickListener(timeClickListener);
        fourFirstItem.setTimeClickListener(timeClickListener);
        fourSecondItem.setTimeClickListener(timeClickListener);
        fourThirdItem.setTimeClickListener(timeClickListener);
        fourFourthItem.setTimeClickListener(timeClickListener);

        setAllBackgroundColor(-1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The left tab shows the four-time group and the right tab the two-time group, so
        // switchContainer gets true only for the right tab.
        switch (checkedId) {
            case R.id.rb_left_sort:
                switchContainer(false);
                break;
            case R.id.rb_right_sort:
                switchContainer(true);
                break;
        }
    }

    private void switchContainer(boolean isContainerTwoVisible) {
        if (isContainerTwoVisible) {
            containerFour.setVisibility(View.GONE);
            containerTwo.setVisibility(View.VISIBLE);
        } else {
            containerFour.setVisibility(View.VISIBLE);
            containerTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when useSetVo is null, so a failed first load leaves the views as laid out.
     */
    private void refreshView(PwUseSetVo useSetVo, boolean isHold) {
        if (useSetVo != null) {
            autoSignSwitch.setChecked(useSetVo.isOpenAutoSign);
            // setType 3 shows the tabs, binds both lists and keeps whichever group the checked tab
            // selects. With the tabs hidden, 1 shows only the two-time group and 2 only the
            // four-time group. Any other setType only hides the tabs and leaves both groups'
            // visibility unchanged.
            if (useSetVo.setType == 3) {
                tabTitleContainer.setVisibility(View.VISIBLE);
                // Each list is bound into its own items.
                bindFourTimesItems(useSetVo.fourTimesSetList);
                bindTwoTimesItems(useSetVo.twoTimesSetList);
                if (leftSortRadio.isChecked()) {
                    switchContainer(false);
                } else {
                    switchContainer(true);
                }
            } else {
                tabTitleContainer.setVisibility(View.GONE);
                if (useSetVo.setType == 1) {
                    bindTwoTimesItems(useSetVo.twoTimesSetList);
                    switchContainer(true);
                } else if (useSetVo.setType == 2) {
                    bindFourTimesItems(useSetVo.fourTimesSetList);
                    switchContainer(false);
                }
            }
        }
    }

    /**
     * 绑定二个上下班时点的UI
     */
    public void bindTwoTimesItems(List<PwUseSetVo.PwAwokeSetVo> awokeSetList) {
        // A list of any size other than two is ignored silently; a four-entry list goes through
        // bindFourTimesItems.
        if (awokeSetList != null && awokeSetList.size() == 2 && container != null) {
            twoFirstItem.showAwokeSet(awokeSetList.get(0));
            twoSecondItem.showAwokeSet(awokeSetList.get(1));
        }
    }

    /**
     * Same as bindTwoTimesItems but needs exactly four entries, bound in list order to the first
     * through fourth items.
     */
    private void bindFourTimesItems(List<PwUseSetVo.PwAwokeSetVo> awokeSetList) {
        if (awokeSetList != null && awokeSetList.size() == 4 && container != null) {
            fourFirstItem.showAwokeSet(awokeSetList.get(0));
            fourSecondItem.showAwokeSet(awokeSetList.get(1));
            fourThirdItem.showAwokeSet(awokeSetList.get(2));
            fourFourthItem.showAwokeSet(awokeSetList.get(3));
        }
    }

    /**
     * Works on a clone of useSetVo, so the shown settings change only after the save succeeds and
     * the callback assigns the clone back. If useSetVo is not loaded yet, the toggle is undone and
     * nothing is saved.
     */
    PwAutoSettingItem.SwitchOnOffListener switchListener = new PwAutoSettingItem.SwitchOnOffListener() {
        @Override
        public void switchOnOffCallback(PwAutoSettingItem settingItem) {
            // clickedAwokeSet is the entry the item was last bound with; redrawing the item from
            // it on the early returns puts its switch back to the stored state.
            PwUseSetVo.PwAwokeSetVo clickedAwokeSet = settingItem.getUserSettingResponse();
            if (!NetChangeReciver.isNetworkAvailable()) {
                settingItem.showAwokeSet(clickedAwokeSet);
                showToast(R.string.network_is_not_currently_available);
                return;
            }
            if (useSetVo == null) {
                settingItem.showAwokeSet(clickedAwokeSet);
                return;
            }
            PwUseSetVo tempUseSetVo = (PwUseSetVo) useSetVo.clone();
            // pwAwokeSetType picks the list: 1 searches twoTimesSetList and 2 fourTimesSetList.
            // indexOf finds the entry in the copy by equals, the bound keeps it to the first two
            // entries, and the new on/off value is read from the item's switch.
            if (clickedAwokeSet.pwAwokeSetType == 1) {// 二个时点
                if (CollectionUtils.isValidIndex(tempUseSetVo.twoTimesSetList, 1)) {
                    int position = tempUseSetVo.twoTimesSetList.indexOf(clickedAwokeSet);
                    if (position > -1 && position < 2) {
                        tempUseSetVo.twoTimesSetList.get(position).vaild = settingItem.getCall_open_item().isChecked();
                        settingItem.showAwokeSet(clickedAwokeSet);
                    }
                }
            } else if (clickedAwokeSet.pwAwokeSetType == 2) {
                // Same for the four-time list, limited to positions 0 to 3.
                if (CollectionUtils.isValidIndex(tempUseSetVo.fourTimesSetList, 3)) {
                    int position = tempUseSetVo.fourTimesSetList.indexOf(clickedAwokeSet);
                    if (position > -1 && position < 4) {
                        tempUseSetVo.fourTimesSetList.get(position).vaild = settingItem.getCall_open_item().isChecked();
                        settingItem.showAwokeSet(clickedAwokeSet);
                    }
                }
            }
            // The copy is passed on even when no entry matched, and in that case it is sent as it
            // was loaded.
            saveSetting(tempUseSetVo);
        }
    };

    PwAutoSettingItem.TimeClickListener timeClickListener = new PwAutoSettingItem.TimeClickListener() {
        @Override
        public void clickCallback(final PwAutoSettingItem settingItem) {
            // awokeSet is only used to find the matching entry; the chosen minute is written into
            // a copy of useSetVo, not into awokeSet.
            final PwUseSetVo.PwAwokeSetVo awokeSet = settingItem.getUserSettingResponse();
            timeDialog = null;
            timeDialog = new IntegerExpireDataDialog(PwStaffAutoSettingActivity.this);
            // Both shift types preselect offsetMinute - 1, so an offset of 10 selects position 9;
            // only the message differs. Other shiftType values keep the dialog's default selection
            // and message.
            if (awokeSet.shiftType == 0) {
                timeDialog.setSelection(awokeSet.offsetMinute - 1);
                timeDialog.setMessage(getString(R.string.on_wrk_msg));
            } else if (awokeSet.shiftType == 1) {
                timeDialog.setSelection(awokeSet.offsetMinute - 1);
                timeDialog.setMessage(getString(R.string.off_wrk_msg));
            }
            timeDialog.setOnExpireDialogClickListener(new ExpireDateDialog.OnExpireDialogClickListener() {
                @Override
                public void onClick(long timeInMils, String formatStr) {
                    // Any exception in this handler, including a NumberFormatException from a
                    // non-numeric formatStr, is logged and the change is dropped without saving.
                    try {
                        if (timeDialog != null && timeDialog.isShowing()) {
                            timeDialog.dismiss();
                        }
                        PwUseSetVo tempUseSetVo = (PwUseSetVo) useSetVo.clone();
                        if (awokeSet.pwAwokeSetType == 1) {// 二个时点
                            if (CollectionUtils.isValidIndex(tempUseSetVo.twoTimesSetList, 1)) {
                                int position = tempUseSetVo.twoTimesSetList.indexOf(awokeSet);
                                if (position > -1 && position < 2) {
                                    // The network check runs after the dialog is closed and before
                                    // the item is redrawn, so on failure the item still shows the
                                    // stored time.
                                    if (!NetChangeReciver.isNetworkAvailable()) {
                                        showToast(R.string.network_is_not_currently_available);
                                        return;
                                    }
                                    // Choosing the offset already stored returns without sending a
                                    // save request.
                                    if (tempUseSetVo.twoTimesSetList.get(position).offsetMinute == Integer.parseInt(formatStr)) {
                                        return;
                                    }
                                    tempUseSetVo.twoTimesSetList.get(position).offsetMinute = Integer.parseInt(formatStr);
                                    // The item shows the new offset at once; if the save then
                                    // fails, the error path in runTask redraws it from the
                                    // unchanged useSetVo.
                                    settingItem.showAwokeSet(tempUseSetVo.twoTimesSetList.get(position));
                                }
                            }
                        } else if (awokeSet.pwAwokeSetType == 2) {
                            if (CollectionUtils.isValidIndex(tempUseSetVo.fourTimesSetList, 3)) {
                                int position = tempUseSetVo.fourTimesSetList.indexOf(awokeSet);
                                if (position > -1 && position < 4) {
                                    if (!NetChangeReciver.isNetworkAvailable()) {
                                        showToast(R.string.network_is_not_currently_available);
                                        return;
                                    }
                                    if (tempUseSetVo.fourTimesSetList.get(position).offsetMinute == Integer.parseInt(formatStr)) {
                                        return;
                                    }
                                    tempUseSetVo.fourTimesSetList.get(position).offsetMinute = Integer.parseInt(formatStr);
                                    settingItem.showAwokeSet(tempUseSetVo.fourTimesSetList.get(position));
                                }
                            }
                        }
                        saveSetting(tempUseSetVo);
                    } catch (Exception e) {
                        AppLogger.error("PwStaffAutoSettingActivity", "exception:" + e.toString());
                    }
                }
            });
            timeDialog.show();
        }
    };

    View.OnClickListener autoSignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // current is the switch state after the tap. Both early returns flip it back, and
            // otherwise it is saved as the new isOpenAutoSign.
            boolean current = autoSignSwitch.isChecked();
            if (!NetChangeReciver.isNetworkAvailable()) {
                showToast(R.string.network_is_not_currently_available);
                autoSignSwitch.setChecked(!current);
                return;
            }
            if (useSetVo == null) {
                autoSignSwitch.setChecked(!current);
                return;
            }
            PwUseSetVo tempUseSetVo = (PwUseSetVo) useSetVo.clone();
            tempUseSetVo.isOpenAutoSign = current;
            saveSetting(tempUseSetVo);
        }
    };

    /**
     * Runs task 102 with the edited copy as its only parameter, read back as param[0] in runTask.
     * The parameter shadows the field of the same name.
     */
    public void saveSetting(PwUseSetVo useSetVo) {
        dispatchAction(102, 0, useSetVo);
    }

    @Override
    protected void refreshData() {
        // Task 101 loads the stored settings. With arg1 0 the loading view is shown before the
        // task and the refresh view after it.
        dispatchAction(101, 0);
    }

    @Override
    public void onTaskPreExecute(int what, int arg1) {
        if (what == 101 && arg1 == 0) {
            showLoadingView();
        }
    }

    @Override
    public Object runTask(int what, int arg1, Object... param) {
        // For 101 the load result is returned and handled in onTaskResult. For 102 null is
        // returned and the outcome arrives through resultCallback instead.
        Callback.CallbackInfo<PwUseSetVo> callbackInfo = null;
        if (what == 101) {
            callbackInfo = PlanWorkAutoSwitch.getUserSetting();
        } else if (what == 102) {
            final PwUseSetVo vo = (PwUseSetVo) param[0];
            Callback resultCallback = new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    // The result is handled inside runOnUiThread, so the view changes and the
                    // useSetVo update happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On error useSetVo is not replaced, and redrawing from it undoes the
                            // switch and time changes already shown on the items.
                            if (info.error) {
                                refreshView(useSetVo, false);
                            } else {
                                Boolean isSet = (Boolean) info.data;
                                // The auto plan-work service is started or stopped only when data
                                // is Boolean true, but any result without an error makes the copy
                                // the new useSetVo.
                                if (isSet != null && isSet) {
                                    if (vo.isOpenAutoSign) {
                                        AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_PLAN_WORK);
                                    } else {
                                        AppServiceWakeUpHelper.stop(ServiceTarget.AUTO_PLAN_WORK);
                                    }
                                }
                                useSetVo = vo;
                                refreshView(useSetVo, false);
                            }
                        }
                    });
                }
            };
            // Only the master switch and the two lists are sent; setType is not passed and stays
            // as it was in the copy.
            PlanWorkAutoSwitch.saveUserSetting(vo.isOpenAutoSign, vo.twoTimesSetList, vo.fourTimesSetList, resultCallback);
        }
        return callbackInfo;
    }

    @Override
    public void onTaskResult(int what, int arg1, Object result) {
        // Only the load task is handled here, and task 102's null result passes through without
        // effect.
        if (what == 101) {
            Callback.CallbackInfo<PwUseSetVo> callbackInfo = (Callback.CallbackInfo<PwUseSetVo>) result;
            if (arg1 == 0) {
                showRefreshView();
            }
            if (callbackInfo != null) {
                if (callbackInfo.error) {
                    // A failed load leaves useSetVo as it was, which may be null, and the later
                    // click handlers must allow for it.
                    setProgressVisible(true);
                    new ErrorMessages().showErrorToast(this, callbackInfo.errorCode);
                } else {
                    // A successful load replaces any earlier settings and rebinds all views.
                    useSetVo = callbackInfo.data;
                    refreshView(useSetVo, false);
                }
            }
        }
    }

}
