/*
 * Carries the notification search reply: an int32 result, the repeated nts list of embedded
 * PB_Notification messages and a Boolean end flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_SearchNotificationsRsp extends Message {
    @ProtoField(tag = 1, type = INT32) public Integer result;
    /**
     * nts holds each returned notification under tag 2; an empty list encodes nothing for this
     * tag.
     */
    @ProtoField(label = REPEATED, tag = 2) public List<PB_Notification> nts;
    @ProtoField(tag = 3, type = BOOL) public Boolean end;
}
