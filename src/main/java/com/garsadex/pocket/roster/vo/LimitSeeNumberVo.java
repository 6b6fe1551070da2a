/*
 * Represents one visibility permission record: which person or group it applies to and which
 * people and groups may see it. fromPermit and fromPermitList convert protobuf permits into these
 * objects. The Vo annotations pair each id field with the model field that has the same key. The
 * Parcel methods carry the whole object, including resolved models, between components.
 */
package com.garsadex.pocket.roster.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.vo.annotation.VoModels;
import com.garsadex.pocket.common.vo.annotation.VoSids;
import com.garsadex.pocket.protobuf.PB_RstPermit;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;
import java.util.List;

/** 权限vo */
public class LimitSeeNumberVo implements Parcelable {
	/** 一条数据的唯一id */
	public long recordId;

	public int type;

	/**
	 * The key "pid" and type 1 link this id to the contact field; "gid" and type 3 link gid to
	 * group, and likewise for the list fields.
	 */
	@VoSids(key = "pid", type = 1)
	public Long pid;

	@VoSids(key = "gid", type = 3)
	public Long gid;

	@VoSids(key = "canSeePids", type = 1)
	public List<Long> canSeePids;

	@VoSids(key = "canSeeGids", type = 3)
	public List<Long> canSeeGids;

	public long createTime;

	public long modifyTime;

	@VoModels(key = "pid", type = 1)
	public Contact contact;

	@VoModels(key = "gid", type = 3)
	public Group group;

	@VoModels(key = "canSeePids", type = 1)
	public List<Contact> canSeeContacts;

	@VoModels(key = "canSeeGids", type = 3)
	public List<Group> canSeeGroups;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the Parcel constructor's read order exactly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.recordId);
		dest.writeInt(this.type);
		// writeValue allows the boxed Long to be null, and readValue restores it as null.
		dest.writeValue(this.pid);
		dest.writeValue(this.gid);
		dest.writeList(this.canSeePids);
		dest.writeList(this.canSeeGids);
		dest.writeLong(this.createTime);
		dest.writeLong(this.modifyTime);
		dest.writeParcelable(this.contact, flags);
		dest.writeParcelable(this.group, flags);
		dest.writeTypedList(this.canSeeContacts);
		dest.writeTypedList(this.canSeeGroups);
	}

	public LimitSeeNumberVo() {
	}

	protected LimitSeeNumberVo(Parcel in) {
		this.recordId = in.readLong();
		this.type = in.readInt();
		this.pid = (Long) in.readValue(Long.class.getClassLoader());
		this.gid = (Long) in.readValue(Long.class.getClassLoader());
		this.canSeePids = new ArrayList<Long>();
		in.readList(this.canSeePids, Long.class.getClassLoader());
		this.canSeeGids = new ArrayList<Long>();
		in.readList(this.canSeeGids, Long.class.getClassLoader());
		this.createTime = in.readLong();
		this.modifyTime = in.readLong();
		this.contact = in.readParcelable(Contact.class.getClassLoader());
		this.group = in.readParcelable(Group.class.getClassLoader());
		this.canSeeContacts = in.createTypedArrayList(Contact.CREATOR);
		this.canSeeGroups = in.createTypedArrayList(Group.CREATOR);
	}

	/**
	 * 用列表转换
	 */
	public static List<LimitSeeNumberVo> fromPermitList(List<PB_RstPermit> rstPermits) {
		// A null or empty input returns null, not an empty list.
		List<LimitSeeNumberVo> rst = null;
		if (rstPermits != null && rstPermits.size() > 0) {
			rst = new ArrayList<LimitSeeNumberVo>();
			for (PB_RstPermit permit : rstPermits) {
				// Null permits are skipped.
				LimitSeeNumberVo vo = fromPermit(permit);
				if (vo != null) {
					rst.add(vo);
				}
			}
		}
		return rst;
	}

	/**
	 * 单个转换
	 */
	public static LimitSeeNumberVo fromPermit(PB_RstPermit rstPermit) {
		LimitSeeNumberVo result = null;
		if (rstPermit == null) {
			return result;
		}
		result = new LimitSeeNumberVo();
		if (rstPermit.id != null) {
			result.recordId = rstPermit.id;
		}
		// Example: type 1 becomes 2, type 3 becomes 1, and a null type leaves 0.
		if (rstPermit.type != null) {
			// 权限类型1转为2，其余转为1
			result.type = rstPermit.type.intValue() == 1 ? 2 : 1;
		}
		if (rstPermit.pid != null) {
			result.pid = rstPermit.pid;
		}
		if (rstPermit.gid != null) {
			result.gid = rstPermit.gid;
		}

		// The id lists are assigned by reference from the permit and may be null.
		result.canSeePids = rstPermit.pids;
		result.canSeeGids = rstPermit.gids;
		// A missing time leaves the field at 0.
		if (rstPermit.create_time != null) {
			result.createTime = rstPermit.create_time;
		}
		if (rstPermit.moidfy_time != null) {
			result.modifyTime = rstPermit.moidfy_time;
		}
		return result;
	}

	/**
	 * Delegates to the Parcel constructor, so field order is defined there.
	 */
	public static final Creator<LimitSeeNumberVo> CREATOR = new Creator<LimitSeeNumberVo>() {
		@Override
		public LimitSeeNumberVo createFromParcel(Parcel source) {
			return new LimitSeeNumberVo(source);
		}

		@Override
		public LimitSeeNumberVo[] newArray(int size) {
			return new LimitSeeNumberVo[size];
		}
	};
}
