package com.garsadex.pocket.moment.net;

import com.garsadex.pocket.common.callback.Callback;

import java.io.IOException;
import java.util.List;

/**
 * Moment requests sent to the server. The delete request (PB_WorkMomentDelReq) has no protocol
 * code in ProtocolCodes, so it cannot be sent: del throws, and the caller drops the request.
 */
public class MomentProtobufNet {

    /** Deletes the moments with these server ids; the callback gets one MomentDeleteResult per id. */
    public static void del(List<Long> serverIds, Callback callback) throws IOException {
        throw new IOException("moment delete " + serverIds + ": no protocol code for this request");
    }
}
