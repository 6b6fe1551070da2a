/*
 * Wire request for a page of notifications: start and count are REQUIRED INT32 tags, and the
 * optional type picks one of two list kinds.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_ListNotificationReq extends Message {

    public enum PB_ListType {
        @ProtoEnum(0)LIST_PERMISSION,
        @ProtoEnum(1)LIST_OWN
    }

    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public Integer start;

    @ProtoField(tag = 2, type = INT32, label = REQUIRED)
    public Integer count;

    @ProtoField(tag = 3, type = ENUM)
    public PB_ListType type;
}
