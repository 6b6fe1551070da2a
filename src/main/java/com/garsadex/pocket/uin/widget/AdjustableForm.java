/*
 * Numeric stepper form: an EditText between decrease and increase buttons shows the long held in
 * curValue, which is bounded by minValue and maxValue and moved by step. Button clicks change
 * curValue by one step and call refreshAll, which clamps it, formats it through the optional
 * ValueConverter, writes the text and updates both buttons' enabled state. The form is its own
 * TextWatcher, so each text change, whether typed or written by refreshText, is parsed back into
 * curValue and reported to the OnAdjustListener. A FilterWrapper supplies the field's only
 * InputFilter, and backup and isChanged compare curValue with a saved copy.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.garsadex.pocket.Styleables.Styleable;
import com.garsadex.pocket.filter.LongRangeInputFilter;
import com.garsadex.procuratorate.R;

/**
 * <p>
 * 依赖于用户输入的表单项<br>
 * 在两个减加的按钮中间显示一个数字<br>
 * 输入次数和价格等
 * </p>
 */
public class AdjustableForm extends NormalForm implements TextWatcher {
    /**
     * Shared by both buttons; it tells them apart by view id.
     */
    private View.OnClickListener buttonListener;

    private ImageButton decreaseButton;
    private ImageButton increaseButton;
    private EditText valueText;

    private ValueConverter evaluator;
    private FilterWrapper fillterWrapper;

    private OnAdjustListener onAdjustListener;

    private long minValue;  //数字的最小值
    private long maxValue;  //数字的最大值
    private long curValue;  //数字的默认值

    /**
     * Snapshot written by backup and, at first, by assignXml; isChanged compares curValue against
     * it.
     */
    private long backupValue;

    private long step;      //递增的步进长度

    /**
     * The value curValue takes when the field is cleared.
     */
    private long defaultValue = 0;

    public AdjustableForm(Context context) {
        super(context);
    }

    public AdjustableForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void backup() {
        backupValue = curValue;
    }

    public AdjustableForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdjustableForm(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean isChanged() {
        return backupValue != curValue;
    }

    /**
     * Sets the wrapper's filter as the field's only filter, then sends it the current range. fw
     * must be non-null and valueText must already exist.
     */
    public void setFilterWrapper(FilterWrapper fw) {
        this.fillterWrapper = fw;

        setFilter(fillterWrapper.createFilter(minValue, maxValue));
        notifyFilterRange();
    }

    /**
     * Goes through refreshAll, so the value is clamped: with min 1 and max 10, setCurValue(15)
     * shows 10. The text write also triggers afterTextChanged.
     */
    public void setCurValue(long value) {
        curValue = value;
        refreshAll();
    }

    public void setEvaluator(ValueConverter value) {
        this.evaluator = value;

        // Redraws the current value in the new format straight away.
        refreshText();
    }

    @Override
    public String getValue() {
        return valueText.getText().toString();
    }

    @Override
    public String getValueTrim() {
        return getValue().trim();
    }

    @Override
    public void setValue(String value) {
        valueText.setText(value);
    }

    public long getLongValue() {
        return curValue;
    }

    public void setOnAdjustListener(OnAdjustListener onAdjustListener) {
        this.onAdjustListener = onAdjustListener;
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();

        step = 1;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);

        if (attrs == null) {
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs, Styleable.AdjustableForm);
        if (arr == null) {
            return;
        }

        // The current bounds are the fallbacks, so absent attributes keep the earlier values.
        // Values read from XML are ints widened to long.
        minValue = arr.getInt(0, (int) minValue);
        maxValue = arr.getInt(1, (int) maxValue);
        // 最大值为-1时表示不设上限
        if (maxValue == -1) {
            maxValue = Long.MAX_VALUE;
        }
        // The starting value is also stored as the backup, so isChanged stays false until the
        // value moves.
        backupValue = curValue = arr.getInt(2, (int) curValue);
        step = arr.getInt(3, (int) step);

        arr.recycle();
    }

    @Override
    protected Integer makeRightLayout() {
        return R.layout.view_right_of_adjustable_form;
    }

