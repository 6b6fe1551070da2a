/*
 * Groups a left icon, a middle value field and a right arrow, forwarding every lifecycle call to
 * them in left, middle, right order. Only the left and middle parts have getters, so the arrow can
 * be set up only through resources and attributes.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;

/**
 * 包含：
 * <ul>
 * <li>左侧的图标</li>
 * <li>中间的值域</li>
 * <li>右侧的箭头</li>
 * </ul>
 */
public class ImageTextGroupPart extends BasePart {
    private LeftIconPart leftPart;
    private ValueField middlePart;
    private ArrowIconPart arrowPart;

    public ImageTextGroupPart(Context context) {
        super(context);
        // Children are built in the constructor so bindViews and later calls never meet a null
        // child.
        leftPart = new LeftIconPart(context);
        middlePart = new ValueField(context);
        arrowPart = new ArrowIconPart(context);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        leftPart.bindViews(root);
        middlePart.bindViews(root);
        arrowPart.bindViews(root);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
        leftPart.applyResources(resources);
        middlePart.applyResources(resources);
        arrowPart.applyResources(resources);
    }

    @Override
    public void applyAttributes(TypedArray ta, int[] styleable) {
        super.applyAttributes(ta, styleable);
        leftPart.applyAttributes(ta, styleable);
        middlePart.applyAttributes(ta, styleable);
        arrowPart.applyAttributes(ta, styleable);
    }

    @Override
    public void refresh() {
        super.refresh();
        leftPart.refresh();
        middlePart.refresh();
        arrowPart.refresh();
    }

    /**
     * Returns the live child, so changes made through it act on this group's views.
     */
    public LeftIconPart getLeftPart() {
        return leftPart;
    }

    public ValueField getMiddlePart() {
        return middlePart;
    }

}
