/*
 * Form row with a header and a two-option radio group that starts hidden. Option labels come from
 * XML attributes or the name setters, checked state is read and written per button, and callers
 * reveal the group and listen for selection changes through the group itself.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garsadex.pocket.Styleables.Styleable;
import com.garsadex.procuratorate.R;

public class DoubleFormItem extends BaseFormItem {

    /**
     * Hidden by inflateViews; within this class only setRadioGroupVisibility makes it appear.
     */
    private RadioGroup      radioGroup;
    private RadioButton     option1Button;
    private RadioButton     option2Button;
    /**
     * Holds the same listener registered on the group; replaced on each setOnCheckedChangeListener
     * call.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;

    public String getOption1Name(){
        return option1Button.getText().toString();
    };

    public void setOption1Name(String name){
        option1Button.setText(name);
    }

    public String getOption2Name(){
        return option2Button.getText().toString();
    }

    public void setOption2Name(String name){
        option2Button.setText(name);
    }
    public DoubleFormItem(Context context) {
        super(context);
    }

    public DoubleFormItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DoubleFormItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void inflateViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_form_type_double_item, this);
        formItem = (FormItem) view.findViewById(R.id.formItem);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        option1Button = (RadioButton) view.findViewById(R.id.radioButton1);
        option2Button = (RadioButton) view.findViewById(R.id.radioButton2);
        // The group starts hidden whatever the layout says; callers reveal it with
        // setRadioGroupVisibility.
        radioGroup.setVisibility(GONE);

    }

    @Override
    protected void bindAttributes(Context context, AttributeSet attrs) {
        if(attrs == null || context == null){
            return;
        }
        // Attribute indices 0 and 1 fill the header name and description, and 2 and 3 label the
        // first and second option.
        TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.FormDoubleItemType);
        String name = ta.getString(0);
        formItem.setFormName(name);

        String desc = ta.getString(1);
        formItem.setFormDesc(desc);

        String option1Name = ta.getString(2);
        String option1Define = ta.getString(4);
        option1Button.setText(option1Name);

        String option2Name = ta.getString(3);
        String option2Define = ta.getString(5);
        option2Button.setText(option2Name);

    }

    /**
     * Both buttons sit in one RadioGroup, so checking one of them here unchecks the other.
     */
    public void setOption1Checked(boolean checked) {
        option1Button.setChecked(checked);
    }

    public boolean getOption1Checked() {
        return option1Button.isChecked();
    }

    public void setOption2Checked(boolean checked){
        option2Button.setChecked(checked);
    }

    public boolean getOption2Checked(){
        return option2Button.isChecked();
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setRadioGroupVisibility(int visibility){
        radioGroup.setVisibility(visibility);
    }

    /**
     * Passing null clears the group's listener.
     */
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener ckListener){
        checkedListener = ckListener;
        radioGroup.setOnCheckedChangeListener(checkedListener);
    }
}
