/*
 * Picture or video attachment that Gson maps from the JSON keys size, type, typeInfo, value and
 * video, and that Android passes between components as a Parcel. The nested AttachmentValue holds
 * the file key, picture dimensions, flag and size, and the video description and length, and fills
 * both the value and video slots. toImPictureOrFile turns a picture attachment into the IM
 * parser's picture-or-file object by copying from value. Each Parcel constructor reads fields in
 * the exact order its writeToParcel writes them.
 */
package com.garsadex.pocket.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.IM.activity.ImJsonParser;

public class StoreAttachment implements Parcelable {

    /**
     * Returns null for a null attachment, a null value, or any typeInfo other than "picture";
     * since typeInfo defaults to "picture", a new attachment with a value converts. Only value is
     * read, never video.
     */
    public static ImJsonParser.ImPictureOrFile toImPictureOrFile(StoreAttachment sa) {
        ImJsonParser.ImPictureOrFile result = null;
        if (sa != null && sa.value != null && "picture".equals(sa.typeInfo)) {
            result = new ImJsonParser.ImPictureOrFile();
            result.fileKey = sa.value.fileKey;
            result.width = sa.value.width;
            result.height = sa.value.height;
            result.flag = sa.value.flag;
            result.size = sa.value.size;
        }
        return result;
    }

    @SerializedName("size")
    public long size = 0;

    @SerializedName("type")
    public long type = 0;

    @SerializedName("typeInfo")
    public String typeInfo = "picture";

    @SerializedName("value")
    public AttachmentValue value;

    @SerializedName("video")
    public AttachmentValue video;

    public StoreAttachment() {
    }

    protected StoreAttachment(Parcel in) {
        this.size = in.readLong();
        this.type = in.readLong();
        this.typeInfo = in.readString();
        // Passing the AttachmentValue class loader lets readParcelable find its CREATOR; a null
        // written by writeParcelable reads back as null.
        this.value = in.readParcelable(AttachmentValue.class.getClassLoader());
        this.video = in.readParcelable(AttachmentValue.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.size);
        dest.writeLong(this.type);
        dest.writeString(this.typeInfo);
        // writeParcelable records the concrete class before the fields, which readParcelable in
        // the constructor needs to rebuild value and video.
        dest.writeParcelable(this.value, flags);
        dest.writeParcelable(this.video, flags);
    }

    public static final Parcelable.Creator<StoreAttachment> CREATOR = new Parcelable.Creator<StoreAttachment>() {
        public StoreAttachment createFromParcel(Parcel source) {
            return new StoreAttachment(source);
        }

        public StoreAttachment[] newArray(int size) {
            return new StoreAttachment[size];
        }
    };

    /**
     * One shape serves pictures and videos: width, height, flag and size belong to pictures, desc
     * and length to videos, and fileKey to both.
     */
    public static class AttachmentValue implements Parcelable{
        //-------------------公用------------------

        //附件key
        @SerializedName("fileKey")
        public String fileKey = "";

        //-------------------图片------------------
        //width
        @SerializedName("width")
        public int width = 0;

        //height
        @SerializedName("height")
        public int height = 0;

        //flag
        @SerializedName("flag")
        public int flag = 0;

        //size
        @SerializedName("size")
        public long size = 0;

        //-------------------视频------------------
        @SerializedName("desc")
        public String desc;

        //视频时长
        @SerializedName("length")
        public  long length = 0;

        public AttachmentValue() {
        }

        /**
         * Reads the seven fields in the order writeToParcel writes them; changing one side without
         * the other shifts every later field.
         */
        protected AttachmentValue(Parcel in) {
            this.fileKey = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.flag = in.readInt();
            this.size = in.readLong();
            this.desc = in.readString();
            this.length = in.readLong();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fileKey);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeInt(this.flag);
            dest.writeLong(this.size);
            dest.writeString(this.desc);
            dest.writeLong(this.length);
        }

        public static final Parcelable.Creator<AttachmentValue> CREATOR = new Parcelable.Creator<AttachmentValue>() {
            public AttachmentValue createFromParcel(Parcel source) {
                return new AttachmentValue(source);
            }

            public AttachmentValue[] newArray(int size) {
                return new AttachmentValue[size];
            }
        };

        @Override
        public String toString() {
            return "AttachmentValue{" +
                    "fileKey='" + fileKey + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", flag=" + flag +
                    ", size=" + size +
                    ", desc='" + desc + '\'' +
                    ", length=" + length +
                    '}';
        }
    }
}
