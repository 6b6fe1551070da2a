/*
 * Shows how many people in one attendance category, given by action_type, fall into a top and a
 * bottom section, and opens the matching detail list when a count is tapped. onCreate reads the
 * extras, builds the title and calls loadData. loadData fetches the sign result in
 * BackgroundTask2's doInBackground and passes it to showResult. showResult splits the records by a
 * field that depends on the type (countF for 0 and 1, reserved for 5 and 6, accuracy for 7) into
 * topPids/bottomPids or topList/bottomList. The click handlers then read those same collections to
 * build their intents. A shared try-load view shows either the retry text or the no-data text, and
 * reloads on tap.
 */
package com.garsadex.pocket.workattendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.pojo.PersonNotSignDetail;
import com.garsadex.pocket.workattendance.pojo.WaSignResult;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按上、下两栏分别显示异常人数，点击进入对应列表
 */
public class AttendanceAnalysisTwoActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The two count sections; each show method hides a section when its count is zero.
     */
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    /**
     * rootLayout holds both sections. showRetry and showNoData hide it in favour of tryLoadView,
     * and showContent does the reverse.
     */
    private LinearLayout rootLayout;

    private TextView topTitle;
    private TextView bottomTitle;
    private TextImageNormalForm topValue;
    private TextImageNormalForm bottomValue;

    private TextView tryLoadView;

    /**
     * Person ids for types 0 and 1, filled by showNotSignResult and sent to
     * AttendanceAnalysisPersonListActivity as list_pids. They are kept as ArrayList so putExtra
     * accepts them as Serializable.
     */
    private ArrayList<Long> topPids = new ArrayList<Long>();
    private ArrayList<Long> bottomPids = new ArrayList<Long>();

    /**
     * Whole records for types 5, 6 and 7, created afresh on each showLateResult or
     * showUnboundResult call and read by the reason-list openers.
     */
    private ArrayList<WorkAttendanceSumSignResponse> topList;
    private ArrayList<WorkAttendanceSumSignResponse> bottomList;

    private Context context;

    /**
     * 0 --未签到 1--早退 5--迟到 6--早退 7--未绑定
     */
    private int actionType;

    /**
     * 标题中显示的人数
     */
    public int personNumber;
    /**
     * waType, serverId and date go to AttendanceDataLoader.loadSignResult, and date also goes to
     * the reason lists; each is -1 when its extra is missing.
     */
    private int waType;

    private long serverId;
    private long date;

    /**
     * 重写onCreate方法
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twice_exception_two);

        context = this;

        //获取传来参数
        readExtras();

        //初始化界面控件
        initViews();

        // Passes the field that readExtras set, so readExtras must run first.
        loadData(waType);
    }

    /**
     * 获取传来参数
     */
    private void readExtras() {
        actionType = getIntent().getIntExtra("action_type", -1);
        personNumber= getIntent().getIntExtra("person_number", -1);
        serverId = getIntent().getLongExtra("serverid", -1);
        waType = getIntent().getIntExtra("wa_type", -1);
        date = getIntent().getLongExtra("date", -1);
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        // The activity is its own click listener, and onClick closes the screen for
        // view_title_left. The centre text needs actionType and personNumber, which readExtras has
        // already set.
        TitleBar.create(this, this,
                this, this,
                R.string.out_of_range, this, ImageButton.class,
                R.drawable.new_back_btn, TitleBar.LEFT_MARKER)
                .setCenterText(getTitleText());
        topLayout = (LinearLayout) findViewById(R.id.layout_top);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        topTitle = (TextView) findViewById(R.id.tv_top_title);
        bottomTitle = (TextView) findViewById(R.id.tv_bottom_title);
        topValue = (TextImageNormalForm) findViewById(R.id.tv_top_value);
        bottomValue = (TextImageNormalForm) findViewById(R.id.tv_bottom_value);
        tryLoadView = (TextView) findViewById(R.id.try_load);

        // The retry view and both count views share onClick, which tells them apart by id.
        tryLoadView.setOnClickListener(this);
        topValue.setOnClickListener(this);
        bottomValue.setOnClickListener(this);
    }

    /**
     * 获取标题文字
     */
    private String getTitleText() {
        // Titles exist only for types 0, 1, 5, 6 and 7, and personNumber is placed between the
        // bracket strings. Type 5 with 8 people gives the late title, the left bracket, 8 and the
        // right bracket; any other type shows only the bracketed count.
        String title = "";
        switch (actionType) {
            case 0:
                title = getString(R.string.sign_unsign);
                break;
            case 1:
                title =  getString(R.string.sign_early);
                break;
            case 5:
                title = getString(R.string.sign_late);
                break;
            case 6:
                title =  getString(R.string.leave_early);
                break;
            case 7:
                title =  getString(R.string.sign_unbound);
                break;
            default:
                break;
        }
        return title + getString(R.string.brackets_left)+ personNumber +  getString(R.string.brackets_right);
    }

    /**
     * 加载数据
     * @param waType 考勤类型
     */
    private void loadData(int waType) {
        // doInBackground delegates to loadInBackground. onPostExecute casts the returned object
        // back to CallbackInfo<WaSignResult> and passes it to onLoaded.
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onLoaded((Callback.CallbackInfo<WaSignResult>) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showError("");
            }

            // waType here is the loadData parameter, while date and serverId are read from the
            // fields.
            protected Callback.CallbackInfo<WaSignResult> loadInBackground(Object... params) {
                return AttendanceDataLoader.loadSignResult(date, serverId,waType);
            }

            protected void onLoaded(Callback.CallbackInfo<WaSignResult> info) {
                // Runs the task's own onPostExecute, which the override above does not call,
                // before any screen update.
                super.onPostExecute(info);
                // A result that arrives after the activity is destroyed or finishing is dropped,
                // so no view of a closed screen is touched.
                if (isActivityDestroyed() || isFinishing()) {
                    return;
                }
                if (isLoadingShowing()) {
                    onRefresh();
                }

                // An error shows the retry text and a null result shows no data; otherwise the
                // content is shown and filled by showResult.
                if (info.error) {
                    showRetry();
                } else {
                    WaSignResult result = info.data;
                    if (result != null) {
                        showContent();
                        //显示结果
                        showResult(result);
                    } else {
                        showNoData();
                    }
                }
            }
        }.execute(new Object[0]);
    }

    /**
     * 根据result 显示结果
     */
    private void showResult(WaSignResult result) {
        // Types 5, 6 and 7 all read signRecords: 5 and 6 split them on reserved, 7 on accuracy.
        // Any other type fills nothing and leaves the content as laid out.
        switch (actionType) {
            // 未签到 或者 早退
            case 0:
            case 1:
                showNotSignResult(result.notSignDetails);
                break;
            // 迟到 或者  早退
            case 5 :
            case 6:
                showLateResult(result.signRecords);
                break;
            // 未绑定
            case 7:
                showUnboundResult(result.signRecords);
                break;
            default:
                break;
        }
    }

    /**
     * 重写onClick方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:  //回退
                finish();
                break;
            case R.id.try_load: // 重新加载数据
                // The try-load view hides itself before reloading. It handles both the retry and
                // the no-data text, so tapping either one reloads.
                tryLoadView.setVisibility(View.GONE);
                loadData(waType);
                break;
            case R.id.tv_top_value: // 点击第一个值进入相应界面
                onTopValueClick();
                break;
            case R.id.tv_bottom_value://点击第二个值进入相应界面
                onBottomValueClick();
                break;
            default:
                break;
        }
    }

    /**
     * 显示未签到等结果
     */
    private void showNotSignResult(ArrayList<PersonNotSignDetail> resList) {
        // Records with countF 0 go to the top section and countF 1 to the bottom, each also adding
        // its time value to topPids or bottomPids. Any other countF value is counted nowhere:
        // countF values 0, 1, 0, 2 give top 2 and bottom 1.
        List<PersonNotSignDetail> notSignList1 = new ArrayList<PersonNotSignDetail>();
        List<PersonNotSignDetail> notSignList2 = new ArrayList<PersonNotSignDetail>();
        // An empty result shows no data and leaves both sections as they were.
        if (CollectionUtils.isNotEmpty(resList)) {
            for (PersonNotSignDetail info : resList) {
                if (info.countF == 0) {
                    notSignList1.add(info);
                    topPids.add(info.time);
                }
                if (info.countF == 1) {
                    notSignList2.add(info);
                    bottomPids.add(info.time);
                }
            }
            int size1 = notSignList1.size();
            int size2 = notSignList2.size();
            // A section with no people is hidden. Otherwise its value is the count followed by the
            // people string, and its labels follow actionType, with morning titles on top and noon
            // titles below.
            if (size1 <= 0) {
                topLayout.setVisibility(View.GONE);
            } else {
                topValue.setValue(size1 + getString(R.string.people));
                topLayout.setVisibility(View.VISIBLE);
                if (actionType == 0) {
                    topValue.setName(getString(R.string.sign_unsign));
                    topTitle.setText(getString(R.string.mor_on_work));
                } else if (actionType == 1) {
                    topValue.setName(getString(R.string.sign_early));
                    topTitle.setText(getString(R.string.mor_off_work));
                }
            }
            if (size2 <= 0) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomValue.setValue(size2 + getString(R.string.people));
                bottomLayout.setVisibility(View.VISIBLE);
                if (actionType == 0) {
                    bottomValue.setName(getString(R.string.sign_unsign));
                    bottomTitle.setText(getString(R.string.noon_on_work));
                } else if (actionType == 1) {
                    bottomValue.setName(getString(R.string.sign_early));
                    bottomTitle.setText(getString(R.string.noon_off_work));
                }
            }
        } else {
            showNoData();
        }
    }

    /**
     * 显示迟到、早退结果
     */
    private void showLateResult(ArrayList<WorkAttendanceSumSignResponse> resList) {
        // Same split as showNotSignResult but on reserved (0 top, 1 bottom), keeping whole records
        // for openReasonList.
        topList = new ArrayList<WorkAttendanceSumSignResponse>();
        bottomList = new ArrayList<WorkAttendanceSumSignResponse>();
        if(CollectionUtils.isNotEmpty(resList)){
            for (WorkAttendanceSumSignResponse info : resList) {
                if (info.reserved == 0) {
                    topList.add(info);
                }
                if (info.reserved == 1) {
                    bottomList.add(info);
                }
            }
            int size1 = topList.size();
            int size2 = bottomList.size();
            if (size1 <= 0) {
                topLayout.setVisibility(View.GONE);
            } else {
                topValue.setValue(size1 + getString(R.string.people));
                topLayout.setVisibility(View.VISIBLE);
                // Type 5 labels both sections as late sign-ins, type 6 as early leaves, under the
                // same morning and noon titles.
                if (actionType == 5) {
                    topValue.setName(getString(R.string.sign_late));
                    topTitle.setText(getString(R.string.mor_on_work));
                } else if (actionType == 6) {
                    topValue.setName(getString(R.string.leave_early));
                    topTitle.setText(getString(R.string.mor_off_work));
                }
            }
            if (size2 <= 0) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomValue.setValue(size2 + getString(R.string.people));
                bottomLayout.setVisibility(View.VISIBLE);
                if (actionType == 5) {
                    bottomValue.setName(getString(R.string.sign_late));
                    bottomTitle.setText(getString(R.string.noon_on_work));
                } else if (actionType == 6) {
                    bottomValue.setName(getString(R.string.leave_early));
                    bottomTitle.setText(getString(R.string.noon_off_work));
                }
            }
        }else {
            showNoData();
        }
    }

    /**
     * 显示未绑定结果
     */
    private void showUnboundResult(ArrayList<WorkAttendanceSumSignResponse> resList) {
        // Same split as showLateResult but on accuracy, with fixed unbound labels under on-work
        // titles on top and off-work titles below.
        topList = new ArrayList<WorkAttendanceSumSignResponse>();
        bottomList = new ArrayList<WorkAttendanceSumSignResponse>();
        if(CollectionUtils.isNotEmpty(resList)){
            for (WorkAttendanceSumSignResponse info : resList) {
                if (info.accuracy == 0) {
                    topList.add(info);
                }
                if (info.accuracy == 1) {
                    bottomList.add(info);
                }
            }
            int size1 = topList.size();
            int size2 = bottomList.size();
            if (size1 <= 0) {
                topLayout.setVisibility(View.GONE);
            } else {
                topValue.setValue(size1 + getString(R.string.people));
                topLayout.setVisibility(View.VISIBLE);
                topValue.setName(getString(R.string.sign_unbound));
                topTitle.setText(getString(R.string.on_work));
            }
            if (size2 <= 0) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomValue.setValue(size2 + getString(R.string.people));
                bottomLayout.setVisibility(View.VISIBLE);
                bottomValue.setName(getString(R.string.sign_unbound));
                bottomTitle.setText(getString(R.string.off_work));
            }
        }else {
            showNoData();
        }
    }

    /**
     * 当点击 上角的数字是   根据实际情况跳转到对应界面
     */
    private void onTopValueClick() {
        // Types 0 and 1 open the person list with topPids, 5 and 6 open the reason list with
        // topList, and 7 opens the unbound reason list with key 9 and the begin-work ordinal. The
        // bottom handler mirrors this with bottomPids, bottomList, key 10 and the end-work
        // ordinal.
        switch (actionType) {
            case 0:
            case 1:
                openPersonList(topPids);
                break;
            case 5 :
            case 6:
                openReasonList(topList);
                break;
            case 7:
                openNoBoundReasonList(topList,9, PB_WaType.WA_BEGIN_WORK.ordinal());
                break;
            default:
                break;
        }
    }

    /**
     * 当点击 下角的数字是   根据实际情况跳转到对应界面
     */
    private void onBottomValueClick() {
        switch (actionType) {
            case 0:
            case 1:
                openPersonList(bottomPids);
                break;
            case 5 :
            case 6:
                openReasonList(bottomList);
                break;
            case 7:
                openNoBoundReasonList(bottomList,10, PB_WaType.WA_END_WORK.ordinal());
                break;
            default:
                break;
        }
    }

    /**
     * 打开人员列表
     */
    private void openPersonList(ArrayList<Long> pids) {
        Intent intent = new Intent(this, AttendanceAnalysisPersonListActivity.class);
        // The next screen's title count is the size of the list passed, not this screen's
        // personNumber.
        intent.putExtra("person_number", pids.size());
        intent.putExtra("list_pids", pids);
        // No date, serverid or wa_type is sent, so when pids is empty the list screen loads a sign
        // result with its -1 defaults.
        if(actionType == 0){
            intent.putExtra("action_type", 0);
        }else if(actionType == 1){
            intent.putExtra("action_type", 1);
        }
        startActivity(intent);
    }

    /**
     * 打开原因列表
     */
    private void openReasonList(ArrayList<WorkAttendanceSumSignResponse> resList) {
        // 只需要第一个元素必须得有直就可以
        if(CollectionUtils.isNotEmpty(resList)){
            // Only the first record is read. Its extraTime is sent as serverid and its reserved
            // value as wrk_index, which is 0 for the top section and 1 for the bottom because the
            // sections were split on reserved.
            WorkAttendanceSumSignResponse sign = resList.get(0);
            Intent intent1 = new Intent(context, WorkattendanceReasonList.class);

            // Type 5 sends data value 1 and type 6 sends 5; other types send none.
            if(actionType == 5){
                intent1.putExtra("extra_workattendance_data", 1);
            }else if(actionType == 6 ){
                intent1.putExtra("extra_workattendance_data", 5);
            }
            intent1.putExtra(WorkAttendanceRecordActivity.EXTRA_WORTEANCE_DATA_DETELTED, false);
            intent1.putExtra("serverid", sign.extraTime);
            intent1.putExtra("date", date);
            intent1.putExtra("wrk_index", sign.reserved);
            // gid is put as an int here but as a long in openNoBoundReasonList, so each receiver
            // must read it with the matching getter.
            intent1.putExtra("gid", 0);
            intent1.putExtra("is_twice", true);
            // wrk_num is the number of records in the tapped section.
            intent1.putExtra("wrk_num", resList.size());
            startActivity(intent1);
        }
    }

    /**
     * 打开未绑定的原因列表
     */
    private void openNoBoundReasonList(ArrayList<WorkAttendanceSumSignResponse> resList, int key, int worktype) {
        if(CollectionUtils.isNotEmpty(resList)){
            // Uses only the first record, as openReasonList does. wrk_index comes from its
            // reserved field, while this section was chosen by accuracy.
            WorkAttendanceSumSignResponse sign = resList.get(0);
            if (sign != null) {
                Intent intent = new Intent(context, WorkattendanceNoBoundReasonList.class);
                intent.putExtra(WorkAttendanceRecordActivity.EXTRA_WORTEANCE_DATA_DETELTED, false);
                intent.putExtra("extra_workattendance_data", key);
                intent.putExtra("serverid", sign.extraTime);
                intent.putExtra("date", date);
                intent.putExtra("wrk_index", sign.reserved);
                intent.putExtra("worktype", worktype);
                intent.putExtra("gid", 0L);
                intent.putExtra("is_twice", false);
                intent.putExtra("wrk_num", resList.size());
                startActivity(intent);
            }
        }
    }

    /**
     * showRetry and showNoData differ only in the text they put on tryLoadView.
     */
    private void showRetry() {
        rootLayout.setVisibility(View.GONE);
        tryLoadView.setVisibility(View.VISIBLE);
        tryLoadView.setText(getString(R.string.touch_the_screen_to_retry));
    }

    private void showNoData() {
        rootLayout.setVisibility(View.GONE);
        tryLoadView.setVisibility(View.VISIBLE);
        tryLoadView.setText(getString(R.string.no_data));
    }

    private void showContent() {
        rootLayout.setVisibility(View.VISIBLE);
        tryLoadView.setVisibility(View.GONE);
    }
}
