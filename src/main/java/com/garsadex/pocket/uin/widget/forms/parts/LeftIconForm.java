/*
 * Combines an icon part and a name label over the same inflated view. Each lifecycle call is
 * forwarded to this class first, then to the icon, then to the name, so each part reads and
 * applies its own settings. This class also owns the icon-to-name gap, which refresh applies as
 * the icon's right margin. The setters simply delegate to the matching part.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class LeftIconForm extends BasePart {
    private NameIconPart icon;
    private LabelField name;
    private Integer iconTextGap;

    public LeftIconForm(Context context) {
        // Both parts are created here, so the forwarding methods never see a null part, even
        // before bindViews.
        super(context);
        icon = new NameIconPart(context);
        name = new LabelField(context);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        icon.bindViews(view);
        name.bindViews(view);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
        // The resource default must be set before applyAttributes runs; otherwise the unboxed
        // default at index 16 would be null and throw.
        iconTextGap = resources.getDimensionPixelSize(R.dimen.public_form_left_icon_text_gap);
        icon.applyResources(resources);
        name.applyResources(resources);
    }

    @Override
    public void applyAttributes(TypedArray a, int[] s) {
        super.applyAttributes(a, s);
        // Read from index 16 whatever array s is, unlike the name label, which checks s.
        if (a.hasValue(16)) {
            iconTextGap = a.getDimensionPixelSize(16, iconTextGap);
        }
        icon.applyAttributes(a, s);
        name.applyAttributes(a, s);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (null != iconTextGap) {
            // The gap is applied before the parts refresh; it is null only when applyResources
            // never ran.
            setIconTextGap(iconTextGap);
        }
        icon.refresh();
        name.refresh();
    }

    //----------- 左图标 ----------

    public void setIconVisible(boolean visible) {
        icon.setIconVisible(visible);
    }

    public void setIconResource(int resId) {
        icon.setIconResource(resId);
    }

    //----------- 左名字 ----------

    public void setNameTextResource(int resId) {
        name.setLabelResource(resId);
    }

    public void setNameText(String text) {
        name.setLabelText(text);
    }

    public void setNameText(CharSequence text) {
        name.setLabelText(text);
    }

    public void setNameTextSize(int textSize) {
        name.setLabelTextSize(textSize);
    }

    public void setNameTextColor(int color) {
        name.setLabelTextColor(color);
    }

    public void setNameTextColor(ColorStateList colorStateList) {
        name.setLabelTextColor(colorStateList);
    }

    /**
     * Sets the icon's right margin, i.e. the gap between icon and name, in pixels.
     */
    public void setIconTextGap(int iconTextGap) {
        icon.setIconRightMargin(iconTextGap);
    }

    public void setIconMargin(int margin) {
        // Sets only the icon's top margin.
        icon.setIconTopMargin(margin);
    }

    public ImageView getIconView() {
        return icon.getIconView();
    }

    public void setIconOnClickListener(View.OnClickListener listener) {
        icon.setIconClickListener(listener);
    }

    public String getNameText() {
        return name.getLabelText();
    }
    public void setNameSelected(boolean selected) {
        name.setLabelSelected(selected);
    }

    public TextView getNameView() {
        return name.getLabel();
    }
}
