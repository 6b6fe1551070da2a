/*
 * Attachment holding a server id, name, type, size, optional raw bytes, a hash string and a local
 * path, passed between Android components as a Parcel and also Java-serializable. Equality and the
 * int hash depend only on the byte content, so attachments with the same bytes compare equal
 * whatever their names or ids. The nested RichAttachmentType maps the integer codes 10000 and
 * 10001 to FILE and TXT.
 */
package com.garsadex.pocket.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class RichAttachment implements Parcelable, Serializable {
	private static final int TYPE_FILE = 10000;
	private static final int TYPE_TXT = 10001;
	private static final long serialVersionUID = -5286920469764914486L;
	public long serverId;
	public String name;
	public RichAttachmentType type;

	public long size;

	public byte[] value;

	/*
	 * value的hash值
	 */
	public String hashCode;

	/**
	 * 文件的本地地址
	 */
	public String filePath;
	
	public String typeInfo;

	public RichAttachment() {

	}

	public RichAttachment(long serverId, String name, RichAttachmentType type, long size, byte[] value) {
		super();
		this.serverId = serverId;
		this.name = name;
		this.type = type;
		this.size = size;
		this.value = value;
	}

	public RichAttachment(long serverId, String name, RichAttachmentType type, long size, byte[] value, String hashCode, String filePath) {
		super();
		this.serverId = serverId;
		this.name = name;
		this.type = type;
		this.size = size;
		this.value = value;
		this.hashCode = hashCode;
		this.filePath = filePath;
	}

	/**
	 * Mirrors writeToParcel field by field; a length of zero, written for a null or empty array,
	 * leaves value null, so an empty array comes back as null.
	 */
	public RichAttachment(Parcel in) {
		serverId = in.readLong();
		name = in.readString();
		type = (RichAttachmentType) in.readSerializable();
		size = in.readLong();
		int length = in.readInt();
		if (length > 0) {
			value = new byte[length];
			in.readByteArray(value);
		}
		hashCode = in.readString();
		filePath = in.readString();
		typeInfo = in.readString();
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RichAttachmentType getType() {
		return type;
	}

	/**
	 * Takes the integer code, not the enum: setType(10001) gives TXT, while setType(5) or any
	 * other code gives FILE.
	 */
	public void setType(int type) {
		this.type = RichAttachmentType.valueOf(type);
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public byte[] getValue() {
		return value;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * hashCode
	 * 
	 * @return the hash
	 */
	public String getHashCode() {
		return hashCode;
	}

	/**
	 * @param hash
	 *            the hash to set
	 */
	public void setHashCode(String hash) {
		this.hashCode = hash;
	}

	/**
	 * 获取 本地文件地址
	 * 
	 * @return filePath 本地文件地址
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 设置 本地文件地址
	 * 
	 * @param filePath
	 *            文件本地地址
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(serverId);
		// Null strings are written as empty, so after a round trip name, hashCode, filePath and
		// typeInfo are "" rather than null.
		dest.writeString(name == null ? "" : name);
		dest.writeSerializable(type);
		dest.writeLong(size);
		// The length goes out first so the reader can size the array before readByteArray fills
		// it; the bytes are skipped when the length is zero.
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

	public static final Parcelable.Creator<RichAttachment> CREATOR = new Parcelable.Creator<RichAttachment>() {

		@Override
		public RichAttachment createFromParcel(Parcel source) {
			return new RichAttachment(source);
		}

		@Override
		public RichAttachment[] newArray(int size) {
			return new RichAttachment[size];
		}

	};

	public static enum RichAttachmentType {

		FILE(10000), TXT(10001);

		private int value;

		private RichAttachmentType(int value) {
			this.value = value;
		}

		public static RichAttachmentType valueOf(int value) {
			switch (value) {
			case 10000:
				return FILE;
			case 10001:
				return TXT;
			default:
				return FILE;
			}
		}

		public int value() {
			return this.value;
		}
	}

	/**
	 * Hashes only the bytes: with value null, Arrays.hashCode gives 0 and the result is 31 * 1 + 0
	 * = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(value);
		return result;
	}

	/**
	 * Compares only value, so two attachments with different names but the same bytes, or both
	 * with null bytes, are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		RichAttachment other = (RichAttachment) obj;
		if (!Arrays.equals(value, other.value)) return false;
		return true;
	}
}
