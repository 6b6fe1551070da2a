/*
 * Wire message holding a STRING mapaddr and two DOUBLE coordinates, lon and lat, each of them
 * optional and null when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.STRING;

public final class PB_MapPostion extends Message {

    @ProtoField(tag = 1, type = STRING)
    public String mapaddr;

    @ProtoField(tag = 2, type = DOUBLE)
    public Double lon;

    @ProtoField(tag = 3, type = DOUBLE)
    public Double lat;
}
