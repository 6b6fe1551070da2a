/*
 * Form row with a numbered title, two editable fields and a delete button, used in lists managed
 * by a TimeRangeFormBase form. The base constructor receives a null attribute set. setupListeners
 * runs afterwards and needs deleteButton to be already found by initViews. Callers fill labels and
 * values through the setters and read the values back as strings.
 */
package com.garsadex.pocket.workflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.workflow.activity.apply.overtime.TimeRangeFormBase;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.procuratorate.R;

public class OfficeArticleView extends BaseWorkflowFieldView {
    protected EditFieldView editField01;
    protected EditFieldView editField02;
    protected TextView titleNumView;
    protected TextView deleteButton;
    /**
     * Form that receives removeItem when the delete button is tapped; it must be non-null for the
     * tap to work.
     */
    protected TimeRangeFormBase listener;

    public OfficeArticleView(Context context, TimeRangeFormBase listener2) {
        super(context, null);
        this.listener = listener2;
        setupListeners();
    }

    @Override
    protected void parseAttributes(AttributeSet attrs) {

    }

    @Override
    protected int getContentView() {
        return R.layout.view_office_article;
    }

    @Override
    protected void initViews() {
        editField01 = (EditFieldView) contentView.findViewById(R.id.efv_field01);
        editField02 = (EditFieldView) contentView.findViewById(R.id.efv_field02);
        titleNumView = (TextView) contentView.findViewById(R.id.tv_title_num);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_delete);
    }
    
    protected void setupListeners(){
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete click calls removeItem on the form with this row; any removal is up to
                // the form.
                listener.removeItem(OfficeArticleView.this);
            }
        });
    }

    public void setTitleNumText(String text) {
        titleNumView.setText(text);
    }

    public void setDeleteBtnVisible(int visibility) {
        deleteButton.setVisibility(visibility);
    }

    public void setTitleNumText(int resId) {
        titleNumView.setText(resId);
    }

    public EditFieldView getEditField01() {
        return editField01;
    }

    public EditFieldView getEditField02() {
        return editField02;
    }

    public void setEditFieldView01Label(String label) {
        editField01.setTextItemLabel(label);
    }

    public void setEditFieldView02Label(String label) {
        editField02.setTextItemLabel(label);
    }
    
    public void setEditFieldView01Value(String value) {
        editField01.setTextItemValue(value);
    }

    public void setEditFieldView02Value(String value) {
        editField02.setTextItemValue(value);
    }

    /**
     * Returns the first field's text as a String, or null if reading it throws, for example when
     * getTextItemValue returns null. The exception is printed, not rethrown.
     */
    public String getEditFieldView01Value(){
        String text = null;
        try {
            text = editField01.getTextItemValue().toString();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
    
    /**
     * Same as the first-field getter, for the second field.
     */
    public String getEditFieldView02Value(){
        String text = null;
        try {
            text = editField02.getTextItemValue().toString();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

}
