/*
 * Client side of the vote protocol: each public method builds a Wire request, sends it
 * synchronously through RequestSender, parses the matching response and reports through the
 * caller's Callback. The Async variants run the same work on a BackgroundTask and turn an
 * IOException into an exception callback. A successful delete or result upload updates the local
 * VoteDao2 store after delivering, while getVoteInfo saves the vote before delivering it. A failed
 * database write is only printed, so the caller still sees success. getVoteCount chains into
 * getVoteInfo on the same thread to attach the full vote to its counts.
 */
package com.garsadex.pocket.notify.net;

import android.util.Log;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.dao.VoteDao2;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.notify.pojo.VoteItem;
import com.garsadex.pocket.notify.pojo.VoteType;
import com.garsadex.pocket.protobuf.PB_OptionResult;
import com.garsadex.pocket.protobuf.PB_VoteCreateReq;
import com.garsadex.pocket.protobuf.PB_VoteCreateRsp;
import com.garsadex.pocket.protobuf.PB_VoteDeleteReq;
import com.garsadex.pocket.protobuf.PB_VoteDeleteRsp;
import com.garsadex.pocket.protobuf.PB_VoteDetailReq;
import com.garsadex.pocket.protobuf.PB_VoteDetailRsp;
import com.garsadex.pocket.protobuf.PB_VoteGetInfoReq;
import com.garsadex.pocket.protobuf.PB_VoteGetInfoRsp;
import com.garsadex.pocket.protobuf.PB_VoteInfo;
import com.garsadex.pocket.protobuf.PB_VoteInfoType;
import com.garsadex.pocket.protobuf.PB_VoteOption;
import com.garsadex.pocket.protobuf.PB_VoteResult;
import com.garsadex.pocket.protobuf.PB_VoteResultDetail;
import com.garsadex.pocket.protobuf.PB_VoteResultSearchReq;
import com.garsadex.pocket.protobuf.PB_VoteResultSearchRsp;
import com.garsadex.pocket.protobuf.PB_VoteResultUploadReq;
import com.garsadex.pocket.protobuf.PB_VoteResultUploadRsp;
import com.garsadex.pocket.protobuf.PB_VoteType;
import com.garsadex.pocket.utils.BackgroundTask;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each call sends a vote protocol request with code 36 and reports through the Callback; a
 * non-zero send code or result goes to errorCallback, and an empty response body returns without
 * calling the callback at all, except in getVoteDetail, which reports it as an error.
 */
public class VoteService {
	private static final String logTag = VoteService.class.getSimpleName();

	/**
	 * A null vote or callback is only logged, and no callback fires.
	 */
	public static void saveVoteAsync(final Vote vote, final Callback callback) {
		if (vote == null) {
			AppLogger.error(logTag, "saveVoteWithThread : vote is null ");
			return;
		}

		if (callback == null) {
			AppLogger.error(logTag, "saveVoteWithThread : callback is null ");
			return;
		}

		new BackgroundTask() {
			@Override
			public void run() {
				try {
					saveVote(vote, callback);
				} catch (IOException e) {
					AppLogger.error(logTag, Log.getStackTraceString(e));
					CallbackUtils.exceptionCallback(callback);
				}
			}
		}.execute();
	}

	/**
	 * Delivers the server-assigned vote id as a Long. If the vote's type is neither SINGLE nor
	 * MULTIPLE, building the request fails and the method returns after logging, without calling
	 * the callback.
	 */
	public static void saveVote(Vote vote, Callback callback) throws IOException {
		MoaResult result = new MoaResult();
		PB_VoteCreateReq req = new PB_VoteCreateReq();
		if (!fillVoteCreateReq(vote, req)) {
			AppLogger.error(logTag, "saveVote : get Request params has error ");
			return;
		}
		int code = RequestSender.send((short) 36, ProtocolCodes.VOTE_CREATE, req.toByteArray(), result);
		Callback.CallbackInfo<Long> info = new Callback.CallbackInfo<Long>();
		if (code == 0) {
			if (StreamUtils.isStreamNull(result.objectBytes)) {
				return;
			}
			Wire wire = new Wire();
			PB_VoteCreateRsp rsp = wire.parseFrom(result.objectBytes, PB_VoteCreateRsp.class);
			Integer rst = rsp.result;
			// A missing result field counts as success, as in every response handled here.
			if (rst == null || rst == 0) {
				info.data = rsp.vote_id.longValue();
				callback.deliver(info);
			} else {
				CallbackUtils.errorCallback(callback, rst);
			}
		} else {
			CallbackUtils.errorCallback(callback, code);
		}
	}

