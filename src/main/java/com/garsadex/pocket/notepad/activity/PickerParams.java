package com.garsadex.pocket.notepad.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the photo picker is started with, carried as the "extra_picker_params" extra.
 */
public class PickerParams implements Parcelable {

    /** called with the picked photos; may be null */
    public PhotoPickerActivity.PhotoCallback action;

    /** whether the picker enters with an animation */
    public boolean anim;

    /** photo quality the picker starts with (1: original) */
    public int initPhotoQuality;

    /** whether the user may choose to send the original photo */
    public boolean rawPhotoOptional;

    /** whether "original photo" is ticked at first */
    public boolean originalDefault;

    /** text of the right button; 0 for the default "OK" */
    public int rightBtnTextId;

    /** tag handed back with the result, to tell several pickers apart */
    public int uniqueTag;

    public PickerParams() {
    }

    public PickerParams(PhotoPickerActivity.PhotoCallback action, boolean anim, int initPhotoQuality, boolean rawPhotoOptional) {
        this.action = action;
        this.anim = anim;
        this.initPhotoQuality = initPhotoQuality;
        this.rawPhotoOptional = rawPhotoOptional;
        this.originalDefault = initPhotoQuality == 1;
    }

    protected PickerParams(Parcel in) {
        action = (PhotoPickerActivity.PhotoCallback) in.readSerializable();
        anim = in.readByte() != 0;
        initPhotoQuality = in.readInt();
        rawPhotoOptional = in.readByte() != 0;
        originalDefault = in.readByte() != 0;
        rightBtnTextId = in.readInt();
        uniqueTag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(action);
        dest.writeByte((byte) (anim ? 1 : 0));
        dest.writeInt(initPhotoQuality);
        dest.writeByte((byte) (rawPhotoOptional ? 1 : 0));
        dest.writeByte((byte) (originalDefault ? 1 : 0));
        dest.writeInt(rightBtnTextId);
        dest.writeInt(uniqueTag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PickerParams> CREATOR = new Parcelable.Creator<PickerParams>() {
        @Override
        public PickerParams createFromParcel(Parcel in) {
            return new PickerParams(in);
        }

        @Override
        public PickerParams[] newArray(int size) {
            return new PickerParams[size];
        }
    };
}
