/*
 * Binds the rows of a per-user attendance report list, using one of four row layouts chosen by the
 * mode passed to the constructor. getView dispatches on that mode to a builder that inflates a row
 * or reuses one, keeps its child views in a holder stored as the view tag, and fills it from the
 * item at that position. Exception rows go through a chain of binders for times, attachment
 * thumbnails, reason and address. The reason binder reads the image visibility that the attachment
 * binder has just set, so the attachments must be bound first. Address text may arrive later from
 * an asynchronous resolver, which shares the lastAddress field with the binding code.
 */
package com.garsadex.pocket.planwork.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwClockExceptionVo;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwStatUserReportItemVo;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报表适配器
 */
public class PwStatReportAdapter extends BaseListAdapter<PwStatUserReportItemVo> {
    /**
     * Serves as the source of strings, colors and resources. It is also the context used to launch
     * the map screen and the image viewer from click listeners.
     */
    private BaseActivity activity;
 // 当前模式
    private int viewMode;
    /**
     * Used by the no-punch, no-work and work-hour builders. The exception builder inflates through
     * a LayoutInflater taken from the activity instead.
     */
    private final LayoutInflater inflater7;
    /**
     * Loads the attachment thumbnails shown in exception rows; see loadImage.
     */
    private ImageWorker imageFetcher;
    /**
     * Holds the address of the most recently bound exception row, or the latest resolver result.
     * It is one field for the whole adapter, not one per row, and bindExceptionAddress reads it
     * right after assigning it.
     */
    private String lastAddress;

    /**
     * The mode is set only here and is never reassigned in this class. Each builder casts the
     * recycled view's tag to its own holder type, and a fixed mode keeps those types from being
     * mixed within one adapter.
     */
    public PwStatReportAdapter(Context c, BaseActivity baseActivity, List<PwStatUserReportItemVo> data, int mode) {
        super(c, data);
        this.activity = baseActivity;
        this.viewMode = mode;
        inflater7 = LayoutInflater.from(c);
        imageFetcher = new ImageWorker2(c).getImageFetcher();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 按统计类型选择条目视图
        switch (viewMode) {
            case 1:
            case 2:
            case 3:
                return getExceptionView(position, convertView, parent);
            case 4:
                return getNoPunchView(position, convertView, parent);
            case 5:
                return getNoWorkView(position, convertView, parent);
            case 6:
                return getWorkHourView(position, convertView, parent);
            default:
                break;
        }
        return convertView;
    }

