/*
 * Shows the form fields passed in the intent through WrkReportCustomFormLayout. The title is an
 * explicit title extra or is chosen from the report type. Every result returned by the form's
 * pickers is forwarded to the layout. Location fields are filled through LocationHelper:
 * onSelectLocation asks for one fix and retries in rounds until it succeeds or gives up. In edit
 * mode the activity is registered with ActivityUtils on create and removed from it on finish.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.pocket.workflow.custom.LocationHelper;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.widget.CustomFormLayout;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.pojo.WrkReport.ReportType;
import com.garsadex.pocket.workreport.wedgit.WrkReportCustomFormLayout;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class WrkReportPreviewActivity extends BaseFragmentActivity implements View.OnClickListener, CustomFormLayout.LocationPickListener {
    private WrkReportCustomFormLayout formLayout;
    private ArrayList<ItemField> dataList = new ArrayList<ItemField>();
    private TitleBar titleBar;
    private WrkReport.ReportType reportType;
    private String customName;
    private String titleName;

    private boolean isEdit = false;

    private LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes when the soft keyboard opens, instead of panning.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_wrkreport_preview);
        // The extras must be read and the views found before applyTitleAndData runs, because it
        // uses titleBar, formLayout and the extras together.
        readIntentExtras();
        initViews();
        applyTitleAndData();

        if (isEdit) {
            ActivityUtils.addActivity(this);
        }
        locationHelper = new LocationHelper(this);
        locationHelper.init();
    }

    private void initViews() {
        formLayout = (WrkReportCustomFormLayout) findViewById(R.id.form_layout);
        // The title bar starts with the daily preview title, which applyTitleAndData may replace.
        titleBar = TitleBar.create(this, this, this, this, R.string.daliy_preview, this, TextView.class, Integer.valueOf(R.string.close), TitleBar.LEFT_MARKER);
    }

    private void readIntentExtras() {
        reportType = (ReportType) getIntent().getSerializableExtra("extra_work_report_type");
        // getParcelableArrayListExtra returns null when the extra is missing, which replaces the
        // empty list assigned at the field.
        dataList = getIntent().getParcelableArrayListExtra("data_extra");
        customName = getIntent().getStringExtra("custom_name");
        titleName = getIntent().getStringExtra("title_name");
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        AppLogger.info("工作汇报类型：", reportType == null ? "null" : reportType.name());
    }

    private void applyTitleAndData() {
        if (!TextUtils.isEmpty(titleName)) {
            titleBar.setCenterTextValue(titleName);
        } else {
            // Without a title extra, the daily, weekly and monthly types each pick their own
            // preview title. Any other or null type keeps the daily title set in initViews.
            if (reportType == ReportType.DAILY) {
                titleBar.setCenterItemResource(R.string.daliy_preview);
            } else if (reportType == ReportType.WEEKLY) {
                titleBar.setCenterItemResource(R.string.week_preview);
            } else if (reportType == ReportType.MONTHLY) {
                titleBar.setCenterItemResource(R.string.month_preview);
            }
        }


        // With more than one multi-line text field, the layout is given a 1500 maximum length for
        // multi-line input. With one or none, it keeps its default.
        int multiSize = formLayout.countTextAreas(dataList);
        if (multiSize > 1) {//超过一个多行输入框
            formLayout.setMulitMaxLength(1500);
        }
        formLayout.setFields(dataList, this, customName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Only edit-mode instances were added to ActivityUtils in onCreate, so only they are
        // removed here.
        super.finish();
        if (isEdit) {
            ActivityUtils.removeActivity(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        formLayout.handleCustomerIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is routed to the layout handler for the picker that uses it, and
        // unknown codes go to handleCustomerResult. The three image results are dropped when the
        // layout has no image grid.
        switch (requestCode) {
            case 26214:
                formLayout.handleMapResult(requestCode, resultCode, data);
                break;
            case 123:
                if (formLayout.getImageGridView() != null)
                    formLayout.getImageGridView().onCameraResult(requestCode, resultCode, data);
                break;
            case 456:
                if (formLayout.getImageGridView() != null)
                    formLayout.getImageGridView().onPicturesSelected(requestCode, resultCode, data);
                break;
            case 789:
                if (formLayout.getImageGridView() != null)
                    formLayout.getImageGridView().onPicturesDeleted(requestCode, resultCode, data);
                break;
            case 1000:
                formLayout.handleRadioResult(requestCode, resultCode, data);
                break;
            case 1001:
                formLayout.handleCheckboxResult(requestCode, resultCode, data);
                break;
            default:
                formLayout.handleCustomerResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Failures reported by either callback share attemptCount and retryCount. A fourth failure in
     * a row ends a round and restarts with continuous location. After three restarts, that is
     * twelve failures, the next failure stops locating and calls onRefresh.
     */
    @Override
    public void onSelectLocation(final TextFieldView textField, final ItemField field) {
        showProgress(R.string.wait_locating);
        // The counters are reset for each pick, so earlier failures on another field don't shorten
        // the retries for this one.
        attemptCount = 0;
        retryCount = 0;
        locationHelper.startLocating();
        // Both callbacks are registered after startLocating but before requestSingleLocation asks
        // for the fix.
        locationHelper.setErrorCallback(new LocationHelper.LocationErrorCallback() {
            @Override
            public void errorCallback(final LocationPointInfo info, int attempt, String tag) {
                AppLogger.info("BaseFragmentActivity", "Location failed time == " + attemptCount);
                attemptCount++;
                if ((attemptCount > 3) && (retryCount < 3)) {
                    locationHelper.stopLocating();
                    retryCount++;
                    attemptCount = 0;
                    locationHelper.startContinuousLocation(false);
                } else if (retryCount >= 3) {
                    locationHelper.stopLocating();
                    onRefresh();
                }
            }
        });
        locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void locationCallback(final LocationPointInfo info, LocationCache mSceneLocation, double accuracy) {
                // A fix needs the success flag and a non-zero latitude or longitude, so a 0,0
                // coordinate counts as a failure.
                if (info != null && info.success
                        && (info.longitude != 0 || info.latitude != 0)) {
                    // 获取位置成功
                    AppLogger.info("BaseFragmentActivity", "Location once success");
                    locationHelper.stopLocating();
                    onRefresh();
                    // The field keeps the location as a string from ItemField.locationToString.
                    // The text view shows the display address, and its tag holds the whole
                    // LocationPointInfo.
                    field.value = ItemField.locationToString(info);
                    textField.setTextItemValue(info.getDisplayAddress());
                    textField.setTag(info);
                } else {
                    AppLogger.info("BaseFragmentActivity", "Location failed time == " + attemptCount);
                    attemptCount++;
                    if ((attemptCount > 3) && (retryCount < 3)) {
                        locationHelper.stopLocating();
                        retryCount++;
                        attemptCount = 0;
                        locationHelper.startContinuousLocation(false);
                    } else if (retryCount >= 3) {
                        locationHelper.stopLocating();
                        onRefresh();
                    }
                    // On a failed fix that still returned info, its poiName is shown as a toast.
                    if (info != null) {
                        Toast.makeText(WrkReportPreviewActivity.this, info.poiName, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        locationHelper.requestSingleLocation();
    }

    /**
     * Per-pick failure counters shared by both location callbacks; their limits are described at
     * onSelectLocation.
     */
    private int attemptCount = 0;
    private int retryCount = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationHelper.release();
    }
}
