/*
 * Stores Schedule entities through ORMLite, flattening list fields into JSON or comma-separated
 * string columns before each insert or update, and rebuilding them after full-row reads. Every
 * query, delete and update gets the Schedule DAO from DaoResolver, builds its own conditions, and
 * then appends DaoUtils.addOwnerClientFilter to the same where. Insert and update also stamp the
 * current server id and device id onto the entity when those values are positive. Queries that
 * select only a few columns skip decoding, so these methods do not fill in the list fields of the
 * rows they return.
 */
package com.garsadex.pocket.schedule.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.TimeUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/***
 * 
 * 日程DAO
 * 
 */
public class ScheduleDaoImpl extends ScheduleDaoBase {

	/**
	 * Shared instance; the constructor is public as well, and the class holds no instance state,
	 * so separate instances behave alike.
	 */
	public static ScheduleDaoImpl instance = new ScheduleDaoImpl();

	public ScheduleDaoImpl() {

	}

	// ////////////////////////////////////////////////
	// OVERRIDES
	// ////////////////////////////////////////////////

	@Override
	public long update(Dao dao, Object entity, Object oldEntity) throws SQLException {
		// Delegates to updateSchedule, which takes the row id from the old entity; both casts
		// throw ClassCastException for non-Schedule arguments.
		return updateSchedule(dao, (Schedule) entity, (Schedule) oldEntity);
	}

	// ////////////////////////////////////////////////
	// EXT APIS
	// ////////////////////////////////////////////////

	public long updateSchedule(Dao<?, Integer> dao, Schedule schedule, Schedule oldSchedule) throws SQLException {
		// Encoding first refreshes the string and JSON columns from the list fields, so the stored
		// row matches the current lists.
		encodeFields(schedule);
		// set server id as owner id if available
		long ownerId = ApplicationUtils.getServerId();
		// An id of zero or below leaves the entity's existing ownId unchanged instead of clearing
		// it; clientId follows the same rule.
		if (ownerId > 0) {
			schedule.ownId = ownerId;
		}
		// set client id if available
		long clientId = ApplicationUtils.getDid();
		if (clientId > 0) {
			schedule.clientId = clientId;
		}
		// Copying the old row's id makes ORMLite update that existing row rather than whatever id
		// the new entity carried.
		schedule.id = oldSchedule.id;
		return ((Dao) dao).update(schedule);
	}

	@Override
	public long insert(Dao dao, Object obj) throws SQLException {
		// Uses the same encoding and owner/client stamping as updateSchedule, but Dao.create
		// inserts a new row.
		Schedule schedule = (Schedule) obj;
		encodeFields(schedule);
		// set server id as owner id if available
		long ownerId = ApplicationUtils.getServerId();
		if (ownerId > 0) {
			schedule.ownId = ownerId;
		}
		// set client id if available
		long clientId = ApplicationUtils.getDid();
		if (clientId > 0) {
			schedule.clientId = clientId;
		}
		return ((Dao) dao).create(schedule);
	}

