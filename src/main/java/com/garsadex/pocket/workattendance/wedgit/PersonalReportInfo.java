/*
 * Drives the shared report header of an activity, whose views it finds by id in the activity, for
 * either a personal attendance report or a plan-work report. The left side shows a year and month
 * heading and two counters; the right side shows the person's avatar, name, department and post.
 * Build it with a non-null activity whose content view already holds those ids, then call
 * bindPersonReport or bindPlanReport. Clicks are dispatched through view tags: the avatar tag
 * carries a contact id for opening person details, and the extra-times tag carries an Integer that
 * must be positive before ClickCallback fires.
 */
package com.garsadex.pocket.workattendance.wedgit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwStatReportLinkVo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.net.WaPersonReportRsp;
import com.garsadex.procuratorate.R;

public class PersonalReportInfo implements View.OnClickListener {
    /**
     * Invoked only from extra-times clicks, and only when that view's tag is a positive Integer.
     */
    private ClickCallback callback;
    private View rootView;
    private Activity activity;

    //左侧布局
    private View dateLayout;
    private View extraLayout;
    private View normalLayout;
    private TextView yearText;
    private TextView monthText;
    private TextView dayAppendText;
    private TextView normalText;
    private TextView normalTimes;
    private TextView extraText;
    private TextView extraTimes;

    //右侧布局
    private ImageView personHead;
    private TextView personName;
    private TextView departPost;
    private TextView normalPrefect;         //全勤标志
    //人员详情
    private View line;
    private View personLayout;

    /**
     * With a null activity nothing is stored and no views are looked up, so every view field stays
     * null.
     */
    public PersonalReportInfo(Activity activity,ClickCallback callback) {
        if(activity != null) {
            this.activity = activity;
            this.callback = callback;
            initViews();
        }
    }

    private void initViews(){
        // Exposed through getRootView and tagged by setRootTag so callers can find and mark the
        // header.
        rootView = activity.findViewById(R.id.rootview);
        //左侧布局
        dateLayout = activity.findViewById(R.id.date_layout);
        extraLayout = activity.findViewById(R.id.extra_layout);
        normalLayout = activity.findViewById(R.id.normal_layout);
        yearText = (TextView) activity.findViewById(R.id.year_txt);
        monthText = (TextView) activity.findViewById(R.id.month_txt);
        dayAppendText = (TextView) activity.findViewById(R.id.txt_time_day_append);
        normalText = (TextView) activity.findViewById(R.id.normal_txt);
        normalTimes  = (TextView) activity.findViewById(R.id.normal_times);
        extraText = (TextView) activity.findViewById(R.id.extra_txt);
        extraTimes = (TextView) activity.findViewById(R.id.extra_times);

        //人员信息
        personHead = (ImageView) activity.findViewById(R.id.iv_person_head);
        personName = (TextView) activity.findViewById(R.id.tv_person_name);
        departPost = (TextView) activity.findViewById(R.id.tv_depart_post);
        normalPrefect = (TextView) activity.findViewById(R.id.normal_prefect);  //全勤
        line = activity.findViewById(R.id.line);
        personLayout = activity.findViewById(R.id.person_layout);

        // Only extra-times is wired here; the avatar gets its listener in the bind methods, so
        // avatar clicks do nothing before a bind.
        extraTimes.setOnClickListener(this);
    }

