/*
 * An IconTouchableLayout whose trailing arrow view is a CheckBox that shows only its background
 * drawable. The extra-icon setter and a check-change hook both act on that CheckBox. The value
 * accessors are overridden only to carry the Getter and Setter annotations.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.Setter;
import com.garsadex.procuratorate.R;

/**
 * 带图标和值的 CheckBox TouchableLayout
 */
public class IconCbTouchableLayout extends IconTouchableLayout {

    private CheckBox checkBox;

    public IconCbTouchableLayout(Context context) {
        super(context);
    }

    public IconCbTouchableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconCbTouchableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IconCbTouchableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View createArrowView() {
        checkBox = new CheckBox(context);
        // A fully transparent ColorDrawable hides the default check mark, so the arrow resource
        // set as background is all that is drawn. A state-list background can reflect the checked
        // state.
        checkBox.setButtonDrawable(new ColorDrawable(0x00ffffff));
        checkBox.setBackgroundResource(arrowRes);
        checkBox.setId(R.id.ttv_cb_extra);
        return checkBox;
    }

    @Override
    public void setExtraIcon(int resid) {
        // checkBox is null until createArrowView has run, so earlier calls to this method and to
        // the listener setter are ignored.
        if (checkBox != null) {
            checkBox.setBackgroundResource(resid);
        }
    }

    public void setExtraIconCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    @Getter(a = 1)
    @Override
    public String getValueTrim() {
        return super.getValueTrim();
    }

    @Setter(a = 2)
    @Override
    public void setValue(String value) {
        super.setValue(value);
    }
}
