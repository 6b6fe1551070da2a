/*
 * Provides static schedule operations: create, modify, delete, detail lookup, list paging, today's
 * reminder list and leader share messages. Each one either reads the local schedule DAO or sends a
 * protobuf command through NetTask. The network methods share one pattern: a request provider
 * builds the request (sometimes from local version info), setCommand picks the command and
 * response class, and a result processor passes the response to a schedule-specific callback. That
 * callback then calls the caller's callback or writes into a result object that the method
 * returns. Share messages from the last fetch are kept in a static cache that other methods read
 * and clear. Local list reads run filterInvalidSchedules first, so schedules whose recurrence has
 * ended move to the invalid list.
 */
package com.garsadex.pocket.schedule.remote;

import android.util.Log;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ScheduleKeys;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.callback.ValueResult;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.interfaces.Enabled;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.common.service.net.NetTask.ErrorListener;
import com.garsadex.pocket.common.service.net.NetTask.RequestProvider;
import com.garsadex.pocket.common.service.net.NetTask.ResultProcessor;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_SdCreateReq;
import com.garsadex.pocket.protobuf.PB_SdCreateRsp;
import com.garsadex.pocket.protobuf.PB_SdDeleteReq;
import com.garsadex.pocket.protobuf.PB_SdDeleteRsp;
import com.garsadex.pocket.protobuf.PB_SdGetListReq;
import com.garsadex.pocket.protobuf.PB_SdGetListRsp;
import com.garsadex.pocket.protobuf.PB_SdGetReq;
import com.garsadex.pocket.protobuf.PB_SdGetRsp;
import com.garsadex.pocket.protobuf.PB_SdInfo;
import com.garsadex.pocket.protobuf.PB_SdModifyReq;
import com.garsadex.pocket.protobuf.PB_SdModifyRsp;
import com.garsadex.pocket.protobuf.PB_SdRelateSynReq;
import com.garsadex.pocket.protobuf.PB_SdRelateSynRsp;
import com.garsadex.pocket.protobuf.PB_SdRemindGetMsgReq;
import com.garsadex.pocket.protobuf.PB_SdRemindGetMsgRsp;
import com.garsadex.pocket.protobuf.PB_SdRemindGetTodayListReq;
import com.garsadex.pocket.protobuf.PB_SdRemindGetTodayListRsp;
import com.garsadex.pocket.protobuf.PB_SdRemindSaveMsgReq;
import com.garsadex.pocket.protobuf.PB_SdRemindSaveMsgRsp;
import com.garsadex.pocket.protobuf.PB_SdVsInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.schedule.callback.ScheduleCreateCallback;
import com.garsadex.pocket.schedule.callback.ScheduleCustomListCallback;
import com.garsadex.pocket.schedule.callback.ScheduleDeleteCallback;
import com.garsadex.pocket.schedule.callback.ScheduleGetSpecifiedCallback;
import com.garsadex.pocket.schedule.callback.ScheduleModifyCallback;
import com.garsadex.pocket.schedule.callback.ScheduleMyListCallback;
import com.garsadex.pocket.schedule.callback.ScheduleTodayListCallback;
import com.garsadex.pocket.schedule.callback.ShareMsgUploadTask;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.helper.RecurrenceRules;
import com.garsadex.pocket.schedule.helper.ScheduleServiceHelper;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.pojo.ShareMsg;
import com.garsadex.pocket.schedule.transform.ScheduleTransform;
import com.garsadex.pocket.schedule.vo.ScheduleCustomerLinesCallback;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 日程服务类 设置网络相关的回调
 */
public class ScheduleNetService {

	// field
	private static List<ShareMsg> shareMsgCache;

	// ---------------------------------------------------
	// 业务类的方法 , 会调用服务器

