/*
 * Builds a form row's value side from a value text part, an arrow part and an indicator part, all
 * bound to the same view. Each lifecycle call goes to this class first and then to the three parts
 * in that order. The public methods are thin delegates, so each inherits its target part's
 * behaviour; for example, value setters are ignored before bindViews.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ValueForm extends BasePart {
    private ValueField value;
    private ArrowIconPart toggle;
    private NewIndicatorPart indicator;

    public ValueForm(Context context) {
        super(context);
        // Parts are created eagerly, so the delegates never meet a null part.
        value = new ValueField(context);
        toggle = new ArrowIconPart(context);
        indicator = new NewIndicatorPart(context);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        value.bindViews(view);
        toggle.bindViews(view);
        indicator.bindViews(view);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
        value.applyResources(resources);
        toggle.applyResources(resources);
        indicator.applyResources(resources);
    }

    @Override
    public void applyAttributes(TypedArray a, int[] s) {
        super.applyAttributes(a, s);
        value.applyAttributes(a, s);
        toggle.applyAttributes(a, s);
        indicator.applyAttributes(a, s);
    }

    @Override
    public void refresh() {
        super.refresh();
        value.refresh();
        toggle.refresh();
        indicator.refresh();
    }

    public void setToggleResource(int resId) {
        toggle.setArrowResource(resId);
    }

    public void setValueResource(int resId) {
        value.setText(resId);
    }

    /**
     * Both overloads set the text; the CharSequence overload keeps its spans.
     */
    public void setValueText(CharSequence text) {
        // This overload calls the TextView directly, so unlike setValueText(String) it throws if
        // called before bindViews. The text is not stored, so a later refresh brings back the
        // attribute text if one was set.
        value.getValueView().setText(text);
    }

    public void setValueText(String text) {
        value.setText(text);
    }

    public void setValueHintText(CharSequence hintText) {
        value.setHintText(hintText);
    }

    public void setValueHint(String hint) {
        value.setHint(hint);
    }

    public void setToggleChecked(boolean checked) {
        // The checked state exists only as arrow visibility; there is no separate flag.
        toggle.setArrowVisible(checked);
    }

    public boolean isToggleChecked() {
        // Reports the arrow part's shown state, the counterpart of setToggleChecked.
        return toggle.isArrowShown();
    }

    public void clearValue() {
        // Restores the attribute hint, not a hint set later through setValueHint, because that
        // setter stores nothing.
        value.reset();
    }

    public void setValueVisible(boolean visible) {
        value.setVisible(visible);
    }

    public void setValueHintResource(int resId) {
        value.setHintResource(resId);
    }

    public void setValueTextSize(int size) {
        value.setTextSize(size);
    }

    public void setValueTextColor(int color) {
        value.setTextColor(color);
    }

    /**
     * 设置显示值对齐方式
     */
    public void setValueGravity(int value) {
        // The parameter shadows the field, hence this.value.
        this.value.setGravity(value);
    }

    public void setValueHintColor(int color) {
        value.setHintTextColor(color);
    }

    public void setValueMaxLines(int maxLines) {
        // This also turns single-line mode off.
        value.setMaxLines(maxLines);
    }

    public void setValueSingleLine(boolean singleLine) {
        value.setSingleLine(singleLine);
    }

    public TextView getValueView() {
        return value.getValueView();
    }

    public void setIndicatorVisible(boolean visible) {
        indicator.setNewVisible(visible);
    }

    public void setValueEllipsize(TextUtils.TruncateAt truncateAt) {
        value.setEllipsize(truncateAt);
    }

    public String getValueText() {
        return value.getText();
    }
}
