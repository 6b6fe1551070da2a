/*
 * Creates or edits an attendance rule that has either one on/off pair or four clock times per day.
 * The intent extra sign_mode chooses between the two: 0 creates, 1 edits, and edit mode loads the
 * stored rule by its server id. Form state lives in fields: base times, per-weekday repeat data,
 * special dates, excluded dates, members, departments, location and Wi-Fi. Child screens update
 * those fields through onActivityResult, or through onNewIntent together with the application-wide
 * chooser lists. The finish button validates the form, skips the save when an edited rule is
 * unchanged, and then sends a TwiceAttendInfo to AttendanceDataLoader.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.ListViewForScrollView;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.WifiUtils;
import com.garsadex.pocket.workattendance.TwiceAttendMoreAddressManager;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.model.AttendanceRecord;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.WaConfig;
import com.garsadex.pocket.workattendance.pojo.WaPosition;
import com.garsadex.pocket.workattendance.sync.AttendanceSyncHandler;
import com.garsadex.pocket.workattendance.twiceattend.TwiceAttendInfoStorage;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.NewCommonItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.SelectTimeDialog;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TimeState;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.WifiInfoHolder;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Listens to its own views, to the Wi-Fi checkbox and to the time rows. Each NewCommonItem row
 * calls checkChangeCallback or clickCallback with its row index. That index selects the row in
 * timeItems and the item with that index in baseItems and in every day's items list.
 */
public class TwiceAttendActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NewCommonItem.CheckChangeListener, NewCommonItem.ClickListener {
    /**
     * Log tag passed to every AppLogger call in this screen.
     */
    private final String tag = TwiceAttendActivity.class.getSimpleName();

    /**
     * 应用此考勤的部门
     */
    ArrayList<Group> groups = new ArrayList<Group>();
    // 签到模式：0表示新建，1表示编辑
    private int signMode = 0;
    // 自定义允许误差
    private int customDeviation = 0;
    // 允许误差选中的位置
    private int deviationPos = 1;
    // 当前选人的类型
    private int chooseType = -1;
    // 经度
    private double longitude;
    // 纬度
    private double latitude;
    // 考勤成员列表
    private ArrayList<Contact> members = new ArrayList<Contact>();
    // 除去考勤成员列表
    private ArrayList<Contact> exceptMembers = new ArrayList<Contact>();
    // 重复时间列表
    private ArrayList<TwiceData> repeatDays = new ArrayList<TwiceData>();
    // 特殊时间列表
    private ArrayList<TwiceData> defineDays = new ArrayList<TwiceData>();
    // 基准打卡时间
    private ArrayList<RepeatTimeItem> baseItems = new ArrayList<RepeatTimeItem>();
    // 列表中每个checkbox控制添加时间的代表
    private ArrayList<NewCommonItem> timeItems = new ArrayList<NewCommonItem>();

    /**
     * True while each day has two clock times and false for the four-time layout.
     * fillRepeatFromDetail sets it from the loaded base item count, where 2 means true.
     * switchTwoTimeMode flips it, and createDefaultItem reads it to choose the default times.
     */
    private boolean isOneTime = true;
    /**
     * Advanced-setting flag sent as ruleInfo on save. initData creates it with enabled set to
     * true. The stored rule (in loadEditData) or the settings screen's reply (request 9) can then
     * overwrite enabled.
     */
    private WaConfig moreSetting = null;
    /**
     * Stored rule being edited; it stays null in create mode until saveWorkAttendance creates one.
     * isUnchanged is only called when signMode is 1, and only loadEditData makes the delete button
     * visible.
     */
    private TwiceAttendInfo attendInfo;
    private List<WaPosition> positions = new ArrayList<WaPosition>();   // 多地址
    /**
     * Copy of the addresses loaded in edit mode, kept beside positions, which the address manager
     * edits.
     */
    private List<WaPosition> originalPositions = new ArrayList<WaPosition>();   // 多地址
    private List<String> positionTexts = new ArrayList<String>();  // 多地址地名列表
    /**
     * Built in initData with positions, positionTexts and the Wi-Fi checkbox, so it works on the
     * same list objects as this screen. When loadEditData refills those lists, it calls refresh
     * and updateSwitchState afterwards.
     */
    private TwiceAttendMoreAddressManager moreAddressManager;   // 多地址管理器

