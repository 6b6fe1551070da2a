package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.protobuf.PB_PwBase;
import com.garsadex.pocket.protobuf.PB_PwGetManListReq;
import com.garsadex.pocket.protobuf.PB_PwGetManListRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.garsadex.pocket.planwork.vo.PwTimesVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 排班的新建, 修改与查询.
 * 可管理的排班列表经 PW_GET_MAN_LIST 取得; 其余请求的协议码不在 ProtocolCodes 中, 所以同 PlanWorkAutoSwitch 一样
 * 以失败 (ErrorCodes.DEFAULT_ERROR) 返回并记下日志; 可选时间段在本地算出.
 */
public class PlanworkFormApi {

	private static final String TAG = "PlanworkFormApi";
	/** 可选的时间段个数. */
	private static final int RANK_COUNT = 8;

	private static <T> Callback.CallbackInfo<T> unsupported(String what) {
		AppLogger.warn(TAG, "planwork " + what + ": no protocol code for this request");
		Callback.CallbackInfo<T> info = new Callback.CallbackInfo<T>();
		info.error = true;
		info.errorCode = ErrorCodes.DEFAULT_ERROR;
		return info;
	}

	private static void unsupported(String what, Callback callback) {
		Callback.CallbackInfo<Object> info = unsupported(what);
		CallbackUtils.errorCallback(callback, info.errorCode);
	}

	/**
	 * 可选的排班时间段, 从本周 (周一起) 或本月起: rankType 0 为周, 1 为月.
	 */
	public static List<PwTimesVo> fetchRankList(int rankType) {
		List<PwTimesVo> list = new ArrayList<PwTimesVo>();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(PlanWorkTime.getServerTime());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (rankType == 1) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			int offset = (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
			c.add(Calendar.DAY_OF_MONTH, -offset);
		}
		for (int i = 0; i < RANK_COUNT; i++) {
			list.add(PwTimesVo.create(0, rankType, c.getTimeInMillis()));
			if (rankType == 1) c.add(Calendar.MONTH, 1);
			else c.add(Calendar.DAY_OF_MONTH, 7);
		}
		return list;
	}

	public static <T> Callback.CallbackInfo<T> fetchPlanData(long start, long end, int type) {
		return unsupported("fetch plan data");
	}

	public static <T> Callback.CallbackInfo<T> getDetail(long serverId) {
		return unsupported("get detail");
	}

	/**
	 * 可管理 (可查看) 的排班 (PW_GET_MAN_LIST), lastId 之后的 count 个: data 与 dataList 为 PwLinkVo 列表, code
	 * (OnReturnResultWithCode) 为服务端的 flag. 在后台线程调用, 等服务端答复.
	 */
	public static <T> Callback.CallbackInfo<T> getLinkList(long lastId, int count) {
		return fetchManList(new Callback.CallbackInfo<T>(), lastId, count);
	}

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
				if (answer.error || !(answer.data instanceof PB_PwGetManListRsp)) {
					info.error = true;
					info.errorCode = answer.error ? answer.errorCode : ErrorCodes.EMPTY_RESULT;
				} else {
					PB_PwGetManListRsp rsp = (PB_PwGetManListRsp) answer.data;
					ArrayList<PwLinkVo> links = new ArrayList<PwLinkVo>();
					if (rsp.bss != null) {
						for (PB_PwBase pb : rsp.bss) {
							links.add(new PwLinkVo(PwBaseVo.fromPb(pb)));
						}
					}
					info.data = (T) links;
					info.dataList = (List<T>) links;
					if (info instanceof OnReturnResultWithCode) {
						((OnReturnResultWithCode<T>) info).code = rsp.flag != null ? rsp.flag : 0;
					}
				}
				latch.countDown();
			}
		});
		try {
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

	public static <T> Callback.CallbackInfo<T> getRecords(long serverId, int type, long lastId, long lastTime, int count) {
		return unsupported("get records");
	}

	public static <T> Callback.CallbackInfo<T> loadTimes(long serverId, int type, long lastId, int count) {
		return unsupported("load times");
	}

	public static void createForm(PwBaseVo base, PwDetailVo plan, Callback callback) {
		unsupported("create form", callback);
	}

	public static void continueForm(long start, PwDetailVo plan, int type, Callback callback) {
		unsupported("continue form", callback);
	}

	public static void deletePlan(long serverId, Callback callback) {
		unsupported("delete plan", callback);
	}

	/** opType: 1 设为, 2 检查 (与调用方一致). */
	public static void setMembers(long serverId, int opType, List<Long> contactIds, Callback callback) {
		unsupported("set members", callback);
	}

	public static void setPlanMembers(long serverId, int opType, List<Long> contactIds, Callback callback) {
		unsupported("set plan members", callback);
	}

	public static void setPlanLooks(long serverId, int opType, List<Long> contactIds, Callback callback) {
		unsupported("set plan looks", callback);
	}

	public static void updateOffset(long serverId, int offset, Callback callback) {
		unsupported("update offset", callback);
	}

	public static void updatePosition(long serverId, PwPosition position, Callback callback) {
		unsupported("update position", callback);
	}
}
