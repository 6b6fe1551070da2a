/*
 * Adds a text title, with an optional image before it, to the left part of a touchable row and
 * keeps the value container to the right of that title. createTitleView builds the title with a
 * default gravity, size and color. XML attributes read in assignXmlAttrs are applied to it in
 * xmlAttrsTakeEffect. Once the title has been laid out, a one-shot pre-draw listener sets the
 * value container's left margin from the title's width.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.Setter;
import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 文字多选框
 * <p/>
 * <p/>
 * 左右结构,左侧包括标题和前置图片(可选),右侧是值
 */
public class TextTouchableLayout extends TouchableLayout {

    private TextView titleView;
    private ColorStateList titleColors;
    /**
     * Used only when the title color attribute holds a plain color; a color state list takes
     * precedence in xmlAttrsTakeEffect.
     */
    private Integer titleColorRes;
    /**
     * Null keeps the size set in createTitleView.
     */
    private Integer titleSize;
    private String title;
    private boolean hasPreTitleImage;
    private Integer preTitleImageRes;
    private ImageView preTitleImage;

    public TextTouchableLayout(Context context) {
        super(context);
    }

    public TextTouchableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextTouchableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextTouchableLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void initLayout(LinearLayout layout) {
        super.initLayout(layout);
        // The title's width is known only after layout, so the margin is set just before drawing.
        titleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run once; later changes to the title's
                // width do not move the value container.
                titleView.getViewTreeObserver().removeOnPreDrawListener(this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) valueContainer.getLayoutParams();
                // Example: a 120 px title at density 2 gives a margin of 120 + 34 = 154 px.
                params.leftMargin = (int) (titleView.getWidth() + density * 17);
                // Returning false cancels this draw pass.
                return false;
            }
        });
    }

    @Override
    protected void assignXmlAttrs(AttributeSet attrs) {
        super.assignXmlAttrs(attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs,
            Styleables.Styleable.TextTouchableLayout);

        if (ta != null) {
            title = ta.getString(0);
            // The flag keeps its current value when the attribute is missing, and the image
            // resource is kept only when non-zero.
            hasPreTitleImage = ta.getBoolean(1, hasPreTitleImage);
            int preTitleRes = ta.getResourceId(2, 0);
            if (preTitleRes != 0) {
                preTitleImageRes = preTitleRes;
            }
            titleColors = ta.getColorStateList(3);
            // getColorStateList gives null for a missing attribute, so hasValue tells a plain
            // color apart from no color at all.
            if (titleColors == null && ta.hasValue(3)) {
                titleColorRes = ta.getColor(3, Color.BLACK);
            }

            if (ta.hasValue(4)) {
                titleSize = ta.getDimensionPixelSize(4, 0);
                // A zero or negative size counts as unset and leaves the default text size.
                if (titleSize <= 0) {
                    titleSize = null;
                }
            }
        }

    }

    @Override
    protected void xmlAttrsTakeEffect() {
        super.xmlAttrsTakeEffect();

        if (title != null) {
            setTitle(title);
        }

        // The image is created only when the flag is set; a resource id alone does not show it.
        if (hasPreTitleImage) {
            showPreTitleImage();
        }

        if (titleColors != null) {
            setTitleColor(titleColors);

        } else if (titleColorRes != null) {
            setTitleColor(titleColorRes);

        }

        if (titleSize != null) {
            setTitleTxtSize(titleSize);
        }
    }

    @Override
    protected View createTitleView() {
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        // res and density come from the parent class; these defaults hold until xmlAttrsTakeEffect
        // replaces them.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.public_form_ItemTextStyle_left));
        titleView.setTextColor(res.getColor(R.color.form_text_color_black));
        return titleView;
    }

    @Override
    public void setTitleSelected(boolean selected) {
        if (titleView != null) {
            titleView.setSelected(selected);
        }
    }

    public void showPreTitleImage() {
        // Created on the first call and inserted at index 0 of titleContainer so it sits before
        // the title with an 8 dp gap; later calls reuse it, refresh the image and make it visible
        // again.
        if (preTitleImage == null) {
            preTitleImage = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = (int) (8 * density);
            preTitleImage.setLayoutParams(lp);
            if (preTitleImageRes != null) {
                preTitleImage.setImageResource(preTitleImageRes);
            }

            titleContainer
                .addView(preTitleImage, 0);
        } else {
            if (preTitleImageRes != null) {
                preTitleImage.setImageResource(preTitleImageRes);
            }
            preTitleImage.setVisibility(View.VISIBLE);
        }
    }

    public void setPreTitleImage(int resId) {
        if (preTitleImage != null) {
            preTitleImage.setImageResource(resId);
        }
        // Stored even when the image view does not exist yet, so a later showPreTitleImage uses
        // it.
        preTitleImageRes = resId;
    }

    public void setPreTitleSelected(boolean selected) {
        if (preTitleImage != null) {
            preTitleImage.setSelected(selected);
        }
    }

    /**
     * Sets the title.
     *
     * @param title
     *            the new title
     */
    public void setTitle(String title) {
        if (titleView != null && titleView instanceof TextView) {
            titleView.setText(title);
        }
    }

    /**
     * Sets the title.
     *
     * @param title
     *            the new title
     */
    public void setTitle(int title) {
        // Resolves the string resource and goes through setTitle(String), so a missing title view
        // is ignored the same way.
        setTitle(context.getString(title));
    }

    /**
     * Sets the title color.
     *
     * @param color
     *            the new title color
     */
    public void setTitleColor(int color) {
        if (titleView != null && titleView instanceof TextView) {
            titleView.setTextColor(color);
        }
    }

    public void setTitleColor(ColorStateList colorStateList) {
        if (titleView != null) {
            titleView.setTextColor(colorStateList);
        }
    }

    /**
     * Sets the title txt size.
     *
     * @param size
     *            the new title txt size
     */
    public void setTitleTxtSize(int size) {
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    @Getter(a = 1)
    public String getValueTrim() {
        // Delegates unchanged to the parent; the override's only addition is the Getter
        // annotation.
        return super.getValueTrim();
    }

    @Override
    @Setter(a = 2)
    public void setValue(String value) {
        // Delegates unchanged to the parent; the override's only addition is the Setter
        // annotation.
        super.setValue(value);
    }
}
