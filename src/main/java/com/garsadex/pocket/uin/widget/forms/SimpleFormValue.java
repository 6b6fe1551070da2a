/*
 * Stores any form's value as one String: applyTo writes it into a plain Form and, for editable
 * forms, also moves the cursor; it is parcelled as a single string and counts as empty when null
 * or zero-length.
 */
package com.garsadex.pocket.uin.widget.forms;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsadex.pocket.uin.widget.AbsEditableForm;
import com.garsadex.pocket.uin.widget.Form;

/**
 * 简单的表单值，由于多类型的表单的值都需要存储为String，所以可以使用此类进行存储<br/>
 * SimpleFormValue.text 用于保存表单的值
 */
public class SimpleFormValue extends FormValue<Form> {
    public String text;

    public SimpleFormValue(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor, which reads back this one string.
        dest.writeString(this.text);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }

    @Override
    public void applyTo(Form form) {
        // setValue comes first so the cursor move acts on the new text.
        form.setValue(text);
        if (form instanceof AbsEditableForm) { // 尝试将光标移动到末尾
            ((AbsEditableForm) form).moveCursorToEnd();
        }
    }

    protected SimpleFormValue(Parcel in) {
        this.text = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SimpleFormValue)) { // if o null ,it will return false
            return false;
        }

        SimpleFormValue sfv = (SimpleFormValue) o;
        // As in valuesEqual, null and "" are treated alike: new SimpleFormValue("") equals new
        // SimpleFormValue(null), while "x" equals only "x".
        if (this.text != null && !"".equals(this.text)) {
            return this.text.equals(sfv.text);
        } else {
            return !(sfv.text != null && !"".equals(sfv.text));
        }
    }

    public static final Parcelable.Creator<SimpleFormValue> CREATOR = new Parcelable.Creator<SimpleFormValue>() {
        @Override
        public SimpleFormValue createFromParcel(Parcel source) {
            return new SimpleFormValue(source);
        }

        @Override
        public SimpleFormValue[] newArray(int size) {
            return new SimpleFormValue[size];
        }
    };
}
