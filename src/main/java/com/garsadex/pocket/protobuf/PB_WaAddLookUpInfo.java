/*
 * Message pairing a pid with a repeated list of INT64 ids and an optional BOOL cover flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaAddLookUpInfo extends Message {

    /**
     * pid is the only field here labeled REQUIRED in the schema.
     */
    @ProtoField(tag = 1, type = Datatype.INT64 ,label = Label.REQUIRED)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> ids;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean cover;
}
