/*
 * TextView that shows a contact's name, or the null_str string when the contact is null or marked
 * deleted. Overloads cover Contact, SimpleContact and an Object cast to Contact.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.procuratorate.R;

/**
 * 直接绑定 {@linkplain android.widget.TextView TextView}  setContent(contact)
 *
 */
public class ContactTextView extends TextView {
    public void setContent(Object o) {
        // An argument that is neither a Contact nor null throws ClassCastException.
        setContent((Contact) o);
    }

    public void setContent(Contact contact) {
        if (contact == null || contact.isDelete()== IsDelete.YES) {
            setText(getContext().getString(R.string.null_str));
        } else {
            // An empty Contact name also falls back to null_str; the SimpleContact overload sets
            // its name as is.
            String name = TextUtils.isEmpty(contact.getName()) ? getContext().getString(R.string.null_str) : contact.getName();
            setText(name);
        }
    }

    public void setContent(SimpleContact contact) {
        if (contact == null || contact.isDelete== IsDelete.YES) {
            setText(getContext().getString(R.string.null_str));
        } else {
            setText(contact.name);
        }
    }

    public ContactTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContactTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactTextView(Context context) {
        super(context);
    }
}
