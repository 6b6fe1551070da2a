/*
 * Sends reply operations (add, delete, like, fetch lists, fetch counts and batch fetch) as Wire
 * protobuf messages through anonymous ProtoRequest2 subclasses. Each public method captures its
 * arguments as final values. buildRequest copies them into a request message, and parseResponse
 * decodes the matching response class from the stream with Wire and hands the outcome to a
 * Callback. Every parser treats a null or zero result field as success and any other value as an
 * error. The methods are static and keep no state between calls.
 */
package com.garsadex.pocket.legwork.dto;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_RpAddReplyReq;
import com.garsadex.pocket.protobuf.PB_RpAddReplyRsp;
import com.garsadex.pocket.protobuf.PB_RpBatchGetReplysReq;
import com.garsadex.pocket.protobuf.PB_RpBatchGetReplysReq.PB_SubReq;
import com.garsadex.pocket.protobuf.PB_RpBatchGetReplysRsp;
import com.garsadex.pocket.protobuf.PB_RpBatchGetReplysRsp.PB_SubRsp;
import com.garsadex.pocket.protobuf.PB_RpDelReplyReq;
import com.garsadex.pocket.protobuf.PB_RpDelReplyReq.PB_Del;
import com.garsadex.pocket.protobuf.PB_RpDelReplyRsp;
import com.garsadex.pocket.protobuf.PB_RpDelReplyRsp.PB_DelFail;
import com.garsadex.pocket.protobuf.PB_RpGetNumsReq;
import com.garsadex.pocket.protobuf.PB_RpGetNumsRsp;
import com.garsadex.pocket.protobuf.PB_RpGetNumsRsp.PB_Num;
import com.garsadex.pocket.protobuf.PB_RpGetRecvsReq;
import com.garsadex.pocket.protobuf.PB_RpGetRecvsReq.PB_Type;
import com.garsadex.pocket.protobuf.PB_RpGetRecvsRsp;
import com.garsadex.pocket.protobuf.PB_RpGetReplysReq;
import com.garsadex.pocket.protobuf.PB_RpGetReplysRsp;
import com.garsadex.pocket.protobuf.PB_RpReply;
import com.garsadex.pocket.protobuf.PB_RpSetLikeReq;
import com.garsadex.pocket.protobuf.PB_RpSetLikeRsp;
import com.garsadex.pocket.reply.data.ReplyBatch;
import com.garsadex.pocket.reply.data.ReplyConverter;
import com.garsadex.pocket.reply.data.ReplyCount;
import com.garsadex.pocket.reply.data.ReplyDetail;
import com.garsadex.pocket.reply.data.ReplyIdPair;
import com.garsadex.pocket.reply.data.ReplyPosition;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyDeleteItem;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 回复相关网络请求
 */
public class ReplyRequests {
	private static String TAG = "ComReplyProto";

