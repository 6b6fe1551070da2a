/*
 * Base value object for contact data, identified by its server id, that can be written to and read
 * from an Android Parcel. Equality, hashing and ordering all use only serverId. Sorting a list of
 * these puts the largest serverId first.
 */
package com.garsadex.pocket.roster.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 联系人vo基类
 */
public class BaseContactVo implements Parcelable, Comparable {
	
	/** 服务器上的id */
	public long serverId;

	/** 创建者 */
	public Contact createBy;

	/** 创建者的id */
	public long createdById;

	protected BaseContactVo() {
	    super();
    }

    /**
     * Reads fields in the same order writeToParcel writes them (serverId, createBy, createdById);
     * changing either side alone corrupts the data read back.
     */
    protected BaseContactVo(Parcel in) {
		this.serverId = in.readLong();
		this.createBy = in.readParcelable(Contact.class.getClassLoader());
		this.createdById = in.readLong();
	}

	/** 创建者id为空时不设置 */
	protected BaseContactVo(long serverId, String createdById) {
		this.serverId = serverId;
		// A null or empty createdById leaves the field at 0; non-numeric text makes Long.parseLong
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(createdById)) {
			this.createdById = Long.parseLong(createdById);
		}
	}

	protected BaseContactVo(long serverId, long createdById) {
		this.serverId = serverId;
		this.createdById = createdById;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(serverId);
		dest.writeParcelable(createBy, flags);
		dest.writeLong(createdById);
	}

	/**
	 * baseVo, 只通过serverId来判断两个对象是否相等
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Requires the exact same class, so two different subclasses with equal serverId are not
		// equal.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

        BaseContactVo baseVo = (BaseContactVo) o;
		if (serverId == baseVo.serverId) {
			return true;
		}

		return false;
	}

	/** 保留父类中的equals方法，*/
	public boolean baseEquals(Object o) {
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit serverId into 32 bits, matching equals, which also uses only serverId.
		return (int) (serverId ^ (serverId >>> 32));
	}

	@Override
	public String toString() {
		return "BaseVo{" +
				"serverId=" + serverId +
				", createBy=" + createBy +
				", createdById=" + createdById +
				'}';
	}

	/** 通过serverId作为唯一标识来进行大小排序. 默认serverId越大越排在前面 */
	public int compareByServerId(BaseContactVo other) {
		// Descending order: serverId 9 against 5 returns -1, so 9 sorts before 5.
		if (this == other || equals(other)) {
            return 0;
        } else if (serverId > other.serverId) {
            return -1;
        } else {
            return 1;
        }
	}

    @Override
    public int compareTo(Object another) {
        return compareByServerId((BaseContactVo)another);
    }
}
