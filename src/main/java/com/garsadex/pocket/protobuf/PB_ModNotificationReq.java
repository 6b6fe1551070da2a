/*
 * Wire request whose single REQUIRED field is a PB_Notification message under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_ModNotificationReq extends Message {

    @ProtoField(tag = 1, label = REQUIRED)
    public PB_Notification notification;


}
