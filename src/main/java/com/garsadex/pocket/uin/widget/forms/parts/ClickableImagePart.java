/*
 * Configures a clickable ImageView in a form: applyResources gives equal left and right padding
 * from one dimension, applyAttributes lets attributes 26 to 30 override padding and image, and
 * refresh applies them to the view found by bindViews. Each padding attribute defaults to the
 * current field, so resources must be applied first for their values to survive.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.procuratorate.R;

/**
 * 可点击的图片<br/>
 */
public class ClickableImagePart extends BasePart {
    private ImageView imageView;

    private Integer imageResId;

    /**
     * 左右内边距默认取同一尺寸
     */
    private int paddingLeft;
    private int paddingRight;
    /**
     * Top and bottom stay 0 unless attributes 27 and 29 set them.
     */
    private int paddingTop;
    private int paddingBottom;

    public ClickableImagePart(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        imageView = (ImageView) root.findViewById(R.id.iv_of_clicakble_image);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);

        paddingLeft = paddingRight = resources.getDimensionPixelSize(R.dimen.public_form_margin_new);
    }

    @Override
    public void applyAttributes(TypedArray ta, int[] styleable) {
        super.applyAttributes(ta, styleable);

        // 26~29：左、上、右、下内边距；30：图片资源
        paddingLeft = ta.getDimensionPixelSize(26,
            paddingLeft);
        paddingTop = ta.getDimensionPixelSize(27,
            paddingTop);
        paddingRight = ta.getDimensionPixelSize(28,
            paddingRight);
        paddingBottom = ta.getDimensionPixelSize(29,
            paddingBottom);

        if (ta.hasValue(30)) {
            imageResId = ta.getResourceId(30, 0);
            // A present but empty attribute leaves no image id rather than resource 0, so refresh
            // keeps whatever image the view already has.
            if (imageResId == 0) {
                imageResId = null;
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        // Padding is applied on every refresh, even when no attributes were given.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        if (imageResId != null) {
            setImageRes(imageResId);
        }
    }

    /**
     * These setters do not check for a missing view, so bindViews must have found it first.
     */
    public void setImageRes(int imageRes) {
        imageView.setImageResource(imageRes);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        imageView.setPadding(left, top, right, bottom);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        imageView.setOnClickListener(clickListener);
    }

}
