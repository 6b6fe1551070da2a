/*
 * Describes a contact group for selection screens and carries it through Parcels. The nested
 * factory builds instances from a network member list, a legwork line, or group statistics lines.
 * Equality uses only groupId. Factory methods fill only the fields their source provides, so unset
 * fields keep Java defaults: 0, null or false.
 */
package com.garsadex.pocket.roster.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.legwork.vo.LegWorkCCGroupLineVo;
import com.garsadex.pocket.roster.net.MemberListResult;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.subscribe.vo.GroupStatisticsLineVo;

import java.util.ArrayList;
import java.util.List;

/** 联系人组vo */
public class DepartChooseGroup implements Parcelable {
	/**
	 * 分组ID
	 */
	public long groupId;

	/**
	 * 分组的人数，非共用
	 */
	public int memberCount;

	/**
	 * 分组名称
	 */
	public String groupName;
	/**
	 * 分组是否已被删除
	 */
	public boolean deleted;

	public DepartChooseGroup() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// The read order in CREATOR must match this order.
		parcel.writeLong(groupId);
		parcel.writeString(groupName);
		parcel.writeInt(memberCount);
		// The boolean is stored as an int; CREATOR turns any nonzero value back into true.
		parcel.writeInt(deleted ? 1 : 0);
	}

	public static final Creator<DepartChooseGroup> CREATOR = new Creator<DepartChooseGroup>() {
		@Override
		public DepartChooseGroup createFromParcel(Parcel parcel) {
			DepartChooseGroup departGroup = new DepartChooseGroup();
			departGroup.groupId = parcel.readLong();
			departGroup.groupName = parcel.readString();
			departGroup.memberCount = parcel.readInt();
			departGroup.deleted = parcel.readInt() != 0;
			return departGroup;
		}

		@Override
		public DepartChooseGroup[] newArray(int i) {
			return new DepartChooseGroup[i];
		}
	};

	@Override
	public boolean equals(Object o) {
		// Two groups are equal when groupId matches. Any other object type falls back to identity
		// comparison.
		if (o instanceof DepartChooseGroup) {
			DepartChooseGroup dest = (DepartChooseGroup) o;
			return groupId == dest.groupId;
		} else {
			return super.equals(o);
		}
	}

	@Override
	public String toString() {
		return "[groupname:" + groupName + "]";
	}

	/** 部门选人对象工厂 */
	public static class DepartGroupFactory {

		/**
		 * 根据网络获取到的分组信息生成对应的<code>DepartChooseGroup</code>对象.
		 * @param netGroups 网络数据.
		 * @return 如果传入的参数为null,则返回null,否则返回相应数据.
		 */
		public static List<DepartChooseGroup> fromNetGroups(MemberListResult netGroups) {
			// A null result gives null, but a null items list gives an empty list.
			if (netGroups == null) {
				return null;
			}
			List<DepartChooseGroup> rets = new ArrayList<DepartChooseGroup>();
			if (netGroups.items != null) {
				for (MemberListResult.MemberItem item : netGroups.items) {
					DepartChooseGroup departGroup = new DepartChooseGroup();
					GroupService2 service2 = new GroupService2();
					// Each item is looked up through a new GroupService2. Items whose group is not
					// found are dropped, so the output may be shorter than items.
					Group group = service2.getGroup(item.gid);
					if (group != null){
					departGroup.groupId = item.gid;
					departGroup.groupName = group.name;
					// memberCount takes the item's type value.
					departGroup.memberCount = item.type;
						rets.add(departGroup);
				}
				}
			}
			return rets;
		}

		/**
		 * 通过传入的<code>LegWorkCCGroupLineVo</code>数据组装一个<code>DepartChooseGroup</code>对象.
		 */
		public static DepartChooseGroup fromLegWorkLine(LegWorkCCGroupLineVo ccLine) {
			DepartChooseGroup group = new DepartChooseGroup();
			// A null line still returns a new object with id 0, a null name and deleted false.
			if (ccLine != null) {
				group.groupName = ccLine.groupName;
				group.groupId = ccLine.groupId;
				group.memberCount = ccLine.groupType;
				group.deleted = ccLine.unresolved;
			}
			return group;
		}

		/***
		 * 通过群组统计信息得到一组群组
		 */
		public static ArrayList<DepartChooseGroup> fromStatisticsLines(List<GroupStatisticsLineVo> statisticsLines) {
			ArrayList<DepartChooseGroup> groups = new ArrayList<DepartChooseGroup>();
			for (GroupStatisticsLineVo line : statisticsLines) {
				DepartChooseGroup group = fromStatisticsLine(line);
				if (group != null)
					groups.add(group);
			}
			return groups;
		}

		/**
		 * 通过群组统计信息得到一个群组
		 */
		public static DepartChooseGroup fromStatisticsLine(GroupStatisticsLineVo statisticsLine) {
			DepartChooseGroup group = new DepartChooseGroup();
			// A line without a group returns a default object rather than null.
			if (statisticsLine != null && statisticsLine.group != null) {
				group.groupName = statisticsLine.group.name;
				group.groupId = statisticsLine.groupId;
				// The count is cast to int.
				group.memberCount = (int) statisticsLine.count;
				// deleted is true only when the group's isDelete equals IsDelete.YES.
				group.deleted = statisticsLine.group == null ? true : statisticsLine.group.isDelete == IsDelete.YES ? true
						: false;
			}
			return group;
		}
	}
}
