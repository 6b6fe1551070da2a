/*
 * Builds an approval form at run time from a JSON list of fields and sends what the user enters.
 * In preview mode the list comes from the "form_iitem_json_data" extra. Otherwise the process data
 * is loaded first, and onProcessDataLoaded builds the form from its "view" and "data" entries. The
 * lists items and inputs run in parallel, one view per field, and canSubmit walks them to fill
 * submitParams. Choice fields open other screens, and onActivityResult routes each result by
 * request code. Radio and customer results find their view by its child index in fieldsLayout;
 * checkbox and photo results use the view remembered in checkboxView or photoGrid.
 */
package com.garsadex.pocket.workflow.custom;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.uin.common.MultipleSelectActivity;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyListener;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.pocket.workflow.ApprovalPersonPicker;
import com.garsadex.pocket.workflow.activity.apply.builtin.BuiltinBaseActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.custom.item.ItemCustomerValue;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.pocket.workflow.entity.ImageInfoEntity;
import com.garsadex.pocket.workflow.entity.ProcessTemplate;
import com.garsadex.pocket.workflow.entity.request.WorkflowFormData;
import com.garsadex.pocket.workflow.parsejson.ApplyFormParser;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.pocket.workflow.widget.TextAreaFieldView;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 自定义审批 (流程类型 0 / 99) 的申请: 按流程拟制数据中的表单项 ("view", 经 ApplyFormParser) 逐项填写, 单选项从
 * 选项列表选, 多选项从多选列表选, 日期从日期框选, 位置为定位所得, 客户从客户列表选, 编辑时填入已有的值 ("data",
 * 图片也在内), 提交时每项以其 dataKey 为键. EXTRA_PREVIEW 时只按传入的表单设计
 * ("form_iitem_json_data") 预览, 不加载也不提交.
 */
public class CustomWorkflowApplyActivity extends BuiltinBaseActivity {

    /**
     * Boolean intent extra. When it is true, the form is built from "form_iitem_json_data", every
     * input is disabled or ignores taps, and canSubmit returns false.
     */
    public static final String EXTRA_PREVIEW = "extra_preview";

    /**
     * Holds every field view, plus a separate label above each photo grid. A child's index here is
     * what the radio and customer pickers carry as "select_field_id".
     */
    private LinearLayout fieldsLayout;
    /**
     * Read once in onCreate, before any view is built, because the click listeners and the enabled
     * states check it.
     */
    private boolean preview;

    /** The view item of each input, in order. */
    private final List<ItemField> items = new ArrayList<ItemField>();
    /**
     * Parallel to items: inputs.get(i) is the view for items.get(i). showFields clears and fills
     * both lists together so the indexes stay aligned.
     */
    private final List<View> inputs = new ArrayList<View>();
    /**
     * Request codes for the radio picker, the checkbox list and the customer list. They differ
     * from 123, 456 and 789, which the photo grid handles.
     */
    private static final int REQUEST_SELECT_ITEM = 100;
    private static final int REQUEST_SELECT_ITEMS = 101;
    private static final int REQUEST_CUSTOMER = 102;
    /** The checkbox field whose option list was opened last. */
    private TextFieldView checkboxView;
    /**
     * Created and initialised on the first location tap, then reused; released in onDestroy.
     */
    private LocationHelper locationHelper;
    /** The photo field whose camera, picker or viewer (123 / 456 / 789) was opened last. */
    private ImageGridView photoGrid;
    /** Pictures are uploaded before the form is sent (FileNetService, as the 请假 form does). */
    private ObjectKey fileService;
    /**
     * Upload completion callback. It passes the NotifyPayload's data, re-serialised to JSON, to
     * httpCallback.onFinish, so the upload's answer is handled as the submit response. Any other
     * result object is passed on as null.
     */
    private final TaskCallback uploaded = new TaskCallback() {
        @Override
        public void onResult(Object result) {
            Object resp = result instanceof NotifyListener.NotifyPayload ? ((NotifyListener.NotifyPayload) result).data : null;
            httpCallback.onFinish(resp == null ? null : new Gson().toJson(resp));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_custom_workflow);
        // Must be read before showFields runs, because the inputs' enabled state and the tap
        // listeners depend on it.
        preview = getIntent().getBooleanExtra(EXTRA_PREVIEW, false);
        initTitleBar(R.string.apply_workflow);
        // The form designer passes its type name here. A non-empty name replaces the generic
        // title.
        String name = getIntent().getStringExtra("custom_name");
        if (!TextUtils.isEmpty(name)) {
            titleBar.setCenterText(name);
        }
        readIntentExtras();
        initViews();
        fieldsLayout = (LinearLayout) findViewById(R.id.ll_custom_fields);
        if (preview) {
            // Preview pairs the designed fields with an empty data object. Nothing is loaded, and
            // the title-bar submit item is never shown.
            showFields(parseArray(getIntent().getStringExtra("form_iitem_json_data")), null);
            // Shown directly here; the non-preview path shows it only in onProcessDataLoaded, once
            // the load has finished.
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            showError("");
            // Starts the load of the process data, which ends in onProcessDataLoaded.
            onReady();
        }
    }

