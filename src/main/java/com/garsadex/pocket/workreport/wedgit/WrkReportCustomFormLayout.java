/*
 * Builds a form with one row per ItemField and writes the user's input back into those same field
 * objects. setFields clears the layout and its lookups, then addRow picks a row kind from the
 * normalized type that typeOf returns. Picture fields get an ImageGridView, choice, location and
 * customer fields get a tappable TextFieldView, and every other type gets an EditText. A tap on a
 * choice row starts another screen through onChoiceClick, passing the field key along. The host
 * Activity must route the results to the handle* methods, which find the field by that key, set
 * value and valueText, and refresh the row through valueViews.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.workflow.custom.SelectRadioItemActivity;
import com.garsadex.pocket.workflow.custom.item.ItemCustomerValue;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.pocket.workflow.widget.CustomFormLayout;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作汇报的自定义表单: 按字段类型一行一个输入 (文本、多行文本、数字、单选、多选、位置、客户、图片).
 * 单选(请求码 1000)、多选(1001)、地图(26214)和客户选择的结果由所在的 Activity 转给 handle* 方法.
 */
public class WrkReportCustomFormLayout extends CustomFormLayout {

    /**
     * The host matches these codes in onActivityResult to pick the handle* method;
     * REQUEST_CUSTOMER is handed to the customer selector.
     */
    public static final int REQUEST_RADIO = 1000;
    public static final int REQUEST_CHECKBOX = 1001;
    public static final int REQUEST_MAP = 26214;
    public static final int REQUEST_CUSTOMER = 1002;

    /**
     * Length cap for single-line inputs, including number and money fields.
     */
    private static final int DEFAULT_TEXT_LENGTH = 200;

    /**
     * Holds the same ItemField objects the caller passed, so edits and picked values change the
     * caller's fields; getFields returns this live list.
     */
    private final List<ItemField> fields = new ArrayList<ItemField>();
    /** 每个字段显示值的视图, 按字段 id */
    private final Map<String, TextView> valueViews = new HashMap<String, TextView>();
    private Activity activity;
    /**
     * Each picture field replaces this, so it refers to the last picture field's grid, or is null
     * when there is none.
     */
    private ImageGridView imageGridView;
    /**
     * Read only while addRow builds a textarea, so a change after setFields does not affect rows
     * that already exist.
     */
    private int mulitMaxLength = 5000;

