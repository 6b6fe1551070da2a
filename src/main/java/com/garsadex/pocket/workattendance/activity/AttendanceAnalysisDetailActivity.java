/*
 * Shows one day's attendance summaries as a two-layout list of WaDaDateSum items: each itemType 0
 * summary gets a single overtime-compensation counter, and every other summary gets a grid of
 * per-category counts. Pages come from AttendanceDataLoader.loadDateSums, which receives the date
 * from the launching intent and the serverId of the last loaded item. Rows are bound through the
 * two holder classes: each count is shown with a colored bar, and each row gets a click handler
 * that maps a numeric sign-type code to one of the open* methods. Those methods start detail
 * activities, passing the same date plus the summary's serverId and a count as extras.
 * selectedDate is the only state shared across methods; it is read before the title is built and
 * is put into every intent.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.overtime.WorkAttendanceOverTimeDetailSignActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.pojo.WaDaDateSum;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 每日考勤信息
 */
public class AttendanceAnalysisDetailActivity extends BaseListTemplateNetActivity {
    /**
     * Epoch-style time value taken from the "date" extra, or -1 when the extra is absent. It
     * drives the title text, the loader query and the "date" extra of every intent this activity
     * starts.
     */
    private long selectedDate;

    /**
     * Array handed to the base class's title bar setup: a back ImageButton using the new_back_btn
     * drawable, placed at the LEFT_MARKER position.
     */
    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    /**
     * Reads the date from the activity's own intent rather than the parameter, then lets the base
     * class parse the rest.
     */
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        selectedDate = getIntent().getLongExtra("date", -1);
        return super.parseIntentExtras(intent);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.attendance_everyday_analysis_detail);
    }

    /**
     * The title is rebuilt on every resume from selectedDate using the month_day_week pattern
     * string and TimeUtils' time zone.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        String title = TimeUtils.formatTime(selectedDate, getString(R.string.month_day_week), TimeUtils.getTimeZone());
        titleBar.setCenterText(title);
    }

    /**
     * A transparent list selector means a tapped row shows no highlight, so only the inner row
     * layouts, which carry their own click listeners, react to taps.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        getListView().setSelector(R.color.transparent);
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    /**
     * The key returned here is what the base class later passes back as lastItemKey to
     * newPageResult, so it must be a Long or null.
     */
    @Override
    protected Object getItemKey(@NonNull Object item) {
        WaDaDateSum sum = (WaDaDateSum) item;
        return getSummaryKey(sum);
    }

    /**
     * Subclasses may override this, but newPageResult casts the key to Long, so any other key type
     * would throw a ClassCastException on the next page load.
     */
    protected Object getSummaryKey(@NonNull WaDaDateSum summary) {
        return summary.serverId;
    }

    /**
     * The first page has no previous key, so 0 is sent. Later pages send the serverId of the last
     * loaded item, for example 1052 when the list ends with the summary whose serverId is 1052.
     * The fixed 4 is passed through to the loader unchanged.
     */
    @Override
    protected BaseListTemplateNetActivity<WaDaDateSum>.TaskResult newPageResult(Object lastItemKey) {
        Callback.CallbackInfo info = AttendanceDataLoader.loadDateSums(selectedDate, lastItemKey == null ? 0 : (Long) lastItemKey, 4);
        return new TaskResult(info.error, info.errorCode, info.dataList);
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.no_data);
    }

    /**
     * itemType 0 maps to view type 0 (the overtime-compensation row), and every other itemType
     * maps to 1 (the full count grid). Both values must stay below getViewTypeCount2 so the list
     * can recycle rows by type.
     */
    @Override
    public int getItemViewType2(int position) {
        WaDaDateSum summary = (WaDaDateSum) getItem2(position);
        return summary.itemType == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount2() {
        return 2;
    }

    /**
     * Reuses the holder stored in the view's tag when a recycled view is supplied; otherwise it
     * inflates the layout for the row's type. It then rebinds every count, color and listener from
     * the current summary, so nothing from a recycled row's previous item survives.
     */
    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        final WaDaDateSum sum = (WaDaDateSum) getItem2(position);

        AttendanceItemHolder holder = null;
        ExtraRestItemHolder restItemHolder = null;
        int viewType = getItemViewType2(position);
        // Only a fresh view is inflated and tagged. Because the list recycles by view type, a
        // non-null convertView already carries the holder class that matches viewType.
        if (convertView == null) {
            if (viewType == 0) {
                convertView = LayoutInflater.from(this).inflate(R.layout.view_attendance_analysis_item_extra,
                        parent, false);
                restItemHolder = new ExtraRestItemHolder(convertView);
                convertView.setTag(restItemHolder);
            } else if (viewType == 1) {
                convertView = LayoutInflater.from(this).inflate(R.layout.view_attendance_analysis_item,
                        parent, false);
                holder = new AttendanceItemHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            if (viewType == 0) {
                restItemHolder = (ExtraRestItemHolder) convertView.getTag();
            } else if (viewType == 1) {
                holder = (AttendanceItemHolder) convertView.getTag();
            }
        }
        // The compensation row resizes its root layout, shows the group names and one count.
        if (viewType == 0) {
            adjustItemHeight(restItemHolder.rootLayout, this);
            restItemHolder.titleText.setText(distinct(sum.groupIds));
            // A positive count uses the main color for both the number and its bar, while 0 shows
            // the literal "0" in the disabled color. This mirrors bindCountView for a single
            // field.
            if (sum.extraWorkNumber > 0) {
                restItemHolder.extraRestNumber.setText(String.valueOf(sum.extraWorkNumber));
                restItemHolder.extraRestView.setBackgroundResource(R.color.public_color_main);
                restItemHolder.extraRestNumber.setTextColor(getResources().getColor(R.color.public_color_main));
            } else {
                restItemHolder.extraRestNumber.setText("0");
                restItemHolder.extraRestView.setBackgroundResource(R.color.public_button_disable);
                restItemHolder.extraRestNumber.setTextColor(getResources().getColor(R.color.public_button_disable));
            }
            // The listener is replaced on every bind and captures this row's sum. A tap opens the
            // detail page only when the captured extraWorkNumber is above zero.
            restItemHolder.extraRestLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sum.extraWorkNumber > 0) {
                        openOverTimeDetail(sum);
                    }
                }
            });
        } else if (viewType == 1 && sum != null) {
            // The counts are copied into finals so the listeners created below capture the values
            // as they were at bind time.
            List<Long> title = sum.groupIds;
            final int workNumber = sum.extraWorkNumber;
            final int notWorkNumber = sum.noWorkNumber;
            final int beLeaveEarly = sum.leaveEarlyNumber;
            final int normalNumber = sum.onTimeNumber;
            final int lateNumber = sum.lateNumber;
            final int outNumber = sum.outRangeNumber;
            final int notSignNumber = sum.noSignNumber;
            final int notOutNumber = sum.noOutNumber;
            final int notRangeNumber = sum.noBoundNumber;

            holder.titleText.setText(distinct(title));

            // Each call sets one number/bar pair; the first argument of each pair is the TextView,
            // and the second is the colored bar under it.
            bindCountView(holder.onTimeNumber, holder.onTimeView, normalNumber);
            bindCountView(holder.noSignNumber, holder.noSignView, notSignNumber);
            bindCountView(holder.laterNumber, holder.laterView, lateNumber);
            bindCountView(holder.noOutNumber, holder.noOutView, notOutNumber);
            bindCountView(holder.leaveEarlyNumber, holder.leaveEarlyView, beLeaveEarly);
            bindCountView(holder.noWorkNumber, holder.noWorkView, notWorkNumber);
            bindCountView(holder.outRangeNumber, holder.outRangeView, outNumber);
            bindCountView(holder.extraWorkNumber, holder.extraWorkView, workNumber);
            // The no-bound row is handled separately because it can be hidden entirely and uses
            // its own click target.
            bindNoBoundRow(holder, notRangeNumber, sum);

            // The second argument is the sign-type code routed by openDetailByType. For example, a
            // late count of 3 bound with code 0 leads to openBySignType(sum, 1) when tapped. Code
            // 5 is instead handled directly in bindRowClick.
            bindRowClick(holder.onTimeLayout, 6, sum, normalNumber);
            bindRowClick(holder.noSignLayout, 3, sum, notSignNumber);
            bindRowClick(holder.laterLayout, 0, sum, lateNumber);
            bindRowClick(holder.noOutLayout, 4, sum, notOutNumber);
            bindRowClick(holder.leaveEarlyLayout, 1, sum, beLeaveEarly);
            bindRowClick(holder.noWorkLayout, 9, sum, notWorkNumber);
            bindRowClick(holder.outRangeLayout, 2, sum, outNumber);
            bindRowClick(holder.extraWorkLayout, 5, sum, workNumber);

        }
        return convertView;
    }

    /**
     * A tap does nothing when the count captured at bind time is zero or below. Code 5 goes
     * straight to the overtime sign page; every other code goes through the openDetailByType
     * switch, so a code with no case there also does nothing.
     */
    private void bindRowClick(LinearLayout rowView, final int signType, final WaDaDateSum sum, final int count) {
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 0) {
                    if (signType == 5) {
                        openOverTimeSign(sum);
                    } else {
                        openDetailByType(sum, signType);
                    }
                }
            }
        });
    }

    /**
     * A positive count shows the number in the main color with a main-colored bar; zero or a
     * negative count shows "0" and uses the disabled color for both.
     */
    private void bindCountView(TextView numberView, View bottomLine, int count) {
        if (count > 0) {
            numberView.setText(String.valueOf(count));
            bottomLine.setBackgroundResource(R.color.public_color_main);
            numberView.setTextColor(getResources().getColor(R.color.public_color_main));
        } else {
            numberView.setText("0");
            numberView.setTextColor(getResources().getColor(R.color.public_button_disable));
            bottomLine.setBackgroundResource(R.color.public_button_disable);
        }
    }

    /**
     * The row appears when there is a positive no-bound count or when noBoundFlag is 1. A zero
     * count with the flag set shows a disabled "0" that does not respond to taps.
     */
    private void bindNoBoundRow(AttendanceItemHolder holder, final int notRangeNumber, final WaDaDateSum sum) {
        // For example, notRangeNumber 0 with noBoundFlag 1 takes the visible branch but falls into
        // its inner else, while notRangeNumber 0 with noBoundFlag 0 hides the row.
        if (notRangeNumber > 0 || sum.noBoundFlag == 1) {
            holder.noBoundLayout.setVisibility(View.VISIBLE);
            if (notRangeNumber > 0) {
                holder.noBoundNumber.setTextColor(getResources().getColor(R.color.public_color_main));
                holder.noBoundNumber.setText(String.valueOf(notRangeNumber));
                holder.noBoundView.setBackgroundResource(R.color.public_color_main);
                // Only a positive count installs a listener. The zero branch clears it, so a
                // recycled view keeps no listener from before.
                holder.noBoundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetailPage(sum);
                    }
                });
            } else {
                holder.noBoundLayout.setOnClickListener(null);
                holder.noBoundNumber.setText(String.valueOf(notRangeNumber));
                holder.noBoundNumber.setTextColor(getResources().getColor(R.color.public_button_disable));
                holder.noBoundView.setBackgroundResource(R.color.public_button_disable);
            }
        } else {
            // The hidden branch also resets the bar color and hides the divider line, so a
            // recycled view does not show the previous item's state.
            holder.noBoundLayout.setVisibility(View.GONE);
            holder.noBoundView.setBackgroundResource(R.color.public_button_disable);
            holder.lineView.setVisibility(View.GONE);
            holder.noBoundNumber.setText(String.valueOf(notRangeNumber));
        }
    }

    /**
     * Builds the row title from group ids. An empty or null list gives the no_title string. A
     * single id equal to 1 gives the all_member string. Any other list gives the names delivered
     * through GroupService2.loadGroup callbacks, joined by "、".
     */
    private String distinct(List<Long> persons) {
        final StringBuilder sb = new StringBuilder();
        String result;
        final GroupService2 groupService = new GroupService2();
        // CollectionUtils.isNotEmpty is expected to treat both null and empty lists as empty, so
        // both reach the no_title branch.
        if (CollectionUtils.isNotEmpty(persons)) {
            // The Long element is unboxed before the comparison with 1, so this compares values,
            // not references.
            if (persons.size() == 1 && persons.get(0) == 1) {
                result = getString(R.string.all_member);
            } else {
                // Each callback appends a name only when its info.error is false, so ids whose
                // load reports an error are skipped from the title.
                for (Long gid : persons) {
                    groupService.loadGroup(gid, new Callback() {
                        @Override
                        public <T> void deliver(Callback.CallbackInfo<T> info) {
                            if (!info.error) {
                                Group item = (Group) info.data;
                                sb.append(item.getName());
                                sb.append("、");
                            }
                        }
                    });
                }
                // 去掉末尾的分隔符
                if (sb.length() > 0) {
                    // The separator "、" is one char, so dropping one char removes it; for example,
                    // "Alpha、Beta、" becomes "Alpha、Beta". The check avoids setLength(-1) when no
                    // name was appended.
                    sb.setLength(sb.length() - 1);
                }
                // The text is read right after the loop, so it holds only the names the callbacks
                // appended by that point.
                result = sb.toString();
            }
        } else {
            result = getString(R.string.no_title);
        }
        return result;
    }

    /**
     * Maps a row's sign-type code to a target page: 0 and 1 go through openBySignType with types 1
     * and 5, 2 opens the out-range page, 3 the unsigned list, 4 the leave-early list, 5 the
     * overtime sign page, 6 the no-out list and 9 the no-work list. Any other code does nothing.
     */
    private void openDetailByType(WaDaDateSum sum, int signType) {
        switch (signType) {
            case 0:
                openBySignType(sum, 1);
                break;
            case 1:
                openBySignType(sum, 5);
                break;
            case 2:
                openOutRangePage(sum);
                break;
            case 3:
                openPersonList(sum);
                break;
            case 4:
                openLeaveEarlyList(sum);
                break;
            case 5:
                openOverTimeSign(sum);
                break;
            case 6:
                openNoOutList(sum);
                break;
            case 9:
                openNoWorkList(sum);
                break;
        }
    }

    /**
     * waSignType 0 targets AttendanceAnalysisTwoActivity with wa_type 8 and action_type 7, and
     * waSignType 1 targets AttendanceAnalysisNoBoundTwoActivity. For any other waSignType no class
     * is set on the intent. The date, serverid and noBoundNumber extras are added in every case.
     */
    private void openDetailPage(WaDaDateSum sum) {
        Intent intent = new Intent();
        if (sum.waSignType == 0) {
            intent.setClass(this, AttendanceAnalysisTwoActivity.class);
            intent.putExtra("wa_type", 8);
            intent.putExtra("action_type", 7);
        }
        if (sum.waSignType == 1) {
            intent.setClass(this, AttendanceAnalysisNoBoundTwoActivity.class);
        }
        intent.putExtra("date", selectedDate);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("person_number", sum.noBoundNumber);
        startActivity(intent);
    }

    /**
     * The out-range page gets the waSignType itself instead of having it branch here, along with
     * the total out-range count.
     */
    private void openOutRangePage(WaDaDateSum sum) {
        Intent intent = new Intent(this, AttendanceAnalysisOutRangeActivity.class);
        intent.putExtra("total_number", sum.outRangeNumber);
        intent.putExtra("date", selectedDate);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("wa_sign_type", sum.waSignType);
        startActivity(intent);
    }

    /**
     * waSignType 0 leads to the reason list, and 1 leads to the two-activity page. Any other value
     * opens nothing, so the tap is ignored.
     */
    private void openBySignType(WaDaDateSum sum, int type) {
        if (sum.waSignType == 0) {
            openReasonList(type, sum);
        } else if (sum.waSignType == 1) {
            openTwoActivityByType(type, sum);
        }
    }

    /**
     * Type 1 sends the late count with action_type 5 and wa_type 0, and type 5 sends the
     * leave-early count with action_type 6 and wa_type 1. Other types send only serverid and date.
     */
    private void openTwoActivityByType(int signType, WaDaDateSum sum) {
        Intent intent = new Intent(this, AttendanceAnalysisTwoActivity.class);
        if (signType == 1) {
            intent.putExtra("person_number", sum.lateNumber);
            intent.putExtra("action_type", 5);
            intent.putExtra("wa_type", 0);
        } else if (signType == 5) {
            intent.putExtra("action_type", 6);
            intent.putExtra("person_number", sum.leaveEarlyNumber);
            intent.putExtra("wa_type", 1);
        }
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("date", selectedDate);
        startActivity(intent);
    }

    /**
     * The sign type is passed as extra_workattendance_data and selects which count becomes
     * wrk_num: lateNumber for 1 and leaveEarlyNumber for 5. The gid extra is the int 0 here, while
     * openOverTimeSign passes 0L, so a reader using getLongExtra would not see this one.
     */
    private void openReasonList(int signType, WaDaDateSum sum) {
        Intent intent = new Intent(this, WorkattendanceReasonList.class);
        intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, false);
        intent.putExtra("extra_workattendance_data", signType);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("date", selectedDate);
        intent.putExtra("gid", 0);
        intent.putExtra("is_twice", false);
        intent.putExtra("serverid", sum.serverId);
        if (signType == 1) {
            intent.putExtra("wrk_num", sum.lateNumber);
        } else if (signType == 5) {
            intent.putExtra("wrk_num", sum.leaveEarlyNumber);
        }
        startActivity(intent);
    }

    //未签人员
    private void openPersonList(WaDaDateSum sum) {
        // The target class depends on waSignType (0 or 1), while the extras are the same for both:
        // action_type 0, wa_type 3 and the unsigned count.
        Intent intent = new Intent();
        if (sum.waSignType == 0) {
            intent.setClass(this, AttendanceAnalysisPersonListActivity.class);
        } else if (sum.waSignType == 1) {
            intent.setClass(this, AttendanceAnalysisTwoActivity.class);
        }
        intent.putExtra("action_type", 0);
        intent.putExtra("person_number", sum.noSignNumber);
        intent.putExtra("wa_type", 3);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("date", selectedDate);
        startActivity(intent);
    }

    /**
     * Follows the same waSignType split as openPersonList, with action_type 1 and wa_type 4. The
     * person_number extra is filled from noOutNumber.
     */
    private void openLeaveEarlyList(WaDaDateSum sum) {
        Intent intent = new Intent();
        if (sum.waSignType == 0) {
            intent.setClass(this, AttendanceAnalysisPersonListActivity.class);
        } else if (sum.waSignType == 1) {
            intent.setClass(this, AttendanceAnalysisTwoActivity.class);
        }
        intent.putExtra("action_type", 1);
        intent.putExtra("wa_type", 4);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("date", selectedDate);
        intent.putExtra("person_number", sum.noOutNumber);
        startActivity(intent);
    }

    //准时人数
    private void openNoOutList(WaDaDateSum sum) {
        // Always opens the person list regardless of waSignType, sending the on-time count with
        // action_type 3 and wa_type 6.
        Intent intent = new Intent(this, AttendanceAnalysisPersonListActivity.class);
        intent.putExtra("action_type", 3);
        intent.putExtra("person_number", sum.onTimeNumber);
        intent.putExtra("wa_type", 6);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("date", selectedDate);
        startActivity(intent);
    }

    /**
     * Always opens the person list, sending the no-work count with action_type 2 and wa_type 9.
     */
    private void openNoWorkList(WaDaDateSum sum) {
        Intent intent = new Intent(this, AttendanceAnalysisPersonListActivity.class);
        intent.putExtra("action_type", 2);
        intent.putExtra("person_number", sum.noWorkNumber);
        intent.putExtra("wa_type", 9);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("date", selectedDate);
        startActivity(intent);
    }

    //加班打卡
    private void openOverTimeSign(WaDaDateSum sum) {
        // Shares its target activity with openOverTimeDetail, but it adds
        // extra_workattendance_data 8, gid 0L and is_extra true, which the compensation path
        // leaves out.
        Intent intent = new Intent(this, WorkAttendanceOverTimeDetailSignActivity.class);
        intent.putExtra("extra_workattendance_data", 8);
        intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, false);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("date", selectedDate);
        intent.putExtra("wrk_num", sum.extraWorkNumber);
        intent.putExtra("gid", 0L);
        intent.putExtra("is_extra", true);
        startActivity(intent);
    }

    //加班补休
    private void openOverTimeDetail(WaDaDateSum sum) {
        // Opened from the compensation row with only the deleted flag, serverid, date and
        // extraWorkNumber. The absence of is_extra is what separates it from openOverTimeSign in
        // the shared target activity.
        Intent intent = new Intent(this, WorkAttendanceOverTimeDetailSignActivity.class);
        intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, false);
        intent.putExtra("serverid", sum.serverId);
        intent.putExtra("date", selectedDate);
        intent.putExtra("wrk_num", sum.extraWorkNumber);
        startActivity(intent);
    }


    /**
     * Holds the views of the full count-grid row, looked up once per inflated view and stored as
     * the view's tag for reuse.
     */
    class AttendanceItemHolder {

        /**
         * Row layouts that receive the click listeners, plus the inner no-bound layout, which is
         * only resized.
         */
        private LinearLayout onTimeLayout;
        private LinearLayout noSignLayout;
        private LinearLayout laterLayout;
        private LinearLayout noOutLayout;
        private LinearLayout leaveEarlyLayout;
        private LinearLayout noWorkLayout;
        private LinearLayout outRangeLayout;
        private LinearLayout extraWorkLayout;
        private LinearLayout noBoundLayout;
        private LinearLayout noBoundSubLayout;

        /**
         * Colored bars under each number, switched between the main and disabled colors by the
         * count.
         */
        private View onTimeView;
        private View noSignView;
        private View laterView;
        private View noOutView;
        private View leaveEarlyView;
        private View noWorkView;
        private View outRangeView;
        private View extraWorkView;
        private View noBoundView;

        /**
         * Divider that bindNoBoundRow hides together with the no-bound row.
         */
        private View lineView;

        /**
         * Number texts that bindCountView and bindNoBoundRow fill with the counts.
         */
        private TextView onTimeNumber;
        private TextView noSignNumber;
        private TextView laterNumber;
        private TextView noOutNumber;
        private TextView leaveEarlyNumber;
        private TextView noWorkNumber;
        private TextView outRangeNumber;
        private TextView extraWorkNumber;
        private TextView noBoundNumber;

        private TextView titleText;

        /**
         * The screen-width adjustment runs once, when the holder is created, so a recycled view
         * keeps the sizes it was given then.
         */
        public AttendanceItemHolder(View view) {
            onTimeLayout = (LinearLayout) view.findViewById(R.id.layout_on_time);
            noSignLayout = (LinearLayout) view.findViewById(R.id.layout_no_sign);
            laterLayout = (LinearLayout) view.findViewById(R.id.layout_later);
            noOutLayout = (LinearLayout) view.findViewById(R.id.layout_no_out);
            leaveEarlyLayout = (LinearLayout) view.findViewById(R.id.layout_leave_early);
            noWorkLayout = (LinearLayout) view.findViewById(R.id.layout_no_work);
            outRangeLayout = (LinearLayout) view.findViewById(R.id.layout_out_range);
            extraWorkLayout = (LinearLayout) view.findViewById(R.id.layout_extra_wrk);
            noBoundLayout = (LinearLayout) view.findViewById(R.id.layout_no_bound);
            noBoundSubLayout = (LinearLayout) view.findViewById(R.id.layout_no_bound_sub);

            onTimeView = view.findViewById(R.id.view_on_time);
            noSignView = view.findViewById(R.id.view_no_sign);
            laterView = view.findViewById(R.id.view_later);
            noOutView = view.findViewById(R.id.view_no_out);
            leaveEarlyView = view.findViewById(R.id.view_leave_early);
            noWorkView = view.findViewById(R.id.view_no_work);
            outRangeView = view.findViewById(R.id.view_out_range);
            extraWorkView = view.findViewById(R.id.view_extra_wrk);
            noBoundView = view.findViewById(R.id.view_no_bound);

            lineView = view.findViewById(R.id.line);

            onTimeNumber = (TextView) view.findViewById(R.id.tv_number_on_time);
            noSignNumber = (TextView) view.findViewById(R.id.tv_number_no_sign);
            laterNumber = (TextView) view.findViewById(R.id.tv_number_later);
            noOutNumber = (TextView) view.findViewById(R.id.tv_number_no_out);
            leaveEarlyNumber = (TextView) view.findViewById(R.id.tv_number_leave_early);
            noWorkNumber = (TextView) view.findViewById(R.id.tv_number_no_work);
            outRangeNumber = (TextView) view.findViewById(R.id.tv_number_out_range);
            extraWorkNumber = (TextView) view.findViewById(R.id.tv_number_extra_wrk);
            noBoundNumber = (TextView) view.findViewById(R.id.tv_number_no_bound);

            titleText = (TextView) view.findViewById(R.id.tv_title);


            applySmallScreenWidth();
        }

        /**
         * Narrow screens, below 640 px wide, get smaller number widths, row heights and side
         * padding. Width 640 or above keeps the layout's own sizes.
         */
        private void applySmallScreenWidth() {
            AttendanceAnalysisDetailActivity activity = AttendanceAnalysisDetailActivity.this;
            int width = ActivityUtils.getScreenSize(activity).x;
            AppLogger.info("width", "width:" + width);
            if (width < 640) {
                applyItemSizes(activity, 38, 48, 10);
            }
        }

        /**
         * All sizes are in dp and converted with DensityUtils.dpToPx per view. For example,
         * numberWidth 38 becomes the minimum width of all nine number texts, and itemPadding 10 is
         * applied to both the left and right padding of every row layout.
         */
        private void applyItemSizes(Context context, int numberWidth, int itemHeight, int itemPadding) {
            onTimeNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));
            noSignNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));
            laterNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));
            noOutNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));
            leaveEarlyNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));
            noWorkNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));
            outRangeNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));
            extraWorkNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));
            noBoundNumber.setMinWidth(DensityUtils.dpToPx(context, numberWidth));

            onTimeLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            onTimeLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
            noSignLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            noSignLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
            laterLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            laterLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
            noOutLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            noOutLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
            leaveEarlyLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            leaveEarlyLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
            noWorkLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            noWorkLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
            outRangeLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            outRangeLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
            extraWorkLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            extraWorkLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
            noBoundSubLayout.setMinimumHeight(DensityUtils.dpToPx(context, itemHeight));
            noBoundSubLayout.setPadding(DensityUtils.dpToPx(context, itemPadding), 0, DensityUtils.dpToPx(context, itemPadding), 0);
        }
    }

    /**
     * Holds the views of the overtime-compensation row. rootLayout is resized on every bind by
     * adjustItemHeight, and the left and right layouts are resized only for small screens.
     */
    class ExtraRestItemHolder {
        private LinearLayout extraRestLayout;
        private LinearLayout leftLayout;
        private LinearLayout rightLayout;
        private LinearLayout rootLayout;

        private TextView extraRestNumber;
        private TextView titleText;

        private View extraRestView;

        public ExtraRestItemHolder(View view) {
            extraRestLayout = (LinearLayout) view.findViewById(R.id.layout_extra_wrk_rest);
            leftLayout = (LinearLayout) view.findViewById(R.id.layout_left);
            rightLayout = (LinearLayout) view.findViewById(R.id.layout_right);
            rootLayout = (LinearLayout) view.findViewById(R.id.root);

            extraRestView = view.findViewById(R.id.view_extra_wrk_rest);
            extraRestNumber = (TextView) view.findViewById(R.id.tv_number_extra_wrk_rest);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            applySmallScreenSize();
        }

        /**
         * This check uses <= 640, so a screen exactly 640 px wide is shrunk here but not in
         * AttendanceItemHolder.
         */
        private void applySmallScreenSize() {
            AttendanceAnalysisDetailActivity activity = AttendanceAnalysisDetailActivity.this;
            int width = ActivityUtils.getScreenSize(activity).x;
            if (width <= 640) {
                extraRestNumber.setMinWidth(DensityUtils.dpToPx(activity, 38.0F));
                leftLayout.setMinimumHeight(DensityUtils.dpToPx(activity, 48.0F));
                leftLayout.setPadding(DensityUtils.dpToPx(activity, 10.0F), 0, DensityUtils.dpToPx(activity, 10.0F), 0);
                rightLayout.setMinimumHeight(DensityUtils.dpToPx(activity, 48.0F));
                rightLayout.setPadding(DensityUtils.dpToPx(activity, 10.0F), 0, DensityUtils.dpToPx(activity, 10.0F), 0);
            }

        }
    }

    /**
     * Sets a fixed height from the screen height instead of wrap_content. For example, a 1920 px
     * screen gives (1920 - 288) / 4 = 408 px on KitKat and later, and (1920 - 248) / 4 = 418 px
     * before that, with integer division. The layout params must already be
     * LinearLayout.LayoutParams, or the cast fails.
     */
    private void adjustItemHeight(LinearLayout item, Context context) {
        Point point = ActivityUtils.getScreenSize(context);
        int realHeight = point.y;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
        int itemHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            itemHeight = (realHeight - 288) / 4;
        } else {
            itemHeight = (realHeight - 288 + 40) / 4;
        }
        params.height = itemHeight;
        item.setLayoutParams(params);
        // Disabling the root layout does not stop the inner extraRestLayout from receiving its own
        // click listener set in createItemView.
        item.setEnabled(false);
    }
}
