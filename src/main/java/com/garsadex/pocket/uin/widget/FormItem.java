/*
 * A form row view that shows an optional icon, a name, a value inside a clickable wrapper, a
 * secondary icon and an extra image toggled by setNewVisible, all inflated from one fixed layout.
 * Its settings live in fields: assignDefaultXml fills defaults, and assignXml overwrites them from
 * XML attributes, using the current values as fallbacks when an attribute is absent.
 * xmlTakeEffects then pushes the fields into the child views, mostly through the public setters,
 * which both record a field and update a view. Clicks on the value wrapper are forwarded to an
 * OnValueClickListener along with a caller-supplied extra object.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 表单项：图标、名称、值和次级图标
 */
public class FormItem extends DiyWidget {
    /**
     * Child views bound in initLayout. The setters that touch a view dereference them without a
     * null check, so calling one before initLayout throws a NullPointerException.
     */
    private ImageView iconView;
    private TextView nameView;
    private TextView valueView;
    private ImageView secondIconView;
    private FrameLayout valueWrapper;
    private ImageView newView;

    /**
     * Settings that xmlTakeEffects applies to the views. An iconRes of 0 means no icon image is
     * set.
     */
    private int iconRes;
    private boolean iconVisible;
    private String name;
    private String value;
    private int nameTxtSize;
    private int nameTxtColor;
    private int valueTxtSize;
    private int valueTxtColor;
    private boolean secondIconVisible;
    private int secondIcon;

    /**
     * Layout values for the value text. Margins and size are in pixels, and width and height
     * default to WRAP_CONTENT. A valueBackground of 0 keeps the view's own background.
     */
    private int valueLeftMargin;
    private int valueRightMargin;
    private int valueWidth;
    private int valueHeight;
    private int valueBackground;

    /**
     * Created once in initMembers. It is installed on the value wrapper only while a value
     * listener is set, and it reads clickListener and clickExtra at click time.
     */
    private View.OnClickListener wrapperClickListener;
    private OnValueClickListener clickListener;
    private Object clickExtra;

    /**
     * Free-form object held for callers. It is separate from clickExtra, which is passed only to
     * the value listener.
     */
    private Object extra;
    /**
     * Non-null after assignXml when the color attributes resolve to a color state list.
     * xmlTakeEffects then prefers these lists over the single int colors.
     */
    private ColorStateList nameColorList;
    private ColorStateList valueColorList;

    public FormItem(Context context) {
        super(context);
    }

