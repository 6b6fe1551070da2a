/*
 * Builds and runs a travel application form whose visible fields, required checks and submission
 * keys all come from a form description the loader returns. handleLoadResult parses that JSON off
 * the UI thread into the shared formData map, then on the UI thread onFormLoaded, bindStartSteps
 * and fillFormData read its "view" items to show fields and set hints, and its "data" map to
 * restore values. When the user finishes or moves to the next step, isFormValid checks the fields
 * and submit copies them into formValues and extraValues, keyed by each view item's itemId. The
 * data then goes either to FileNetService for upload or to ApprovalPersonPicker. showPreview is a
 * separate path that lays out the same fields from a JsonArray, and TravelLocationManager owns the
 * growing list of location inputs.
 */
package com.garsadex.pocket.workflow.activity.apply.travel;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.json.JsonConvertUtils;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.BaseApplyLoaderActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyShowDescActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowApplyStepListActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowTransportListActivity;
import com.garsadex.pocket.workflow.activity.apply.WorkflowTransportListActivity.CellEntity;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.pocket.workflow.activity.apply.overtime.OverTimeTimePickerDialog;
import com.garsadex.pocket.workflow.base.BaseApplyActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.manager.edit.EditWorkflowTypeActivity;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新版出差申请页面
 */
public class CreateNewTravelApplyActivity extends BaseApplyLoaderActivity {

    /**
     * Log tag used by the debug lines in bindStartActivity and bindStartStep.
     */
    private static final String TAG = CreateNewTravelApplyActivity.class.getSimpleName();



    //出差地点输入项
    public static class TravelLocationManager {
        /**
         * Rows in the order they were added; each one is also added as a child of container, so
         * list order and on-screen order match, and addLocationField caps the list at ten entries.
         */
        private   List<EditFieldView> locationFields = new ArrayList<EditFieldView>();


        /**
         * Owning activity, used for resources, inflation, toasts, the limit dialog and scrolling
         * to new rows.
         */
        private CreateNewTravelApplyActivity activity;
        private LinearLayout container;

        private LayoutInflater inflater;

        /**
         * When false, each new row's hint gets the xuantian2 string appended to
         * input_travel_location_name; the activity sets it to true in initViews, so its rows show
         * the plain hint.
         */
        private boolean simpleHint  = false;

        /**
         * The inflater is taken from the activity once here and reused by inflateLocationView for
         * every row.
         */
        public TravelLocationManager(CreateNewTravelApplyActivity activity,LinearLayout container){
            this.activity = activity;
            this.container = container;

            inflater = LayoutInflater.from(this.activity);
        }

        /**
         * Only rows inflated after this call are affected, because the hint is chosen when a row
         * is inflated.
         */
        public void setShortHint(boolean shortHint){
            this.simpleHint  = shortHint;
        }

        /**
         * Creates a new row through addLocationField and then writes text into it; fillFormData
         * uses this to restore each saved location string.
         */
        public EditFieldView addLocation(String text,boolean scroll){
            EditFieldView locationTv = addLocationField(scroll);
            locationTv.setTextItemValue(text);
            return  locationTv;
        }

        /**
         * Appends one empty location row and returns it, or shows a one-button dialog and returns
         * null once ten rows exist. Before adding a row it calls onSave on the current last row,
         * and the first row gets special styling. Focus moves only to the second and later rows.
         */
        public EditFieldView addLocationField(boolean scroll){

            // The size check runs before the add, so sizes 0 to 9 may grow and the row that would
            // be the eleventh is refused.
            if(locationFields.size()<10){
                EditFieldView locationFieldView = inflateLocationView();

                // The first row gets a top divider of public_height_line pixels and has onHide
                // called on it, which later rows do not.
                if(locationFields.size()<=0){
                    locationFieldView.setTopLineHeight(activity.getResources().getDimensionPixelSize(R.dimen.public_height_line));
                    locationFieldView.onHide();
                }

                // Before a new row is appended, the current last row has onSave called, so every
                // row except the newest has gone through onSave.
                if(locationFields.size()>0){
                    EditFieldView lass = locationFields.get(locationFields.size()-1);
                    lass.onSave();
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

                // The list is updated before the view is attached, so the size test below already
                // counts the new row.
                locationFields.add(locationFieldView);
                container.addView(locationFieldView,params);

                // The first row never takes focus here; the callers request focus themselves after
                // a delay. For later rows, scroll=true defers to scrollToView (full scroll down
                // after 500 ms, then focus), and scroll=false focuses the row at once.
                if(locationFields.size()>1){
                    if(scroll){
                        activity.scrollToView(View.FOCUS_DOWN, locationFieldView);
                    }else{
                        locationFieldView.requestFocus();
                    }
                }
                return  locationFieldView;
            }else{
                // Reached on the eleventh request; the message string is max_ten_travel_location
                // and nothing is added to the list or the layout.
                MoaAlertDialog dialog = new MoaAlertDialog(activity,MoaAlertDialog.AlertButtonStyle.ONE);
                dialog.setMessage(activity.getString(R.string.max_ten_travel_location));
                dialog.setPositiveText(activity.getString(R.string.ok));
                dialog.showDialog();
                return  null;
            }

        }

        /**
         * True as soon as any row has non-blank trimmed text; handleBackPress uses it so that a
         * typed location alone is enough to trigger the discard prompt.
         */
        public boolean hasLocationText(){

            if(locationFields!=null){
                int size = locationFields.size();
                for(int i=0;i<size;i++){
                    EditFieldView edfView = locationFields.get(i);
                    String s = edfView.getTextItemValue().toString().trim();
                    if (!TextUtils.isEmpty(s)) {
                        return  true;
                    }
                }
            }
            return false;

        }

        /**
         * Checks rows in order and stops at the first non-blank entry shorter than two characters,
         * showing travel_location_less_two. If every row is blank it shows
         * please_input_travel_location. For example, ["", "A"] fails on "A", ["  ", ""] fails as
         * all empty, and ["", "AB"] passes. Rows that are null are skipped.
         */
        public boolean validateLocations(){
            boolean canPass = false;
            boolean allEmpty = true;
            if(locationFields!=null){
                int size = locationFields.size();
                for(int i=0;i<size;i++){
                    EditFieldView edfView = locationFields.get(i);
                    if(edfView!=null){
                        String s = edfView.getTextItemValue().toString().trim();
                        if(!TextUtils.isEmpty(s)){
                            allEmpty = false;
                            // Length is measured after trim, so "A " counts as one character and
                            // fails.
                            if(s.length()<2){
                                activity.showCenterToastById(R.string.travel_location_less_two);
                                return  false;
                            }
                        }
                    }
                }
            }

            if(allEmpty){
                activity.showCenterToastById(R.string.please_input_travel_location);
            }else{
                canPass = true;
            }

            return  canPass;
        }

        /**
         * Inflated with a null parent, so the layout's own root params are not applied;
         * addLocationField supplies MATCH_PARENT by WRAP_CONTENT params when it attaches the row.
         */
        private EditFieldView inflateLocationView(){

            EditFieldView locationFieldView = (EditFieldView)inflater.inflate(R.layout.view_travel_location,null);

            if(!simpleHint){
                locationFieldView.getEditText().setHint(new StringBuilder().append(activity.getString(R.string.input_travel_location_name)).append(activity.getString(R.string.xuantian2)).toString());
            }else{
                locationFieldView.getEditText().setHint(R.string.input_travel_location_name);
            }

            return locationFieldView;
        }


        /**
         * Returns the trimmed, non-blank row values in row order, with blank rows dropped. For
         * example, rows "Beijing ", "" and " Xi'an" give ["Beijing", "Xi'an"]. putFormParams sends
         * this list under the travelLocations itemId.
         */
        public List<String> getLocations(){
            List<String> locations = new ArrayList<String>();

            if(locationFields!=null){
                for(EditFieldView efld:locationFields){
                    if(efld!=null){
                        String staText = efld.getTextItemValue().toString().trim();
                        if(!TextUtils.isEmpty(staText)){
                            locations.add(staText);
                        }
                    }
                }
            }

            return  locations;
        }

    }