    private TitleBar titleBar;
    private TextImageNormalForm repeatForm;  // 重复时间
    private TextImageNormalForm memberForm; // 考勤成员
    private TextImageNormalForm deptForm; // 应用部门
    private TextImageNormalForm exceptForm; // 除去成员
    private TextImageNormalForm locationForm; // 定位地点
    private TextImageNormalForm deviationForm;  // 允许误差
    private TextView wifiNameView;   // wifi名显示框
    private CheckBox wifiCheckBox;      // wifi开关
    private Button deleteButton;   // 删除button
    private LinearLayout timeContainer;   // 上下班时间容器:view集合
    private TextView switchTwiceView;   // 一天多次时间
    /**
     * Divider views next to the delete button; loadEditData makes both visible in edit mode.
     */
    private View lineView1;
    private View lineView2;
    private TextImageNormalForm moreSettingForm;   // 高级设置
    private LinearLayout addAddressLayout;  // 添加定位地址的LinearLayout
    private ListViewForScrollView moreAddressListView;   // 定位地址ListView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_new_more);
        // sign_mode must be read before initData, which branches on it. initViews must also run
        // first, because initData writes to the views it finds.
        signMode = getIntent().getIntExtra("sign_mode", 0);
        initViews();
        initData();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same confirmation as the title bar's cancel view.
        confirmExit();
    }

    /**
     * 退出：编辑且未修改时直接关闭，否则弹框提醒
     */
    private void confirmExit() {
        // In edit mode the screen closes silently only when isUnchanged finds no difference. In
        // create mode it always asks first, even if nothing was entered.
        if (signMode == 1) {
            if (isUnchanged()) {
                finish();
            } else {
                showGiveUpDialog();
            }
        } else {
            showCancelNewDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chooser state is kept on the application object and outlives this screen, so it is
        // reset here. That covers the choosing flag, the chooser's contacts, the pending groups
        // and the stored user info.
        MoaApplication.getInstance2().setChoosing(false);
        MoaApplication.getInstance2().getRosterChooser().clear();
        MoaApplication.getInstance2().getPendingGroups().clear();
        MoaApplication.getInstance2().setUserInfo((GroupAttendanceModel) null);
    }

    private void initViews() {
        // The listeners are this activity, so the bar's cancel and finish views reach onClick as
        // view_title_left and view_title_right.
        titleBar = TitleBar.create(this, this, this, this, R.string.new_attendance, this,
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class,
                R.string.finish);
        timeContainer = (LinearLayout) findViewById(R.id.container);
        switchTwiceView = (TextView) findViewById(R.id.switch_twice);
        repeatForm = (TextImageNormalForm) findViewById(R.id.linear_attendance_repeat);
        memberForm = (TextImageNormalForm) findViewById(R.id.linear_attendance_result);
        deptForm = (TextImageNormalForm) findViewById(R.id.linear_attendance_dept);
        exceptForm = (TextImageNormalForm) findViewById(R.id.linear_attendance_except);
        locationForm = (TextImageNormalForm) findViewById(R.id.linear_attendance_location);
        deviationForm = (TextImageNormalForm) findViewById(R.id.linear_attendance_deviation);
        wifiNameView = (TextView) findViewById(R.id.attendance_wifi_name);
        wifiCheckBox = (CheckBox) findViewById(R.id.check_btn_wifi);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        lineView1 = findViewById(R.id.view_line_1);
        lineView2 = findViewById(R.id.view_line_2);

        repeatForm.setOnClickListener(this);
        memberForm.setOnClickListener(this);
        deptForm.setOnClickListener(this);
        exceptForm.setOnClickListener(this);
        locationForm.setOnClickListener(this);
        deviationForm.setOnClickListener(this);
        findViewById(R.id.linear_attendance_wifi_name).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        switchTwiceView.setOnClickListener(this);

        wifiCheckBox.setOnCheckedChangeListener(this);// wifi考勤
        moreSettingForm = (TextImageNormalForm) findViewById(R.id.tfv_more_setting);
        // Opens the advanced settings with the current enabled flag, and the reply comes back as
        // request 9. moreSetting is created in initData, which runs before any click can happen.
        moreSettingForm.setOnClickListener(new View.OnClickListener() { // 高级设置
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TwiceAttendActivity.this, WorkAttendanceMoreSettingActivity.class);
                intent.putExtra("work_attendance_more_setting", moreSetting.enabled);
                startActivityForResult(intent, 9);
            }
        });

        addAddressLayout = (LinearLayout) findViewById(R.id.ll_add_address);    // 添加地址
        addAddressLayout.setOnClickListener(this);

        moreAddressListView = (ListViewForScrollView) findViewById(R.id.listView_more_address);  // 多地址list
        moreAddressListView.setFocusable(false);

    }


    private void initData() {
        // 添加考勤地址
        moreAddressManager = new TwiceAttendMoreAddressManager(this, moreAddressListView, positions, positionTexts, wifiCheckBox);
        // The manager must be set up before loadEditData, which refreshes it after filling the
        // address lists.
        moreAddressManager.setup();

        // A new rule starts with enabled true. loadEditData replaces this value only when the
        // stored rule has ruleInfo.
        moreSetting = new WaConfig();
        moreSetting.enabled = true;
        if (signMode == 0) {
            initCreateData();
        } else {
            loadEditData();
        }
    }


    /**
     * 本次操作后所产生数据是否与未操作之前相同
     */
    private boolean isUnchanged() {
        // flag never changes, so every mismatch below returns false as soon as it is found. The
        // method returns true only at the end, or when the stored rule cannot be turned into a
        // record.
        boolean flag = false;
        //Step1.对比配置信息ruleInfo
        AttendanceRecord record = AttendanceRecord.fromInfo(attendInfo, true);
        if (record == null || record.info == null) {
            return true;
        }
        // Step2.对比定位方式
        int locType = wifiCheckBox.isChecked() ? 1 : 0;
        if (attendInfo.locType != locType) {
            return flag;
        }

        //Step3. 高级设置比较
        WaConfig rule = attendInfo.ruleInfo;

        if (rule == null || rule.enabled != moreSetting.enabled) {
            return flag;
        }

        //Step4. 如果wifi模式下，对比名称
        if (locType == 1) {
            // In Wi-Fi mode both lists must be non-empty and the same size, and each selected
            // entry must appear in the stored list according to WifiInfo.equals. An empty list on
            // either side counts as a change.
            List<WifiInfo> rTwice = attendInfo.wifiInfoList;
            List<WifiInfo> nTwice = selectedWifis;
            if (CollectionUtils.isNotEmpty(rTwice) && CollectionUtils.isNotEmpty(nTwice)
                    && rTwice.size() == nTwice.size()) {
                // The sort reorders attendInfo.wifiInfoList in place; the contains check does not
                // depend on order.
                Collections.sort(rTwice);
                for (int i = 0; i < rTwice.size(); i++) {
                    if (!rTwice.contains(nTwice.get(i))) {
                        return flag;
                    }
                }
            } else {
                return flag;
            }
        }

        // Step5. 多地址考勤比较
        List<WaPosition> rPositions = attendInfo.positions;
        // The address lists follow the same size-and-contains test. If either list is empty, the
        // rule counts as changed.
        List<WaPosition> nPositions = positions;
        if (CollectionUtils.isNotEmpty(rPositions) && CollectionUtils.isNotEmpty(nPositions)
                && rPositions.size() == nPositions.size()) {
            for (int i = 0; i < rPositions.size(); i++) {
                if (!rPositions.contains(nPositions.get(i))) {
                    return flag;
                }
            }

        } else {
            return flag;
        }

        //Step6. 比较基础的时间配置
        ArrayList<RepeatTimeItem> opers = baseItems;
        // The stored base times are converted with toItems against the current rows, then compared
        // item by item with sameItems.
        ArrayList<RepeatTimeItem> rOpers = AttendanceUtils.toItems(record.info.baseInfoList, opers);
        if (!AttendanceUtils.sameItems(rOpers, opers)) {
            return flag;
        }


        //Step7. 比较重复时间列表
        ArrayList<TwiceData> rWeekTwice = new ArrayList<TwiceData>();
        // Stored weekdays use the numbering written by nextDay, so prevDay maps them back. For
        // example, stored 0 becomes 6 and stored 3 becomes 2.
        for (TwiceAttendInfo.DayInfo rDay : record.info.repeatInfoList) {
            TwiceData wData = new TwiceData();
            wData.weekDay = prevDay(rDay.day);
            wData.items = AttendanceUtils.toItems(rDay.baseInfoList, baseItems);
            rWeekTwice.add(wData);
        }

        if (rWeekTwice.size() != repeatDays.size()) {
            return flag;
        }
        // Both lists are sorted before the pairwise equals, which also reorders the repeatDays
        // field itself.
        Collections.sort(rWeekTwice);
        Collections.sort(repeatDays);
        for (int i = 0; i < rWeekTwice.size(); i++) {
            if (!rWeekTwice.get(i).equals(repeatDays.get(i))) {
                return flag;
            }
        }

        //Step8.比较考勤成员属性
        List<Contact> rContacts = new ArrayList<Contact>();
        // The counts must match and every stored contact must be in members. With equal sizes and
        // no duplicates, this means the two sets are the same.
        rContacts.addAll(record.members);
        if (rContacts.size() != members.size()) {
            return flag;
        }

        for (int i = 0; i < rContacts.size(); i++) {
            if (!members.contains(rContacts.get(i))) {
                return flag;
            }
        }
        //Step9.除去成员比较
        List<Contact> rExcepts = new ArrayList<Contact>();
        // Excluded members are compared the same way: equal size, then containment.
        rExcepts.addAll(record.exceptMembers);

        if (rExcepts.size() != exceptMembers.size()) {
            return flag;
        }
        for (int i = 0; i < rExcepts.size(); i++) {
            if (!exceptMembers.contains(rExcepts.get(i))) {
                return flag;
            }
        }
        //Step10.比较应用的部门
        List<Group> rGroups = new ArrayList<Group>();
        // Departments are compared the same way, using Group.equals through contains.
        rGroups.addAll(record.groups);
        if (rGroups.size() != groups.size()) {
            return flag;
        }

        for (int i = 0; i < rGroups.size(); i++) {
            if (!groups.contains(rGroups.get(i))) {
                return flag;
            }
        }

        //Step11.比较定位，偏移距离
        String dis = getString(R.string.deciation_unit);
        // The location matches only if both coordinates are exactly equal as doubles and, when an
        // address is stored, the address text is the same. The deviation text must also equal the
        // stored value cut to an int plus the unit. For example, a stored 300.0 must read as 300
        // followed by the unit.
        if (longitude != record.info.longitude || latitude != record.info.latitude
                || (record.info.address != null && !record.info.address.equals(locationForm.getValue()))
                || !(((int) record.info.errValue) + dis).equals(deviationForm.getValue())) {
            return flag;
        }

        //Step12. 比较排除的时间
        if (record.info.excludeDays != null) {
            List<Long> rDays = new ArrayList<Long>();
            rDays.addAll(record.info.excludeDays);
            removeNonRepeatDates(rDays);
            Collections.sort(rDays);
            // Sorting changes the order of the excludeDates field but not its contents.
            Collections.sort(excludeDates);
            if (rDays.size() != excludeDates.size()) {
                return flag;
            }

            for (int i = 0; i < rDays.size(); i++) {
                if (rDays.get(i).longValue() != excludeDates.get(i).longValue()) {
                    return flag;
                }
            }
        } else {
            if (excludeDates != null && excludeDates.size() > 0) {
                return flag;
            }
        }

        //Step13.比较特殊时间
        List<TwiceData> rDefines = new ArrayList<TwiceData>();
        // With no stored special dates, any current special date counts as a change. Otherwise
        // each stored date is rebuilt with the same weekday mapping the screen uses.
        if (record.info.defineDayInfoList != null && record.info.defineDayInfoList.size() > 0) {
            for (TwiceAttendInfo.DefineDayInfo dDay : record.info.defineDayInfoList) {
                TwiceData dData = new TwiceData();
                dData.date = dDay.date;
                Calendar dayCal = Calendar.getInstance();
                dayCal.setTimeInMillis(dDay.date);
                // DAY_OF_WEEK is read in the device's default time zone. Sunday (1) maps to 6 and
                // any other value v maps to v - 2, so Monday (2) gives 0 and Saturday (7) gives 5.
                dData.weekDay = dayCal.get(Calendar.DAY_OF_WEEK);
                if (dData.weekDay == 1) {
                    dData.weekDay = 6;
                } else {
                    dData.weekDay -= 2;
                }
                dData.items = AttendanceUtils.toItems(dDay.baseInfoList, baseItems);
                rDefines.add(dData);
            }
            Collections.sort(rDefines);
            Collections.sort(defineDays);
            if (rDefines.size() != defineDays.size()) {
                return flag;
            }

            for (int i = 0; i < rDefines.size(); i++) {
                // Equal TwiceData is not enough here, because the exact date timestamps must match
                // too.
                if (!rDefines.get(i).equals(defineDays.get(i)) || rDefines.get(i).date != defineDays.get(i).date) {
                    return flag;
                }
            }
        } else {
            if (defineDays != null && defineDays.size() > 0) {
                return flag;
            }
        }

        return true;
    }

    private void loadEditData() {
        titleBar.setCenterTextResource(R.string.work_attendance_edit);
        try {
            // A missing serverid extra queries -1. Exceptions are printed and swallowed, which
            // leaves attendInfo null, so the branch below shows data_error and finishes.
            attendInfo = new TwiceAttendInfoStorage().queryByServerId(getIntent().getLongExtra("serverid", -1L));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (attendInfo == null) {
            showToastById(R.string.data_error);
            finish();
        } else {
            if (attendInfo.ruleInfo != null) {
                moreSetting.enabled = attendInfo.ruleInfo.enabled;
            }

            // Loaded Wi-Fi entries are flagged as selected, then placed both in selectedWifis,
            // which the user edits, and in oldWifis, which is passed to the scan screen as
            // old_wifi_name.
            if (CollectionUtils.isNotEmpty(attendInfo.wifiInfoList)) {
                List<WifiInfo> wifiInfoList = markWifiSelected(attendInfo.wifiInfoList);
                selectedWifis.addAll(wifiInfoList);
                oldWifis.addAll(wifiInfoList);
            }

            if (attendInfo.locType == 1) {
                // The no_start tag makes onCheckedChanged skip opening the Wi-Fi scan for this
                // programmatic check, and the listener clears the tag right after.
                wifiCheckBox.setTag("no_start");
                wifiCheckBox.setChecked(true);
                refreshWifiText();
            } else {
                wifiCheckBox.setChecked(false);
            }

            AttendanceRecord record = AttendanceRecord.fromInfo(attendInfo, true);
            if (record != null) {
                if (CollectionUtils.isNotEmpty(attendInfo.positions)) {
                    List<WaPosition> savedPositions = attendInfo.positions;
                    originalPositions.clear();
                    positions.clear();
                    positionTexts.clear();
                    originalPositions.addAll(savedPositions);
                    positions.addAll(savedPositions);
                    for (WaPosition rpo : positions) {
                        // Each text uses the lon,lat,address form, which is the same form
                        // parseLocation reads and the location click builds.
                        String address = rpo.longitude + "," + rpo.latitude + "," + rpo.address;
                        positionTexts.add(address);
                    }
                    moreAddressManager.refresh();
                    moreAddressManager.updateSwitchState();
                    // When there are stored addresses, the single location row is hidden and the
                    // address list takes its place.
                    locationForm.setVisibility(View.GONE);
                }
                deleteButton.setVisibility(View.VISIBLE);
                lineView1.setVisibility(View.VISIBLE);
                lineView2.setVisibility(View.VISIBLE);
                // The except and member lists start empty in this screen, so addAll fills them
                // exactly once per load.
                exceptMembers.addAll(record.exceptMembers);
                updateExceptCount();
                members.addAll(record.members);
                memberForm.setValue(members.size() + getString(R.string.people));
                groups.addAll(record.groups);
                showDeptNames(groups);
                longitude = record.info.longitude;
                latitude = record.info.latitude;

                locationForm.setValue(record.info.address);
                // Builds the stored deviation as text, e.g. 500.0 becomes 500 followed by the
                // unit, so it can be matched against the preset strings.
                String newPos = ((int) record.info.errValue) + getString(R.string.deciation_unit);
                String[] selectArray = getResources().getStringArray(R.array.attenance_deviation_arrays);
                deviationPos = -1;
                // The loop never compares the last array entry. When no preset matches, the last
                // index is chosen and the value is parsed as a custom distance.
                for (int i = 0; i < selectArray.length - 1; i++) {
                    if (selectArray[i].equals(newPos)) {
                        deviationPos = i;
                        break;
                    }
                }

                // Custom values below 300 are raised to 300 and the position is reset to 0. For
                // example, a stored 150 ends with customDeviation 300 and pos 0, and the form
                // shows preset 0.
                if (deviationPos == -1) {
                    deviationPos = selectArray.length - 1;
                    customDeviation = Integer.parseInt(newPos.replace(getString(R.string.deciation_unit), ""));
                    if (customDeviation < 300) {
                        customDeviation = 300;
                        deviationPos = 0;
                    }
                }

                if (deviationPos != 0) {
                    deviationForm.setValue(newPos);
                } else {
                    deviationForm.setValue(getResources().getStringArray(R.array.attenance_deviation_arrays)[deviationPos]);
                }
                // Filling the times goes last; it also fills repeatDays and excludeDates, which
                // the form text depends on.
                fillRepeatFromDetail(record);
            } else {
                showToastById(R.string.data_error);
                finish();
            }
        }
    }

    private void fillRepeatFromDetail(AttendanceRecord record) {
        if (record != null) {
            // baseItems becomes the record's own list. isOneTime follows its size: exactly 2 items
            // gives the one-pair mode, and any other count gives the four-time layout.
            baseItems = record.repeatItems;
            isOneTime = baseItems.size() == 2;
            switchTwiceView.setText(isOneTime ? R.string.switch_two : R.string.switch_one);
            timeItems.clear();
            // One row view is built per base item and appended in order, so row i in timeItems
            // lines up with base item i.
            for (RepeatTimeItem item : baseItems) {
                NewCommonItem commonItem = new NewCommonItem(isOneTime);
                commonItem.setCheckChangeListener(this);
                commonItem.setClickListener(this);
                View contentView = commonItem.createView(this, item);
                timeItems.add(commonItem);
                timeContainer.addView(contentView, timeContainer.getChildCount());
            }
            repeatDays = record.repeatData;
            updateRepeatText();

            if (record.info.excludeDays != null) {
                excludeDates.addAll(record.info.excludeDays);
            }
            // repeatDays must be assigned before this call, because it keeps only the exclude
            // dates whose weekday is one of the repeat days.
            removeNonRepeatDates(excludeDates);
            defineDays = record.defineData;
        }
    }

    private void initCreateData() {
        updateExceptCount();
        wifiCheckBox.setChecked(false);
        memberForm.setValue(members.size() + getString(R.string.people));
        // Departments chosen before this screen opened are taken from the application's pending
        // groups.
        groups.addAll(MoaApplication.getInstance2().getPendingGroups());
        showDeptNames(groups);
        // The location extra is expected in lon,lat,address form.
        parseLocation(getIntent().getStringExtra("location"));
        // deviationPos starts at 1, so a new rule shows the second preset.
        deviationForm.setValue(getResources().getStringArray(R.array.attenance_deviation_arrays)[deviationPos]);

        TwiceAttendInfo item = null;

        try {
            // Create mode also looks up the serverid extra. A found rule serves as the starting
            // point for the times, repeat days and exclude dates.
            item = new TwiceAttendInfoStorage().queryByServerId(getIntent().getLongExtra("serverid", -1L));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a template, the defaults apply: Monday to Friday, with 09:00 and 18:00 in the
        // starting one-pair mode.
        if (item == null) {
            baseItems = buildDefaultItems();
            // 初始化每周的列表时间
            fillDefaultRepeatData();
            timeItems.clear();
            for (RepeatTimeItem rItem : baseItems) {
                NewCommonItem commonItem = new NewCommonItem(isOneTime);
                commonItem.setCheckChangeListener(this);
                commonItem.setClickListener(this);
                View contentView = commonItem.createView(this, rItem);
                timeItems.add(commonItem);
                timeContainer.addView(contentView, timeContainer.getChildCount());
            }
        } else {
            AttendanceRecord oTwice = AttendanceRecord.fromInfo(item, true);
            fillRepeatFromDetail(oTwice);
        }
    }

    private void showDeptNames(ArrayList<Group> datas) {
        if (datas != null) {
            String deptString = "";
            for (int i = 0; i < datas.size(); i++) {
                Group g = datas.get(i);
                if (g != null) {
                    // Null and deleted groups are skipped. A live group with server id 1 replaces
                    // the whole text with the all_member label and ends the loop.
                    if (g.isDelete == null || g.isDelete == IsDelete.NO) {
                        if (g.getServerId() == 1) {
                            deptString = getResources().getString(R.string.all_member);
                            break;
                        }
                        String name = g.getName();
                        if (!TextUtils.isEmpty(name)) {
                            // Names are joined with 、, and no separator is added after the last
                            // list index. For example, groups A and B give A、B.
                            deptString = i == datas.size() - 1 ? (deptString + name)
                                    : (deptString + name + "、");
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(deptString)) {
                deptString = deptString.trim();
            }
            deptForm.setValue(deptString);
        }
    }

    private void parseLocation(String address) {
        // A null or empty address falls back to the address_update text with coordinates 0, 0.
        if (!TextUtils.isEmpty(address)) {
            String[] split = address.split(",");
            // Exactly three comma-separated parts are needed, so an address that itself contains a
            // comma also falls back. Double.valueOf throws if either of the first two parts is not
            // numeric.
            if (split.length == 3) {
                locationForm.setValue(split[2]);
                longitude = Double.valueOf(split[0]);
                latitude = Double.valueOf(split[1]);
            } else {
                locationForm.setValue(R.string.address_update);
                longitude = 0;
                latitude = 0;
            }
        } else {
            locationForm.setValue(R.string.address_update);
            longitude = 0;
            latitude = 0;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // CommonChooseActivity is started with startActivity rather than for a result, so its
        // selection arrives here as a new intent.
        handleChooseResult(intent);
    }

    public void handleChooseResult(Intent intent) {
        // Only has_choose_type 1 is handled. chooseType, set before the chooser opened, says which
        // list to refill, and each branch clears the shared source after copying it.
        int has_choose = intent.getIntExtra("has_choose_type", 0);
        if (has_choose == 1) {
            if (chooseType == 3) { // 考勤成员
                members.clear();
                members.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());
                memberForm.setValue(members.size() + getString(R.string.people));
                MoaApplication.getInstance2().getRosterChooser().clear();
            } else if (chooseType == 5) { // 排除成员
                exceptMembers.clear();
                exceptMembers.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());
                MoaApplication.getInstance2().getRosterChooser().clear();
                updateExceptCount();
            } else if (chooseType == 4) { // 应用部门
                groups.clear();
                groups.addAll(MoaApplication.getInstance2().getPendingGroups());
                MoaApplication.getInstance2().getPendingGroups().clear();
                showDeptNames(groups);
            }
        }
    }

    private void updateExceptCount() {
        // A null or empty list shows 0 followed by the people unit.
        if (exceptMembers == null || exceptMembers.size() == 0) {
            exceptForm.setValue("0" + getString(R.string.people));
        } else {
            exceptForm.setValue(exceptMembers.size() + getString(R.string.people));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                confirmExit();
                break;
            case R.id.view_title_right:
                // The first failing check shows its toast and stops the save.
                if (validateInput()) {
                    // 判断是否有修改,new 不判断
                    if (signMode != 1 || !isUnchanged()) {
                        saveWorkAttendance();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.linear_attendance_repeat: {
                // Sends the base times, repeat days, special days, exclude dates and mode; request
                // 2 returns the edited lists.
                Intent intent = new Intent(this, WorkAttendanceWorkDay.class);
                intent.putParcelableArrayListExtra("base_pos", baseItems);
                intent.putParcelableArrayListExtra("select_pos", repeatDays);
                intent.putParcelableArrayListExtra("define_pos", defineDays);
                intent.putExtra("exclude_date", StringUtils.toLongArray(excludeDates));
                intent.putExtra("is_one", isOneTime);
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.linear_attendance_result: // 考勤成员
                // Resets the chooser parameters and the shared contact list before they are
                // reused.
                ChooserParamHolder.resetAll();
                MoaApplication.getInstance2().getRosterChooser().clear();
                // With members already chosen, the list screen opens for a result (request 3),
                // preloaded through the shared chooser. With none, the common chooser opens with
                // startActivity and replies through onNewIntent, which is why chooseType is set
                // only on this path.
                if (members != null && members.size() > 0) {
                    Intent intent = new Intent(this, WorkattendancePersionActivity.class);
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    MoaApplication.getInstance2().getRosterChooser().getContacts().addAll(members);
                    intent.putExtra("extra_type", 1);
                    startActivityForResult(intent, 3);
                } else {
                    ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                    chooseType = 3;
                    builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setMaxNum(0)
                            .setChoiceMode(false).setEnabled(false).setActivity(this)
                            .setTitle(getString(R.string.title_choose_member))
                            .setConfirmRequired(false);
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    MoaApplication.getInstance2().getRosterChooser().getContacts().addAll(members);
                    Intent intent = new Intent(this, CommonChooseActivity.class);
                    intent.putExtra("choose_param", builder.build());
                    startActivity(intent);
                }
                break;
            case R.id.linear_attendance_dept: { // 应用部门
                // In edit mode waEntity carries the edited rule's server id; in create mode it
                // keeps its default id.
                ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                GroupAttendanceModel waEntity = new GroupAttendanceModel();
                if (attendInfo != null) {
                    waEntity.id = attendInfo.serverId;
                }
                ChooserParamHolder.resetAll();
                // The pending groups are preloaded with the current departments before the chooser
                // opens, and onNewIntent later reads the selection back from them.
                MoaApplication.getInstance2().getPendingGroups().addAll(groups);
                chooseType = 4;
                builder.setEnabled(false).setTitle(getString(R.string.choose_workattendance_dept))
                        .setChooseType(ChooserType.TYPE_CHOOSE_WORKATTENDANCE).setActivity(this)
                        .setMaxNum(9).setExtraData(getString(R.string.all_choosed))
                        .setWaEntity(waEntity);
                ChooserParamHolder holder = builder.build();
                // When the only department is server id 1, the pending groups are emptied and
                // recent is enabled on the holder instead.
                if (groups != null && groups.size() == 1 && groups.get(0) != null) {
                    if (groups.get(0).serverId == 1) {
                        holder.setRecentEnabled(true);
                        MoaApplication.getInstance2().getPendingGroups().clear();
                    }
                }
                Intent intent = new Intent(this, CommonChooseActivity.class);
                intent.putExtra("choose_param", holder);
                startActivity(intent);
                break;
            }
            case R.id.linear_attendance_except:
                MoaApplication.getInstance2().getPendingGroups().clear();
                // Existing exceptions open the list screen for a result (request 5), with the
                // departments attached.
                if (exceptMembers != null && exceptMembers.size() > 0) {
                    Intent intent = new Intent(this, WorkattendancePersionActivity.class);
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    MoaApplication.getInstance2().getRosterChooser().getContacts().addAll(exceptMembers);
                    intent.putExtra("extra_type", 2);
                    intent.putParcelableArrayListExtra("groups", groups);
                    startActivityForResult(intent, 5);
                } else {
                    chooseType = 5;
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    // With no exceptions, this picker is launched with request code 5 and
                    // chooseType is set to 5. The answer is handled either in onActivityResult or
                    // in onNewIntent.
                    AppRouter.MiscIntents.startGiveGroups(this,
                            getString(R.string.title_choose_member), groups, exceptMembers, 5, false);
                }
                break;
            case R.id.linear_attendance_location: {
                // Builds the same lon,lat,address string that request 6 returns and parseLocation
                // reads.
                String location = longitude + "," + latitude + "," + locationForm.getValue();
                AppLogger.debug(tag, "location:" + location);
                AppRouter.MiscIntents.startMapProcessUse(this, 6,
                        getString(R.string.workattendance_map_title), location, false);
                break;
            }
            case R.id.linear_attendance_deviation: {
                // Passes the current preset index and custom value; request 7 returns both.
                Intent intent = new Intent(this, WorkAttendanceDeviationActivity.class);
                intent.putExtra("select_type", 6);
                intent.putExtra("select_pos", deviationPos);
                intent.putExtra("custon_deciation", customDeviation);
                startActivityForResult(intent, 7);
                break;
            }
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            case R.id.switch_twice:
                // Confirmation is asked only when the target mode has no saved data and
                // hasCheckedTimes is true. Otherwise the mode switches at once.
                if (needsSwitchConfirm() && hasCheckedTimes()) {
                    showSwitchModeDialog();
                } else {
                    switchTwoTimeMode();
                }
                break;
            // 添加定位地址按钮
            case R.id.ll_add_address:
                // The manager takes the current single location as its starting point for a new
                // address.
                moreAddressManager.addAddress(longitude, latitude, locationForm);
                break;
            // wifi选择
            case R.id.linear_attendance_wifi_name:
                openWifiScan();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are handled; a cancelled child screen leaves the form as it was.
        AppLogger.debug(tag, "requestCode:" + requestCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2: // 设置工作日有返回值
                    if (data != null) {
                        // Null extras become empty lists.
                        repeatDays = data.getParcelableArrayListExtra("select_pos");
                        if (repeatDays == null) {
                            repeatDays = new ArrayList<TwiceData>();
                        }
                        // The exclude dates arrive as a long array and are turned back into a
                        // list.
                        long[] excludes = data.getLongArrayExtra("exclude_date");
                        excludeDates.clear();
                        excludeDates = StringUtils.toLongList(excludes);
                        if (excludeDates == null) {
                            excludeDates = new ArrayList<Long>();
                        }

                        // After the new repeat days are set, special days that equal a repeat day
                        // are dropped and the rest get their operate state recomputed. Only then
                        // is the repeat text refreshed.
                        defineDays = data.getParcelableArrayListExtra("define_pos");
                        removeInvalidDefineDays();
                        updateRepeatText();
                    }

                    break;
                case 3: {// 设置打卡人返回值
                    // The person list screen leaves its result in the shared chooser, which is
                    // copied and then cleared.
                    members.clear();
                    members.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());
                    memberForm.setValue(members.size() + getString(R.string.people));
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    break;

                }
                case 5: // 设置排除人员返回值
                    exceptMembers.clear();
                    exceptMembers.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    updateExceptCount();
                    break;
                case 6: {// 设置定位地点的返回值
                    // Picking a single map location empties the address lists, so saving falls
                    // back to this one location.
                    positions.clear();
                    positionTexts.clear();
                    String address = data.getStringExtra("location");
                    AppLogger.debug(tag, "address:" + address);
                    parseLocation(address);
                    break;
                }
                case 7: // 设置偏移的返回值
                    if (data != null) {
                        // A missing select_pos defaults to 2.
                        deviationPos = data.getIntExtra("select_pos", 2);
                        customDeviation = data.getIntExtra("custon_deciation", 0);
                        // A nonzero custom value is shown with the unit. Zero shows the preset
                        // text at deviationPos.
                        if (customDeviation != 0) {
                            deviationForm.setValue(customDeviation + getString(R.string.deciation_unit));
                        } else {
                            deviationForm.setValue(getResources().getStringArray(R.array.attenance_deviation_arrays)[deviationPos]);
                        }
                    }
                    break;
                case 8:
                    // The returned list replaces selectedWifis.
                    selectedWifis.clear();
                    ArrayList<WifiInfo> wifis = data.getParcelableArrayListExtra("wifi_name");
                    if (CollectionUtils.isNotEmpty(wifis)) {
                        selectedWifis.addAll(wifis);
                    } else {
                        // An empty or missing list unchecks the box, and onCheckedChanged then
                        // hides the Wi-Fi name row.
                        wifiCheckBox.setChecked(false);
                    }

                    refreshWifiText();

                    // Scrolls sv_layout to the bottom once the Wi-Fi text is set; if the view is
                    // missing, the scroll is skipped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ScrollView sv_layout = (ScrollView) findViewById(R.id.sv_layout);
                            if (sv_layout != null) {
                                sv_layout.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }
                    });

                    break;

                case 9: {
                    // A missing extra leaves the advanced setting enabled.
                    boolean isSwitch = data.getBooleanExtra("work_attendance_more_setting", true);
                    moreSetting.enabled = isSwitch;
                    break;
                }

                default:
                    // Request codes not listed above go to moreAddressManager, which handles the
                    // map results for additional addresses.
                    moreAddressManager.onMapResult(requestCode, data, locationForm);
                    break;
            }
        }
    }


    /**
     * 设置重复时间回调更新列表
     */
    private void updateRepeatText() {
        // Sorts repeatDays in place, then picks one of four texts from the weekday names.
        Collections.sort(repeatDays);
        String[] weekTime = getResources().getStringArray(R.array.work_day_time_arrrays);
        // One day shows its full name and seven days show repeat_day. Five days whose last entry
        // after sorting has weekDay 4 show work_day.
        if (repeatDays.size() == 1) {
            repeatForm.setValue(weekTime[repeatDays.get(0).weekDay]);
        } else if (repeatDays.size() == 7) {
            repeatForm.setValue(R.string.repeat_day);
        } else if (repeatDays.size() == 5 && repeatDays.get(repeatDays.size() - 1).weekDay == 4) {
            repeatForm.setValue(R.string.work_day);
        } else {
            String name = "";
            // Otherwise the first name is used in full, and each later name drops its first two
            // characters before being joined with 、.
            for (int i = 0; i < repeatDays.size(); i++) {
                if (i == 0) {
                    name = name + weekTime[repeatDays.get(i).weekDay] + "、";
                } else if (i == repeatDays.size() - 1) {
                    name = name + weekTime[repeatDays.get(i).weekDay].substring(2);
                } else {
                    name = name + weekTime[repeatDays.get(i).weekDay].substring(2) + "、";
                }
            }
            repeatForm.setValue(name);
        }
    }

    /**
     * 把某个班次的时间或选中状态同步到重复时间和特殊时间里，
     * 与重复时间一致的特殊时间被移除
     *
     * @param target 点击的view对象
     * @param index  班次的序列，比如0，1 or 0，1，2，3
     * @param time   设置的新的时间
     */
    private void applyTimeToRepeats(View target, int index, String time) {
        // Returns without effect for a null view, a negative index, empty repeatDays or an empty
        // time. Callers therefore pass a non-empty time even when unchecking, though the unchecked
        // paths never read it.
        if (target == null || index < 0
                || !CollectionUtils.isNotEmpty(repeatDays) || TextUtils.isEmpty(time)) {
            return;
        }
        // 同步基准
        for (TwiceData data : repeatDays) {
            // Days whose items have no entry at this index are skipped.
            if (data != null && data.items != null
                    && CollectionUtils.isValidIndex(data.items, index)) {
                RepeatTimeItem rTimeItem = data.items.get(index);
                // A CompoundButton target means the row's checkbox changed; any other view means
                // the row's time was picked.
                if (target instanceof CompoundButton) {
                    if (((CompoundButton) target).isChecked()) { // 选中
                        // 时间合法则设置时间，不合法则恢复基准时间
                        if (!checkTimeOrder(time, index, data.items)) {
                            // If the new time breaks the order of that day's checked times, the
                            // day's items are replaced by a copy of baseItems instead.
                            data.items = AttendanceUtils.copyItems(baseItems);
                        } else {
                            rTimeItem.time = new String(time);
                        }

                        // Checking from the base row marks the day's item as checked and as not
                        // individually edited.
                        rTimeItem.operateState = 0; // 设置为未操作状态0
                        rTimeItem.checkState = 1; // 选择设置为选中 状态1
                    } else { // 没有选中
                        rTimeItem.checkState = 0; // 设置为非选中 状态0
                        rTimeItem.operateState = 0; // 设置为未操作状态0
                    }
                } else {
                    // Days not edited on their own (operateState 0) follow the new base time.
                    // Edited days keep their own time, and become unedited again once their time
                    // equals the new base time.
                    if (data.items.get(index).operateState == 0) { // 没有操作过
                        // 时间合法则设置时间，不合法则恢复基准时间
                        if (!checkTimeOrder(time, index, data.items)) {
                            data.items = AttendanceUtils.copyItems(baseItems);
                        } else {
                            rTimeItem.time = new String(time);
                        }
                    } else { // 已经操作过，继续操作
                        if (TimeUtils.compareTime(rTimeItem.time, time) == 0) {
                            rTimeItem.operateState = 0; // 设置为未操作状态0
                        }
                    }

                }
            }
        }

        //同步临时
        ArrayList<TwiceData> needremove = new ArrayList<TwiceData>();
        // Special days follow the same rules. In addition, a special day whose items end up
        // matching its weekday's repeat entry is collected for removal, because it no longer
        // differs.
        for (TwiceData dataTemp : defineDays) {
            if (dataTemp != null && dataTemp.items != null
                    && CollectionUtils.isValidIndex(dataTemp.items, index)) {
                RepeatTimeItem oTime = dataTemp.items.get(index);

                if (target instanceof CompoundButton) {
                    // findData looks up the repeat entry for this special day; it may be null when
                    // the weekday is not repeated.
                    TwiceData rTwiceData = AttendanceUtils.findData(dataTemp, repeatDays);
                    if (((CompoundButton) target).isChecked()) { // 选中
                        // 更新时间
                        if (!checkTimeOrder(time, index, dataTemp.items)) {
                            if (rTwiceData != null) {
                                dataTemp.items = AttendanceUtils.copyItems(rTwiceData.items);
                                // Resetting to the weekday's repeat items makes the special day
                                // redundant, so it is queued for removal.
                                needremove.add(dataTemp);
                            } else {
                                dataTemp.items = AttendanceUtils.copyItems(baseItems);
                            }
                        } else {
                            oTime.time = new String(time);
                        }

                        oTime.operateState = 0; // 设置为未操作状态0
                        oTime.checkState = 1; // 选择设置为选中 状态1
                    } else { // 没有选中
                        oTime.checkState = 0; // 设置为非选中 状态0
                        oTime.operateState = 0; // 设置为未操作状态0
                        if (rTwiceData != null) {
                            if (AttendanceUtils.sameItems(rTwiceData.items, dataTemp.items)) { // 状态一致
                                needremove.add(dataTemp);
                            }
                        }
                    }

                } else {
                    TwiceData rTwiceData = AttendanceUtils.findData(dataTemp, repeatDays);
                    if (dataTemp.items.get(index).operateState == 0) { // 没有操作过
                        if (!checkTimeOrder(time, index, dataTemp.items)) {
                            if (rTwiceData != null) {
                                dataTemp.items = AttendanceUtils.copyItems(rTwiceData.items);
                                needremove.add(dataTemp);
                            } else {
                                dataTemp.items = AttendanceUtils.copyItems(baseItems);
                            }
                            dataTemp.items = AttendanceUtils.copyItems(baseItems);
                        } else {
                            oTime.time = new String(time);
                        }
                    } else { // 已经操作过，继续操作
                        if (TimeUtils.compareTime(oTime.time, time) == 0) {
                            oTime.operateState = 0; // 设置为未操作状态0
                        }
                        if (rTwiceData != null) {
                            if (AttendanceUtils.sameItems(rTwiceData.items, dataTemp.items)) { // 状态一致
                                needremove.add(dataTemp);
                            }
                        }
                    }
                }
            }
        }

        // Removal happens after the loop, because removing from defineDays while iterating it
        // would make the for-each throw ConcurrentModificationException.
        defineDays.removeAll(needremove);
    }

    /**
     * Returns true as soon as any row's checkbox is checked, and false when none is.
     */
    private boolean hasCheckedTimes() {
        if (timeItems != null && timeItems.size() > 0) {
            for (int i = 0; i < timeItems.size(); i++) {
                if (timeItems.get(i).getChooseBox().isChecked()) {
                    return true;
                } else if (i == timeItems.size() - 1) {
                    return false;
                }
            }
        }
        // With no rows at all, the result is true.
        return true;
    }

    /**
     * Checks run in order: a checked time, at least one repeat day, at least one department, and
     * in Wi-Fi mode at least one selected Wi-Fi. The first failure shows its toast.
     */
    private boolean validateInput() {
        if (!hasCheckedTimes()) {
            showCenterToastById(R.string.invalide);
            return false;
        }
        if (repeatDays == null || repeatDays.size() == 0) {
            showCenterToastById(R.string.select_repeat_time);
            return false;
        }
        if (groups == null || groups.size() == 0) {
            showCenterToastById(R.string.workattendance_dept_emtry);
            return false;
        }

        if (wifiCheckBox.isChecked()) { // wifi被选中
            if (!CollectionUtils.isNotEmpty(selectedWifis)) {
                showCenterToastById(R.string.select_attend_wifi);
                return false;
            }
        }
        return true;
    }

    /**
     * 删除考勤
     */
    private void deleteWorkAttendance() {
        // Deletes only the edited rule, sending its server id as a one-element list.
        ArrayList<Long> parArrayList = new ArrayList<Long>();
        parArrayList.add(attendInfo.serverId);
        showProgress(R.string.deleting_1);
        AttendanceDataLoader.deleteByIds(parArrayList, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // Replies that arrive after the screen is finishing or destroyed are dropped.
                // Otherwise the handling moves onto the UI thread.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                ActivityUtils.runOnUiThread(TwiceAttendActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        if (info.error) {
                            AppLogger.debug(tag, "deleteTwiceAttend err:" + info.errorCode);
                            // ERR_NEED_RESYNC also starts an attendance sync before the error text
                            // is shown.
                            if (info.errorCode == CommonConstants.ERR_NEED_RESYNC) {
                                AttendanceDataLoader.sync(new AttendanceSyncHandler(true), null);
                            }
                            showToast(new ErrorMessages().resolveErrorString(TwiceAttendActivity.this, info.errorCode));
                        } else {
                            // On success the screen closes; on error it stays open for another
                            // try.
                            showToastById(R.string.succeeddelete);
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * 保存考勤
     */
    private void saveWorkAttendance() {
        // In create mode the rule object is made here. In edit mode the loaded object is updated
        // in place, so fields not set below keep their stored values.
        if (attendInfo == null) {
            attendInfo = new TwiceAttendInfo();
        }

        attendInfo.ruleInfo = moreSetting;

        // Both the base times and each day's times are converted with toOneTime or toTwoTime,
        // according to the current mode.
        attendInfo.baseInfoList = isOneTime ? AttendanceUtils.toOneTime(baseItems) : AttendanceUtils.toTwoTime(baseItems);

        List<TwiceAttendInfo.DayInfo> rWeeks = new ArrayList<TwiceAttendInfo.DayInfo>();
        for (TwiceData tData : repeatDays) {
            // Only repeat days with at least one selected time are saved.
            if (AttendanceUtils.hasSelected(tData.items)) {
                TwiceAttendInfo.DayInfo day = new TwiceAttendInfo.DayInfo();
                // The weekday is shifted into the saved numbering, e.g. 0 becomes 1 and 6 becomes
                // 0.
                day.day = nextDay(tData.weekDay);
                day.baseInfoList = isOneTime ? AttendanceUtils.toOneTime(tData.items) : AttendanceUtils.toTwoTime(tData.items);
                rWeeks.add(day);
            }
        }
        attendInfo.repeatInfoList = rWeeks;

        // excludeDays is always a fresh list, so the special days added below never touch
        // excludeDates.
        if (excludeDates != null && excludeDates.size() > 0) {
            attendInfo.excludeDays = new ArrayList<Long>();
            attendInfo.excludeDays.addAll(excludeDates);
        } else {
            attendInfo.excludeDays = new ArrayList<Long>();
        }


        List<TwiceAttendInfo.DefineDayInfo> defines = new ArrayList<TwiceAttendInfo.DefineDayInfo>();
        for (TwiceData tData : defineDays) {
            // A special day with no selected time is saved as an excluded date instead of a define
            // day.
            if (!AttendanceUtils.hasSelected(tData.items)) {
                attendInfo.excludeDays.add(tData.date);
            } else {
                TwiceAttendInfo.DefineDayInfo day = new TwiceAttendInfo.DefineDayInfo();
                day.date = tData.date;
                day.baseInfoList = isOneTime ? AttendanceUtils.toOneTime(tData.items) : AttendanceUtils.toTwoTime(tData.items);
                defines.add(day);
            }
        }
        // The whole exclude list, including dates just taken from special days, is then filtered
        // down to dates whose weekday is a repeat day.
        removeNonRepeatDates(attendInfo.excludeDays);
        attendInfo.defineDayInfoList = defines;


        // Only server ids are sent for people; null contacts are skipped.
        ArrayList<Long> persons = new ArrayList<Long>();
        for (Contact contact : members) {
            if (contact != null) {
                persons.add(contact.getServerId());
            }
        }
        attendInfo.lookUpPids = persons;

        attendInfo.latitude = latitude;
        attendInfo.longitude = longitude;
        attendInfo.address = locationForm.getValue();
        // The deviation text must be a number followed by the unit. The unit is stripped and
        // Double.valueOf parses the rest, throwing if it is not numeric.
        String deviation = deviationForm.getValue().replace(getString(R.string.deciation_unit), "");
        attendInfo.errValue = Double.valueOf(deviation);

        ArrayList<Long> depts = new ArrayList<Long>();
        for (Group deptUid : groups) {
            if (deptUid != null) {
                // Groups marked IsDelete.YES are not sent; groups with a null flag are.
                if (deptUid.isDelete != IsDelete.YES) {
                    depts.add(deptUid.getServerId());
                }
            }
        }
        attendInfo.gids = depts;

        ArrayList<Long> except = new ArrayList<Long>();
        for (Contact contact : exceptMembers) {
            if (contact != null) {
                except.add(contact.getServerId());
            }
        }
        attendInfo.excludePids = except;
        // The creator is the current user id as text, and the created time is now in epoch
        // milliseconds.
        attendInfo.createdBy = MoaApplication.getInstance2().getCurrentUserId() + "";
        attendInfo.createdTime = System.currentTimeMillis();
        attendInfo.locType = wifiCheckBox.isChecked() ? 1 : 0;
        AppLogger.debug(tag, "locType:" + attendInfo.locType);
        // The Wi-Fi list is sent only in Wi-Fi mode; otherwise an empty list is sent.
        if (wifiCheckBox.isChecked()) {
            attendInfo.wifiInfoList = selectedWifis;
        } else {
            attendInfo.wifiInfoList = new ArrayList<WifiInfo>();
        }

        // 多地址定位
        if (CollectionUtils.isNotEmpty(positions)) {
            // With several addresses, the first one also overwrites the single latitude, longitude
            // and address set above.
            attendInfo.positions = positions;
            attendInfo.latitude = positions.get(0).latitude;
            attendInfo.longitude = positions.get(0).longitude;
            attendInfo.address = positions.get(0).address;
        } else {    // 非多地址签到重新刷新地理位置
            // Without them, the single location is sent as a one-entry positions list.
            attendInfo.positions = new ArrayList<WaPosition>();
            WaPosition pos = new WaPosition();
            pos.latitude = latitude;
            pos.longitude = longitude;
            pos.address = locationForm.getValue();
            attendInfo.positions.add(pos);
        }

        // The logging differs only in its labels; sign_mode chooses between create and modify.
        if (signMode == 0) {
            // 记录多地址定位日志
            if (CollectionUtils.isNotEmpty(attendInfo.positions)) {
                for (WaPosition rpo : attendInfo.positions) {
                    AppLogger.debug(tag, "------->(新建考勤)多地址考勤列表:" + rpo.toString());
                }
            }
            AppLogger.debug(tag, "------->(新建考勤):单地址.latitude:" + attendInfo.latitude);
            AppLogger.debug(tag, "------->(新建考勤):单地址.longitude:" + attendInfo.longitude);
            AppLogger.debug(tag, "------->(新建考勤):单地址.address:" + attendInfo.address);
            createWorkAttendance();
        } else {
            // 记录多地址定位日志
            if (CollectionUtils.isNotEmpty(attendInfo.positions)) {
                for (WaPosition rpo : attendInfo.positions) {
                    AppLogger.debug(tag, "------->(编辑考勤)多地址考勤列表:" + rpo.toString());
                }
            }
            AppLogger.debug(tag, "------->(编辑考勤):WaPosition.latitude:" + attendInfo.latitude);
            AppLogger.debug(tag, "------->(编辑考勤):WaPosition.longitude:" + attendInfo.longitude);
            AppLogger.debug(tag, "------->(编辑考勤):WaPosition.address:" + attendInfo.address);
            modifyWorkAttendance();
        }// 编辑考勤
    }

    /**
     * Uses the same callback pattern as create, but no result code is set on success.
     */
    private void modifyWorkAttendance() {
        showProgress(R.string.modifying);
        AttendanceDataLoader.modify(attendInfo, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                ActivityUtils.runOnUiThread(TwiceAttendActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        if (info.error) {
                            if (info.errorCode == CommonConstants.ERR_NEED_RESYNC) {
                                AttendanceDataLoader.sync(new AttendanceSyncHandler(true), null);
                            }
                            AppLogger.debug(tag, "modifyTwiceAttend err:" + info.errorCode);
                            showToast(new ErrorMessages().resolveErrorString(TwiceAttendActivity.this, info.errorCode));
                        } else {
                            // After a successful save, an isValid value of false opens the success
                            // screen with the mode before the screen closes.
                            if (!attendInfo.isValid) {
                                Intent intent = new Intent(TwiceAttendActivity.this, WorkAttendanceSucessActivity.class);
                                intent.putExtra("sign_mode", signMode);
                                startActivity(intent);
                            }
                            finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows progress and then sends the new rule; the reply is handled on the UI thread as in
     * modify.
     */
    private void createWorkAttendance() {
        showProgress(R.string.chat_creating);
        AttendanceDataLoader.create(attendInfo, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                ActivityUtils.runOnUiThread(TwiceAttendActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        if (info.error) {
                            AppLogger.debug(tag, "createWorkAttendance err:" + info.errorCode);
                            if (info.errorCode == CommonConstants.ERR_NEED_RESYNC) {
                                AttendanceDataLoader.sync(new AttendanceSyncHandler(true), null);
                            }
                            showToast(new ErrorMessages().resolveErrorString(TwiceAttendActivity.this, info.errorCode));
                        } else {
                            if (!attendInfo.isValid) {
                                Intent intent = new Intent(TwiceAttendActivity.this, WorkAttendanceSucessActivity.class);
                                intent.putExtra("sign_mode", signMode);
                                startActivity(intent);
                            }

                            // RESULT_OK is set only on a successful create.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        });
    }


    /**
     * Converts the screen's weekday (0 for Monday through 6 for Sunday, per the field comment)
     * into the saved numbering by adding one and wrapping 6 to 0.
     */
    private int nextDay(int day) {
        return day == 6 ? 0 : day + 1;
    }

    /**
     * Inverse of nextDay: 0 wraps to 6 and any other value drops by one.
     */
    private int prevDay(int day) {
        return day == 0 ? 6 : day - 1;
    }

    /**
     * 删除对话框
     */
    private void showDeleteDialog() {
        // Yes dismisses the dialog and starts the delete; No only dismisses it.
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setTitle(getString(R.string.delete_workattendance));
        dialog.setMessage("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                deleteWorkAttendance();
            }
        });
        dialog.showDialog();
    }

    /**
     * 放弃编辑弹出框
     */
    private void showGiveUpDialog() {
        // Yes discards the edits by closing the screen.
        String content = getString(R.string.giveup_msg);
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setTitle(content);
        dialog.setMessage("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                finish();
            }
        });
        dialog.showDialog();
    }

    // 切换打卡模式前是否需要弹框确认
    private boolean needsSwitchConfirm() {
        // True when the mode being switched to has no saved state, which is twiceState in one-pair
        // mode and onceState otherwise.
        return (isOneTime && !twiceState.hasData()
                || (!isOneTime && !onceState.hasData()));
    }

    /**
     * 切换打卡模式确认框
     */
    private void showSwitchModeDialog() {
        // OK switches the mode; Cancel keeps the current one.
        String content = getString(R.string.switch_twice_msg);
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setTitle(content);
        dialog.setMessage("");
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.ok));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                switchTwoTimeMode();
            }
        });
        dialog.showDialog();
    }

    /**
     * 重复时间更新后，去掉重复列表里已存在的特殊时间，
     * 其余特殊时间按基准时间更新状态
     */
    private void removeInvalidDefineDays() {
        // Does nothing when there are no repeat days or no special days.
        if (repeatDays != null && repeatDays.size() != 0) {
            ArrayList<TwiceData> datas = new ArrayList<TwiceData>();
            if (defineDays != null && defineDays.size() > 0) {
                for (TwiceData son : defineDays) {
                    // A special day equal to a repeat day, by TwiceData.equals, is collected for
                    // removal by date.
                    if (repeatDays.contains(son)) {
                        datas.add(son);
                    } else {
                        // 更新状态
                        if (son.items != null) {
                            for (RepeatTimeItem item : son.items) {
                                RepeatTimeItem oper = AttendanceUtils.getItem(baseItems, item.index);
                                // Every other special item is marked edited (1) unless it equals
                                // the base item with the same index or no such base item exists.
                                item.operateState = oper == null ? 0 : item.equals(oper) ? 0 : 1;
                            }
                        }

                    }
                }
                // Removal waits until the loop ends, so defineDays is not changed while it is
                // being iterated.
                if (datas != null && datas.size() > 0) {
                    for (TwiceData tData : datas) {
                        removeDefineDay(tData);
                    }
                }

            }
        }
    }

    /**
     * 过滤掉不在重复时间里面的时间
     */
    private void removeNonRepeatDates(List<Long> origins) {
        // Removes, in place, every date whose weekday is not among repeatDays. For example, a
        // Sunday date maps to 6 and is removed when the repeat days are 0 to 4.
        ArrayList<Long> datas = new ArrayList<Long>();
        if (origins != null && origins.size() > 0) {
            for (int i = 0; i < origins.size(); i++) {
                Calendar cl = Calendar.getInstance();
                cl.setTimeInMillis(origins.get(i));
                // Uses the same Sunday-to-6, otherwise minus-2 mapping as the special days.
                int dWeekDay = cl.get(Calendar.DAY_OF_WEEK);
                int weekDay = 0;
                if (dWeekDay == 1) {
                    weekDay = 6;
                } else {
                    weekDay = dWeekDay - 2;
                }

                // A date is queued only after the last repeat day fails to match. With empty
                // repeatDays the loop never runs, so nothing is removed.
                for (int j = 0; j < repeatDays.size(); j++) {
                    if (repeatDays.get(j).weekDay == weekDay) {
                        break;
                    } else if (j == repeatDays.size() - 1) {
                        datas.add(origins.get(i));
                    }
                }
            }

            // removeAll drops every copy of each queued value, which also covers duplicates.
            origins.removeAll(datas);
        }
    }

    /**
     * 删除一个临时日期
     */
    private void removeDefineDay(TwiceData rTwiceData) {
        // Removes the first special day whose date equals the given one; other fields are not
        // compared.
        if (defineDays == null || defineDays.size() == 0 || rTwiceData == null) {
            return;
        }

        for (int k = 0; k < defineDays.size(); k++) {
            if (defineDays.get(k).date == rTwiceData.date) {
                defineDays.remove(k);
                break;
            }
        }
    }

    /**
     * Yes discards the new rule by closing the screen.
     */
    private void showCancelNewDialog() {
        String content = getString(R.string.cancel_new);
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setTitle(content);
        dialog.setMessage("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                finish();
            }
        });
        dialog.showDialog();
    }

    // weekDay 0-6 对应周一至周日
    private ArrayList<Long> excludeDates = new ArrayList<Long>();
    /**
     * Data kept for each mode. switchTwoTimeMode stores the current mode's lists in one of these
     * and restores the other's, so switching back brings back the earlier entries.
     */
    private TimeState onceState = new TimeState();
    private TimeState twiceState = new TimeState();

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void checkChangeCallback(final CompoundButton buttonView, boolean ischecked, final int index) {
        if (!ischecked) { // 如果时间没有被选中
            // Unchecking clears the matching base item and marks it unedited, then pushes the
            // change to every day. The 09:00 only satisfies the non-empty time guard.
            RepeatTimeItem rItem = AttendanceUtils.getItem(baseItems, index);
            if (rItem != null) {    // 时间状态设置为不选中,无操作
                rItem.checkState = 0;
                rItem.operateState = 0;
            }

            applyTimeToRepeats(buttonView, index, "09:00");
        } else {
            // Checking opens the time picker; the row is then reset if the picker is cancelled.
            showTimePicker(buttonView, index);
        }
    }

    /**
     * 点击时间，弹出时间选择框
     */
    @Override
    public void clickCallback(final View buttonView, final int index) {
        // Tapping a row's time also opens the picker, with the row's time view as target, so
        // applyTimeToRepeats takes its time-edit path.
        showTimePicker(buttonView, index);
    }

    /**
     * Only runs for an index that exists in timeItems.
     */
    private void showTimePicker(final View buttonView, final int index) {
        if (CollectionUtils.isValidIndex(timeItems, index)) {
            final SelectTimeDialog dialog = new SelectTimeDialog(this);
            // Titles come from a different name array per mode. An index past that array's end
            // returns without showing anything.
            String[] action = getResources().getStringArray(isOneTime ? R.array.one_attendance : R.array.attendance_name);
            if (index < 0 || index >= action.length) {
                return;
            }
            dialog.setTitleText(getString(R.string.set_time, action[index]));
            dialog.setTime(timeItems.get(index).getTimeView().getText().toString());
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface di) {
                    // Both the system cancel and the dialog's own cancel button call reset on the
                    // row for the view that opened the picker.
                    timeItems.get(index).reset(buttonView);
                    dialog.dismiss();
                }
            });

            dialog.setCancelCallback(new SelectTimeDialog.CancelCallback() {
                @Override
                public void onCancel() {
                    timeItems.get(index).reset(buttonView);
                    dialog.dismiss();
                }
            });

            dialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {
                @Override
                public void onClick(List<BaseTimeSelectDialog.OptionItem> selects) {
                    // The time is built from the first one or two selected values as hour:minute.
                    // For example, values 8 and 30 give 8:30.
                    int s_size = selects.size();
                    String shour = "";
                    if (s_size >= 1) {
                        shour = shour + selects.get(0).value;
                    }
                    if (s_size >= 2) {
                        shour = shour + ":" + selects.get(1).value;
                    }
                    // The new time is applied to the base item, the row label and every day only
                    // after checkTimeConflict accepts it; otherwise the dialog stays open.
                    if (checkTimeConflict(index, shour)) {
                        RepeatTimeItem rItem = AttendanceUtils.getItem(baseItems, index);
                        if (rItem != null) {
                            rItem.checkState = 1;
                            rItem.time = new String(shour);
                        }

                        timeItems.get(index).getTimeView().setText(shour);
                        applyTimeToRepeats(buttonView, index, shour);
                        dialog.dismiss();
                    }

                }
            });
            dialog.show();
        }
    }


    /**
     * 对比所有选中的时间是否冲突.
     *
     * @param index 选中时间的序列
     * @param time  要检测的时间
     * @return true合法, false非法
     */
    private boolean checkTimeConflict(int index, String time) {
        // Checks against the rows on screen rather than stored items. Every checked earlier row
        // must be before the time and every checked later row after it, and the first violation
        // shows a toast naming that row and returns false. For example, rows at 09:00 and 18:00,
        // then picking 19:00 for row 0, fails against row 1.
        if (CollectionUtils.isValidIndex(timeItems, index) && !TextUtils.isEmpty(time)) {
            for (int i = index - 1; i >= 0; i--) {
                if (timeItems.get(i).getChooseBox().isChecked()) { // 上班已经被选中
                    if (TimeUtils.compareTime(time, timeItems.get(i).getTimeView().getText().toString()) <= 0) {
                        switch (index) {
                            case 1: // 第二个
                                showCenterToast(isOneTime ? getString(R.string.off_on_time) : (getString(R.string.cur_time_early) + getResources().getStringArray(R.array.attendance_name)[i]));
                                break;
                            case 2: // 第三个
                                showCenterToast(getString(R.string.cur_time_early) + getResources().getStringArray(R.array.attendance_name)[i]);
                                break;
                            case 3: // 第四个
                                showCenterToast(getString(R.string.cur_time_early) + getResources().getStringArray(R.array.attendance_name)[i]);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                }
            }

            // The later rows are checked the same way; an invalid index or empty time returns
            // false without a toast.
            for (int i = index + 1; i < timeItems.size(); i++) {
                if (timeItems.get(i).getChooseBox().isChecked()) { // 下班已被选中
                    if (TimeUtils.compareTime(timeItems.get(i).getTimeView().getText().toString(), time) <= 0) {
                        switch (index) {
                            case 0: // 第一个
                                showCenterToast(isOneTime ? getString(R.string.morning_on_time) : (getString(R.string.cur_time_later) + getResources().getStringArray(R.array.attendance_name)[i]));
                                break;
                            case 1: // 第二个
                                showCenterToast(getString(R.string.cur_time_later) + getResources().getStringArray(R.array.attendance_name)[i]);
                                break;
                            case 2: // 第三个
                                showCenterToast(getString(R.string.cur_time_later) + getResources().getStringArray(R.array.attendance_name)[i]);
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Checks a time against its nearest checked neighbours in one day's items, without any toast.
     * Bounds come from timeItems.size(), the number of rows on screen, and an invalid index or
     * empty time returns false.
     */
    private boolean checkTimeOrder(String time, int index, List<RepeatTimeItem> items) {
        if (!CollectionUtils.isValidIndex(items, index) || TextUtils.isEmpty(time)) {
            return false;
        }

        if (index == 0) {
            RepeatTimeItem upTime = null;
            // The search loops keep the last item they looked at even if it is unchecked, so each
            // test below checks checkState again to confirm a checked neighbour was found.
            for (int i = index + 1; i < timeItems.size(); i++) {
                upTime = AttendanceUtils.getItem(items, i);
                if (upTime != null && upTime.checkState == 1) {
                    break;
                }
            }


            if (upTime != null && upTime.checkState == 1
                    && TimeUtils.compareTime(upTime.time, time) <= 0) {
                return false;
            }
        } else if (index == timeItems.size() - 1) {
            RepeatTimeItem downTime = null;
            for (int i = index - 1; i >= 0; i--) {
                downTime = AttendanceUtils.getItem(items, i);
                if (downTime != null && downTime.checkState == 1) {
                    break;
                }
            }

            if (downTime != null && downTime.checkState == 1
                    && TimeUtils.compareTime(downTime.time, time) >= 0) {
                return false;
            }

        } else {
            RepeatTimeItem downTime = null;
            RepeatTimeItem upTime = null;

            for (int i = index - 1; i >= 0; i--) {
                downTime = AttendanceUtils.getItem(items, i);
                if (downTime != null && downTime.checkState == 1) {
                    break;
                }
            }

            for (int i = index + 1; i < timeItems.size(); i++) {
                upTime = AttendanceUtils.getItem(items, i);
                if (upTime != null && upTime.checkState == 1) {
                    break;
                }
            }

            // In the middle case the time must lie strictly between the checked neighbours. With
            // only one neighbour checked, only that side is tested.
            if (downTime != null && downTime.checkState == 1) {
                if (upTime != null && upTime.checkState == 1) {
                    if (TimeUtils.compareTime(upTime.time, time) <= 0
                            || TimeUtils.compareTime(downTime.time, time) >= 0) {
                        return false;
                    }
                } else {
                    if (TimeUtils.compareTime(downTime.time, time) >= 0) {
                        return false;
                    }
                }
            } else {
                if (upTime != null && upTime.checkState == 1
                        && TimeUtils.compareTime(upTime.time, time) <= 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 生成某个班次的默认时间
     */
    private RepeatTimeItem createDefaultItem(int index) {
        // Every default starts unchecked and unedited, and isOneTime chooses the times, so the
        // mode flag must be set before building.
        RepeatTimeItem item = new RepeatTimeItem();
        item.operateState = 0;
        item.checkState = 0;
        item.index = index;
        switch (index) {
            case 0:
                // One-pair mode uses 09:00 (allowed until 18:00) and 18:00 (from 09:00 to
                // 23:59:15). Four-time mode uses 09:00, 12:00, 13:30 and 18:00, each window
                // running from the previous default to the next. Only row 0's start goes through
                // formatTime.
                item.startLimit = AttendanceUtils.formatTime("09:00");
                item.time = "09:00";
                item.endLimit = isOneTime ? "18:00" : "12:00";
                break;
            case 1:
                item.startLimit = "09:00";
                item.time = isOneTime ? "18:00" : "12:00";
                item.endLimit = isOneTime ? "23:59:15" : "13:30";
                break;
            case 2:
                item.startLimit = "12:00";
                item.time = "13:30";
                item.endLimit = "18:00";
                break;
            case 3:
                item.startLimit = "13:30";
                item.time = "18:00";
                item.endLimit = "23:59:15";
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * Builds two items in one-pair mode and four otherwise, with indexes from 0.
     */
    private ArrayList<RepeatTimeItem> buildDefaultItems() {
        ArrayList<RepeatTimeItem> items = new ArrayList<RepeatTimeItem>();
        if (isOneTime) {
            items.add(createDefaultItem(0));
            items.add(createDefaultItem(1));
        } else {
            items.add(createDefaultItem(0));
            items.add(createDefaultItem(1));
            items.add(createDefaultItem(2));
            items.add(createDefaultItem(3));
        }
        return items;
    }

    /**
     * Appends Monday to Friday (weekDay 0 to 4) without clearing first. Each day gets its own
     * default items, so days can change independently.
     */
    private void fillDefaultRepeatData() {
        for (int i = 0; i < 5; i++) {
            TwiceData rTwiceData = new TwiceData();
            rTwiceData.weekDay = i;
            rTwiceData.items = buildDefaultItems();
            repeatDays.add(rTwiceData);
        }
    }


    private void switchTwoTimeMode() {
        // The flag flips first, because buildDefaultItems and the new rows read the mode being
        // entered.
        isOneTime = !isOneTime;
        if (isOneTime) {
            twiceState.save(repeatDays, defineDays, baseItems, excludeDates);
            onceState.restore(repeatDays, defineDays, baseItems, excludeDates);
            // If the restored mode had no base items, the defaults are built and five default
            // repeat days are appended.
            if (baseItems.size() == 0) {
                baseItems = buildDefaultItems();
                fillDefaultRepeatData();
            }
        } else {
            onceState.save(repeatDays, defineDays, baseItems, excludeDates);
            twiceState.restore(repeatDays, defineDays, baseItems, excludeDates);
            if (baseItems.size() == 0) {
                baseItems = buildDefaultItems();
                fillDefaultRepeatData();
            }
        }
        switchTwiceView.setText(isOneTime ? R.string.switch_two : R.string.switch_one);

        // All rows are rebuilt from the new baseItems, then the repeat text is cleared and
        // rewritten.
        timeItems.clear();
        timeContainer.removeAllViews();
        repeatForm.setValue("");
        for (RepeatTimeItem item : baseItems) {
            NewCommonItem commonItem = new NewCommonItem(isOneTime);
            commonItem.setCheckChangeListener(this);
            commonItem.setClickListener(this);
            View contentView = commonItem.createView(this, item);
            timeItems.add(commonItem);
            timeContainer.addView(contentView, timeContainer.getChildCount());
        }
        updateRepeatText();
    }

    /**
     * Wi-Fi entries the user has picked: they are sent on save and compared in isUnchanged.
     */
    private ArrayList<WifiInfo> selectedWifis = new ArrayList<WifiInfo>();
    /**
     * Wi-Fi entries as loaded in edit mode, passed to the scan screen as old_wifi_name.
     */
    private ArrayList<WifiInfo> oldWifis = new ArrayList<WifiInfo>();

    /**
     * Reused holder whose list refreshWifiText replaces on each call.
     */
    private WifiInfoHolder wifiHolder = new WifiInfoHolder();

    private static final String EXTRA_SELECTED_WIFIS = "wifi_name";
    /**
     * Request code for the Wi-Fi scan, handled as case 8 in onActivityResult.
     */
    private static final int WIFI_LIST_REQUEST = 8;

    /**
     * Checking shows the Wi-Fi name row and opens the scan unless the tag marks a programmatic
     * check. Clearing the tag afterwards means later checks open the scan again, and unchecking
     * hides the row.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            findViewById(R.id.linear_attendance_wifi_name).setVisibility(View.VISIBLE);
            if (buttonView.getTag() == null) {
                openWifiScan();
            }
            buttonView.setTag(null);
        } else {
            findViewById(R.id.linear_attendance_wifi_name).setVisibility(View.GONE);
        }
    }

    /**
     * Passes the current and the loaded selections; the reply comes back on WIFI_LIST_REQUEST.
     */
    private void openWifiScan() {
        Intent inent = new Intent(this, WifiScanActivity.class);
        inent.putParcelableArrayListExtra(EXTRA_SELECTED_WIFIS, selectedWifis);
        inent.putParcelableArrayListExtra("old_wifi_name", oldWifis);
        startActivityForResult(inent, WIFI_LIST_REQUEST);
    }


    /**
     * 更新wifi显示框的文字
     */
    private void refreshWifiText() {
        // Refills the holder from selectedWifis and shows the joined SSIDs. With no Wi-Fi the
        // label is left empty or set from an empty list.
        wifiHolder.clear();
        wifiHolder.setWifis(selectedWifis);

        wifiNameView.setText("");
        List<WifiInfo> wifis = wifiHolder.getWifis();
        wifiNameView.setText(WifiUtils.joinSsids(wifis));
        StringBuilder bufWifi = new StringBuilder();
        if (CollectionUtils.isNotEmpty(wifis)) {
            for (int i = 0; i < wifis.size(); i++) {
                bufWifi.append(wifis.get(i).ssid);
                if (i != wifis.size() - 1) {
                    bufWifi.append("、");
                }
            }
            wifiNameView.setText(WifiUtils.joinSsids(wifis));
        }

        AppLogger.debug(tag, "已选择的wifi");
        WifiUtils.logWifis(selectedWifis, tag);
    }

    /**
     * 设置标记为已选择的Wifi列表
     */
    private List<WifiInfo> markWifiSelected(List<WifiInfo> wifis) {
        // Sets isSelected on each entry in place and returns the same list; a null or empty list
        // comes back unchanged.
        if (CollectionUtils.isNotEmpty(wifis)) {
            for (WifiInfo wifi : wifis) {
                wifi.isSelected = true;
            }
        }
        return wifis;
    }
}