    @Override
    protected void onReady() {
        // A missing process id is sent as 0.
        loadProcessData(requestData.taskId, requestData.processId == null ? 0 : requestData.processId, 1);
    }

    @Override
    public void onProcessDataLoaded() {
        // A missing or non-array "view" becomes an empty array, so the form has no fields.
        JsonArray view = processData.has("view") && processData.get("view").isJsonArray()
                ? processData.getAsJsonArray("view") : new JsonArray();
        // No "data" object (a new application) leaves every field with no saved value.
        JsonObject data = processData.has("data") && processData.get("data").isJsonObject()
                ? processData.getAsJsonObject("data") : null;
        showFields(view, data);
        JsonObject next = processData.has("isNeedAssignNext") && processData.get("isNeedAssignNext").isJsonObject()
                ? processData.getAsJsonObject("isNeedAssignNext") : null;
        // The approval step shows the next task's name, and checkNeedAssign gets the same object.
        if (next != null) { // a step without its approver: 下一步, to the approver picker
            approvalStepForm.setValue(getNextTaskName(next));
            checkNeedAssign(next);
        }
        // The submit item appears only after loading, so nothing can be sent before processData
        // exists.
        titleBar.showRightItem(0);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns an empty array for empty text, unparsable text or JSON that is not an array;
     * getAsJsonArray's exception is caught in the last case.
     */
    private static JsonArray parseArray(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                return new JsonParser().parse(json).getAsJsonArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JsonArray();
    }

    /**
     * A view for each field, read through ApplyFormParser: a single-line or number field an
     * EditFieldView, a multi-line one a TextAreaFieldView, a radio or date field a TextFieldView
     * whose tap opens the option picker (SelectRadioItemActivity) or a date picker, a photo field
     * under its label an ImageGridView (camera / gallery / viewer).
     */
    private void showFields(JsonArray view, JsonObject data) {
        // Clears the layout and both lists together, so a rebuild never leaves stale views or
        // misaligned indexes.
        fieldsLayout.removeAllViews();
        items.clear();
        inputs.clear();
        // Outside preview this is processData itself, so its "view" and "data" entries are
        // replaced in place.
        JsonObject resp = processData != null ? processData : new JsonObject();
        resp.add("view", view);
        resp.add("data", data != null ? data : new JsonObject()); // a new form: no values yet
        // The parser takes one JSON text holding both the field list and the values, and returns
        // the fields with their values filled in.
        ProcessTemplate template = ApplyFormParser.parseFormFields(this, resp.toString());
        // On a null template the form stays empty. canSubmit then loops over no fields.
        if (template == null || template.items == null) {
            return;
        }
        for (final ItemField field : template.items) {
            // Fills type, label, value and required from their alternate names, so the type checks
            // below also work on fields saved under the older keys.
            field.prepare();
            View input;
            // A photo field takes two children: a label TextView and the grid. This is why
            // fieldsLayout child indexes can differ from item indexes.
            if ("photofield".equals(field.type)) {
                if (TextUtils.isEmpty(field.label)) { // a designed type saves its photo field unlabelled
                    field.label = getString(R.string.photo_prove);
                }
                TextView label = new TextView(this);
                label.setText(field.label);
                fieldsLayout.addView(label);
                final ImageGridView grid = new ImageGridView(this, null);
                // Shows pictures already saved in the field's value.
                grid.addPictures(savedPictures(field.value));
                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // In preview, taps are ignored. Otherwise photoGrid is set before the grid
                        // handles the tap, so the camera, picker or viewer result returns to this
                        // grid.
                        if (!preview) {
                            photoGrid = grid;
                            grid.onItemClick(parent, view, position, id);
                        }
                    }
                });
                input = grid;
            } else if ("textareafield".equals(field.type)) {
                TextAreaFieldView area = new TextAreaFieldView(this, null);
                area.setTextItemLabel(field.label);
                area.setTextItemValue(field.value);
                // In preview the text can be seen but not edited.
                area.getEditText().setEnabled(!preview);
                input = area;
            } else if ("radio".equals(field.type) || "datefield".equals(field.type) || "checkbox".equals(field.type)
                    || "locationfield".equals(field.type) || "customerfield".equals(field.type)) {
                // Five types share a tap-to-choose row; choose picks the picker by field.type.
                final TextFieldView choice = new TextFieldView(this, null);
                choice.setTextItemLabel(field.label);
                // Sets the shown text, and for location and customer fields also the tag that
                // canSubmit sends.
                showValue(field, choice);
                choice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!preview) {
                            choose(field, choice);
                        }
                    }
                });
                input = choice;
            } else {
                // Every other type, including textfield, number, timefieldhour and any unknown
                // type, gets a free-text field.
                EditFieldView edit = new EditFieldView(this, null);
                edit.setTextItemLabel(field.label);
                edit.setTextItemValue(field.value);
                if ("number".equals(field.type)) {
                    // Number fields get a numeric keyboard that also allows a decimal point.
                    edit.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                edit.getEditText().setEnabled(!preview);
                input = edit;
            }
            // The view and its field are added in the same step, keeping items and inputs
            // index-aligned.
            fieldsLayout.addView(input);
            items.add(field);
            inputs.add(input);
        }
    }

    /**
     * A kept value (ApplyFormParser gives a choice's as JSON text) shown: a location's address and
     * a customer's names, whose JSON text the view keeps as its tag to be sent; else the text.
     */
    private static void showValue(ItemField field, TextFieldView view) {
        // An unparsable location shows empty text and clears the tag, so the field submits its
        // (empty) text instead.
        if ("locationfield".equals(field.type)) {
            LocationPointInfo info = ItemField.parseLocation(field.value);
            view.setTextItemValue(info == null ? "" : info.getDisplayAddress());
            view.setTag(info == null ? null : ItemField.locationToString(info));
        } else if ("customerfield".equals(field.type)) {
            // Null or unparsable customer JSON gives null, which showCustomers treats as no
            // customers.
            ArrayList<ItemCustomerValue> customers = ItemField.parseCustomerValues(field.value);
            ItemField.prepareCustomerValues(customers);
            showCustomers(view, customers);
        } else {
            // Radio, date and checkbox values are shown through radioText, which strips one layer
            // of JSON string quoting.
            view.setTextItemValue(radioText(field.value));
        }
    }

    /**
     * Shows the customer names joined by "、"; for example, customers A and B show as "A、B".
     */
    private static void showCustomers(TextFieldView view, List<ItemCustomerValue> customers) {
        List<String> names = new ArrayList<String>();
        for (ItemCustomerValue c : customers == null ? new ArrayList<ItemCustomerValue>() : customers) {
            names.add(c.name);
        }
        view.setTextItemValue(TextUtils.join("、", names));
        // The tag is the whole list as JSON, sent as the field's value. With no names the tag is
        // null, so the trimmed text is sent instead.
        view.setTag(names.isEmpty() ? null : new Gson().toJson(customers));
    }

    /** A photo field's kept pictures (an application changed after a refusal). */
    private static List<ImJsonParser.ImPictureOrFile> savedPictures(String value) {
        // Parses the value as a JSON array of ImageInfoEntity and converts each non-null entry.
        // Empty or unparsable text gives an empty list.
        List<ImJsonParser.ImPictureOrFile> pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();
        try {
            List<ImageInfoEntity> images = TextUtils.isEmpty(value) ? null : new Gson().<List<ImageInfoEntity>>fromJson(value,
                    new TypeToken<ArrayList<ImageInfoEntity>>() {
                    }.getType());
            // A null list from Gson is treated as empty.
            for (ImageInfoEntity image : images == null ? new ArrayList<ImageInfoEntity>() : images) {
                if (image != null) {
                    pictures.add(ImageInfoEntity.convertToImPictureOrFile(image));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pictures;
    }

    /** A radio value kept as JSON (ApplyFormParser) shown as its text. */
    private static String radioText(String value) {
        // Only a value starting with a double quote is parsed, as a JSON string. For example
        // "\"Yes\"" becomes Yes. Other values, and any that fail to parse, are returned unchanged.
        try {
            if (value != null && value.startsWith("\"")) {
                return new JsonParser().parse(value).getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A radio field's options in the picker, a checkbox field's in the multiple choice list, a
     * location field's place located, a customer field's customer from the customer list, a date
     * field's day in a date picker.
     */
    private void choose(ItemField field, final TextFieldView view) {
        // This child index travels to the radio and customer pickers and comes back as
        // "select_field_id" to find this same view.
        int index = fieldsLayout.indexOfChild(view);
        if ("checkbox".equals(field.type)) {
            ArrayList<Serializable> options = new ArrayList<Serializable>();
            for (ItemValue v : field.values == null ? new ArrayList<ItemValue>() : field.values) {
                // The option's title is shown, falling back to its name when the title is empty.
                options.add(TextUtils.isEmpty(v.title) ? v.name : v.title);
            }
            // The current text is split on "," to pre-check the options already chosen. It matches
            // the "," join in onActivityResult.
            String chosen = view.getTextItemValue().toString();
            // The multiple select result carries no field id, so the view is remembered here
            // instead.
            checkboxView = view;
            AppRouter.SelectIntents.startMultipleSelect(this, field.label, options, null,
                    new ArrayList<Serializable>(Arrays.asList(TextUtils.split(chosen, ","))), false, new OptionCheck(),
                    0, null, false, REQUEST_SELECT_ITEMS);
            return;
        }
        if ("locationfield".equals(field.type)) {
            locate(view);
            return;
        }
        if ("customerfield".equals(field.type)) {
            IntentManager.CustomerIntents.startCustomerListSelect(this, getClass(), false, null, REQUEST_CUSTOMER,
                    String.valueOf(index));
            return;
        }
        if ("radio".equals(field.type)) {
            ArrayList<ItemValue> options = new ArrayList<ItemValue>();
            // Stays -1 when the current text matches no option, so nothing is preselected.
            int selected = -1;
            for (ItemValue v : field.values == null ? new ArrayList<ItemValue>() : field.values) {
                String title = TextUtils.isEmpty(v.title) ? v.name : v.title;
                if (title != null && title.equals(view.getTextItemValue().toString())) {
                    selected = options.size();
                }
                // Each option is passed with its shown title and its key.
                options.add(new ItemValue(title, v.key));
            }
            Intent intent = new Intent(this, SelectRadioItemActivity.class);
            intent.putExtra("select_title", field.label);
            intent.putParcelableArrayListExtra("extra_data_list", options);
            // Both index extras are sent as strings, and onActivityResult parses "select_field_id"
            // back with Integer.parseInt.
            intent.putExtra("select_index", String.valueOf(selected));
            intent.putExtra("select_field_id", String.valueOf(index));
            startActivityForResult(intent, REQUEST_SELECT_ITEM);
            return;
        }
        // Date fields reach here. The dialog opens on today, and the chosen day is written as
        // yyyy-MM-dd. DatePicker's zero-based month goes straight into Calendar.set, which is also
        // zero-based.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                calendar.set(year, month, day);
                view.setTextItemValue(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Each option checked or unchecked by itself. */
    private static class OptionCheck implements MultipleSelectActivity.CheckController {
        /**
         * canCheck always allows the change, so there is no limit on how many are checked.
         */
        @Override
        public boolean canCheck(int position, boolean isToCheck) {
            return true;
        }

        @Override
        public void onCheckChanged(int position, boolean checked, Set<Integer> allCheckeds,
                MultipleSelectActivity.SelectionOperator selectionOperator) {
            // Each change selects or deselects only its own position; allCheckeds is not used.
            if (checked) {
                selectionOperator.select(position);
            } else {
                selectionOperator.deselect(position);
            }
        }
    }

    /** The place where the phone is (LocationHelper, as a work report's location field). */
    private void locate(final TextFieldView view) {
        // The helper is created once. init empties the location cache before the first fix.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(this);
            locationHelper.init();
        }
        showProgress(R.string.wait_locating);
        // Each tap replaces the callback, so the fix goes to the field tapped last.
        locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {
            @Override
            public void locationCallback(LocationPointInfo info, LocationCache cache, double distance) {
                // Asks for one fix only, so locating stops as soon as any result arrives.
                locationHelper.stopLocating();
                onRefresh();
                // A fix counts only if it exists, succeeded, and is not at latitude and longitude
                // both 0.0. Anything else leaves the field unchanged and shows a failure toast.
                if (info != null && info.success && (info.longitude != 0.0 || info.latitude != 0.0)) {
                    view.setTextItemValue(info.getDisplayAddress());
                    // The tag holds the whole location as JSON, which canSubmit sends instead of
                    // the shown address.
                    view.setTag(ItemField.locationToString(info));
                } else {
                    showCenterToast(getString(R.string.work_track_staff_exception_type_location_failed));
                }
            }
        });
        locationHelper.requestSingleLocation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo grid's codes are checked first and handled only after a grid has been tapped.
        if (photoGrid != null && requestCode == 123) {
            photoGrid.onCameraResult(requestCode, resultCode, data);
        } else if (photoGrid != null && requestCode == 456) {
            photoGrid.onPicturesSelected(requestCode, resultCode, data);
        } else if (photoGrid != null && requestCode == 789) {
            photoGrid.onPicturesDeleted(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_SELECT_ITEM && resultCode == RESULT_OK && data != null) {
            ItemValue item = data.getParcelableExtra("select_item");
            // The returned "select_field_id" is the child index sent by choose, so the title goes
            // to the view that opened the picker.
            View view = fieldsLayout.getChildAt(Integer.parseInt(data.getStringExtra("select_field_id")));
            if (item != null && view instanceof TextFieldView) {
                ((TextFieldView) view).setTextItemValue(item.title);
            }
        } else if (requestCode == REQUEST_SELECT_ITEMS && resultCode == RESULT_OK && data != null && checkboxView != null) {
            ArrayList<Serializable> chosen = (ArrayList<Serializable>) data.getSerializableExtra("extra_selected_items");
            ArrayList<Integer> indexes = (ArrayList<Integer>) data.getSerializableExtra("extra_selected_indexes");
            // Keyed by option index so the titles join in list order, whatever order they were
            // picked in. For example, indexes [2, 0] with titles [C, A] give "A,C".
            Map<Integer, String> titles = new TreeMap<Integer, String>(); // in the options' order
            // Stops at the shorter of the two lists; if either is missing, nothing is added and
            // the field is cleared.
            for (int i = 0; chosen != null && indexes != null && i < chosen.size() && i < indexes.size(); i++) {
                titles.put(indexes.get(i), String.valueOf(chosen.get(i)));
            }
            checkboxView.setTextItemValue(TextUtils.join(",", titles.values()));
        } else if (requestCode == REQUEST_CUSTOMER && resultCode == RESULT_OK && data != null) {
            View view = fieldsLayout.getChildAt(Integer.parseInt(data.getStringExtra("select_field_id")));
            ArrayList<CustomerLineVo> vos = data.getParcelableArrayListExtra("extra_customer_vos_selected");
            ArrayList<ItemCustomerValue> customers = new ArrayList<ItemCustomerValue>();
            for (CustomerLineVo vo : vos == null ? new ArrayList<CustomerLineVo>() : vos) {
                // Uses the customer's name, or customerName when name is null.
                customers.add(new ItemCustomerValue(vo.id, vo.name != null ? vo.name : vo.customerName));
            }
            // An empty selection leaves the field's earlier customers unchanged.
            if (view instanceof TextFieldView && !customers.isEmpty()) {
                showCustomers((TextFieldView) view, customers);
            }
        }
    }

    /** What the field's view holds. */
    private static String valueOf(View input) {
        // A grid yields "1" or "", which serves only the required check. canSubmit sends the
        // grid's hash keys instead.
        if (input instanceof ImageGridView) {
            return ((ImageGridView) input).getPictureCount() > 0 ? "1" : "";
        }
        // Any view that is neither a TextFieldView nor a TextAreaFieldView is cast to
        // EditFieldView, matching the three view kinds showFields creates.
        CharSequence value = input instanceof TextFieldView ? ((TextFieldView) input).getTextItemValue()
                : input instanceof TextAreaFieldView ? ((TextAreaFieldView) input).getTextItemValue()
                : ((EditFieldView) input).getTextItemValue();
        return value == null ? "" : value.toString().trim();
    }

    @Override
    protected boolean canSubmit() {
        // Nothing is submitted from a preview or before processData has loaded.
        if (preview || processData == null) {
            return false;
        }
        buildSubmitParams(getIntent(), null);
        if (processData.has("copyTo")) { // the persons the type copies, as the built-in forms send them
            submitParams.add("copyTo", processData.get("copyTo"));
        }
        // Stops at the first required field left empty, with a toast naming its label.
        for (int i = 0; i < items.size(); i++) {
            ItemField field = items.get(i);
            String value = valueOf(inputs.get(i));
            if (field.required && TextUtils.isEmpty(value)) {
                showCenterToast(getString(R.string.workflow_custom_field_required, field.label));
                return false;
            }
            // A field is sent under its dataKey, or under its id when dataKey is empty.
            String key = TextUtils.isEmpty(field.dataKey) ? field.id : field.dataKey;
            if (inputs.get(i) instanceof ImageGridView) {
                // A photo grid sends a JSON array of its pictures' hash keys.
                submitParams.add(key, new Gson().toJsonTree(((ImageGridView) inputs.get(i)).getImageHashKeyList()));
            } else if (inputs.get(i).getTag() instanceof String) { // a location or customers, as JSON text
                // Location and customer fields send their JSON tag. All other fields send their
                // trimmed text, so a checkbox sends for example "A,C".
                submitParams.addProperty(key, (String) inputs.get(i).getTag());
            } else {
                submitParams.addProperty(key, value);
            }
        }
        return true;
    }

    /**
     * With pictures, they are uploaded first and the form is sent after them (FileNetService); on
     * 下一步 the approver picker sends it (with the pictures to upload).
     */
    @Override
    protected void submitWorkflow() {
        // Gathers the pictures of every photo grid into one upload set and one list.
        LinkedHashSet<UploadInfo> files = new LinkedHashSet<UploadInfo>();
        ArrayList<TransTypeJsonParser.TransTypePicture> pictures = new ArrayList<TransTypeJsonParser.TransTypePicture>();
        for (View input : inputs) {
            if (input instanceof ImageGridView) {
                collectPictures((ImageGridView) input, files, pictures);
            }
        }
        // Whether the approver must be picked is read from the text of the title bar's first right
        // item: it is the next-step string.
        boolean pick = getString(R.string.next_step).equals(((TextView) titleBar.getRightView(0)).getText().toString());
        // With no pictures, the approver picker or the base class's own submit handles the
        // request.
        if (files.isEmpty() && pick) {
            openApproverPicker(approvalStepForm.getValue());
        } else if (files.isEmpty()) {
            super.submitWorkflow();
        } else if (canSubmit()) {
            WorkflowFormData data = new WorkflowFormData();
            Gson gson = new Gson();
            // The request and submit parameters travel as maps alongside the pictures.
            data.formData = gson.fromJson(requestParams, new TypeToken<Map<String, Object>>() {
            }.getType());
            data.extras = gson.fromJson(submitParams, new TypeToken<Map<String, Object>>() {
            }.getType());
            data.type = -50000;
            data.pictures = pictures;
            if (pick) {
                // With next-step, the picker receives the form and the files together.
                ApprovalPersonPicker.pickApprovalPerson(this, getString(R.string.select_approval_person),
                        approvalStepForm.getValue(), data, files);
                return;
            }
            // The file service is created once, with uploaded as its callback; onDestroy
            // unregisters it.
            if (fileService == null) {
                fileService = ApplyRequestHelper.createFileService(data.type, uploaded);
            }
            showProgress(R.string.commiting);
            // The pictures are uploaded, and the uploaded callback delivers the result to
            // httpCallback.
            FileNetService.getInstance().uploadFiles(files, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the upload callback and releases the location client, so neither outlives
        // the screen.
        if (fileService != null) {
            FileNetService.getInstance().unregister(fileService, uploaded);
        }
        if (locationHelper != null) {
            locationHelper.release();
        }
    }
}
