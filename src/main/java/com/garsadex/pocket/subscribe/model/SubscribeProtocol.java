/*
 * Sends subscription requests to the server as Wire protobuf messages and reports results through
 * a Callback. Each call creates an anonymous ProtoRequest2 whose buildRequest fills a request
 * message and whose parseResponse decodes the reply. The request is then sent with (short) 70 and
 * a command constant. Subscribe objects cross the wire through SubscribeConverter in both
 * directions. The list request builder and parser are public so code outside fetchRecordList can
 * use them, and toFollowUpType maps integer types to PB_FollowUpType values.
 */
package com.garsadex.pocket.subscribe.model;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.protobuf.PB_FollowUpType;
import com.garsadex.pocket.protobuf.PB_SubGetRecordListReq;
import com.garsadex.pocket.protobuf.PB_SubGetRecordListRsp;
import com.garsadex.pocket.protobuf.PB_SubGetRecordsReq;
import com.garsadex.pocket.protobuf.PB_SubGetRecordsRsp;
import com.garsadex.pocket.protobuf.PB_SubSetRecordReq;
import com.garsadex.pocket.protobuf.PB_SubSetRecordRsp;
import com.garsadex.pocket.subscribe.model.response.SubscribeGetListResponse;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubscribeProtocol {

    /**
     * 获取订阅号列表
     *
     * @param localSubs 本地已订阅号
     * @param flag      获取标志
     * @param type      类型
     * @param callback  回调
     */
    public static void fetchRecordList(final List<Subscribe> localSubs, final int flag, final int type, Callback callback) {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                // Delegates to the public builder, so any change there also changes this request.
                return buildRecordListRequestWithType(localSubs, flag, type);
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback callback) throws IOException {
                parseRecordListResponse(stream, callback);
            }
        }.send((short) 70, CommonConstants.CMD_SUB_GET_RECORD_LIST, callback);

    }

    /**
     * 设置订阅号状态
     *
     * @param subId    订阅号id
     * @param status   状态
     * @param callback 回调
     */
    public static void setRecordStatus(final long subId, final int status, Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SubSetRecordReq req = new PB_SubSetRecordReq();
                req.id = subId;
                req.status = status;
                // The client version name is read from the application instance and sent with the
                // request.
                req.cli_ver = ActivityUtils.getVersionName(MoaApplication.getInstance2());
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback callback) throws IOException {
                PB_SubSetRecordRsp rsp = new Wire().parseFrom(stream, PB_SubSetRecordRsp.class);
                Integer result = rsp.result;
                // A null result counts as success, and a non-zero result goes to the error
                // callback as the error code.
                if (result != null && result != 0) {
                    CallbackUtils.errorCallback(callback, result);
                } else {
                    // sub_time is passed as data only when the server sent it; otherwise the
                    // success callback carries no data.
                    if (rsp.sub_time != null) {
                        CallbackUtils.successCallback(callback, rsp.sub_time);
                    } else {
                        CallbackUtils.successCallback(callback);
                    }
                }
            }
        }.send((short) 70, CommonConstants.CMD_SUB_SET_RECORD, callback);

    }


    /**
     * 获取订阅号的详细信息
     *
     * @param subscribe 目标订阅号
     * @param callback  回调
     */
    public static void fetchRecords(final Subscribe subscribe, Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SubGetRecordsReq req = new PB_SubGetRecordsReq();
                // The single subscription is wrapped in a one-element list because the request
                // field is a list.
                List<Subscribe> subList = new ArrayList<Subscribe>();
                subList.add(subscribe);
                req.subs = SubscribeConverter.toPbList(subList);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback callback) throws IOException {
                PB_SubGetRecordsRsp rsp = new Wire().parseFrom(stream, PB_SubGetRecordsRsp.class);
                Integer result = rsp.result;
                if (result != null && result != 0) {
                    CallbackUtils.errorCallback(callback, result);
                } else {
                    // A non-empty del_ids list is reported as SUBSCRIBE_DELETED even when result
                    // is 0 and subs are present.
                    if (CollectionUtils.isNotEmpty(rsp.del_ids)) {
                        CallbackUtils.errorCallback(callback, ErrorCodes.SUBSCRIBE_DELETED);
                    } else {
                        if (CollectionUtils.isNotEmpty(rsp.subs)) {
                            // Only the first converted subscription is delivered, and any others
                            // in the reply are dropped.
                            CallbackUtils.successCallback(callback, SubscribeConverter.fromPbList(rsp.subs).get(0));
                        } else {
                            CallbackUtils.successCallback(callback);
                        }
                    }
                }
            }
        }.send((short) 70, CommonConstants.CMD_SUB_GET_RECORDS, callback);
    }

    /**
     * 构建获取订阅号列表的请求
     *
     * @param localSubs 本地订阅号
     * @param flag      获取标志
     */
    public static Message buildRecordListRequest(final List<Subscribe> localSubs, final int flag) {
        // Callers that choose no type get type 0.
        return buildRecordListRequestWithType(localSubs, flag, 0);
    }

    public static Message buildRecordListRequestWithType(final List<Subscribe> localSubs, final int flag, final int type) {
        PB_SubGetRecordListReq req = new PB_SubGetRecordListReq();
        req.subs = SubscribeConverter.toPbList(localSubs);
        req.flag = flag;
        req.type = type;
        req.cli_ver = ActivityUtils.getVersionName(MoaApplication.getInstance2());
        return req;
    }

    /**
     * 处理获取订阅号列表的响应
     *
     * @param stream   响应体输入流
     * @param callback 回调
     */
    public static void parseRecordListResponse(ByteArrayInputStream stream, Callback callback) throws IOException {
        PB_SubGetRecordListRsp rsp = new Wire().parseFrom(stream, PB_SubGetRecordListRsp.class);

        Integer result = rsp.result;
        // As in the other parsers, a null result is treated as success.
        if (result != null && result != 0) {
            CallbackUtils.errorCallback(callback, result);
        } else {
            SubscribeGetListResponse response = new SubscribeGetListResponse();
            response.subscribes = SubscribeConverter.fromPbList(rsp.subs);
            response.unsubscribes = SubscribeConverter.fromPbList(rsp.unsubs);
            response.delIds = rsp.del_ids;
            // Unlike the other parsers, this calls callback.deliver directly, so callback must be
            // non-null here; delIds is passed on exactly as received.
            Callback.CallbackInfo callbackInfo = new Callback.CallbackInfo<>();
            callbackInfo.data = response;
            callback.deliver(callbackInfo);
        }
    }


    public static PB_FollowUpType toFollowUpType(int type) {
        PB_FollowUpType followUpType = null;

        // Types 0, 11 and 12 map to CUSTOMER_FOLLOWUP and 1 maps to SALESCHANCE_FOLLOWUP; any
        // other value returns null, which callers must handle.
        switch (type) {
            case 0:
            case 11:
            case 12:
                followUpType = PB_FollowUpType.CUSTOMER_FOLLOWUP;
                break;
            case 1:
                followUpType = PB_FollowUpType.SALESCHANCE_FOLLOWUP;
                break;
        }

        return followUpType;
    }
}
