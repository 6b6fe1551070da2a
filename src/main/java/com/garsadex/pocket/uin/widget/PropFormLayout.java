/*
 * Builds a vertical stack of Form rows from a list of PropFieldExtra records. A PropFormMaker
 * creates each row, and two maps keyed by prop id hold the forms and the props they were built
 * from. setProps rebuilds every row, while updateProps reuses the rows whose id survives.
 * fillFormValues writes prop values into the rows, and getProps and getPropsChanged copy row
 * values back into the same prop objects. The prop kind picks the FormValue subclass in both
 * directions, and saved state is delegated to each form under a key built from the prefix, '@' and
 * the prop id.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.uin.widget.forms.EditableFormValue;
import com.garsadex.pocket.uin.widget.forms.FormValue;
import com.garsadex.pocket.uin.widget.forms.SelectableFormValue;
import com.garsadex.pocket.uin.widget.forms.SimpleFormValue;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;
import com.garsadex.pocket.utils.ui.PropFieldExtra;
import com.garsadex.pocket.utils.ui.PropFormMaker;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropFormLayout extends DiyWidget implements StateSaveable {
    private int layoutType;
    private LinearLayout container;
    private PropFormMaker propFormMaker;
    private List<PropFieldExtra> props;
    /**
     * Ordered by insertion, so save and restore visit forms in row order. A repeated prop id keeps
     * only the last form in the map, although buildForms adds both rows to the container.
     */
    private Map<Integer, Form> forms = new LinkedHashMap<Integer, Form>();
    /**
     * Holds the prop each form was built from, so fillFormValues can reject an incoming value
     * whose kind differs from it.
     */
    private Map<Integer, PropFieldExtra> propsByTag = new LinkedHashMap<Integer, PropFieldExtra>();
    private FormDecorator decorator;

    // 使用PropFormLayout的界面int值的唯一标识
    private int uniqueTag;

    public PropFormLayout(Context context) {
        super(context);
    }

    public PropFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PropFormLayout(
        Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PropFormLayout(
        Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPropFormLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setFormDecorator(FormDecorator decorator) {
        this.decorator = decorator;
    }

    public void setPropFormMaker(PropFormMaker propFormMaker) {
        this.propFormMaker = propFormMaker;
    }

    public void setUniqueTag(int uniqueTag) {
        this.uniqueTag = uniqueTag;
    }

    /**
     * Copies each form's current value into its prop and returns the same list, or null if no
     * props were set. Kind 4 stores the selected item. Kinds 1, 2 and any other kind read text
     * from an EditableFormValue, and kinds 3 and 5 read it from a SimpleFormValue. An unfilled
     * value writes null. Every prop must have a form under its id.
     */
    public List<PropFieldExtra> getProps() {
        if (props != null) {
            FormValue formValue;
            int kind;
            for (PropFieldExtra prop : props) {
                formValue = forms.get(prop.getPropId()).getFormValue();
                kind = prop.getKind();
                if (kind == 4) {
                    prop.setSelectedItem(
                        FormValue.isFilled(formValue) ? ((SelectableFormValue) formValue).item
                            : null);
                } else if (kind == 1
                    || kind == 2) {
                    prop.setValue(FormValue.isFilled(formValue) ? ((EditableFormValue) formValue).text
                        : null);
                } else if (kind == 3
                    || kind == 5) {
                    prop.setValue(FormValue.isFilled(formValue) ? ((SimpleFormValue) formValue).text
                        : null);
                } else {
                    prop.setValue(FormValue.isFilled(formValue) ? ((EditableFormValue) formValue).text
                        : null);
                }
            }
        }
        return props;
    }

    /**
     * Does the same copying as getProps, but only for forms whose isChangeWithFormValue reports a
     * change. Returns those props, or null rather than an empty list when nothing changed or no
     * props were set.
     */
    public List<PropFieldExtra> getPropsChanged() {
        List<PropFieldExtra> changedProps = null;
        if (props != null) {
            FormValue formValue;
            int kind;
            for (PropFieldExtra prop : props) {
                Form f = forms.get(prop.getPropId());
                if (!f.isChangeWithFormValue()) {
                    continue;
                }
                formValue = f.getFormValue();
                kind = prop.getKind();
                if (kind == 4) {
                    prop.setSelectedItem(
                        FormValue.isFilled(formValue) ? ((SelectableFormValue) formValue).item
                            : null);
                } else if (kind == 1
                    || kind == 2) {
                    prop.setValue(FormValue.isFilled(formValue) ? ((EditableFormValue) formValue).text
                        : null);
                } else if (kind == 3
                    || kind == 5) {
                    prop.setValue(FormValue.isFilled(formValue) ? ((SimpleFormValue) formValue).text
                        : null);
                } else {
                    prop.setValue(FormValue.isFilled(formValue) ? ((EditableFormValue) formValue).text
                        : null);
                }
                // The list is created lazily, which is why the result is null when no prop
                // changed.
                if (changedProps == null) {
                    changedProps = new ArrayList<PropFieldExtra>();
                }
                changedProps.add(prop);
            }
        }
        return changedProps;
    }

    /**
     * Discards every row and creates fresh ones, so the values and baselines held by the old forms
     * are lost. Needs a non-null list and the container from initLayout, since buildForms iterates
     * the list.
     */
    public void setProps(List<PropFieldExtra> props) {
        this.props = props;
        container.removeAllViews();
        forms.clear();
        propsByTag.clear();
        buildForms();
    }

    /**
     * Unlike setProps, this keeps the form already built for a prop id, with its current value and
     * baseline, and creates forms only for new ids. Forms whose id is gone are dropped. Dividers
     * are recomputed for every row because positions can shift, and a null list just empties the
     * layout.
     */
    public void updateProps(List<PropFieldExtra> props) {
        this.props = props;
        container.removeAllViews();
        // Copies are taken before clearing because the live maps are refilled below, and
        // createForm also writes into them.
        Map<Integer, Form> formsOld = new LinkedHashMap<Integer, Form>(forms);
        Map<Integer, PropFieldExtra> propsByTagOld = new LinkedHashMap<Integer, PropFieldExtra>(
            propsByTag);
        forms.clear();
        propsByTag.clear();
        if (props != null) {
            for (int i = 0; i < props.size(); i++) {
                PropFieldExtra prop = props.get(i);
                // Example: with old ids 1, 2, 3 and a new list of 3, 4, form 3 is kept and becomes
                // the first row, form 4 is created, and forms 1 and 2 are dropped.
                Form form = formsOld.get(prop.getPropId());
                if (form == null) {
                    form = createForm(prop);
                }
                updateDividers(form, i);
                forms.put(prop.getPropId(), form);
                propsByTag.put(prop.getPropId(), prop);
                container.addView(form);
            }
        }
        formsOld.clear();
        propsByTagOld.clear();
    }

    /**
     * Returns false when no maker has been set; otherwise returns whatever the maker's
     * onActivityResult reports.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return propFormMaker != null ? propFormMaker.onActivityResult(requestCode, resultCode, data)
            : false;
    }
    
    /**
     * Walks the container's children rather than the forms map, so every child must be a Form.
     * Returns true at the first one that reports a change.
     */
    public boolean hasChanges() {
        if (container == null || container.getChildCount() <= 0) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            if (((Form) container.getChildAt(i)).isChangeWithFormValue()) {
                return true;
            }
        }
        return false;
    }

    public void setPropValues(List<PropFieldExtra> props) {
        fillFormValues(props, false);
    }

    /**
     * Writes each prop's value into the form with the same id. Props with no form, or whose kind
     * differs from the prop the form was built from, are skipped. Kind 4 with no selected item
     * sets a null value. With backupChange true, backupWithFormValue runs right after the value is
     * set; createForm makes the same call to record a new form's starting state.
     */
    public void fillFormValues(List<PropFieldExtra> props, boolean backupChange) {
        if (props != null) {
            for (PropFieldExtra prop : props) {
                Form form = forms.get(prop.getPropId());
                // 设置Form字段值时，需要判断类型
                PropFieldExtra tmpPro = propsByTag.get(prop.getPropId());
                // tmpPro is null only when a form exists without a recorded prop, and the kind
                // check is then skipped.
                if (form != null
                    && (tmpPro == null || tmpPro.getKind() == prop.getKind())) {
                    int kind = prop.getKind();
                    FormValue value;
                    if (kind == 4) {
                        ItemValue item = prop.getSelectedItem();
                        value = item != null ? new SelectableFormValue(item)
                            : null;
                    } else if (kind == 2
                        || kind == 1) {
                        value = new EditableFormValue(prop.getValue());
                    } else if (kind == 3
                        || kind == 5) {
                        value = new SimpleFormValue(prop.getValue());
                    } else {
                        value = new EditableFormValue(prop.getValue());
                    }
                    form.setFormValue(value);
                    if (backupChange) {
                        form.backupWithFormValue();
                    }
                }
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.view_prop_form_layout;
    }

    @Override
    protected void initLayout(View layout) {
        super.initLayout(layout);
        container = (LinearLayout) findViewById(R.id.ll_container_of_prop_form_layout);
    }

    /**
     * Asks the maker for a form and registers it in both maps. It then records its starting value
     * with backupWithFormValue before the decorator adjusts it. Needs propFormMaker to be set.
     */
    private Form createForm(PropFieldExtra prop) {
        final Form form = propFormMaker.createForm(prop, uniqueTag);

        forms.put(prop.getPropId(), form);
        propsByTag.put(prop.getPropId(), prop);
        form.backupWithFormValue();

        // 装饰之
        if (decorator != null) {
            decorator.decorate(form, prop);
        }
        
        return form;
    }
    
    /**
     * Every row gets a top divider, indented on all rows but the first, and only the last row gets
     * a bottom divider. Layout type 1 hides the first row's top divider. Example with 3 props: row
     * 0 has an unindented top, row 1 an indented top, and row 2 an indented top plus a bottom
     * divider. Reads props.size(), so props must be the list being laid out.
     */
    private void updateDividers(Form form, int position) {
        form.showTopDivider(true);
        form.setTopDividerIndent(position != 0);
        form.showBottomDivider(position == props.size() - 1);
        if (layoutType == 1 && position == 0) {
            form.showTopDivider(false);
            form.setTopDividerIndent(false);
        }
    }

    private void buildForms() {
        for (int i = 0; i < props.size(); i++) {
            PropFieldExtra prop = props.get(i);
            Form form = createForm(prop);
            updateDividers(form, i);
            container.addView(form);
        }
    }

    @Override
    public void save(String keyPrefix, Bundle bundle) {
        for (Map.Entry<Integer, Form> entry : forms.entrySet()) {
            // Example: prefix "p" and prop id 7 give the key "p@7". restore builds the same keys,
            // so it finds a form's state only if that form has the same prop id as when it was
            // saved.
            entry.getValue().save(keyPrefix + "@" + entry.getKey(), bundle);
        }
    }

    @Override
    public void restore(String keyPrefix, Bundle savedState) {
        for (Map.Entry<Integer, Form> entry : forms.entrySet()) {
            entry.getValue().restore(keyPrefix + "@" + entry.getKey(), savedState);
        }
    }

    /**
     * Called once for each newly created form, after its baseline is recorded. Forms reused by
     * updateProps are not decorated again.
     */
    public static interface FormDecorator {
        void decorate(Form form, PropFieldExtra prop);
    }
}
