/*
 * Shows one person's weekly or monthly attendance report and can share it as an IM statistics
 * message. The intent supplies either a ready PwStatReportLinkVo, or a person id together with the
 * PwStatComParam. When the report is missing, it is fetched in the background with
 * queryPersonReport. showReport binds the report into PersonalReportInfo and
 * PwStatisticsPersonInfo, then showReportContent swaps in the perfect-attendance image when that
 * applies. statParam must be present, because readIntentParams, getTitleRes and shareReport all
 * read its fields.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.TransformMessageSender;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.pojo.PwStatComParam;
import com.garsadex.pocket.planwork.vo.PwStatReportLinkVo;
import com.garsadex.pocket.planwork.widget.PwStatisticsPersonInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.wedgit.PersonalReportInfo;
import com.garsadex.procuratorate.R;

public class PwStatisticsPersonReportDetailActivity extends BaseFragmentActivity implements View.OnClickListener, PersonalReportInfo.ClickCallback{
    private TitleBar titleBar;
    private TextView tryLoadText;
    private ScrollView scrollView;

    /**
     * Set either from the intent or by the query. showReport, onClickCallback and shareReport all
     * read it.
     */
    private PwStatReportLinkVo reportLink;
    private PersonalReportInfo reportInfo;
    private PwStatisticsPersonInfo personInfo;
    private View perfectImage;
    private ImageWorker imageCache;
    private PwStatComParam statParam;
    /**
     * Defaults to -1 when the "persion_id" extra is missing. It is used only in the report query.
     */
    private long personId ;
    /**
     * The period label bound into the report. It is either passed in or derived from statParam.
     */
    private String topTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_personal_report);
        // readIntentParams must come before initViews, because getTitleRes reads statParam.pwType
        // when the title bar is created.
        readIntentParams();
        initViews();
        loadData();
    }

    /** 初始化网络请求参数 */
    private void readIntentParams() {
        Intent intent = getIntent();
        reportLink = intent.getParcelableExtra("PwStatReportLinkVo");
        personId = intent.getLongExtra("persion_id", -1);
        topTime = intent.getStringExtra("topTime");
        statParam = intent.getParcelableExtra("PwStatComParam");
        // Without a passed label, the label is built from endDate minus one day's worth of
        // milliseconds (24*60*60*1000 = 86,400,000).
        if (TextUtils.isEmpty(topTime)) topTime = formatTopTime(statParam.pwType, statParam.endDate - 24*60*60*1000);
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll);
        tryLoadText = (TextView) findViewById(R.id.try_load);
        tryLoadText.setOnClickListener(this);

        reportInfo = new PersonalReportInfo(this, this);
        personInfo = new PwStatisticsPersonInfo(this);
        perfectImage = findViewById(R.id.prefect_img);
        // Back button on the left and forward icon on the right. The right item arrives in onClick
        // as view_title_right and triggers shareReport.
        titleBar = TitleBar.create(this,this,this,this,
                getTitleRes(),this,ImageButton.class,R.drawable.new_back_btn,TitleBar.LEFT_MARKER,
                ImageButton.class,R.drawable.forward);
        titleBar.hideBottomLine();
    }

    /** 加载数据 */
    private void loadData() {
        // With no report yet, the content is hidden and a query runs. A report passed in is shown
        // at once, with no request and no showState call.
        if (reportLink == null) {
            scrollView.setVisibility(View.GONE);
            new BackgroundTask2<Object, Void, Callback.CallbackInfo<PwStatReportLinkVo>>() {
                protected Callback.CallbackInfo<PwStatReportLinkVo> fetchData(Object... params) {
                    return PlanworkPermitHandler.queryPersonReport(statParam, personId);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showError("");
                }

                protected void handleResult(Callback.CallbackInfo<PwStatReportLinkVo> result) {
                    super.onPostExecute(result);
                    if (isLoadingShowing()) {
                        onRefresh();
                    }
                    // Error leads to state 3 (retry). Success with data leads to state 2 and then
                    // showReport. Success with null data leads to state 1 (no data).
                    if (result.error) {
                        showCenterToast(new ErrorMessages().resolveErrorString(PwStatisticsPersonReportDetailActivity.this, result.errorCode));
                        showState(3);
                    } else {
                        // The fetched report is stored, so a later retry or share uses it without
                        // fetching again.
                        reportLink = result.data;
                        if(reportLink != null){
                            showState(2);
                            showReport();
                        }else {
                            showState(1);
                        }
                    }
                }

                @Override
                protected Callback.CallbackInfo<PwStatReportLinkVo> doInBackground(
                        Object[] params) {
                    return fetchData(params);
                }

                @Override
                protected void onPostExecute(Callback.CallbackInfo<PwStatReportLinkVo> result) {
                    handleResult(result);
                }
            }.execute();
        }else {
            showReport();
        }
    }

    /**
     * pwType 1 gives a year-month label. Any other type gives "year, week label, start-end", where
     * start is dt minus six days, so the range covers seven days including dt.
     */
    private String formatTopTime(int planwork_type, long dt){
        String time_str = "";
        if (planwork_type == 1) {
            time_str = TimeUtils.formatTime(TimeUtils.toMillis(dt), getString(R.string.year_month_02));
        } else{
            String nonce = TimeUtils.formatWeekOfMonthDefault(TimeUtils.toMillis(dt));
            String year = TimeUtils.formatTime(TimeUtils.toMillis(dt), getString(R.string.year_format));
            String enddate = TimeUtils.formatTime(TimeUtils.toMillis(dt), getString(R.string.month_day_no_space));
            String startdate = TimeUtils.formatTime(TimeUtils.toMillis(dt-6*24*60*60*1000), getString(R.string.month_day_no_space));
            time_str = year + " " + nonce + " " + startdate + "-" + enddate;
        }
        return time_str;
    }

   //显示个人报表
    private void showReport() {
        scrollView.setVisibility(View.VISIBLE);
        tryLoadText.setVisibility(View.GONE);
        // A new image fetcher is created on every showReport call and passed to the report binder.
        imageCache = new ImageWorker2(this).getImageFetcher();
        reportInfo.bindPlanReport(reportLink,imageCache,statParam,topTime);
        personInfo.setData(reportLink ,statParam);
        // Runs after binding, so the perfect-attendance layout overrides the bound person info.
        showReportContent();
    }

    /** 1: 无数据, 2: 显示报表, 3: 加载失败 */
    private void showState(int state){
        switch (state) {
            case 2:
                // The share button is shown only in this state; both other states hide it.
                titleBar.showRightItem(0);
                scrollView.setVisibility(View.VISIBLE);
                tryLoadText.setVisibility(View.GONE);
                break;
            case 3:
                titleBar.hideRightItem(0);
                scrollView.setVisibility(View.GONE);
                tryLoadText.setVisibility(View.VISIBLE);
                tryLoadText.setText(getString(R.string.touch_the_screen_to_retry));
                break;
            case 1:
                titleBar.hideRightItem(0);
                scrollView.setVisibility(View.GONE);
                tryLoadText.setVisibility(View.VISIBLE);
                tryLoadText.setText(getString(R.string.no_data));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickCallback() {
        // Called back from PersonalReportInfo. It opens the punch detail screen with type 6, but
        // only for a perfect report; otherwise the tap does nothing.
        if(reportLink.isPerfect()){
            Intent intent = new Intent();
            intent.setClass(this, PwReportPunchDetailActivity.class);
            intent.putExtra("PwStatComParam", statParam);
            intent.putExtra("persion_id", reportLink.personSid);
            intent.putExtra("type",6);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity, the right item shares the report, and the retry text
        // reloads.
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                shareReport();
                break;
            case R.id.try_load:
                tryLoadText.setVisibility(View.GONE);
                loadData();
                break;
            default:
                break;
        }
    }

    //根据P工作类型 设置标题text
    private int getTitleRes(){
        // Week title by default; only pwType 1 switches to the month title.
        int titleRes = R.string.planwork_person_week_report_title;
        switch (statParam.pwType){
            case 1:
                titleRes = R.string.planwork_person_month_report_title;
                break;
            default:
                break;
        }
        return titleRes;
    }

    //完美考勤时不展示签到信息, 直接显示完美图片
    private void showReportContent(){
        //是否是完美考勤 完美考勤无详情
        if(reportLink.isPerfect()){
            // Hides the share button even after showState(2) has shown it, and replaces the person
            // info with the perfect-attendance image.
            titleBar.hideRightItem(0);
            personInfo.setInfoVisibility(View.GONE);
            perfectImage.setVisibility(View.VISIBLE);
        }
    }

    private void shareReport ()
    {
        // The contact may be null, in which case the share text uses an empty name.
        Contact c = reportLink.contact;
        ImJsonParser.ImStatistics statistics = new ImJsonParser.ImStatistics();
        { // 统计范围
            // The range, person and plan-work id go into the message as they are stored, so the
            // receiving side can rebuild the same statistic.
            statistics.beginDate = statParam.startDate;
            statistics.endDate = statParam.endDate;
            statistics.personSid = reportLink.personSid;
            statistics.planWorkSid = statParam.pwId;
        }

        { // 分享内容
            String content = "";
            String period = "";
            // pwType 0 is a weekly statement and 1 is monthly. Any other value leaves the type
            // unset and the period empty.
            if(statParam.pwType == 0)
            {
                statistics.type = "pwPersonalWeekStatement";
                period = TimeUtils.formatWeekStart(TimeUtils.toMillis(statParam.startDate)) + TimeUtils.formatWeek(TimeUtils.toMillis(statParam.endDate));
            }
            else if(statParam.pwType == 1)
            {
                statistics.type = "pwPersonalMonthStatement";
                period = TimeUtils.formatMonth(TimeUtils.toMillis(statParam.startDate));
            }
            // Spaces are stripped from the period before it is formatted into the share string
            // together with the person's name.
            period = period.replace(" ", "");
            content = c != null ? c.name : "";
            content = getString(R.string.share_plan_work_report,content,period);

            statistics.content = content;
        }

        TransformMessageSender.sendStatistics(this,statistics);
    }
}
