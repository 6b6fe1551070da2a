/*
 * Static helpers that each send one Wire protobuf request about received payments or custom pay
 * ways and hand the reply to a Callback. Every method wraps the caller's request in an anonymous
 * ProtoRequest2 typed by the matching response. Its buildRequest returns that request unchanged,
 * and its onResponse forwards the decoded response through CallbackUtils.successCallback. Each
 * call is sent with the short value 82 and one ProtocolCodes constant, and the same callback is
 * also handed to send. Only countReceivedPaymentsByCustomer forwards a field of the response, cnt,
 * instead of the whole message.
 */
package com.garsadex.pocket.crm_backpay.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.order.PB_CustomerReceivedPaymentListReq;
import com.garsadex.pocket.protobuf.order.PB_CustomerReceivedPaymentListRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWayGetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWayGetRsp;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWaySetReq;
import com.garsadex.pocket.protobuf.order.PB_OrderCustomPayWaySetRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCheckPermitReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCheckPermitRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetByOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetByOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailPartReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailPartRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetDetailRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentOrderRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendAnalysisReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCountGetByCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCountGetByCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCreateReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsCreateRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetByCustomerReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetByCustomerRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetDeleteReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetDeleteRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsListGetByCondReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsListGetByCondRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsModifyReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsModifyRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsRecoverReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsRecoverRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsUndoReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsUndoRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;

import java.io.IOException;

/**
 * Holds no state; the request and callback live only in each call's anonymous object.
 */
public class CrmReceivedPaymentRequests {

	/** 获取客户自定义PayWay */
	public static void getOrderCustomPayWay(final PB_OrderCustomPayWayGetReq req,
	        final Callback callback) {
		// Reads the custom pay ways: req goes out under ORDER_CUSTOM_PAY_WAY_GET, and the callback
		// gets the whole PB_OrderCustomPayWayGetRsp.
		new ProtoRequest2<PB_OrderCustomPayWayGetRsp>() {

			@Override
			public Message buildRequest() {
				// There is no null or content check: whatever req holds is exactly what
				// buildRequest hands to send.
				return req;
			}

			@Override
			public void onResponse(PB_OrderCustomPayWayGetRsp rsp) throws IOException {
				// onResponse is declared to throw IOException, yet here it only forwards rsp to
				// successCallback without looking inside it.
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.ORDER_CUSTOM_PAY_WAY_GET, callback);
	}

	/** 设置自定义PayWay */
	public static void setOrderCustomPayWay(final PB_OrderCustomPayWaySetReq req,
	        final Callback callback) {
		// Writes the custom pay ways under ORDER_CUSTOM_PAY_WAY_SET. It has the same shape as the
		// getter above; only the message types and protocol code differ.
		new ProtoRequest2<PB_OrderCustomPayWaySetRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_OrderCustomPayWaySetRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.ORDER_CUSTOM_PAY_WAY_SET, callback);
	}

