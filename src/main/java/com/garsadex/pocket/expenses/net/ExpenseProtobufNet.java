/*
 * Sends every expense and reimbursement operation to the server as one protobuf message carrying a
 * JSON body. Each public wrapper writes an operation name into the request object's requestMethod
 * field and picks the response class. sendRequest wraps these in a ProtoRequest2: its buildRequest
 * turns the object into a PB_ReimburseReq, and its onResponse hands the PB_ReimburseRsp to
 * handleResponse. handleResponse parses the JSON into the chosen class and ends each path in
 * exactly one success or error call on the caller's Callback.
 */
package com.garsadex.pocket.expenses.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.expenses.net.request.ApproveRequest;
import com.garsadex.pocket.expenses.net.request.UpdateCashierRequest;
import com.garsadex.pocket.expenses.net.request.ConsumeSaveRequest;
import com.garsadex.pocket.expenses.net.request.ReimDefineIdsRequest;
import com.garsadex.pocket.expenses.net.request.IdsRequest;
import com.garsadex.pocket.expenses.net.request.PagedPidRequest;
import com.garsadex.pocket.expenses.net.request.ConsumeListRequest;
import com.garsadex.pocket.expenses.net.request.RecordIdRequest;
import com.garsadex.pocket.expenses.net.request.GlobalVersionRequest;
import com.garsadex.pocket.expenses.net.request.TimeLimitRequest;
import com.garsadex.pocket.expenses.net.request.ProcessInstRequest;
import com.garsadex.pocket.expenses.net.request.AnalyzeQueryRequest;
import com.garsadex.pocket.expenses.net.request.AnalyzeRangeRequest;
import com.garsadex.pocket.expenses.net.request.ProcessTypeRequest;
import com.garsadex.pocket.expenses.net.request.ReimburseQueryRequest;
import com.garsadex.pocket.expenses.net.request.ReimPidVersionRequest;
import com.garsadex.pocket.expenses.net.request.LocalVersionRequest;
import com.garsadex.pocket.expenses.net.request.ConsumeUpdateRequest;
import com.garsadex.pocket.expenses.net.request.ModifyCashierRequest;
import com.garsadex.pocket.expenses.net.request.ConsumeTypeSaveRequest;
import com.garsadex.pocket.expenses.net.request.ReimburseApproveRequest;
import com.garsadex.pocket.expenses.net.request.TaskOpinionRequest;
import com.garsadex.pocket.expenses.net.request.ReimburseSubmitRequest;
import com.garsadex.pocket.expenses.net.request.ProcessInstIdRequest;
import com.garsadex.pocket.expenses.net.request.ProcessInstIdsRequest;
import com.garsadex.pocket.expenses.net.request.PidRequest;
import com.garsadex.pocket.expenses.net.request.TimeKeyRequest;
import com.garsadex.pocket.expenses.net.response.AckResponse;
import com.garsadex.pocket.expenses.net.response.AnalyzeDetailListResponse;
import com.garsadex.pocket.expenses.net.response.AnalyzeResponse;
import com.garsadex.pocket.expenses.net.response.BaseResponse2;
import com.garsadex.pocket.expenses.net.response.CashierResponse;
import com.garsadex.pocket.expenses.net.response.ConsumeListResponse;
import com.garsadex.pocket.expenses.net.response.ConsumeResponse;
import com.garsadex.pocket.expenses.net.response.ConsumeTypeListResponse;
import com.garsadex.pocket.expenses.net.response.ConsumeTypeVersionResponse;
import com.garsadex.pocket.expenses.net.response.CountsResponse;
import com.garsadex.pocket.expenses.net.response.CreatedRecordResponse;
import com.garsadex.pocket.expenses.net.response.DeleteProcessResponse;
import com.garsadex.pocket.expenses.net.response.LastUpdateResponse;
import com.garsadex.pocket.expenses.net.response.MessageIdResponse;
import com.garsadex.pocket.expenses.net.response.ModifyDateResponse;
import com.garsadex.pocket.expenses.net.response.ProcessDetailResponse;
import com.garsadex.pocket.expenses.net.response.ProcessListResponse;
import com.garsadex.pocket.expenses.net.response.ProcessStatusResponse;
import com.garsadex.pocket.expenses.net.response.ReimDefineListResponse;
import com.garsadex.pocket.expenses.net.response.ReimburseDetailResponse;
import com.garsadex.pocket.expenses.net.response.ReimburseListResponse;
import com.garsadex.pocket.expenses.net.response.ReimburseSyncResponse;
import com.garsadex.pocket.expenses.net.response.SimpleResponse;
import com.garsadex.pocket.expenses.net.response.StatusResponse;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ReimburseReq;
import com.garsadex.pocket.protobuf.PB_ReimburseRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;

