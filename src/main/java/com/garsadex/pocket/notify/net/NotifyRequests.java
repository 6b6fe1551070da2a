/*
 * Replays a saved notification send on the caller's thread. The stored protobuf bytes are parsed
 * into an add request and sent to the server. On success, the local row found by localId gets the
 * returned server id and the SUCCESS status, and then the callback receives that id.
 */
package com.garsadex.pocket.notify.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.NotifyMessage;
import com.garsadex.pocket.protobuf.PB_AddNotificationReq;
import com.garsadex.pocket.protobuf.PB_AddNotificationRsp;
import com.garsadex.pocket.protobuf.PB_Notification;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Sends a notification kept by the failed-request retry (发送通知).
 */
public class NotifyRequests {

    /** Blocking; on success the local copy gets the server id and delivers it. */
    public static void sendNotify(NotifyMessage message, Callback callback) throws IOException {
        PB_AddNotificationReq req = new PB_AddNotificationReq();
        // An IOException from parsing here or from sending below propagates to the caller; it is
        // not delivered to the callback.
        req.notification = new Wire().parseFrom(message.notification, PB_Notification.class);
        MoaResult result = new MoaResult();
        int code = RequestSender.send((short) 36, ProtocolCodes.NOTIFY_ADD, req.toByteArray(), result);
        if (code != 0) {
            CallbackUtils.errorCallback(callback, code);
            return;
        }
        if (StreamUtils.isStreamNull(result.objectBytes)) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return;
        }
        PB_AddNotificationRsp rsp = new Wire().parseFrom(result.objectBytes, PB_AddNotificationRsp.class);
        // A null result counts as success; any non-zero value is passed on as the error.
        if (rsp.result != null && rsp.result != 0) {
            CallbackUtils.errorCallback(callback, rsp.result.intValue());
            return;
        }
        try {
            Notification local = NotificationDaoImpl.instance.findByLocalId(message.localId);
            // A missing row or a missing nid leaves the store unchanged, but the callback still
            // gets success with rsp.nid, which may be null.
            if (local != null && rsp.nid != null) {
                local.setServerId(rsp.nid);
                local.setSendStatus(SendStatus.SUCCESS);
                NotificationDaoImpl.instance.updateRecord(local);
            }
        } catch (SQLException e) {
            // A store failure is reported instead of success, even though the server has already
            // accepted the notification.
            CallbackUtils.sqlExceptionErrorCallback(callback);
            return;
        }
        CallbackUtils.successCallback(callback, rsp.nid);
    }
}