	private static boolean fillVoteCreateReq(Vote vote, PB_VoteCreateReq req) {

		PB_VoteInfo info = new PB_VoteInfo();
		boolean fillVoteInfo = fillVoteInfo(vote, info);
		if (!fillVoteInfo) {
			return false;
		}

		req.vote_info = info;
		return true;
	}

	/**
	 * Copies the subject, server id, type and options into the message and stamps the current user
	 * as creator. It returns false only for an unsupported vote type, and in that case the message
	 * is left partly filled.
	 */
	private static boolean fillVoteInfo(Vote vote, PB_VoteInfo info) {
		String subject = vote.getSubject();
		info.vote_id = vote.getServerId();
		info.subject = subject;

		VoteType type = vote.getType();
		switch (type) {
		case SINGLE:
			info.type = PB_VoteType.SINGLE;
			break;
		case MULTIPLE:
			info.type = PB_VoteType.MULTIPLE;
			break;
		default:
			return false;
		}

		List<VoteItem> items = vote.items;
		List<PB_VoteOption> list = new ArrayList<PB_VoteOption>();
		// vote.items is iterated directly, so it must not be null.
		for (VoteItem item : items) {
			PB_VoteOption option = new PB_VoteOption();
			option.desc = item.getItemDesc();
			option.sub_id = item.getServerId();
			list.add(option);
		}
		info.option = list;
		info.create_pid = MoaApplication.getInstance2().getCurrentUserId();
		return true;
	}

	/**
	 * A non-positive id or a null callback is logged only.
	 */
	public static void deleteVoteAsync(final long serverId, final Callback callback) {

		if (serverId <= 0) {
			AppLogger.error(logTag, "deleteVoteWithThread : serverId is less than 0 ");
			return;
		}
		if (callback == null) {
			AppLogger.error(logTag, "deleteVoteWithThread : callback is null ");
			return;
		}

		new BackgroundTask() {
			@Override
			public void run() {
				try {
					deleteVote(serverId, callback);
				} catch (IOException e) {
					CallbackUtils.exceptionCallback(callback);
					e.printStackTrace();
				}
			}
		}.execute();
	}