    /**
     * Created in initViews with short hints; it manages the rows inside travelLayout.
     */
    protected TravelLocationManager travelLocationManager;

    protected EditText reasonEditText;

    protected LinearLayout travelLayout;

    protected TextView addTravelTv;

    /**
     * The view's tag holds the chosen time as a Long in milliseconds and is the value read for
     * validation and submission; the text shown is only TimeUtils formatting of that tag.
     */
    protected TextFieldView departureTimeField;

    /**
     * Same tag convention as departureTimeField: a Long millisecond value set by setReturnTime.
     */
    protected TextFieldView returnTimeField;

    /**
     * The tag holds the selected CellEntity list, and the text is the joined names; see
     * getTransportList and setTransportList.
     */
    protected TextFieldView transportField;

    protected EditFieldView accommodationField;

    protected TextView descTv;

    /**
     * Selected start step map, set by bindStartStep or bindStartActivity; putAssignParams falls
     * back to findActExtByTaskId only while this is still null.
     */
    protected Map<String, Object> stepData;

    protected RelativeLayout mainLayout;

    protected ScrollView scrollView;

    protected EditFieldView travelCostField;


    protected EditFieldView advanceCostField;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_new_travel);
        super.initialize();

        fileService = ApplyRequestHelper.createFileService(-40000, apObserver);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                departureTimeField.requestFocus();
            }
        },200);
    }

    /**
     * Parses the trimmed text with a default DecimalFormat and writes back the parsed value's
     * toString(). Any exception is printed and caught before setTextItemValue runs, so on failure
     * the text stays as typed. Empty text is left alone. Both cost fields call this when they lose
     * focus.
     */
    private  void formatDecimalField(EditFieldView editField){
        String lastText;
        DecimalFormat decimalFormat = new DecimalFormat();
        lastText = editField.getTextItemValue().toString().trim();

        try {
            if (!TextUtils.isEmpty(lastText)) {
                BigDecimal decimal = (BigDecimal) decimalFormat.parse(lastText);
                lastText = decimal.toString();
                editField.setTextItemValue(lastText);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Finds and wires every form view, keeps the content and the error tip hidden until a load
     * result arrives, and sets the location manager to short hints. The TargetApi annotation
     * covers the LayoutTransition used below.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void initViews() {
        scrollView = (ScrollView)findViewById(R.id.scroll_view);
        mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
        reasonEditText = (EditText) findViewById(R.id.et_workflow_reason);
        // Initial click handler for choosing the start step; bindStartSteps later replaces or
        // clears it depending on how many steps the form has.
        ccSelectField = (TextFieldView) findViewById(R.id.tfv_approval_step);
        ccSelectField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStartActivity(v);
            }
        });
        descTv = (TextView) findViewById(R.id.tv_workflow_desc);
        descTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });

        // Error tip shown when loading fails; its click handler below retries the load.
        loadingTipView = (TextView) findViewById(R.id.empty_bg_tip);
        footerLayout = (LinearLayout) findViewById(R.id.ll_workflow_desc);
        descTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickQueryAllDescTv(v);
            }
        });

        travelCostField = (EditFieldView) findViewById(R.id.efv_travelcost);
        advanceCostField = (EditFieldView) findViewById(R.id.efv_advancecost);

        // Caps the text at 14 characters and applies BaseApplyActivity's decimal filter; the same
        // pair is used for advanceCostField.
        travelCostField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(14),new BaseApplyActivity.DecimalInputFilter()} );
        travelCostField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Normalizing only on focus loss leaves the text untouched while the user is still
                // typing.
                if(!hasFocus){
                    formatDecimalField(travelCostField);
                }

            }
        });

        // Number keyboard with a decimal point; accommodationField below gets the integer-only
        // class.
        travelCostField.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );

        advanceCostField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(14),new BaseApplyActivity.DecimalInputFilter()} );
        advanceCostField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if(!hasFocus){
                    formatDecimalField(advanceCostField);
                }

            }
        });

        advanceCostField.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );

        departureTimeField = (TextFieldView) findViewById(R.id.tfv_departure_time);
        returnTimeField = (TextFieldView) findViewById(R.id.tfv_return_time);
        departureTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FastClickUtils drops rapid repeat taps so one tap opens only one picker dialog.
                if(!FastClickUtils.isFastClick()){
                    selectDepartureTime(v);
                }
            }
        });
        returnTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!FastClickUtils.isFastClick()){
                    selectReturnTime(v);
                }
            }
        });
        transportField = (TextFieldView) findViewById(R.id.tfv_transport);
        transportField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTransport(v);
            }
        });

        accommodationField = (EditFieldView)findViewById(R.id.efv_accommodation);
        // Integer-only keyboard; the PositiveNumberFilter set later restricts the content to "0"
        // or a number with no leading zero.
        accommodationField.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER);


        addTravelTv = (TextView)findViewById(R.id.tv_add_travel);
        travelLayout = (LinearLayout)findViewById(R.id.ll_travel_layout);

        // Both stay hidden until handleLoadResult or showPreview decides what to show.
        mainLayout.setVisibility(View.GONE);
        loadingTipView.setVisibility(View.GONE);

        travelLocationManager = new TravelLocationManager(this,travelLayout);
        travelLocationManager.setShortHint(true);

        // Only on SDK versions above 11 do added or removed location rows animate through
        // LayoutTransition.
        if(Build.VERSION.SDK_INT > 11){
            //加点动画
            LayoutTransition layoutTransition = new LayoutTransition();
            travelLayout.setLayoutTransition(layoutTransition);
        }

        addTravelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scroll=false means a second or later row takes focus immediately, without the
                // delayed full scroll.
                travelLocationManager.addLocationField(false);
            }
        });

        loadingTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry: hides both content and tip and keeps the back label, then after 100 ms
                // calls initData to load again.
                setLayoutVisibility(View.GONE,View.GONE, false);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 100);

            }
        });

        // Accepts only edits whose result is "0" or a number with no leading zero; see
        // PositiveNumberFilter.
        accommodationField.setFilters(new InputFilter[] {new PositiveNumberFilter()});

        // Goes through runOnUiThread, so the title's left item reads back and both areas stay
        // hidden.
        setLayoutVisibility(View.GONE, View.GONE, false);

        // 抄送给
        copyToField = (TextFieldView) findViewById(R.id.tfv_select_ccto);
        if (null != copyToField) {
            // Shows the current contact count followed by the person string, for example "0" plus
            // that string before any contact is picked.
            copyToField.setTextItemValue(copyToContacts.size() + getString(R.string.person));
            copyToField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectContacts(copyToContacts, preselectedContacts);
                }
            });
        }

    }


    @Override
    public void onClickTitleLeftTv(View view) {
        // Routes the title's left button through onBackPressed so it gets the same preview and
        // discard handling.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In preview mode (previewData non-empty) the screen closes at once with no discard
        // prompt.
        if (previewData != null && previewData.size() > 0) {
            finish();
            return;
        }
        handleBackPress();
    }

    private void handleBackPress() {
        // Only CREATE mode can prompt. It finishes silently when the reason, both times,
        // transport, both costs and accommodation are all blank and no location row has text.
        // Otherwise it asks for confirmation; other modes always finish.
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {

            String departureTime = departureTimeField.getTextItemValue().toString().trim();
            String returnTime = returnTimeField.getTextItemValue().toString().trim();
            String reason = reasonEditText.getText().toString().trim();
            String transport = transportField.getTextItemValue().toString().trim();
            String accommodation = accommodationField.getTextItemValue().toString().trim();

            String travelCost = travelCostField.getTextItemValue().toString().trim();
            String advanceCost = advanceCostField.getTextItemValue().toString().trim();

            if (
                    TextUtils.isEmpty(reason)
                    && TextUtils.isEmpty(departureTime)
                    && TextUtils.isEmpty(returnTime)
                    && TextUtils.isEmpty(transport)&&

                     TextUtils.isEmpty(travelCost)&&TextUtils.isEmpty(advanceCost)
                 &&

                    TextUtils.isEmpty(accommodation)&&!travelLocationManager.hasLocationText()) {
                finish();
            } else {
                final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
                builder.setMessage(getString(R.string.cancel_apply));
                builder.setPositiveText(getString(R.string.yes));
                builder.setNegativeText(getString(R.string.no));
                // Yes finishes the activity and then dismisses the dialog; No only dismisses it.
                builder.setPositiveListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                        builder.dismiss();
                    }
                });
                builder.setNegativeListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                // The created dialog is also stored in the inherited alertDialog field before it
                // is shown.
                alertDialog = builder.create();
                builder.show();
            }
        } else {
            finish();
        }
    }

    /**
     * 查看该申请单的完整描述
     * @param v View
     */
    public void onClickQueryAllDescTv(View v) {
        // Opens the full description screen with the form's "remark" string as
        // extra_workflow_desc.
        Intent intent = new Intent(this, WorkflowApplyShowDescActivity.class);
        intent.putExtra("extra_workflow_desc", getStringValue(formData, "remark"));
        startActivity(intent);
        ActivityUtils.applyTransition(this);
    }

    /**
     * 设置布局的内容是否显示出来
     * @param contentVisibility 内容是否显示
     * @param tipsVisibility    提示语是否显示
     * @param showCloseButton   关闭按钮是否显示, true 显示关闭不显示返回
     */
    private void setLayoutVisibility(final int contentVisibility, final int tipsVisibility, final boolean showCloseButton) {
        // Posted through runOnUiThread because handleLoadResult calls this from its background
        // task.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mainLayout.setVisibility(contentVisibility);
                loadingTipView.setVisibility(tipsVisibility);
                // true puts the cancel label on the left title item, false puts back; a successful
                // load passes true.
                if (showCloseButton) {
                    titleBar.setLeftItemResource(0, R.string.cancel);
                } else {
                    titleBar.setLeftItemResource(0, R.string.back);
                }

            }
        });

    }

    /**
     * Stops at the first failing check, shows that toast and returns false. The order is: reason,
     * departure time, return time, departure before return, locations, then the transport, days,
     * travelCost and advanceCost rules, each only when the form's "view" list contains that id.
     * For example, a filled reason with no departure time shows please_select_depart_time.
     */
    @Override
    protected boolean isFormValid() {

        boolean isFormValid = false;

        if (TextUtils.isEmpty(reasonEditText.getText().toString()
                .trim())) {
            showCenterToastById(R.string.please_input_apply_reason);
        } else if (TextUtils.isEmpty(departureTimeField.getTextItemValue().toString().trim())) {
            showCenterToastById(R.string.please_select_depart_time);
        } else if (TextUtils.isEmpty(returnTimeField.getTextItemValue().toString().trim())) {
            showCenterToastById(R.string.please_select_return_time);
        } else {
            Long departureTime = getDepartureTime();
            Long returnTime = getReturnTime();
            // Equal times fail as well. The comparison is skipped if either tag is not a Long,
            // which the earlier text checks normally rule out.
            if (departureTime != null && returnTime != null && departureTime >= returnTime) {
                showCenterToastById(R.string.return_time_less_departure_time);
            } else if(travelLocationManager.validateLocations()) {

                // Each field rule below is read from the form's "view" item with a matching id; a
                // field with no such item is not checked at all.
                ArrayList<Map<String,Object>> views = getMapListValue(formData,"view");

                //交通方式的配置是否可空选项
                Map<String,Object> transportMap = ApplyRequestHelper.findViewItem(views, "transport");

                if(transportMap!=null){
                    // Here allowBlank true makes an empty value fail. showPreview and fillFormData
                    // add the xuantian hint when allowBlank is false.
                    boolean allowBlank = toBoolean(transportMap.get("allowBlank"));
                    String transportString = transportField.getTextItemValue().toString().trim();
                    if(allowBlank && TextUtils.isEmpty(transportString)){
                        showCenterToastById(R.string.please_select_vehicle);
                        return  isFormValid;
                    }
                }

               Map<String,Object> daysMap =  ApplyRequestHelper.findViewItem(views, "days");
                if(daysMap!=null) {
                    boolean allowBlank = toBoolean(daysMap.get("allowBlank"));
                    String accommodationString = accommodationField.getTextItemValue().toString().trim();
                    if (allowBlank && TextUtils.isEmpty(accommodationString)) {
                        showCenterToastById(R.string.please_select_accommodation_time);
                        return isFormValid;
                    }

                    // A non-empty value must be exactly "0" or match [1-9][0-9]*. For example,
                    // "12" and "0" pass while "05" fails with please_select_accommodation_time.
                    if(!TextUtils.isEmpty(accommodationString)){
                        if(!"0".equals(accommodationString)){
                           if(!accommodationString.matches("[1-9]{1}[0-9]*")){
                               showCenterToastById(R.string.please_select_accommodation_time);
                               return isFormValid;
                           }
                        }
                    }
                }


                Map<String,Object> travelCostMap =  ApplyRequestHelper.findViewItem(views, "travelCost");
                if(travelCostMap!=null){

                    String travelCostString = travelCostField.getTextItemValue().toString().trim();
                    boolean allowBlank = toBoolean(travelCostMap.get("allowBlank"));
                    if (allowBlank && TextUtils.isEmpty(travelCostString)) {
                        showCenterToastById(R.string.travel_cost_hint);
                        return isFormValid;
                    }

                    if(!TextUtils.isEmpty(travelCostString)){
                          // The pattern matches amounts whose value is zero, such as "0", "000",
                          // "0.", "0.0", "0.00" or ".00", and those are rejected. "0.01" and
                          // "0.001" do not match, so they pass.
                          if(travelCostString.matches("(0*)(\\.0{0,2})?")){
                              showCenterToastById(R.string.input_positive_num_tip);
                              return isFormValid;
                          }
                    }
                }


                Map<String,Object> advanceCostMap =  ApplyRequestHelper.findViewItem(views, "advanceCost");
                if(advanceCostMap!=null){

                    String advanceCostString = advanceCostField.getTextItemValue().toString().trim();

                    boolean allowBlank = toBoolean(advanceCostMap.get("allowBlank"));
                    if (allowBlank && TextUtils.isEmpty(advanceCostString)) {
                        showCenterToastById(R.string.advance_cost_hint);
                        return isFormValid;
                    }

                    if(!TextUtils.isEmpty(advanceCostString)){
                        // Same zero-amount rule as travelCost, applied to the advance amount.
                        if(advanceCostString.matches("(0*)(\\.0{0,2})?")){
                            showCenterToastById(R.string.input_positive_num_tip);
                            return isFormValid;
                        }
                    }
                }

                // Reached only after every applicable rule above has passed.
                isFormValid = true;

            }

        }
        return isFormValid;
    }

    @Override
    protected void submit() {

        putBaseParams();
        putAssignParams();
        putFormParams();


    }

    private void putBaseParams() {
        // processDefineId and processId are added only when the launching intent carried the
        // matching extras. reqId is always startTime, and taskInstId is added only when it is
        // non-empty.
        if (getIntent().hasExtra("extra_workflow_type_id")) {
            formValues.put("processDefineId", workflowTypeId);
        }
        if (getIntent().hasExtra("extra_workflow_process_id")) {
            formValues.put("processId", processId);
        }
        formValues.put("reqId", startTime);
        if (!TextUtils.isEmpty(taskInstId)) {
            formValues.put("taskInstId", taskInstId);
        }
    }


    /**
     * 下一节点数据
     */
    private void putAssignParams() {
        // Runs only when formData has an isNeedAssignNext map. It sends nextTaskID, the bound
        // step's assignUser map as assignUserID and its taskID as assignTaskID, plus the trimmed
        // reason. If no step was bound, the step is looked up by nextTaskID.
        if (formData != null) {
            Map<String, Object> assignNextSteps = getMapValue(formData, "isNeedAssignNext");
            if (assignNextSteps != null) {

                String nextTaskId = getStringValue(assignNextSteps, "nextTaskID");
                extraValues.put("nextTaskID", getStringValue(assignNextSteps, "nextTaskID"));

                if(stepData==null){
                    stepData =findActExtByTaskId(nextTaskId);
                }

                Map<String, Object> stepAssignUser = getMapValue(stepData, "assignUser");
                extraValues.put("assignUserID", stepAssignUser);
                extraValues.put("assignTaskID", getStringValue(stepData, "taskID"));

                String reason = reasonEditText.getText().toString().trim();
                extraValues.put("reason", reason);

            }
        }
    }

    private void putFormParams() {

        // Each field's value goes into extraValues under the itemId of its "view" item. A field is
        // skipped when the item is missing or its itemId is empty, so the submitted keys come
        // entirely from the form description.
        List<Map<String, Object>> views = getMapListValue(formData, "view");

        if (views != null) {
            //住宿时间
            Map<String,Object> daysMap = ApplyRequestHelper.findViewItem(views, "days");
            if (daysMap != null) {
                 String accommodation = accommodationField.getTextItemValue().toString().trim();
                String daysItemId = getStringValue(daysMap,"itemId");
                if(!TextUtils.isEmpty(daysItemId)){
                    extraValues.put(daysItemId, accommodation);
                }
            }

            //申请原因
            Map<String,Object> reasonMap = ApplyRequestHelper.findViewItem(views, "reason");
            if (reasonMap != null) {
                String reason = reasonEditText.getText().toString().trim();
                String reasonItemId = getStringValue(reasonMap,"itemId");
                if(!TextUtils.isEmpty(reasonItemId)){
                    extraValues.put(reasonItemId, reason);
                }
            }

            // 出发时间
            Map<String,Object> departureTimeMap = ApplyRequestHelper.findViewItem(views, "departureTime");
            if (departureTimeMap != null) {
                Long departureTime = getDepartureTime();
                // Times are sent as twelve digits, year-month-day-hour-minute, using the default
                // locale; fillFormData parses saved values back with the same pattern.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
                String departureTimeItemId = getStringValue(departureTimeMap,"itemId");
                if(!TextUtils.isEmpty(departureTimeItemId)&&departureTime!=null){
                    extraValues.put(departureTimeItemId, dateFormat.format(departureTime));
                }
            }

            // 返回时间
            Map<String,Object> returnTimeMap = ApplyRequestHelper.findViewItem(views, "returnTime");
            if (returnTimeMap != null) {
                Long returnTime = getReturnTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault());
                String returnTimeitemId = getStringValue(returnTimeMap,"itemId");
                if(!TextUtils.isEmpty(returnTimeitemId)&&returnTime!=null){
                    extraValues.put(returnTimeitemId, dateFormat.format(returnTime));
                }
            }

            //交通方式
            Map<String,Object> transportMap = ApplyRequestHelper.findViewItem(views, "transport");
            // Transport is sent as a list of CellEntity keys, not display names. It is an empty
            // list when nothing was picked, because getTransportList then returns null.
            if (transportMap != null) {
                List<String> transportKeys = new ArrayList<String>();
                List<CellEntity> cellEntities = getTransportList();
                if (cellEntities != null) {
                    for (CellEntity entity : cellEntities) {
                        if (entity != null) {
                            transportKeys.add(entity.key);
                        }
                    }
                }
                String transportItemId = getStringValue(transportMap,"itemId");
                if(!TextUtils.isEmpty(transportItemId)){
                    extraValues.put(transportItemId, transportKeys);
                }
            }

            //出差地点
            Map<String,Object> travelLocations = ApplyRequestHelper.findViewItem(views, "travelLocations");
            if(travelLocations!=null){
                String travelLocationsItemId = getStringValue(travelLocations,"itemId");
                if(!TextUtils.isEmpty(travelLocationsItemId)){
                    // Only trimmed, non-blank locations in row order are sent.
                    extraValues.put(travelLocationsItemId,travelLocationManager.getLocations());
                }
            }

            //交通费用
            Map<String,Object> travelCostMap = ApplyRequestHelper.findViewItem(views, "travelCost");
            if(travelCostMap!=null){
                String travelCostItemId = getStringValue(travelCostMap,"itemId");
                if(!TextUtils.isEmpty(travelCostItemId)){
                    // Sent as the trimmed text, which has already been normalized by
                    // formatDecimalField if the field lost focus.
                    extraValues.put(travelCostItemId,travelCostField.getTextItemValue().toString().trim());
                }
            }

            //预借款费用
            Map<String,Object> advanceCostMap = ApplyRequestHelper.findViewItem(views, "advanceCost");
            if(advanceCostMap!=null){
                String advanceCostItemId = getStringValue(advanceCostMap,"itemId");
                if(!TextUtils.isEmpty(advanceCostItemId)){
                    extraValues.put(advanceCostItemId,advanceCostField.getTextItemValue().toString().trim());
                }
            }

        }
    }

    @Override
    public void onFinishStep() {
        // Unlike onNextStep, this path checks the network before building anything. submit runs
        // first so that fillFormData sees the filled value maps; the progress indicator goes up
        // before the upload starts through the FileNetService singleton.
        if(isFormValid()){
            if (!NetChangeReciver.isNetworkAvailable()) {
                showCenterToastById(R.string.workflow_network_failed_msg);
                return;
            }

            submit();
            showProgress(R.string.commiting);
            LinkedHashSet<UploadInfo> uploadApachs = new LinkedHashSet<UploadInfo>();
            WorkflowFormData data = new WorkflowFormData();
            fillFormData(data, uploadApachs, -40000);
            FileNetService.getInstance().uploadFiles(uploadApachs, data);
        }

    }

    @Override
    public void onNextStep() {
        // Builds the same payload as onFinishStep but hands it to ApprovalPersonPicker together
        // with the current step name, without a network check or a progress indicator.
        if (isFormValid()) {
            submit();
            LinkedHashSet<UploadInfo> uploadApachs = new LinkedHashSet<UploadInfo>();
            WorkflowFormData data = new WorkflowFormData();
            fillFormData(data, uploadApachs, -40000);
            ApprovalPersonPicker.pickApprovalPerson(this, getString(R.string.select_approval_person), ccSelectField.getTextItemValue()
                    .toString().trim(), data,uploadApachs);
        }
    }

    public void selectStartActivity(View v) {
        // Only opens when the loaded form reported success. The chosen step comes back under
        // request code 1000 and is bound in onActivityResult.
        if(getBooleanValue(formData,"success")){
            Intent intent = new Intent(this,WorkflowApplyStepListActivity.class);
            intent.putExtra("extra_workflow_step_list", getMapListValue(formData,"actExts"));
            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.activity_open_down_up, R.anim.alpha_no_changed);
            v.requestFocus();
        }
    }

    public void selectDepartureTime(View v) {
        showTimePicker(departureTimeField);
    }

    public void selectReturnTime(View v) {
        showTimePicker(returnTimeField);
    }

    /**
     * Passes the current selection, which is null before any choice, and receives the new list
     * under request code 2000.
     */
    public void selectTransport(View v) {
        Intent intent = new Intent(this, WorkflowTransportListActivity.class);
        intent.putExtra("extra_transport_list", getTransportList());
        startActivityForResult(intent, 2000);
    }

    /**
     * Starts the picker at the field's stored time, or at tomorrow 10:00:00 if none is stored yet.
     * When the user confirms, it builds a time from the options and writes it back through
     * setDepartureTime or setReturnTime. The title string depends on which field was passed in.
     */
    private void showTimePicker(final TextFieldView fieldView) {
        final OverTimeTimePickerDialog timePicker = new OverTimeTimePickerDialog(this, 1);
        Long time = null;
        if (fieldView == departureTimeField) {
            time = getDepartureTime();
        } else if (fieldView == returnTimeField) {
            time = getReturnTime();
        }
        if (time != null) {
            timePicker.setInitialValue(time);
        } else {
            //默认是明天早上10点
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            time = calendar.getTimeInMillis();
            timePicker.setInitialValue(time);
        }
        if (fieldView == departureTimeField) {
            timePicker.setTitleText(R.string.select_depart_time);
        } else if (fieldView == returnTimeField) {
            timePicker.setTitleText(R.string.select_return_time2);
        }
        // The options are combined in order: a Long date in milliseconds, then an Integer hour,
        // then an Integer minute. For example, [dayMillis, 9, 30] gives that day at 09:30:00.000.
        // Options that are not present leave the current-time values from Calendar.getInstance in
        // place.
        timePicker.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {
            @Override
            public void onClick(List<BaseTimeSelectDialog.OptionItem> list) {
                Calendar cal = Calendar.getInstance();
                final int size = list.size();
                if (size >= 1) {
                    Long timeInMill = (Long) list.get(0).value;
                    cal.setTimeInMillis(timeInMill);
                }
                if (size >= 2) {
                    Integer hours = (Integer) list.get(1).value;
                    cal.set(Calendar.HOUR_OF_DAY, hours);
                }
                if (size >= 3) {
                    Integer minutes = (Integer) list.get(2).value;
                    cal.set(Calendar.MINUTE, minutes);
                }
                //秒和豪秒都归零
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                if (fieldView == departureTimeField) {
                    setDepartureTime(cal.getTimeInMillis());
                } else if (fieldView == returnTimeField) {
                    setReturnTime(cal.getTimeInMillis());
                }
                timePicker.dismiss();
            }
        });
        timePicker.show();
    }

    /**
     * Returns null until a time has been set, because only setDepartureTime stores a Long tag.
     */
    public Long getDepartureTime() {
        Object time = departureTimeField.getTag();
        if (time != null && time instanceof Long) {
            return (Long)time;
        } else {
            return null;
        }
    }

    public Long getReturnTime() {
        Object time = returnTimeField.getTag();
        if (time != null && time instanceof Long) {
            return (Long)time;
        } else {
            return null;
        }
    }

    /**
     * The tag and the text are written together; later reads go through the tag, so the formatted
     * text never needs to be parsed back.
     */
    public void setDepartureTime(long time) {
        departureTimeField.setTag(time);
        departureTimeField.setTextItemValue(TimeUtils.formatTime(time));
    }

    public void setReturnTime(long time) {
        returnTimeField.setTag(time);
        returnTimeField.setTextItemValue(TimeUtils.formatTime(time));
    }

    /**
     * Binds a step chosen in the step list screen. The right title item shows finish with tag 1111
     * when the step's assignUser has a non-empty "value", and next_step with tag 2222 otherwise.
     * The step then becomes stepData for putAssignParams.
     */
    protected void bindStartActivity(Map<String, Object> data) {
        if (data != null) {
            ccSelectField.setTextItemValue((String)data.get("taskName"));
            Map<String,String> assignUser = (Map<String,String>)data.get("assignUser");
            AppLogger.debug(TAG, "initStartActivity: assignUser = " + assignUser);
            if(assignUser!=null&&!TextUtils.isEmpty(assignUser.get("value"))){
                titleBar.setRightItemResource(0,R.string.finish);
                ((TextView)titleBar.getRightView(0)).setTag(Integer.valueOf(1111));
            }else{
                titleBar.setRightItemResource(0,R.string.next_step);
                ((TextView)titleBar.getRightView(0)).setTag(Integer.valueOf(2222));
            }
            stepData = data;
        }
    }

    /**
     * 获取交通方式列表
     * @return CellEntity 列表
     */
    public ArrayList<CellEntity> getTransportList() {
        // Returns the stored selection, or null when the tag is unset or not a List.
        Object list = transportField.getTag();
        if (list != null && list instanceof List) {
            return (ArrayList)list;
        } else {
            return null;
        }
    }

    /**
     * A null list leaves the field unchanged. Otherwise the names are joined with "、" and the
     * trailing separator is removed, so ["Train","Plane"] shows "Train、Plane". An empty list shows
     * empty text but still replaces the tag.
     */
    public void setTransportList(List<CellEntity> list) {
        if (list != null) {
            transportField.setTag(list);
            StringBuffer text = new StringBuffer();
            for (CellEntity entity : list) {
                text.append(entity.name + "、");
            }
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
            transportField.setTextItemValue(text.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1000 (start step) and 2000 (transport) match the startActivityForResult
        // calls in this activity; any other code is only logged.
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK && data != null) {
                    Map<String, Object> step = (Map<String, Object>)data.getSerializableExtra("extra_workflow_step");
                    if (step != null) {
                        bindStartActivity(step);
                    }

                }
                break;
            case 2000:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<CellEntity> list = data.getParcelableArrayListExtra("extra_transport_list");
                    setTransportList(list);
                }
                break;
            default:
                AppLogger.debug("tag_view", "illegal argument requestCode");
                break;
        }
    }

    /**
     * 编辑工作流类型
     * @param v view
     */
    public void selectStep(View v) {
        Intent intent = new Intent(this, WorkflowApplyStepListActivity.class);
        intent.putExtra("extra_edit_type", EditWorkflowTypeActivity.EditType.EDIT_STEP.toString());
        startActivityForResult(intent, 1000);
    }




    /**
     * 预览
     * @param views Model转换成Json字符串
     * @param processName 那种类型, 比如: 出差申请, 请假等
     */
    @Override
    protected void showPreview(JsonArray views, String processName) {

        // Stored even when null or empty, and onBackPressed reads it to decide whether to skip the
        // discard prompt.
        previewData = views;

        if (previewData != null && previewData.size() > 0) {
            if(mainLayout!=null){
                mainLayout.setVisibility(View.VISIBLE);
            }

            if(ccSelectField!=null){
                ccSelectField.setVisibility(View.GONE);
            }

            if(footerLayout!=null){
                footerLayout.setVisibility(View.GONE);
            }

            if(loadingTipView!=null){
                loadingTipView.setVisibility(View.GONE);
            }

            if (titleBar != null && !TextUtils.isEmpty(processName)) {
                titleBar.setCenterText(processName);
            }

            if(titleBar!=null){
                // The left title text becomes close, but the click still goes through
                // onBackPressed, which finishes directly while previewData is non-empty.
                final TextView leftTv = (TextView) titleBar.getLeftView(0);
                leftTv.setText(R.string.close);
            }

            reasonEditText.setVisibility(View.VISIBLE);

            try {

                ArrayList<Map<String,Object>> list = gson.fromJson(previewData, new TypeToken<ArrayList<Map<String,Object>>>() {
                }.getType());

                if (list != null && list.size() > 0) {

                    // These markers are only tested for null: any non-null value means the id
                    // appeared in the preview list, and setCostFieldsVisible uses them the same
                    // way.
                    String daysBO= null;
                    String transportBO= null;


                    String travelCostBO = null;
                    String  advanceCostBO= null;
                    boolean daysAllow=false;
                    boolean transAllow=false;

                    boolean travelAllow=false;
                    boolean advanceAllow=false;

                    int size = list.size();
                    Map<String,Object> data;

                    for(int i=0;i<size;i++){

                        // Items are scanned in order; if an id appears more than once, the last
                        // item's allowBlank wins.
                        data = (Map<String,Object>)list.get(i);
                        Object id = data.get("id");

                        if("days".equals(id)){
                            daysBO = "has";
                            daysAllow  = toBoolean(data.get("allowBlank"));
                        }

                        if("transport".equals(id)){
                            transportBO = "has";
                            transAllow  = toBoolean(data.get("allowBlank"));
                        }

                        if("travelCost".equals(id)){
                            travelCostBO = "has";
                            travelAllow  = toBoolean(data.get("allowBlank"));
                        }
                        if("advanceCost".equals(id)){
                            advanceCostBO = "has";
                            advanceAllow  = toBoolean(data.get("allowBlank"));
                        }


                    }

                    // Accommodation is shown only when a "days" item exists; a false allowBlank
                    // appends the xuantian2 text to its hint.
                    if(daysBO!=null){
                        accommodationField.setVisibility(View.VISIBLE);
                        if(!daysAllow){
                            accommodationField.getEditText().setHint(new StringBuilder().append(getString(R.string.accommodation_postive_num2)).append(getString(R.string.xuantian2)).toString());
                        }
                    }else{
                        accommodationField.setVisibility(View.GONE);
                    }

                    if(transportBO!=null){
                        transportField.setVisibility(View.VISIBLE);
                        // The divider view_line001 is shown and hidden together with the transport
                        // row.
                        findViewById(R.id.view_line001).setVisibility(View.VISIBLE);
                        if(!transAllow){
                            transportField.getTextItemTextView().setHint(R.string.xuantian);
                        }
                    }else{
                        transportField.setVisibility(View.GONE);
                        findViewById(R.id.view_line001).setVisibility(View.GONE);
                    }

                    if(travelCostBO!=null){
                        if(!travelAllow){
                            travelCostField.getEditText().setHint(new StringBuilder().append(getString(R.string.travel_cost_input_hint)).append(getString(R.string.xuantian2)).toString());
                        }
                    }

                    if(advanceCostBO!=null){
                        if(!advanceAllow){
                            advanceCostField.getEditText().setHint(new StringBuilder().append(getString(R.string.advance_cost_input_hint)).append(getString(R.string.xuantian2)).toString());
                        }
                    }

                    setCostFieldsVisible(travelCostBO, advanceCostBO);

                }

                // This is normally the first row, which addLocationField does not focus, so focus
                // is moved to travelLayout after 500 ms.
                travelLocationManager.addLocationField(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 预屏显示后跳转到出差地点项，锁定第一个输入框
                        if (null != travelLayout) {
                            travelLayout.requestFocus();
                        }
                    }
                }, 500);

            }catch (JsonSyntaxException e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Both arguments are only tested for null. When both are present, both rows are shown; the
     * travel row gets a top margin plus onShow and onLoad, and the advance row gets onReset and
     * onHide. When only one is present, that row gets the top margin, onShow and then onHide, and
     * the absent row is hidden.
     */
    private void setCostFieldsVisible(String travelCostBO,
                                      String advanceCostBO) {

        //让两个都出现
        if(travelCostBO!=null&&advanceCostBO!=null){
            travelCostField.setVisibility(View.VISIBLE);
            advanceCostField.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)travelCostField.getLayoutParams();
            // The margin is changed on the existing params object in place; the same is done for
            // the single-row cases below.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin);
            travelCostField.onShow();
            travelCostField.onLoad();
            advanceCostField.onReset();
            advanceCostField.onHide();
        }else{
            if(travelCostBO!=null){
                //正常的时候
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)travelCostField.getLayoutParams();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin);
                travelCostField.onShow();
                travelCostField.onHide();
                travelCostField.setVisibility(View.VISIBLE);
            }else{
                travelCostField.setVisibility(View.GONE);
            }

            if(advanceCostBO!=null){

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)advanceCostField.getLayoutParams();
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.public_form_margin);
                advanceCostField.onShow();
                advanceCostField.onHide();
                advanceCostField.setVisibility(View.VISIBLE);
            }else{
                advanceCostField.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The first entry of "actExts" is always bound as the default step. Switching steps is
     * enabled, with an arrow and a click handler, only when there is more than one step and
     * stepIndex is not 0. Otherwise the arrow and click handler are removed, which also drops the
     * handler set in initViews.
     */
    protected void bindStartSteps() {
        List<Map<String, Object>> steps = getMapListValue(formData, "actExts");
        if (steps != null) {
            int size = steps.size();
            if (size > 0) {
                bindStartStep(steps.get(0));
                if (size > 1&&stepIndex!=0) {
                    ccSelectField.setCompoundDrawables(0, 0,R.drawable.contents_arrow, 0);
                    ccSelectField.setOnClickListener(new View.OnClickListener() {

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
     * Same binding as bindStartActivity but reads through getStringValue and getMapValue, so
     * assignUser is not cast directly to a string map.
     */
    protected void bindStartStep(Map<String, Object> data) {
        if (data != null) {
            ccSelectField.setTextItemValue(getStringValue(data, "taskName"));
            Map<String,Object> assignUser = getMapValue(data,"assignUser");
            AppLogger.debug(TAG, "initStartActivity: assignUser = " + assignUser);
            if(assignUser!=null&&!TextUtils.isEmpty(getStringValue(assignUser,"value"))){
                titleBar.setRightItemResource(0,R.string.finish);
                ((TextView)titleBar.getRightView(0)).setTag(Integer.valueOf(1111));
            }else{
                titleBar.setRightItemResource(0,R.string.next_step);
                ((TextView)titleBar.getRightView(0)).setTag(Integer.valueOf(2222));
            }
            stepData = data;
        }
    }

    /**
     * Works in two passes over formData. First it reads each field's itemId from "view", shows or
     * hides optional fields and sets hints. Then, if "data" is non-empty, it restores each value
     * stored under those itemIds. Fields whose itemId stays null are not restored.
     */
    protected void fillFormData() {

        ArrayList<Map<String,Object>> fillViews = getMapListValue(formData, "view");

        String reasonItemId = null;
        String travelLocationsItemId  = null;
        String departureItemId = null;
        String returnItemId = null;
        String transportItemId = null;
        String daysItemId = null;
        String travelCostItemId = null;
        String advanceCostItemId = null;

        if(fillViews!=null){

            Map<String,Object> reasonMap = ApplyRequestHelper.findViewItem(fillViews, "reason");
            if(reasonMap!=null){
                reasonItemId = getStringValue(reasonMap,"itemId");
            }

            Map<String,Object> travelLocationsMap = ApplyRequestHelper.findViewItem(fillViews, "travelLocations");
            if(travelLocationsMap!=null){
                travelLocationsItemId = getStringValue(travelLocationsMap,"itemId");
            }

            Map<String,Object> departureTimeMap = ApplyRequestHelper.findViewItem(fillViews, "departureTime");
            if(departureTimeMap != null){
                departureItemId = getStringValue(departureTimeMap,"itemId");
            }

            Map<String,Object> returnTimeMap = ApplyRequestHelper.findViewItem(fillViews, "returnTime");
            if(returnTimeMap !=null){
                returnItemId = getStringValue(returnTimeMap,"itemId");
            }

            Map<String,Object> transportMap = ApplyRequestHelper.findViewItem(fillViews, "transport");
            // Transport rows and their divider are hidden when the form has no "transport" item; a
            // false allowBlank sets the xuantian hint.
            if(transportMap!=null){
                if(!toBoolean(transportMap.get("allowBlank"))){
                    transportField.getTextItemTextView().setHint(R.string.xuantian);
                }
                transportField.setVisibility(View.VISIBLE);
                transportItemId = getStringValue(transportMap,"itemId");
                findViewById(R.id.view_line001).setVisibility(View.VISIBLE);
            }else{
                transportField.setVisibility(View.GONE);
                findViewById(R.id.view_line001).setVisibility(View.GONE);
            }


            Map<String,Object> daysMap =  ApplyRequestHelper.findViewItem(fillViews, "days");
            if(daysMap!=null){
                if(!toBoolean(daysMap.get("allowBlank"))){
                    accommodationField.getEditText().setHint(new StringBuilder().append(getString(R.string.accommodation_postive_num2)).append(getString(R.string.xuantian2)).toString());
                }
                accommodationField.setVisibility(View.VISIBLE);
                daysItemId = getStringValue(daysMap,"itemId");
            }else{
                accommodationField.setVisibility(View.GONE);
            }


            Map<String,Object> travelCostMap =  ApplyRequestHelper.findViewItem(fillViews, "travelCost");
            if(travelCostMap!=null){
                if(!toBoolean(travelCostMap.get("allowBlank"))){
                    travelCostField.getEditText().setHint(new StringBuilder().append(getString(R.string.travel_cost_input_hint)).append(getString(R.string.xuantian2)).toString());
                }
                travelCostItemId = getStringValue(travelCostMap,"itemId");
            }


            Map<String,Object> advanceCostMap =  ApplyRequestHelper.findViewItem(fillViews, "advanceCost");
            if(advanceCostMap!=null){
                if(!toBoolean(advanceCostMap.get("allowBlank"))){
                    advanceCostField.getEditText().setHint(new StringBuilder().append(getString(R.string.advance_cost_input_hint)).append(getString(R.string.xuantian2)).toString());
                }
                advanceCostItemId = getStringValue(advanceCostMap,"itemId");
            }

            // Passes the itemIds as presence markers, so a cost row is hidden when its view item
            // is missing or has no itemId value.
            setCostFieldsVisible(travelCostItemId, advanceCostItemId);

        }

        Map<String, Object> data = getMapValue(formData, "data");

        if (data != null&&data.size() > 0) {

            if (!TextUtils.isEmpty(reasonItemId)) {
                reasonEditText.setText(getStringValue(data, reasonItemId));
            }

            if (!TextUtils.isEmpty(travelLocationsItemId)) {
                List<Object> locations = getListValue(data,travelLocationsItemId);
                if(locations!=null){
                    String location;
                    // Each saved location that is a String becomes its own row through
                    // addLocation; other entries are skipped.
                    for(Object o:locations){
                        if(o!=null&&o instanceof String){
                            location = (String)o;
                            travelLocationManager.addLocation(location, false);
                        }
                    }

                }
            }


            // Same twelve-digit pattern that putFormParams writes. A missing or malformed value
            // throws, the exception is printed, and that time field stays empty.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");

            if (!TextUtils.isEmpty(departureItemId)) {
                String time = getStringValue(data, departureItemId);

                try {
                    Long departureTime  = format.parse(time).getTime();
                    setDepartureTime(departureTime);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(returnItemId)) {
                String time = getStringValue(data, returnItemId);

                try {

                    Long returnTime = format.parse(time).getTime();
                    setReturnTime(returnTime);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            // Each String key is turned into a CellEntity with createByKey. setTransportList is
            // called after every append with the same list object, so the final tag and text cover
            // all keys.
            if (!TextUtils.isEmpty(transportItemId)) {
                List<CellEntity> cellEntities = new ArrayList<CellEntity>();
                ArrayList<Object> list = getListValue(data, transportItemId);
                if(list!=null) {
                    int listSize = list.size();
                    for (int i = 0; i < listSize; i++) {
                        Object o = list.get(i);
                        if(o!=null&&o instanceof String){
                            CellEntity entity = CellEntity.createByKey((String)o);
                            cellEntities.add(entity);
                            setTransportList(cellEntities);
                        }

                    }
                }
            }

            if (!TextUtils.isEmpty(daysItemId)) {
                accommodationField.setTextItemValue(getStringValue(data, daysItemId));
            }

            if(!TextUtils.isEmpty(travelCostItemId)){
                travelCostField.setTextItemValue(getStringValue(data, travelCostItemId));
            }

            if(!TextUtils.isEmpty(advanceCostItemId)){
                advanceCostField.setTextItemValue(getStringValue(data, advanceCostItemId));
            }

        }

        // In CREATE mode, one empty row is always appended after any restored locations, so there
        // is a blank row to type into; with no saved data it is the only row.
        if (mode == BaseApplyActivity.ApplyMode.CREATE) {
            travelLocationManager.addLocationField(false);
        }
    }

    @Override
    protected void onFormLoaded() {
        // The description label always shows the fixed apply_desc2 text and is visible only when
        // the form has a non-empty "remark"; tapping it opens the full remark.
        if (formData != null) {
            getStringValue(formData, "processName");
            descTv.setText(getString(R.string.apply_desc2));
            if (TextUtils.isEmpty(getStringValue(formData, "remark"))) {
                descTv.setVisibility(View.GONE);
            } else {
                descTv.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * 移动到底部的某个View
     * */
    public void scrollToView(final int direction, final View targetView) {
        // The Handler is bound to the calling thread's looper. After 500 ms it scrolls the
        // ScrollView fully in the given direction and then focuses the target. addLocationField
        // calls this with FOCUS_DOWN for new rows when scroll is true.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(direction);
                if (null != targetView) {
                    targetView.requestFocus();
                }
            }
        },500);

    }

    /**
     * Builds the text the edit would produce: the part of dest before dstart, then the inserted
     * source range, then the part of dest after dend. It keeps the edit (returns null) when that
     * text matches [1-9][0-9]* or is exactly "0", and otherwise returns "" to drop the inserted
     * characters. For example, "12" plus "0" gives "120" and is kept, while "0" plus "5" gives
     * "05" and is dropped. A deletion has an empty source, so returning "" still removes the
     * range.
     */
    static class PositiveNumberFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuffer result = new StringBuffer();
            result.append(dest.subSequence(0, dstart));
            result.append(source.subSequence(start, end));
            result.append(dest.subSequence(dend, dest.length()));
            if (!result.toString().matches("[1-9]{1}[0-9]*")) {
                if (!"0".equals(result.toString())) {
                    return "";
                }
            }
            return null;
        }
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
       // Assumes the loader delivers a String and passes it on to handleLoadResult.
       handleLoadResult(loader, (String) data);
    }


    @Override
    public void handleLoadResult(Loader<String> loader, final String result) {
        // Results arriving after the activity is finishing or destroyed are ignored, so no views
        // are touched.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        onRefresh();

        // An empty result shows the retry tip at once, without starting the background task.
        if (TextUtils.isEmpty(result)) {
            setLayoutVisibility(View.GONE, View.VISIBLE, false);
            return;
        }

        // JSON parsing and map conversion run in BackgroundTask2. All view changes are posted back
        // to the UI thread, either through runOnUiThread or through setLayoutVisibility, which
        // posts itself.
        new BackgroundTask2<Object, Object, Object>() {

            @Override
            protected Object doInBackground(final Object... params) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    final Map<String, Object> map = JsonConvertUtils.toMap(jsonObject);
                    if (map != null) {
                        // Accepted only when the map contains "success" and that value reads as
                        // true; anything else shows the retry tip.
                        if (map.containsKey("success") && getBooleanValue(map, "success")) {
                            loadCopyTo(map);
                            // formData is assigned here on the background thread, after loadCopyTo
                            // has read the same map, and before the UI runnable below reads it.
                            formData = map;

                            try {
                            // stepIndex comes from "allowSkip", and bindStartSteps reads it to
                            // decide whether the step can be changed. If reading or casting
                            // throws, the exception is printed and stepIndex keeps its previous
                            // value.
                            stepIndex = (Integer) map.get("allowSkip");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Order on the UI thread: set the title, then onFormLoaded for the
                            // description, then bindStartSteps, then fillFormData to set up and
                            // restore the fields.
                            CreateNewTravelApplyActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String processName = getStringValue(map, "processName");
                                    titleBar.setCenterText(processName);
                                    onFormLoaded();
                                    bindStartSteps();
                                    fillFormData();
                                }
                            });
                            // Posted after the runnable above from the same thread, so the content
                            // is made visible, with the cancel label on the left, only after the
                            // fields have been set up.
                            setLayoutVisibility(View.VISIBLE, View.GONE, true);
                        } else {
                            setLayoutVisibility(View.GONE, View.VISIBLE, false);

                        }

                    } else {
                        setLayoutVisibility(View.GONE, View.VISIBLE, false);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setLayoutVisibility(View.GONE, View.VISIBLE, false);
                }
               // Runs on both success and failure paths: after 200 ms the departure field is given
               // focus again.
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       departureTimeField.requestFocus();
                   }
               },200);
               CreateNewTravelApplyActivity.this.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // Loader 0 is destroyed on the UI thread once the result has been handled;
                       // the retry tip in initViews calls initData to load again.
                       getSupportLoaderManager().destroyLoader(0);
                   }
               });
                return null;
            }
        }.executeTask();
    }



}
