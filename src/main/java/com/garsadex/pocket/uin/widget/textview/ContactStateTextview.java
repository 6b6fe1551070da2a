/*
 * Sets its text from one of two ContactViewUtils lookups chosen by mode: getContactDisplayName for
 * mode 0, getContactTitle for any other value.
 */
package com.garsadex.pocket.uin.widget.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 联系人名字：离职的人名后标注离职状态。mode 0 时已删除的联系人显示为空，其他 mode 时显示"无标题"之类的占位。
 */
public class ContactStateTextview extends TextView {

    /**
     * Starts at 0, so the display-name lookup is used until setMode changes it.
     */
    private int mode;

    public ContactStateTextview(Context context) {
        super(context);
    }

    public ContactStateTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactStateTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Takes effect on the next setContent. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setContent(Contact contact) {
        CharSequence text = mode == 0 ? ContactViewUtils.getContactDisplayName(getContext(), contact)
                : ContactViewUtils.getContactTitle(getContext(), contact);
        setText(text);
    }
}
