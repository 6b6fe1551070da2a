/*
 * Wraps a selected ItemValue as a form value: empty only when no item is set, parcelled as a
 * nested Parcelable, and shown by passing the item's value field to a TextImageNormalForm.
 */
package com.garsadex.pocket.uin.widget.forms;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.custom.item.ItemValue;

public class SelectableFormValue extends FormValue<TextImageNormalForm> {
    public ItemValue item;

    public SelectableFormValue(ItemValue item) {
        this.item = item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records the item's class and accepts null, which readParcelable in
        // the Parcel constructor turns back into null.
        dest.writeParcelable(this.item, flags);
    }

    @Override
    public boolean isEmpty() {
        return item == null;
    }

    @Override
    public void applyTo(TextImageNormalForm form) {
        // A null item clears the form by passing null.
        form.setValue(item != null ? item.value : null);
    }

    protected SelectableFormValue(Parcel in) {
        // The ItemValue class loader lets the Parcel locate the item's class when rebuilding it.
        this.item = in.readParcelable(ItemValue.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SelectableFormValue)) {
            return false;
        }

        SelectableFormValue sfv = (SelectableFormValue) o;
        // Two values without an item are equal; otherwise ItemValue.equals decides.
        if (item == null) {
            return sfv.item == null;
        }

        return item.equals(sfv.item);
    }

    public static final Parcelable.Creator<SelectableFormValue> CREATOR = new Parcelable.Creator<SelectableFormValue>() {
        @Override
        public SelectableFormValue createFromParcel(Parcel source) {
            return new SelectableFormValue(source);
        }

        @Override
        public SelectableFormValue[] newArray(int size) {
            return new SelectableFormValue[size];
        }
    };
}
