/*
 * Wire protobuf message with two required fields: a string user_id and a channel_id.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ChannelInfo extends Message {

    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.STRING)
    public String user_id;

    /**
     * UINT64 held in a signed Long, so values above 9223372036854775807 read as negative.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public Long  channel_id;

}
