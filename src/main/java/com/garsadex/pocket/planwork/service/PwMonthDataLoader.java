/*
 * Wraps the PW_SHIFT_* requests that list, add, modify and delete shifts and that check whether a
 * shift is in use. Each protobuf reply becomes a Callback.CallbackInfo that copies the reply's
 * error flag and code and carries a converted payload. load builds its request, calls
 * PlanworkFormApi.call directly and reads the reply at once. The other four build their request on
 * the caller's thread, then run the call and PlanworkFormApi.post inside EXECUTOR. createShift and
 * updateShift both turn shift groups into detail rows through toDetails.
 */
package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.protobuf.PB_PwShift;
import com.garsadex.pocket.protobuf.PB_PwShiftAddReq;
import com.garsadex.pocket.protobuf.PB_PwShiftAddRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftDeleteReq;
import com.garsadex.pocket.protobuf.PB_PwShiftDeleteRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftDetail;
import com.garsadex.pocket.protobuf.PB_PwShiftGetListReq;
import com.garsadex.pocket.protobuf.PB_PwShiftGetListRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftGetUsingReq;
import com.garsadex.pocket.protobuf.PB_PwShiftGetUsingRsp;
import com.garsadex.pocket.protobuf.PB_PwShiftModifyReq;
import com.garsadex.pocket.protobuf.PB_PwShiftModifyRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 班次列表与班次的增删改 (PW_SHIFT_*). 班次的名称与颜色由服务端给出.
 * load 在调用线程上等答复; 其余在后台发出, 在界面线程上回调.
 */
public class PwMonthDataLoader {

