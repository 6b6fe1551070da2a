/*
 * Wire message linking one pid to one gid, both REQUIRED INT64 tags; the notify-type enum,
 * join_time and udversion are optional and stay null when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_InnerPersonGroup extends Message {

    @ProtoField(tag = 1, label = REQUIRED, type = INT64)
    public Long pid;

    @ProtoField(tag = 2, label = REQUIRED, type = INT64)
    public Long gid;

    @ProtoField(tag = 3, type = ENUM)
    public PB_GroupNotifyType gnt;

    @ProtoField(tag = 4, type = INT64)
    public Long join_time;

    @ProtoField(tag = 20, type = INT32)
    public Integer udversion;
}