    /**
     *  个人云打卡报告详情
     */
    public void bindPersonReport(ImageWorker worker,WaPersonReportRsp waPersonReportRsp,int overTimes,long startTime){
        // Returns without touching any view if the activity, the response or the worker is
        // missing.
        if(activity == null || waPersonReportRsp ==null || worker == null){
            return;
        }

        //显示人员信息
        if(waPersonReportRsp.contact !=null){
            personHead.setOnClickListener(this);
            // The contact's server id is read back in onClick, which opens person details only
            // when the tag is a Long.
            personHead.setTag(waPersonReportRsp.contact.serverId);
            worker.displayImage(PictureInfo.newContactSmall(waPersonReportRsp.contact.getThumbLabel()),
                    waPersonReportRsp.contact.name, personHead);
            departPost.setVisibility(View.VISIBLE);
            // The text is cleared first so that repeated binds do not keep appending. For example,
            // department "Sales" and post "Lead" give "Sales Lead", and a post alone gives "Lead".
            departPost.setText("");
            if (waPersonReportRsp.contact.department != null) {
                departPost.append(waPersonReportRsp.contact.department + " ");
            }
            if (waPersonReportRsp.contact.post != null) {
                departPost.append(waPersonReportRsp.contact.post);
            }

            // A null name leaves whatever text the name view already had.
            if (waPersonReportRsp.contact.name != null) {
                personName.setText(waPersonReportRsp.contact.name);
            }
        }else {
            // Without a contact the whole person section is hidden and the avatar gets no
            // listener.
            personLayout.setVisibility(View.GONE);
        }

        //显示正常和加班的数据
        if(waPersonReportRsp.statusC >= 0) {
            normalText.setText(activity.getString(R.string.normal_wrk));
            normalTimes.setText(activity.getString(R.string.normal_day, waPersonReportRsp.statusC));
        }else{
            normalLayout.setVisibility(View.GONE);
        }

        // The full-attendance marker shows only when statusB is exactly 0.
        normalPrefect.setVisibility(waPersonReportRsp.statusB==0?View.VISIBLE:View.GONE);  //全勤标识
        // Because onClick requires the tag to be above 0, an overTimes of 0 makes the count
        // non-clickable.
        extraTimes.setTag(overTimes);
        extraText.setText(activity.getString(R.string.extra_wrk));

        // A positive count is underlined to look like a link; zero is shown in white with no
        // underline set here.
        if(overTimes > 0){
            extraTimes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线
            extraTimes.setText(activity.getString(R.string.num_time, overTimes));

        }else{
            extraTimes.setText( activity.getString(R.string.num_time, 0));
            extraTimes.setTextColor(Color.WHITE);
        }

        // The year pattern appends a suffix character after the four-digit year, and "M" gives an
        // unpadded month, e.g. 3 rather than 03.
        yearText.setText(TimeUtils.formatTime(TimeUtils.toMillis(startTime), "yyyy\u5e74"));
        String month = TimeUtils.formatTime(TimeUtils.toMillis(startTime), "M");
        monthText.setText(month);

    }

