/*
 * Base form built around a single EditText that the subclass supplies through getEditText. The
 * overridden Form hooks split the setup: initMembers builds an internal TextWatcher, assignXml
 * reads styled attributes into nullable fields, initLayout attaches the watcher, and
 * xmlTakeEffects pushes each non-null field onto the EditText through the public setters. The
 * internal watcher forwards every text event to the dispatch methods, which relay it to one
 * optional external watcher. getFormValue wraps the trimmed text in an EditableFormValue, or
 * returns null when that text is empty.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import com.garsadex.pocket.Styleables.Styleable;
import com.garsadex.pocket.uin.widget.forms.EditableFormValue;
import com.garsadex.pocket.uin.widget.forms.FormValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * 具含一个EditText的Form的基类<br>
 * 实现了必要的功能的同时，保留了原先的EidtText的练习
 * </p>
 */
public abstract class AbsEditableForm extends Form {
    /**
     * The attribute fields are boxed so that null means "not given"; xmlTakeEffects applies only
     * the non-null ones.
     */
    protected Integer valueTextSize;
    protected Integer valueTextColor;
    protected Integer valueHintColor;
    protected String hint;
    protected String value;
    protected Integer maxLine;
    protected Boolean singleLine;
    TruncateAt ellipsize;
    protected Integer maxLen;

    /**
     * The LengthFilter most recently installed by setValueMaxLen, kept so the next call can remove
     * it before adding its replacement.
     */
    private LengthFilter lengthFilter;

    /**
     * Attached to the EditText in initLayout. It only forwards events, and routing them through
     * the protected dispatch methods lets subclasses intercept them.
     */
    private TextWatcher textWatcher;
    /**
     * Holds a single watcher; setExternalWatcher replaces it rather than adding another.
     */
    private TextWatcher externalWatcher;

    public AbsEditableForm(Context context) {
        super(context);
    }

    public AbsEditableForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsEditableForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AbsEditableForm(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void initMembers() {
        super.initMembers();

        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dispatchTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                dispatchBeforeTextChanged(s, start, count, after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                dispatchAfterTextChanged(s);
            }
        };
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();

        // Because maxLine becomes non-null here, xmlTakeEffects calls setValueMaxLine even when
        // the XML sets nothing, which switches single-line mode off unless singleLine is also set.
        maxLine = Integer.MAX_VALUE;
        ellipsize = null;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);

        // With no attributes, or no TypedArray, the defaults from assignDefaultXml stay in place.
        if (attrs == null) {
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs, Styleable.Form);
        if (arr == null) {
            return;
        }

        // Each attribute is read only when it is present, so an absent one leaves its field null
        // and xmlTakeEffects skips it.
        if (arr.hasValue(4)) {
            valueTextSize = arr.getDimensionPixelSize(4, 0);
        }
        if (arr.hasValue(5)) {
            // valueTextColor is still null here, so a plain default is passed instead of unboxing
            // it; hasValue has already confirmed a value.
            valueTextColor = arr.getColor(5, 0);
        }
        if (arr.hasValue(13)) {
            valueHintColor = arr.getColor(13, 0);
        }
        if (arr.hasValue(12)) {
            hint = arr.getString(12);
        }
        if (arr.hasValue(8)) {
            value = arr.getString(8);
        }

        if (arr.hasValue(19)) {
            // Same as above: singleLine is null until set, so a plain default is passed behind
            // hasValue.
            singleLine = arr.getBoolean(19, false);
        }
        if (arr.hasValue(20)) {
            // The current maxLine is the fallback, but hasValue has already confirmed that a value
            // exists.
            maxLine = arr.getInteger(20, maxLine);
        }
        if (arr.hasValue(21)) {
            // Maps the stored number to TruncateAt: 0 clears ellipsizing, and 1 to 4 give END,
            // MARQUEE, MIDDLE and START. Any other number leaves ellipsize unchanged.
            int value = arr.getInt(21, 0);
            switch (value) {
                case 0:
                    ellipsize = null;
                    break;
                case 1:
                    ellipsize = TruncateAt.END;
                    break;
                case 2:
                    ellipsize = TruncateAt.MARQUEE;
                    break;
                case 3:
                    ellipsize = TruncateAt.MIDDLE;
                    break;
                case 4:
                    ellipsize = TruncateAt.START;
                    break;
                default:
                    break;
            }
        }

        if (arr.hasValue(23)) {
            maxLen = arr.getInteger(23, Integer.MAX_VALUE);
        }