    public WrkReportCustomFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 多行文本字段的个数 */
    public int countTextAreas(List<ItemField> list) {
        int count = 0;
        if (list != null) {
            for (ItemField field : list) {
                // Goes through typeOf, so a template type such as "TextAreaField" is counted as
                // well.
                if ("textarea".equalsIgnoreCase(typeOf(field))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** 多行文本字段的最大长度, 在 setFields 之前设置 */
    public void setMulitMaxLength(int length) {
        mulitMaxLength = length;
    }

    public ImageGridView getImageGridView() {
        return imageGridView;
    }

    public List<ItemField> getFields() {
        return fields;
    }

    /**
     * 按字段建表单. activity 为结果的接收者; 它是 LocationPickListener 时, 位置字段由它定位.
     * customName 不空时作为图片字段以外的首个字段的标题提示.
     */
    public void setFields(List<ItemField> list, Activity activity, String customName) {
        // The activity is stored even when list is null, and choice taps use the most recent one.
        this.activity = activity;
        // Clearing views, fields, lookups and the grid first lets setFields be called again
        // without duplicate rows or stale lookups.
        removeAllViews();
        fields.clear();
        valueViews.clear();
        imageGridView = null;
        if (list == null) {
            return;
        }
        fields.addAll(list);
        for (ItemField field : fields) {
            field.prepare();
            addRow(field, customName);
        }
    }

    private void addRow(final ItemField field, String customName) {
        String type = typeOf(field);
        // Work report templates keep the title in o, the text in p and the required flag in q.
        String label = !TextUtils.isEmpty(field.label) ? field.label
                : (!TextUtils.isEmpty(field.labelText) ? field.labelText
                : (!TextUtils.isEmpty(field.o) ? field.o : customName));
        // A field counts as required when either flag is set.
        boolean required = field.required || field.q;
        // A picture row is just a label and a new grid; it is not put in valueViews, so showValue
        // never updates it.
        if ("picture".equalsIgnoreCase(type) || "image".equalsIgnoreCase(type)) {
            addLabel(label, required);
            imageGridView = new ImageGridView(getContext(), null);
            addView(imageGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return;
        }
        // These types are edited by tapping rather than typing; the row first shows valueText,
        // falling back to the raw value.
        if ("radio".equalsIgnoreCase(type) || "select".equalsIgnoreCase(type) || "checkbox".equalsIgnoreCase(type)
                || "location".equalsIgnoreCase(type) || "customer".equalsIgnoreCase(type)) {
            final TextFieldView row = new TextFieldView(getContext(), null);
            row.setTextItemLabel(required(label, required));
            row.setTextItemValue(displayValue(field));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoiceClick(field, row);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Storing the row's inner TextView lets showValue refresh the shown text after a
            // result comes back.
            valueViews.put(keyOf(field), row.getTextItemTextView());
            return;
        }
        addLabel(label, required);
        EditText edit = new EditText(getContext());
        boolean multi = "textarea".equalsIgnoreCase(type);
        if (multi) {
            edit.setMinLines(3);
            edit.setGravity(Gravity.TOP | Gravity.START);
            // Textareas are capped at mulitMaxLength (5000 unless changed); all other text rows
            // are capped at 200.
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mulitMaxLength)});
        } else {
            edit.setSingleLine(true);
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_TEXT_LENGTH)});
        }
        // Number and money rows use a signed decimal keyboard but are still single-line with the
        // 200 cap.
        if ("number".equalsIgnoreCase(type) || "money".equalsIgnoreCase(type)) {
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        edit.setHint(required ? R.string.wrk_report_input_required : R.string.wrk_report_input_norequired);
        // value wins over p as the starting text; with both empty the row starts blank and shows
        // the hint.
        if (!TextUtils.isEmpty(field.value)) {
            edit.setText(field.value);
        } else if (!TextUtils.isEmpty(field.p)) {
            edit.setText(field.p);
        }
        // The watcher is attached after setText, so filling in the starting text does not write
        // back to the field.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                field.value = s.toString();
                // Writing both value and p means readers of either field see the typed text.
                field.p = field.value;
            }
        });
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        valueViews.put(keyOf(field), edit);
    }

    private void addLabel(String label, boolean required) {
        TextView labelView = new TextView(getContext());
        labelView.setText(required(label, required));
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        labelView.setPadding(pad, pad, pad, pad / 2);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static String required(String label, boolean required) {
        String text = label == null ? "" : label;
        return required ? text + " *" : text;
    }

    private void onChoiceClick(ItemField field, TextFieldView row) {
        // Without an activity from setFields there is nowhere to start a screen or deliver
        // results, so the tap is ignored.
        if (activity == null) {
            return;
        }
        String type = typeOf(field);
        if ("location".equalsIgnoreCase(type)) {
            // If the activity does not implement LocationPickListener, tapping a location row does
            // nothing.
            if (activity instanceof LocationPickListener) {
                ((LocationPickListener) activity).onSelectLocation(row, field);
            }
        } else if ("customer".equalsIgnoreCase(type)) {
            // The field key is passed along; handleCustomerIntent later looks the field up by
            // select_field_id.
            IntentManager.CustomerIntents.startCustomerListSelect(activity, activity.getClass(), false, null,
                    REQUEST_CUSTOMER, keyOf(field));
        } else {
            Intent intent = new Intent(activity, SelectRadioItemActivity.class);
            intent.putExtra("select_title", field.label);
            intent.putParcelableArrayListExtra("extra_data_list",
                    field.values == null ? new ArrayList<ItemValue>() : field.values);
            // For a checkbox field the current value is the comma-joined list of selected keys.
            intent.putExtra("select_index", field.value);
            intent.putExtra("select_field_id", keyOf(field));
            // Checkbox fields come back under 1001; radio and select fields come back under 1000.
            activity.startActivityForResult(intent,
                    "checkbox".equalsIgnoreCase(type) ? REQUEST_CHECKBOX : REQUEST_RADIO);
        }
    }

    /** 单选结果: 选中的一项替换字段的值 */
    public void handleRadioResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one without data, leaves the field unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ItemField field = findField(data.getStringExtra("select_field_id"));
        ItemValue item = data.getParcelableExtra("select_item");
        if (field == null || item == null) {
            return;
        }
        // A radio pick replaces both the key and the shown title with the chosen item's.
        field.value = item.key;
        field.valueText = item.title;
        showValue(field);
    }

    /** 多选结果: 选中的一项加入或移出字段的值(以逗号分隔) */
    public void handleCheckboxResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ItemField field = findField(data.getStringExtra("select_field_id"));
        ItemValue item = data.getParcelableExtra("select_item");
        if (field == null || item == null) {
            return;
        }
        // Each pick toggles one item. With value "a,b" and titles "A,B", picking b (index 1) gives
        // "a"/"A", while picking c gives "a,b,c"/"A,B,C". Titles are removed only when they reach
        // that index, in case the two lists differ in length.
        List<String> keys = split(field.value);
        List<String> titles = split(field.valueText);
        int index = keys.indexOf(item.key);
        if (index >= 0) {
            keys.remove(index);
            if (index < titles.size()) {
                titles.remove(index);
            }
        } else {
            keys.add(item.key);
            titles.add(item.title);
        }
        field.value = TextUtils.join(",", keys);
        field.valueText = TextUtils.join(",", titles);
        showValue(field);
    }

    /** 地图选点结果: 结果中的 LocationPointInfo 作为首个位置字段的值 */
    public void handleMapResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        LocationPointInfo info = null;
        Bundle extras = data.getExtras();
        // The extra's key is not used: the first LocationPointInfo met while iterating the extras
        // is taken.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof LocationPointInfo) {
                info = (LocationPointInfo) value;
                break;
            }
        }
        if (info == null) {
            return;
        }
        // The point goes to the first location field in field order, whichever location row was
        // tapped.
        for (ItemField field : fields) {
            if ("location".equalsIgnoreCase(typeOf(field))) {
                field.value = ItemField.locationToString(info);
                field.valueText = info.getDisplayAddress();
                showValue(field);
                break;
            }
        }
    }

    /** 客户选择的结果 */
    public void handleCustomerResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            handleCustomerIntent(data);
        }
    }

    /** 客户选择页经 onNewIntent 或结果送回的客户 */
    public void handleCustomerIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ItemField field = findField(intent.getStringExtra("select_field_id"));
        // The picked customers replace any earlier ones in this field.
        ArrayList<CustomerLineVo> vos = intent.getParcelableArrayListExtra("extra_customer_vos_selected");
        if (field == null || vos == null) {
            return;
        }
        ArrayList<ItemCustomerValue> customers = new ArrayList<ItemCustomerValue>();
        List<String> names = new ArrayList<String>();
        for (CustomerLineVo vo : vos) {
            if (vo != null) {
                // Prefers name over customerName; a customer with neither is stored with a null
                // name but shown as an empty string.
                String name = vo.name != null ? vo.name : vo.customerName;
                customers.add(new ItemCustomerValue(vo.id, name));
                names.add(name == null ? "" : name);
            }
        }
        // value becomes a JSON array of ItemCustomerValue objects, and valueText the comma-joined
        // names. An empty selection gives "[]" and an empty text.
        field.value = new Gson().toJson(customers);
        field.valueText = TextUtils.join(",", names);
        showValue(field);
    }

    private void showValue(ItemField field) {
        TextView view = valueViews.get(keyOf(field));
        if (view != null) {
            view.setText(displayValue(field));
        }
    }

    /**
     * Chooses what a choice row shows: valueText when it is non-empty, otherwise the raw value,
     * otherwise "".
     */
    private static String displayValue(ItemField field) {
        if (!TextUtils.isEmpty(field.valueText)) {
            return field.valueText;
        }
        return field.value == null ? "" : field.value;
    }

    private ItemField findField(String key) {
        if (key == null) {
            return null;
        }
        for (ItemField field : fields) {
            if (key.equals(keyOf(field))) {
                return field;
            }
        }
        return null;
    }

    /**
     * Prefers fieldId, then id. A field with neither is keyed by its identity hash, which matches
     * only that same object in fields.
     */
    private static String keyOf(ItemField field) {
        if (!TextUtils.isEmpty(field.fieldId)) {
            return field.fieldId;
        }
        return field.id == null ? String.valueOf(System.identityHashCode(field)) : field.id;
    }

    /**
     * 字段类型, 去掉模板里的 "field" 后缀 (textareafield -> textarea, photofield -> photo, ...);
     * 有选项而没有类型的字段按单选.
     */
    private static String typeOf(ItemField field) {
        // Normalizes type names, e.g. "TextAreaField" becomes "textareafield", "field" is found at
        // index 8, and the result is "textarea". index > 0 keeps a type that starts with "field"
        // whole. "photo" maps to "picture" and "amount" to "money".
        String type = !TextUtils.isEmpty(field.type) ? field.type : (field.fieldType == null ? "" : field.fieldType);
        type = type.toLowerCase(java.util.Locale.US);
        int index = type.indexOf("field");
        if (index > 0) {
            type = type.substring(0, index);
        }
        if ("photo".equals(type)) {
            return "picture";
        }
        if ("amount".equals(type)) {
            return "money";
        }
        // A field with no type but some options is treated as a radio choice.
        if (type.length() == 0 && field.values != null && !field.values.isEmpty()) {
            return "radio";
        }
        return type;
    }

    /**
     * Returns a new ArrayList, empty for null or empty input, so handleCheckboxResult can add to
     * it and remove from it.
     */
    private static List<String> split(String joined) {
        List<String> parts = new ArrayList<String>();
        if (!TextUtils.isEmpty(joined)) {
            for (String p : joined.split(",")) {
                parts.add(p);
            }
        }
        return parts;
    }
}
