/*
 * Holds an editable form's text as a Parcelable value that applyTo pushes into an AbsEditableForm;
 * the text is parcelled as one string and counts as empty when null or zero-length.
 */
package com.garsadex.pocket.uin.widget.forms;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsadex.pocket.uin.widget.AbsEditableForm;

public class EditableFormValue extends FormValue<AbsEditableForm> {
    public String text;

    public EditableFormValue() {
    }

    public EditableFormValue(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the text; the Parcel constructor must read the same single string so the two
        // stay in step.
        dest.writeString(this.text);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }

    @Override
    public void applyTo(AbsEditableForm form) {
        form.setValue(text);
        // Runs after setValue so it acts on the text just set.
        form.moveCursorToEnd();
    }

    protected EditableFormValue(Parcel in) {
        this.text = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof EditableFormValue)) {
            return false;
        } else {
            EditableFormValue efv = (EditableFormValue) o;
            // Null and "" both fall to the else branch, so "" and null compare equal, while "a"
            // and null do not.
            if (this.text != null && !"".equals(this.text)) {
                return this.text.equals(efv.text);
            } else {
                return !(efv.text != null && !"".equals(efv.text));
            }
        }
    }

    public static final Parcelable.Creator<EditableFormValue> CREATOR = new Parcelable.Creator<EditableFormValue>() {
        @Override
        public EditableFormValue createFromParcel(Parcel source) {
            return new EditableFormValue(source);
        }

        @Override
        public EditableFormValue[] newArray(int size) {
            return new EditableFormValue[size];
        }
    };
}