    public FormItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FormItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_form_item_basic;
    }

    @Override
    protected void initMembers() {
        super.initMembers();
        // This listener looks up clickListener on every click, so replacing the listener later
        // needs no new View.OnClickListener. A null clickListener turns a click into a no-op.
        wrapperClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onValueClick(v, clickExtra);
                }
            }
        };
    }

    @Override
    protected void initLayout(View contentView) {
        super.initLayout(contentView);
        // The casts require the layout to give these ids the matching view types. valueView's
        // LayoutParams must also be FrameLayout.LayoutParams or null, because setValueMargins and
        // setValueSize cast them.
        iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
        nameView = (TextView) contentView.findViewById(R.id.tv_name);
        valueView = (TextView) contentView.findViewById(R.id.tv_value);
        secondIconView = (ImageView) contentView.findViewById(R.id.iv_second_icon);
        valueWrapper = (FrameLayout) contentView.findViewById(R.id.fl_value_wrapper);
        newView = (ImageView) contentView.findViewById(R.id.iv_new);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        Resources res = getResources();
        // Both horizontal content paddings use the shared form margin. contentPaddingLeft and
        // contentPaddingRight are inherited fields.
        contentPaddingLeft = contentPaddingRight = res.getDimensionPixelSize(R.dimen.public_form_margin);
        iconVisible = false;
        nameTxtSize = res.getDimensionPixelSize(R.dimen.form_item_name_txt_size_default);
        nameTxtColor = res.getColor(R.color.form_item_name_txt_color_defualt);
        valueTxtSize = res.getDimensionPixelSize(R.dimen.form_item_value_txt_size_default);
        valueTxtColor = res.getColor(R.color.form_item_value_txt_color_default);
        secondIconVisible = true;
        secondIcon = R.drawable.contents_arrow;

        valueLeftMargin = valueRightMargin = 0;
        // WRAP_CONTENT is a negative constant. When the XML gives no width or height, it is kept
        // as the size and reaches setValueSize unchanged.
        valueWidth = valueHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        // Without attributes, the defaults from assignDefaultXml stay in place.
        if (attrs == null)
            return;
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.FormItem);
        if (ta == null) {
            return;
        }
        // Indices are positions in the FormItem styleable array. iconRes falls back to 0, not to
        // its current value, so an item without that attribute starts with no icon image.
        iconRes = ta.getResourceId(0, 0);
        iconVisible = ta.getBoolean(1, iconVisible);
        name = ta.getString(2);
        value = ta.getString(3);
        nameTxtSize = ta.getDimensionPixelSize(4, nameTxtSize);
        // getColorStateList returns null when the attribute is absent, and getColor then keeps the
        // current default. A plain color value comes back as a single-color state list instead.
        nameColorList = ta.getColorStateList(5);
        if (nameColorList == null) {
            nameTxtColor = ta.getColor(5, nameTxtColor);
        }
        valueTxtSize = ta.getDimensionPixelSize(6, valueTxtSize);
        valueColorList = ta.getColorStateList(7);
        if (valueColorList == null) {
            valueTxtColor = ta.getColor(7, valueTxtColor);
        }
        secondIconVisible = ta.getBoolean(9, secondIconVisible);
        secondIcon = ta.getResourceId(8, secondIcon);

        // The only default here is 0, which xmlTakeEffects treats as no background.
        valueBackground = ta.getResourceId(10, 0);

        valueLeftMargin = ta.getDimensionPixelSize(11, valueLeftMargin);
        valueRightMargin = ta.getDimensionPixelSize(12, valueRightMargin);

        valueWidth = ta.getDimensionPixelSize(13, valueWidth);
        valueHeight = ta.getDimensionPixelSize(14, valueHeight);

        // Recycling returns the TypedArray to the system pool, so it must not be read after this
        // call.
        ta.recycle();
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // A non-zero icon forces the icon visible, overriding an iconVisible of false. With
        // iconRes 0, the XML or default visibility decides.
        if (iconRes !=0) {
            setIcon(iconRes);
            iconVisible = true;
        }
        setIconVisible(iconVisible);
        // name and value are null when the XML omits them, which leaves the text views empty.
        setName(name);
        setValue(value);
        setNameTxtSize(nameTxtSize);
        // A color state list wins over the single color whenever one was read.
        if (nameColorList != null) {
            setNameTxtColor(nameColorList);
        }else {
            setNameTxtColor(nameTxtColor);
        }
        setValueTxtSize(valueTxtSize);
        if (valueColorList != null) {
            setValueTxtColor(valueColorList);
        }else {
            setValueTxtColor(valueTxtColor);
        }

        // secondIcon defaults to the arrow drawable, so this runs unless the XML resolves it to 0.
        if (secondIcon != 0) {
            setSecondaryIcon(secondIcon);
        }

        setSecondaryIconVisible(secondIconVisible);

        if (valueBackground != 0) {
            valueView.setBackgroundResource(valueBackground);
        }

        // Margins are set before size, and both edit the same LayoutParams object, so neither
        // overwrites the other.
        setValueMargins(valueLeftMargin, valueRightMargin);
        setValueSize(valueWidth, valueHeight);
    }

    /**
     * Selection is set only on valueView, for example to drive a state-list background or color
     * keyed on the selected state.
     */
    public void setValueSelected(boolean selected) {
        valueView.setSelected(selected);
    }

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
        iconView.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
        iconView.setImageResource(iconRes);
    }

    public void setName(String name) {
        this.name = name;
        nameView.setText(name);
    }

    /**
     * Unlike setName(String), this leaves the name field unchanged and only alters the displayed
     * text.
     */
    public void setName(int res) {
        nameView.setText(res);
    }

    public void setValue(String value) {
        this.value = value;
        valueView.setText(value);
    }

    /**
     * This leaves the value field unchanged. getValue still sees the text because it reads from
     * valueView.
     */
    public void setValue(int res) {
        valueView.setText(res);
    }

    /**
     * size is taken as raw pixels, matching the values read with getDimensionPixelSize.
     */
    public void setNameTxtSize(int size) {
        this.nameTxtSize = size;
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNameTxtColor(ColorStateList colorList) {
        this.nameColorList = colorList;
        nameView.setTextColor(colorList);
    }

    public void setNameTxtColor(int color) {
        this.nameTxtColor = color;
        nameView.setTextColor(color);
    }

    public void setValueTxtSize(int size) {
        this.valueTxtSize = size;
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setValueTxtColor(ColorStateList colorList) {
        this.valueColorList = colorList;
        valueView.setTextColor(colorList);
    }

    public void setValueTxtColor(int color) {
        this.valueTxtColor = color;
        valueView.setTextColor(color);
    }

    public void setSecondaryIcon(int iconRes) {
        this.secondIcon = iconRes;
        secondIconView.setImageResource(iconRes);
    }

    public void setSecondaryIconVisible(boolean secondIconVisible) {
        this.secondIconVisible = secondIconVisible;
        secondIconView.setVisibility(secondIconVisible ? VISIBLE : GONE);
    }

    public void setValueClickListener(OnValueClickListener valueClickListener, Object extra) {
        // Passing null detaches the wrapper listener. setClickable(false) then makes the wrapper
        // non-clickable again, which setOnClickListener(null) alone does not do.
        this.valueWrapper.setOnClickListener(valueClickListener != null ? wrapperClickListener : null);
        this.valueWrapper.setClickable(valueClickListener != null);
        this.clickListener = valueClickListener;
        this.clickExtra = extra;
    }

    /**
     * Enables or disables only the wrapper, which carries the click listener. valueView keeps its
     * own enabled state.
     */
    public void setValueEnable(boolean enable) {
        valueWrapper.setEnabled(enable);
    }

    /**
     * Acts on valueView, not on the wrapper that holds the click listener.
     */
    public void setValueClickable(boolean clickable) {
        valueView.setClickable(clickable);
    }

    public interface OnValueClickListener {
        public void onValueClick(View v, Object extra);
    }

    public Object getExtra() {
        return this.extra;
    }

    public void setExtra(Object object) {
         this.extra = object;
    }


    /**
     * Reads the displayed text rather than the value field, so it also reflects setValue(int). An
     * empty view yields an empty string.
     */
    public String getValue() {
        return valueView.getText().toString();
    }

    @Getter(a = 1)
    public String getValueTrim() {
        return getValue().trim();
    }

    public void setValueMargins(int left, int right) {
        // When valueView has no LayoutParams yet, a centred WRAP_CONTENT set is created to carry
        // the margins.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) valueView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
        }
        lp.leftMargin = left;
        lp.rightMargin = right;
        valueView.setLayoutParams(lp);
    }

    public void setValueSize(int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) valueView.getLayoutParams();
        if (lp == null) {
            // The new LayoutParams is also centred. Width and height are then assigned below for
            // both a new and an existing object.
            lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;
        }

        lp.width = width;
        lp.height = height;
        valueView.setLayoutParams(lp);
    }

    public void setNewVisible(boolean visible) {
        newView.setVisibility(visible ? VISIBLE : GONE);
    }

}
