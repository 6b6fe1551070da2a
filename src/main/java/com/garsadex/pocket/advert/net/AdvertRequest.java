/*
 * Sends a get-advert protobuf request and turns the reply into a callback: success delivers the
 * whole response, and a nonzero result code goes to the error path.
 */
package com.garsadex.pocket.advert.net;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_AppGetAdReq;
import com.garsadex.pocket.protobuf.PB_AppGetAdRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;

import java.io.IOException;

public class AdvertRequest {

    static final String TAG = AdvertRequest.class.getSimpleName();

    public static void send(final PB_AppGetAdReq req, final Callback callback) {
        ProtoRequest2<PB_AppGetAdRsp> proto = new ProtoRequest2<PB_AppGetAdRsp>() {
            @Override
            public void onResponse(PB_AppGetAdRsp rsp) throws IOException {
                Integer result = rsp.result;
                // A missing result field counts as success just like 0; any other value, for
                // example 3, is passed to CallbackUtils.errorCallback as the error code.
                if (result == null || result == 0) {
                    Callback.CallbackInfo<PB_AppGetAdRsp> info = new Callback.CallbackInfo<PB_AppGetAdRsp>();
                    info.data = rsp;
                    callback.deliver(info);
                } else {
                    CallbackUtils.errorCallback(callback, result);
                }
            }

            @Override
            public Message buildRequest() {
                // The caller's request message is sent unchanged.
                return req;
            }
        };
        proto.send((short) 15, ProtocolCodes.APP_GET_AD, callback);
    }
}