import java.io.IOException;

public class ExpenseProtobufNet {

	/** 发送请求 */
	private static <T extends BaseResponse2> void sendRequest(final Object request, final Class<T> cls,
															  final Callback callback) {
		// The anonymous ProtoRequest2 captures the request object, response class and callback.
		// send receives the fixed value 28, ProtocolCodes.REIMBURSE and the same callback; no
		// operation name is passed, so it travels only inside the JSON body.
		new ProtoRequest2<PB_ReimburseRsp>() {

			@Override
			public Message buildRequest() {
				// Serialization happens here, inside ProtoRequest2's call rather than in
				// sendRequest itself, so the request object must already hold its final fields,
				// requestMethod included, before sendRequest is called.
				return ExpenseProtobufNet.buildRequest(request);
			}

			@Override
			public void onResponse(PB_ReimburseRsp response) throws IOException {
				// Each decoded PB_ReimburseRsp goes through the shared parse and failure rules in
				// handleResponse, typed by the class the wrapper chose.
				ExpenseProtobufNet.handleResponse(response, callback, cls);
			}
		}.send((short) 28, ProtocolCodes.REIMBURSE, callback);
	}

	/** 封装请求 */
	@NonNull
	public static Message buildRequest(Object request) {
		PB_ReimburseReq req = new PB_ReimburseReq();
		// The whole request object, including the requestMethod set by the wrapper, becomes the
		// JSON in req_data, and v is fixed at 1.
		req.req_data = GsonUtils.toJson(request);
		req.v = 1;
		return req;
	}

	/** 处理响应 */
	public static <T extends BaseResponse2> void handleResponse(PB_ReimburseRsp response, Callback callback,
																Class<T> cls) {
		BaseResponse2 rsp = null;
		try {
			// The raw result and JSON are logged before parsing, so the server text is recorded
			// even when parsing then fails.
			AppLogger.info("[handleReqeuestResponse]rsp result=" + response.result + ", rsp json=" + response.resp_data);
			// A new Gson parses into cls; for null or empty resp_data Gson returns null instead of
			// throwing.
			rsp = new Gson().fromJson(response.resp_data, cls);
		} catch (JsonSyntaxException e) {
			// Malformed JSON, or a value whose type does not match a field of cls, ends here as a
			// plain error with no code, and the early return keeps the success call from also
			// firing.
			AppLogger.error("ExpenseProtobufNet.handleReqeuestResponse \u89e3\u6790json\u5931\u8d25, json=" + response.resp_data + "rspCls=" + cls, e);
			CallbackUtils.errorCallback(callback);
			return;
		}
		// Reached when resp_data is null or empty; it is reported as a plain error with no code or
		// message.
		if (rsp == null) {
			AppLogger.info("ExpenseProtobufNet.handleReqeuestResponse result == null");
			CallbackUtils.errorCallback(callback);
			return;
		}
		// Only an explicit success of false counts as failure. A missing success field is null and
		// falls through to the success branch, so {} parsed into cls is delivered to the success
		// callback.
		if (rsp.success != null && !rsp.success) {
			//失败logic
			if (rsp.errorCode != null) {
				// When both errorCode and msg are present, msg is registered against that code on
				// a new ErrorMessages before the callback receives the code alone; with an empty
				// msg, only the code is passed.
				if (!TextUtils.isEmpty(rsp.msg)) {
					ErrorMessages errorMessages = new ErrorMessages();
					errorMessages.registerErrorCode(rsp.errorCode, rsp.msg);
				}
				CallbackUtils.errorCallback(callback, rsp.errorCode);

			} else if (!TextUtils.isEmpty(rsp.msg)) {
				// Without a code, a non-empty msg is registered, and whatever registerErrorMessage
				// returns is handed to the error callback.
				CallbackUtils.errorCallback(callback, new ErrorMessages().registerErrorMessage(rsp.msg));
			} else {
				// A failure with neither a code nor a message falls back to the same plain error
				// as a parse failure.
				AppLogger.info("ExpenseProtobufNet.handleReqeuestResponse \u5931\u8d25\u65e0\u9519\u8bef\u7801\u548c\u65e0msg");
				CallbackUtils.errorCallback(callback);
			}
		} else {
			//成功logic
			CallbackUtils.successCallback(callback, rsp);
		}
	}

