/*
 * Abstract form whose left part is driven by a CompositeNormalPart helper and whose value getters
 * return an empty string. The helper is created in onPreInit and receives resource defaults, then
 * the Form and DoubleLineForm attributes, as the form collects its settings. It is bound to the
 * left layout when that layout is attached and refreshed in xmlTakeEffects. The icon and name
 * setters forward later changes to it.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.forms.parts.CompositeNormalPart;
import com.garsadex.procuratorate.R;

public abstract class DoubleLineForm extends RightAdaptedForm {
    /**
     * Created in onPreInit because assignDefaultXml and assignXml use it while the superclass
     * constructor is still running, before any field initializer here would run.
     */
    private CompositeNormalPart helper;

    public DoubleLineForm(Context context) {
        super(context);
    }

    public DoubleLineForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleLineForm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DoubleLineForm(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();
        this.helper = new CompositeNormalPart(context);
    }

    @Override
    protected Integer makeLeftLayout() {
        return R.layout.view_double_line_left_part;
    }

    @Override
    protected void onLeftLayoutAttach(View leftLayout) {
        this.helper.bindViews(leftLayout);
    }


    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        this.helper.applyResources(this.getResources());
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            // The helper gets each TypedArray together with the styleable array it came from, Form
            // first and then DoubleLineForm, and each array is recycled right after use.
            TypedArray mainTa = context.obtainStyledAttributes(attrs, Styleables.Styleable.Form);
            if (mainTa != null) {
                this.helper.applyAttributes(mainTa, Styleables.Styleable.Form);
                mainTa.recycle();
            }
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.DoubleLineForm);
            if (ta != null) {
                this.helper.applyAttributes(ta, Styleables.Styleable.DoubleLineForm);
                ta.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        // Both sides get the same minimum height, so neither can be shorter than the double-line
        // form height.
        int min_height = this.getResources().getDimensionPixelSize(R.dimen.public_form_double_line_form_min_height);
        llLeft.setMinimumHeight(min_height);
        llRight.setMinimumHeight(min_height);
        // Runs after the base effects and after the helper has received its resources and
        // attributes.
        helper.refresh();
    }

    /**
     * The form holds no editable value, so both value getters return an empty string.
     */
    @Override
    public String getValue() {
        return "";
    }

    @Override
    public String getValueTrim() {
        return "";
    }

    public void setIcon(int resId) {
        this.helper.setIconRes(resId);
    }

    public void setName(String name) {
        this.helper.setPrimaryText(name);
    }

    public void setSubName(String subName) {
        this.helper.setSecondaryText(subName);
    }

}
