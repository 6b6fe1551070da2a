/*
 * Parcelable parameters for picking several photos: a selection cap, a count and preselected
 * paths, layered on PickerParams. The public constructor passes null as the first base argument
 * and starts selectCount equal to selectMax. The parcel layout is the base fields, then selectMax,
 * selectCount and the path list, in that order.
 */
package com.garsadex.pocket.notepad.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MultipleSelectPickerParams extends PickerParams {

    public int selectMax;

    public int selectCount;

    public ArrayList<String> selectedPaths;

    public MultipleSelectPickerParams(boolean useUrComrs, int initPhotoQulity, boolean rawPhotoOptional, int selectMax, ArrayList<String> selectedPaths) {
        super(null, useUrComrs, initPhotoQulity, rawPhotoOptional);
        this.selectMax = selectMax;
        // selectCount starts at the cap, so with selectMax 9 both fields are 9.
        this.selectCount = selectMax;
        this.selectedPaths = selectedPaths;

    }

    public MultipleSelectPickerParams() {

    }

    protected MultipleSelectPickerParams(Parcel in) {
        super(in);
        selectMax = in.readInt();
        selectCount = in.readInt();
        // Must stay in the same order as writeToParcel, or later fields would be read from the
        // wrong bytes.
        selectedPaths = in.createStringArrayList();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(selectMax);
        dest.writeInt(selectCount);
        dest.writeStringList(selectedPaths);
    }

    /**
     * Rebuilds this exact type; subclasses supply their own CREATOR for their extra fields.
     */
    public static final Parcelable.Creator<MultipleSelectPickerParams> CREATOR = new Parcelable.Creator<MultipleSelectPickerParams>() {
        @Override
        public MultipleSelectPickerParams createFromParcel(Parcel in) {
            return new MultipleSelectPickerParams(in);
        }

        @Override
        public MultipleSelectPickerParams[] newArray(int size) {
            return new MultipleSelectPickerParams[size];
        }
    }            ;


}
