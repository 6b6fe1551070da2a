/*
 * Parcelable settings for CompressMultiplePhotoPicker. It adds the compression action, the
 * caller's tag, the medium-thumbnail flag, the thumbnail rules and the override flag to the
 * multiple-select parameters. The shorter constructors chain into the full one and fill in
 * defaults. The parcel constructor reads fields in exactly the order writeToParcel writes them,
 * after the superclass's own fields.
 */
package com.garsadex.pocket.notepad.activity;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.utils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CompressMultiplePickerParams extends MultipleSelectPickerParams {

    /**
     * Serialized into the parcel, so the picker receives a deserialized copy rather than the
     * caller's object.
     */
    public CompressMultiplePhotoPicker.CompressAction action;


    public Serializable extra;

    /**
     * 是否同时生成中等尺寸缩略图，<code>false</code>时只生成小缩略图
     */
    public boolean generateMediumThumb;

    public BitmapUtils.Rules thumbRules;

    /**
     * Forwarded to compressSeries to decide whether existing output files are replaced.
     */
    public boolean overrideIfExists;

    public CompressMultiplePickerParams(boolean useUrComrs, int initPhotoQuality, boolean rawPhotoOptional, int selectMax
            , ArrayList<String> selectedPaths, CompressMultiplePhotoPicker.CompressAction action
            , Serializable extra, boolean generateMediumThumb, BitmapUtils.Rules thumbRules, boolean overrideIfExists) {
        super(useUrComrs, initPhotoQuality, rawPhotoOptional, selectMax, selectedPaths);
        this.action = action;
        this.extra = extra;
        this.generateMediumThumb = generateMediumThumb;
        this.thumbRules = thumbRules;
        this.overrideIfExists = overrideIfExists;
    }

    public CompressMultiplePickerParams() {
    }

    /**
     * Example: (9, true, action, extra, false) yields quality 0, null thumbnail rules, no
     * override, rawPhotoOptional true and no preselected paths.
     */
    public CompressMultiplePickerParams(int selectMax, boolean useUrComrs, CompressMultiplePhotoPicker.CompressAction action, Serializable extra, boolean generateMediumThumb) {
        this(selectMax, useUrComrs, action, extra, generateMediumThumb, 0, null, false);
    }

    public CompressMultiplePickerParams(int selectMax, boolean useUrComrs
            , CompressMultiplePhotoPicker.CompressAction action, Serializable extra,
                                        boolean generateMediumThumb, int initPhotoQuality, BitmapUtils.Rules thumbRules, boolean overrideIfExists) {
        // rawPhotoOptional is fixed to true and selectedPaths to null on this path.
        this(useUrComrs, initPhotoQuality, true, selectMax, null, action, extra, generateMediumThumb, thumbRules, overrideIfExists);
    }

    public CompressMultiplePickerParams(Parcel in) {
        super(in);
        action = (CompressMultiplePhotoPicker.CompressAction) in.readSerializable();
        extra = in.readSerializable();
        generateMediumThumb = in.readByte() != 0;
        // A presence byte precedes the rules. The three ints are read left to right, matching the
        // maxWidth, maxHeight, maxKb order used in writeToParcel.
        thumbRules = in.readByte() != 0 ? new BitmapUtils.Rules(in.readInt(), in.readInt(), in.readInt()) : null;
        overrideIfExists = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(action);
        dest.writeSerializable(extra);
        dest.writeByte((byte) (generateMediumThumb ? 1 : 0));
        // Writes the null marker first, so the reader knows whether three ints follow.
        dest.writeByte((byte) (thumbRules != null ? 1 : 0));
        if (thumbRules != null) {
            dest.writeInt(thumbRules.maxWidth);
            dest.writeInt(thumbRules.maxHeight);
            dest.writeInt(thumbRules.maxKb);
        }
        dest.writeByte((byte) (overrideIfExists ? 1 : 0));
    }

    /**
     * Used by getParcelableExtra to rebuild the params from an intent.
     */
    public static final Parcelable.Creator<CompressMultiplePickerParams> CREATOR = new Parcelable.Creator<CompressMultiplePickerParams>() {
        @Override
        public CompressMultiplePickerParams createFromParcel(Parcel in) {
            return new CompressMultiplePickerParams(in);
        }

        @Override
        public CompressMultiplePickerParams[] newArray(int size) {
            return new CompressMultiplePickerParams[size];
        }
    }
            ;
}
