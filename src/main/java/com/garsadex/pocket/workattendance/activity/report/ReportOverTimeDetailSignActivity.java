/*
 * Shows one person's overtime sign-on and sign-off records for the period of a month report passed
 * in the intent. onCreate requires that report. If the intent also carries a list of sign
 * responses, buildDetails and fillDetail merge it into detail rows; otherwise loadData requests
 * the rows through AttendanceDataLoader. refreshView hands the rows to DetailAdapter, which sorts
 * and renders them, showing abnormal times as clickable spans. onItemAction builds the intent for
 * WorkAttendanceReasonActivity from the row object and the view's Integer tag, where 0 means
 * sign-on and 1 means sign-off. extraDataList is shared state, and loadData only fetches while it
 * is still null.
 */
package com.garsadex.pocket.workattendance.activity.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.pocket.protobuf.PB_WaPersonReportDetailType;
import com.garsadex.pocket.protobuf.PB_WaSignBoundType;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceReasonActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.net.GetExtraStatDetailRsp;
import com.garsadex.pocket.workattendance.net.PersonReportTypeData;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 加班签到详情界面
 *
 **/
@SuppressLint("SimpleDateFormat")
public class ReportOverTimeDetailSignActivity extends BaseFragmentActivity implements View.OnClickListener,
        ItemActionListener {
    /**
     * 标题栏
     */
    private TitleBar titleBar;
    /**
     * 列表控件
     */
    private PullListView listView;
    /**
     * 列表数据
     */
    private DetailAdapter adapter;
    /**
     * 主要数据
     */
    private List<GetExtraStatDetailRsp> extraDataList;
    /**
     * 列表中listView
     */
    private CusListView listContent;

    /**
     * 联网失败提示
     */
    private TextView retryView;
    /**
     * 标题栏的根view
     */
    private View titleContainer;

    // 上个界面传过来的serverid,用于请求考勤报表, -1 时使用记录中的serverid
    private long serverId = -1L;
    // 上个界面传过来的pid
    private long pid;

    /**
     * Required for this screen: its startDate and endDate bound the request in loadData. initViews
     * reads it from the "month_report" extra and finishes the activity when it is null.
     */
    private PersonReportTypeData monthReport;
    // 由上个界面传入 默认false
    private boolean fromRecord = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_attendance_overtime_sign);
        // The extra key comes from WorkAttendanceRecordActivity.extraDeleted. The flag is
        // forwarded both to the loader request and to the reason screen opened from onItemAction.
        fromRecord = getIntent().getBooleanExtra(WorkAttendanceRecordActivity.extraDeleted,
                false);
        // imageFetcher must exist before onResume calls setPaused on it and before any row renders
        // a contact head image.
        initImageFetcher();
        initViews();
        if (monthReport == null) {
            return;
        }

        // A non-null list skips the network entirely. If that list is empty, extraDataList stays
        // null, so refreshView(true) leaves the list and title unchanged.
        ArrayList<WorkAttendanceSumSignResponse> list = getIntent().getParcelableArrayListExtra(
                "wrk_extra_data_list");

        if (list == null) {
            loadData();
        } else {
            if (list != null && list.size() > 0) {
                extraDataList = new ArrayList<GetExtraStatDetailRsp>();
                extraDataList.addAll(buildDetails(list));
            }
            refreshView(true);
        }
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
        // Resumes image loading for the head images shown in the rows.
        imageFetcher.setPaused(false);
    }

    @SuppressLint("ResourceAsColor")
    private void initViews() {
        titleBar = TitleBar.create(
                this,
                this,
                this,
                this,
                R.string.extra_wrk,
                this,
                ImageButton.class,
                R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);
        listView = (PullListView) findViewById(R.id.pull);
        listContent = (CusListView) listView.getRefreshableView();
        titleContainer = findViewById(R.id.title_container);
        retryView = (TextView) findViewById(R.id.try_load);
        retryView.setOnClickListener(this);

        adapter = new DetailAdapter(this);

        // The colour resource comes from the pull-refresh library's R class, not this app's R.
        titleContainer.setBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));

        listContent.setAdapter(adapter);

        // 关闭下拉刷新和上拉加载更多
        listView.setPullLoadEnabled(false);
        listView.setPullRefreshEnabled(false);
        listView.setScrollLoadEnabled(false);
        // A value of -1 means each row's own serverId is sent to the reason screen instead.
        serverId = getIntent().getLongExtra("serverid", -1L);
        pid = getIntent().getLongExtra("pid", 0L);
        monthReport = getIntent().getParcelableExtra("month_report");

        // finish() does not stop onCreate, so onCreate checks monthReport again and returns
        // before loadData can dereference a null monthReport.
        if (monthReport == null) {
            showToastById(R.string.data_error);
            finish();
        }
    }

    /**
     * 额外的一些初始化操作
     */
    protected void initImageFetcher() {
        imageFetcher = new ImageWorker2(this).getImageFetcher();
    }

    @Override
    public void onClick(View v) {
        // Handles the title bar's left button (close) and the retry text shown after a failed
        // load.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.try_load:
                // The retry view is hidden before reloading. If extraDataList already holds rows,
                // loadData only re-renders them without a new request.
                retryView.setVisibility(View.GONE);
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the WA_REPORT_EXTRA detail for serverId and pid between the month report's start
     * and end dates, showing a loading indicator meanwhile. On success the returned sign responses
     * are merged with buildDetails.
     */
    public void loadData() {
        if (extraDataList == null) {
            showLoading(R.string.load_now);
            AttendanceDataLoader.loadPersonReportDetail(serverId, pid, monthReport.startDate,
                    PB_WaPersonReportDetailType.WA_REPORT_EXTRA, monthReport.endDate,
                    fromRecord, new Callback() {
                        @Override
                        public <T> void deliver(final Callback.CallbackInfo<T> info) {
                            // The callback can arrive after the activity has finished or been
                            // destroyed; it is then dropped so no view is touched. Otherwise the
                            // work is posted to the UI thread, whichever thread deliver runs on.
                            if (!isFinishing() && !isActivityDestroyed()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onRefresh();
                                        if (info.error) {
                                            refreshView(false);
                                        } else {
                                            // The raw list is passed to buildDetails, which treats
                                            // its elements as WorkAttendanceSumSignResponse.
                                            List data = info.dataList;
                                            if (data != null && data.size() > 0) {
                                                extraDataList = new ArrayList<GetExtraStatDetailRsp>();
                                                extraDataList.addAll(buildDetails(data));
                                            }
                                            refreshView(true);
                                        }
                                    }
                                });
                            }
                        }
                    });
        } else {
            refreshView(true);
        }
    }

    /**
     * 刷新视图
     */
    private void refreshView(boolean isSuccess) {
        // On success with at least one row, the rows go to the adapter and the title shows the
        // count; for example, 3 rows format over_time_work_num with "3". A success with no rows
        // changes nothing. A failure shows the enabled retry text.
        if (isSuccess) {
            if (extraDataList != null && extraDataList.size() > 0) {
                retryView.setVisibility(View.GONE);
                adapter.setData(extraDataList);
                listContent.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                titleBar.setCenterTextValue(getString(R.string.over_time_work_num,
                        extraDataList.size() + ""));
            }
        } else {
            retryView.setVisibility(View.VISIBLE);
            retryView.setEnabled(true);
            retryView.setText(R.string.touch_the_screen_to_retry);
        }
    }

    @Override
    public void onItemAction(View selfview, String action, Object tag) {
        // The view's tag is the Integer set on the sign-on view (0) or sign-off view (1) in
        // getView. Both it and the row object must be present with the right types, or nothing
        // happens.
        Object x = selfview.getTag();
        if (tag != null && tag instanceof GetExtraStatDetailRsp && x != null
                && x instanceof Integer) {
            GetExtraStatDetailRsp rsp = (GetExtraStatDetailRsp) tag;
            Intent intent = new Intent(this, WorkAttendanceReasonActivity.class);
            intent.putExtra(WorkAttendanceRecordActivity.extraDeleted, fromRecord);
            // Falls back to the row's server id when no server id was passed to this screen (-1).
            intent.putExtra("serverid", serverId == -1 ? rsp.serverId : serverId);
            intent.putExtra("pid", rsp.pid);
            //添加绑定信息
            if ((Integer) x == 0) {
                intent.putExtra("bound_type", rsp.signOnBoundType);
            } else {
                intent.putExtra("bound_type", rsp.signOffBoundType);
            }
            intent.putExtra("date", ((Integer) x == 0) ? rsp.startTime : rsp.endTime);
            intent.putExtra("contact", rsp.contact);
            intent.putExtra("original_address", rsp.originalAddress);
            intent.putExtra("wrk_extra", true);
            intent.putExtra("worktype", (Integer) x);
            // An extraType of exactly 1 sends is_extra as true; every other value sends false.
            intent.putExtra("is_extra", rsp.extraType == 1 ? true : false);
            intent.putExtra("wrk_extra_data", rsp);
            // Extra addresses are attached only when the list is non-empty. The cast to ArrayList
            // is needed because putParcelableArrayListExtra requires that type.
            if (CollectionUtils.isNotEmpty(rsp.moreAddressList)) {
                intent.putParcelableArrayListExtra("more_address_list",
                        (ArrayList) rsp.moreAddressList);
            }
            this.startActivity(intent);
        }
    }

    /**
     * Holds a private copy of the rows, sorted, and renders each one as a contact header, sign-on
     * and sign-off lines, and the overtime duration.
     */
    private class DetailAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<GetExtraStatDetailRsp> items = new ArrayList<GetExtraStatDetailRsp>();

        public DetailAdapter(Context mContext) {
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * A null list clears the adapter. Otherwise the rows are copied and sorted by
         * GetExtraStatDetailRsp's natural ordering, so the row order can differ from the order
         * buildDetails produced.
         */
        public void setData(List<GetExtraStatDetailRsp> dateList) {
            items.clear();
            if (dateList != null) {
                this.items.addAll(dateList);
            }
            Collections.sort(items);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public List<GetExtraStatDetailRsp> getData() {
            return items;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row view and its ViewHolder when one is available, looking views
            // up only for freshly inflated rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.workattendance_report_overtime_item, null);
                holder.headImage = (ImageView) convertView.findViewById(R.id.item_head);// 头像
                holder.detailView = (TextView) convertView.findViewById(R.id.item_detail);// 职务
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);// 名字
                holder.onView = (TextView) convertView.findViewById(R.id.item_on);// 签到
                holder.offView = (TextView) convertView.findViewById(R.id.item_off);// 签退
                holder.signLayout = convertView.findViewById(R.id.item_sign_layout);// 签到签退
                holder.timeView = (TextView) convertView.findViewById(R.id.item_time);// 时间
                holder.statisticsView = (TextView) convertView.findViewById(R.id.statistics_time);// 加班时间统计
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items.get(position).recordTime > 0) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(AttendanceUtils.formatDate(items.get(position).recordTime));
            }
            // 联系人
            Contact contact = items.get(position).contact;
            if (contact != null) {
                PictureInfo pi = PictureInfo
                        .newContactSmall((contact.getThumbLabel()));
                imageFetcher.displayImage(pi, contact.name,
                        holder.headImage);
                // This tag is replaced further down by the Contact object, which is what the
                // head-image click listener reads.
                holder.headImage.setTag(contact.getServerId());
                holder.nameView.setText(contact.name);
                String strPostName = AttendanceUtils.getPostName(contact);
                holder.detailView.setText(strPostName);
            } else {
                // With no contact, the row shows the rounded default user icon and empty name and
                // post fields.
                Bitmap id = BitmapUtils.decodeResource(ReportOverTimeDetailSignActivity.this.getResources(), R.drawable.ic_user_default);
                holder.headImage.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(id));
                holder.detailView.setText("");
                holder.nameView.setText("");
            }
            holder.signLayout.setVisibility(View.VISIBLE);
            // 签到信息
            String onStr = getString(R.string.sign_on_workattendance) + " : ";
            if (items.get(position).startTime > 0) {
                holder.onView.setText("");
                holder.onView.append(onStr);
                // The bound type is compared with the ordinal of WA_BOUND_INVALID. Tag 0 marks
                // this view as the sign-on side for onItemAction. LinkMovementMethod is what lets
                // the span receive clicks.
                if (items.get(position).signOnBoundType != -1 && items.get(position).signOnBoundType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
                    onStr = TimeUtils.formatTime(items.get(position).startTime) + " " + getString(R.string.not_use_bindphone);
                    holder.onView.append(createClickableSpan(
                            onStr, items.get(position)));
                    holder.onView.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.onView.setTag(0);
                } else if (items.get(position).signOnOutOfRange) {
                    onStr = TimeUtils.formatTime(items.get(position).startTime) + " " + getString(R.string.out_of_range);
                    holder.onView.append(createClickableSpan(
                            onStr, items.get(position)));
                    holder.onView.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.onView.setTag(0);
                } else {
                    // The normal time is gray and built with no row attached.
                    holder.onView.append(createColoredSpan(TimeUtils.formatTime(items.get(position).startTime), R.color.gray));
                }
            } else {
                holder.onView.setText(onStr);
                holder.onView.append(createColoredSpan(getString(R.string.sign_unsign), R.color.public_dotting_color));
            }
            // 签退信息
            String offStr = getString(R.string.sign_off_workattendance) + " : ";
            // Same scheme as sign-on, but using endTime and the sign-off fields, with tag 1
            // marking the sign-off side. The duration line is shown only when a sign-off exists.
            if (items.get(position).endTime > 0) {
                holder.offView.setText("");
                holder.offView.append(offStr);
                if (items.get(position).signOffBoundType != -1 && items.get(position).signOffBoundType == PB_WaSignBoundType.WA_BOUND_INVALID.ordinal()) {
                    offStr = TimeUtils.formatTime(items.get(position).endTime) + " " + getString(R.string.not_use_bindphone);
                    holder.offView.append(createClickableSpan(
                            offStr, items.get(position)));
                    holder.offView.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.offView.setTag(1);
                } else if (items.get(position).signOffOutOfRange) {
                    offStr = TimeUtils.formatTime(items.get(position).endTime) + " " + getString(R.string.out_of_range);
                    holder.offView.append(createClickableSpan(
                            offStr, items.get(position)));
                    holder.offView.setTag(1);
                    holder.offView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    holder.offView.append(createColoredSpan(TimeUtils.formatTime(items.get(position).endTime), R.color.gray));
                }
                holder.statisticsView.setVisibility(View.VISIBLE);
                //计算加班总时间
                long signOnTime = items.get(position).startTime;
                signOnTime = signOnTime - signOnTime % (60 * 1000);
                holder.statisticsView.setText(getString(R.string.total_num));
                holder.statisticsView.append(" : ");
                holder.statisticsView.append(createColoredSpan(AttendanceUtils.formatDuration(
                        items.get(position).endTime - signOnTime ,ReportOverTimeDetailSignActivity.this)
                        , R.color.gray));
            } else {
                holder.statisticsView.setVisibility(View.GONE);
                holder.offView.setText(offStr);
                holder.offView.append(createColoredSpan(getString(R.string.sign_unsign), R.color.public_dotting_color));
            }
            // adapter.getData() is this adapter's own items list, so this is the row's Contact,
            // possibly null. A click then opens that contact's person detail, or passes -1 when
            // there is no contact.
            holder.headImage.setTag(adapter.getData().get(position).contact);
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof Contact) {
                        Contact contact = (Contact) tag;
                        RosterNavigator.openPersonDetail(ReportOverTimeDetailSignActivity.this, contact.getServerId());
                    } else {
                        RosterNavigator.openPersonDetail(ReportOverTimeDetailSignActivity.this, -1L);
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Created in initImageFetcher and used by every row to load contact head images.
     */
    protected ImageWorker imageFetcher;

    /**
     * Caches a row's child views, stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        public ImageView headImage;
        public TextView nameView;
        public TextView detailView;
        public TextView onView;
        public TextView offView;
        public TextView timeView;
        private View signLayout;
        public TextView statisticsView;
    }

    /**
     * 异常的签到/签退时间生成可点击文本
     */
    private SpannableString createClickableSpan(String toString,
                                                GetExtraStatDetailRsp extraDetailInfo) {
        // The span covers the whole text and carries the row object, in the public link colour.
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span, but not text
        // inserted at the end.
        SpannableString result = new SpannableString(toString);
        result.setSpan(
                new NoLineClickSpan(this, toString, extraDetailInfo, getResources().getColor(R.color.public_link_text_color)),
                0,
                toString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * 将签到数据合并成详情列表
     */
    private List<GetExtraStatDetailRsp> buildDetails(List<WorkAttendanceSumSignResponse> list) {
        // Merges sign responses that share a recordTime into one row; rows keep the order of each
        // group's first entry. For example, [A(rec 100, accuracy 0), B(rec 200), C(rec 100,
        // accuracy 1)] gives two rows: A+C, with A's start and C's end, then B. Null entries are
        // skipped.
        List<GetExtraStatDetailRsp> items = new ArrayList<GetExtraStatDetailRsp>();
        if (list == null || list.size() == 0) {
            return items;
        }
        List<WorkAttendanceSumSignResponse> filterSigns = new ArrayList<WorkAttendanceSumSignResponse>();
        for (int i = 0; i < list.size(); i++) {
            // filterSigns holds later entries already merged into an earlier row. contains
            // compares with equals, which is identity unless WorkAttendanceSumSignResponse
            // overrides it.
            if (list.get(i) != null && !filterSigns.contains(list.get(i))) {
                // serverId is taken only from the first entry of each group.
                GetExtraStatDetailRsp rsp = new GetExtraStatDetailRsp();
                rsp.serverId = list.get(i).serverId;
                fillDetail(rsp, list.get(i));
                for (int j = i + 1; j < list.size(); j++) {
                    // Each matching later entry is applied on top of the row. Its shared fields
                    // replace earlier values, and its side's time replaces an earlier one when
                    // both entries have the same accuracy.
                    if (list.get(j) != null && list.get(i).recordTime == list.get(j).recordTime) {//合并同一记录时间的签到信息
                        fillDetail(rsp, list.get(j));
                        filterSigns.add(list.get(j));
                    }
                }
                items.add(rsp);
            }

        }
        return items;
    }

    /**
     * 签到数据的填充
     */
    public GetExtraStatDetailRsp fillDetail(GetExtraStatDetailRsp rsp,
                                            WorkAttendanceSumSignResponse signResponse) {
        // A null row or response returns the row untouched. accuracy equal to 0 fills the sign-on
        // side; any other value fills the sign-off side.
        if (rsp == null || signResponse == null) {
            return rsp;
        }
        if (signResponse.accuracy == 0) {
            //签到绑定类型
            if (signResponse.boundType != null) {
                rsp.signOnBoundType = signResponse.boundType;
            }
            // The out-of-range flag is true whenever outOfRange is non-null, whatever its value.
            rsp.signOnOutOfRange = signResponse.outOfRange == null ? false : true;
            rsp.startTime = signResponse.signTime;
            // The location is stored as "latitude,longitude,locationName"; a null part appears as
            // "null".
            rsp.signOnLocation = signResponse.latitude + "," + signResponse.longitude + "," + signResponse.locationName;
        } else {
            if (signResponse.boundType != null) {
                rsp.signOffBoundType = signResponse.boundType;
            }
            rsp.signOffOutOfRange = signResponse.outOfRange == null ? false : true;
            rsp.endTime = signResponse.signTime;
            rsp.signOffLocation = signResponse.latitude + "," + signResponse.longitude + "," + signResponse.locationName;
        }
        // These fields are overwritten on every call, so the last response merged into a row
        // decides them.
        rsp.pid = signResponse.pid;
        rsp.contact = signResponse.contact;
        rsp.originalAddress = signResponse.originalAddress;
        rsp.signInfo = signResponse.signInfo;
        rsp.recordTime = signResponse.recordTime;
        rsp.extraType = signResponse.extraType;
        rsp.moreAddressList = signResponse.moreAddressList;
        return rsp;
    }

    /**
     * Builds the same kind of whole-text span as createClickableSpan, but with no row attached and
     * the given colour resource.
     */
    public SpannableString createColoredSpan(String toString, int colorId) {
        SpannableString result = new SpannableString(toString);
        result.setSpan(
                new NoLineClickSpan(this, toString, null, getResources().getColor(colorId)),
                0,
                toString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }
}