        // Returns the TypedArray for reuse. The early returns above happen either before it is
        // obtained or when it is null, so there is nothing to recycle on those paths.
        arr.recycle();
    }

    @Override
    protected void initLayout(View rightArea) {
        super.initLayout(rightArea);

        // When getEditText returns null, no watcher is attached and the dispatch methods never
        // receive events.
        EditText et = getEditText();
        if (et != null) {
            et.addTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();

        if (valueTextSize != null) {
            setValueTextSize(valueTextSize);
        }
        if (valueTextColor != null) {
            setValueTextColor(valueTextColor);
        }
        if (valueHintColor != null) {
            setValueHintColor(valueHintColor);
        }
        if (hint != null) {
            setHint(hint);
        }
        if (value != null) {
            setValue(value);
        }

        // maxLine is applied before singleLine, so a singleLine value from XML overrides the
        // setSingleLine(false) inside setValueMaxLine.
        if (maxLine != null) {
            setValueMaxLine(maxLine);
        }
        if (singleLine != null) {
            setValueSingleLine(singleLine);
        }
        // Null means no ellipsize came from XML, so the EditText keeps its own setting.
        if (ellipsize != null) {
            setValueEllipsize(ellipsize);
        }

        if (maxLen != null) {
            setValueMaxLen(maxLen);
        }
    }

    /**
     * The three dispatch methods are overridable relays; when no external watcher is set, the
     * event is dropped.
     */
    protected void dispatchBeforeTextChanged(CharSequence s, int start, int count, int after) {
        if (null != externalWatcher) {
            externalWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    protected void dispatchTextChanged(CharSequence s, int start, int before, int count) {
        if (null != externalWatcher) {
            externalWatcher.onTextChanged(s, start, before, count);
        }
    }

    protected void dispatchAfterTextChanged(Editable s) {
        if (null != externalWatcher) {
            externalWatcher.afterTextChanged(s);
        }
    }

    /**
     * 获得用来输入的EditText
     */
    public abstract EditText getEditText();

    /**
     * The size is applied in pixels, whatever the parameter name says. This matches the pixel size
     * that assignXml reads with getDimensionPixelSize.
     */
    public void setValueTextSize(int sp) {
        EditText et = getEditText();
        if (et != null) {
            et.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);
        }
    }

    public void setValueTextColor(int color) {
        EditText et = getEditText();
        if (et != null) {
            et.setTextColor(color);
        }
    }

    public void setValueHintColor(int color) {
        EditText et = getEditText();
        if (et != null) {
            et.setHintTextColor(color);
        }
    }

    /**
     * 设置输入框使用的hint
     * 
     * @param hint
     */
    public void setHint(String hint) {
        EditText et = getEditText();
        if (et != null) {
            et.setHint(hint);
        }
    }

    /**
     * 设置输入框使用的hint
     * 
     * @param hint
     */
    public void setHint(int hint) {
        EditText et = getEditText();
        if (et != null) {
            et.setHint(hint);
        }
    }

    /**
     * Turns single-line mode off before setting the line cap, so setValueSingleLine(true) is
     * needed afterwards to get single-line mode back.
     */
    public void setValueMaxLine(int maxLine) {
        EditText et = getEditText();
        if (et != null) {
            et.setSingleLine(false);
            et.setMaxLines(maxLine);
        }
    }

    public void setValueSingleLine(boolean single) {
        EditText et = getEditText();
        if (et != null) {
            et.setSingleLine(single);
        }
    }

    public void makeSingleLine() {
        setValueSingleLine(true);
    }

    public void setValueEllipsize(TruncateAt ellipsize) {
        EditText et = getEditText();
        if (et != null) {
            et.setEllipsize(ellipsize);
        }
    }

    /**
     * Replaces rather than stacks the length limit: the filter from the previous call is removed,
     * then the new one is appended to the remaining filters. Example: calling with 10 and then 20
     * leaves only the 20-character limit. On the first call lengthFilter is null; no existing
     * filter equals null, so every filter is kept.
     */
    public void setValueMaxLen(int len) {
        if (null != getEditText()) {
            removeFilter(lengthFilter);
        }
        lengthFilter = new LengthFilter(len);

        addFilter(lengthFilter);
    }

    /**
     * Rebuilds the filter array without the entries equal to filter, which means identity for
     * filters that do not override equals, and sets it back. Unlike the other setters, this one
     * needs getEditText to return a non-null EditText.
     */
    public void removeFilter(InputFilter filter) {
        EditText et = getEditText();
        InputFilter[] filters = et.getFilters();
        if (filters != null) {
            List<InputFilter> existFilters = new ArrayList<InputFilter>();
            for (InputFilter f : filters) {
                if (!f.equals(filter)) {
                    existFilters.add(f);
                }
            }
            InputFilter[] realFilters = existFilters.toArray(new InputFilter[] {});

            et.setFilters(realFilters);
        }
    }

    /**
     * Appends filter after the existing ones and keeps their order. The array is copied into an
     * ArrayList because the list from Arrays.asList has a fixed size and cannot grow.
     */
    public void addFilter(InputFilter filter) {
        EditText et = getEditText();
        if (et != null) {
            InputFilter[] filters = et.getFilters();
            List<InputFilter> existFilters = new ArrayList<InputFilter>();
            if (filters != null) {
                List<InputFilter> temp = Arrays.asList(filters);
                if (temp != null) {
                    existFilters.addAll(temp);
                }
            }

            existFilters.add(filter);
            InputFilter[] realFilters = existFilters.toArray(new InputFilter[] {});

            et.setFilters(realFilters);
        }
    }

    /**
     * Replaces every filter, including a limit from setValueMaxLen. A later setValueMaxLen then
     * simply finds nothing to remove and adds its new limit.
     */
    public void setInputFilters(InputFilter[] filters) {
        EditText et = getEditText();
        if (et != null) {
            et.setFilters(filters);
        }
    }

    /**
     * getValueLength, setValueLines and requestValueFocus call getEditText without a null check,
     * so the EditText must already exist.
     */
    public int getValueLength() {
        return getEditText().length();
    }

    public void setValueLines(int lines) {
        getEditText().setLines(lines);
    }

    public void requestValueFocus() {
        getEditText().requestFocus();
    }

    public void setText(CharSequence text) {
        EditText et = getEditText();
        if (et != null) {
            et.setText(text);
        }
    }

    public void setText(int resId) {
        EditText et = getEditText();
        if (et != null) {
            et.setText(resId);
        }
    }

    public void setInputType(int type) {
        EditText et = getEditText();
        if (et != null) {
            et.setInputType(type);
        }
    }

    /**
     * Only the upper end is clamped: position 12 on a 5-character text places the cursor at 5.
     */
    public void setSelection(int position) {
        EditText et = getEditText();
        if (et != null) {
            int len = et.length();
            et.setSelection(position > len ? len : position);
        }
    }

    // 光标到与尾部
    public void moveCursorToEnd() {
        EditText et = getEditText();
        if (et != null) {
            et.setSelection(et.length());
        }
    }

    /**
     * 设置额外的监听器，当Edit需要监听文字变化时使用。 会与内部的监听器同时存在且不影响。
     * 
     * @param watcher
     */
    public void setExternalWatcher(TextWatcher watcher) {
        this.externalWatcher = watcher;
    }

    /** Adds a watcher directly on the input's EditText. */
    public void addTextChangedListener(TextWatcher watcher) {
        EditText et = getEditText();
        // Unlike setExternalWatcher, this adds to the EditText's own watcher list. Several
        // watchers can coexist this way, and they bypass the dispatch methods.
        if (et != null && watcher != null) {
            et.addTextChangedListener(watcher);
        }
    }

    /**
     * Style for free-text input: multi-line, wrapping, text starting at the top left.
     */
    public void applyEditStyle() {
        EditText et = getEditText();
        if (et != null) {
            et.setSingleLine(false);
            et.setHorizontallyScrolling(false);
            et.setMaxLines(Integer.MAX_VALUE);
            et.setGravity(android.view.Gravity.TOP | android.view.Gravity.LEFT);
        }
    }

    @Override
    public FormValue getFormValue() {
        // Reuses the parent's value only when it is already an EditableFormValue, then stores the
        // trimmed text in it. When getValueTrim is empty, the result is null even if the parent
        // produced a value.
        FormValue fv = super.getFormValue();
        String watchedText = getValueTrim();
        if (!TextUtils.isEmpty(watchedText)) {
            if (null == fv || !(fv instanceof EditableFormValue)) {
                fv = new EditableFormValue();
            }

            EditableFormValue realFv = (EditableFormValue) fv;
            realFv.text = watchedText;
        } else {
            fv = null;
        }

        return fv;
    }
}
