/*
 * Combines a LabelField, a SubLabelField and a NameIconPart into one part: each lifecycle call is
 * forwarded to the three children in that fixed order, and the setters hand values straight to the
 * matching child.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;

public class CompositeNormalPart extends BasePart {

    private LabelField primaryText;
    private SubLabelField secondaryText;
    private NameIconPart iconPart;

    public CompositeNormalPart(Context context) {
        // The children are created here, so every forwarding call below finds them non-null.
        super(context);
        primaryText = new LabelField(context);
        secondaryText = new SubLabelField(context);
        iconPart = new NameIconPart(context);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        primaryText.bindViews(root);
        secondaryText.bindViews(root);
        iconPart.bindViews(root);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);

        primaryText.applyResources(resources);
        secondaryText.applyResources(resources);
        iconPart.applyResources(resources);
    }

    @Override
    public void applyAttributes(TypedArray ta, int[] styleable) {
        super.applyAttributes(ta, styleable);

        // The same TypedArray and styleable array go to every child.
        primaryText.applyAttributes(ta, styleable);
        secondaryText.applyAttributes(ta, styleable);
        iconPart.applyAttributes(ta, styleable);

    }

    @Override
    public void refresh() {
        super.refresh();

        primaryText.refresh();
        secondaryText.refresh();
        iconPart.refresh();
    }

    /**
     * Each setter delegates to one child without storing the value here.
     */
    public void setSecondaryText(String text) {
        secondaryText.setSubText(text);
    }

    public void setIconRes(int iconResId) {
        iconPart.setIconResource(iconResId);
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText.setLabelText(primaryText);
    }

}