	/**
	 * 差旅费用创建新消费记录
	 */
	public static void createConsume(ConsumeSaveRequest request, Callback callback) {
		// This assignment overwrites any requestMethod the caller set, and it must come before
		// sendRequest because buildRequest serializes this same object; every wrapper below
		// follows the same order.
		request.requestMethod = "createConsume";
		// The success callback receives the parsed object as the class passed here, so callers
		// cast to CreatedRecordResponse.
		sendRequest(request, CreatedRecordResponse.class, callback);
	}

	/**
	 * 差旅费用修改消费记录
	 */
	public static void modifyConsume(ConsumeUpdateRequest request, Callback callback) {
		request.requestMethod = "modifyConsume";
		sendRequest(request, ModifyDateResponse.class, callback);
	}

	/**
	 * 差旅费用获取消费列表
	 */
	public static void getConsumeList(ConsumeListRequest request, Callback callback) {
		request.requestMethod = "getConsumeList";
		sendRequest(request, ConsumeListResponse.class, callback);
	}

	/**
	 * 差旅费用根据recordId获取消费详情
	 */
	public static void getConsume(RecordIdRequest request, Callback callback) {
		request.requestMethod = "getConsume";
		sendRequest(request, ConsumeResponse.class, callback);
	}

	/**
	 * 差旅费用删除消费记录
	 */
	public static void deleteConsumes(IdsRequest request, Callback callback) {
		request.requestMethod = "deleteConsumes";
		sendRequest(request, StatusResponse.class, callback);
	}

	/**
	 * 差旅费用获取消费类型列表
	 */
	public static void getConsumeTypeList(GlobalVersionRequest request, Callback callback) {
		request.requestMethod = "getConsumeTypeList";
		sendRequest(request, ConsumeTypeListResponse.class, callback);
	}

	/**
	 * 差旅费用设置消费类型
	 */
	public static void setConsumeTypes(ConsumeTypeSaveRequest request, Callback callback) {
		request.requestMethod = "setConsumeTypes";
		sendRequest(request, ConsumeTypeVersionResponse.class, callback);
	}

	/**
	 * 查看报销类型
	 */
	public static void getReimProcess(ReimPidVersionRequest request, Callback callback) {
		request.requestMethod = "getReimProcess";
		sendRequest(request, ReimburseDetailResponse.class, callback);
	}

	/**
	 * 管理员创建报销类型
	 */
	public static void createReimProcessByAdmin(ReimburseSubmitRequest request, Callback callback) {
		request.requestMethod = "createReimProcessByAdmin";
		sendRequest(request, ReimDefineListResponse.class, callback);
	}

	/**
	 * 删除报销类型
	 */
	public static void delReim(ReimDefineIdsRequest request, Callback callback) {
		request.requestMethod = "delReim";
		sendRequest(request, AckResponse.class, callback);
	}

	/**
	 * 全部审批
	 */
	public static void getAllReimProcess(PagedPidRequest request, Callback callback) {
		request.requestMethod = "getAllReimProcess";
		sendRequest(request, ReimburseListResponse.class, callback);
	}

	/**
	 * 新增的报销记录列表
	 */
	public static void getReimProcessRecord(ReimburseQueryRequest request, Callback callback) {
		request.requestMethod = "getReimProcessRecord";
		sendRequest(request, ReimburseSyncResponse.class, callback);
	}

