/*
 * Lets the user enter a sales target amount for each of the twelve months of a year, laid out as
 * four quarter blocks of three editable fields, and shows the chosen person and year at the top.
 * onCreate reads the name and year from the arguments, and onCreateView builds the quarter blocks
 * through inflateQuarterViews and bindQuarterView, which tag every field with its zero-based month
 * and collect it in editLayouts. fillTargets writes loaded targets into the fields by that tag,
 * validateAndCollect reads the fields back into targets, and hasUnsavedInput compares the two.
 * Tapping the person row opens a year picker whose list is built by YearListLoader and whose
 * selection YearSelectCallback returns as a "year" result extra.
 */
package com.garsadex.pocket.salesopp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ScMonthServiceTarget;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.vo.SalesTargetVo;
import com.garsadex.pocket.uin.common.AbsListSelectActivity;
import com.garsadex.pocket.uin.common.BaseHitExceptionFragment;
import com.garsadex.pocket.uin.common.LoadSingleSelectActivity;
import com.garsadex.pocket.uin.common.SingleSelectActivity;
import com.garsadex.pocket.uin.widget.EditableLayout;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 销售目标设置页面的第一步的Fragment，主要是让用户设置每个月的销售金额，总共12个月，每个月的销售金额都必须>0
 */
public class SalesStepOneFragment extends BaseHitExceptionFragment implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String KEY_NAME = "name";

    private static final String KEY_YEAR = "year";

    private int year;

    private String personName;

    private TextView yearView;

    private View contentView;

    private LinearLayout quarterContainer;

    private TextView personNameView;

    private RelativeLayout personLayout;

    /**
     * Label strings from R.array.chinese_number, indexed by zero-based quarter or month in titles
     * and toasts; bindQuarterView reads up to index 11, so the array needs at least twelve
     * entries.
     */
    private String[] chineseNumbers;

    private LayoutInflater inflater;

    /**
     * The twelve month fields in month order, three added per quarter by bindQuarterView, so list
     * index i holds the field tagged i.
     */
    private List<EditableLayout> editLayouts;

    /**
     * Month targets, filled from loaded data by fillTargets or from the fields by
     * validateAndCollect, and read by getTargets and hasUnsavedInput.
     */
    private List<SalesTargetVo> targets;

    /**
     * True when the last fillTargets call that had a view received a non-empty list; it switches
     * hasUnsavedInput between comparing against loaded values and checking for any typed value.
     */
    private boolean targetsLoaded;

    public static SalesStepOneFragment newInstance(int year, String name) {
        SalesStepOneFragment fragment = new SalesStepOneFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        args.putInt(KEY_YEAR, year);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an activity the method returns before any field is set, leaving the inflater,
        // labels and lists null for later calls.
        if (getActivity() == null) {
            return;
        }
        Bundle args = getArguments();
        personName = args.getString(KEY_NAME);
        year = args.getInt(KEY_YEAR);
        inflater = LayoutInflater.from(getActivity());
        chineseNumbers = getResources().getStringArray(R.array.chinese_number);
        editLayouts = new ArrayList<>();
        targets = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_sales_step_one, container, false);
        quarterContainer = (LinearLayout) contentView.findViewById(R.id.root_view);
        personNameView = (TextView) contentView.findViewById(R.id.text_person_name);
        personNameView.setText(personName);
        yearView = (TextView) contentView.findViewById(R.id.txt_person_year);
        // Concatenating with "" turns the int into text; passing the int itself would make setText
        // treat it as a string resource id.
        yearView.setText("" + year);
        personLayout = (RelativeLayout) contentView.findViewById(R.id.linear_person);
        personLayout.setOnClickListener(this);
        inflateQuarterViews();
        return contentView;
    }

    public void inflateQuarterViews() {
        // Clearing keeps editLayouts at exactly twelve entries when the view is recreated, because
        // each bindQuarterView call appends three.
        editLayouts.clear();
        View quarter1 = inflater.inflate(R.layout.item_target_price_edit, quarterContainer, false);
        bindQuarterView(0, quarter1);
        quarterContainer.addView(quarter1);
        View quarter2 = inflater.inflate(R.layout.item_target_price_edit, quarterContainer, false);
        bindQuarterView(1, quarter2);
        quarterContainer.addView(quarter2);
        View quarter3 = inflater.inflate(R.layout.item_target_price_edit, quarterContainer, false);
        bindQuarterView(2, quarter3);
        quarterContainer.addView(quarter3);
        View quarter4 = inflater.inflate(R.layout.item_target_price_edit, quarterContainer, false);
        bindQuarterView(3, quarter4);
        quarterContainer.addView(quarter4);
    }

    /**
     * Quarter q gets tags 3q, 3q+1 and 3q+2; for q = 2 the fields are tagged 6, 7 and 8 and titled
     * from chineseNumbers at those indexes, so month m (1 to 12) always lives at tag m - 1. The
     * tag is an Integer, so findViewWithTag with an autoboxed int matches it by equals.
     */
    public void bindQuarterView(int quarter, View quarterContentView) {
        TextView titleView = (TextView) quarterContentView.findViewById(R.id.sub_title);
        titleView.setText(chineseNumbers[quarter] + getString(R.string.quater));
        EditableLayout editable1Layout = (EditableLayout) quarterContentView.findViewById(R.id.editable_1);
        if (editable1Layout.getEditText() != null) {
            // Number keyboard with a decimal point; together with the DecimalLimitFilter(2) and
            // the 13-character limit below, this bounds the text validateAndCollect will parse.
            editable1Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        editable1Layout.alignValueToTitle();
        int index = quarter * 3;
        editable1Layout.setTitle(chineseNumbers[index] + getString(R.string.month));
        editable1Layout.setHint(R.string.enter_target_price);
        editable1Layout.setTag(Integer.valueOf(index));
        editable1Layout.addInputFilter(new EditableLayout.DecimalLimitFilter(2));
        editable1Layout.setMaxLength(13);
        EditableLayout editable2Layout = (EditableLayout) quarterContentView.findViewById(R.id.editable_2);
        if (editable2Layout.getEditText() != null) {
            editable2Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        editable2Layout.alignValueToTitle();
        index += 1;
        editable2Layout.setTitle(chineseNumbers[index] + getString(R.string.month));
        editable2Layout.setHint(R.string.enter_target_price);
        editable2Layout.setTag(Integer.valueOf(index));
        editable2Layout.addInputFilter(new EditableLayout.DecimalLimitFilter(2));
        editable2Layout.setMaxLength(13);
        EditableLayout editable3Layout = (EditableLayout) quarterContentView.findViewById(R.id.editable_3);
        if (editable3Layout.getEditText() != null) {
            editable3Layout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        editable3Layout.alignValueToTitle();
        index += 1;
        editable3Layout.setTitle(chineseNumbers[index] + getString(R.string.month));
        editable3Layout.setHint(R.string.enter_target_price);
        editable3Layout.setTag(Integer.valueOf(index));
        editable3Layout.addInputFilter(new EditableLayout.DecimalLimitFilter(2));
        editable3Layout.setMaxLength(13);
        // Added only after all three are set up, and in month order, which keeps editLayouts
        // aligned with the tags.
        editLayouts.add(editable1Layout);
        editLayouts.add(editable2Layout);
        editLayouts.add(editable3Layout);
    }

    /**
     * When the view exists, replaces targets and writes each target into the field tagged month -
     * 1; otherwise nothing changes, targetsLoaded included. Entries with a null month are skipped;
     * a month that does not parse stays 0, so its tag -1 matches no field, yet the entry is still
     * kept. A null price shows "0", others are formatted to two decimals. An empty or null list
     * marks nothing as loaded and blanks all twelve fields. Exceptions are printed and swallowed,
     * so a failure can leave targets partly filled.
     */
    public void fillTargets(List<PB_ScMonthServiceTarget> prices) {
        try {
            if (quarterContainer != null) {
                targets = new ArrayList<>();
                if (CollectionUtils.isNotEmpty(prices)) {
                    targetsLoaded = true;
                    for (PB_ScMonthServiceTarget pbTarget : prices) {
                        if (pbTarget.month == null) {
                            continue;
                        }
                        SalesTargetVo targetVo = new SalesTargetVo();
                        targetVo.price = pbTarget.price;
                        int month = 0;
                        try {
                            month = Integer.parseInt(pbTarget.month.toString());
                        } catch (Exception e) {
                        }
                        targetVo.month = month;
                        targets.add(targetVo);
                        View view = quarterContainer.findViewWithTag(month - 1);
                        if (view instanceof EditableLayout) {
                            EditableLayout layout = (EditableLayout) view;
                            layout.setValue((pbTarget.price == null) ? "0" : MoneyFormatter.format(pbTarget.price.doubleValue(), 2));
                        }
                    }
                } else {
                    targetsLoaded = false;
                    for (int i = 1; i <= 12; i++) {
                        View view = quarterContainer.findViewWithTag(i - 1);
                        if (view instanceof EditableLayout) {
                            EditableLayout layout = (EditableLayout) view;
                            layout.setValue("");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setYear(int year) {
        this.year = year;
        // Before onCreateView the view is null; the stored year is shown once onCreateView sets
        // yearView.
        if (yearView != null) {
            yearView.setText("" + year);
        }
    }

    public boolean hasTargets() {
        return targetsLoaded;
    }

    /**
     * Hides the keyboard, clears targets, then walks the fields in order and stops at the first
     * one that is empty, not above zero, or not a number, showing a toast that names that month
     * and returning false. Each accepted field becomes a target whose month is its tag plus one,
     * so a full pass yields twelve targets for months 1 to 12; on failure targets keeps only the
     * months accepted before it. Example: "1500.5" in the field tagged 4 becomes month 5 with
     * price 1500.5.
     */
    public boolean validateAndCollect() {
        boolean ret = false;
        KeyboardUtils2.hideKeyboard(getActivity());
        targets.clear();
        for (int i = 0; i < editLayouts.size(); i++) {
            EditableLayout layout = editLayouts.get(i);
            String price = layout.getValue();
            int month = -1;
            // A missing tag leaves month at -1, so the toast uses label index 0 and the stored
            // month becomes 0.
            if (layout.getTag() instanceof Integer) {
                month = (Integer) layout.getTag();
            }
            if (TextUtils.isEmpty(price)) {
                Toast.makeText(getActivity(), getString(R.string.enter_target_month_price, chineseNumbers[month == -1 ? 0 : month]), Toast.LENGTH_SHORT).show();
                return ret;
            } else {
                SalesTargetVo targetVo = new SalesTargetVo();
                targetVo.month = month + 1;
                try {
                    targetVo.price = Double.parseDouble(price);
                    if (targetVo.price <= 0) {
                        Toast.makeText(getActivity(), getString(R.string.price_must_more_than_zero, chineseNumbers[month == -1 ? 0 : month]), Toast.LENGTH_SHORT).show();
                        return ret;
                    } else {
                        targets.add(targetVo);
                    }
                } catch (Exception e) {
                    AppLogger.error("BaseHitExceptionFragment", "nextstep exception:" + Log.getStackTraceString(e));
                    Toast.makeText(getActivity(), getString(R.string.invalid_format_price, chineseNumbers[month == -1 ? 0 : month]), Toast.LENGTH_SHORT).show();
                    return ret;
                }
            }
        }
        ret = true;
        return ret;
    }

    /**
     * Returns the list itself: validateAndCollect clears and refills that same list, while
     * fillTargets swaps in a new one.
     */
    public List<SalesTargetVo> getTargets() {
        return targets;
    }

    @Override
    public void onClick(View v) {
        showYearPicker(year);
    }

    /**
     * The loader and callback are static nested classes, so they hold no reference to this
     * fragment; the selection comes back as an activity result holding the "year" extra.
     */
    public void showYearPicker(int year) {
        String title = getString(R.string.year_choose);
        YearListLoader loader = new YearListLoader();
        YearSelectCallback callback = new YearSelectCallback();
        AppRouter.SelectIntents.startLoadSingleSelect(getActivity(), title, callback, null, loader, 0, year, 1, TextUtils.TruncateAt.MIDDLE, 4112);
    }

    public static class YearListLoader implements LoadSingleSelectActivity.DataLoader {

        private static final long serialVersionUID = 6670785009922778043L;

        @Override
        public void load(LoadSingleSelectActivity.LoadCallback cb) {
            // For current year Y the list is Y+1, Y, Y-1, Y-2, newest first, delivered in a single
            // callback.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            ArrayList<Serializable> years = new ArrayList<>();
            // 从明年开始往前共四年
            for (int i = year + 1, count = 0; count < 4; count++, i--) {
                years.add(i);
            }
            cb.onDataLoaded(years);
        }

        /**
         * Loading finishes inside load itself, so there is nothing to cancel.
         */
        @Override
        public void cancel() {

        }

        /**
         * As with cancel, there is no pending load to retry, so cb is never called here.
         */
        @Override
        public void retry(LoadSingleSelectActivity.LoadCallback cb) {

        }
    }

    public static class YearSelectCallback implements SingleSelectActivity.ItemActionListener {

        private static final long serialVersionUID = -6300708705284889209L;

        @Override
        public boolean canSelect(AbsListSelectActivity originActivity) {
            return true;
        }

        /**
         * Casts the item to Integer, matching what YearListLoader supplies, then closes the picker
         * with RESULT_OK and the year under the "year" extra.
         */
        @Override
        public boolean onSelect(AbsListSelectActivity originActivity, List<Serializable> items, Serializable item, Serializable subItem) {
            Intent intent = new Intent();
            intent.putExtra("year", ((Integer) item).intValue());
            originActivity.setResult(Activity.RESULT_OK, intent);
            originActivity.finish();
            return true;
        }
    }

    /**
     * In loaded mode, reports a change when any target's field text differs from its price
     * formatted to two decimals, the same format fillTargets writes; fields without a matching
     * target are not checked, and this branch needs the view because it searches quarterContainer.
     * Otherwise, any non-empty field counts as unsaved input.
     */
    public boolean hasUnsavedInput() {
        if (targetsLoaded) {
            for (SalesTargetVo targetVo : targets) {
                View view = quarterContainer.findViewWithTag(targetVo.month - 1);
                if (view instanceof EditableLayout) {
                    EditableLayout layout = (EditableLayout) view;
                    if (!MoneyFormatter.format(targetVo.price, 2).equals(layout.getValue())) {
                        return true;
                    }
                }
            }
        } else {
            // Covers an onCreate that returned early, so the loop runs over an empty list and the
            // method returns false.
            if (editLayouts == null) {
                editLayouts = new ArrayList<>();
            }
            for (EditableLayout layout : editLayouts) {
                if (!TextUtils.isEmpty(layout.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }
}
