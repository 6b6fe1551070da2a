/*
 * Holds one schedule, built from PB_PwBase by fromPb, from local values by create, or from a
 * Parcel. Two field pairs are aliases. setServerId writes id and serverId together. setMembers
 * copies the list once and points both members and persons at that one copy. Both pairs stay in
 * step only when updated through these setters. Member and viewer IDs are resolved into Contact
 * objects through ContactService.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.protobuf.PB_PwBase;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 一个排班: 类型, 人员, 可查看人, 打卡地点与偏差.
 * id 与 serverId 都是排班的服务端ID, persons 与 members 为同一人员列表 (不同调用方的叫法).
 */
public class PwBaseVo implements Parcelable {

	public long serverId;
	public long id;
	public String name;
	public int type; // PB_PwType: 0 周, 1 月
	public int version;
	public List<Contact> members = new ArrayList<Contact>();
	/**
	 * Starts as the very same list object as members; assigning either field directly ends the
	 * sharing.
	 */
	public List<Contact> persons = members;
	public List<Contact> viewers = new ArrayList<Contact>();
	public PwPosition position; // 打卡地点
	public double offset; // 打卡偏差 (米)
	public long lastEndTime; // 最后一个排班记录的结束时间, 0 为没有

	public PwBaseVo() {
	}

	public static PwBaseVo create(int type, PwPosition position, List<Contact> members) {
		PwBaseVo vo = new PwBaseVo();
		vo.type = type;
		vo.position = position;
		vo.setMembers(members);
		return vo;
	}

	public static PwBaseVo fromPb(PB_PwBase pb) {
		if (pb == null) return null;
		PwBaseVo vo = new PwBaseVo();
		// Absent protocol fields default to zero; for example, a missing deviation gives an offset
		// of 0 metres.
		vo.setServerId(pb.b_id != null ? pb.b_id : 0);
		vo.type = pb.type != null ? pb.type : 0;
		vo.version = pb.version != null ? pb.version : 0;
		vo.offset = pb.deviation != null ? pb.deviation : 0;
		vo.lastEndTime = pb.date != null ? pb.date : 0;
		// The position is set only when PwPosition.isValidLocation accepts gps_location; otherwise
		// it stays null.
		if (PwPosition.isValidLocation(pb.gps_location)) {
			vo.position = PwPosition.fromPbPoint(pb.gps_location.point);
		}
		// IDs pass through a HashSet, so duplicate IDs collapse before the contact lookup.
		if (pb.pids != null) vo.setMembers(ContactService.getContactsByIds(new HashSet<Long>(pb.pids)));
		if (pb.look_up_pids != null) vo.viewers = ContactService.getContactsByIds(new HashSet<Long>(pb.look_up_pids));
		return vo;
	}

	/** 排班中各人员的ID, 顺序同协议. */
	public static List<Long> collectOffsets(PB_PwBase pb) {
		// Returns a new list that keeps duplicates. It is empty when pb or its pids are null.
		List<Long> ids = new ArrayList<Long>();
		if (pb != null && pb.pids != null) ids.addAll(pb.pids);
		return ids;
	}

	public void setServerId(long serverId) {
		this.serverId = this.id = serverId;
	}

	public void setMembers(List<Contact> list) {
		members = persons = list != null ? new ArrayList<Contact>(list) : new ArrayList<Contact>();
	}

	/** 还没有任何排班时间. */
	public boolean hasNoPwTime() {
		return lastEndTime <= 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Only one long is written for
	 * the ID, and setServerId restores both id and serverId from it.
	 */
	protected PwBaseVo(Parcel in) {
		setServerId(in.readLong());
		name = in.readString();
		type = in.readInt();
		version = in.readInt();
		List<Contact> list = new ArrayList<Contact>();
		in.readTypedList(list, Contact.CREATOR);
		setMembers(list);
		// Viewers are read into the list created when the field was initialised.
		in.readTypedList(viewers, Contact.CREATOR);
		position = in.readParcelable(PwPosition.class.getClassLoader());
		offset = in.readDouble();
		lastEndTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(serverId);
		dest.writeString(name);
		dest.writeInt(type);
		dest.writeInt(version);
		dest.writeTypedList(members);
		dest.writeTypedList(viewers);
		dest.writeParcelable(position, flags);
		dest.writeDouble(offset);
		dest.writeLong(lastEndTime);
	}

	public static final Creator<PwBaseVo> CREATOR = new Creator<PwBaseVo>() {
		public PwBaseVo createFromParcel(Parcel source) {
			return new PwBaseVo(source);
		}

		public PwBaseVo[] newArray(int size) {
			return new PwBaseVo[size];
		}
	};
}
