/*
 * Builds and submits a travel application form: the reason, one to ten itinerary rows, an optional
 * number of accommodation days and the first approval step. handleLoadResult parses the loaded
 * JSON off the UI thread into formData, then on the UI thread runs onFormLoaded, initActExts and
 * restoreFormData in that order, which configure the screen from formData's "view", "actExts" and
 * "data" entries. TravelItemController owns the itinerary rows and launches the city, time and
 * vehicle pickers, and onActivityResult routes city results back to a row by request code. On
 * submit, isFormValid gates the step, then submit fills formValues and extraValues before
 * fillFormData and either the file upload or the approval person picker.
 */
package com.garsadex.pocket.workflow.activity.apply.travel;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.widget.ExpireDateDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workflow.widget.TravelItemView;
import com.garsadex.procuratorate.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CreateTravelApplyActivity extends BaseApplyLoaderActivity {
    private static final String TAG = CreateTravelApplyActivity.class.getSimpleName();

    protected RelativeLayout mainLayout;
    protected ScrollView scrollView;
    protected EditText reasonEditText;
    protected LinearLayout travelLayout;
    protected TextView addTravelTv;

    protected EditFieldView accommodationField;
    protected TextView descTv;

    /**
     * Owns every itinerary row and is the only code that adds or removes them, so its list order
     * is the row numbering and the request-code index.
     */
    protected TravelItemController travelItemController;

    /**
     * First approval step chosen or defaulted; fillAssignParams reads its "assignUser" and
     * "taskID" and looks it up by task id when still null.
     */
    protected Map<String, Object> startStepMap;
    /**
     * JSON with "isSuccess" and "city" built by requestLocation; stays null until a location
     * arrives and is handed to the departure and destination pickers as the current city.
     */
    protected String locationJson;

    /**
     * Keeps the row views in the same order as the container's children, so list index i is both
     * the row's displayed number minus one and the index encoded in city picker request codes.
     */
    public static class TravelItemController {
        private List<TravelItemView> items = new ArrayList<TravelItemView>();
        private LinearLayout container;
        private CreateTravelApplyActivity activity;
        /**
         * Applied to each row when it is created and read again in validateItems and collectItems,
         * so it must be set before rows are added.
         */
        private int vehicleMode = 0; // 0 = visible, 8 = gone

        public TravelItemController(CreateTravelApplyActivity context, LinearLayout v) {
            activity = context;
            container = v;
        }

        /**
         * Adds a row and fills it from a saved map using the same keys collectItems writes, so
         * submitted rows can be restored. Returns null when the list already holds ten rows.
         */
        public TravelItemView addTravelItem(Map<String, Object> item, boolean scrollToEnd) {
            TravelItemView itemView = addItemView(scrollToEnd);
            itemView.setDepartTextItemValue(activity.getStringValue(item, "departure"));
            itemView.setDestinationTextItemValue(activity.getStringValue(item, "destination"));
            itemView.setDepartTimeTextItemValue(activity.getStringValue(item, "departuretime"));

            // Stored raw on the row as well as shown as a label; collectItems sends this raw value
            // back, not the label.
            String transport = activity.getStringValue(item, "transport");
            itemView.transport = transport;
            String[] vehicleArr = activity.getResources().getStringArray(R.array.vehicle);
            // "train" and "plane" map to the first two entries of R.array.vehicle and "others" to
            // the fourth; a value matching none of the four checks leaves the vehicle text unset.
            if ("train".equals(transport))
                itemView.setVehicleTextItemValue(vehicleArr[0]);
            else if ("plane".equals(transport))
                itemView.setVehicleTextItemValue(vehicleArr[1]);
            else if ("".equals(transport))
                itemView.setVehicleTextItemValue(vehicleArr[2]);
            else if ("others".equals(transport))
                itemView.setVehicleTextItemValue(vehicleArr[3]);
            return itemView;
        }

        public TravelItemView addItemView(boolean scrollToEnd) {
            TravelItemView newItem = null;
            // Ten rows at most, which keeps row indices in 0..9 so departure request codes stay in
            // 0..9 and destination codes in 10..19, the ranges onActivityResult handles.
            if (items.size() < 10) {
                newItem = createItemView();
                newItem.setVehicleTextItemVisible(vehicleMode);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The same form margin is used above and below each row.
                params.topMargin = MoaApplication.getInstance2().getResources()
                        .getDimensionPixelSize(R.dimen.public_form_margin);
                params.bottomMargin = params.topMargin;
                items.add(newItem);
                container.addView(newItem, params);
                // Renumbering runs after the add so the previous single row gains its number and a
                // second row gets its delete button.
                refreshTravelNumbers();
                activity.onTravelItemChanged();

                newItem.requestFocus();
                if (scrollToEnd)
                    activity.scrollToPosition(130);
            } else {
                // Eleventh row refused: only an alert is shown and null is returned, which callers
                // here ignore.
                final MoaAlertDialog dialog = new MoaAlertDialog(activity, MoaAlertDialog.AlertButtonStyle.ONE);
                dialog.setMessage(activity.getString(R.string.max_ten_travel));
                dialog.setPositiveText(activity.getString(R.string.ok));
                dialog.showDialog();
            }
            return newItem;
        }

        /**
         * Removal is by reference, so the same view must be removed from both the list and the
         * container to keep their orders matching.
         */
        public void removeTravelItem(TravelItemView v) {
            items.remove(v);
            container.removeView(v);
            refreshTravelNumbers();
            activity.onTravelItemChanged();
            activity.scrollToPosition(130);
        }

        /**
         * With several rows each label gets its 1-based number and only the first row hides its
         * delete button, so the first row can never be removed; e.g. three rows read label 1,
         * label 2, label 3 with delete on rows 2 and 3. A single row gets the bare label and no
         * delete button.
         */
        public void refreshTravelNumbers() {
            int size = items.size();
            if (size > 1) {
                for (int i = 0; i < size; i++) {
                    TravelItemView item = items.get(i);
                    item.setTravelNumText(activity.getString(R.string.xingcheng) + " " + (i + 1));
                    if (i == 0) { // 第一个"行程"不允许删除
                        item.setDeleteBtnVisible(View.GONE);
                    } else {
                        item.setDeleteBtnVisible(View.VISIBLE);
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    TravelItemView item = items.get(i);
                    item.setTravelNumText(activity.getString(R.string.xingcheng));
                    item.setDeleteBtnVisible(View.GONE);
                }
            }
        }

        /**
         * Checks rows in order and stops at the first empty field, showing one toast for it:
         * departure, then destination, then time, then vehicle, the last only when the vehicle
         * field is visible.
         */
        public boolean validateItems() {
            if (items == null) {
                return true;
            }
            int size = items.size();
            for (int i = 0; i < size; i++) {
                TravelItemView item = items.get(i);
                if (item != null) {
                    if (TextUtils.isEmpty(item.getDepartTextItemValue())) {
                        activity.showCenterToastById(R.string.please_select_depart);
                        return false;
                    }
                    if (TextUtils.isEmpty(item.getDestinationTextItemValue())) {
                        activity.showCenterToastById(R.string.please_select_destination);
                        return false;
                    }
                    if (TextUtils.isEmpty(item.getDepartTimeTextItemValue())) {
                        activity.showCenterToastById(R.string.please_select_depart_time);
                        return false;
                    }
                    if (TextUtils.isEmpty(item.getVehicleTextItemValue()) && vehicleMode == View.VISIBLE) {
                        activity.showCenterToastById(R.string.please_select_vehicle);
                        return false;
                    }
                }
            }
            return true;
        }

        public void setVehicleMode(int mode) {
            this.vehicleMode = mode;
        }

        /**
         * An index outside the current list is ignored, covering a row removed while the picker
         * was open.
         */
        public void setDepartureAt(int idx, String city) {
            if (idx > -1 && idx < items.size()) {
                TravelItemView item = items.get(idx);
                item.setDepartTextItemValue(city);
            }
        }

        public void setDestinationAt(int idx, String city) {
            if (idx > -1 && idx < items.size()) {
                TravelItemView item = items.get(idx);
                item.setDestinationTextItemValue(city);
            }
        }

        /**
         * Each listener captures its own row, so the picker callbacks know which row to update
         * without looking it up again.
         */
        private TravelItemView createItemView() {
            final TravelItemView listItem = new TravelItemView(activity, this);
            listItem.setDepartureOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDeparture(listItem);// 选择出发地
                }
            });
            listItem.setDestinationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDestination(listItem);// 选择目的地
                }
            });
            listItem.setDepartureTimeOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickDepartTime(listItem);
                }
            });
            listItem.setTransportOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickTransport(listItem);
                }
            });
            return listItem;
        }

        /**
         * The request code carries the row index (plus ten for destinations) back to
         * onActivityResult.
         */
        public void openCityPicker(int requestCode, String title, String currentCity, boolean showLocationBtn) {
            Intent intent = new Intent(activity, CityActivity.class);
            intent.putExtra("extra_title_center", title);
            intent.putExtra("extra_current_city", currentCity);
            intent.putExtra("extra_show_head", showLocationBtn);
            activity.startActivityForResult(intent, requestCode);
            activity.onTravelItemChanged();
        }

        /**
         * Finds the row's position by identity; for the row at index 3 the departure picker is
         * opened with request code 3.
         */
        public void pickDeparture(TravelItemView item) {
            int idx = -1;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (item == items.get(i)) {
                    idx = i;
                    break;
                }
            }
            // Departure picker shows its locate button; the destination picker does not.
            openCityPicker(idx, activity.getString(R.string.chufadi), activity.locationJson, true);
            item.requestFocus();
        }

        public void pickDepartTime(TravelItemView item) {
            showDatePicker(item);
            item.requestFocus();
        }

        /**
         * Same lookup as pickDeparture, shifted by ten: the row at index 3 uses request code 13,
         * and onActivityResult subtracts ten to get back to 3.
         */
        public void pickDestination(TravelItemView item) {
            int idx = -1;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (item == items.get(i)) {
                    idx = i;
                    break;
                }
            }
            idx += 10;
            openCityPicker(idx, activity.getString(R.string.mudidi), activity.locationJson, false);
            item.requestFocus();
        }

        public void pickTransport(TravelItemView item) {
            showVehicleDialog(item);
            item.requestFocus();
        }

        /**
         * The chosen position indexes the same R.array.vehicle array the dialog listed, so the
         * label set on the row matches the entry tapped.
         */
        private void showVehicleDialog(final TravelItemView item) {
            String[] items = activity.getResources().getStringArray(R.array.vehicle);
            (new MoaSelectDialog(activity, R.string.select_vehicle, items, new MoaSelectDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(int position, String name) {
                    String[] items = activity.getResources().getStringArray(R.array.vehicle);
                    switch (position) {
                        case 0:
                        {
                            item.setVehicleTextItemValue(items[0]);
                            item.transport = "";
                            break;
                        }
                        case 1:
                        {
                            item.setVehicleTextItemValue(items[1]);
                            item.transport = "";
                            break;
                        }
                        case 2:
                        {
                            item.setVehicleTextItemValue(items[2]);
                            item.transport = "";
                            break;
                        }
                        case 3:
                        {
                            item.setVehicleTextItemValue(items[3]);
                            item.transport = "";
                            break;
                        }
                    }
                }
            })).showDialog();
        }

        /**
         * Date and time use the "yyyy-MM-dd HH:mm" pattern both when reading an existing value and
         * when writing the chosen one, so the text round-trips through parse.
         */
        private void showDatePicker(final TravelItemView item) {
            final ExpireDateDialog dialog = new ExpireDateDialog(activity);
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date minDate = null;
            String beginTime = item.getDepartTimeTextItemValue().toString().trim();
            // An existing value that parses becomes the dialog's minimum time; if it fails to
            // parse, minDate stays null and setup is not called.
            if (!TextUtils.isEmpty(beginTime)) {
                try {
                    minDate = format.parse(beginTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (minDate != null) {
                    dialog.setup(2, 6, false, minDate.getTime());
                }
            } else {
                dialog.setup(2, 6, true, 0);
            }
            dialog.setTitle(R.string.select_depart_time);

            dialog.setOnExpireDialogClickListener(new ExpireDateDialog.OnExpireDialogClickListener() {
                @Override
                public void onClick(long time, String timestring) {
                    // The chosen time is reformatted with the local pattern, not the dialog's own
                    // string.
                    String timeStr = format.format(time);
                    item.setDepartTimeTextItemValue(timeStr);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        /**
         * Builds one map per row in display order with trimmed text; "transport" is only included
         * while the vehicle field is visible.
         */
        public List<Map<String, Object>> collectItems() {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> obj = new HashMap<String, Object>();
                TravelItemView item = items.get(i);
                obj.put("departure", item.getDepartTextItemValue().toString().trim());
                obj.put("destination", item.getDestinationTextItemValue().toString().trim());
                obj.put("departuretime", item.getDepartTimeTextItemValue().toString().trim());
                if (vehicleMode == View.VISIBLE)
                    obj.put("transport", item.transport);
                list.add(obj);
            }
            return list;
        }
    }

    /**
     * Registers a listener before starting the client; a null location leaves locationJson
     * unchanged.
     */
    protected void requestLocation() {
        GarsadexLocationClient locationClient = GarsadexLocationClient.getInstance(this);
        locationClient.setLocationListener(new GarsadexLocationClient.LocationListener() {
            @Override
            public void onLocationChanged(LocationPointInfo locationPointInfo) {
                if (locationPointInfo != null) {
                    JsonObject root = new JsonObject();
                    root.addProperty("isSuccess", locationPointInfo.success);
                    root.addProperty("city", locationPointInfo.city);
                    locationJson = root.toString();
                }
            }
        });
        locationClient.start();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (String) data);
    }

    /**
     * Layout must be set before initialize, which presumably binds the views through initViews;
     * the file service is created with the same -40000 value later passed to fillFormData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_travel);
        super.initialize();
        fileService = ApplyRequestHelper.createFileService(-40000, apObserver);

        // ccSelectField getFocus
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ccSelectField.requestFocus();
            }
        }, 200);

        // request location
        requestLocation();
    }

    @TargetApi(11)
    @Override
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        reasonEditText = (EditText) findViewById(R.id.et_workflow_reason);
        ccSelectField = (TextFieldView) findViewById(R.id.tfv_approval_step);
        ccSelectField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStartActivity(v);
            }
        });
        descTv = (TextView) findViewById(R.id.tv_workflow_desc);
        loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);
        accommodationField = (EditFieldView) findViewById(R.id.efv_accommodation);
        addTravelTv = (TextView) findViewById(R.id.tv_add_travel);
        travelLayout = (LinearLayout) findViewById(R.id.ll_travel_layout);
        footerLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);

        // listener for descTv
        descTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });

        // Form and retry tip start hidden; handleLoadResult shows one of them once loading ends.
        mainLayout.setVisibility(View.GONE);
        loadingTipView.setVisibility(View.GONE);
        descTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });
        // Built before any row can be added; restoreFormData and showPreview both rely on it
        // existing.
        travelItemController = new TravelItemController(this, travelLayout);
        // LayoutTransition animates rows as they are added to or removed from travelLayout.
        if (Build.VERSION.SDK_INT > 11) {
            LayoutTransition transition = new LayoutTransition();
            travelLayout.setLayoutTransition(transition);
        }
        addTravelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                travelItemController.addItemView(false);
            }
        });
        // The tip doubles as a retry button: it hides itself and the form, disables the title
        // bar's right item and reloads.
        loadingTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLayoutState(View.GONE, View.GONE, false);
                initData();
            }
        });

        // PositiveNumberFilter rejects typed input that would make the text other than a positive
        // integer.
        accommodationField.setFilters(new InputFilter[]{new PositiveNumberFilter()});
        updateLayoutState(View.GONE, View.GONE, false);

        // init copy to
        copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
        // The copy-to field is optional in the layout; its label is the current contact count
        // followed by the person string.
        if (copyToField != null) {
            copyToField.setTextItemValue(copyToContacts.size() + getString(R.string.person));
            copyToField.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContacts(copyToContacts, preselectedContacts);
                }
            });
        }
    }

    @Override
    public void onClickTitleLeftTv(View v) {
        handleBackPress();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Only the reason text decides whether to confirm: in CREATE mode with a non-empty reason the
     * user must confirm leaving, while filled travel rows alone do not trigger the prompt. Other
     * modes always finish at once.
     */
    private void handleBackPress() {
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            if (TextUtils.isEmpty(reasonEditText.getText().toString().trim())) {
                finish();
            } else {
                final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
                builder.setMessage(getString(R.string.cancel_apply));
                builder.setPositiveText(getString(R.string.yes));
                builder.setNegativeText(getString(R.string.no));
                builder.setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        builder.dismiss();
                    }
                });
                builder.setNegativeListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                // The created dialog is also kept in alertDialog, while the builder itself is
                // shown and dismissed.
                alertDialog = builder.create();
                builder.show();
            }
        } else {
            finish();
        }
    }

    /**
     * Passes the form's "remark" text to the description screen.
     */
    public void onClickQueryAllDescTv(View v) {
        Intent intent = new Intent(this, WorkflowApplyShowDescActivity.class);
        intent.putExtra("extra_workflow_desc", getStringValue(formData, "remark"));
        startActivity(intent);
        ActivityUtils.applyTransition(this);
    }

    /**
     * Posts to the UI thread itself, so handleLoadResult can call it from its background task; the
     * boolean enables or disables the title bar's right item at index 0.
     */
    private void updateLayoutState(final int mainVis, final int loadingVis, final boolean right) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainLayout.setVisibility(mainVis);
                loadingTipView.setVisibility(loadingVis);
                if (right) {
                    titleBar.enableRightItem(0);
                } else {
                    titleBar.disableRightItem(0);
                }
            }
        });
    }

    /**
     * 提交参数校验
     */
    @Override
    protected boolean isFormValid() {
        // Order of checks is reason, travel rows, then accommodation days, and each failure shows
        // one toast.
        String accommodationNum = null;
        if (TextUtils.isEmpty(reasonEditText.getText().toString().trim())) {
            showCenterToastById(R.string.please_input_apply_reason);
        } else if (travelItemController.validateItems()) {
            // 校验输入
            ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");
            // Accommodation days are only required when the loaded form has a "days" view item.
            Map<String, Object> menteViewMap = ApplyRequestHelper.findViewItem(viewList, "days");
            if (menteViewMap != null) {
                accommodationNum = accommodationField.getTextItemValue().toString().trim();
                if (TextUtils.isEmpty(accommodationNum)) {
                    showCenterToastById(R.string.please_select_accommodation_time);
                    return false;
                } else if (!accommodationNum.matches("[1-9]{1}[0-9]*")) {
                    showCenterToastById(R.string.accommodation_postive_num);
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Must run after isFormValid; it writes into formValues and extraValues, which fillFormData
     * then reads.
     */
    @Override
    protected void submit() {
        fillBaseParams();
        fillAssignParams();
        fillTravelItems();
    }

    private void fillBaseParams() {
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            formValues.put("processDefineId", workflowTypeId);
        }
        if (getIntent().hasExtra("extra_workflow_process_id")) {
            formValues.put("processId", processId);
        }
        // startTime is sent as "reqId".
        formValues.put("reqId", startTime);
        if (!TextUtils.isEmpty(taskInstId)) {
            formValues.put("taskInstId", taskInstId);
        }
    }

    /**
     * Only forms with an "isNeedAssignNext" entry carry assignment data; without a chosen step,
     * startStepMap is looked up by that entry's "nextTaskID".
     */
    private void fillAssignParams() {
        if (formData == null) {
            return;
        }
        Map<String, Object> nextNodeMap = getMapValue(formData, "isNeedAssignNext");
        if (nextNodeMap == null) {
            return;
        }
        String nextTaskId = getStringValue(nextNodeMap, "nextTaskID");

        if (startStepMap == null)
            startStepMap = findActExtByTaskId(nextTaskId);

        extraValues.put("nextTaskID", getStringValue(nextNodeMap, "nextTaskID"));
        Map<String, Object> assignMap = getMapValue(startStepMap, "assignUser");
        extraValues.put("assignUserID", assignMap);
        extraValues.put("assignTaskID", getStringValue(startStepMap, "taskID"));
        String reason = reasonEditText.getText().toString().trim();
        extraValues.put("reason", reason);
    }

    /**
     * Values go into extraValues under the "itemId" of each matching view item, so a form without
     * that view item sends nothing for it; the travel rows are left out when there are none.
     */
    private void fillTravelItems() {
        ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");
        if (viewList != null) {// 出差行程
            Map<String, Object> travelMap = ApplyRequestHelper.findViewItem(viewList, "travel");
            if (travelMap != null) {
                String travelId = getStringValue(travelMap, "itemId");
                List<Map<String, Object>> items = travelItemController.collectItems();
                if (!TextUtils.isEmpty(travelId) && items != null && items.size() > 0) {
                    extraValues.put(travelId, items);
                }
            }
            // 住宿天数
            Map<String, Object> menteViewMap = ApplyRequestHelper.findViewItem(viewList, "days");
            if (menteViewMap != null) {
                String accommodationNum = accommodationField.getTextItemValue().toString().trim();
                String daysId = getStringValue(menteViewMap, "itemId");
                if (!TextUtils.isEmpty(daysId)) {
                    extraValues.put(daysId, accommodationNum);
                }
            }
            // 出差事由
            Map<String, Object> reasonViewMap = ApplyRequestHelper.findViewItem(viewList, "reason");
            if (reasonViewMap != null) {
                String reason = reasonEditText.getText().toString().trim();
                String reasonId = getStringValue(reasonViewMap, "itemId");
                if (!TextUtils.isEmpty(reasonId)) {
                    extraValues.put(reasonId, reason);
                }
            }
        }
    }

    /**
     * Flow for the finish action: validate, check the network, fill parameters, show progress,
     * build the form data and upload it with its files. Any exception is only printed, which can
     * leave the progress showing.
     */
    @Override
    public void onFinishStep() {
        try {
            if (isFormValid()) {
                if (!NetChangeReciver.isNetworkAvailable()) {
                    showCenterToastById(R.string.workflow_network_failed_msg);
                    return;
                }
                submit();
                showProgress(R.string.commiting);
                // 设置上传文件列表
                LinkedHashSet<UploadInfo> uploadInfos = new LinkedHashSet<UploadInfo>();
                // 设置formData
                WorkflowFormData workflowFormData = new WorkflowFormData();
                fillFormData(workflowFormData, uploadInfos, -40000);
                // 上传文件
                FileNetService.getInstance().uploadFiles(uploadInfos, workflowFormData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flow for the next-step action: same validation and filling as onFinishStep, but without the
     * network check or progress, and the form data and files go to the approval person picker
     * instead of being uploaded here.
     */
    @Override
    public void onNextStep() {
        if (isFormValid()) {
            submit();

            // 设置上传文件列表
            LinkedHashSet<UploadInfo> uploadInfos = new LinkedHashSet<UploadInfo>();
            // 设置formData
            WorkflowFormData workflowFormData = new WorkflowFormData();
            fillFormData(workflowFormData, uploadInfos, -40000);
            ApprovalPersonPicker.pickApprovalPerson(this, getString(R.string.select_approval_person), ccSelectField
                    .getTextItemValue().toString().trim(), workflowFormData, uploadInfos);
        }
    }

    /**
     * Only opens the step list once a form loaded successfully; the picked step comes back through
     * request code 1000.
     */
    public void selectStartActivity(View v) {
        if (getBooleanValue(formData, "success")) {
            Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
            intent.putExtra("extra_workflow_step_list", getMapListValue(formData,
                    "actExts"));
            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
            v.requestFocus();
        }
    }

    /**
     * Used for the step returned from the step list. Without an assigned user value the right
     * title item becomes next step, otherwise finish, and the chosen step becomes startStepMap for
     * submission.
     */
    protected void initStartStep(Map<String, Object> start) {
        if (start == null) {
            return;
        }
        ccSelectField.setTextItemValue((String) start.get("taskName"));
        Map<String, Object> assignMap = (Map<String, Object>) start.get("assignUser");
        AppLogger.debug(TAG, "initStartActivity: assignUser = " + assignMap);
        if (assignMap == null || TextUtils.isEmpty((String) assignMap.get("value"))) {
            titleBar.setRightItemResource(0, R.string.next_step);
            TextView textView = ((TextView) titleBar.getRightView(0));
            textView.setTag(2222);
        } else {
            titleBar.setRightItemResource(0, R.string.finish);
            TextView textView = ((TextView) titleBar.getRightView(0));
            textView.setTag(1111);
        }
        startStepMap = start;
    }

    /**
     * Request codes 0-9 carry a departure row index and 10-19 a destination row index plus ten,
     * matching the ten-row limit; 1000 returns the chosen first step. Cancelled or empty results
     * change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: // 出发地
            {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String city = data.getStringExtra("extra_select_city");
                    travelItemController.setDepartureAt(requestCode, city);
                }
                break;
            }
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19: // 目的地
            {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String city = data.getStringExtra("extra_select_city");
                    travelItemController.setDestinationAt(requestCode - 10, city);
                }
                break;
            }
            case 1000:// 选择第一步骤
            {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Map<String, Object> map = (Map<String, Object>) data
                            .getSerializableExtra("extra_workflow_step");
                    if (map != null) {
                        initStartStep(map);
                    }
                }
                break;
            }
            default: {
                AppLogger.debug("tag_view", "illegal argument requestCode");
                break;
            }
        }
    }

    /**
     * Opens the step list in edit-step mode; its result takes the same 1000 path as
     * selectStartActivity.
     */
    public void selectStep(View view) {
        Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
        intent.putExtra("extra_edit_type", EditWorkflowTypeActivity.EditType.EDIT_STEP
                .toString());
        startActivityForResult(intent, 1000);
    }

    /**
     * Ignores results arriving after the activity is finishing or destroyed. Empty data shows the
     * retry tip; otherwise parsing and mapping run in a background task, and only view changes are
     * posted to the UI thread.
     */
    @Override
    public void handleLoadResult(Loader<String> loader, final String data) {
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        onRefresh();
        if (TextUtils.isEmpty(data)) {
            updateLayoutState(View.GONE, View.VISIBLE, false);
        } else {
            BackgroundTask2<Object, Object, Object> task = new BackgroundTask2<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        JSONObject jobj = new JSONObject(data);
                        final Map<String, Object> map = JsonConvertUtils.toMap(jobj);
                        if (map != null) {
                            // A map without a true "success" is treated as a failed load and shows
                            // the retry tip.
                            if (map.containsKey("success") && getBooleanValue(map, "success")) {
                                loadCopyTo(map);// 加载抄送人
                                // formData is assigned before the UI runnable is posted, because
                                // onFormLoaded, initActExts and restoreFormData all read it.
                                formData = map;
                                try {
                                    // A missing or non-Integer "allowSkip" throws here and is
                                    // caught, leaving stepIndex at its previous value.
                                    stepIndex = (Integer) map.get("allowSkip");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Order matters: initActExts sets the start step and title
                                        // button before restoreFormData fills the rows and fields.
                                        final String process = getStringValue(map, "processName");
                                        titleBar.setCenterText(process);
                                        onFormLoaded();
                                        initActExts();// 加载第一步骤
                                        restoreFormData(); // 恢复数据
                                    }
                                });
                                updateLayoutState(View.VISIBLE, View.GONE, true);
                            } else {
                                updateLayoutState(View.GONE, View.VISIBLE, false);
                            }
                        } else {
                            updateLayoutState(View.GONE, View.VISIBLE, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateLayoutState(View.GONE, View.VISIBLE, false);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ccSelectField.requestFocus();
                        }
                    }, 200);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loader is destroyed once its result has been handled, whether or
                            // not parsing succeeded.
                            getSupportLoaderManager().destroyLoader(0);
                        }
                    });
                    return null;
                }
            };
            task.executeTask();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Preview mode: shows the form read-only style without the step field and footer, renames the
     * left title item to close, and adds one empty travel row. Nothing happens for null or empty
     * data.
     */
    @Override
    protected void showPreview(JsonArray arrData, String flowName) {
        this.previewData = arrData;
        if (previewData != null && previewData.size() > 0) {
            if (mainLayout != null) {
                mainLayout.setVisibility(View.VISIBLE);
            }
            if (ccSelectField != null) {
                ccSelectField.setVisibility(View.GONE);
            }
            if (footerLayout != null) {
                footerLayout.setVisibility(View.GONE);
            }
            if (loadingTipView != null) {
                loadingTipView.setVisibility(View.GONE);
            }
            if (titleBar != null && !TextUtils.isEmpty(flowName)) {
                titleBar.setCenterText(flowName);
            }
            if (titleBar != null) {
                TextView textView = (TextView) titleBar.getLeftView(0);
                textView.setText(R.string.close);
            }
            reasonEditText.setVisibility(View.VISIBLE);
            try {
                Type viewType = new TypeToken<ArrayList<Map<String, Object>>>() {
                }.getType();
                ArrayList<Map<String, Object>> viewList = gson.fromJson(arrData, viewType);
                if (viewList != null && viewList.size() > 0) {
                    String hasAccommodation = null;
                    int size = viewList.size();
                    for (int i = 0; i < size; i++) {
                        Map<String, Object> map = viewList.get(i);
                        // 判断住宿天数
                        hasAccommodation = "days".equals(map.get("")) ? "has" : hasAccommodation;
                    }
                    // The accommodation field is shown only when the loop above set
                    // hasAccommodation.
                    if (hasAccommodation != null) {
                        accommodationField.setVisibility(View.VISIBLE);
                    } else {
                        accommodationField.setVisibility(View.GONE);
                    }
                    travelItemController.addItemView(false);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 填充第一步骤视图
     */
    protected void initActExts() {
        List<Map<String, Object>> actExtsList = getMapListValue(formData, "actExts");
        if (actExtsList != null) {
            int actExtCount = actExtsList.size();
            if (actExtCount > 0) {
                Map<String, Object> firstActExt = actExtsList.get(0);
                initStartStepFields(firstActExt);
                // The step can only be changed when there is more than one step and stepIndex is
                // not zero; otherwise the arrow and click listener are removed and the first step
                // stays fixed.
                if (actExtCount > 1 && stepIndex != 0) {
                    ccSelectField.setCompoundDrawables(0, 0, R.drawable.contents_arrow, 0);
                    ccSelectField.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectStartActivity(v);
                        }
                    });
                } else {
                    ccSelectField.setCompoundDrawables(0, 0, 0, 0);
                    ccSelectField.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * 初始化第一步骤
     */
    @SuppressWarnings({"unchecked"})
    protected void initStartStepFields(Map<String, Object> start) {
        if (start == null) {
            return;
        }
        ccSelectField.setTextItemValue(getStringValue(start, "taskName"));
        Map<String, Object> assignMap = getMapValue(start, "assignUser");
        AppLogger.debug(TAG, "initStartActivity: assignUser = " + assignMap);
        if (assignMap == null || TextUtils.isEmpty(getStringValue(assignMap, "value"))) {
            titleBar.setRightItemResource(0, R.string.next_step);
            TextView textView = ((TextView) titleBar.getRightView(0));
            textView.setTag(2222);
        } else {
            titleBar.setRightItemResource(0, R.string.finish);
            TextView textView = ((TextView) titleBar.getRightView(0));
            textView.setTag(1111);
        }
        startStepMap = start;
    }

    /**
     * 编辑模式恢复用户填写的数据
     */
    protected void restoreFormData() {
        String travelId = null;
        String reasonId = null;
        String daysId = null;

        ArrayList<Map<String, Object>> viewList = getMapListValue(formData, "view");
        if (viewList != null) {// 出差行程
            Map<String, Object> travelMap = ApplyRequestHelper.findViewItem(viewList, "travel");
            if (travelMap != null) {
                Map<String, Object> attsMap = getMapValue(travelMap, "atts");
                if (attsMap != null) {
                    // Vehicle mode is set before any row is added below, because addItemView
                    // applies it only when a row is created.
                    boolean flag = getBooleanValue(attsMap, "transport");
                    if (flag)
                        travelItemController.setVehicleMode(View.VISIBLE);
                    else
                        travelItemController.setVehicleMode(View.GONE);
                }
                travelId = getStringValue(travelMap, "itemId");
            }
            // 住宿天数
            Map<String, Object> daysMap = ApplyRequestHelper.findViewItem(viewList, "days");
            // The accommodation field is visible exactly when the form has a "days" view item,
            // matching the check in isFormValid.
            if (daysMap != null) {
                accommodationField.setVisibility(View.VISIBLE);
                daysId = getStringValue(daysMap, "itemId");
            } else {
                accommodationField.setVisibility(View.GONE);
            }
            // 出差事由
            Map<String, Object> reasonMap = ApplyRequestHelper.findViewItem(viewList, "reason");
            if (reasonMap != null) {
                reasonId = getStringValue(reasonMap, "itemId");
            }
        }
        Map<String, Object> dataMap = getMapValue(formData, "data");
        if (dataMap != null && dataMap.size() > 0) {
            if (!TextUtils.isEmpty(reasonId)) {
                String reason = getStringValue(dataMap, reasonId);
                reasonEditText.setText(reason);
            }
            if (!TextUtils.isEmpty(daysId)) {
                String days = getStringValue(dataMap, daysId);
                accommodationField.setTextItemValue(days);
            }
            if (!TextUtils.isEmpty(travelId)) {
                // 填充数据
                List<Map<String, Object>> travels = getMapListValue(dataMap, travelId);
                if (travels != null && travels.size() > 0) {
                    int size = travels.size();
                    for (int i = 0; i < size; i++) {
                        Map<String, Object> travel = travels.get(i);
                        if (travel != null) {
                            travelItemController.addTravelItem(travel, false);
                        }
                    }
                }
            }
        }
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            travelItemController.addItemView(false);
        }
    }

    /**
     * The description link is shown only when the form has a non-empty "remark".
     */
    @Override
    protected void onFormLoaded() {
        if (formData != null) {
            getStringValue(formData, "processName");
            descTv.setText(getString(R.string.apply_desc2));
            String remark = getStringValue(formData, "remark");
            if (TextUtils.isEmpty(remark)) {
                descTv.setVisibility(View.GONE);
            } else {
                descTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empty in this class; called by TravelItemController after every add or remove and on each
     * city picker launch.
     */
    public void onTravelItemChanged() {
    }

    /**
     * 滑动到指定位置
     */
    public void scrollToPosition(final int position) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(position);
            }
        }, 500);
    }

    /**
     * 限定住宿天数只能输入正整数
     */
    static class PositiveNumberFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceStr = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length());
            if (sourceStr.matches("[1-9]{1}[0-9]*")) {
                return null;
            }
            // Returning an empty string discards the typed characters; for a deletion the source
            // is already empty, so deletions always go through even when the rest is not a valid
            // number.
            return "";
        }
    }
}