	/**
	 * 提交评论
	 * 
	 * @param reply
	 * @throws IOException
	 */
	public static void addReply(final Reply reply, Callback callback) throws IOException {
		// On success the callback receives a ReplyIdPair whose firstId is the response rid and
		// whose secondId is publish_time, each 0 when absent; e.g. rid 901 with no publish_time
		// gives (901, 0).
		ProtoRequest2 addReply = new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				PB_RpAddReplyReq req = new PB_RpAddReplyReq();
				req.reply = ReplyConverter.toPb(reply);
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				Wire wire = new Wire();
				PB_RpAddReplyRsp rsp = wire.parseFrom(in, PB_RpAddReplyRsp.class);
				Integer result = rsp.result;
				Callback.CallbackInfo<ReplyIdPair> info = new Callback.CallbackInfo<ReplyIdPair>();
				// result is boxed, so it is checked for null before the comparison; a missing
				// result is treated like 0, as success.
				if (result == null || result == 0) {
					ReplyIdPair idPair = new ReplyIdPair();
					idPair.firstId = rsp.rid == null ? 0 : rsp.rid;
					idPair.secondId = rsp.publish_time == null ? 0 : rsp.publish_time;
					info.data = idPair;
					callback.deliver(info);
				} else {
					// Non-zero codes are passed unchanged to CallbackUtils.errorCallback.
					CallbackUtils.errorCallback(callback, result);
				}
			}
		};
		addReply.send((short) 22, ProtocolCodes.CMD_ADD_REPLY, callback);
	}

	/**
	 * 批量删除评论
	 * 
	 * @param module
	 * @param items
	 */
	public static void deleteReplies(final Reply.ReplyModule module, final List<ReplyDeleteItem> items,
			Callback callback) {
		ProtoRequest2 deleteReplies = new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				PB_RpDelReplyReq req = new PB_RpDelReplyReq();
				req.module = ReplyConverter.toPbModule(module);
				List<PB_Del> dels = new ArrayList<PB_Del>();
				// Each kept item becomes one PB_Del pairing its subSid with its replySid; items is
				// iterated directly, so a null list throws NullPointerException when the request
				// is built.
				for (ReplyDeleteItem item : items) {
					// Items with a replySid of 0 or below are skipped, so replySid values 0, 15
					// and -2 yield a single PB_Del; if none remain, an empty dels list is still
					// sent.
					if (item.replySid <= 0) {
						continue;
					}
					PB_Del del = new PB_Del();
					del.subid = item.subSid;
					del.rid = item.replySid;
					dels.add(del);
				}
				req.dels = dels;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {
				Wire wire = new Wire();
				PB_RpDelReplyRsp rsp = wire.parseFrom(in, PB_RpDelReplyRsp.class);
				Integer result = rsp.result;
				// Full success delivers data true with no per-item list.
				if (result == null || result == 0) {
					// 全部成功
					Callback.CallbackInfo<Boolean> info = new Callback.CallbackInfo<Boolean>();
					info.data = true;
					callback.deliver(info);
				} else {
					// On failure the info carries error true and the result as errorCode. When the
					// response lists failures, dataList holds one ReplyPosition per failure, built
					// from its rid and its own result; with no fails list, dataList stays unset.
					Callback.CallbackInfo info = new Callback.CallbackInfo();

					List<PB_DelFail> fails = rsp.fails;
					if (fails != null) {
						List<ReplyPosition> failList = new ArrayList<ReplyPosition>();
						for (PB_DelFail df : fails) {
							ReplyPosition failItem = new ReplyPosition(df.rid, df.result);
							failList.add(failItem);
						}
						info.dataList = failList;
					}
					info.error = true;
					info.errorCode = result;
					callback.deliver(info);
				}
			}
		};
		deleteReplies.send((short) 22, ProtocolCodes.CMD_DEL_REPLY, callback);
	}

	/**
	 * 喜欢/不喜欢评论
	 * 
	 * @param isLke
	 *            true表示喜欢， false表示不喜欢
	 */
	public static void setLike(final Reply.ReplyModule module, final long subId, final long subUid,
			final boolean isLke, final Callback callback) {
		ProtoRequest2 req = new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				PB_RpSetLikeReq req = new PB_RpSetLikeReq();

				req.module = ReplyConverter.toPbModule(module);
				req.subid = subId;
				req.subuid = subUid;
				// isLke true maps to LIKE and false to DISLIKE; no third option is sent.
				req.oper = isLke ? PB_RpSetLikeReq.PB_Oper.LIKE : PB_RpSetLikeReq.PB_Oper.DISLIKE;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback rspCallback) throws IOException {
				Wire wire = new Wire();
				PB_RpSetLikeRsp rsp = wire.parseFrom(in, PB_RpSetLikeRsp.class);
				Integer result = rsp.result;
				Callback.CallbackInfo<Long> info = new Callback.CallbackInfo<Long>();
				// Success delivers the response rid through the captured outer callback, while
				// errors go to the rspCallback parameter.
				if (result == null || result == 0) {
					info.data = rsp.rid;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(rspCallback, result);
				}
			}
		};
		req.send((short) 22, ProtocolCodes.CMD_SET_LIKE, callback);
	}

	/**
	 * 获取评论
	 * 
	 * @param prevRid
	 *            大于0时才发送
	 * @param notNextClientIds
	 *            作为next_id发送
	 * @throws IOException
	 */
	public static void getReplies(final Reply.ReplyModule module, final long subId, final int count,
			final long prevRid, final List<Long> notNextClientIds, Callback callback) throws IOException {
		ProtoRequest2 getReplies = new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				PB_RpGetReplysReq req = new PB_RpGetReplysReq();
				req.module = ReplyConverter.toPbModule(module);
				req.subid = subId;
				// Negative counts are clamped to 0, so -5 is sent as 0; other counts pass
				// unchanged.
				req.count = count < 0 ? 0 : count;
				// When prevRid is 0 or negative, prev_id is not assigned and the field stays
				// absent from the message.
				if (prevRid > 0) {
					req.prev_id = prevRid;
				}
				// The client id list is sent as next_id exactly as given, including null.
				req.next_id = notNextClientIds;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {

				Wire wire = new Wire();
				PB_RpGetReplysRsp rsp = wire.parseFrom(in, PB_RpGetReplysRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					Callback.CallbackInfo<ReplyDetail> info = new Callback.CallbackInfo<ReplyDetail>();
					ReplyDetail detail = new ReplyDetail();
					// ids takes rsp.dels as it is, possibly null, while replies is always a fresh
					// list filled by converting one PB_RpReply at a time.
					detail.ids = rsp.dels;
					detail.replies = new ArrayList<Reply>();
					if (rsp.replys != null) {
						for (PB_RpReply r : rsp.replys) {
							detail.replies.add(ReplyConverter.fromPb(r));
						}
					}
					info.data = detail;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		};
		getReplies.send((short) 22, ProtocolCodes.CMD_GET_REPLYS, callback);
	}

	/**
	 * 获取收到的评论列表
	 * 
	 * @param pullType
	 *            0表示全部，1表示未读；0和-1时发送nextRids
	 * @throws IOException
	 */
	public static void getRecvs(final Reply.ReplyModule module, final int pullType, final int count,
			final long prevRid, final List<Long> nextRids, Callback callback) throws IOException {

		ProtoRequest2 getRecvs = new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				PB_RpGetRecvsReq req = new PB_RpGetRecvsReq();
				req.module = ReplyConverter.toPbModule(module);
				// pullType 0 selects ALL, 1 selects UNREAD, and any other value leaves type null.
				switch (pullType) {
				case 0:
					req.type = PB_Type.ALL;
					break;

				case 1:
					req.type = PB_Type.UNREAD;
					break;
				default:
					req.type = null;
					break;
				}

				req.count = count < 0 ? 0 : count;
				if (prevRid > 0) {
					req.prev_id = prevRid;
				}

				// next_id is sent only for pullType 0 or -1. So -1 sends next_id with no type, 1
				// sends a type with no next_id, and 2 sends neither.
				if (pullType == 0 || pullType == -1) {
					req.next_id = nextRids;
				}
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {

				Wire wire = new Wire();
				PB_RpGetRecvsRsp rsp = wire.parseFrom(in, PB_RpGetRecvsRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					Callback.CallbackInfo<ReplyDetail> info = new Callback.CallbackInfo<ReplyDetail>();
					ReplyDetail detail = new ReplyDetail();
					detail.ids = rsp.dels;
					detail.replies = new ArrayList<Reply>();
					if (rsp.replys != null) {
						for (PB_RpReply r : rsp.replys) {
							detail.replies.add(ReplyConverter.fromPb(r));
						}
					}
					// Unlike getReplies, this response also fills parentId from mark_rid.
					detail.parentId = rsp.mark_rid;
					info.data = detail;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		};
		getRecvs.send((short) 22, ProtocolCodes.CMD_GET_RECVS, callback);
	}

	/**
	 * 获取喜欢数和评论数
	 * 
	 * @param module
	 * @param subIds
	 * @param callback
	 * @throws IOException
	 */
	public static void getReplyNums(final Reply.ReplyModule module, final List<Long> subIds, Callback callback)
			throws IOException {
		ProtoRequest2 getNums = new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				PB_RpGetNumsReq req = new PB_RpGetNumsReq();
				req.module = ReplyConverter.toPbModule(module);
				// subIds goes into the request as given; a null list is not replaced.
				req.subids = subIds;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {

				Wire wire = new Wire();
				PB_RpGetNumsRsp rsp = wire.parseFrom(in, PB_RpGetNumsRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					Callback.CallbackInfo<ReplyCount> info = new Callback.CallbackInfo<ReplyCount>();
					List<ReplyCount> replyNums = new ArrayList<ReplyCount>();
					if (rsp.nums != null) {
						for (PB_Num n : rsp.nums) {
							// Each PB_Num becomes a ReplyCount of subid, like_num and reply_num,
							// and the list is delivered as dataList rather than data.
							ReplyCount num = new ReplyCount(n.subid, n.like_num, n.reply_num);
							replyNums.add(num);
						}
					}
					info.dataList = replyNums;
					callback.deliver(info);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		};
		getNums.send((short) 22, ProtocolCodes.CMD_GET_NUMS, callback);
	}

	/**
	 * 批量获取评论接口
	 * 
	 * @param module
	 * @param subReqs
	 *            子请求列表
	 * @param callback
	 * @throws IOException
	 */
	public static void batchGetReplies(final Reply.ReplyModule module, final HashMap<Long, List<Long>> subReqs,
			Callback callback) throws IOException {
		ProtoRequest2 batchGet = new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				PB_RpBatchGetReplysReq req = new PB_RpBatchGetReplysReq();
				req.module = ReplyConverter.toPbModule(module);
				// One PB_SubReq is built per map key, pairing the subject id with its local reply
				// ids, in HashMap iteration order; a null or empty map sends an empty subreqs
				// list.
				List<PB_SubReq> subs = new ArrayList<PB_RpBatchGetReplysReq.PB_SubReq>();
				if (subReqs != null && subReqs.size() > 0) {
					for (Long sub : subReqs.keySet()) {
						PB_SubReq subReq = new PB_SubReq();
						subReq.subid = sub;
						subReq.local_rids = subReqs.get(sub);
						subs.add(subReq);
					}
				}
				req.subreqs = subs;
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream in, Callback callback) throws IOException {

				Wire wire = new Wire();
				PB_RpBatchGetReplysRsp rsp = wire.parseFrom(in, PB_RpBatchGetReplysRsp.class);
				Integer result = rsp.result;
				if (result == null || result == 0) {
					ReplyBatch reps = new ReplyBatch();
					reps.replies = new ArrayList<Reply>();
					reps.ids = new ArrayList<Long>();
					List<PB_SubRsp> subRsps = rsp.subrsps;
					// Replies and deleted ids from all sub-responses are flattened into two lists,
					// so which subject each came from is not kept; a sub-response with no replys
					// or with null dels adds nothing.
					if (CollectionUtils.isNotEmpty(subRsps)) {
						for (PB_SubRsp sub : subRsps) {
							if (CollectionUtils.isNotEmpty(sub.replys)) {
								for (PB_RpReply rpReply : sub.replys) {
									reps.replies.add(ReplyConverter.fromPb(rpReply));
								}
							}
							if (sub.dels != null) {
								reps.ids.addAll(sub.dels);
							}
						}
					}
					// Success goes through CallbackUtils.successCallback with the ReplyBatch,
					// whose two lists are non-null even when empty.
					CallbackUtils.successCallback(callback, reps);
				} else {
					CallbackUtils.errorCallback(callback, result);
				}
			}
		};
		batchGet.send((short) 22, ProtocolCodes.CMD_BATCH_GET_REPLYS, callback);
	}
}