	// 儲存全部
	public int saveAll(final Iterable<Schedule> schedules) throws SQLException {
		try {
			final Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
			// callBatchTasks runs all the saves as one batch instead of committing them one by
			// one.
			return dao.callBatchTasks(new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					int ret = 0;
					if (schedules != null) {
						for (Schedule e : schedules) {
							if (e == null) {
								continue;
							}
							// ret holds only the result of the last save tried; a result of zero
							// or below stops the loop and skips later schedules. Null elements are
							// skipped, and a null or empty iterable returns 0.
							ret = (int) save(e, e.serverId);
							if (ret <= 0) {
								break;
							}
						}
					}
					return ret;
				}
			});
		} catch (Exception e) {
			// Any exception from the batch, including one thrown by save, is logged and returned
			// as -1 rather than rethrown.
			AppLogger.error("ScheduleDaoImpl", Log.getStackTraceString(e));
			return -1;

		}
	}

	// 刪除全部
	public void deleteAll() throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		DeleteBuilder<?, Integer> builder = dao.deleteBuilder();
		// The id >= 0 clause gives the where a first condition that matches any non-negative id,
		// so the owner/client filter appended next decides which rows are deleted.
		Where<?, Integer> where = builder.where();
		where.ge("id", 0);
		DaoUtils.addOwnerClientFilter(where);
		builder.delete();
	}

	// 刪除一批伺服ID
	public int deleteByServerIds(Iterable<Long> serverIds) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		DeleteBuilder<?, Integer> builder = dao.deleteBuilder();
		Where<?, Integer> where = builder.where();
		where.in("server_id", serverIds);
		DaoUtils.addOwnerClientFilter(where);
		// Returns the number of deleted rows that match both the id list and the owner/client
		// filter.
		return builder.delete();
	}

	// 取指定日期的有效日程
	public List<Schedule> queryDueSchedules(long date) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder builder = dao.queryBuilder();
		// applyValidFilter has already opened the where with valid = true and the module
		// restriction, so each later clause is joined with and(). The day bounds from getDayRange
		// include the start and exclude the end, e.g. for a range of [1000, 2000] a time of 1000
		// matches and 2000 does not.
		Where<Schedule, Integer> where = applyValidFilter(builder, true);
		where.and();
		// 在指定範圍内
		long[] range = TimeUtils.getDayRange(date);
		where.ge("next_schedule_time", range[0]);
		where.and();
		where.lt("next_schedule_time", range[1]);
		DaoUtils.addOwnerClientFilter(where);

		builder.orderBy("next_schedule_time", true);
		// 解碼
		List<Schedule> schedules = builder.query();
		// Full rows are loaded here, so the stored columns are decoded back into list fields; null
		// entries are skipped.
		if (schedules != null) {
			for (Schedule sch : schedules) {
				if (sch != null) {
					decodeFields(sch);
				}
			}
		}
		return schedules;
	}

	// 取指定日期范围内的有效日程，只查部分列
	public List<Schedule> queryNextSchedules(long now) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder builder = dao.queryBuilder();
		// Here the window excludes the range start and includes its end, e.g. for [1000, 2000] a
		// time of 2000 matches and 1000 does not.
		Where<Schedule, Integer> where = applyValidFilter(builder, true);
		where.and();
		long[] range = TimeUtils.getDayRange(now);
		where.gt("next_schedule_time", range[0]);
		where.and();
		where.le("next_schedule_time", range[1]);
		DaoUtils.addOwnerClientFilter(where);

		builder.orderBy("next_schedule_time", true);
		// Only these columns are loaded, so the other fields keep their defaults and no decoding
		// is done.
		builder.selectColumns("server_id", "version", "valid",
				"next_schedule_time", "last_awoke_time");
		return builder.query();
	}

	// 取得有效的日程
	public List<Schedule> queryValidSchedules() throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder builder = dao.queryBuilder();

		// Returns valid schedules in modules 1, 5 or 4 at any time, with only id, version,
		// validity and next time loaded.
		Where<Schedule, Integer> where = applyValidFilter(builder, true);
		DaoUtils.addOwnerClientFilter(where);

		builder.selectColumns("server_id", "version", "valid",
				"next_schedule_time");
		return builder.query();
	}

	// 按上次日程时间查询无效日程
	public List<Schedule> queryByLastScheduleTime(int type, long time, long limit) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder builder = dao.queryBuilder();

		// Reads rows with valid = false, still limited to modules 1, 5 and 4.
		Where<Schedule, Integer> where = applyValidFilter(builder, false);
		where.and();

		// A time of 0 matches every row with a non-negative last_schedule_time; any other value
		// keeps rows at or before it, e.g. 5000 keeps last_schedule_time <= 5000.
		if (time == 0) {
			where.ge("last_schedule_time", time);
		} else {
			where.le("last_schedule_time", time);
		}
		DaoUtils.addOwnerClientFilter(where);
		builder.selectColumns("server_id", "version", "valid",
				"last_schedule_time");
		// At most limit rows are returned, the newest last_schedule_time first, with ties broken
		// by descending server_id.
		builder.limit(limit);
		builder.orderBy("last_schedule_time", false);
		builder.orderBy("server_id", false);
		return builder.query();
	}

	// 取得全部有效日程，按下次日程时间排序
	public List<Schedule> queryAllOrderedByNextTime() throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder builder = dao.queryBuilder();

		Where<Schedule, Integer> where = applyValidFilter(builder, true);
		DaoUtils.addOwnerClientFilter(where);
		builder.orderBy("next_schedule_time", true);
		List<Schedule> schedules = builder.query();
		if (schedules != null) {
			for (Schedule sch : schedules) {
				if (sch != null) {
					decodeFields(sch);
				}
			}
		}
		return schedules;
	}

	// 按上次日程时间查询无效日程，排除指定的服务器ID
	public List<Schedule> queryLastScheduleExcluding(long time, long limit, Iterable<Long> excludedIds)
			throws SQLException {

		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder builder = dao.queryBuilder();

		Where<Schedule, Integer> where = applyValidFilter(builder, false);
		// A null excludedIds adds no exclusion; otherwise rows whose server_id is in the list are
		// left out.
		if (excludedIds != null) {
			where.and();
			where.notIn("server_id", excludedIds);
		}

		where.and();
		// Same time rule as queryByLastScheduleTime: 0 sets no upper bound.
		if (time == 0) {
			where.ge("last_schedule_time", time);
		} else {
			where.le("last_schedule_time", time);
		}
		DaoUtils.addOwnerClientFilter(where);

		builder.limit(limit);
		builder.orderBy("last_schedule_time", false);
		builder.orderBy("server_id", false);

		// These are full rows, so attachments and id lists are rebuilt before they are returned.
		List<Schedule> schedules = builder.query();
		if (schedules != null) {
			for (Schedule sch : schedules) {
				if (sch != null) {
					sch.attachments = DaoUtils.parseAttachments(sch.jsonAttachments);
					decodeFields(sch);
				}
			}
		}
		return schedules;
	}

	// 用服务器ID查 schedule
	public Schedule findByServerId(long serverId) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder queryBuilder = dao.queryBuilder();
		// No valid or module filter is applied here, so the row is found whatever its validity or
		// module.
		Where<?, Integer> where = queryBuilder.where();
		where.eq("server_id", serverId);
		DaoUtils.addOwnerClientFilter(where);

		List<Schedule> result = queryBuilder.query();
		// Every fetched row is decoded, but a value is returned only when exactly one row matches;
		// no match and several matches both give null.
		if (result != null) {
			// decode all fetched
			for (Schedule schedule : result) {
				if (schedule != null) {
					decodeFields(schedule);
				}
			}
			// return the first element if only one element
			if (result.size() == 1) {
				return result.get(0);
			}
		}
		return null;
	}

	// 按服务器ID查询关联模块为 1、5 或由当前用户创建的日程
	public List<Schedule> queryRelatedSchedules(List<Long> relateIds) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder queryBuilder = dao.queryBuilder();
		// ORMLite's or(left, right) groups the two clauses, giving (relate_module in 1, 5 or
		// created_by = current server id as text) and server_id in relateIds, followed by the
		// owner/client filter.
		Where where = queryBuilder.where();
		where.or(
				where.in("relate_module", 1, 5),
				where.eq("created_by", "" + ApplicationUtils.getServerId()));
		where.and();
		where.in("server_id", relateIds);
		DaoUtils.addOwnerClientFilter(where);

		// Only ids, version, validity and both schedule times are loaded; list fields are not
		// decoded.
		queryBuilder.selectColumns("server_id", "version", "valid",
				"last_schedule_time", "next_schedule_time");
		return queryBuilder.query();
	}

	// 根据一批日程的服务ID，查询日程
	public List<Schedule> findByServerIds(Iterable<Long> serverIds) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		QueryBuilder qBuilder = dao.queryBuilder();
		Where<?, Integer> where = qBuilder.where();
		where.in("server_id", serverIds);
		DaoUtils.addOwnerClientFilter(where);

		// Like findByServerId, this applies no valid or module filter; each returned row is
		// decoded.
		List<Schedule> result = qBuilder.query();
		if (result != null) {
			for (Schedule schedule : result) {
				decodeFields(schedule);
			}
		}

		return result;
	}

	/**
	 * Sets has_read to status on every row whose server_id is in the list and that passes the
	 * owner/client filter, returning the number of updated rows.
	 */
	public int updateReadStatus(List<Long> serverIds, int status) throws SQLException {
		Dao<?, Integer> dao = DaoResolver.daoFor(Schedule.class);
		UpdateBuilder<?, Integer> updateBuilder = dao.updateBuilder();
		Where<?, Integer> where = updateBuilder.where();
		where.in("server_id", serverIds);
		DaoUtils.addOwnerClientFilter(where);
		updateBuilder.updateColumnValue("has_read", status);
		return updateBuilder.update();
	}

	// ////////////////////////////////////////////////
	// HELPERS
	// ////////////////////////////////////////////////

	private Where<Schedule, Integer> applyValidFilter(QueryBuilder<Schedule, Integer> builder, boolean valid)
			throws SQLException {
		// Starts the builder's where, so it must run before any other condition is added; callers
		// then chain with and(). E.g. valid false gives valid = false and relate_module in (1, 5,
		// 4).
		Where<Schedule, Integer> where = builder.where();
		where.eq("valid", valid);
		where.and();
		where.in("relate_module", 1, 5, 4);
		return where;
	}

	/**
	 * Flattens list fields into stored strings; each formatter turns a null element into an empty
	 * string, so join never receives null.
	 */
	private void encodeFields(Schedule schedule) {
		// 附件
		schedule.jsonAttachments = DaoUtils.attachmentsToJson(schedule.attachments);
		// 提醒的 pid
		schedule.remindPidsStr = ClipboardUtils.join(schedule.participantIds, new ClipboardUtils.NameFormatter<Long>() {

			@Override
			public String format(Long value) {
				return value == null ? "" : String.valueOf(value);
			}
		}, ",");

		schedule.remindGidsStr = ClipboardUtils.join(schedule.remindGids, new ClipboardUtils.NameFormatter<Long>() {

			@Override
			public String format(Long value) {
				return value == null ? "" : String.valueOf(value);
			}
		}, ",");

		// 日程的重复天数
		String repeatingDaysStr = ClipboardUtils.join(schedule.repeatWeekdays, new ClipboardUtils.NameFormatter<Integer>() {

			@Override
			public String format(Integer value) {
				return value == null ? "" : String.valueOf(value);
			}
		}, ",");
		schedule.repeatingDaysStr = repeatingDaysStr;

		// 纪录Ids
		schedule.relateIdsStr = ClipboardUtils.join(schedule.relateIds, new ClipboardUtils.NameFormatter<Long>() {

			@Override
			public String format(Long value) {
				return value == null ? "" : String.valueOf(value);
			}
		}, ",");
	}

	/**
	 * Reverses encodeFields by parsing the JSON and splitting each comma-separated column back
	 * into a list.
	 */
	private void decodeFields(Schedule schedule) {
		schedule.attachments = DaoUtils.parseAttachments(schedule.jsonAttachments);
		schedule.participantIds = ClipboardUtils.splitLongs(schedule.remindPidsStr, ",");
		schedule.remindGids = ClipboardUtils.splitLongs(schedule.remindGidsStr, ",");
		schedule.repeatWeekdays = ClipboardUtils.splitIntegers(schedule.repeatingDaysStr, ",");

		schedule.relateIds = ClipboardUtils.splitLongs(schedule.relateIdsStr, ",");
		// relateIds 为空时用 relateServerId 补上
		if (null == schedule.relateIds) {
			// A null split result is replaced by an empty list, so the size check below cannot
			// throw.
			schedule.relateIds = new ArrayList<Long>();
		}
		// When no ids were stored, relateServerId stands in; e.g. if the split gives no ids and
		// relateServerId is 42, relateIds becomes [42], while a relateServerId of 0 leaves the
		// list empty.
		if (schedule.relateIds.size() == 0 && schedule.relateServerId > 0) {
			schedule.relateIds.add(schedule.relateServerId);
		}
	}
}
