/*
 * Builds expense-analysis requests from the caller's filters and sends them through
 * ExpenseProtobufNet. It then turns the delivered responses into view objects. Each public method
 * creates an OnReturnResultWithCode holder, fills in a request, and registers a Callback that
 * writes either an error code or converted data into that holder; the holder is then returned. The
 * detail-line query also loads contacts for the person ids in the response, then converts and
 * sorts the rows.
 */
package com.garsadex.pocket.expenses.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.expenses.net.ExpenseProtobufNet;
import com.garsadex.pocket.expenses.net.request.AnalyzeQueryRequest;
import com.garsadex.pocket.expenses.net.request.AnalyzeRangeRequest;
import com.garsadex.pocket.expenses.net.response.AnalyzeDetailListResponse;
import com.garsadex.pocket.expenses.net.response.AnalyzeResponse;
import com.garsadex.pocket.expenses.filter.ExpenseQueryFilter;
import com.garsadex.pocket.expenses.filter.IntHolder;
import com.garsadex.pocket.expenses.vo.AnalysisTypeLineVo;
import com.garsadex.pocket.expenses.vo.PurchaseAnalysisVo;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseAnalysisService extends BaseService {

	/**
	 * 审批分析界面
	 * 
	 * @param filter
	 *            过滤结构体
	 * @return 搜索结果
	 */
	public static OnReturnResultWithCode<PurchaseAnalysisVo> getApprovalReport(ExpenseQueryFilter filter) {
		logStart("PurchaseAnalysisService", "getReport", "filter=" + filter);
		// The callback below captures the holder and fills its error or data once the network
		// layer delivers a result, so the caller and the callback share one object.
		final OnReturnResultWithCode<PurchaseAnalysisVo> callback = new OnReturnResultWithCode<PurchaseAnalysisVo>();
		final AnalyzeRangeRequest request = new AnalyzeRangeRequest();
		request.type = "approve";
		// Time bounds are copied only when the filter is limited in time; with allTime set,
		// startTime and endTime stay unset on the request.
		if (!filter.allTime) {
			request.startTime = filter.startTime;
			request.endTime = filter.endTime;
		}
		// The person id is sent only when the filter targets one person rather than all persons.
		if (!filter.allPersons) {
			request.analyzePid = filter.targetPersonId;
		}
		ExpenseProtobufNet.getReimAnalyze(request, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {
					CallbackUtils.setError(callback, info.errorCode);
				} else {
					// On success the payload is cast to AnalyzeResponse, because getReimAnalyze is
					// the call that produced it.
					final AnalyzeResponse response = (AnalyzeResponse) info.data;
					// 转换返回值
					callback.data = PurchaseAnalysisVo.AnalysisFactory.fromResult(response);
				}
			}
		});
		// The holder is logged as it stands right after the request is issued.
		logEnd("PurchaseAnalysisService", "getReport", callback);
		return callback;
	}

	/**
	 * 支付分析界面
	 * 
	 * @param filter
	 *            过滤结构体
	 * @return 搜索结果
	 */
	public static OnReturnResultWithCode<PurchaseAnalysisVo> getPaymentReport(ExpenseQueryFilter filter) {
		logStart("PurchaseAnalysisService", "getReport", "filter=" + filter);
		final OnReturnResultWithCode<PurchaseAnalysisVo> callback = new OnReturnResultWithCode<PurchaseAnalysisVo>();
		final AnalyzeRangeRequest request = new AnalyzeRangeRequest();
		// The type defaults to "pay", and the status check below may replace it.
		request.type = "pay";
		if (!filter.allTime) {
			request.startTime = filter.startTime;
			request.endTime = filter.endTime;
		}
		if (!filter.allPersons) {
			request.analyzePid = filter.targetPersonId;
		}
		if (!filter.allStatus) {
			// Status 30 selects "noPay" and status 40 selects "payEnd". Any other status, or
			// allStatus set, keeps "pay".
			if (filter.status == 30) {
				request.type = "noPay";
			} else if (filter.status == 40) {
				request.type = "payEnd";
			}
		}
		ExpenseProtobufNet.getReimAnalyze(request, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {
					CallbackUtils.setError(callback, info.errorCode);
				} else {
					final AnalyzeResponse response = (AnalyzeResponse) info.data;
					// 转换返回值
					callback.data = PurchaseAnalysisVo.AnalysisFactory.fromResult(response);
				}
			}
		});
		logEnd("PurchaseAnalysisService", "getReport", callback);
		return callback;
	}

	/**
	 * 审批分析界面 费用类型分析 详情列表
	 */
	public static OnReturnResultWithCode<AnalysisTypeLineVo> getApprovalTypeDetailLine(String purchaseTypeValue,
			long analysisId, final IntHolder sortFilter, int startIndex, int count) {
		logStart("PurchaseAnalysisService",
				"getApprovalTypeDetailLine",
				"purchaseTypeValue=" + purchaseTypeValue + ", analysisId=" + analysisId + ", sortFilter=" + sortFilter
						+ ", startIndex=" + startIndex + ", count=" + count);
		final OnReturnResultWithCode<AnalysisTypeLineVo> callback = new OnReturnResultWithCode<AnalysisTypeLineVo>();
		AnalyzeQueryRequest request = new AnalyzeQueryRequest();
		request.consumeType = purchaseTypeValue;
		request.reimAnalyzeId = analysisId;
		// A startIndex of zero or below leaves start unset, so no offset is sent, while limit is
		// always set to count.
		if (startIndex > 0) {
			request.start = startIndex;
		}
		request.limit = count;
		// 2 means sorting by amount
		if (sortFilter.value == 2) {
			request.orderBy = "amount";
		} else {
			// Any sort value other than 2, such as 0 or 1, orders by date on the server.
			request.orderBy = "date";
		}
		ExpenseProtobufNet.getReimAnalyzeDetail(request, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {
					CallbackUtils.setError(callback, info.errorCode);
				} else {
					final AnalyzeDetailListResponse response = (AnalyzeDetailListResponse) info.data;
					// 加载员工信息
					loadContactsFor(response);
					// 转换成vo对象
					List<AnalysisTypeLineVo> list = AnalysisTypeLineVo.AnalysisTypeLineFactory.fromResponse(response);
					// The converted rows are sorted again locally with the same sortFilter, which
					// is why the parameter is final and captured by the callback.
					AnalysisTypeLineVo.sort(list, sortFilter);
					callback.dataList = list;
				}
			}
		});
		logEnd("PurchaseAnalysisService", "getApprovalTypeDetailLine", callback);
		return callback;
	}

	private static void loadContactsFor(AnalyzeDetailListResponse response) {
		// The method returns without a lookup when the response is null or has no details.
		if (response == null || !CollectionUtils.isNotEmpty(response.analyzeDetails)) {
			return;
		}
		// The HashSet drops repeated ids and null pids are skipped, so details with pids 7, 7 and
		// null yield a single id, 7.
		Set<Long> ids = new HashSet<Long>();
		for (AnalyzeDetailListResponse.AnalyzeDetail detail : response.analyzeDetails) {
			if (detail.pid != null) {
				ids.add(detail.pid);
			}
		}
		// If every pid is null, loadContacts is still called, with an empty set.
		ContactService.loadContacts(ids);
	}
}
