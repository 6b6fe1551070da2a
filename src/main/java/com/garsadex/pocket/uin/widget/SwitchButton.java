/*
 * An ImageView showing an open or shut switch drawable; the state changes only through setOpen,
 * since onClick has an empty body and this class does not register it.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.procuratorate.R;

/**
 * description: 点击切换样式按钮
 */
public class SwitchButton extends ImageView implements View.OnClickListener {
    private boolean open;

    public void setOpen(boolean open) {
        // The field and the image are always set together, so the drawable matches open.
        this.open = open;
        if (this.open) {
            this.setImageResource(R.drawable.switch_open);
        } else {
            this.setImageResource(R.drawable.switch_shut);
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected SwitchButton() {
        super(null);
    }

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
