/*
 * Wire protobuf message with an INT64 pid, a BOOL auto_sign, an INT32 device_type, a repeated list
 * of PB_PwAwokeSet messages and an INT32 version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwUserSet extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean auto_sign;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer device_type;

    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_PwAwokeSet> twice_awoke_set;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer version;

}
