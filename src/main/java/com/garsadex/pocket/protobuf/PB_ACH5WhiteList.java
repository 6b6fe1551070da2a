/*
 * Message holding a repeated list of host strings under tag 1 together with an INT32 version under
 * tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACH5WhiteList extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REPEATED)
    public List<String> hosts;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer version;
}