	/** 创建 */
	public static void createReceivedPayments(final PB_ReceivedPaymentsCreateReq req,
	        final Callback callback) {
		// Creates a record under RECEIVED_PAYMENTS_CREATE. The callback gets the full create
		// response, so any returned id or status must be read by the caller.
		new ProtoRequest2<PB_ReceivedPaymentsCreateRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentsCreateRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_CREATE, callback);
	}

	/** 删除 */
	public static void deleteReceivedPayments(final PB_ReceivedPaymentsDeleteReq req,
	        final Callback callback) {
		// Deletes under RECEIVED_PAYMENTS_DELETE and forwards the delete response as received.
		new ProtoRequest2<PB_ReceivedPaymentsDeleteRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentsDeleteRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_DELETE, callback);
	}

	/** 撤销 */
	public static void undoReceivedPayments(final PB_ReceivedPaymentsUndoReq req, final Callback callback) {
		// Undoes a record under RECEIVED_PAYMENTS_UNDO and forwards the undo response as received.
		new ProtoRequest2<PB_ReceivedPaymentsUndoRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentsUndoRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_UNDO, callback);
	}

	/** 修改 */
	public static void modifyReceivedPayments(final PB_ReceivedPaymentsModifyReq req,
	        final Callback callback) {
		// Sends a modify request under RECEIVED_PAYMENTS_MODIFY; the callback gets the modify
		// response object itself.
		new ProtoRequest2<PB_ReceivedPaymentsModifyRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentsModifyRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_MODIFY, callback);
	}

	/** 查看详情 */
	public static void getReceivedPayments(final PB_ReceivedPaymentsGetReq req, final Callback callback) {
		// Fetches one record under RECEIVED_PAYMENTS_GET and forwards the full get response.
		new ProtoRequest2<PB_ReceivedPaymentsGetRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentsGetRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_GET, callback);
	}

	/** 通过订单查看收款单 */
	public static void getReceivedPaymentByOrder(final PB_ReceivedPaymentGetByOrderReq req,
	        final Callback callback) {
		// Looks records up by order under RECEIVED_PAYMENT_GET_BY_ORDER; the response reaches the
		// callback unchanged.
		new ProtoRequest2<PB_ReceivedPaymentGetByOrderRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentGetByOrderRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENT_GET_BY_ORDER, callback);
	}

	/** 获取收款详情 */
	public static void getReceivedPaymentDetail(final PB_ReceivedPaymentGetDetailReq req,
	        final Callback callback) {
		// Loads full detail under RECEIVED_PAYMENT_GET_DETAIL. Compare the next method, which asks
		// for only part of the detail under a separate code.
		new ProtoRequest2<PB_ReceivedPaymentGetDetailRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentGetDetailRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENT_GET_DETAIL, callback);
	}

	/** 获取收款单详情的部分数据 */
	public static void getReceivedPaymentDetailPart(final PB_ReceivedPaymentGetDetailPartReq req,
	        final Callback callback) {
		// Loads part of the detail under RECEIVED_PAYMENT_GET_DETAIL_PART with its own request and
		// response types.
		new ProtoRequest2<PB_ReceivedPaymentGetDetailPartRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentGetDetailPartRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENT_GET_DETAIL_PART, callback);
	}

	/** ReceivedPayment 分析 */
	public static void getReceivedPaymentAnalysis(final PB_ReceivedPaymentAnalysisReq req,
	        final Callback callback) {
		// Requests analysis data under RECEIVED_PAYMENT_ANALYSIS and forwards the analysis
		// response whole.
		new ProtoRequest2<PB_ReceivedPaymentAnalysisRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentAnalysisRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENT_ANALYSIS, callback);
	}

	/** ReceivedPayment 趋势分析 */
	public static void getReceivedPaymentTrendAnalysis(final PB_ReceivedPaymentTrendAnalysisReq req,
	        final Callback callback) {
		// Requests trend analysis under RECEIVED_PAYMENT_TREND_ANALYSIS, a separate code and
		// message pair from the plain analysis above.
		new ProtoRequest2<PB_ReceivedPaymentTrendAnalysisRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentTrendAnalysisRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENT_TREND_ANALYSIS, callback);
	}

	/** 获取回款单对应的客户 */
	public static void getReceivedPaymentCustomer(final PB_ReceivedPaymentCustomerReq req,
	        final Callback callback) {
		// Asks for the customer linked to a record under RECEIVED_PAYMENT_CUSTOMER.
		new ProtoRequest2<PB_ReceivedPaymentCustomerRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentCustomerRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENT_CUSTOMER, callback);
	}

	/** 获取回款单列表 */
	public static void getCustomerReceivedPaymentList(final PB_CustomerReceivedPaymentListReq req,
	        final Callback callback) {
		// Lists a customer's records under CUSTOMER_RECEIVED_PAYMENT_LIST; any paging in the
		// request is passed through untouched.
		new ProtoRequest2<PB_CustomerReceivedPaymentListRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_CustomerReceivedPaymentListRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.CUSTOMER_RECEIVED_PAYMENT_LIST, callback);
	}

	/** 获取回款单对应的订单 */
	public static void getReceivedPaymentOrder(final PB_ReceivedPaymentOrderReq req,
	        final Callback callback) {
		// Asks for the order linked to a record under RECEIVED_PAYMENT_ORDER.
		new ProtoRequest2<PB_ReceivedPaymentOrderRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentOrderRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENT_ORDER, callback);
	}

	/** 获取已删除的回款 */
	public static void getDeletedReceivedPayments(final PB_ReceivedPaymentsGetDeleteReq req, final Callback callback) {
		// Fetches deleted records under RECEIVED_PAYMENTS_GET_DELETE; this pairs with the recover
		// call below.
		new ProtoRequest2<PB_ReceivedPaymentsGetDeleteRsp>() {
			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentsGetDeleteRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}
		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_GET_DELETE, callback);
	}

	/** 恢复回款单 */
	public static void recoverReceivedPayments(final PB_ReceivedPaymentsRecoverReq req, final Callback callback) {
		// Recovers records under RECEIVED_PAYMENTS_RECOVER and forwards the recover response.
		new ProtoRequest2<PB_ReceivedPaymentsRecoverRsp>() {
			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentsRecoverRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}
		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_RECOVER, callback);
	}

	/** 检查收款单权限 */
	public static void checkReceivedPaymentPermit(final PB_ReceivedPaymentCheckPermitReq req,final Callback callback) {
		// Checks permission under RECEIVED_PAYMENT_CHECK_PERMIT. The callback gets the whole
		// permit response, and reading the verdict is left to the caller.
		new ProtoRequest2<PB_ReceivedPaymentCheckPermitRsp>() {

			@Override
			public Message buildRequest() {
				return req;
			}

			@Override
			public void onResponse(PB_ReceivedPaymentCheckPermitRsp rsp) throws IOException {
				CallbackUtils.successCallback(callback, rsp);
			}

		}.send((short) 82, ProtocolCodes.RECEIVED_PAYMENT_CHECK_PERMIT, callback);
	}

	/** 获取客户上下游关联的款项信息*/
	public static void getReceivedPaymentsByCustomer(final PB_ReceivedPaymentsGetByCustomerReq req, final Callback callback) {
		// Fetches the records linked to a customer under RECEIVED_PAYMENTS_GET_BY_CUSTOMER.
		new ProtoRequest2<PB_ReceivedPaymentsGetByCustomerRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }


            @Override
            public void onResponse(PB_ReceivedPaymentsGetByCustomerRsp rsp) throws IOException {
                CallbackUtils.successCallback(callback, rsp);
            }

        }.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_GET_BY_CUSTOMER, callback);
	}

	/** 根据指定条件过滤款项信息*/
	public static void listReceivedPaymentsByCond(final PB_ReceivedPaymentsListGetByCondReq req, final Callback callback) {
		// Filters records by the conditions in req under RECEIVED_PAYMENTS_LIST_GET_BY_COND; the
		// filtering itself happens wherever the request is answered.
		new ProtoRequest2<PB_ReceivedPaymentsListGetByCondRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }


            @Override
            public void onResponse(PB_ReceivedPaymentsListGetByCondRsp rsp) throws IOException {
                CallbackUtils.successCallback(callback, rsp);
            }

        }.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_LIST_GET_BY_COND, callback);
	}

	/** 根据客户上下游id获取对应的款项数目*/
	public static void countReceivedPaymentsByCustomer(final PB_ReceivedPaymentsCountGetByCustomerReq req, final Callback callback) {
		// Counts a customer's records under RECEIVED_PAYMENTS_COUNT_GET_BY_CUSTOMER.
		new ProtoRequest2<PB_ReceivedPaymentsCountGetByCustomerRsp>() {

            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_ReceivedPaymentsCountGetByCustomerRsp rsp) throws IOException {
                // Passes rsp.cnt, not rsp, so the callback receives only the count field; callers
                // must expect that value, unlike every other method in this class.
                CallbackUtils.successCallback(callback, rsp.cnt);
            }

        }.send((short) 82, ProtocolCodes.RECEIVED_PAYMENTS_COUNT_GET_BY_CUSTOMER, callback);
	}
}
