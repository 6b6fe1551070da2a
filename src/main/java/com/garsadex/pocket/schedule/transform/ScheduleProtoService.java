/*
 * Sends a schedule search request as a protobuf message, expecting a PB_SdSearchResp. search wraps
 * the request in an anonymous ProtoRequest3 and sends it with the SCHEDULE_SEARCH protocol code,
 * passing the callback to both the request and send.
 */
package com.garsadex.pocket.schedule.transform;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_SdSearchReq;
import com.garsadex.pocket.protobuf.PB_SdSearchRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest3;

public class ScheduleProtoService {

	private final String protoName = "ScheduleProto";

	/**
	 * param 參數 callback 回調
	 */
	public void search(PB_SdSearchReq param, Callback callback) {
		ProtoRequest3<PB_SdSearchRsp> request = new ProtoRequest3<PB_SdSearchRsp>(param, callback) {
		};
		request.send((short) 67, ProtocolCodes.SCHEDULE_SEARCH, callback);
	}
}
