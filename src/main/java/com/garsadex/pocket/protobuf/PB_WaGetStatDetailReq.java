/*
 * Request for stat detail with a REQUIRED id and date, an optional wa_type, two nested key
 * messages, a repeated gids list and a deleted flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetStatDetailReq extends Message {
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public Long id;

    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT64)
    public Long date;

    @ProtoField(tag = 3, type = Message.Datatype.ENUM)
    public PB_WaType wa_type;

    /**
     * sign_key and not_sign_key are separate nested messages in tags 4 and 5, not alternatives, so
     * each can be set or left null on its own.
     */
    @ProtoField(tag = 4)
    public PB_WaStatSignKey sign_key;

    @ProtoField(tag = 5)
    public PB_WaStatNotSignKey not_sign_key;

    @ProtoField(label = Message.Label.REPEATED, tag = 6, type = Message.Datatype.INT64)
    public List<Long> gids;

    @ProtoField(tag = 7, type = Message.Datatype.BOOL)
    public Boolean deleted;

}
