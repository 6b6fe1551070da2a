/*
 * A list row showing a title and a check icon; its selected state styles the title and shows the
 * icon only while selected.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * Description: 单选条目
 */

public class SingleSelectItem extends DiyWidget {

    /**
     * 标题
     */
    private TextView textView;

    private ImageView checkIcon;

    public SingleSelectItem(Context context) {
        super(context);
    }

    public SingleSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSelectItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleSelectItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_single_select_item;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);
        // Views are looked up here, so setText and setSelected need initLayout to have run first.
        textView = (TextView) rootView.findViewById(R.id.tv_selected_text);
        checkIcon = (ImageView) rootView.findViewById(R.id.iv_check);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // The root view's own selected state is changed too, so isSelected on this widget
        // reflects the choice.
        super.setSelected(selected);
        textView.setSelected(selected);
        // GONE rather than INVISIBLE, so an unselected row keeps no room for the icon.
        checkIcon.setVisibility(selected?VISIBLE:GONE);
    }
}
