/*
 * Edits the clock-in times of one work day, received as a TwiceData under "work_time_item",
 * against a reference list under "base_pos". loadData sorts both lists and builds one
 * DefineTimeItem row per time item, and a tap opens a time picker or a cancel/modify choice for
 * that row. Row indexes and timeData.items indexes are used interchangeably: a saved time goes
 * both into the RepeatTimeItem and into the row label. checkTimeValid rejects a time that
 * TimeUtils.compareTime does not place after every earlier selected time and before every later
 * one. On leaving, each item's type is set to 0 when it equals the reference at the same sorted
 * index and to 1 when it differs, and timeData is returned.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.DefineTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SelectTimeDialog;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**自定义打卡时间设置*/
public class WorkAttendanceCustomTimeActivity extends BaseFragmentActivity implements View.OnClickListener, DefineTimeItem.ClickListener {

    /**相关UI*/
    private LinearLayout container;
    /**
     * Kept so loadData can put the day name in the title.
     */
    private TitleBar titleBar;

    /**真实数据*/
    private TwiceData timeData;

    /**
     * Read from "is_one", defaulting to true; it picks the label arrays and hides unselected rows.
     */
    private boolean isOneTime;

    /**设置项*/
    private List<DefineTimeItem> timeItems = new ArrayList<DefineTimeItem>();
    /**
     * Reference times from the intent; when missing or of a different size than timeData.items,
     * finishWithTimes returns no result.
     */
    private List<RepeatTimeItem> baseTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_time);
        // initViews must run first because loadData adds rows to container and sets the title
        // text.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finishWithTimes so the edited times are returned as the result.
        finishWithTimes();
    }

    private void finishWithTimes() {
        // setResult is skipped on this path, so the caller gets the default RESULT_CANCELED.
        if (baseTimes == null || baseTimes.size() != timeData.items.size()) {
            finish();
            return;
        }
        // Both lists are sorted so index i pairs matching slots; e.g. if the sorted reference
        // holds A,B and the items hold A,C, the types become 0 then 1.
        Collections.sort(baseTimes);
        Collections.sort(timeData.items);
        for (int i = 0; i < baseTimes.size(); i++) {
            if (timeData.items.get(i).equals(baseTimes.get(i))) {
                timeData.items.get(i).type = 0;
            }else {
                timeData.items.get(i).type = 1;
            }
        }

        Intent intent = new Intent();
        // The whole day record goes back under the key it arrived with, including the selected
        // flags and values changed here.
        intent.putExtra("work_time_item", timeData);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initViews() {

        titleBar = TitleBar.create(this, this, this, this, R.string.attendance_deviation, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        container = (LinearLayout) findViewById(R.id.container);
    }

    private void loadData() {
        // The two lists are sorted the same way here as in finishWithTimes, so positions match the
        // rows in order.
        baseTimes = getIntent().getParcelableArrayListExtra("base_pos");
        timeData = getIntent().getParcelableExtra("work_time_item");
        isOneTime = getIntent().getBooleanExtra("is_one", true);

        // Counts visible rows added so far; every row added while it is still 0 has its top
        // divider hidden.
        int index = 0;

        if (timeData != null && baseTimes != null) {
            Collections.sort(baseTimes);
            Collections.sort(timeData.items);

            for (RepeatTimeItem each : timeData.items) {
                if (each != null) {
                    DefineTimeItem item = new DefineTimeItem(isOneTime);
                    item.setClickListener(this);
                    View view = item.createView(this, each);
                    if (index == 0) {
                        item.setTopDividerVisible(false);
                    }
                    if (isOneTime) {
                        // Unselected rows are still added, only hidden, so in one-time mode a
                        // hidden row keeps its index in step with the items.
                        if (each.selected == 0) {
                            item.getRootView().setVisibility(View.GONE);
                        }else {
                            index++;
                        }
                    }else {
                        index++;
                    }
                    timeItems.add(item);
                    container.addView(view, container.getChildCount());
                }

            }

            // The day name comes from a string array indexed by timeData.dayIndex.
            titleBar.setCenterTextValue(getResources().getStringArray(R.array.work_day_time_arrrays)[timeData.dayIndex]);
        }else {
            // If either extra is missing, the page shows an error toast and closes without
            // building rows.
            Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                // The title-bar back button follows the same path as the system back key.
                finishWithTimes();
                break;
        }
    }

    @Override
    public void clickCallback(View v, final int position) {
        // Both lists are checked because the position is used to index timeItems and
        // timeData.items.
        if (!CollectionUtils.isValidIndex(timeItems, position)) {
            return;
        }
        if (!CollectionUtils.isValidIndex(timeData.items, position)) {
            return;
        }

        // One-time mode always opens the picker; otherwise a row whose value is hidden (not set)
        // opens the picker, and a set row offers cancel or modify.
        if (isOneTime) {
            showTimePicker(position);
        }else {
            if (timeItems.get(position).getValueView().getVisibility() == View.INVISIBLE) {
                showTimePicker(position);
            }else {
                showModifyDialog(position);
            }
        }

    }

    private void showTimePicker(final int position) {
        final SelectTimeDialog dialog = new SelectTimeDialog(this);
        // The title label comes from the mode's array, and a position past the end of that array
        // opens no dialog.
        int id = isOneTime ? R.array.one_attendance : R.array.attendance_name;
        String[] strings = getResources().getStringArray(id);

        // 如果POS无效 直接return
        if (!(position >= 0 && position < strings.length)) {
            return;
        }
        dialog.setTitleText(getString(R.string.set_time, strings[position]));

        // 直接取当前的值
        dialog.setTime(timeItems.get(position).getValueView().getText().toString());

        // Both cancel routes, the system cancel and the dialog's own cancel callback, just
        // dismiss.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                dialog.dismiss();
            }
        });
        dialog.setCancelCallback(new SelectTimeDialog.CancelCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {
            @Override
            public void onClick(List<BaseTimeSelectDialog.OptionItem> data) {
                // Joins the first option value, a colon and the second option value; with one
                // option only the first value is used, with none the string stays empty and fails
                // validation.
                int count = data.size();
                String sb = "";
                if (count >= 1) {
                    sb += "" + data.get(0).value;
                }
                if (count >= 2) {
                    sb += ":" + data.get(1).value;
                }

                // On an invalid time the dialog stays open, and checkTimeValid has already shown
                // the reason.
                if (checkTimeValid(position, sb)) {
                    // The item is marked selected and given the new value, and the row label is
                    // updated and shown so later checks compare against it.
                    RepeatTimeItem item = AttendanceUtils.findItem(timeData.items, position);
                    if (item != null) {
                        item.selected = 1;
                        item.value = new String(sb);
                    }

                    timeItems.get(position).getValueView().setText(sb);
                    timeItems.get(position).getValueView().setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private void showModifyDialog(final int position) {
        ArrayList<String> values = new ArrayList<String>();
        values.add(getString(R.string.cancel_attend));
        values.add(getString(R.string.modify_time));

        MoaSelectDialog dialog = new MoaSelectDialog(this, R.string.modify, values, new MoaSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int pos, String text) {
                switch (pos) {
                    case 0:
                        // Clearing hides the label and sets selected to 0, so this row no longer
                        // constrains checkTimeValid and the next tap opens the picker directly.
                        timeItems.get(position).getValueView().setVisibility(View.INVISIBLE);
                        timeData.items.get(position).selected = 0;
                        break;
                    case 1:
                        showTimePicker(position);
                        break;
                }
            }
        });
        dialog.setCancelable(true);
        dialog.showDialog();
    }

    private boolean checkTimeValid(int position, String time) {
        // An empty time or a position outside timeItems is rejected with no toast.
        if (!CollectionUtils.isValidIndex(timeItems, position) || TextUtils.isEmpty(time)) {
            return false;
        }

        // Walks earlier positions; each selected one must come before the new time, compared
        // against that row's label text.
        for (int i = position - 1; i >= 0; i--) {
            if (timeData.items.get(i).selected == 1) {
                int compareResult = TimeUtils.compareTime(time, timeItems.get(i).getValueView().getText().toString());

                // A result of 0 or less means the new time is not later than an earlier one, e.g.
                // setting position 2 to the same time as position 1 fails.
                if (compareResult <= 0) {
                    if (position == 1) {
                        String tip = isOneTime ? getString(R.string.off_on_time) : getString(R.string.cur_time_early) + getResources().getStringArray(R.array.attendance_name)[i];
                        showCenterToast(tip);
                    } else if (position == 2) {
                        showCenterToast(getString(R.string.cur_time_early) + getResources().getStringArray(R.array.attendance_name)[i]);
                    } else if (position == 3) {
                        showCenterToast(getString(R.string.cur_time_early) + getResources().getStringArray(R.array.attendance_name)[i]);
                    }
                    return false;
                }
            }
        }

        // Walks later positions; each selected one must come after the new time.
        for (int i = position + 1; i < timeItems.size(); i++) {
            if (timeData.items.get(i).selected == 1) {
                int compareResult = TimeUtils.compareTime(timeItems.get(i).getValueView().getText().toString(), time);

                // Here the later row's time is passed first, so 0 or less means the new time is
                // not earlier than that row.
                if (compareResult <= 0) {
                    if (position == 0) {
                        String tip = isOneTime ? getString(R.string.morning_on_time) : getString(R.string.cur_time_later) + getResources().getStringArray(R.array.attendance_name)[i];
                        showCenterToast(tip);
                    } else if (position == 1) {
                        String tip = getString(R.string.cur_time_later) + getResources().getStringArray(R.array.attendance_name)[i];
                        showCenterToast(tip);
                    } else if (position == 2) {
                        String tip = getString(R.string.cur_time_later) + getResources().getStringArray(R.array.attendance_name)[i];
                        showCenterToast(tip);
                    }
                    return false;
                }
            }
        }

        return true;
    }
}
