/*
 * A bar with a completion button and a label counting the chosen customers, built from a fixed
 * layout. Its hooks inherited from DiyWidget inflate the layout into the two views, read an
 * optional confirm text from the XML attributes and apply it to the button. The public setters
 * then update the count, enabled states, listeners and button text.
 */
package com.garsadex.pocket.customer.wedget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

/**
 * 已选客户选择栏
 */
public class CustmSelectBar extends DiyWidget {
    private Button completeButton;
    private TextView countText;

    /**
     * Button text read from the XML attributes; it stays null when none was given, and the
     * layout's own text is then kept.
     */
    private String confirmText;

    public CustmSelectBar(Context context) {
        super(context);
    }

    public CustmSelectBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustmSelectBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustmSelectBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_custm_select_bar;
    }

    @Override
    protected void initLayout(View view) {
        super.initLayout(view);
        completeButton = (Button) view.findViewById(R.id.btn_complete);
        countText = (TextView) view.findViewById(R.id.tv_count_of_custm_selected);
        // Starts the label at zero so it shows a formatted count before setCount is first called.
        countText.setText(context.getString(R.string.d_custms, 0));
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            // Index 0 below is the first attribute of the CustmSelectBar styleable; recycle
            // returns the TypedArray once the string has been read out.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.CustmSelectBar);
            if (a != null) {
                confirmText = a.getString(0);
                a.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        if (confirmText != null) {
            setConfirmText(confirmText);
        }
    }

    /**
     * Formats the count into the same string resource as the initial label; for example
     * setCount(3) passes 3 as its format argument.
     */
    public void setCount(int count) {
        countText.setText(context.getString(R.string.d_custms, count));
    }

    public void setCompleteOnClickListener(OnClickListener clickListener) {
        completeButton.setOnClickListener(clickListener);
    }

    /**
     * Clicks on the count label, not on the button, reach this listener.
     */
    public void setCustmOnClickListener(OnClickListener clickListener) {
        countText.setOnClickListener(clickListener);
    }

    public void setCompleteEnable(boolean enable) {
        completeButton.setEnabled(enable);
    }

    public void setCountEnable(boolean enable) {
        countText.setEnabled(enable);
    }

    public void setConfirmText(String confirmText) {
        completeButton.setText(confirmText);
    }

    public void setConfirmText(int confirmTextResid) {
        completeButton.setText(confirmTextResid);
    }
}