    @Override
    protected void onRightLayoutAttach(View rightArea) {
        decreaseButton = (ImageButton) rightArea.findViewById(R.id.btn_decrease);
        increaseButton = (ImageButton) rightArea.findViewById(R.id.btn_increase);
        valueText = (EditText) rightArea.findViewById(R.id.tv_num);

        valueText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The form watches its own field, which is what keeps curValue in step with typed text.
        valueText.addTextChangedListener(this);

        decreaseButton.setOnClickListener(buttonListener);
        increaseButton.setOnClickListener(buttonListener);
        // Both touch listeners take focus away from the EditText on press and return false, so the
        // click still reaches buttonListener.
        increaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //ensure that EditText loses the focus
                    increaseButton.requestFocusFromTouch();
                }
                return false;
            }
        });

        decreaseButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //ensure that EditText loses the focus
                    decreaseButton.requestFocusFromTouch();
                }
                return false;
            }
        });

    }

    @Override
    protected void initMembers() {
        super.initMembers();

        buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_decrease) {
                    decreaseValue();
                } else if (v.getId() == R.id.btn_increase) {
                    increaseValue();
                }
            }
        };
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();

        // A new FilterWrapperImpl replaces any wrapper that was set earlier.
        fillterWrapper = new FilterWrapperImpl();
        setFilterWrapper(fillterWrapper);
        notifyFilterRange();

        // Clamps the starting value into range and displays it.
        refreshAll();
    }

    /**
     * Steps only when a whole step fits: with max 10, step 3 and value 9, nothing changes and the
     * two-value callback does not fire. That callback runs after refreshAll, whose text write has
     * already gone through afterTextChanged.
     */
    private void increaseValue() {
        long befrore = curValue;
        if (curValue + step <= maxValue) {
            curValue += step;
        }
        
        refreshAll();
        
        if (befrore != curValue && onAdjustListener != null) {
            onAdjustListener.onAdjusted(befrore, curValue);
        }
    }

    private void decreaseValue() {
        long befrore = curValue;
        if (curValue - step >= minValue) {
            curValue -= step;
        }
        
        refreshAll();

        if (befrore != curValue && onAdjustListener != null) {
            onAdjustListener.onAdjusted(befrore, curValue);
        }
    }

    /**
     * Each button is enabled only when one more full step stays within its bound.
     */
    private void updateDecreaseEnabled() {
        decreaseButton.setEnabled(curValue - step >= minValue);
    }

    private void updateIncreaseEnabled() {
        increaseButton.setEnabled(curValue + step <= maxValue);
    }

    /**
     * Clamps curValue before formatting it. The text write triggers afterTextChanged, which parses
     * the text back into curValue, so a converter whose parse does not reverse format changes the
     * stored value.
     */
    private void refreshText() {
        if (curValue < minValue) {
            curValue = minValue;
        }

        if (curValue > maxValue) {
            curValue = maxValue;
        }

        String value = "";
        if (evaluator != null) {
            value = evaluator.format(curValue);
        } else {
            value = String.valueOf(curValue);
        }

        valueText.setText(value);
    }

    public EditText getEditText() {
        return valueText;
    }

    /**
     * Replaces every filter on the field, so filters added elsewhere are dropped.
     */
    private void setFilter(InputFilter filter) {
        valueText.setFilters(new InputFilter[] { filter });
    }

    private void notifyFilterRange() {
        if (fillterWrapper != null) {
            fillterWrapper.updateRange(minValue, maxValue);
        }
    }

    private void refreshAll() {
        refreshText();
        updateDecreaseEnabled();
        updateIncreaseEnabled();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Empty text resets curValue to defaultValue (0) without changing the text, and the value is
     * not clamped here; only the button states follow it. Example: with range 1 to 10 and step 1,
     * clearing the field gives curValue 0, disables decrease and leaves increase enabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        if (TextUtils.isEmpty(str)) {
            curValue = defaultValue;
        } else {
            if (evaluator != null) {
                curValue = evaluator.parse(str);
            } else {
                curValue = Long.parseLong(str);
            }
        }

        updateDecreaseEnabled();
        updateIncreaseEnabled();

        if (onAdjustListener != null) {
            onAdjustListener.onAdjusted(curValue);
        }
    }

    /**
     * onAdjusted(Long) fires on every text change; the two-value form fires only on button presses
     * that changed the value.
     */
    public interface OnAdjustListener {
        void onAdjusted(Long value);

        void onAdjusted(long before, long curValue);
    }

    public interface ValueConverter {
        long parse(String str);

        String format(long value);
    }

    public interface FilterWrapper {
        InputFilter createFilter(long minValue, long maxValue);

        void updateRange(long min, long max);
    }

    private class FilterWrapperImpl implements FilterWrapper {
        LongRangeInputFilter filter;

        @Override
        public InputFilter createFilter(long minValue, long maxValue) {
            // The filter is created once and then reused; later range changes go through
            // updateRange.
            if (filter == null) {
                filter = new LongRangeInputFilter(minValue, maxValue);
            }
            return filter;
        }

        @Override
        public void updateRange(long min, long max) {
            // Creates the filter if updateRange is called before createFilter, then applies the
            // range in either case.
            if (filter == null) {
                filter = (LongRangeInputFilter) createFilter(min, max);
            }

            filter.setRange(min, max);
        }
    }
}
