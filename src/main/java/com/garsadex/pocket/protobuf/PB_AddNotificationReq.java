/*
 * Request wrapping a single PB_Notification under tag 1, which is declared REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AddNotificationReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public PB_Notification notification;

}
