/*
 * Holds an attachment record that Gson fills from the JSON keys named in SerializedName and that
 * Android passes between components as a Parcelable. The outer object parcels size, type and
 * typeInfo and then nests its AttachmentValue as a parcelable of its own, so each level keeps its
 * own field order.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StoreAttachment implements Parcelable {

    @SerializedName("size")
    public long size = 0;// 附件大小

    @SerializedName("type")
    public long type = 0;// 附件类型

    @SerializedName("typeInfo")
    public String typeInfo = "picture";//附件表示

    @SerializedName("value")
    public AttachmentValue value;// 值

    /**
     * Nested payload parcelled on its own. desc sits between size and length in the stream, so the
     * constructor and writeToParcel must change together or every later read shifts.
     */
    static class AttachmentValue implements Parcelable {

        @SerializedName("fileKey")
        public String fileKey = "";

        @SerializedName("width")
        public int width = 0;

        @SerializedName("height")
        public int height = 0;

        @SerializedName("flag")
        public int flag = 0;

        @SerializedName("size")
        public long size = 0;

        @SerializedName("length")
        public long length = 0;


        @SerializedName("desc")
        public String desc;


        /**
         * Reads the fields in exactly the order writeToParcel writes them; a mismatch would
         * quietly assign values to the wrong fields rather than fail.
         */
        protected AttachmentValue(Parcel in) {
            fileKey = in.readString();
            width = in.readInt();
            height = in.readInt();
            flag = in.readInt();
            size = in.readLong();
            desc = in.readString();
            length = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(fileKey);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(flag);
            dest.writeLong(size);
            dest.writeString(desc);
            dest.writeLong(length);
        }

        public static final Creator<AttachmentValue> CREATOR = new Creator<AttachmentValue>() {
            @Override
            public AttachmentValue createFromParcel(Parcel in) {
                return new AttachmentValue(in);
            }

            @Override
            public AttachmentValue[] newArray(int size) {
                return new AttachmentValue[size];
            }
        };
    }

    /**
     * The class loader lets readParcelable find AttachmentValue's CREATOR from the class name that
     * writeParcelable stored; a null value that was written comes back as null.
     */
    protected StoreAttachment(Parcel in) {
        size = in.readLong();
        type = in.readLong();
        typeInfo = in.readString();
        value = in.readParcelable(AttachmentValue.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(size);
        dest.writeLong(type);
        dest.writeString(typeInfo);
        // writeParcelable records the class name ahead of the fields, which is what readParcelable
        // in the constructor relies on.
        dest.writeParcelable(value, flags);
    }

    public static final Creator<StoreAttachment> CREATOR = new Creator<StoreAttachment>() {
        @Override
        public StoreAttachment createFromParcel(Parcel in) {
            return new StoreAttachment(in);
        }

        @Override
        public StoreAttachment[] newArray(int size) {
            return new StoreAttachment[size];
        }
    };
}