	public static void deleteVote(long serverId, Callback callback) throws IOException {
		MoaResult result = new MoaResult();
		PB_VoteDeleteReq req = new PB_VoteDeleteReq();
		if (!fillVoteDeleteReq(serverId, req)) {
			AppLogger.error(logTag, "updateVote : get Request params has error ");
			return;
		}
		int code = RequestSender.send((short) 36, ProtocolCodes.VOTE_DELETE, req.toByteArray(), result);
		Callback.CallbackInfo<Integer> info = new Callback.CallbackInfo<Integer>();
		if (code == 0) {
			if (StreamUtils.isStreamNull(result.objectBytes)) {
				return;
			}
			Wire wire = new Wire();
			PB_VoteDeleteRsp rsp = wire.parseFrom(result.objectBytes, PB_VoteDeleteRsp.class);
			Integer rst = rsp.result;
			if (rst == null || rst == 0) {
				// The data value 1 marks success, and the local row is removed only after the
				// callback has run.
				info.data = 1;
				callback.deliver(info);
				// 删除成功之后 删除本地数据 表示删除成功
				try {
					new VoteDao2().removeByServerId(serverId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				CallbackUtils.errorCallback(callback, rst);
			}
		} else {
			CallbackUtils.errorCallback(callback, code);
		}
	}

	private static boolean fillVoteDeleteReq(long serverId, PB_VoteDeleteReq req) {
		req.id = serverId;
		return true;
	}

	/**
	 * Runs on the calling thread; on success handleVoteInfoRsp builds, stores and delivers the
	 * vote.
	 */
	public static void getVoteInfo(final long serverId, final Callback callback) throws IOException {
		MoaResult result = new MoaResult();
		PB_VoteGetInfoReq req = new PB_VoteGetInfoReq();
		req.vote_id = serverId;

		int code = RequestSender.send((short) 36, ProtocolCodes.VOTE_GET_INFO, req.toByteArray(), result);
		if (code == 0) {
			if (StreamUtils.isStreamNull(result.objectBytes)) {
				return;
			}
			Wire wire = new Wire();
			PB_VoteGetInfoRsp rsp = wire.parseFrom(result.objectBytes, PB_VoteGetInfoRsp.class);
			Integer rst = rsp.result;
			if (rst == null || rst == 0) {
				handleVoteInfoRsp(rst == null ? 0 : rst, serverId, rsp, callback);
			} else {
				CallbackUtils.errorCallback(callback, rst);
			}
		} else {
			CallbackUtils.errorCallback(callback, code);
		}
	}

	/**
	 * Turns a response into a Vote, saves it locally under serverId and delivers it. A missing
	 * vote_info reports an error with the given code, which is always 0 when called from
	 * getVoteInfo.
	 */
	public static void handleVoteInfoRsp(int code, long serverId, PB_VoteGetInfoRsp rsp, Callback callback) {
		PB_VoteInfo voteInfo = rsp.vote_info;
		Callback.CallbackInfo<Vote> info = new Callback.CallbackInfo<Vote>();
		if (voteInfo == null) {
			CallbackUtils.errorCallback(callback, code);
			return;
		}
		Vote vote = new Vote();
		vote.serverId = serverId;
		vote.subject = voteInfo.subject;
		// Maps by constant name, so each PB_VoteType name must also be a VoteType name, or valueOf
		// throws IllegalArgumentException.
		vote.type = VoteType.valueOf(voteInfo.type.toString());
		List<PB_VoteOption> option = voteInfo.option;
		for (int i = 0; i < option.size(); i++) {
			PB_VoteOption pbItem = option.get(i);
			VoteItem item = new VoteItem();
			if (pbItem.sub_id != null) {
				item.subId = pbItem.sub_id;
			}
			item.itemDesc = pbItem.desc;
			vote.items.add(item);
		}

		List<PB_OptionResult> voteResult = rsp.vote_result;
		List<PB_VoteOption> proVoteOption = rsp.vote_info.option;
		// Any returned result marks the vote as voted; with no results the vote keeps its default
		// state.
		if (voteResult != null && voteResult.size() > 0) {
			vote.results.addAll(voteResult);
			vote.voteState.isVote = true;
			vote.buildResultText();
			vote.results = voteResult;
			// a result on the last option marks the vote as waived
			if (proVoteOption != null && proVoteOption.size() > 0) {
				for (PB_OptionResult p : voteResult) {
					// The sub_id values are compared by numeric value.
					if (p.sub_id != null && p.sub_id.equals(proVoteOption.get(proVoteOption.size() - 1).sub_id)) {
						vote.voteState.isWalve = true;
						break;
					}
				}
			}
		}
		try {
			new VoteDao2().saveOrUpdate(vote, serverId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		info.data = vote;
		callback.deliver(info);
	}

	/**
	 * Nothing is checked here; updateVote does the checks on the background thread.
	 */
	public static void updateVoteAsync(final long voteId, final long pid, final List<PB_OptionResult> optionResults, final boolean isWalve,
			final Callback callback) {
		new BackgroundTask() {
			@Override
			public void run() {
				try {
					updateVote(voteId, pid, optionResults, isWalve, callback);
				} catch (IOException e) {
					CallbackUtils.exceptionCallback(callback);
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Uploads the user's option choices for a vote. A null list, a zero vote id, a zero pid or a
	 * null callback is logged, and the method returns without a callback.
	 */
	public static void updateVote(long voteId, long pid, List<PB_OptionResult> optionResults, final boolean isWalve, Callback callback)
			throws IOException {
		if (optionResults == null) {
			AppLogger.error(logTag, "updateVoteWithThread: options is null ");
			return;
		}

		if (voteId == 0) {
			AppLogger.error(logTag, "updateVoteWithThread: voteId is 0");
			return;
		}
		if (pid == 0) {
			AppLogger.error(logTag, "updateVoteWithThread: pid is 0 ");
			return;
		}
		if (callback == null) {
			AppLogger.error(logTag, "updateVoteWithThread: callback is null ");
			return;
		}

		MoaResult result = new MoaResult();
		PB_VoteResultUploadReq req = new PB_VoteResultUploadReq();
		PB_VoteResult voteResult = new PB_VoteResult();
		voteResult.pid = pid;
		if (optionResults != null) {
			voteResult.option_results = optionResults;
		}
		req.vote_id = voteId;
		req.vote_result = voteResult;
		int code = RequestSender.send((short) 36, ProtocolCodes.VOTE_RESULT_UPLOAD, req.toByteArray(), result);
		Callback.CallbackInfo<Integer> info = new Callback.CallbackInfo<Integer>();
		if (code == 0) {
			if (StreamUtils.isStreamNull(result.objectBytes)) {
				return;
			}
			Wire wire = new Wire();
			PB_VoteResultUploadRsp rsp = wire.parseFrom(result.objectBytes, PB_VoteResultUploadRsp.class);
			Integer rst = rsp.result;
			if (rst == null || rst == 0) {
				// Data 0 marks success here, where deleteVote uses 1.
				info.data = 0;
				callback.deliver(info);

				try {
					VoteDao2 sao = new VoteDao2();
					// The stored vote's results are emptied rather than replaced with the uploaded
					// choices. Its state flags are then set from this call before the result text
					// is rebuilt.
					Vote vote = sao.queryByServerId(voteId);
					if (vote != null) {
						if (vote.results != null) {
							vote.results.clear();
						} else {
							vote.results = new ArrayList<PB_OptionResult>();
						}
						vote.voteState.isWalve = isWalve;
						vote.voteState.isVote = true;
						vote.buildResultText();
					}
					sao.saveOrUpdate(vote, voteId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				CallbackUtils.errorCallback(callback, rst);
			}
		} else {
			CallbackUtils.errorCallback(callback, code);
		}
	}

	/**
	 * Delivers the totals and per-option counts; total_persons and vote_persons default to 0 when
	 * absent.
	 */
	public static void getVoteCount(final long voteId, final Callback callback) throws IOException {
		MoaResult result = new MoaResult();
		PB_VoteResultSearchReq req = new PB_VoteResultSearchReq();
		req.vote_id = voteId;
		int code = RequestSender.send((short) 36, ProtocolCodes.VOTE_RESULT_SEARCH, req.toByteArray(), result);
		Callback.CallbackInfo<GetVoteCountRsp> info = new Callback.CallbackInfo<GetVoteCountRsp>();
		if (code == 0) {
			if (StreamUtils.isStreamNull(result.objectBytes)) {
				return;
			}
			Wire wire = new Wire();
			PB_VoteResultSearchRsp rsp = wire.parseFrom(result.objectBytes, PB_VoteResultSearchRsp.class);
			Integer rst = rsp.result;
			if (rst == null || rst == 0) {
				final GetVoteCountRsp voteCount = new GetVoteCountRsp();
				voteCount.totalVotes = rsp.total_persons == null ? 0 : rsp.total_persons.intValue();
				voteCount.myVotes = rsp.vote_persons == null ? 0 : rsp.vote_persons.intValue();

				List<PB_OptionResult> option_list = rsp.option_list;
				if (option_list != null) {
					for (PB_OptionResult pb : option_list) {
						// sub_id and vote_num unbox to int, so each returned option must carry
						// them or a NullPointerException is thrown.
						int itemId = pb.sub_id;
						String item = pb.desc;
						int itemCount = pb.vote_num;
						GetVoteCountRsp.VoteItemResult ir = new GetVoteCountRsp.VoteItemResult();
						ir.setItemId(itemId);
						ir.setText(item);
						ir.setCount(itemCount);
						voteCount.items.add(ir);
					}
				} else {
					voteCount.items = new ArrayList<GetVoteCountRsp.VoteItemResult>();
				}

				// getVoteInfo runs synchronously here, so on success voteCount.vote is set before
				// the counts are delivered below. On failure the error reaches the caller's
				// callback first, and the counts still follow.
				getVoteInfo(voteId, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (!info.error) {
							Vote vote = (Vote) info.data;
							voteCount.vote = vote;
						} else {
							if (callback != null) {
								callback.deliver(info);
							}
						}
					}
				});

				info.data = voteCount;
				callback.deliver(info);
			} else {
				CallbackUtils.errorCallback(callback, rst);
			}
		} else {
			CallbackUtils.errorCallback(callback, code);
		}
	}

	/**
	 * 获取投票投票明细
	 */
	public static void getVoteDetail(long vId, PB_VoteInfoType infoType, int subId, long startPid, int count, Callback callback)
			throws IOException {
		PB_VoteDetailReq req = new PB_VoteDetailReq();
		req.vote_id = vId;
		// A non-negative subId asks for the voters of that one option and forces VOTED. For
		// example, subId 2 sends sub_id 2 whatever infoType was passed, while -1 sends infoType
		// unchanged.
		if (subId >= 0) {
			req.sub_id = subId;
			req.info_type = PB_VoteInfoType.VOTED;
		} else {
			req.info_type = infoType;
		}
		req.pid = MoaApplication.getInstance2().getCurrentUserId();
		// A start pid or count of 0 or less leaves that field unset.
		if (startPid > 0) {
			req.start_pid = startPid;
		}
		if (count > 0) {
			req.count = count;
		}
		MoaResult result = new MoaResult();
		int code = RequestSender.send((short) 36, ProtocolCodes.VOTE_DETAIL, req.toByteArray(), result);
		Callback.CallbackInfo<VoteDetailHolder> info = new Callback.CallbackInfo<VoteDetailHolder>();
		if (code == 0) {
			Wire wire = new Wire();
			VoteDetailHolder holder = new VoteDetailHolder();
			// An empty body is reported as an error here, unlike the other calls.
			if (StreamUtils.isStreamNull(result.objectBytes)) {
				CallbackUtils.errorCallback(callback, code);
				return;
			}
			PB_VoteDetailRsp rsp = wire.parseFrom(result.objectBytes, PB_VoteDetailRsp.class);
			if (rsp.result == null || 0 == rsp.result) {
				PB_VoteResultDetail detail = rsp.result_detail;
				if (detail == null) {
					// code is 0 at this point, so a missing detail block reports error code 0.
					CallbackUtils.errorCallback(callback, code);
					return;
				}
				if (detail.next_pid != null) {
					holder.setNextPid(detail.next_pid.longValue());
				}
				if (detail.total_persons != null) {
					holder.setTotalPersons(detail.total_persons.intValue());
				}

				holder.setPids(detail.pids);
				info.data = holder;
				// A null callback is skipped on this success path.
				if (callback != null) {
					callback.deliver(info);
				}
			} else {
				CallbackUtils.errorCallback(callback, rsp.result.intValue());
			}

		} else {
			CallbackUtils.errorCallback(callback, code);
		}
	}
}