    /**
     * 计划工作显示数据
     */
    public void bindPlanReport(PwStatReportLinkVo planWorkReportLinkVo,ImageWorker worker,PwStatComParam statModel,String dateText){
        if(planWorkReportLinkVo ==null){
            return;
        }
        Contact con = planWorkReportLinkVo.contact;
        // The listener is set in every branch. Deleted or missing contacts are tagged -1, which is
        // still a Long, so onClick passes it to openPersonDetail.
        personHead.setOnClickListener(this);
        if (con != null) {
            // A deleted contact is shown like a missing one: the placeholder title, empty
            // department text and the default avatar with rounded corners.
            if (con.isDelete == IsDelete.YES) {
                personHead.setTag(Long.valueOf(-1));
                personName.setText(activity.getString(R.string.no_title));
                departPost.setText("");
                Bitmap bitmap = BitmapUtils.decodeResource(activity.getResources(), R.drawable.ic_user_default);
                personHead.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));

            } else {
                personHead.setTag(Long.valueOf(con.serverId));
                worker.displayImage(PictureInfo.newContactSmall(con.getThumbLabel()), con.name, personHead);
                departPost.setVisibility(View.VISIBLE);
                departPost.setText("");
                if (con.department != null) {
                    departPost.append(con.department + " ");
                }
                if (con.post != null) {
                    departPost.append(con.post);
                }

                if (con.name != null) {
                    personName.setText(con.name);
                }
            }
        } else {
            personHead.setTag(Long.valueOf(-1));
            personName.setText(activity.getString(R.string.no_title));
            departPost.setText("");
            Bitmap bitmap = BitmapUtils.decodeResource(activity.getResources(), R.drawable.ic_user_default);
            personHead.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(bitmap));
        }
        // pwType 1 shows the start date's year and month in the TimeUtils time zone, pwType 0
        // shows a year-month heading and a week label, and any other value leaves both headings
        // unchanged.
        String yearStr = null, monthStr = null;
        if (statModel.pwType == 1) {
            yearStr = TimeUtils.formatTime(TimeUtils.toMillis(statModel.startDate), "yyyy\u5e74", TimeUtils.getTimeZone());
            monthStr = TimeUtils.formatTime(TimeUtils.toMillis(statModel.startDate), activity.getString(R.string.month_format), TimeUtils.getTimeZone());


            yearText.setText(yearStr);
            monthText.setText(monthStr);
            dayAppendText.setVisibility(View.GONE);
            //周总结
        } else if (statModel.pwType == 0) {
            yearStr = TimeUtils.formatTime(TimeUtils.toMillis(statModel.startDate), activity.getString(R.string.year_month), TimeUtils.getTimeZone());

            //拆成二部分，截取
            String[] split = dateText.split(activity.getString(R.string.sencond_str));

            // Only the first character after the separator is kept as the week number. For
            // example, with separator S and dateText "aS3b", split gives "a" and "3b", so the
            // label is S, then 3, then the week string.
            monthStr = activity.getString(R.string.sencond_str) + split[1].substring(0, 1) + activity.getString(R.string.week);

            yearText.setText(yearStr);
            monthText.setText(monthStr);
            dayAppendText.setVisibility(View.GONE);
        }

        normalText.setText(activity.getString(R.string.planwork_normal));
        normalTimes.setText(activity.getString(R.string.normal_day, planWorkReportLinkVo.normalDays));

        // The full-attendance marker is always hidden for plan reports.
        normalPrefect.setVisibility(View.GONE);  //全勤标识
        extraText.setText(activity.getString(R.string.planwork_work_time_long));
        String workTime = TimeUtils.formatHours(planWorkReportLinkVo.workHours);

        // A zero result from formatHours, "0.0", is shortened to "0" so zero hours reads as "0"
        // plus the hour unit.
        if(workTime.equals("0.0")){
            workTime = "0";
        }
        extraTimes.setText(workTime + activity.getString(R.string.workflow_hour));
        // Without a link the text is white; with one it gets the link color and an underline.
        if(!planWorkReportLinkVo.hasLink()) {
            extraTimes.setTextColor(activity.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        }else{
            extraTimes.setTextColor(activity.getResources().getColor(R.color.report_link_color));
            extraTimes.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线
        }
        // The fixed tag 1 passes onClick's positive check, so a tap always reaches a non-null
        // callback, whether or not a link exists.
        extraTimes.setTag(1);
    }

    /**
     * Stores an int on the root view so callers can read it back through getRootView().getTag().
     */
    public void setRootTag(int type){
        rootView.setTag(type);
    }
    public View getRootView(){
        return rootView;
    }

    /**
     * Signals an extra-times tap without passing any data; the receiver must already know which
     * report is shown.
     */
    public interface ClickCallback{
        public void onClickCallback();
    }

    /**
     * Dispatches by view id. Each branch validates the tag type before use, so views tagged with
     * anything else are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_person_head:{
                Object con = v.getTag();
                if (con != null && con instanceof  Long) {
                    RosterNavigator.openPersonDetail(activity,(Long)con);
                }
            }
            break;
            case R.id.extra_times:{
                Object tag = v.getTag();

                if(callback != null && tag !=null && tag instanceof Integer && (Integer)tag > 0) {
                    callback.onClickCallback();
                }
            }
                break;
        }
    }
}
