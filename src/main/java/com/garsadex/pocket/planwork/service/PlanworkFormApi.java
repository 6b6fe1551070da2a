/*
 * Builds protobuf requests to create, continue, modify, delete and query schedules, and turns the
 * answers into view objects. Queries go through call, which presets an error result and fills it
 * from the answer handed over during send. fetchManList instead waits on a latch for up to 30
 * seconds. Writes are built on the caller's thread, then run on one shared single-thread executor
 * and handed back on the main thread through post. The week or month start times offered for a new
 * schedule are computed locally from the server clock.
 */
package com.garsadex.pocket.planwork.service;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.planwork.pojo.PwOperateResult;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.protobuf.PB_PwBase;
import com.garsadex.pocket.protobuf.PB_PwBaseCreateReq;
import com.garsadex.pocket.protobuf.PB_PwBaseCreateRsp;
import com.garsadex.pocket.protobuf.PB_PwBaseCtrl;
import com.garsadex.pocket.protobuf.PB_PwBaseDeleteReq;
import com.garsadex.pocket.protobuf.PB_PwBaseDeleteRsp;
import com.garsadex.pocket.protobuf.PB_PwBaseModifyReq;
import com.garsadex.pocket.protobuf.PB_PwBaseModifyRsp;
import com.garsadex.pocket.protobuf.PB_PwCreateBaseListReq;
import com.garsadex.pocket.protobuf.PB_PwCreateBaseListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetBaseReq;
import com.garsadex.pocket.protobuf.PB_PwGetBaseRsp;
import com.garsadex.pocket.protobuf.PB_PwGetDateListReq;
import com.garsadex.pocket.protobuf.PB_PwGetDateListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetFreeDateListReq;
import com.garsadex.pocket.protobuf.PB_PwGetFreeDateListRsp;
import com.garsadex.pocket.protobuf.PB_PwGetManListReq;
import com.garsadex.pocket.protobuf.PB_PwGetManListRsp;
import com.garsadex.pocket.protobuf.PB_PwRecord;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 排班的新建, 修改与查询.
 * 返回 CallbackInfo 的方法在调用线程上等服务端答复 (在后台线程调用); 带 Callback 的在后台发出, 在界面线程上回调.
 * 可选时间段在本地算出.
 */
public class PlanworkFormApi {

	private static final String TAG = "PlanworkFormApi";
	/** 可选的时间段个数. */
	private static final int RANK_COUNT = 8;

