package com.garsadex.pocket.look.proto;

import com.garsadex.pocket.comment.model.CommentData;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.log.AppLogger;

import java.util.List;

/**
 * Requests for who has looked at items (PB_LkGetLookReq). The protocol has no code for this
 * request (see ReportReadMarker), so the callback gets an error and the caller keeps its retry.
 */
public class LookProto {

    private static final String TAG = "LookProto";

    private LookProto() {
    }

    public static void getLook(List<CommentData> looks, Callback callback) {
        AppLogger.warn(TAG, "getLook: no protocol code for this request, " + (looks == null ? 0 : looks.size()) + " items");
        CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
    }
}