	/**
	 * 创建日程
	 * 
	 * @param schedule
	 *            要创建的日程对象
	 * @param callback
	 *            回调
	 */
	public static void createSchedule(Schedule schedule, final Callback callback) {
		// The second argument is true here and false in modifySchedule. A null info means no
		// request can be built, so the caller gets error code -1 and no network call is made.
		PB_SdInfo info = ScheduleServiceHelper.buildRemindInfo(schedule, true);
		if (null == info) {
			CallbackUtils.errorCallback(callback, -1);
			return;
		}

		/***** 开始网络请求 *********/
		ScheduleCreateCallback scheduleCallback = new ScheduleCreateCallback(
				new Callback() {
					// Adapts the output of ScheduleCreateCallback for the caller. Errors pass on
					// only their code. On success, data is cast to Schedule and only its serverId
					// is passed on, not the whole object.
					@Override
					public <T> void deliver(CallbackInfo<T> resultInfo) {
						if (resultInfo.error) {
							CallbackUtils.errorCallback(callback,
									resultInfo.errorCode);
						} else {
							Schedule created = (Schedule) resultInfo.data;
							CallbackUtils.successCallback(callback, created.serverId);
						}
					}
				}, schedule);
		// The response reaches scheduleCallback through the result processor. Because executeAsync
		// also takes scheduleCallback, the inner adapter above handles both success and failure.
		new NetTask<PB_SdCreateReq, PB_SdCreateRsp>("createSchedule")
				.setRequestProvider(new RequestProvider<PB_SdCreateReq>() {
					@Override
					public PB_SdCreateReq provide() {
						// provide runs when the task executes, so it reads the info built and
						// checked before the task was created.
						PB_SdCreateReq req = new PB_SdCreateReq();
						req.sd_info = info;
						return req;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_CREATE, PB_SdCreateRsp.class)
				.addResultProcessor(
						new ResultProcessor<PB_SdCreateRsp>() {
							@Override
							public Object process(PB_SdCreateRsp result,
									Object inData, Callback callback) {
								// Hands the raw create response to scheduleCallback, which also
								// holds the schedule passed at construction. Returning null leaves
								// no processed value for the task.
								CallbackUtils.successCallback(scheduleCallback,
										result);
								return null;
							}
						}).executeAsync(scheduleCallback);
	}

	/**
	 * 编辑日程，网络请求
	 * 
	 * @param schedule
	 *            要编辑的日程
	 * @param callback
	 *            回调
	 */
	public static void modifySchedule(Schedule schedule,
			final Callback callback) {
		// Built in modify mode (false); a null result stops the call with error code -1, just as
		// in createSchedule.
		PB_SdInfo info = ScheduleServiceHelper.buildRemindInfo(schedule, false);
		if (null == info) {
			CallbackUtils.errorCallback(callback, -1);
			return;
		}

		/***** 开始网络请求 ***************/
		ScheduleModifyCallback modifyCallback = new ScheduleModifyCallback(
				new Callback() {
					// Same adaptation as in createSchedule: the error code or the modified
					// schedule's serverId is passed to the caller.
					@Override
					public <T> void deliver(CallbackInfo<T> resultInfo) {
						if (resultInfo.error) {
							CallbackUtils.errorCallback(callback,
									resultInfo.errorCode);
						} else {
							Schedule modified = (Schedule) resultInfo.data;
							CallbackUtils.successCallback(callback, modified.serverId);
						}
					}
				}, schedule);
		// Sends the modify command. The response goes through modifyCallback, which was built with
		// the schedule being edited.
		new NetTask<PB_SdModifyReq, PB_SdModifyRsp>("modifySchedule")
				.setRequestProvider(new RequestProvider<PB_SdModifyReq>() {
					@Override
					public PB_SdModifyReq provide() {
						PB_SdModifyReq req = new PB_SdModifyReq();
						req.sd_info = info;
						return req;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_MODIFY, PB_SdModifyRsp.class)
				.addResultProcessor(
						new ResultProcessor<PB_SdModifyRsp>() {
							@Override
							public Object process(PB_SdModifyRsp result,
									Object inData, Callback callback) {
								CallbackUtils.successCallback(modifyCallback,
										result);
								return null;
							}
						}).executeAsync(callback);
	}

	/**
	 * 根据日程serverId删除日程
	 * 
	 * @param entryType
	 *            入口类型
	 */
	public static void deleteScheduleNet(final long serverId, final int entryType,
			final Callback callback) {
		// The delete command takes a list of ids, so the single serverId is wrapped in a
		// one-element list. The request and ScheduleDeleteCallback both use this same list.
		final List<Long> list = new ArrayList<Long>();
		list.add(serverId);

		ScheduleDeleteCallback deleteCallback = new ScheduleDeleteCallback(
				new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> resultInfo) {
						// The caller learns only success or an error code; no data from the delete
						// response is passed on.
						dispatchCallback(resultInfo, callback);
					}
				}, list);
		new NetTask<PB_SdDeleteReq, PB_SdDeleteRsp>("deleteScheduleNet")
				.setRequestProvider(new RequestProvider<PB_SdDeleteReq>() {
					@Override
					public PB_SdDeleteReq provide() {
						PB_SdDeleteReq req = new PB_SdDeleteReq();
						req.sids = list;
						// entryType is sent unchanged alongside the id list.
						req.entry_type = entryType;
						return req;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_DELETE, PB_SdDeleteRsp.class)
				.addResultProcessor(
						new ResultProcessor<PB_SdDeleteRsp>() {
							@Override
							public Object process(PB_SdDeleteRsp result,
									Object inData, Callback callback) {
								CallbackUtils.successCallback(deleteCallback, result);
								return null;
							}
						}).executeAsync(deleteCallback);
	}

	/**
	 * 从本地获取日程详情的方法
	 */
	public static ValueResult<ScheduleVo> getScheduleLocal(long serverId) {
		// Reads only the local database. A missing schedule still gives success with null data.
		// Any exception is caught, logged and returned as success false with the exception in
		// error.
		final ValueResult<ScheduleVo> result = new ValueResult<ScheduleVo>();
		ScheduleVo scheduleVo = null;
		try {
			Schedule schedule = ScheduleDaoImpl.instance
					.findByServerId(serverId);
			if (schedule != null) {
				List<Schedule> validSchedules = new ArrayList<Schedule>();
				List<Schedule> invalidSchedules = new ArrayList<Schedule>();

				// 校验逻辑
				if (schedule.valid) {
					// Only a schedule already marked valid is rechecked. The two lists exist just
					// for the filter call, and any change that refreshNextTime makes lands on this
					// same schedule object, which is used below.
					validSchedules.add(schedule);

					// 对日程进行校验
					// 如果日程有校验无效，会直接被放到未启用的日程集合中去
					filterInvalidSchedules(validSchedules, invalidSchedules);
				}

				// 去关联服务获取关联的用户和部门
				HashSet<Long> contactIds = new HashSet<Long>();
				// collectIds fills both sets from the schedule. Contacts and groups are then
				// resolved in one synchronous load.
				HashSet<Long> groupIds = new HashSet<Long>();
				ScheduleServiceHelper.collectIds(schedule, contactIds,
						groupIds, null);
				List<Schedule> schedules = new ArrayList<Schedule>();
				schedules.add(schedule);
				// The loaders are synchronous, and their data or dataList fields are read directly
				// from the returned results.
				ScheduleRelate scheduleRelate = ScheduleServiceHelper.loadContactsAndGroupsSync(contactIds,
						groupIds).data;
				// Customer lines are loaded for the schedule's relateIds, copied into a HashSet so
				// duplicate ids are requested once.
				List<CustomerLineVo> customerLines = ScheduleServiceHelper
						.loadCustomersSync(new HashSet<Long>(schedule.relateIds)).dataList;

				// The one schedule is passed as the valid list with no invalid list, so at most
				// one vo is expected and the first is taken.
				List<ScheduleVo> vos = ScheduleServiceHelper.buildScheduleVosWithRefs(schedules, null,
						scheduleRelate.contacts, scheduleRelate.groups,
						customerLines);
				if (vos != null & vos.size() > 0) {
					scheduleVo = vos.get(0);
				}
			}
			// Reached both when the schedule was found and when it was not; in the second case
			// data stays null.
			result.success = true;
			result.data = scheduleVo;
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logException("ScheduleNewService", e);
			result.success = false;
			result.error = e;
		}
		return result;
	}

	/**
	 * 从本地获取日程详情并封装
	 */
	public static ScheduleCustomerLinesCallback getScheduleInfo(long serverId) {
		// Converts the ValueResult from getScheduleLocal into a ScheduleCustomerLinesCallback. On
		// success, success, code and data are copied; on failure only the error is copied and
		// success keeps its default.
		ScheduleCustomerLinesCallback callback = null;
		ValueResult<ScheduleVo> result = getScheduleLocal(serverId);
		if (result != null) {
			callback = new ScheduleCustomerLinesCallback();
			if (result.isSuccess()) {
				callback.success = true;
				callback.code = result.getCode();
				callback.data = result.getData();
			} else {
				callback.error = result.getError();
			}
		}
		return callback;
	}

	/**
	 * 从网络获取日程详情的方法
	 */
	public static ValueResult<ScheduleVo> fetchScheduleDetailNet(long serverId) {

		// The callback below writes into this object. An error gives success false with the
		// callback's errorCode, and the error field is not set.
		final ValueResult<ScheduleVo> result = new ValueResult<ScheduleVo>();

		// 存储sid的list
		final List<Long> sidLongs = new ArrayList<Long>();
		sidLongs.add(serverId);

		ScheduleGetSpecifiedCallback getCallback = new ScheduleGetSpecifiedCallback(
				new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> callbackInfo) {
						if (callbackInfo.error) {
							result.success = false;
							result.code = callbackInfo.errorCode;
						} else {
							result.success = true;
							List<T> list = callbackInfo.dataList;
							// A null or empty dataList gives success with null data. Otherwise the
							// first element is cast to ScheduleVo.
							result.data = (list == null || list.size() <= 0) ? null
									: (ScheduleVo) list.get(0);
						}
					}
				}, sidLongs);

		new NetTask<PB_SdGetReq, PB_SdGetRsp>("getScheduleDetailNet")
				.setRequestProvider(new RequestProvider<PB_SdGetReq>() {
					@Override
					public PB_SdGetReq provide() {
						PB_SdGetReq sdget_req = new PB_SdGetReq();
						// If the related-schedule query fails, the failure is logged and
						// localSchedules stays null. The request is still built from it and from
						// the requested ids.
						List<Schedule> localSchedules = null;
						try {
							localSchedules = ScheduleDaoImpl.instance
									.queryRelatedSchedules(sidLongs);
						} catch (SQLException e) {
							e.printStackTrace();
							AppLogger
									.logException("ScheduleNewService", e);
						}

						// Version info comes from the local copies of the requested ids together
						// with the ids themselves, then is converted to the protobuf version list.
						sdget_req.sd_vers = ScheduleTransform.toSdVsInfoList(ScheduleTransform.toVersionInfosWithRemoved(
								localSchedules, sidLongs));
						return sdget_req;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_GET, PB_SdGetRsp.class)
				.addResultProcessor(
						new ResultProcessor<PB_SdGetRsp>() {
							@Override
							public Object process(PB_SdGetRsp result,
									Object inData, Callback callback) {
								CallbackUtils.successCallback(getCallback, result);
								return null;
							}
						}).execute(getCallback);

		// The task runs with execute rather than executeAsync, and the object returned here is the
		// one the callback writes into.
		return result;
	}

	/**
	 * 从网络获取日程详情并封装
	 */
	public static ScheduleCustomerLinesCallback fetchScheduleInfo(long serverId) {
		ScheduleCustomerLinesCallback callback = null;
		// Mirrors getScheduleInfo, but the source is the network detail call instead of the local
		// database.
		ValueResult<ScheduleVo> result = fetchScheduleDetailNet(serverId);
		if (result != null) {
			callback = new ScheduleCustomerLinesCallback();
			if (result.isSuccess()) {
				callback.success = true;
				callback.code = result.getCode();
				callback.data = result.getData();
			} else {
				callback.error = result.getError();
			}
		}
		return callback;
	}

	/**
	 * 以分页方式显示日程记录，不走网络，只走本地数据库,可能需要根据日程是否有效做一次校验
	 * 
	 * @param invalid_last_sid
	 *            上一页最后一条无效日程的id，小于等于0时从头加载
	 * @param invalid_last_schedule_time
	 *            上一页最后一条无效日程的时间
	 * @param relateIds
	 *            关联负责人id
	 * @param callback
	 *            未使用
	 * @return 日程集合 只从本地数据库取，不走网络
	 */
	public static ListResult<ScheduleVo> loadScheduleList(long invalid_last_sid,
			long invalid_last_schedule_time, List<Long> relateIds, Callback callback) {
		// Local-only paging, in two cases. On the first page, all valid schedules are reloaded and
		// revalidated, and the page of invalid schedules is appended. On later pages only the next
		// invalid page is loaded.
		final ListResult<ScheduleVo> result = new ListResult<ScheduleVo>();
		List<Schedule> validSchedules = null;
		List<Schedule> invalidSchedules = null;
		try {
			// 将有效的日程全部取出来重新校验是否有效
			if (invalid_last_sid <= 0) {
				// Only when invalid_last_sid <= 0, for example 0 on first load. For a positive
				// sid, validSchedules stays null and is replaced by an empty list below.
				validSchedules = ScheduleDaoImpl.instance
						.queryAllOrderedByNextTime();
			}
			// Loads the next invalid page after the given time: 15 rows, limited to relateIds.
			invalidSchedules = ScheduleDaoImpl.instance
					.queryLastScheduleExcluding(invalid_last_schedule_time, 15L,
							relateIds);
		} catch (SQLException e) {
			e.printStackTrace();
			AppLogger.logException("ScheduleNewService", e);
			result.success = true;
			result.error = e;
			// Returns before any filtering or customer lookup, with the exception stored in error.
			return result;
		}

		// Null lists are replaced with empty ones so the filter and collectRelateIds always get
		// lists.
		if (validSchedules == null) {
			validSchedules = new ArrayList<Schedule>();
		}
		if (invalidSchedules == null) {
			invalidSchedules = new ArrayList<Schedule>();
		}

		// 将失效的日程移到无效日程集合中
		filterInvalidSchedules(validSchedules, invalidSchedules);

		// Relate ids from both lists are merged into one set, so all customers load in a single
		// synchronous call.
		Set<Long> relateIdsSet = ScheduleServiceHelper.collectRelateIds(
				validSchedules, invalidSchedules);
		result.success = true;
		final List<CustomerLineVo> customerLines = ScheduleServiceHelper.loadCustomersSync(relateIdsSet).dataList;
		// Contacts and groups are passed as null here, unlike getScheduleLocal, so list items
		// carry customer references only.
		result.list = ScheduleServiceHelper.buildScheduleVosWithRefs(validSchedules, invalidSchedules, null, null, customerLines);
		return result;
	}

	/**
	 * 以分页方式显示日程记录，不走网络，只走本地数据库,可能需要根据日程是否有效做一次校验
	 * 
	 * @param invalid_last_sid
	 *            上一页最后一条无效日程的id，小于等于0时从头加载
	 * @param invalid_last_schedule_time
	 *            上一页最后一条无效日程的时间
	 * @param relateIds
	 *            关联负责人id
	 * @return 日程集合 只从本地数据库取，不走网络
	 */
	public static ListResult<ScheduleVo> loadScheduleList(long invalid_last_sid,
			long invalid_last_schedule_time, List<Long> relateIds) {
		// Same as the four-argument form; its callback argument is not read.
		return loadScheduleList(invalid_last_sid, invalid_last_schedule_time,
				relateIds, null);
	}

	/**
	 * 我的日程的网络请求
	 * 
	 * @param invalid_last_sid
	 *            上一页最后一条无效日程的id
	 * @param invalid_last_schedule_time
	 *            上一页最后一条无效日程的时间，小于等于0时为刷新
	 * @param relateIds
	 *            关联负责人id
	 * @return 日程集合
	 */
	public static ListResult<ScheduleVo> fetchMyScheduleList(long invalid_last_sid,
			long invalid_last_schedule_time, List<Long> relateIds) {
		// List type 3 is sent as list_type. The literal 3 is also passed to
		// queryByLastScheduleTime below, so the two must change together.
		final int serverType = 3;
		// A time <= 0 means refresh, for example 0. A positive time such as 5000 asks for the page
		// after that point.
		final boolean isRefresh = (invalid_last_schedule_time <= 0);
		final long scheduleTime = invalid_last_schedule_time;

		final ListResult<ScheduleVo> result = new ListResult<ScheduleVo>();
		// 构建回调对象
		ScheduleMyListCallback listCallback = new ScheduleMyListCallback(
				new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> callbackInfo) {
						// Success fills result.list from the callback's dataList; an error sets
						// success false and the error code.
						fillResult(callbackInfo, result);
					}
				}, serverType, relateIds, isRefresh, scheduleTime,
				15, 5L);

		/******* 开始网络请求 *******/
		new NetTask<PB_SdGetListReq, PB_SdGetListRsp>("getMyScheduleListNet")
				.setRequestProvider(new RequestProvider<PB_SdGetListReq>() {
					@Override
					public PB_SdGetListReq provide() {
						// 获取本地有效的日程
						List<Schedule> localSchedules = null;
						try {
							// All local valid schedules are reported as valid_vs_infos, whichever
							// page is requested.
							localSchedules = ScheduleDaoImpl.instance
									.queryValidSchedules();
						} catch (SQLException e) {
							// A query failure is only logged. The list stays null and the request
							// is still sent.
							AppLogger
									.error("ScheduleNewService", Log
											.getStackTraceString(e));
						}

						List<Schedule> invalidSchedules = null;

						// 从本地获取无效的日程
						try {
							// Local invalid schedules of list type 3 after
							// invalid_last_schedule_time, at most 15. This matches the page size
							// sent in count.
							invalidSchedules = ScheduleDaoImpl.instance
									.queryByLastScheduleTime(3, invalid_last_schedule_time,
											15L);
						} catch (SQLException e) {
							AppLogger
									.error("ScheduleNewService", Log
											.getStackTraceString(e));
						}

						PB_SdGetListReq req = new PB_SdGetListReq();
						req.list_type = serverType;
						req.invalid_last_sid = invalid_last_sid;
						req.invalid_last_schedule_time = invalid_last_schedule_time;
						// The page size 15 also appears in the invalid query above and in the
						// ScheduleMyListCallback arguments.
						req.count = 15;
						req.valid_vs_infos = ScheduleTransform.toSdVsInfoList(ScheduleTransform.toVersionInfos(localSchedules));
						req.invalid_vs_infos = ScheduleTransform.toSdVsInfoList(ScheduleTransform.toVersionInfos(invalidSchedules));
						return req;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_GET_LIST, PB_SdGetListRsp.class)
				.addResultProcessor(
						new ResultProcessor<PB_SdGetListRsp>() {
							@Override
							public Object process(PB_SdGetListRsp result,
									Object inData, Callback callback) {
								CallbackUtils.successCallback(listCallback, result);
								return null;
							}
						}).execute(listCallback);
		// The object returned here is the one fillResult writes into from listCallback.
		return result;
	}

	/**
	 * 获取我的日程列表，只通过网络来获取
	 * 
	 * @return 日程集合
	 */
	public static ListResult<ScheduleVo> getScheduleList(long invalid_last_sid,
			long invalid_last_schedule_time, List<Long> relateIds) {
		// Another name for fetchMyScheduleList; nothing is read from the local database first.
		return fetchMyScheduleList(invalid_last_sid,
				invalid_last_schedule_time, relateIds);
	}

	/**
	 * 从网络获取关联对象的日程列表
	 * 
	 * @param id
	 *            关联对象的id
	 */
	public static ListResult<ScheduleVo> fetchCustomScheduleList(long id,
			long invalid_last_schedule_time, long invalid_last_sid) {
		// The parameter order is time first, then sid, the reverse of fetchMyScheduleList, so
		// callers must not swap them.
		final ListResult<ScheduleVo> result = new ListResult<ScheduleVo>();

		ScheduleCustomListCallback customCallback = new ScheduleCustomListCallback(
				new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> callbackInfo) {
						// Fills result from customCallback output with the same rules as the other
						// list fetches.
						fillResult(callbackInfo, result);
					}
				});

		/**** 开始网络请求 *****/
		new NetTask<PB_SdRelateSynReq, PB_SdRelateSynRsp>("getCustomScheduleList")
				.setRequestProvider(new RequestProvider<PB_SdRelateSynReq>() {
					@Override
					public PB_SdRelateSynReq provide() {
						PB_SdRelateSynReq req = new PB_SdRelateSynReq();
						req.id = id;
						req.module = 5;
						req.invalid_last_schedule_time = invalid_last_schedule_time;
						req.invalid_last_sid = invalid_last_sid;
						// Asks for 15 items per page, the same count used for the caller's own
						// schedule list.
						req.count = 15;
						return req;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_RELATE_SYN, PB_SdRelateSynRsp.class)
				.addResultProcessor(
						new ResultProcessor<PB_SdRelateSynRsp>() {
							@Override
							public Object process(PB_SdRelateSynRsp result,
									Object inData, Callback callback) {
								CallbackUtils.successCallback(customCallback, result);
								return null;
							}
						}).execute(customCallback);
		return result;
	}

	/**
	 * 将给定时间与本地记录的今日列表刷新时间进行比较
	 */
	public static boolean isScheduleMarked(long serverId) {
		// Reads the stored today-list refresh time and reports whether serverId falls on the same
		// day, using TimeUtils.isSameDay.
		boolean result = false;
		PreferenceStore store = new PreferenceStore(
				MoaApplication.getInstance2().getAppContext());
		long lastTime = store
				.getLong(ScheduleKeys.todayListRefreshKey());
		// serverId is treated as a millisecond time here, the same unit markSchedule stores.
		long lTime = serverId; // 毫秒
		result = TimeUtils.isSameDay(lTime, lastTime);
		return result;
	}

	/**
	 * 记录今日列表的刷新时间
	 */
	public static void markSchedule(long serverId) {
		// Overwrites the stored refresh time on every call. fetchTodayScheduleList calls this for
		// each delivery, whether it succeeded or failed.
		PreferenceStore store = new PreferenceStore(
				MoaApplication.getInstance2().getAppContext());
		store.putLong(ScheduleKeys.todayListRefreshKey(), serverId);
	}

	/**
	 * 从本地数据库获取提醒日程列表
	 */
	public static ListResult<ScheduleVo> getLocalScheduleDetails(long serverId) {
		final ListResult<ScheduleVo> result = new ListResult<ScheduleVo>();
		List<Schedule> scheduleList;
		try {
			// Local due schedules for serverId; customer references are resolved in one
			// synchronous load. Only SQLException is caught here.
			scheduleList = ScheduleDaoImpl.instance.queryDueSchedules(serverId);
			Set<Long> relateIdsSet = ScheduleServiceHelper.collectRelateIds(
					scheduleList, null);
			result.success = true;
			result.list = ScheduleServiceHelper.buildScheduleVosWithRefs(scheduleList,
					null, null, null, ScheduleServiceHelper.loadCustomersSync(
									relateIdsSet).dataList);
		} catch (SQLException e) {
			e.printStackTrace();
			AppLogger.logException("ScheduleNewService", e);
			result.success = false;
			result.error = e;
		}
		return result;
	}

	/**
	 * 从服务器获取今日提醒日程列表
	 */
	public static ListResult<ScheduleVo> fetchTodayScheduleList(final long serverId) {
		// Network today-list fetch; local version info is sent so the reply can be compared with
		// what is stored.
		final ListResult<ScheduleVo> result = new ListResult<ScheduleVo>();
		ScheduleTodayListCallback todayCallback = new ScheduleTodayListCallback(
				new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> callbackInfo) {
						// 记录下提醒时间
						markSchedule(serverId);
						// The refresh mark is written before the result is filled, so it is
						// recorded even when the callback reports an error.
						fillResult(callbackInfo, result);
					}
				});
		/**** 开始网络请求 *****/
		new NetTask<PB_SdRemindGetTodayListReq, PB_SdRemindGetTodayListRsp>(
				"getScheduleTodayListNet")
				.setRequestProvider(new RequestProvider<PB_SdRemindGetTodayListReq>() {

					@Override
					public PB_SdRemindGetTodayListReq provide() {
						PB_SdRemindGetTodayListReq req = new PB_SdRemindGetTodayListReq();
						ArrayList<PB_SdVsInfo> list = new ArrayList<PB_SdVsInfo>();
						try {
							// Each non-null schedule from queryNextSchedules becomes one version
							// entry; null entries are skipped.
							List<Schedule> schedules = ScheduleDaoImpl.instance
									.queryNextSchedules(serverId);

							for (Schedule schedule : schedules) {
								if (schedule == null) {
									continue;
								}
								// toVsInfo sends the next time for a valid schedule and the last
								// time for an invalid one.
								PB_SdVsInfo vsInfo = toVsInfo(schedule);
								if (vsInfo != null) {
									list.add(vsInfo);
								}

							}
						} catch (SQLException e) {
							// The query is the only call here that throws SQLException, so on
							// failure the request carries an empty version list.
							e.printStackTrace();
						}
						req.valid_vs_infos = list;
						return req;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_REMIND_GET_TODAY_LIST,
						PB_SdRemindGetTodayListRsp.class)
				.addResultProcessor(
						new ResultProcessor<PB_SdRemindGetTodayListRsp>() {
							@Override
							public Object process(
									PB_SdRemindGetTodayListRsp result,
									Object inData,
									Callback callback) {
								CallbackUtils.successCallback(todayCallback, result);
								return null;
							}
						}).execute(todayCallback);
		return result;
	}

	// //////////////////////////////////////////////////////////////////
	// 领导日程分享

	/**
	 * 在新线程中上传日程分享内容
	 * 
	 * @param shareMsg
	 *            要上传的分享内容
	 */
	public static void uploadShareMsgAsync(final ShareMsg shareMsg) {
		// Starts a new thread on each call; the upload result is not reported back to the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new ShareMsgUploadTask(ProtocolCodes.CMD_SD_REMIND_SAVE_MSG,
						FailedRequest.OperateDetailType.CREATE, shareMsg).upload();
			}

		}).start();
	}