	/**
	 * Shared by modify, createForm, continueForm and deletePlan. With a single worker thread,
	 * their requests run one after another in the order they were submitted, never in parallel.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	/** 在调用线程上发出请求 (code 所属的服务): 成功时 data 为应答, 否则 error 与 errorCode. */
	@SuppressWarnings("unchecked")
	static <R> Callback.CallbackInfo<R> call(int code, ProtoRequest2<?> request) {
		// out starts as an EMPTY_RESULT error, so if send returns before deliver has run, the
		// caller gets an error rather than a success with null data. The method returns out as
		// soon as send returns, so the result is complete only if deliver runs before then.
		final Callback.CallbackInfo<R> out = new Callback.CallbackInfo<R>();
		out.error = true;
		out.errorCode = ErrorCodes.EMPTY_RESULT;
		request.send((short) ProtocolCodes.toCategory(code), code, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				// A success with null data still counts as an error. For example, error=false with
				// data=null gives error=true and EMPTY_RESULT, while a real failure keeps the
				// server's errorCode. Callers rely on this to read info.data without a null check
				// whenever error is false.
				out.error = info.error || info.data == null;
				out.errorCode = info.error ? info.errorCode : ErrorCodes.EMPTY_RESULT;
				out.data = (R) info.data;
			}
		});
		return out;
	}

	/** 把 info 的结果 (data 与 dataList) 交给界面线程上的 callback. */
	static void post(final Callback callback, final Callback.CallbackInfo<?> info) {
		// A null callback drops the result. Otherwise a new Handler on the main looper runs
		// deliver on the main thread, whatever thread post was called from.
		if (callback == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.deliver(info);
			}
		});
	}

	/** 在后台发出排班的修改 (ctrl 指明所改的项), 成功时 data 为新版本号. */
	private static void modify(long serverId, PB_PwBaseCtrl ctrl, PB_PwBase bs, final Callback callback) {
		// The id is written both into the request and into bs, which is changed in place. ctrl
		// marks which fields of bs are meant. The whole request is built here on the caller's
		// thread, before it is queued.
		final PB_PwBaseModifyReq req = new PB_PwBaseModifyReq();
		req.b_id = serverId;
		req.ctrl = ctrl;
		bs.b_id = serverId;
		req.bs = bs;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Callback.CallbackInfo<PB_PwBaseModifyRsp> info = call(ProtocolCodes.PW_BASE_MODIFY, new ProtoRequest2<PB_PwBaseModifyRsp>() {
					@Override
					public com.squareup.wire.Message buildRequest() {
						return req;
					}
				});
				Callback.CallbackInfo<Integer> out = new Callback.CallbackInfo<Integer>();
				out.error = info.error;
				out.errorCode = info.errorCode;
				// Because call turns null data into an error, info.data is non-null when error is
				// false. A missing version gives null data without flagging an error; for example,
				// version 7 yields data 7.
				out.data = info.error || info.data.version == null ? null : info.data.version;
				post(callback, out);
			}
		});
	}

	/** 修改人员 (pids) 或可查看人 (look_ups): type 为 PB_PwModifyType, 1 加入, 2 删去, 4 设为. */
	private static void modifyPersons(long serverId, int type, boolean looks, List<Long> contactIds, Callback callback) {
		// looks selects the pair that is filled: look_ups with look_up_pids for viewers, or pids
		// with pids for members; the other pair stays unset. contactIds is copied into a new list,
		// so later changes by the caller do not reach the queued request.
		PB_PwBaseCtrl ctrl = new PB_PwBaseCtrl();
		ctrl.type = type;
		PB_PwBase bs = new PB_PwBase();
		if (looks) {
			ctrl.look_ups = true;
			bs.look_up_pids = new ArrayList<Long>(contactIds);
		} else {
			ctrl.pids = true;
			bs.pids = new ArrayList<Long>(contactIds);
		}
		modify(serverId, ctrl, bs, callback);
	}

	/**
	 * 可选的排班时间段, 从本周 (周一起) 或本月起: rankType 0 为周, 1 为月.
	 */
	public static List<PwTimesVo> fetchRankList(int rankType) {
		List<PwTimesVo> list = new ArrayList<PwTimesVo>();
		// Starts from the server time truncated to local midnight, the same steps
		// PlanWorkTime.getReferenceTime takes. Any rankType other than 1 is treated as weeks.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(PlanWorkTime.getServerTime());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (rankType == 1) {
			// Moving to day 1 before adding months avoids end-of-month clamping. From 31 January,
			// adding a month would land on 28 or 29 February, while 1 January steps cleanly to 1
			// February, 1 March and so on.
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			// offset is the number of days since Monday, using Calendar's Sunday=1 through
			// Saturday=7. Wednesday (4) gives (4-2+7)%7=2, and Sunday (1) gives (1-2+7)%7=6, so a
			// Sunday steps back to the Monday six days earlier.
			int offset = (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
			c.add(Calendar.DAY_OF_MONTH, -offset);
		}
		// Produces eight period starts beginning with the current period: Mondays 7 days apart for
		// weeks, or the first of each month for months.
		for (int i = 0; i < RANK_COUNT; i++) {
			list.add(PwTimesVo.create(0, rankType, c.getTimeInMillis()));
			if (rankType == 1) c.add(Calendar.MONTH, 1);
			else c.add(Calendar.DAY_OF_MONTH, 7);
		}
		return list;
	}

	/**
	 * 一个排班记录的排班表 (PW_USER_GET_DETAIL_LIST): planId 排班, recordId 其记录, 全部人员; data 为 PwDetailVo.
	 * 在后台线程调用.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Callback.CallbackInfo<T> fetchPlanData(long planId, long recordId, int type) {
		// Delegates to PlanWorkAutoSwitch.queryTable with 0 as its last argument and only casts
		// the result to the caller's type parameter.
		return (Callback.CallbackInfo<T>) PlanWorkAutoSwitch.queryTable(planId, recordId, type, 0);
	}

	/** 排班详情 (PW_GET_BASE): data 为 PwBaseVo. 在后台线程调用. */
	@SuppressWarnings("unchecked")
	public static <T> Callback.CallbackInfo<T> getDetail(long serverId) {
		final PB_PwGetBaseReq req = new PB_PwGetBaseReq();
		req.b_ids = new ArrayList<Long>(Collections.singletonList(serverId));
		Callback.CallbackInfo<PB_PwGetBaseRsp> info = call(ProtocolCodes.PW_GET_BASE, new ProtoRequest2<PB_PwGetBaseRsp>() {
			@Override
			public com.squareup.wire.Message buildRequest() {
				return req;
			}
		});
		Callback.CallbackInfo<T> out = new Callback.CallbackInfo<T>();
		// info.data is non-null here whenever error is false (see call). A success whose bss list
		// is null or empty becomes an error with PLANWORK_NOT_EXIST_1. errorCode also carries that
		// value on a real success, where error is false. Only the first returned base is
		// converted.
		out.error = info.error || info.data.bss == null || info.data.bss.isEmpty();
		out.errorCode = info.error ? info.errorCode : ErrorCodes.PLANWORK_NOT_EXIST_1;
		if (!out.error) out.data = (T) PwBaseVo.fromPb(info.data.bss.get(0));
		return out;
	}

	/**
	 * 可管理 (可查看) 的排班 (PW_GET_MAN_LIST), lastId 之后的 count 个: data 与 dataList 为 PwLinkVo 列表, code
	 * (OnReturnResultWithCode) 为服务端的 flag. 在后台线程调用, 等服务端答复.
	 */
	public static <T> Callback.CallbackInfo<T> getLinkList(long lastId, int count) {
		// A plain CallbackInfo has no code field, so the server's flag is not kept here;
		// PlanworkPermitHandler.queryLinks passes an OnReturnResultWithCode to get it.
		return fetchManList(new Callback.CallbackInfo<T>(), lastId, count);
	}

	/**
	 * Fills and returns the very info object the caller passes in, so a subclass such as
	 * OnReturnResultWithCode comes back with its extra field set. Unlike call, it blocks on a
	 * latch until deliver runs, for at most 30 seconds.
	 */
	static <T, I extends Callback.CallbackInfo<T>> I fetchManList(final I info, long lastId, int count) {
		final PB_PwGetManListReq req = new PB_PwGetManListReq();
		req.last_b_id = lastId;
		req.count = count;
		final CountDownLatch latch = new CountDownLatch(1);
		new ProtoRequest2<PB_PwGetManListRsp>() {
			@Override
			public com.squareup.wire.Message buildRequest() {
				return req;
			}
		}.send((short) ProtocolCodes.toCategory(ProtocolCodes.PW_GET_MAN_LIST), ProtocolCodes.PW_GET_MAN_LIST, new Callback() {
			@Override
			@SuppressWarnings("unchecked")
			public <R> void deliver(CallbackInfo<R> answer) {
				// An error answer keeps the server's code. A non-error answer whose data is
				// missing or of another type becomes EMPTY_RESULT.
				if (answer.error || !(answer.data instanceof PB_PwGetManListRsp)) {
					info.error = true;
					info.errorCode = answer.error ? answer.errorCode : ErrorCodes.EMPTY_RESULT;
				} else {
					PB_PwGetManListRsp rsp = (PB_PwGetManListRsp) answer.data;
					ArrayList<PwLinkVo> links = new ArrayList<PwLinkVo>();
					// A null bss list yields a successful empty list. data and dataList point at
					// the same list object.
					if (rsp.bss != null) {
						for (PB_PwBase pb : rsp.bss) {
							links.add(new PwLinkVo(PwBaseVo.fromPb(pb)));
						}
					}
					info.data = (T) links;
					info.dataList = (List<T>) links;
					// Only an OnReturnResultWithCode receives the server flag, with 0 when the
					// flag is absent.
					if (info instanceof OnReturnResultWithCode) {
						((OnReturnResultWithCode<T>) info).code = rsp.flag != null ? rsp.flag : 0;
					}
				}
				// Counted down on every path, error or not, so the wait below ends as soon as any
				// answer arrives.
				latch.countDown();
			}
		});
		try {
			// A timeout after 30 seconds, or an interrupt while waiting, marks the result as
			// SERVER_NO_RESPONSE_OR_NET_ERROR.
			if (!latch.await(30, TimeUnit.SECONDS)) {
				info.error = true;
				info.errorCode = ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR;
			}
		} catch (InterruptedException e) {
			info.error = true;
			info.errorCode = ErrorCodes.SERVER_NO_RESPONSE_OR_NET_ERROR;
		}
		return info;
	}

	/** 排班的记录 (PW_GET_DATE_LIST), lastId/lastTime 之前的 count 个: dataList 为 PwRecordVo. 在后台线程调用. */
	@SuppressWarnings("unchecked")
	public static <T> Callback.CallbackInfo<T> getRecords(long serverId, int type, long lastId, long lastTime, int count) {
		final PB_PwGetDateListReq req = new PB_PwGetDateListReq();
		req.b_id = serverId;
		req.last_r_b_id = lastId;
		req.last_date = lastTime;
		req.count = count;
		Callback.CallbackInfo<PB_PwGetDateListRsp> info = call(ProtocolCodes.PW_GET_DATE_LIST, new ProtoRequest2<PB_PwGetDateListRsp>() {
			@Override
			public com.squareup.wire.Message buildRequest() {
				return req;
			}
		});
		// On error no list is passed, so records returns only the error fields.
		return (Callback.CallbackInfo<T>) records(info, info.error ? null : info.data.r_bss, type);
	}

	/** 记录列表转为 PwRecordVo (data 与 dataList). */
	static Callback.CallbackInfo<Object> records(Callback.CallbackInfo<?> info, List<PB_PwRecord> pbs, int type) {
		Callback.CallbackInfo<Object> out = new Callback.CallbackInfo<Object>();
		out.error = info.error;
		out.errorCode = info.errorCode;
		// On error, data and dataList are not set. On success both point at one list, which is
		// empty when pbs is null. Records for which PwRecordVo.fromPb returns null are skipped, so
		// the list can be shorter than pbs.
		if (!info.error) {
			ArrayList<Object> list = new ArrayList<Object>();
			if (pbs != null) {
				for (PB_PwRecord pb : pbs) {
					PwRecordVo vo = PwRecordVo.fromPb(pb, type);
					if (vo != null) list.add(vo);
				}
			}
			out.data = list;
			out.dataList = list;
		}
		return out;
	}

	/** 可续排的时间段 (PW_GET_FREE_DATE_LIST), lastId (开始日) 之后的 count 个: dataList 为 PwTimesVo, id 为开始日. */
	@SuppressWarnings("unchecked")
	public static <T> Callback.CallbackInfo<T> loadTimes(long serverId, final int type, long lastId, int count) {
		final PB_PwGetFreeDateListReq req = new PB_PwGetFreeDateListReq();
		req.b_id = serverId;
		req.type = type;
		req.last_date = lastId;
		req.count = count;
		Callback.CallbackInfo<PB_PwGetFreeDateListRsp> info = call(ProtocolCodes.PW_GET_FREE_DATE_LIST, new ProtoRequest2<PB_PwGetFreeDateListRsp>() {
			@Override
			public com.squareup.wire.Message buildRequest() {
				return req;
			}
		});
		Callback.CallbackInfo<T> out = new Callback.CallbackInfo<T>();
		out.error = info.error;
		out.errorCode = info.errorCode;
		if (!info.error) {
			// On success dataList is non-null even when no dates come back. Each returned date
			// becomes both the id and the start time of its PwTimesVo.
			out.dataList = new ArrayList<T>();
			if (info.data.dates != null) {
				for (Long date : info.data.dates) {
					out.dataList.add((T) PwTimesVo.create(date, type, date));
				}
			}
		}
		return out;
	}

	/** 新建排班 (PW_BASE_CREATE) 与其第一个记录的排班表: data 为 PwOperateResult, value 为 base (带上ID). */
	public static void createForm(final PwBaseVo base, PwDetailVo plan, final Callback callback) {
		// Built on the caller's thread: members become pids through their serverId, the viewer
		// list starts empty, and the GPS location is sent only when a position is set.
		final PB_PwBaseCreateReq req = new PB_PwBaseCreateReq();
		req.bs = new PB_PwBase();
		req.bs.type = base.type;
		req.bs.pids = new ArrayList<Long>();
		// base.members must not be null, since it is iterated directly.
		for (Contact c : base.members) {
			req.bs.pids.add(c.serverId);
		}
		req.bs.look_up_pids = new ArrayList<Long>();
		if (base.position != null) req.bs.gps_location = PwPosition.toPbLocation(base.position);
		req.b_list = PwDetailVo.buildPbList(plan);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Callback.CallbackInfo<PB_PwBaseCreateRsp> info = call(ProtocolCodes.PW_BASE_CREATE, new ProtoRequest2<PB_PwBaseCreateRsp>() {
					@Override
					public com.squareup.wire.Message buildRequest() {
						return req;
					}
				});
				// A failed call is posted unchanged. On success the answer, together with base,
				// goes to PwOperateResult.fromCreateRsp, and that result is what the callback
				// receives.
				post(callback, info.error ? info : PwOperateResult.fromCreateRsp(base, info.data, ErrorCodes.EMPTY_RESULT));
			}
		});
	}

	/** 续排 (PW_CREATE_BASE_LIST): 排班 planId 的下一个排班表; data 为 PwOperateResult, value 为新记录. */
	public static void continueForm(long planId, PwDetailVo plan, final int type, final Callback callback) {
		final PB_PwCreateBaseListReq req = new PB_PwCreateBaseListReq();
		req.b_id = planId;
		req.type = type;
		req.b_list = PwDetailVo.buildPbList(plan);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Callback.CallbackInfo<PB_PwCreateBaseListRsp> info = call(ProtocolCodes.PW_CREATE_BASE_LIST, new ProtoRequest2<PB_PwCreateBaseListRsp>() {
					@Override
					public com.squareup.wire.Message buildRequest() {
						return req;
					}
				});
				// Errors are posted unchanged. A success is turned into a PwOperateResult using
				// the same type that was sent in the request.
				post(callback, info.error ? info : PwOperateResult.fromCreateListRsp(info.data, type, ErrorCodes.EMPTY_RESULT));
			}
		});
	}

	public static void deletePlan(long serverId, final Callback callback) {
		final PB_PwBaseDeleteReq req = new PB_PwBaseDeleteReq();
		req.b_id = serverId;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// No conversion here: the callback receives call's result, whose data on success
				// is the raw PB_PwBaseDeleteRsp.
				post(callback, call(ProtocolCodes.PW_BASE_DELETE, new ProtoRequest2<PB_PwBaseDeleteRsp>() {
					@Override
					public com.squareup.wire.Message buildRequest() {
						return req;
					}
				}));
			}
		});
	}

	/** 设定可查看人 (详情页的选人): opType 1 设为所选的人. */
	public static void setMembers(long serverId, int opType, List<Long> contactIds, Callback callback) {
		// Maps opType 1 to modify type 4 (set), so the viewer list is replaced rather than
		// extended. Any other opType, such as 2, is passed through unchanged.
		modifyPersons(serverId, opType == 1 ? 4 : opType, true, contactIds, callback);
	}

	/** opType: 1 加入, 2 删去. */
	public static void setPlanMembers(long serverId, int opType, List<Long> contactIds, Callback callback) {
		modifyPersons(serverId, opType, false, contactIds, callback);
	}

	/** opType: 1 加入, 2 删去. */
	public static void setPlanLooks(long serverId, int opType, List<Long> contactIds, Callback callback) {
		// Same request as setMembers but without the mapping, so opType 1 adds viewers instead of
		// replacing them.
		modifyPersons(serverId, opType, true, contactIds, callback);
	}

	public static void updateOffset(long serverId, int offset, Callback callback) {
		PB_PwBaseCtrl ctrl = new PB_PwBaseCtrl();
		ctrl.deviation = true;
		PB_PwBase bs = new PB_PwBase();
		// The whole-number offset is sent as a double in deviation. Only the deviation flag is set
		// in ctrl.
		bs.deviation = (double) offset;
		modify(serverId, ctrl, bs, callback);
	}

	public static void updatePosition(long serverId, PwPosition position, Callback callback) {
		PB_PwBaseCtrl ctrl = new PB_PwBaseCtrl();
		ctrl.gps_location = true;
		PB_PwBase bs = new PB_PwBase();
		// Only gps_location is flagged. position goes to PwPosition.toPbLocation with no null
		// check here, unlike createForm.
		bs.gps_location = PwPosition.toPbLocation(position);
		modify(serverId, ctrl, bs, callback);
	}
}
