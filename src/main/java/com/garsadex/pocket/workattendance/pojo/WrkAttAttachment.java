/*
 * Carries one attendance attachment as a Parcelable, filled from a protobuf PB_Attachment by
 * fromProto. The Parcel constructor and writeToParcel share one field order (id, name, type, size,
 * value, typeInfo), which differs from the declaration order and must be kept identical on both
 * sides.
 */
package com.garsadex.pocket.workattendance.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.PB_Attachment;

public class WrkAttAttachment implements Parcelable {
    public long id;
    public String name;
    public String value;
    public int type;
    public long size;
    public String typeInfo;

    public WrkAttAttachment() {
    }

    /**
     * The order here must match writeToParcel exactly; value is read after size, not after name.
     */
    protected WrkAttAttachment(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.size = in.readLong();
        this.value = in.readString();
        this.typeInfo = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeLong(this.size);
        dest.writeString(this.value);
        dest.writeString(this.typeInfo);
    }

    public static final Parcelable.Creator<WrkAttAttachment> CREATOR = new Parcelable.Creator<WrkAttAttachment>() {
        @Override
        public WrkAttAttachment createFromParcel(Parcel source) {
            return new WrkAttAttachment(source);
        }

        @Override
        public WrkAttAttachment[] newArray(int size) {
            return new WrkAttAttachment[size];
        }
    };

    /**
     * Returns null for a null proto. Missing id, type and size become 0, while a missing name,
     * value or typeinfo stays null.
     */
    public static WrkAttAttachment fromProto(PB_Attachment att) {
        if (att == null) {
            return null;
        }
        WrkAttAttachment wrkAttAttachment = new WrkAttAttachment();
        wrkAttAttachment.id = (att.id != null) ? att.id : 0;
        wrkAttAttachment.type = (att.type != null) ? att.type : 0;
        wrkAttAttachment.size = (att.size != null) ? att.size : 0;
        wrkAttAttachment.name = att.name;
        if (att.value != null) {
            // The byte content is decoded with the platform default charset, since no charset is
            // passed to the String constructor.
            wrkAttAttachment.value = new String(att.value.toByteArray());
        }
        if (att.typeinfo != null) {
            wrkAttAttachment.typeInfo = new String(att.typeinfo.toByteArray());
        }
        return wrkAttAttachment;
    }
}