    /**
     * 未打卡视图
     */
    private View getNoPunchView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: on first inflation the child views are looked up once and
        // stored as the tag, and a recycled view hands them back through getTag.
        PunchViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater7.inflate(R.layout.view_pw_no_punsh_item_punch, parent,
                    false);
            holder = new PunchViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PunchViewHolder) convertView.getTag();
        }
        PwStatUserReportItemVo itemVo = getItem(position);
        // 根据位置显示分割线
        if (position == this.getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        PwShiftItemVo shift = itemVo.shiftItem;
        if (shift != null) {
            holder.title.setText(formatDate(itemVo.date));
            StringBuilder sb = new StringBuilder();
            // A type 0 shift shows the on-work label, a space and the formatted shift time. Type 1
            // uses the off-work label instead. Any other type does not write the value text.
            if (shift.type == 0) {
                // 上班班次
                sb.append(activity.getString(R.string.on_work));
                sb.append(" ");
                sb.append(PwPlanUtils.formatClockTime(shift.time));
                holder.value.setText(sb.toString());
            } else if (shift.type == 1) {
                // 下班班次
                sb.append(activity.getString(R.string.off_work));
                sb.append(" ");
                sb.append(PwPlanUtils.formatClockTime(shift.time));
                holder.value.setText(sb.toString());
            }

        }
        return convertView;
    }

    /**
     * 日均工时
     */
    @NonNull
    private View getWorkHourView(int position, View convertView, ViewGroup parent) {
        FormViewHolder holder;
        if (convertView == null) {
            convertView = inflater7.inflate(R.layout.view_pw_work_house, parent,
                    false);
            holder = new FormViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FormViewHolder) convertView.getTag();
        }
        PwStatUserReportItemVo item = getItem(position);
        // 日均工时
        long time = TimeUtils.getDayStart(item.date);
        String pattern = activity.getString(R.string.month_day);
        String timeStr = TimeUtils.formatTime(time, pattern);
        holder.form.setEditable(false);
        holder.form.setName(timeStr);
        // Negative hours show the no-hours text in red, zero shows the rest-day text, and positive
        // hours show the formatted value followed by the hour suffix. Every branch sets the color
        // again, because a recycled form may still be red from an earlier row.
        if (item.workHours < 0) {
            holder.form.setValue(activity.getString(R.string.planwork_no_hourse));
            int color = activity.getResources().getColor(
                    com.jalnenix.pullrefresh.R.color.red);
            holder.form.setValueTextColor(color);
        } else if (item.workHours == 0) {
            // 休息日
            holder.form.setValue(activity.getString(R.string.planwork_rest_day));
            int color = activity.getResources().getColor(R.color.C999999);
            holder.form.setValueTextColor(color);
        } else if (item.workHours > 0) {
            // 时长
            StringBuilder sb = new StringBuilder();
            // The raw workHours value goes through TimeUtils.formatHours unchanged, so any unit
            // conversion happens there.
            long workHour = item.workHours;
            sb.append(
                    TimeUtils.formatHours(workHour)).append(
                    activity.getString(R.string.hour));
            holder.form.setValue(sb.toString());
            int color = activity.getResources().getColor(R.color.C999999);
            holder.form.setValueTextColor(color);
        }
        return convertView;
    }

    /**
     * 未安排班次视图
     */
    @NonNull
    private View getNoWorkView(int position, View convertView, ViewGroup parent) {
        FormViewHolder holder;
        // 未安排
        if (convertView == null) {
            convertView = inflater7.inflate(R.layout.view_pw_no_wrok_item, parent,
                    false);
            holder = new FormViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FormViewHolder) convertView.getTag();
        }
        // A list with a single row hides the top divider and its indent. With more rows, every
        // row, the first included, shows an indented top divider.
        if (getCount() == 1) {
            holder.form.setTopDividerIndent(false);
            holder.form.showTopDivider(false);
        } else {
            holder.form.setTopDividerIndent(true);
            holder.form.showTopDivider(true);
        }
        PwStatUserReportItemVo item = getItem(position);

        // Uses formatDate, so dates in the current year omit the year.
        String timeStr = formatDate(item.date);
        holder.form.setName(timeStr);
        holder.form.setEditable(false);
        return convertView;
    }

    /**
     * 异常打卡明细视图
     */
    private View getExceptionView(int position, View convertView,
            ViewGroup parent) {
        ExceptionViewHolder holder = null;
        if (convertView == null) {
            // Inflates through a LayoutInflater taken from the activity. The holder is attached as
            // the tag, so later rows in this mode reuse it.
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.view_pw_punch_detail_exception_item, parent,
                            false);
            holder = new ExceptionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ExceptionViewHolder) convertView.getTag();
        }
        // Filling the row is separated from inflation so the binding logic stays the same for
        // fresh and recycled rows.
        bindExceptionView(position, holder);
        return convertView;
    }

    /**
     * 绑定异常打卡视图
     */
    private void bindExceptionView(int position, ExceptionViewHolder holder) {
        // Each guard returns before any child view is written, so a row lacking the item, its
        // shift or its clock info is not touched here.
        PwStatUserReportItemVo itemVo = getItem(position);
        if (itemVo == null) {
            return;
        }
        PwShiftItemVo shift = itemVo.shiftItem;
        if (shift == null) {
            return;
        }
        long shiftTime = shift.time;
        PwClockInfoVo clockInfo = shift.clockInfo;
        if (clockInfo == null) {
            return;
        }
        // 打卡时间
        long workDate = clockInfo.clockTime;
        // 打卡日期
        long clockDate = clockInfo.date;
        // Without an exception record, the whole detail block is hidden and no other binder runs.
        PwClockExceptionVo exceptionVo = clockInfo.exception;
        if (exceptionVo != null) {
            holder.exceptionLayout.setVisibility(View.VISIBLE);
            // 绑定时间
            String monthTv = TimeUtils.formatTime(clockDate,
                    activity.getString(R.string.month_day_no_space), TimeUtils.getLocale());
            String timeTv = TimeUtils.formatTime(clockDate,
                    activity.getString(R.string.day_week), TimeUtils.getLocale());
            String showTime = TimeUtils.formatTime(workDate,
                    activity.getString(R.string.house_day), TimeUtils.getLocale());
            // Both labels are formatted from the punch's date field: the left one as month/day,
            // the right one with the day_week pattern. showTime, by contrast, comes from the clock
            // time itself.
            holder.leftTime.setText(monthTv);
            holder.rightTime.setText(timeTv);
            int exceptionType = exceptionVo.type;
            // The badge is hidden first so that a recycled row keeps it only when the current
            // record reaches the field-punch branch.
            holder.exceptionType.setVisibility(View.GONE);
            // Types 3 and 4 hand the exception line to bindExceptionTime, which depends on the
            // permit mode. They then label the middle text with the scheduled time: on-work for
            // type 3, off-work for type 4.
            if (exceptionType == 3) {
                // 迟到
                bindExceptionTime(holder, shiftTime, workDate, showTime,
                        exceptionType, clockDate);
                StringBuilder sb = new StringBuilder();
                sb.append(activity.getString(R.string.on_work));
                sb.append(" ");
                sb.append(PwPlanUtils.formatClockTime(shiftTime));
                holder.middleTime.setText(sb.toString());
            } else if (exceptionType == 4) {
                // 早退
                bindExceptionTime(holder, shiftTime, workDate, showTime,
                        exceptionType, clockDate);
                StringBuilder sb = new StringBuilder();
                sb.append(activity.getString(R.string.off_work));
                sb.append(" ");
                sb.append(PwPlanUtils.formatClockTime(shiftTime));
                holder.middleTime.setText(sb.toString());
            } else if (exceptionType == 2) {
                // The type badge is made visible only for field punches and is hidden for other
                // types.
                holder.exceptionType.setVisibility(View.VISIBLE);
                // 外勤打卡
                int color = activity.getResources().getColor(
                        R.color.workflow_666666);
                // The color is set explicitly because bindExceptionTime may have left this
                // recycled view in a different color.
                holder.exceptionTime.setTextColor(color);
                // The middle label follows the shift's own type here, because the exception type
                // alone does not say whether this was a start or an end punch.
                if (shift.type == 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(activity.getString(R.string.on_work));
                    sb.append(" ");
                    sb.append(PwPlanUtils.formatClockTime(
                            shiftTime));
                    holder.middleTime.setText(sb.toString());
                } else if (shift.type == 1) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(activity.getString(R.string.off_work));
                    sb.append(" ");
                    sb.append(PwPlanUtils.formatClockTime(
                            shiftTime));
                    holder.middleTime.setText(sb.toString());
                }
                // When clockDate and the clock time fall on different days, the next-day string
                // goes between the punch-time label and showTime. For example, a punch just after
                // midnight following the shift's date gets that marker.
                StringBuilder exceptionTime = new StringBuilder();
                // 判断是不是次日
                if (TimeUtils.isSameDay(clockDate, workDate)) {
                    exceptionTime.append(activity.getString(R.string.planwork_punch_time)).append(" ").append(showTime);
                } else {
                    exceptionTime.append(activity.getString(R.string.planwork_punch_time)).append(" ").append(activity.getString(R.string.planwork_next_day)).append(showTime);
                }
                holder.exceptionTime.setText(exceptionTime.toString());
                AppLogger.debug("exceptionVo", exceptionVo.toString());
                // The outsideType value picks the badge's text and background drawable. Values
                // other than 0, 1 and 10 leave the badge's previous text and background in place.
                if(exceptionVo.outsideType == 0){
                  holder.exceptionType.setText(activity.getString(R.string.outside_travel));
                  holder.exceptionType.setBackgroundResource(R.drawable.rounded_rectangle_travel);
              }else if(exceptionVo.outsideType == 1){
                  holder.exceptionType.setText(activity.getString(R.string.business_outside));
                  holder.exceptionType.setBackgroundResource(R.drawable.rounded_rectangle_outside_office);
              }else if(exceptionVo.outsideType == 10){
                  holder.exceptionType.setText(activity.getString(R.string.outside_other));
                  holder.exceptionType.setBackgroundResource(R.drawable.rounded_rectangle_other);
              }
            }
            // 绑定附件
            bindExceptionImages(holder, exceptionVo);
            // 理由
            bindExceptionReason(holder, exceptionVo);
            // 地址
            bindExceptionAddress(holder, clockInfo);
            
            
        } else {
            // Hiding the block also hides times, images, reason and address from any earlier
            // binding of this recycled row.
            holder.exceptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 异常理由
     */
    private void bindExceptionReason(ExceptionViewHolder holder,
            PwClockExceptionVo vo) {
        // Relies on bindExceptionImages having already set imageLayout visibility for this row. It
        // must therefore run after that call.
        String reason = vo.reason;
        holder.imageTextLayout.setVisibility(View.VISIBLE);
        // Example: an empty reason with two attachments hides the reason but keeps the container,
        // with the image row's padding set to zero. An empty reason with no attachments hides the
        // divider and the whole container.
        if (TextUtils.isEmpty(reason)) {
            holder.exceptionReason.setVisibility(View.GONE);
            if (holder.imageLayout.getVisibility() != View.VISIBLE) {
                holder.divider.setVisibility(View.GONE);
                holder.imageTextLayout.setVisibility(View.GONE);
            } else {
                holder.imageLayout.setPadding(0, 0, 0, 0);
            }

        } else {
            holder.exceptionReason.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.exceptionReason.setText(reason);
        }
    }

    /**
     * 异常地址
     */
    private void bindExceptionAddress(ExceptionViewHolder holder,
            PwClockInfoVo clockInfo) {
        // Captured as final so the resolver callback and the click listener both use the position
        // bound at this moment.
        final PwPosition position = clockInfo.position;
        final TextView addressView = holder.exceptionAddress;
        // The tag records which position this TextView currently shows. The resolver callback
        // compares it by reference, and if the view has since been recycled for another row, the
        // tag differs and the late address is not written.
        addressView.setTag(position);
        if (position != null) {
            // The literal text "null" is treated like an empty address, and the address is then
            // resolved from latitude and longitude.
            if (TextUtils.isEmpty(position.address)
                    || position.address.equals("null")) {
                // 地址为空时由客户端解析
                lastAddress = null;
                AddressResolver resolver = new AddressResolver(
                        position.latitude, position.longitude);
                resolver.resolve(activity,
                        new AddressResolver.AddressCallback() {
                            @Override
                            public void onAddressResolved(String addressStr) {
                                // The resolver callback writes into the shared lastAddress field
                                // and the position, and refreshes the TextView only while it is
                                // still bound to this position.
                                position.address = addressStr;
                                lastAddress = addressStr;
                                if (addressView.getTag() == position) {
                                    addressView.setText(addressStr);
                                }
                            }
                        });
            } else {
                // A known address is used directly, and no resolver is started.
                lastAddress = position.address;
            }
            holder.exceptionAddress.setVisibility(View.VISIBLE);
            // When the address has to be resolved and is not known yet, this shows empty text until
            // the resolver callback fills it in.
            holder.exceptionAddress.setText(lastAddress);
            // 地址监听
            holder.exceptionAddress
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The point is built when the click happens, so it includes an address
                            // that the resolver wrote into the position after binding.
                            LocationPointInfo locationPoint = new LocationPointInfo();
                            locationPoint.latitude = position.latitude;
                            locationPoint.longitude = position.longitude;
                            locationPoint.address = position.address;
                            MapLauncher.showLocation(activity,
                                    locationPoint);
                        }
                    });
        } else {
            // Rows without a position hide the address line entirely.
            holder.exceptionAddress.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定时间
     */
    private void bindExceptionTime(
            ExceptionViewHolder holder,
            long shifetTime, long workDate, String showtime, int exceptionType,
            long clockDate) {
        // The permit mode is read on every bind. Modes other than 1 and 2 leave the exception time
        // text as it was.
        int mode = PlanworkPermitHandler
                .getPermitMode();
        // Mode 1 shows the actual punch time in grey, with the same next-day marker logic as the
        // field-punch branch.
        if (mode == 1) {
            // 显示打卡时间
            StringBuilder sb = new StringBuilder();
            if (TimeUtils.isSameDay(clockDate, workDate)) {
                sb.append(activity.getString(R.string.planwork_punch_time))
                        .append(" ").append(showtime);
            } else {
                // 次日showtime
                sb.append(activity.getString(R.string.planwork_punch_time))
                        .append(" ")
                        .append(activity.getString(R.string.planwork_next_day))
                        .append(showtime);
            }
            int color = activity.getResources().getColor(R.color.workflow_666666);
            holder.exceptionTime.setTextColor(color);
            holder.exceptionTime.setText(sb.toString());

        } else if (mode == 2) {
            // 显示迟到或早退时长
            int color = activity.getResources().getColor(R.color.public_color_dotting);
            // Mode 2 shows the late or early-leave duration in the dotting color.
            holder.exceptionTime.setTextColor(color);
            
            if (exceptionType == 3) {
                // 迟到
                long lateTime = workDate - clockDate - shifetTime;
                String duration = AttendanceUtils.formatDuration(
                        lateTime, activity);
                StringBuilder sb = new StringBuilder();
                sb.append(activity.getString(R.string.planwork_late))
                        .append(duration);
                holder.exceptionTime.setText(sb.toString());
            } else if (exceptionType == 4) {
                // 早退
                long leaveTime = clockDate + shifetTime - workDate;
                String duration = AttendanceUtils.formatDuration(
                        leaveTime, activity);
                StringBuilder sb = new StringBuilder();
                sb.append(activity.getString(R.string.planwork_leave_early))
                        .append(duration);
                holder.exceptionTime.setText(sb.toString());
            }
        }

    }

    /**
     * 绑定附件
     */
    private void bindExceptionImages(ExceptionViewHolder holder,
            PwClockExceptionVo vo) {
        // An empty or null attachment list hides the whole image row, as the else branch shows.
        List<ImJsonParser.ImPictureOrFile> files = vo.attachments;
        if (CollectionUtils
                .isNotEmpty(files)) {
            // The names list is built from every attachment, so an index passed to the viewer
            // lines up with the attachment order.
            final ArrayList<String> fileNames = extractFileNames(files);
            holder.imageLayout.setVisibility(View.VISIBLE);
            // At most three thumbnails are shown; attachments beyond the third are still passed to
            // the viewer through fileNames. The views for slots 2 and 3 are hidden when a row has
            // fewer files.
            if (files.size() >= 1) {
                holder.image1.setVisibility(View.VISIBLE);
                // Slot 1 needs no else branch, because a non-empty list always has at least one
                // file.
                loadImage(files.get(0), holder.image1);
                //点击监听
                setImageClickListener(holder.image1,0,fileNames);
            }
            
            if (files.size() >= 2) {
                holder.image2.setVisibility(View.VISIBLE);
                loadImage(files.get(1), holder.image2);
                setImageClickListener(holder.image2,1,fileNames);
            } else {
                holder.image2.setVisibility(View.GONE);
            }
            if (files.size() >= 3) {
                holder.image3.setVisibility(View.VISIBLE);
                loadImage(files.get(2), holder.image3);
                setImageClickListener(holder.image3,2,fileNames);
            } else {
                holder.image3.setVisibility(View.GONE);
            }
        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 附件转为字符串列表
     */
    private ArrayList<String> extractFileNames(List<ImJsonParser.ImPictureOrFile> files) {
        // Keeps the input order, so index i in the result matches attachment i.
        ArrayList<String> result = new ArrayList<String>();
        for (ImJsonParser.ImPictureOrFile file : files) {
            result.add(file.toString());
        }
        return result;
    }

    /**
     * 加载图片
     */
    private void loadImage(ImJsonParser.ImPictureOrFile file, ImageView iv) {
        // A null file or view skips loading and leaves the view's current image.
        if (file == null || iv == null) {
            return;
        }
        // Requests the small variant keyed by the attachment's string form, decoded as ARGB_8888.
        PictureInfo pictureInfo = PictureInfo.newImageSmall(file.toString(),
                false);
        pictureInfo.isARGB8888 = true;
        imageFetcher.displayImage(pictureInfo, iv);
    }

    /**
     * 点击图片监听
     * 
     * @param iv
     * @param position 图片的位置
     * @param fileNames 图片文件名
     */
    private void setImageClickListener(ImageView iv,final int position,final ArrayList<String> fileNames) {
        // The index selects which entry of fileNames the viewer opens first. After starting the
        // viewer, the click hands the activity to ActivityUtils.onActivityFinish.
        if (iv == null) {
            return;
        }
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppRouter.MiscIntents.startImageShow(activity, fileNames, true, false, position, 15);
                ActivityUtils.onActivityFinish(activity);;
            }
        });
    }

    /**
     * 未打卡视图holder
     */
    class PunchViewHolder {
        private TextView title;
        private TextView value;
        private View divider;

        /**
         * Finds the title, value and divider once per inflated no-punch row.
         */
        public PunchViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_title);
            value = (TextView) view.findViewById(R.id.tv_value);
            divider = view.findViewById(R.id.line);
        }
    }

    /**
     * 未安排 或者 日均工时holder
     */
    class FormViewHolder {
        private TextImageNormalForm form;

        /**
         * Shared by the no-work and work-hour layouts, and both expose the form under the same id.
         */
        public FormViewHolder(View view) {
            form = (TextImageNormalForm) view
                    .findViewById(R.id.text_form);
        }
    }

    /**
     * 基于时间显示方式
     */
    private String formatDate(long time) {
        // A date in the current year uses the month_day_week pattern. Otherwise the
        // year_month_day_week pattern adds the year, and both use TimeUtils' locale.
        String timeStr = null;
        if (TimeUtils.isThisYear(time)) {
            // 今年
            timeStr = TimeUtils.formatTime(time,
                    activity.getString(R.string.month_day_week),
                    TimeUtils.getLocale());
        } else {
            timeStr = TimeUtils.formatTime(time,
                    activity.getString(R.string.year_month_day_week),
                    TimeUtils.getLocale());
        }
        return timeStr;
    }

    /**
     * 异常打卡holder
     */
    public class ExceptionViewHolder {
        private TextView leftTime;
        private TextView rightTime;
        private TextView middleTime;
        private LinearLayout exceptionLayout;
        private TextView exceptionTime;
        private TextView exceptionType;
        private TextView exceptionAddress;
        private TextView exceptionReason;
        private LinearLayout imageLayout;
        private LinearLayout imageTextLayout;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private List<ImageView> imageViews = new ArrayList<ImageView>();
        private View divider;

        /**
         * Finds every child view of the exception row once, so rebinding a recycled row needs no
         * further lookups.
         */
        public ExceptionViewHolder(View view) {
            leftTime = (TextView) view
                    .findViewById(R.id.tv_time_left);
            rightTime = (TextView) view
                    .findViewById(R.id.tv_time_right);
            middleTime = (TextView) view
                    .findViewById(R.id.tv_time_middle);
            exceptionLayout = (LinearLayout) view
                    .findViewById(R.id.layout_exception);
            exceptionTime = (TextView) view
                    .findViewById(R.id.tv_time_exception);
            exceptionType = (TextView) view
                    .findViewById(R.id.tv_time_exception_type);
            exceptionAddress = (TextView) view
                    .findViewById(R.id.tv_exception_address);
            exceptionReason = (TextView) view
                    .findViewById(R.id.tv_exception_reason);
            imageLayout = (LinearLayout) view
                    .findViewById(R.id.layout_exception_image);
            imageTextLayout = (LinearLayout) view
                    .findViewById(R.id.layout_exception_tv_image);
            image1 = (ImageView) view
                    .findViewById(R.id.iv_exception_01);
            image2 = (ImageView) view
                    .findViewById(R.id.iv_exception_02);
            image3 = (ImageView) view
                    .findViewById(R.id.iv_exception_03);
            imageViews.add(image1);
            imageViews.add(image2);
            imageViews.add(image3);
            divider = view.findViewById(R.id.line);
        }
    }
}
