/*
 * Drives a form for creating or editing the shift times of an attendance location, with a normal
 * mode and a custom (two-period) mode. Each mode keeps its own date line, saved date text and
 * first-load flag, so toggling the switch brings back that mode's earlier state instead of mixing
 * the two. The date row opens a selection screen with request code 303 or 304, and the returned
 * date line is split by applyDateLine into normal and custom selected dates. buildLocationTime
 * later turns those into time parts through buildSinglePart, buildTimeParts and mergeTimeParts.
 * Subclasses supply the default date line, the bottom-button action and whether the delete row is
 * shown.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImComparators;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.net.RosterContactsResponse;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtSelfDefineTime;
import com.garsadex.pocket.worktrack.pojo.WtTimePart;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.pocket.worktrack.vo.WtSelectDateLineVo;
import com.garsadex.pocket.worktrack.vo.WtSelectDateVo;
import com.garsadex.pocket.worktrack.wedgit.WorkTrackTimeItemView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 【考勤地址编辑】基类
 */

public class WorkTrackTimeEditBaseActivity extends BaseScrollActivity {

    /**
     * Cancel text sits on the left and finish text on the right; the left leads to exitPage and
     * the right to reloadData through the overrides below.
     */
    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER,
                TextView.class, R.string.finish
        };
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    /**
     * 是自定义班次还是普通班次
     */
    protected boolean isCustomTime = false;

    /**
     * 自定义班次开关
     */
    protected TextView switchView;

    /**
     * 日期选择
     */
    protected TextImageNormalForm dateForm;

    /**
     * 考勤的上下班时间
     */
    protected WorkTrackTimeItemView itemView;

    /**
     * WorkTrackItemView 的容器
     */
    protected FrameLayout itemContainer;

    /**
     * 【考勤地址】删除按钮的容器
     */
    protected LinearLayout deleteLayout;

    /**
     * 【考勤地址】删除按钮
     */
    protected Button bottomButton;

    /**
     * 进入当前页面的方式：新建 ｜ 更改
     */
    protected int actionFromType;

    /**
     * 普通班次用来装载选中日期、时间和预留字段的对象
     */
    protected WtSelectDateLineVo normalDateLine;

    /**
     * 自定义班次用来装载选中日期、时间和预留字段的对象
     */
    protected WtSelectDateLineVo customDateLine;

    /**
     * 普通班次切换的时候之前保存的日期文字
     */
    protected String normalDayText;

    /**
     * 自定义班次切换的时候之前保存的日期文字
     */
    protected String customDayText;

    /**
     * 曾经选择过的联系人
     */
    protected List<Contact> contacts = new ArrayList<Contact>();

    /**
     * 曾经选择过的分组
     */
    protected List<Group> groups = new ArrayList<Group>();

    /**
     * 是否是自定义分组第一次被加载
     */
    protected boolean isCustomFirstLoad = true;

    /**
     * 是否是普通分组第一次被加载
     */
    protected boolean isNormalFirstLoad = true;

    /**
     * Scratch lists rebuilt on every applyDateLine call: selectedDates holds the selected entries,
     * which are split into normalDates (customTime false) and customDates (customTime true); the
     * build methods read only the last two.
     */
    private List<WtSelectDateVo> selectedDates = new ArrayList<WtSelectDateVo>();
    private List<WtSelectDateVo> normalDates = new ArrayList<WtSelectDateVo>();
    private List<WtSelectDateVo> customDates = new ArrayList<WtSelectDateVo>();

    /**
     * 请求分组联系人数据出错时置为 true
     */
    protected boolean contactsLoaded = false;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        ActivityUtils.applyTransition(this);
        // The action type defaults to 1 when the extra is absent, and chosen contacts are read
        // before the base class parses the rest.
        actionFromType = intent.getIntExtra("action_from_type", 1);
        loadChosenContacts(intent);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        // Both the left title button and the back key leave through exitPage, so a subclass can
        // override one method to change both.
        exitPage();
    }

    @Override
    protected void onRightButtonClick() {
        reloadData();
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    protected boolean isFillViewport() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_work_track_time;
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return false;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // initViews runs on every resume and creates a new WorkTrackTimeItemView for the current
        // isCustomTime before adding it to the container.
        initViews();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The date row, the mode switch and the bottom button all route here; the bottom button's
        // action is left to subclasses.
        switch (v.getId()) {
            case R.id.tfv_work_track_date:
                onDateClick();
                break;
            case R.id.tv_work_track_switch:
                toggleSwitch();
                break;
            case R.id.btn_bottom:
                onBottomButtonClick();
                break;
        }
    }

    protected void onBottomButtonClick() {
        // 由子类实现
    }

    protected void onDateClick() {

        // The first click in each mode builds the default date line and clears that mode's
        // first-load flag. Later clicks reuse the stored line after syncing its selected dates
        // with the current times. Custom mode uses request code 304 and normal mode uses 303,
        // which is how onActivityResult tells the results apart.
        if (isCustomTime) {
            if (isCustomFirstLoad) {
                customDateLine = createDefaultDateLine();
                isCustomFirstLoad = false;
            } else {
                customDateLine = refreshDateLine(customDateLine);
            }
            WorkTrackNavigator.openSelectDate(this, true, customDateLine, itemView.getTimePoints(), 304);
        } else {
            if (isNormalFirstLoad) {
                normalDateLine = createDefaultDateLine();
                isNormalFirstLoad = false;
            } else {
                normalDateLine = refreshDateLine(normalDateLine);
            }
            WorkTrackNavigator.openSelectDate(this, false, normalDateLine, itemView.getTimePoints(), 303);
        }
    }

    /**
     * 每次点击列表中的item项进入编辑页面的时候都要加载默认的日期项显示
     *
     * @return 默认的日期项
     */
    protected WtSelectDateLineVo createDefaultDateLine() {
        // 子类实现
        return null;
    }

    /**
     * 刷新 WtSelectDateLineVo 的时间选择
     */
    protected WtSelectDateLineVo refreshDateLine(WtSelectDateLineVo dateLineVo) {

        // 检查合法性
        if (dateLineVo == null || !CollectionUtils.isNotEmpty(dateLineVo.dates)) {
            // A null line or one with no dates comes back unchanged, so a null default from
            // createDefaultDateLine stays null.
            return dateLineVo;
        }

        for (WtSelectDateVo selectDateVo : dateLineVo.dates) {
            if (selectDateVo.selected == true) {

                // Selected non-custom dates always take the item view's current times. A custom
                // date whose times now equal the item view's is turned back into a non-custom
                // date; otherwise it stays custom. For example, a custom date set to times other
                // than the form's keeps customTime true.
                if (selectDateVo.customTime == false) {
                    selectDateVo.timePoints = itemView.getTimePoints();
                } else {
                    if (WorkTrackFormatter.isSameTimePoints(selectDateVo.timePoints, itemView.getTimePoints()) == true) {
                        selectDateVo.customTime = false;
                    } else {
                        selectDateVo.customTime = true;
                    }
                }
            }
        }

        return dateLineVo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed selection leaves both date lines untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 303:
                // The returned line replaces the stored one for that mode and is applied again,
                // which rebuilds the date buckets and the date text.
                normalDateLine = data.getParcelableExtra("action_wt_select_date_line_vo");
                applyDateLine(normalDateLine);
                break;
            case 304:
                customDateLine = data.getParcelableExtra("action_wt_select_date_line_vo");
                applyDateLine(customDateLine);
                break;
            default:
                break;
        }
    }

    /**
     * 设置选中日期、班次
     */
    protected void applyDateLine(WtSelectDateLineVo dateLineVo) {

        // All three lists are cleared first, so a line with no dates leaves nothing selected,
        // while the date form text stays as it was because of the early return.
        selectedDates.clear();
        normalDates.clear();
        customDates.clear();

        if (dateLineVo.dates == null || !CollectionUtils.isNotEmpty(dateLineVo.dates)) {
            return;
        }

        // 先引出关心的数据
        for (WtSelectDateVo selectDateVo : dateLineVo.dates) {
            if (selectDateVo.selected) {
                selectedDates.add(selectDateVo);
            }
        }

        List<Integer> days = new ArrayList<Integer>();

        // 再初步归类,包括单独班次（即那些选中但时间安排开关未开启的日期）与自定义班次（选中且时间安排开关开启的日期）并且构造days字段
        for (WtSelectDateVo selectDateVo : selectedDates) {
            if (selectDateVo.customTime == true) {
                customDates.add(selectDateVo);
            } else {
                normalDates.add(selectDateVo);
            }

            // Day 7 is stored as 0 and every other day passes through unchanged. For example,
            // selected days 1, 3 and 7 give days [1, 3, 0] for formatting.
            if (selectDateVo.day == 7) {
                days.add(0);
            } else {
                days.add(selectDateVo.day);
            }
        }

        // 设置日期文字
        if (CollectionUtils.isNotEmpty(days)) {
            // When no date is selected the date form is blanked.
            dateForm.setValue(WorkTrackFormatter.formatDays(days));
        } else {
            dateForm.setValue("");
        }
    }

    /**
     * 构建 WtTime 中的 part 字段
     */
    protected WtTimePart buildSinglePart() {

        // Gathers every non-custom date into one part that shares the item view's current times,
        // with day 7 written as 0. It returns null when there are no non-custom dates, so callers
        // must check before adding it.
        WtTimePart part = new WtTimePart();
        List<Integer> days = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(normalDates)) {

            for (WtSelectDateVo selectDateVo : normalDates) {
                if (selectDateVo.day == 7) {
                    days.add(0);
                } else {
                    days.add(selectDateVo.day);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(days)) {
            part.days = days;
            part.timePoints = itemView.getTimePoints();
        } else {
            part = null;
        }

        return part;
    }

    /**
     * 构建自定义班次项
     */
    protected List<WtTimePart> buildTimeParts() {
        // In the first pass, each custom date starts a part holding its own day plus the day of
        // every other custom date with equal formatted times, so dates that share times show up in
        // several parts. For example, days 1 and 2 at 9-18 and day 3 at 10-19 give the parts
        // [1,2], [2,1] and [3].
        List<WtTimePart> parts = new ArrayList<WtTimePart>();

        for (int i = 0; i < customDates.size(); i++) {
            WtTimePart timePart = new WtTimePart();
            List<Integer> days = new ArrayList<Integer>();

            if (customDates.get(i).day == 7) {
                days.add(0);
            } else {
                days.add(customDates.get(i).day);
            }

            for (int j = 0; j < customDates.size(); j++) {
                if (WorkTrackFormatter.formatTimePoints(customDates.get(i).timePoints).equals(WorkTrackFormatter.formatTimePoints(customDates.get(j).timePoints)) && i != j) {

                    if (customDates.get(j).day == 7) {
                        days.add(0);
                    } else {
                        days.add(customDates.get(j).day);
                    }
                }
            }

            timePart.days = days;
            timePart.timePoints = customDates.get(i).timePoints;
            parts.add(timePart);
        }

        if (CollectionUtils.isNotEmpty(parts)) {
            // The inner loop runs backwards from the end and drops any later part whose formatted
            // times match an earlier one, so removals don't shift the indexes still to be visited.
            // This leaves one part per distinct time, so [1,2], [2,1], [3] becomes [1,2], [3].
            for (int i = 0; i < parts.size(); i++) {
                for (int j = parts.size() - 1; j > i; j--) {
                    // 去掉时间相同的重复班次
                    if (WorkTrackFormatter.formatTimePoints(parts.get(i).timePoints).equals(WorkTrackFormatter.formatTimePoints(parts.get(j).timePoints))) {
                        parts.remove(j);
                    }
                }
            }
        }

        return parts;
    }

    /**
     * 获取 SelfDefineTime 在两种班次整理的时候都是用得上的一个对象
     *
     * @return 自定义班次的预留字段的载体
     */
    protected WtSelfDefineTime getSelfDefineTime() {
        WtSelfDefineTime selfDefineTime;

        // Takes the selfDefineTime of the current mode's date line, falling back to a new
        // WtSelfDefineTime when that line or its field is null.
        if (isCustomTime) {
            if (customDateLine != null && customDateLine.selfDefineTime != null) {
                selfDefineTime = customDateLine.selfDefineTime;
            } else {
                selfDefineTime = new WtSelfDefineTime();
            }
        } else {
            if (normalDateLine != null && normalDateLine.selfDefineTime != null) {
                selfDefineTime = normalDateLine.selfDefineTime;
            } else {
                selfDefineTime = new WtSelfDefineTime();
            }
        }

        return selfDefineTime;
    }

    /**
     * 构建可提交的考勤地址WtLocationTime对象
     */
    protected WtLocationTime buildLocationTime(long serverId) {

        WtLocationTime locationTime = new WtLocationTime();

        // Any normal part is put at index 0, ahead of the custom parts, so mergeTimeParts uses it
        // as the base. The location's own times always come from the item view, and serverId is
        // stored as the id.
        List<WtTimePart> parts = buildTimeParts();
        if (buildSinglePart() != null) {
            parts.add(0, buildSinglePart());
        }

        mergeTimeParts(parts);

        locationTime.timeParts = parts;
        locationTime.timePoints = itemView.getTimePoints();
        locationTime.id = serverId;
        locationTime.selfDefineTime = getSelfDefineTime();

        return locationTime;
    }

    /**
     * 把与第一项时间相同的班次合并到第一项，并对其日期去重排序
     */
    private void mergeTimeParts(List<WtTimePart> parts) {
        // Later parts whose formatted times equal the first part's are removed, and their days are
        // appended to the first part. The first part's days are then deduplicated through a
        // HashSet and sorted ascending. For example, a first part [3,1] plus a matching part [1,5]
        // ends as [1,3,5]. An empty list is left as it is.
        if (CollectionUtils.isNotEmpty(parts)) {
            WtTimePart part = parts.get(0);
            List<Integer> days = part.days;
            String time = WorkTrackFormatter.formatTimePoints(part.timePoints);

            if (parts.size() > 1) {
                for (int i = 1; i < parts.size(); i++) {
                    WtTimePart timePart = parts.get(i);
                    if (time.equals(WorkTrackFormatter.formatTimePoints(timePart.timePoints))) {
                        parts.remove(i);
                        days.addAll(timePart.days);
                    }
                }
            }

            List<Integer> list = new ArrayList<>(new HashSet<Integer>(days));
            Collections.sort(list);
            part.days = list;
        }
    }

    /**
     * 用户选人之后获取曾今的联系人的逻辑
     */
    private void loadChosenContacts(Intent intent) {
        // Only chooseType 1 reads the shared roster chooser. Its selected contacts replace the
        // list, sorted by spelling, and pending groups replace the group list. When groups exist,
        // the top activity is finished and contacts are fetched for the first group only; they
        // overwrite the chosen contacts once the request returns. The chooser is cleared
        // afterwards either way.
        int chooseType = intent.getIntExtra("has_choose_type", 0);
        if (chooseType == 1) {
            List<Contact> surelySelectedContacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            if (CollectionUtils.isNotEmpty(surelySelectedContacts)) {
                contacts.clear();
                contacts.addAll(surelySelectedContacts);
                Collections.sort(contacts, new ImComparators.ContactSpellComparator());
            }

            // 检查分组的情况
            List<Group> surelySelectedGroups = MoaApplication.getInstance2().getPendingGroups();
            if (CollectionUtils.isNotEmpty(surelySelectedGroups)) {
                groups.clear();
                groups.addAll(surelySelectedGroups);

                MoaApplication.getInstance2().getTopActivity().finish();

                // 联系人要从分组接口获取数据
                loadGroupContacts(surelySelectedGroups.get(0).serverId);
            }

            MoaApplication.getInstance2().getRosterChooser().clear();
        }
    }

    private void loadGroupContacts(long groupServerId) {
        GroupService2 groupService = new GroupService2();
        // The callback switches to the UI thread and drops the result once the activity is
        // destroyed or finishing. On error a toast is shown and contactsLoaded is set. On success,
        // a non-empty item list replaces the contacts and is sorted, while an empty one keeps the
        // earlier contacts.
        groupService.getGroupContacts(groupServerId, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing()) {
                            return;
                        }

                        if (info.error) {
                            showCenterToast(getLocalizedString(info.errorCode));
                            contactsLoaded = true;
                        } else {
                            List<RosterContactsResponse.RosterContactItem> items = ((RosterContactsResponse) info.data).items;
                            if (CollectionUtils.isNotEmpty(items)) {
                                contacts.clear();
                                for (RosterContactsResponse.RosterContactItem item : items) {
                                    contacts.add(item.contact);
                                }
                                Collections.sort(contacts, new ImComparators.ContactSpellComparator());
                            }
                        }
                    }
                });
            }
        });
    }

    private void initViews() {

        itemView = new WorkTrackTimeItemView(this, isCustomTime);
        itemView.offWorkPmTime.setBottomDividerIndent(true);
        itemView.offWorkTime.setBottomDividerIndent(true);
        itemContainer = (FrameLayout) findViewById(R.id.layout_work_track_item_view);
        itemContainer.addView(itemView.getView());

        dateForm = (TextImageNormalForm) findViewById(R.id.tfv_work_track_date);
        switchView = (TextView) findViewById(R.id.tv_work_track_switch);
        deleteLayout = (LinearLayout) findViewById(R.id.ll_bottom_delete);
        bottomButton = (Button) findViewById(R.id.btn_bottom);

        // The bottom button is always labelled delete; only its container's visibility depends on
        // isDeleteVisible.
        bottomButton.setText(getString(R.string.delete));
        bottomButton.setTextColor(getResources().getColor(R.color.public_btn_negative_pressed));
        bottomButton.setOnClickListener(this);
        if (isDeleteVisible()) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }

        switchView.setOnClickListener(this);
        dateForm.setOnClickListener(this);
    }

    /**
     * 自定义班次开关
     */
    private void toggleSwitch() {
        // 保存切换前日期Form的值
        if (isCustomTime) {
            customDayText = dateForm.getValue();
        } else {
            normalDayText = dateForm.getValue();
        }

        // The item view switches its own layout, and the mode is then read back from isTwoPeriod
        // instead of being negated here, so the item view decides the new mode.
        itemView.switchTimeLayout(switchView);

        isCustomTime = itemView.isTwoPeriod;

        if (isCustomTime) {

            // The incoming mode shows the date text it saved before, or the work-day text when it
            // saved none.
            if (TextUtils.isEmpty(customDayText)) {
                dateForm.setValue(getString(R.string.work_day));
            } else {
                dateForm.setValue(customDayText);
            }

        } else {

            if (TextUtils.isEmpty(normalDayText)) {
                dateForm.setValue(getString(R.string.work_day));
            } else {
                dateForm.setValue(normalDayText);
            }
        }
    }

    protected void showLocationTimeTips() {
        // 简单文案提示
        final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.ONE);
        dialog.setPositiveText(getString(R.string.know));
        dialog.setMessage(getString(R.string.work_track_location_time_useing_tips));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog can't be cancelled by back or by an outside touch, so only the positive
        // button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 首次加载时用默认的日期项填充日期选择
     */
    protected void loadDefaultDateLine() {

        // The default line is applied only while the current mode's first-load flag is set. The
        // flag isn't cleared here, so the first onDateClick in that mode builds the default again.
        if (isCustomTime) {

            if (isCustomFirstLoad) {
                customDateLine = createDefaultDateLine();
                applyDateLine(customDateLine);
            }

        } else {

            if (isNormalFirstLoad) {
                normalDateLine = createDefaultDateLine();
                applyDateLine(normalDateLine);
            }
        }
    }

    /**
     * 点击标题栏右侧按钮时重新加载默认的日期项
     */
    protected void reloadData() {
        // Once onDateClick has cleared the current mode's first-load flag, this applies nothing.
        loadDefaultDateLine();
    }

    /**
     * 退出当前页面
     */
    protected void exitPage() {
        ActivityUtils.onActivityFinish(this);
    }

    /**
     * 获取默认的班次
     */
    protected WtLocationTime getDefaultLocationTime() {
        // 自己实现
        return null;
    }

    /**
     * 子类控制删除按钮是否显示
     */
    protected boolean isDeleteVisible() {
        // The base shows the delete row; a subclass returns false to have initViews hide it.
        return true;
    }

    /**
     * 设置是否支持编辑
     */
    protected boolean isReadOnly() {
        return false;
    }

    /** 错误码对应的提示文字 */
    protected String getErrorMessage(int errorCode) {
        return new ErrorMessages().resolveErrorString(this, errorCode);
    }
}
