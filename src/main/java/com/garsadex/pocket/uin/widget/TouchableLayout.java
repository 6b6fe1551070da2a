/*
 * Builds a form row: a title on the left, a value text in the middle that grows towards the right,
 * and an arrow image on the right. All three are placed in a RelativeLayout that is added to the
 * parent LinearLayout. assignDefaultXml sets the arrow drawable, value colour and value size,
 * assignXmlAttrs overrides them from the TouchableLayout attributes, and xmlAttrsTakeEffect
 * applies the value text and arrow visibility. Subclasses supply the title view through
 * createTitleView and decide what selecting the title means. The value setters check for a null
 * valueView, so calls made before initLayout are ignored rather than failing.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

public abstract class TouchableLayout extends ItemLayout {
    // 要显示的文字
    private String value;
    // 是否隐藏右箭头
    private boolean arrowHidden;

    protected RelativeLayout valueContainer;
    protected int verticalPadding;
    protected int valueColor;// 颜色
    protected int valueTextSize;// 文字大小px

    protected View arrowView;
    protected int arrowRes;

    protected LinearLayout titleContainer;
    protected TextView valueView;
    private TextView extraValueView;

    private View titleView;

    public TouchableLayout(Context context) {
        super(context);
    }

    public TouchableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchableLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void initLayout(LinearLayout parent) {
        super.initLayout(parent);
        // The title FrameLayout gets an id so that the valueContainer rule RIGHT_OF can refer to
        // it.
        setBackgroundResource(R.drawable.list_selector);
        // Title part
        FrameLayout ttvFl = makeFl();
        ttvFl.setId(R.id.ttv_fl);
        // titleView
        RelativeLayout.LayoutParams ttvFlLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, minHeight);
        ttvFlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ttvFl.setLayoutParams(ttvFlLayoutParams);

        titleView = createTitleView();
        titleContainer = new LinearLayout(context);
        titleContainer.setPadding(context.getResources().getDimensionPixelSize(R.dimen.public_form_text_padding), 0, 0, 0);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        titleContainer.setGravity(Gravity.CENTER_VERTICAL);
        titleContainer.addView(titleView);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        titleContainer.setLayoutParams(titleLp);
        // arrowView
        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The arrow is pinned to the right edge, and valueContainer is later laid out LEFT_OF it
        // by id. That id is the one createArrowView sets.
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrowLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowView = createArrowView();
        arrowView.setLayoutParams(arrowLayoutParams);

        // Value part
        valueView = createValueView();
        // The id is needed by showExtraValue, which places its extra line BELOW this view.
        valueView.setId(R.id.ttv_tv_value);

        // This replaces the 193dp cap that createValueView set with the dimension resource.
        valueView.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.form_value_max_width));

        valueContainer = new RelativeLayout(context);
        valueContainer.setGravity(Gravity.RIGHT);
        // A subclass can preset verticalPadding; any value of zero or less falls back to the
        // shared form text padding.
        if (verticalPadding <= 0) {
            verticalPadding = res.getDimensionPixelSize(R.dimen.public_form_text_padding);
        }
        valueContainer.setPadding(0, verticalPadding, 0, verticalPadding);
        valueContainer.setMinimumHeight(minHeight);

        RelativeLayout.LayoutParams valueContainerlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A fixed 65dp gap leaves room for the title; at density 2 that is 130px.
        // alignValueOnPreDraw can later replace it with the measured title width.
        valueContainerlp.leftMargin = (int) (density * 65);
        valueContainerlp.rightMargin = (int) (density * 6);
        valueContainerlp.addRule(RelativeLayout.LEFT_OF, arrowView.getId());
        valueContainerlp.addRule(RelativeLayout.RIGHT_OF, R.id.ttv_fl);
        // ALIGN_PARENT_LEFT together with RIGHT_OF means the left margin, not the title's width,
        // decides where the value starts unless alignValueOnPreDraw changes it.
        valueContainerlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        valueContainer.setLayoutParams(valueContainerlp);
        ttvFl.addView(titleContainer);

        RelativeLayout plusLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        valueContainer.addView(valueView);
        // The wrapper is added to the parent before its children. The children then go in the
        // order title, arrow, value.
        parent.addView(plusLayout, lp);
        plusLayout.setPadding(0, 0, (int) (density * 17), 0);
        plusLayout.addView(ttvFl);
        plusLayout.addView(arrowView);
        plusLayout.addView(valueContainer);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();

        arrowRes = R.drawable.contents_arrow;
        valueColor = 0xFF999999;// 颜色
        // Already in pixels, which is why createValueView applies it with the pixel unit.
        valueTextSize = res.getDimensionPixelSize(R.dimen.public_form_ItemTextStyle_right);// 文字大小px
    }

    @Override
    protected void assignXmlAttrs(AttributeSet attrs) {
        super.assignXmlAttrs(attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.TouchableLayout);
        if (ta != null) {
            // attribute indices: 0 value, 1 hide arrow, 2 arrow, 3 value text size, 4 value color
            value = ta.getString(0);
            // The arrow stays visible unless the attribute says to hide it; xmlAttrsTakeEffect
            // then acts on it.
            arrowHidden = ta.getBoolean(1, false);
            arrowRes = ta.getResourceId(2, arrowRes);
            // The guard keeps the resource default when no size is given, since the fallback of 0
            // would otherwise give an invisible text size.
            if (ta.hasValue(3)) {
                valueTextSize = ta.getDimensionPixelSize(3, 0);
            }
            valueColor = ta.getColor(4, valueColor);
        }
    }



    @Override
    protected void xmlAttrsTakeEffect() {
        super.xmlAttrsTakeEffect();
        // A missing value attribute leaves the value text as it is, instead of clearing it.
        if (value != null) {
            setValue(value);
        }
        if (arrowHidden) {
            hideArrow();
        }
    }

    /**
     * The base returns no view; subclasses override this to provide the title shown in
     * titleContainer.
     */
    protected View createTitleView() {
        return null;
    }

    public abstract void setTitleSelected(boolean selected);

    /**
     * Reads valueColor and valueTextSize, so they must already hold their final values when this
     * runs, because later changes to the fields do not reach the view.
     */
    protected TextView createValueView() {
        TextView v = new TextView(context);
        v.setMaxWidth((int) (density * 193));
        v.setTextColor(valueColor);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        v.setGravity(Gravity.RIGHT);
        return v;
    }

    /**
     * Lines the value up with the real title width instead of the fixed 65dp margin. The max-width
     * cap is lifted first, so the value can use the space it gains.
     */
    public void alignValueOnPreDraw() {

        valueView.setMaxWidth(Integer.MAX_VALUE);
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (density <= 0) {
                    density = res.getDisplayMetrics().density;
                }
                // Removing the listener first makes the adjustment happen only once, on the first
                // pre-draw after the title has been measured.
                titleContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) valueContainer.getLayoutParams();
                // The gap is the title width plus 8dp. For example, a 200px title at density 2
                // gives a left margin of 216px.
                lp.leftMargin = (int) (titleContainer.getWidth() + 8.0f * density);
                valueContainer.setLayoutParams(lp);
                // Returning false cancels this frame, so the row is not drawn with the old margin
                // before the new layout pass.
                return false;
            }
        };
        titleContainer.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    public void hideArrow() {
        if (arrowView != null) {
            arrowView.setVisibility(View.GONE);
        }
    }

    public void setValueTextSize(int unit, int size) {
        if (valueView != null) {
            valueView.setTextSize(unit, size);
        }
    }

    public void setValueTextColor(int color) {
        if (valueView != null) {
            valueView.setTextColor(color);
        }
    }



    @Override
    public void setValue(String value) {
        if (valueView != null) {
            valueView.setText(value);
        }
    }

    @Override
    public void setValue(int stringResId) {
        if (valueView != null) {
            valueView.setText(stringResId);
        }
    }

    @Override
    public String getValue() {
        if (valueView != null) {
            // Never returns null. An absent view or absent text gives "", which lets getValueTrim
            // call trim without a check.
            return valueView.getText() != null ? valueView.getText().toString() : "";
        }
        return "";
    }

    @Override
    public String getValueTrim() {
        return getValue().trim();
    }

    public void setValueGravity(int gravity) {
        if (valueContainer != null) {
            valueContainer.setGravity(gravity);
        }
        if (valueView != null) {
            valueView.setGravity(gravity);
        }
    }

    /**
     * The value setters (colour, gravity, size) take effect at once; this re-lays out the value
     * view so a batch of them shows together.
     */
    public void applyValueStyle() {
        if (valueView != null) {
            valueView.requestLayout();
            valueView.invalidate();
        }
    }

    public void setMaxLength(int length) {
        if (valueView != null) {
            // Replaces any filters already on the view with a single length filter.
            valueView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        }
    }

    public void setMaxLines(int lines) {
        if (valueView != null) {
            valueView.setMaxLines(lines);
        }
    }

    public void setSingleLine(boolean isSingleLine) {
        if (valueView != null) {
            valueView.setSingleLine(isSingleLine);
            // The end ellipsis is set whichever way the flag goes, so turning single line off
            // still leaves it in place.
            valueView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }



    /**
     * The extra line is created once, on the first call, and placed BELOW valueView by its id.
     * Later calls only make it visible again. Until this has run, setExtraValueText does nothing.
     */
    public void showExtraValue() {
        if (valueContainer != null) {
            if (extraValueView == null) {
                extraValueView = new TextView(context);
                extraValueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                extraValueView.setTextColor(0xFF999999);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, valueView.getId());
                valueContainer.addView(extraValueView, lp);
            }
            extraValueView.setVisibility(View.VISIBLE);
        }
    }

    public void hideExtraValue() {
        if (extraValueView != null) {
            extraValueView.setVisibility(View.GONE);
        }
    }

    public void setExtraValueText(String str) {
        if (extraValueView != null) {
            extraValueView.setText(str);
        }
    }


    protected View createArrowView() {
        ImageView iv = new ImageView(context);
        // The image comes from arrowRes as it is at this moment; changing arrowRes afterwards does
        // not update the view.
        iv.setImageResource(arrowRes);
        iv.setId(R.id.ttv_iv_extra);
        return iv;
    }
}
