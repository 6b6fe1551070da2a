/*
 * Extends the orange title with a remove button by swapping in its own layout. That layout must
 * hold the label and marker ids the parent's initLayout looks up as well as the remove button id,
 * since all are found in the same inflated view.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class RemovableOrangeClassifyTitle extends OrangeClassifyTitle {
    private TextView removeButton;


    public RemovableOrangeClassifyTitle(Context context) {
        super(context);
    }

    public RemovableOrangeClassifyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemovableOrangeClassifyTitle(
        Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemovableOrangeClassifyTitle(
        Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_removable_orange_classify_title;
    }

    @Override
    protected void initLayout(View layout) {
        super.initLayout(layout);
        removeButton = (TextView)layout.findViewById(R.id.tv_remove_of_removable_orange_classify_title);
    }

    /**
     * Works only after initLayout has set removeButton. The listener gets clicks on the remove
     * text, not on the whole title.
     */
    public void setOnRemoveClickListener(OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }
    
    public void setRemoveVisible(boolean visible) {
        // GONE collapses the button's space while it is hidden.
        removeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
