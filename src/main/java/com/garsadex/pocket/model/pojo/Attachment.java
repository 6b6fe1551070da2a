/*
 * Carries one attachment's name, type, sizes and two byte payloads, and can travel both as an
 * Android Parcel and through Java serialization; toNew copies it into the common pojo Attachment.
 * The Parcel constructor and writeToParcel read and write the same fields in the same order, as do
 * readObject and writeObject.
 */
package com.garsadex.pocket.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.Serializable;

public class Attachment implements Parcelable, Serializable {
	private static final long serialVersionUID = -5860253237682997279L;

	/**
	 * attachId and byteSize are transient, so only the explicit writes in writeObject carry them
	 * through Java serialization.
	 */
	public transient long attachId;
	public String attachName;
	public int attachType;
	public long attachSize;
	public byte[] attachValue;
	public byte[] attachInfo;
	public transient long byteSize;

	// 分享类型
	public static final int ATTACH_TYPE_FILE = 10000;
	// 附言分享（无实际文件）
	public static final int ATTACH_TYPE_TEXT = 10001;

	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
		public Attachment createFromParcel(Parcel in) {
			return new Attachment(in);
		}

		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};

	public Attachment() {

	}

	public Attachment(Parcel in) {
		attachId = in.readLong();
		attachName = in.readString();
		attachType = in.readInt();
		attachSize = in.readLong();
		// A length of zero leaves the array null, so an empty array written by writeToParcel comes
		// back as null.
		int valueLen = in.readInt();
		if (valueLen > 0) {
			attachValue = new byte[valueLen];
			in.readByteArray(attachValue);
		}
		int infoLen = in.readInt();
		if (infoLen > 0) {
			attachInfo = new byte[infoLen];
			in.readByteArray(attachInfo);
		}
		byteSize = in.readLong();
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		attachId = in.readLong();
		attachName = in.readUTF();
		attachType = in.readInt();
		attachSize = in.readLong();
		byteSize = in.readLong();
	}

	/**
	 * defaultWriteObject covers the non-transient fields, the byte arrays included; the five
	 * explicit values follow in the order readObject reads them.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeLong(attachId);
		out.writeUTF(attachName);
		out.writeInt(attachType);
		out.writeLong(attachSize);
		out.writeLong(byteSize);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(attachId);
		dest.writeString(attachName);
		dest.writeInt(attachType);
		dest.writeLong(attachSize);
		dest.writeInt(attachValue == null ? 0 : attachValue.length);
		if (attachValue != null && attachValue.length > 0) {
			dest.writeByteArray(attachValue);
		}
		dest.writeInt(attachInfo == null ? 0 : attachInfo.length);
		if (attachInfo != null && attachInfo.length > 0) {
			dest.writeByteArray(attachInfo);
		}
		dest.writeLong(byteSize);
	}

	@Override
	public boolean equals(Object o) {
		// Non-attachments and attachments lacking attachValue fall back to identity comparison.
		if (o == null || !(o instanceof Attachment)) {
			return super.equals(o);
		}
		Attachment other = (Attachment) o;
		if (this.attachValue == null || other.attachValue == null) {
			return super.equals(o);
		}
		try {
			// Two attachments are equal when their attachValue bytes decode, in the platform
			// charset, to the same text, whatever their names or ids.
			return (new String(attachValue)).equals(new String(other.attachValue));
		} catch (Exception e) {
			e.printStackTrace();
			return super.equals(o);
		}
	}

	public com.garsadex.pocket.common.pojo.Attachment toNew(){
		com.garsadex.pocket.common.pojo.Attachment  attachment = new com.garsadex.pocket.common.pojo.Attachment();
		attachment.attachId = attachId;
		attachment.attachName = attachName;
		attachment.attachType = attachType;
		attachment.attachSize = attachSize;
		// The byte arrays are shared with the new object, not copied.
		attachment.attachValue = attachValue;
		attachment.attachInfo = attachInfo;
		attachment.byteSize = byteSize;
		return attachment;
	}
}