	/**
	 * Saves one share message. The response body is ignored, and the caller's callback gets
	 * success with no data or, through executeAsync, the failure.
	 */
	public static void saveShareMsg(final ShareMsg shareMsg, Callback callback) {
		new NetTask<PB_SdRemindSaveMsgReq, PB_SdRemindSaveMsgRsp>("saveRemindShareMsg")
				.setRequestProvider(new RequestProvider<PB_SdRemindSaveMsgReq>() {
					@Override
					public PB_SdRemindSaveMsgReq provide() {
						PB_SdRemindSaveMsgReq request = new PB_SdRemindSaveMsgReq();
						// The message is converted to protobuf inside provide, so it is read when
						// the task executes, not when this method is called.
						request.msg_info = ShareMsg.poToPb(shareMsg);
						return request;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_REMIND_SAVE_MSG,
						PB_SdRemindSaveMsgRsp.class)
				.addResultProcessor(
						new ResultProcessor<PB_SdRemindSaveMsgRsp>() {
							@Override
							public Object process(
									PB_SdRemindSaveMsgRsp result,
									Object inData,
									Callback taskCallback) {
								CallbackUtils.successCallback(callback);
								return null;
							}
						}).executeAsync(callback);
	}

	/**
	 * 同步更新本地日程状态
	 */
	public static void updateScheduleStatusById(long serverId, final int status) {
		List<Long> serverIds = new ArrayList<Long>();
		serverIds.add(serverId);
		updateScheduleStatus(serverIds, status);
	}

	public static void updateScheduleStatus(List<Long> serverIds,
			final int status) {
		try {
			ScheduleDaoImpl.instance.updateReadStatus(serverIds, status);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取内存中的缓存
	 */
	public static ListResult<ShareMsg> getCachedShareMsgs() {
		// Returns the cache list itself, not a copy. A null cache still gives success, with the
		// list left unset.
		ListResult<ShareMsg> result = new ListResult<ShareMsg>();
		if (shareMsgCache != null) {
			result.success = true;
			result.list = shareMsgCache;
		} else {
			result.success = true;
		}
		return result;
	}

	/**
	 * 分享消息列表,不分页，而是获取所有最新的日程分享
	 */
	public static ListResult<ShareMsg> fetchShareMsgList() {
		// Fetches every share message from version 0. The error listener marks failure with the
		// code, and the processor marks success.
		final ListResult<ShareMsg> result = new ListResult<ShareMsg>();
		new NetTask<PB_SdRemindGetMsgReq, PB_SdRemindGetMsgRsp>("getShareMsgListNet")
				.setRequestProvider(new RequestProvider<PB_SdRemindGetMsgReq>() {
					@Override
					public PB_SdRemindGetMsgReq provide() {
						PB_SdRemindGetMsgReq request = new PB_SdRemindGetMsgReq();
						// 通过版本号获取从该版本号到最新的所有记录,填0即可
						request.version = 0;
						return request;
					}
				})
				.setCommand((short) 67,
						ProtocolCodes.CMD_SD_REMIND_GET_MSG, PB_SdRemindGetMsgRsp.class)
				.addErrorListener(
						new ErrorListener<PB_SdRemindGetMsgRsp>() {
							@Override
							public void onError(Integer code,
									PB_SdRemindGetMsgRsp responseValue,
									Callback callback) {
								result.success = false;
								result.code = code;
							}
						})
				.addResultProcessor(
						new ResultProcessor<PB_SdRemindGetMsgRsp>() {
							@Override
							public Object process(
									PB_SdRemindGetMsgRsp rsp,
									Object inData, Callback callback) {
								result.success = true;
								if (rsp.msg_doc != null
										&& rsp.msg_doc.msg_infos != null) {
									// The cache is replaced only when the response has message
									// infos. Otherwise an empty list is returned and the earlier
									// cache is kept.
									shareMsgCache = ShareMsg
											.pbTpPoList(rsp.msg_doc.msg_infos);
									result.list = shareMsgCache;
								} else {
									result.list = new ArrayList<ShareMsg>();
								}
								return null;
							}
						}).execute(null);
		// The task runs with execute(null), so no callback is involved; this object is filled by
		// the listener or the processor.
		return result;
	}

	/**
	 * 清空缓存
	 */
	public static void clearShareMsgCache() {
		// The list is cleared before the field is nulled. Any list handed out earlier by
		// getCachedShareMsgs or fetchShareMsgList is that same object, so it becomes empty too.
		if (shareMsgCache != null) {
			shareMsgCache.clear();
			shareMsgCache = null;
		}
	}

	// ------------------------------------- support
	// 接口回调数据多数为请求成功发生

	/**
	 * 只传递成功或者失败
	 */
	private static void dispatchCallback(Callback.CallbackInfo resultInfo,
			final Callback callback) {
		// Passes on only the outcome: an error code on failure, or success with no data.
		if (resultInfo.error) {
			CallbackUtils.errorCallback(callback, resultInfo.errorCode);
		} else {
			CallbackUtils.successCallback(callback);
		}
	}

	/**
	 * 填充ListResult
	 */
	private static <T> void fillResult(Callback.CallbackInfo callbackInfo,
			ListResult<T> model) {
		// On error, list is left untouched and only code is set. On success, dataList is assigned
		// as is, even when it is null.
		if (callbackInfo.error) {
			model.success = false;
			model.code = callbackInfo.errorCode;
		} else {
			model.success = true;
			model.list = callbackInfo.dataList;
		}
	}

	// //////////////////////////////////////////////////////////////////
	// 初始化方法 和其他方法

	/**
	 * 同步本地数据库时的服务器通信参数。 组装一个本地PB_SdVsInfo对象。
	 */
	private static PB_SdVsInfo toVsInfo(Schedule schedule) {
		// Packs a schedule's id, version and validity as 1 or 0. For example, a valid schedule
		// with nextScheduleTime 5000 and lastScheduleTime 3000 gives valid 1 and schedule_time
		// 5000; the same schedule when invalid gives 0 and 3000.
		PB_SdVsInfo info = new PB_SdVsInfo();
		info.sid = schedule.serverId;
		info.version = schedule.version;
		info.valid = schedule.valid ? 1 : 0;
		if (schedule.valid) {
			info.schedule_time = schedule.nextScheduleTime;
		} else {
			info.schedule_time = schedule.lastScheduleTime;
		}

		return info;
	}

	/**
	 * 按重复规则刷新每个日程的下次时间，失效的日程从localSchedules中移除并放置到invalidSchedules集合中
	 */
	private static void filterInvalidSchedules(List<Schedule> localSchedules,
			List<Schedule> invalidSchedules) {
		// The current time is shifted by the server time offset, so the rules judge schedules
		// against the server clock rather than the device clock.
		Calendar cld = TimeUtils.toCalendar(System.currentTimeMillis()
				+ ApplicationUtils
				.getServerTimeOffset());
		// An explicit iterator is used so matching schedules can be removed during the loop.
		// Removing through a for-each over an ArrayList would throw
		// ConcurrentModificationException.
		for (Iterator<Schedule> iterator = localSchedules.iterator(); iterator
				.hasNext();) {
			Schedule localSchedule = iterator.next();
			RecurrenceRules.RecurrenceRule rule = null;
			// repeatType 1 to 5 choose once, daily, weekly, monthly or yearly rules. Any other
			// value skips the refresh, but the schedule still goes through the valid check below.
			switch (localSchedule.repeatType) {
			case 1:
				rule = new RecurrenceRules.OnceRule(localSchedule, cld);
				break;

			case 2:
				rule = new RecurrenceRules.DailyRule(localSchedule, cld);
				break;

			case 3:
				rule = new RecurrenceRules.WeeklyRule(localSchedule, cld);
				break;

			case 4:
				rule = new RecurrenceRules.MonthlyRule(localSchedule, cld);
				break;

			case 5:
				rule = new RecurrenceRules.YearlyRule(localSchedule, cld);
				break;

			default:
				break;
			}
			if (rule != null) {
				rule.refreshNextTime();
			}

			// valid is read after refreshNextTime, so a schedule the rule has just ended moves to
			// invalidSchedules in this same pass.
			if (!localSchedule.valid) {
				iterator.remove();
				invalidSchedules.add(localSchedule);
			}
		}
	}
}
