/*
 * Holds a schedule ready for display, with its people, groups and customers resolved, and can be
 * sent through a Parcel. fromSchedules takes raw Schedule records plus lookup lists of contacts,
 * groups and customer lines. For each record it resolves the ids into objects and passes them to
 * the full constructor. Each resolved field stays null when its id list or lookup list is null.
 */
package com.garsadex.pocket.schedule.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.interfaces.Enabled;
import com.garsadex.pocket.common.interfaces.Identifiable;
import com.garsadex.pocket.common.pojo.AttachmentVO;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.filter.ContactIdFilter;
import com.garsadex.pocket.utils.filter.CustomerLineFilter;
import com.garsadex.pocket.utils.filter.GroupFilter;

import java.util.ArrayList;
import java.util.List;

public class ScheduleVo implements Parcelable, Identifiable, Enabled {

	public AttachmentVO attachment;

	public long scheduleId;

	public int version;
	/** 下一次日程时间 */
	public long nextTime;
	/** 上一次日程时间 */
	public long lastTime;
	/**
	 * 重复模式
	 */
	public int repeatType;
	/**
	 * 重复频率
	 */
	public int repeatFrequency;
	/**
	 * 重复天数
	 */
	public List<Integer> repeatDays;
	/**
	 * 重复结束时间
	 */
	public long repeatEndTime;
	public boolean valid;
	/** 关联的客户 */
	public List<CustomerLineVo> customers;

	public List<Contact> contacts;

	public List<Group> groups;

	public int quitStatus;
	/**
	 * 客户列表
	 */
	public List<Long> customerIds;

	public Contact creator;
	/**
	 * 安排人
	 */
	public Contact assignee;
	/**
	 * 分享组
	 */
	public Group assigneeGroup;

	public int readState;// 已读状态

	public ScheduleVo() {

	}

	/**
	 * Copies the scalar and id-list fields from the Schedule. The resolved objects come from the
	 * caller, normally fromSchedules.
	 */
	public ScheduleVo(Schedule schedule, List<Contact> contacts, List<Group> groups,
			Contact creator, Contact assignee, Group assigneeGroup,
			List<CustomerLineVo> customers) {
		this.scheduleId = schedule.serverId;
		this.version = schedule.version;
		// Attachments are converted by AttachmentVO.fromAttachments rather than stored raw.
		this.attachment = AttachmentVO.fromAttachments(schedule.attachments);
		this.nextTime = schedule.nextScheduleTime;
		this.lastTime = schedule.lastScheduleTime;
		this.valid = schedule.valid;
		this.contacts = contacts;
		this.groups = groups;
		this.repeatType = schedule.repeatType;
		this.repeatFrequency = schedule.repeatFrequency;
		this.repeatDays = schedule.repeatWeekdays;
		this.repeatEndTime = schedule.repeatEndTime;
		this.creator = creator;
		this.quitStatus = schedule.quitStatus;
		this.assignee = assignee;
		this.assigneeGroup = assigneeGroup;
		this.customerIds = schedule.relateIds;
		this.customers = customers;
		this.readState = schedule.readState;
	}

	/**
	 * Field order here must match writeToParcel exactly. Adding, removing or reordering a field on
	 * only one side shifts every later read.
	 */
	protected ScheduleVo(Parcel in) {
		this.scheduleId = in.readLong();
		this.version = in.readInt();
		this.attachment = in.readParcelable(AttachmentVO.class.getClassLoader());
		this.nextTime = in.readLong();
		this.lastTime = in.readLong();
		this.valid = in.readByte() != 0;
		this.contacts = in.createTypedArrayList(Contact.CREATOR);
		this.groups = in.createTypedArrayList(Group.CREATOR);
		this.repeatType = in.readInt();
		this.repeatFrequency = in.readInt();
		this.repeatDays = in.readArrayList(Integer.class.getClassLoader());
		this.repeatEndTime = in.readLong();
		this.creator = in.readParcelable(Contact.class.getClassLoader());
		this.quitStatus = in.readInt();
		this.assignee = in.readParcelable(Contact.class.getClassLoader());
		this.assigneeGroup = in.readParcelable(Group.class.getClassLoader());
		this.customerIds = in.readArrayList(Long.class.getClassLoader());
		this.customers = in.createTypedArrayList(CustomerLineVo.CREATOR);
		this.readState = in.readInt();
	}

