/*
 * Drives the arrow ImageView on the right of a form row: applyResources sets a default drawable
 * and visibility, applyAttributes lets attributes 6 and 11 override them, and refresh pushes the
 * stored values into the view found by bindViews. applyResources must run before applyAttributes,
 * since it overwrites both fields unconditionally.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.procuratorate.R;

/**
 * 右侧箭头<br/>
 */
public class ArrowIconPart extends BasePart {

    private ImageView arrowView;
    private boolean arrowVisible;

    /**
     * Null only until applyResources runs; refresh skips the image while it is null.
     */
    private Integer arrowResId;

    public ArrowIconPart(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        arrowView = (ImageView) root.findViewById(R.id.iv_extra_icon_of_text_image_right_part);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
        arrowResId = R.drawable.contents_arrow;
        arrowVisible = true;
    }

    @Override
    public void applyAttributes(TypedArray ta, int[] styleable) {
        super.applyAttributes(ta, styleable);

        // 6：箭头图片资源；11：是否显示箭头
        if (ta.hasValue(6)) {
            this.arrowResId = ta.getResourceId(6, 0);
            // An attribute that is present but resolves to no resource falls back to the default
            // arrow.
            if (arrowResId == 0) {
                arrowResId = R.drawable.contents_arrow;
            }
        }

        // The default is the value left by applyResources, so an absent attribute keeps the arrow
        // shown.
        arrowVisible = ta.getBoolean(11, arrowVisible);
    }

    @Override
    public void refresh() {
        super.refresh();

        if (arrowResId != null) {
            setArrowResource(arrowResId);
        }
        setArrowVisible(arrowVisible);
    }

    public void setArrowResource(int arrowResId) {
        // Setters do nothing until bindViews has found the view.
        if (this.arrowView != null) {
            this.arrowView.setImageResource(arrowResId);
        }
    }

    public void setArrowVisible(boolean showArrow) {
        if (this.arrowView != null) {
            this.arrowView.setVisibility(showArrow ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isArrowShown() {
        return this.arrowView != null && this.arrowView.getVisibility() == View.VISIBLE;
    }

}
