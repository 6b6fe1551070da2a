/*
 * Converts schedules between the local Schedule entity and protobuf messages, and builds
 * id/version summaries. fromSdInfoWithCallback copies only the non-null protobuf fields onto a new
 * Schedule and then notifies an optional EntityCallback. toSdInfo does the reverse and leaves some
 * optional fields unset when they hold zero. toVersionInfosWithRemoved produces TypedIdItem
 * summaries in the shape that toSdVsInfoList turns into PB_SdVsInfo messages, and every list
 * method returns null rather than an empty list for null input.
 */
package com.garsadex.pocket.schedule.transform;

import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SdInfo;
import com.garsadex.pocket.protobuf.PB_SdVsInfo;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.pojo.TypedIdItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/***
 * 
 * 日程实体类的transform 
 * 
 */
public class ScheduleTransform {

	public static List<PB_SdVsInfo> toSdVsInfoList(Iterable<TypedIdItem> vInfos) {
		List<PB_SdVsInfo> ret = null;
		if (vInfos != null) {
			ret = new ArrayList<PB_SdVsInfo>();
			for (TypedIdItem e : vInfos) {
				PB_SdVsInfo items = new PB_SdVsInfo();
				items.sid = e.serverId;
				items.version = e.version;
				// extraId holds the schedule time, which toVersionInfosWithRemoved sets to the
				// next time for valid schedules and the last time otherwise.
				items.schedule_time = e.extraId;
				// A null checked stays null; true maps to 1 and false to 0.
				if (e.checked != null) {
					items.valid = e.checked ? 1 : 0;
				} else {
					items.valid = null;
				}
				ret.add(items);
			}
		}
		return ret;
	}

	public static List<Schedule> fromSdInfoList(List<PB_SdInfo> pbSds, EntityCallback callback) {
		List<Schedule> ret = null;
		if (pbSds != null) {
			ret = new ArrayList<Schedule>();
			for (PB_SdInfo pbSd : pbSds) {
				// A null element becomes a null entry, since fromSdInfoWithCallback returns null
				// for null input.
				ret.add(fromSdInfoWithCallback(pbSd, callback));
			}
		}
		return ret;
	}

	public static Schedule fromSdInfo(PB_SdInfo PBsd) {
		return fromSdInfoWithCallback(PBsd, null);
	}

	public static Schedule fromSdInfoWithCallback(PB_SdInfo PBsd, EntityCallback callback) {
		Schedule sd = null;
		// Scalar fields whose protobuf value is null keep the Schedule defaults, while
		// participantIds, remindGids, repeatWeekdays and relateIds are copied directly even when
		// null.
		if (PBsd != null) {
			sd = new Schedule();
			sd.attachments = AttachmentConverter.fromPbAttachments(PBsd.contents);
			if (PBsd.sid != null) {
				sd.serverId = PBsd.sid;
			}
			if (PBsd.begin_time != null) {
				sd.beginTime = PBsd.begin_time;
			}
			if (PBsd.end_time != null) {
				sd.endTime = PBsd.end_time;
			}
			// 提醒时间
			if (PBsd.awoke_time != null) {
				sd.remindTime = PBsd.awoke_time;
			}

			// 重复类型
			if (PBsd.repeat_type != null) {
				sd.repeatType = PBsd.repeat_type;
			}
			// 频率
			if (PBsd.repeat_frequency != null) {
				sd.repeatFrequency = PBsd.repeat_frequency;
			}
			// 重复结束时间
			if (PBsd.repeat_end_time != null) {
				sd.repeatEndTime = PBsd.repeat_end_time;
			}
			// 最后提醒
			if (PBsd.last_awoke_time != null) {
				sd.lastAwokeTime = PBsd.last_awoke_time;
			}
			// 提醒pids

			sd.participantIds = PBsd.awoke_pids;
			// 關聯Id
			if (PBsd.relate_id != null) {

				sd.relateServerId = PBsd.relate_id;
			}
			// 關聯模块
			if (PBsd.relate_module != null) {
				sd.relateModule = PBsd.relate_module;
			}
			// 版本
			if (PBsd.version != null) {
				sd.version = PBsd.version;
			}
			// 创建时间

			if (PBsd.create_time != null) {
				sd.createdTime = PBsd.create_time;
			}
			sd.createdBy = (PBsd.create_pid) + "";
			sd.remindGids = PBsd.awoke_gids;

			if (PBsd.last_schedule_time != null) {
				sd.lastScheduleTime = PBsd.last_schedule_time;
			}
			// Validity comes from next_schedule_time: if present, the schedule is valid with that
			// time; if absent, it is invalid with time 0.
			if (PBsd.next_schedule_time != null) {
				sd.nextScheduleTime = PBsd.next_schedule_time;
				sd.valid = true;
			} else {
				sd.nextScheduleTime = 0;
				sd.valid = false;
			}
			// 重复天数
			sd.repeatWeekdays = PBsd.repeat_days;
			// 状态 离职
			if (PBsd.status != null) {
				sd.quitStatus = PBsd.status;
			}
			sd.relateIds = PBsd.relate_ids;

			if (PBsd.entry_type != null) {
				sd.entryType = PBsd.entry_type;
			}
			// The callback receives the fully populated schedule, once for each converted message.
			if (callback != null) {
				callback.onConverted(sd);
			}
		}
		return sd;
	}

