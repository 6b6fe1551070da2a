/*
 * Describes a message attachment: server id, name, file or text kind, size, optional inline bytes,
 * server hash, local path and extra type info. It travels between Android components as a
 * Parcelable, with one field order shared by the parcel constructor and writeToParcel. It can also
 * be stored through Java serialization. toNew maps it onto the common-package attachment class,
 * and equality rests on the inline bytes alone.
 */
package com.garsadex.pocket.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class RichAttachment implements Parcelable, Serializable {

    // 附件类型
    private static final int TYPE_FILE = 10000; // "FILE";
    /**
     * Numeric codes for the two kinds; valueOf(int) maps codes back to constants.
     */
    private static final int TYPE_TXT = 10001;// "TXT";


    // 附件id
    public long serverId;
    // 附件名字
    public String name;
    // 附件类型
    public RichAttachmentType type;
    // 附件大小
    public long size;
    // 附件内容
    public byte[] value;

    // 服务器端的文件HashCode
    public String hashCode;

    // 附件在本地的文件路径
    public String filePath;

    // 附件额外的信息
    public String typeInfo;


    /**
     * Copies every field into the common-package attachment and translates the kind constant by
     * constant, so a null kind stays null. The value array is assigned rather than copied, so both
     * objects share the same array.
     */
    public com.garsadex.pocket.common.pojo.RichAttachment toNew() {
        com.garsadex.pocket.common.pojo.RichAttachment newRichAttachment = new com.garsadex.pocket.common.pojo.RichAttachment();
        newRichAttachment.serverId = this.serverId;
        newRichAttachment.name = this.name;
        com.garsadex.pocket.common.pojo.RichAttachment.RichAttachmentType type = null;
        if (this.type != null) {
            if (this.type == RichAttachmentType.FILE) {
                type = com.garsadex.pocket.common.pojo.RichAttachment.RichAttachmentType.FILE;
            } else if (this.type == RichAttachmentType.TXT) {
                type = com.garsadex.pocket.common.pojo.RichAttachment.RichAttachmentType.TXT;
            }
        }
        newRichAttachment.type = type;
        newRichAttachment.typeInfo = this.typeInfo;
        newRichAttachment.size = this.size;
        newRichAttachment.value = this.value;
        newRichAttachment.hashCode = this.hashCode;
        newRichAttachment.filePath = this.filePath;

        return newRichAttachment;
    }

    public static enum RichAttachmentType {
        FILE(TYPE_FILE), TXT(TYPE_TXT);
        private int value;

        RichAttachmentType(int value) {
            this.value = value;
        }

        /**
         * Turns a numeric code into a kind, overloading the enum's built-in valueOf(String). Any
         * unknown code falls back to FILE, so 10001 gives TXT while 42 gives FILE.
         */
        public static RichAttachmentType valueOf(int i) {
            RichAttachmentType type;
            switch (i) {
                case TYPE_FILE:
                    type = FILE;
                    break;
                case TYPE_TXT:
                    type = TXT;
                    break;
                default:
                    type = FILE;
                    break;
            }
            return type;
        }

        public int value() {
            return value;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. The array is allocated and filled
     * only when the count is positive. A zero count, which is also what a null array is written
     * as, leaves value null.
     */
    public RichAttachment(Parcel in) {
        serverId = in.readLong();
        name = in.readString();
        type = (RichAttachmentType) in.readSerializable();
        size = in.readLong();
        int len = in.readInt();
        if (len > 0) {
            value = new byte[len];
            in.readByteArray(value);
        }
        hashCode = in.readString();
        filePath = in.readString();
        typeInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(serverId);
        // Null strings are written as empty ones, so name, hashCode, filePath and typeInfo come
        // back empty rather than null after a round trip.
        dest.writeString(name == null ? "" : name);
        dest.writeSerializable(type);
        dest.writeLong(size);
        // The length is always written, but the bytes only when there are some. An empty array
        // therefore arrives as null, which matches the reader's len > 0 check.
        if (value == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(value.length);
        }
        if (value != null && value.length > 0) {
            dest.writeByteArray(value);
        }
        dest.writeString(hashCode == null ? "" : hashCode);
        dest.writeString(filePath == null ? "" : filePath);
        dest.writeString(typeInfo == null ? "" : typeInfo);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(value);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RichAttachment other = (RichAttachment) obj;
        if (!Arrays.equals(value, other.value)) {
            return false;
        }
        return true;
    }

    private static final long serialVersionUID = -5286920469764914486L;

    public static final Creator<RichAttachment> CREATOR = new Creator<RichAttachment>() {

        @Override
        public RichAttachment createFromParcel(Parcel source) {
            return new RichAttachment(source);
        }

        @Override
        public RichAttachment[] newArray(int size) {
            return new RichAttachment[size];
        }
    };

}
