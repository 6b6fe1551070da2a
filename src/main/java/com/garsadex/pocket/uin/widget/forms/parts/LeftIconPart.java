/*
 * Controls the left icon of an image-text-image row: attributes 33 and 32 supply icon resource and
 * visibility, refresh applies them, and public setters change icon, background, corner radius,
 * size and right margin directly on the bound view. setCornerRadius and setIconBackground both end
 * in applyCornerRadius, so a radius set before the background is still applied once the background
 * arrives.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.procuratorate.R;

/**
 * 图文图部分的左边图标<br/>
 */
public class LeftIconPart extends BasePart {

    /**
     * 图文图部分的左边图标
     */
    private ImageView leftIconView;
    private Integer iconResId;
    /**
     * Starts false, so without attribute 32 refresh hides the icon.
     */
    private boolean iconVisible;
    /**
     * Kept so a background set later can be rounded with the last radius.
     */
    private float cornerRadius;

    public LeftIconPart(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        leftIconView = (ImageView) root
            .findViewById(R.id.iv_left_icon_of_image_text_image_right_part);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
    }

    @Override
    public void applyAttributes(TypedArray ta, int[] styleable) {
        super.applyAttributes(ta, styleable);
        // 33：图标资源；32：是否显示图标
        int resId = ta.getResourceId(33, 0);
        // Zero means no attribute, and keeps any id read earlier.
        if (resId != 0) {
            iconResId = resId;
        }
        iconVisible = ta.getBoolean(32, iconVisible);
    }

    @Override
    public void refresh() {
        super.refresh();
        setIconVisible(iconVisible);
        if (iconResId != null) {
            setIconResource(iconResId);
        }
    }

    public void setIconResource(int resId) {
        leftIconView.setImageResource(resId);
    }

    public void setIconBackground(int resId) {
        leftIconView.setBackgroundResource(resId);
        applyCornerRadius();
    }

    /** Rounds the corners of a shape background (a radius of half the size or more draws a circle). */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        applyCornerRadius();
    }

    private void applyCornerRadius() {
        Drawable background = leftIconView.getBackground();
        // A radius of 0 is skipped, so it cannot undo an earlier rounding; mutate gives this view
        // its own drawable state so other users of the same resource are not rounded too.
        if (cornerRadius > 0 && background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setCornerRadius(cornerRadius);
        }
    }

    public void setIconVisible(boolean show) {
        leftIconView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIconSize(int width, int height) {
        // The cast assumes the icon's parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftIconView
            .getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        leftIconView.setLayoutParams(layoutParams);
    }

    public void setIconRightMargin(int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftIconView
            .getLayoutParams();
        layoutParams.rightMargin = margin;
        leftIconView.setLayoutParams(layoutParams);
    }
}