	public static PB_SdInfo toSdInfo(Schedule sd) {
		PB_SdInfo ret = null;
		if (sd != null) {
			ret = new PB_SdInfo();
			// A schedule without attachments is logged and yields null instead of a partial
			// message.
			if (sd.attachments == null) {
				AppLogger.error("ScheduleEntityTransform", "schedule.attachments is empty");
				ret = null;
			} else {
				ret.sid = sd.serverId;
				ret.contents = AttachmentConverter.attachmentsToPb(sd.attachments);
				ret.begin_time = sd.beginTime;
				ret.end_time = sd.endTime;
				ret.awoke_time = sd.remindTime;
				ret.repeat_type = sd.repeatType;
				ret.repeat_frequency = sd.repeatFrequency;
				ret.repeat_days = sd.repeatWeekdays;
				ret.repeat_end_time = sd.repeatEndTime;
				// last_awoke_time is always sent as 0, whatever lastAwokeTime holds.
				ret.last_awoke_time = 0L;
				ret.awoke_pids = sd.participantIds;
				ret.awoke_gids = sd.remindGids;
				// relate_id is set only when positive, and status and entry_type only when
				// non-zero; otherwise those fields stay unset in the message.
				if (sd.relateServerId > 0) {
					ret.relate_id = sd.relateServerId;
				}

				ret.relate_module = sd.relateModule;
				// 离职状态
				if (sd.quitStatus != 0) {
					ret.status = sd.quitStatus;
				}
				ret.relate_ids = sd.relateIds;
				// 入职任务
				if (sd.entryType != 0) {
					ret.entry_type = sd.entryType;
				}
			}

		}

		return ret;

	}

	// ////////////////////////////////////////////////
	// HELPERS
	// ////////////////////////////////////////////////

	public static interface EntityCallback {
		/**
		 * Called by fromSdInfoWithCallback with each converted Schedule.
		 */
		public void onConverted(Object value);
	}

	public static List<TypedIdItem> toVersionInfos(List<Schedule> currentObjs) {
		return toVersionInfosWithRemoved(currentObjs, null);
	}

	// 汇总每个日程的ID、版本号和日程时间，并为不在列表中的已删除ID补上空项
	public static List<TypedIdItem> toVersionInfosWithRemoved(List<Schedule> currentObjs, List<Long> removedServerIds) {
		List<TypedIdItem> result = null;
		if (currentObjs != null) {
			List<Long> removedIds = null;
			if (removedServerIds != null && !removedServerIds.isEmpty()) {
				// Copying into a LinkedList lets matched ids be removed without changing the
				// caller's list.
				removedIds = new LinkedList<Long>(removedServerIds);
			}
			result = new ArrayList<TypedIdItem>();
			for (Schedule s : currentObjs) {
				if (s != null) {
					if (removedIds != null) {
						// Long.valueOf selects remove(Object); a primitive argument would pick
						// remove(int) and remove by index instead.
						removedIds.remove(Long.valueOf(s.serverId));
					}
					// Valid schedules report nextScheduleTime as their time and invalid ones
					// report lastScheduleTime.
					result.add(new TypedIdItem(s.serverId, s.version, s.valid ? s.nextScheduleTime : s.lastScheduleTime,
							s.valid));
				}
			}
			// Leftover ids matched no current schedule; e.g. current ids 1 and 2 with removed [2,
			// 3] give items for 1 and 2, then 3 with version 0 and null time and validity.
			if (removedIds != null && !removedIds.isEmpty()) {
				for (long removedId : removedIds) {
					result.add(new TypedIdItem(removedId, 0, null, null));
				}
			}
		}
		return result;
	}

}
