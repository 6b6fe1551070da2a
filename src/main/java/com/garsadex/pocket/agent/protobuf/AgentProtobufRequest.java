/*
 * Sends several agent sub-requests as one PB_UnifiedReq over ProtoRequest2 and turns the
 * PB_UnifiedRsp back into a ResponseAgentParam for the caller's callback. buildRequest copies each
 * non-null AgentParamItem into a PB_SubReqParam. parseResponse maps each PB_SubRspParam back to a
 * ResponseAgentItem that carries the same reqid, which is how receivers match answers to their
 * requests.
 */
package com.garsadex.pocket.agent.protobuf;

import android.util.Log;

import com.garsadex.pocket.agent.param.RequestAgentParam;
import com.garsadex.pocket.agent.param.RequestAgentParam.AgentParamItem;
import com.garsadex.pocket.agent.param.ResponseAgentParam;
import com.garsadex.pocket.agent.param.ResponseAgentParam.ResponseAgentItem;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SubReqParam;
import com.garsadex.pocket.protobuf.PB_SubRspParam;
import com.garsadex.pocket.protobuf.PB_UnifiedReq;
import com.garsadex.pocket.protobuf.PB_UnifiedRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AgentProtobufRequest {

	static String logTag = "RequestAgentProtobufNet";

	/**
	 * A null parameter or callback is only logged; nothing is sent and the callback is never
	 * called.
	 */
	public static void send(final RequestAgentParam requestParam, Callback callback) throws IOException {
		if (requestParam == null) {
			AppLogger.info(logTag, "RequestAgentParam is null");
			return;
		}
		if (callback == null) {
			AppLogger.info(logTag, "callback is null");
			return;
		}

		new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				// agentParams takes priority and items is the fallback list; having neither aborts
				// request building with a NullPointerException.
				List<AgentParamItem> agentParams = requestParam.agentParams != null ? requestParam.agentParams : requestParam.items;
				if (agentParams == null) {
					throw new NullPointerException("ReqAgentParam agentParams is null");
				}

				List<PB_SubReqParam> subParams = new ArrayList<PB_SubReqParam>();
				StringBuilder sb = new StringBuilder();
				for (AgentParamItem item : agentParams) {
					if (item != null) {

						PB_SubReqParam subParam = new PB_SubReqParam();
						subParam.reqid = item.reqid != 0 ? item.reqid : item.requestId;
						// The first non-zero of srvop, cmd, op and command wins; for example srvop
						// 0, cmd 0, op 7 gives 7.
						subParam.srvop = item.srvop != 0 ? item.srvop : item.cmd != 0 ? item.cmd : item.op != 0 ? item.op : item.command;
						subParam.data = ByteString.of(item.data != null ? item.data : item.body);

						subParams.add(subParam);

						sb.append("reqid=").append(item.reqid).append("srvop=")
								.append(item.srvop).append(" ---- \r\n");
					}
				}
				AppLogger.info(logTag, sb.toString());
				PB_UnifiedReq req = new PB_UnifiedReq();
				req.subreq = subParams;
				req.timeout = requestParam.timeout;//请求接口的超时时间
				return req;
			}

			@Override
			public void parseResponse(ByteArrayInputStream byteArrayInputStream, Callback c) throws IOException {
				Wire wire = new Wire();
				PB_UnifiedRsp rsp = null;
				try {
					// Only an AssertionError from parsing is caught and logged, which leaves rsp
					// null; an IOException propagates to the caller of parseResponse.
					rsp = wire.parseFrom(byteArrayInputStream, PB_UnifiedRsp.class);
				} catch (AssertionError e) {
					AppLogger.info(logTag, Log.getStackTraceString(e));
				}
				// An unparsed response returns without calling the callback at all.
				if (rsp == null) {
					return;
				}
				Integer result = rsp.result;
				// A negative overall result is reported through CallbackUtils.errorCallback and no
				// items are delivered.
				if (result != null && result < 0) {
					CallbackUtils.errorCallback(c, result.intValue());
					return;
				}

				CallbackInfo<ResponseAgentParam> ci = new CallbackInfo<ResponseAgentParam>();
				List<PB_SubRspParam> subParams = rsp.subrsp;
				if (subParams == null) {
					ci.data = new ResponseAgentParam();
					c.deliver(ci);
					return;
				}

				List<ResponseAgentItem> items = new ArrayList<ResponseAgentItem>();
				for (PB_SubRspParam subParam : subParams) {
					if (subParam != null) {
						ResponseAgentItem item = new ResponseAgentItem();
						item.reqid = subParam.reqid;
						item.requestId = subParam.reqid;
						// Each id and payload is written under both field names, and a missing
						// payload becomes an empty array rather than null.
						item.data = subParam.data != null ? subParam.data.toByteArray() : new byte[0];
						item.body = item.data;
						items.add(item);
					}
				}
				ResponseAgentParam responseParam = new ResponseAgentParam();
				responseParam.items = items;
				ci.data = responseParam;
				c.deliver(ci);
			}
		}.send((short) 45, ProtocolCodes.UNIFIED_REQ, callback);

	}
}