	public static final Creator<ScheduleVo> CREATOR = new Creator<ScheduleVo>() {
		@Override
		public ScheduleVo createFromParcel(Parcel source) {
			return new ScheduleVo(source);
		}

		@Override
		public ScheduleVo[] newArray(int size) {
			return new ScheduleVo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.scheduleId);
		dest.writeInt(this.version);
		dest.writeParcelable(this.attachment, flags);
		dest.writeLong(this.nextTime);
		dest.writeLong(this.lastTime);
		dest.writeByte((byte) (this.valid ? 1 : 0));
		dest.writeTypedList(this.contacts);
		dest.writeTypedList(this.groups);
		dest.writeInt(this.repeatType);
		dest.writeInt(this.repeatFrequency);
		// writeList is used for the boxed Integer and Long id lists, which readArrayList reads
		// back. The Parcelable lists go through writeTypedList and createTypedArrayList.
		dest.writeList(this.repeatDays);
		dest.writeLong(this.repeatEndTime);
		dest.writeParcelable(this.creator, flags);
		dest.writeInt(this.quitStatus);
		dest.writeParcelable(this.assignee, flags);
		dest.writeParcelable(this.assigneeGroup, flags);
		dest.writeList(this.customerIds);
		dest.writeTypedList(this.customers);
		dest.writeInt(readState);
	}

	/**
	 * Returns null if schedules is null and skips null entries. Three filter objects are reused
	 * across all records, and each find first sets the filter's id field.
	 */
	public static List<ScheduleVo> fromSchedules(List<Schedule> schedules, List<Contact> contacts,
			List<Group> groups, List<CustomerLineVo> customers) {
		List<ScheduleVo> scheduleVos = null;
		if (schedules != null) {
			scheduleVos = new ArrayList<ScheduleVo>();
			ContactIdFilter ccFilter = new ContactIdFilter();
			GroupFilter groupFilter = new GroupFilter();
			CustomerLineFilter customerFilter = new CustomerLineFilter();
			for (Schedule s : schedules) {
				if (s == null) {
					continue;
				}
				List<Contact> participators = null;
				Contact creator = null, owner = null;
				List<Group> sharedStaffs = null;
				List<CustomerLineVo> customerList = null;
				Group owenrGroup = null;
				if (contacts != null) {
					// If createdBy cannot be parsed as a long, the exception is swallowed and
					// creator stays null.
					try { // creator
						if (s.createdBy != null) {
							// createdBy is stored as a string, so it is parsed before matching
							// against contact ids.
							ccFilter.contactId = Long.parseLong(s.createdBy);
							creator = CollectionUtils2.find(contacts, ccFilter);
						}
					} catch (Exception e) {
						// ignore
					}
					// participator
					if (s.participantIds != null) {
						// The owner is found only if ownerId also appears in participantIds. For
						// example, participantIds [5, 7] with ownerId 7 give participators
						// [contact 5] and owner contact 7. If ownerId is 9, owner stays null.
						participators = new ArrayList<Contact>();
						for (Long pid : s.participantIds) {
							if (pid == null) {
								continue;
							}
							ccFilter.contactId = pid;
							Contact contact = CollectionUtils2.find(contacts, ccFilter);
							// Ids with no matching contact are dropped silently.
							if (contact != null) {
								// the owner is kept apart from the participators
								if (s.ownerId != null && s.ownerId.longValue() == pid.longValue()) {
									owner = contact;
								} else {
									participators.add(contact);
								}
							}
						}
					}

				}
				// group
				if (groups != null && s.sharerIds != null) {
					// Works like the owner split above. A sharer id equal to remindId becomes
					// owenrGroup, and the rest become shared groups. For sharerIds [3, 4] with
					// remindId 4, the shared groups are [group 3] and owenrGroup is group 4.
					sharedStaffs = new ArrayList<Group>();
					for (Long sid : s.sharerIds) {
						if (sid == null) {
							continue;
						}
						groupFilter.groupId = sid;
						Group shareStaff = CollectionUtils2.find(groups, groupFilter);
						if (shareStaff != null) {
							// the group matching remindId is kept apart from the shared groups
							if (s.remindId == null || s.remindId.longValue() != sid.longValue()) {
								sharedStaffs.add(shareStaff);
							} else {
								owenrGroup = shareStaff;
							}
						}
					}
				}
				// customer
				if (customers != null && s.relateIds != null) {
					// Customer ids with no matching line are dropped, so customerList can be
					// shorter than relateIds.
					customerList = new ArrayList<CustomerLineVo>();
					for (Long cid : s.relateIds) {
						if (cid == null) {
							continue;
						}
						customerFilter.customerId = cid;
						CustomerLineVo c = CollectionUtils2.find(customers, customerFilter);
						if (c != null) {
							customerList.add(c);
						}
					}
				}

				ScheduleVo scheduleVo = new ScheduleVo(s, participators, sharedStaffs, creator,
						owner, owenrGroup, customerList);
				scheduleVos.add(scheduleVo);
			}
		}
		return scheduleVos;
	}

	@Override
	public boolean equals(Object o) {
		// Two instances are equal when they have the same scheduleId, whatever their other fields
		// hold.
		return o != null && o instanceof ScheduleVo
				&& this.scheduleId == ((ScheduleVo) o).scheduleId;
	}

	@Override
	public Long getId() {
		// A scheduleId of 0 is reported as no id (null).
		return scheduleId != 0 ? scheduleId : null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

}