	/**
	 * 已删除的报销类列表
	 */
	public static void getDelReimList(TimeLimitRequest request, Callback callback) {
		request.requestMethod = "getDelReimList";
		sendRequest(request, DeleteProcessResponse.class, callback);
	}

	/**
	 * 恢复报销实例
	 */
	public static void recoverReim(ProcessInstIdRequest request, Callback callback) {
		request.requestMethod = "recoverReim";
		// The response is parsed as plain BaseResponse2, so callers learn only success or failure
		// with the server's code or message; payProcessReim, updateCashier and updateApprove do
		// the same.
		sendRequest(request, BaseResponse2.class, callback);
	}

	/**
	 * 报销详情
	 */
	public static void getReimProcessDetail(ProcessTypeRequest request, Callback callback) {
		// The string written here, not the Java method name, goes into the JSON, and the two are
		// spelled differently, so renaming the method does not change what is sent.
		request.requestMethod = "getReimProcessDeatil";
		sendRequest(request, ProcessDetailResponse.class, callback);
	}

	/**
	 * 发起报销流程
	 */
	public static void startReimProcess(ReimburseApproveRequest request, Callback callback) {
		request.requestMethod = "startReimProcess";
		sendRequest(request, ProcessStatusResponse.class, callback);
	}

	/**
	 * 审批人提交意见
	 */
	public static void submitOpinion(TaskOpinionRequest request, Callback callback) {
		request.requestMethod = "submitOpinion";
		sendRequest(request, LastUpdateResponse.class, callback);
	}

	/**
	 * 删除报销实例
	 */
	public static void delProcess(ProcessInstIdsRequest request, Callback callback) {
		request.requestMethod = "delProcess";
		sendRequest(request, SimpleResponse.class, callback);
	}

	/**
	 * 报销分析查询
	 */
	public static void getReimAnalyze(AnalyzeRangeRequest request, Callback callback) {
		request.requestMethod = "getReimAnalyze";
		sendRequest(request, AnalyzeResponse.class, callback);
	}

	/**
	 * 报销分析详情
	 */
	public static void getReimAnalyzeDetail(AnalyzeQueryRequest request, Callback callback) {
		// As in getReimProcessDetail, the sent string is spelled differently from the Java method
		// name.
		request.requestMethod = "getReimAnalyzeDeatil";
		sendRequest(request, AnalyzeDetailListResponse.class, callback);
	}

	/**
	 * 是否设置出纳的人
	 */
	public static void checkIsCashier(PidRequest request, Callback callback) {
		request.requestMethod = "checkIsCashier";
		sendRequest(request, CashierResponse.class, callback);
	}

	/**
	 * 已打款操作
	 */
	public static void payProcessReim(ModifyCashierRequest request, Callback callback) {
		request.requestMethod = "payProcessReim";
		sendRequest(request, BaseResponse2.class, callback);
	}

	/**
	 * 获取报销记录数量
	 */
	public static void getReimReordCount(LocalVersionRequest request, Callback callback) {
		request.requestMethod = "getReimReordCount";
		sendRequest(request, CountsResponse.class, callback);
	}

	/**
	 * 获取流程消息
	 */
	public static void getPtlMessage(ProcessInstRequest request, Callback callback) {
		request.requestMethod = "getPtlMessage";
		sendRequest(request, MessageIdResponse.class, callback);
	}

	/**
	 * 更新出纳
	 */
	public static void updateCashier(UpdateCashierRequest request, Callback callback) {
		request.requestMethod = "updateCashier";
		sendRequest(request, BaseResponse2.class, callback);
	}

	/**
	 * 更新审批
	 */
	public static void updateApprove(ApproveRequest request, Callback callback) {
		request.requestMethod = "updateApprove";
		sendRequest(request, BaseResponse2.class, callback);
	}

	/**
	 * 搜索
	 */
	public static void search(TimeKeyRequest request, Callback callback) {
		request.requestMethod = "search";
		sendRequest(request, ProcessListResponse.class, callback);
	}
}
