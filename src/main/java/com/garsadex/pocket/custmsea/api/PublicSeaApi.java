/*
 * Static wrappers that send customer-sea requests through ProtoRequest2 and report the outcome to
 * a Callback. Each method passes its prebuilt request to an anonymous ProtoRequest2 typed on the
 * matching response, then sends it with 86 and a ProtocolCodes value. Most methods follow one
 * rule: a null response reports ErrorCodes.EMPTY_RESULT, and a negative result reports that code
 * as the error. Anything else, including a response with no result set, reports success with
 * either one response field or the whole response. getSelfPublicSea parses the raw bytes itself
 * and always reports success.
 */
package com.garsadex.pocket.custmsea.api;

import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_CustmModuleSearchReq;
import com.garsadex.pocket.protobuf.PB_CustmModuleSearchRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmCreatePublicSeaReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmCreatePublicSeaRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmDeletePublicSeaReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmDeletePublicSeaRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmModifyPublicSeaReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmModifyPublicSeaRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetCustmListReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsGetCustmListRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsHelpReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPsHelpRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaCountReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaCountRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetListReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetListRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetPeopleReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaGetPeopleRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaMoveReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaMoveRsp;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaSelfGetReq;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSeaSelfGetRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Function: 公海、客户池Api
 */

public class PublicSeaApi {

    /**
     * On success the callback gets rsp.ps, not the whole response; a result of -2, for example,
     * goes to errorCallback as -2 instead.
     */
    public static void createPublicSea(final PB_CustmCreatePublicSeaReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmCreatePublicSeaRsp>() {
            @Override
            public Message buildRequest() {
                // The caller's message is returned as is, so it must be filled in before the call.
                return req;
            }

            @Override
            public void onResponse(PB_CustmCreatePublicSeaRsp rsp) throws IOException {
                // The null check comes first because the result check below reads a field of rsp.
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    // Only a negative result is an error; zero, any positive value or an unset
                    // result falls through to success.
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp.ps);
                }
            }
        };
        // The same callback is handed to send as well as being captured by onResponse above.
        request.send((short) 86, ProtocolCodes.CUSTM_CREATE_PUBLIC_SEA, callback);
    }

    /**
     * Same flow as createPublicSea; success also carries rsp.ps.
     */
    public static void modifyPublicSea(final PB_CustmModifyPublicSeaReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmModifyPublicSeaRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmModifyPublicSeaRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp.ps);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_MODIFY_PUBLIC_SEA, callback);
    }

    /**
     * Success carries only rsp.count.
     */
    public static void countPublicSea(final PB_CustmPublicSeaCountReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmPublicSeaCountRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmPublicSeaCountRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp.count);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_PUBLIC_SEA_COUNT, callback);
    }

    /**
     * Success carries rsp.results.
     */
    public static void deletePublicSea(final PB_CustmDeletePublicSeaReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmDeletePublicSeaRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmDeletePublicSeaRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp.results);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_DELETE_PUBLIC_SEA, callback);
    }

    /**
     * Success carries the whole response, so the caller reads whichever fields it needs.
     */
    public static void getPublicSeaList(final PB_CustmPublicSeaGetListReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmPublicSeaGetListRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmPublicSeaGetListRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_PUBLIC_SEA_GET_LIST, callback);
    }

    /**
     * Overrides parseResponse rather than onResponse, so there is no null or result check: once
     * Wire decodes the bytes, success is reported even for a negative result. An IOException from
     * decoding propagates out of parseResponse.
     */
    public static void getSelfPublicSea(final PB_CustmPublicSeaSelfGetReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmPublicSeaSelfGetRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream bais, Callback callback) throws IOException {
                Wire wire = new Wire();
                PB_CustmPublicSeaSelfGetRsp rsp = wire.parseFrom(bais, PB_CustmPublicSeaSelfGetRsp.class);
                // This callback is the parameter of parseResponse, which shadows the method's own
                // callback argument.
                CallbackUtils.successCallback(callback, rsp);
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_PUBLIC_SEA_SELF_GET, callback);
    }

    /**
     * Success carries rsp.custm.
     */
    public static void movePublicSea(final PB_CustmPublicSeaMoveReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmPublicSeaMoveRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmPublicSeaMoveRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp.custm);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_PUBLIC_SEA_MOVE, callback);
    }

    /**
     * Success carries the whole response.
     */
    public static void getPublicSeaPeople(final PB_CustmPublicSeaGetPeopleReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmPublicSeaGetPeopleRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmPublicSeaGetPeopleRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_PUBLIC_SEA_GET_PEOPLE, callback);
    }

    /**
     * Success carries the whole response.
     */
    public static void getPsCustmList(final PB_CustmPsGetCustmListReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmPsGetCustmListRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmPsGetCustmListRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_PS_GET_CUSTM_LIST, callback);
    }

    /**
     * No throws clause, unlike the other methods, so callers need no try block; the response
     * handling is otherwise the same.
     */
    public static void searchCustmModule(final PB_CustmModuleSearchReq req, final Callback callback) {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmModuleSearchRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmModuleSearchRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_MODULE_SEARCH, callback);
    }

    /**
     * Success carries rsp.msg.
     */
    public static void helpPublicSea(final PB_CustmPsHelpReq req, final Callback callback) throws Exception {
        ProtoRequest2 request = new ProtoRequest2<PB_CustmPsHelpRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void onResponse(PB_CustmPsHelpRsp rsp) throws IOException {
                if (rsp == null) {
                    CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                } else if (rsp.result != null && rsp.result < 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                } else {
                    CallbackUtils.successCallback(callback, rsp.msg);
                }
            }
        };
        request.send((short) 86, ProtocolCodes.CUSTM_PS_HELP, callback);
    }
}
