/*
 * Builds a form row with a title on the left, a single-line text input in the middle and a clear
 * icon on the right, all inside a RelativeLayout that is added to the root layout passed to
 * initLayout. Overridden ItemLayout hooks read XML attributes into fields, create the child views
 * and apply the stored title, hint and alignment to them. This object is the input's text watcher
 * and focus listener, and it uses both to show the clear icon only while the input is focused and
 * holds text. A click on the row moves focus into the input, and a click on the icon empties it. A
 * nested InputFilter limits how many digits may follow a decimal point.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.Setter;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 可编辑的{@linkplain ItemLayout}。功能：
 * <li>输入内容变化时，显示或者隐藏“clear”按钮</li>
 * <li>点击整个布局区域时自动获得焦点</li>
 * <li>支持常用的设置value，title，hint等方法</li>
 * 
 * @see ItemLayout
 */
public class EditableLayout extends ItemLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    /** 表单边距，单位px，取自{@link R.dimen#public_form_margin} */
    protected int formMargin;
    /** 标题文字的padding，单位px。默认{@link R.dimen#public_form_text_padding} */
    private int titlePadding;
    /** 标题的文字大小，单位像素，默认{@link R.dimen#public_form_ItemTextStyle_left} */
    private int titleTextSize;
    /** 标题文字的颜色，默认{@link R.color#form_text_color_black} */
    private int titleColor;
    /** 值的文字大小，单位像素，默认{@link R.dimen#public_form_ItemTextStyle_right} */
    private int valueTextSize;
    /** 值的hint文字颜色，默认{@link R.color#form_hint_normal} */
    private int hintColor;
    /** 标题的文字内容，默认为空 */
    private String title;
    /** 值为空时候的hint文字内容，默认为空 */
    private String hint;
    /** 标题的view，在{@link #initLayout(LinearLayout)}方法中创建 */
    private TextView titleView;
    /** 值的textview，在{@link #initLayout(LinearLayout)}中创建 */
    private EditText valueView;
    /** 右侧清空按钮，输入值后出现，点击后清空输入 */
    private ImageView clearIcon;
    /** 辅助变量。输入框左侧需要保留的空白距离，单位px。默认65dp */
    private int valueMarginLeft;
    /** 辅助变量。默认14dp */
    private int clearIconMarginRight;
    /** 辅助变量。值距离右侧的margin，单位px，默认50dp */
    private int valueMarginRight;
    /** 辅助变量。值的上下内边距，单位px，默认17dp */
    private int valueMarginVertical;
    /** 是否将值的内容自动对齐到标题的右边线。默认false */
    private boolean autoAlign;
    /** 可选。下一个focus到的layout对象 */
    private EditableLayout nextLayout;

    public EditableLayout(Context context) {
        super(context);
    }

    public EditableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditableLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();

        // Default left margin of the input, e.g. 130px at density 2. It is also the fallback when
        // the XML attribute at index 3 is absent.
        valueMarginLeft = (int) (density * 65);
    }

    @Override
    protected void assignXmlAttrs(AttributeSet attrs) {
        super.assignXmlAttrs(attrs);
        // Without an attribute set the fields keep their defaults.
        if (attrs == null) return;

        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.EditableLayout);
        if (ta == null) return;
        // This code fixes the styleable indices: 1 is the title, 0 the hint, 2 autoAlign and 3 the
        // input's left margin.
        title = ta.getString(1);
        hint = ta.getString(0);
        autoAlign = ta.getBoolean(2, autoAlign);
        valueMarginLeft = ta.getDimensionPixelSize(3,
                valueMarginLeft);
        ta.recycle();
    }

    @Override
    protected void xmlAttrsTakeEffect() {
        super.xmlAttrsTakeEffect();
        // Both setters ignore the call while the views are still null, so stored text shows only
        // once initLayout has created them.
        if (title != null) setTitle(title);
        if (hint != null) setHint(hint);
        // The alignment is deferred to the first layout pass; see alignValueToTitle.
        if (autoAlign) alignValueToTitle();
    }

    @Override
    protected void initLayout(LinearLayout rootLayout) {
        super.initLayout(rootLayout);

        // 创建title
        FrameLayout fl = makeFl();
        titleView = createTitleView();
        // The frame holding the title is pinned to the left edge, and the title is centred inside
        // it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        fl.setLayoutParams(lp);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        titleView.setLayoutParams(lp2);

        // value
        valueView = createValueView();
        // Text and focus changes of the input both come back to this object, which decides from
        // them when the clear icon is shown.
        valueView.addTextChangedListener(this);
        valueView.setOnFocusChangeListener(this);
        // The input spans the row width minus its margins. The left margin reserves the title's
        // space and the right margin the clear icon's. A field of zero or less falls back to a dp
        // default, e.g. 50dp is 100px at density 2.
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (valueMarginRight <= 0) valueMarginRight = (int) (density * 50);
        if (valueMarginVertical <= 0) valueMarginVertical = (int) (density * 17);
        lp.leftMargin = valueMarginLeft;
        lp.rightMargin = valueMarginRight;
        lp.topMargin = lp.bottomMargin = valueMarginVertical;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        valueView.setLayoutParams(lp);

        // clear
        clearIcon = createClearIcon();
        clearIcon.setOnClickListener(this);
        // The icon is vertically centred at the right edge, 14dp in from it unless a positive
        // margin is already set.
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (clearIconMarginRight <= 0) clearIconMarginRight = (int) (density * 14);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.rightMargin = clearIconMarginRight;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clearIcon.setLayoutParams(lp);

        // add
        fl.addView(titleView);
        // The relative container is attached to the root before its three children are added, and
        // the children keep the layout params set above.
        RelativeLayout rl = new RelativeLayout(context);
        LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        rootLayout.addView(rl, llLp);
        rl.addView(fl);
        rl.addView(valueView);
        rl.addView(clearIcon);
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        formMargin = context.getResources().getDimensionPixelSize(R.dimen.public_form_margin);
        setBackgroundColor(Color.WHITE);
        // Clicks on the row itself reach onClick with v equal to this, which moves focus into the
        // input.
        setOnClickListener(this);
    }

    private TextView createTitleView() {
        TextView tv = new TextView(context);
        // Zero or less means unset, so the shared form dimension is used. Right padding stays 0
        // because the gap to the input comes from the input's own left margin.
        if (titlePadding <= 0) titlePadding = res.getDimensionPixelSize(R.dimen.public_form_text_padding);
        tv.setPadding(titlePadding, titlePadding, 0, titlePadding);
        if (titleTextSize <= 0)
            titleTextSize = res.getDimensionPixelSize(R.dimen.public_form_ItemTextStyle_left);
        // Sizes come from getDimensionPixelSize, so they are applied as raw pixels, not sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // A color of 0 counts as unset and is replaced by the resource color.
        if (titleColor == 0) titleColor = res.getColor(R.color.form_text_color_black);
        tv.setTextColor(titleColor);

        return tv;
    }

    private ImageView createClearIcon() {
        ImageView iv = new ImageView(context);
        iv.setScaleType(ScaleType.FIT_CENTER);
        iv.setImageResource(R.drawable.fork);
        // Starts hidden. afterTextChanged and onFocusChange show it once the input is focused and
        // has text.
        iv.setVisibility(View.INVISIBLE);
        return iv;
    }

    private EditText createValueView() {
        EditText et = new EditText(context);
        // Background and padding are removed so that only the layout margins set the input's
        // position.
        et.setBackgroundColor(Color.TRANSPARENT);
        et.setPadding(0, 0, 0, 0);
        et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (hintColor == 0) hintColor = res.getColor(R.color.form_hint_normal);
        et.setHintTextColor(hintColor);
        if (valueTextSize == 0)
            valueTextSize = res.getDimensionPixelSize(R.dimen.public_form_ItemTextStyle_right);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        // Single line by default; setMaxLine switches this off.
        et.setSingleLine();
        return et;
    }

    /**
     * 布局完成后，移动valueView，使value的左侧对齐到title的右侧
     */
    @SuppressWarnings("deprecation")
    public void alignValueToTitle() {
        // The title's width is known only after layout, so the margin is computed in a one-shot
        // global layout listener.
        valueView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the margin is set only once and the
                // setLayoutParams below does not run it again.
                valueView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (density <= 0) {
                    density = res.getDisplayMetrics().density;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
                // The left margin is the title width plus 17dp, e.g. a 120px title at density 2
                // gives 154px.
                lp.leftMargin = (int) (titleView.getWidth() + 17 * density);
                valueView.setLayoutParams(lp);
            }
        });
    }

    public void setTitle(String title) {
        if (titleView != null) titleView.setText(title);
    }

    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    /**
     * 会触发变化的setter方法
     * 
     * @see EditText#setText(CharSequence)
     */
    @Override
    @Setter(a = 2)
    public void setValue(String value) {
        if (valueView != null) {
            // setText fires afterTextChanged, so the clear icon follows the new value.
            valueView.setText(value);
        }
    }

    @Override
    public void setValue(int resId) {
        setValue(context.getString(resId));
    }

    /** 默认，{@link EditText#getText()}，如果为空，则返回""。不会返回null */
    @Override
    public String getValue() {
        // Returns an empty string when the input is not yet created or its text is null.
        return valueView != null ? (valueView.getText() != null ? valueView.getText().toString() : "")
                : "";
    }

    /** 默认，{@link String#trim()}. */
    @Override
    @Getter(a = 1)
    public String getValueTrim() {
        return getValue().trim();
    }

    public void setHint(String hint) {
        if (valueView != null) valueView.setHint(hint);
    }

    public void setHint(int resId) {
        setHint(context.getString(resId));
    }

    /**
     * 多行输入模式
     * 
     * @param maxLines
     */
    public void setMaxLine(int maxLines) {
        if (valueView != null) {
            // Single-line mode is turned off first because setSingleLine(false) resets the line
            // limit, which setMaxLines then replaces.
            valueView.setSingleLine(false);
            valueView.setMaxLines(maxLines);
        }
    }

    public void setSingleLine(boolean singleLine) {
        if (valueView != null) valueView.setSingleLine(singleLine);
    }

    /**
     * 设置最多输入字符数
     * 
     * @param length
     */
    public void setMaxLength(int length) {
        // The filter is appended to the existing ones, so a second call adds a second LengthFilter
        // and the smaller limit governs.
        addInputFilter(new InputFilter.LengthFilter(length));
    }

    /**
     * 给valueView添加一个{@linkplain InputFilter}
     */
    public void addInputFilter(InputFilter filter) {
        if (valueView != null) {
            // Existing filters are copied into a new list so they keep applying alongside the new
            // one. The list from Arrays.asList is fixed-size and cannot be appended to directly.
            InputFilter[] filters = valueView.getFilters();
            List<InputFilter> filterList = new ArrayList<InputFilter>();
            if (filters != null) {
                List<InputFilter> filterList2 = Arrays.asList(filters);
                if (filterList2 != null) {
                    filterList.addAll(filterList2);
                }
            }
            filterList.add(filter);
            filters = filterList.toArray(new InputFilter[0]);
            valueView.setFilters(filters);
        }
    }

    public void setTitleColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void setSelection(int index) {
        if (valueView != null) {
            int len = valueView.length();
            // Indices past the end are clamped, e.g. 9 on a five-character value selects position
            // 5.
            if (index > len) index = len;
            valueView.setSelection(index);
        }
    }

    public void moveCursorToEnd() {
        if (valueView != null) {
            valueView.setSelection(valueView.length());
        }
    }

    public void setValueMarginLeft(int left) {
        if (valueView != null) {
            // A later alignValueToTitle pass overwrites this margin.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) valueView.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = left;
                valueView.setLayoutParams(lp);
            }
        }
    }

    public EditText getEditText() {
        return valueView;
    }

    public void setNext(EditableLayout ell) {
        nextLayout = ell;
    }

    /** 设置输入框的输入键盘 */
    public void setInputtype(int type) {
        if (valueView != null) {
            valueView.setInputType(type);
        }
    }

    /**
     * Back to the idle look: the value loses focus and the clear icon is hidden (it comes back on
     * the next focus with text).
     */
    public void resetState() {
        if (valueView != null && valueView.isFocused()) {
            valueView.clearFocus();
        }
        if (clearIcon != null) {
            clearIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The icon appears only when text exists and the input is focused, so a value set while
        // the input is unfocused leaves it hidden. Empty text always hides it.
        if (s != null && s.length() > 0) {
            if (valueView.isFocused()) clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == valueView) {
            // Gaining focus with empty text leaves the icon as it is; afterTextChanged shows it
            // once typing starts.
            if (hasFocus && !TextUtils.isEmpty(valueView.getText())) {
                clearIcon.setVisibility(View.VISIBLE);
            } else if (!hasFocus) {
                clearIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the row focuses the input and calls KeyboardUtils2.showKeyboard for it.
        if (v == this) {
            if (valueView != null) {
                valueView.requestFocus();
                KeyboardUtils2.showKeyboard(context, valueView);
            }
        } else if (v.getVisibility() == View.VISIBLE) {
            valueView.setText("");
        }
    }

    /** 小数限制过滤器。 */
    public static class DecimalLimitFilter implements InputFilter {

        /** 允许的最大小位数 */
        private int maxDecimals;

        public DecimalLimitFilter(int maxDecimals) {
            this.maxDecimals = maxDecimals;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            // Replacing a selection is always let through; only pure insertions are checked.
            if (dend > dstart) return null;

            String sourceStr = source.toString();
            String destStr = dest.toString();
            // Rebuilds the text as it would read after the insertion: the part before dstart, the
            // whole source, then the rest.
            String keepInput = destStr.substring(0, dstart) + sourceStr + destStr.substring(dstart);

            int indexOfDot = keepInput.indexOf('.');
            // Digits after the dot are length minus dot index minus 1. With maxDecimals 2,
            // inserting "1" at the end of "3.14" gives "3.141", and 5 - 1 = 4 > 3, so returning ""
            // drops the insertion. Returning null keeps the input as typed.
            if (indexOfDot != -1 && keepInput.length() - indexOfDot > maxDecimals + 1) {
                return "";
            } else {
                return null;
            }
        }
    }
}