	/**
	 * One worker thread is shared by every loader call, so tasks never overlap and run in
	 * submission order: an add queued before a modify also goes out before it, and a slow request
	 * delays the ones queued behind it.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

	/** 班次列表 (data 与 dataList 为 ArrayList&lt;PwShiftLinkVo&gt;), 从 lastId 之后取 count 个, 0 为全部. */
	@SuppressWarnings("unchecked")
	public static <T> Callback.CallbackInfo<T> load(long lastId, int count) {
		final PB_PwShiftGetListReq req = new PB_PwShiftGetListReq();
		req.last_sf_id = lastId;
		req.count = (long) count;
		Callback.CallbackInfo<PB_PwShiftGetListRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_SHIFT_GET_LIST,
				new ProtoRequest2<PB_PwShiftGetListRsp>() {
					@Override
					public com.squareup.wire.Message buildRequest() {
						return req;
					}
				});
		Callback.CallbackInfo<T> out = new Callback.CallbackInfo<T>();
		out.error = info.error;
		out.errorCode = info.errorCode;
		// On error neither data nor dataList is set, so callers must check error before reading
		// them.
		if (!info.error) {
			// A null from fromPb is dropped, so the list can be shorter than the reply's sfs. A
			// missing sfs gives an empty list rather than null.
			ArrayList<PwShiftLinkVo> list = new ArrayList<PwShiftLinkVo>();
			if (info.data.sfs != null) {
				for (PB_PwShift pb : info.data.sfs) {
					PwShiftLinkVo vo = PwShiftLinkVo.fromPb(pb);
					if (vo != null) list.add(vo);
				}
			}
			// data and dataList point at the same list, so either field can be read. The casts are
			// unchecked, so the caller must pick a T that matches ArrayList<PwShiftLinkVo>.
			out.data = (T) list;
			out.dataList = (List<T>) list;
		}
		return out;
	}

	/** 新建班次: data 为服务端给了ID、名称与颜色的 PwShiftLinkVo. */
	public static void createShift(final List<PwShiftGroupVo> shiftGroups, final Callback callback) {
		final PB_PwShiftAddReq req = new PB_PwShiftAddReq();
		req.sf = new PB_PwShift();
		// Details are built before the task is queued, so later changes to the group objects do
		// not alter this request.
		req.sf.details = toDetails(shiftGroups);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Callback.CallbackInfo<PB_PwShiftAddRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_SHIFT_ADD,
						new ProtoRequest2<PB_PwShiftAddRsp>() {
							@Override
							public com.squareup.wire.Message buildRequest() {
								return req;
							}
						});
				Callback.CallbackInfo<PwShiftLinkVo> out = new Callback.CallbackInfo<PwShiftLinkVo>();
				out.error = info.error;
				out.errorCode = info.errorCode;
				if (!info.error) {
					// The request message is reused as the result: the server's ID, version, name
					// and color are written into req.sf, which already holds the sent details.
					// fromPb then turns req.sf into the returned PwShiftLinkVo.
					req.sf.sf_id = info.data.sf_id;
					req.sf.version = info.data.version;
					req.sf.name = info.data.name;
					req.sf.color = info.data.color;
					out.data = PwShiftLinkVo.fromPb(req.sf);
				}
				// This is posted on both success and error; on error data stays unset.
				PlanworkFormApi.post(callback, out);
			}
		});
	}

	/** 修改班次的上下班时间: data 为带上新版本号的 shift. */
	public static void updateShift(final PwShiftLinkVo shift, final Callback callback) {
		final PB_PwShiftModifyReq req = new PB_PwShiftModifyReq();
		req.sf = new PB_PwShift();
		// The request copies ID, version, name and color from the shift and rebuilds the details
		// from shift.shiftGroups.
		req.sf.sf_id = shift.serverId;
		req.sf.version = shift.version;
		req.sf.name = shift.name;
		req.sf.color = shift.color;
		req.sf.details = toDetails(shift.shiftGroups);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Callback.CallbackInfo<PB_PwShiftModifyRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_SHIFT_MODIFY,
						new ProtoRequest2<PB_PwShiftModifyRsp>() {
							@Override
							public com.squareup.wire.Message buildRequest() {
								return req;
							}
						});
				Callback.CallbackInfo<PwShiftLinkVo> out = new Callback.CallbackInfo<PwShiftLinkVo>();
				out.error = info.error;
				out.errorCode = info.errorCode;
				if (!info.error) {
					// The caller's own shift object is updated here, on the worker thread. If the
					// reply has no version, the old one is kept, and out.data is that same object,
					// not a copy.
					if (info.data.version != null) shift.version = info.data.version;
					out.data = shift;
				}
				PlanworkFormApi.post(callback, out);
			}
		});
	}

	/** 删除班次; 在用的班次被拒 (ErrorCodes.SHIFT_IN_USE). */
	public static void deleteShift(long serverId, final Callback callback) {
		final PB_PwShiftDeleteReq req = new PB_PwShiftDeleteReq();
		req.sf_id = serverId;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The raw CallbackInfo<PB_PwShiftDeleteRsp> is posted without conversion, so the
				// caller receives the delete reply as data and reads error and errorCode to see a
				// refusal.
				PlanworkFormApi.post(callback, PlanworkFormApi.call(ProtocolCodes.PW_SHIFT_DELETE,
						new ProtoRequest2<PB_PwShiftDeleteRsp>() {
							@Override
							public com.squareup.wire.Message buildRequest() {
								return req;
							}
						}));
			}
		});
	}

	/** 班次是否在排班中用着: data 为 Boolean. */
	public static void queryShiftUsed(long serverId, final Callback callback) {
		final PB_PwShiftGetUsingReq req = new PB_PwShiftGetUsingReq();
		req.sf_id = serverId;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Callback.CallbackInfo<PB_PwShiftGetUsingRsp> info = PlanworkFormApi.call(ProtocolCodes.PW_SHIFT_GET_USING,
						new ProtoRequest2<PB_PwShiftGetUsingRsp>() {
							@Override
							public com.squareup.wire.Message buildRequest() {
								return req;
							}
						});
				Callback.CallbackInfo<Boolean> out = new Callback.CallbackInfo<Boolean>();
				out.error = info.error;
				out.errorCode = info.errorCode;
				// A missing using field counts as false, so data is never null on success.
				if (!info.error) out.data = info.data.using != null && info.data.using;
				PlanworkFormApi.post(callback, out);
			}
		});
	}

	/** 各班组的上下班项 (时间为相对当天的偏差). */
	private static List<PB_PwShiftDetail> toDetails(List<PwShiftGroupVo> groups) {
		List<PB_PwShiftDetail> details = new ArrayList<PB_PwShiftDetail>();
		// A null groups list returns an empty, non-null list, so the request always gets a details
		// list.
		if (groups == null) return details;
		// index is the group's position in groups, counted before nulls are skipped: groups [A,
		// null, B] give detail indexes 0, 0, 2, 2.
		for (int i = 0; i < groups.size(); i++) {
			PwShiftGroupVo g = groups.get(i);
			if (g == null) continue;
			// Each group yields up to two details, on-duty first. A missing item is left out
			// rather than sent empty.
			for (PwShiftItemVo item : new PwShiftItemVo[]{g.onWorkItem, g.offWorkItem}) {
				if (item == null) continue;
				PB_PwShiftDetail d = new PB_PwShiftDetail();
				d.index = i;
				// clock_type is chosen by identity against g.onWorkItem: 0 for the on-duty item, 1
				// for the off-duty item.
				d.clock_type = item == g.onWorkItem ? 0 : 1;
				d.begin = item.startTime;
				d.standard = item.time;
				d.end = item.endTime;
				details.add(d);
			}
		}
		return details;
	}
}
