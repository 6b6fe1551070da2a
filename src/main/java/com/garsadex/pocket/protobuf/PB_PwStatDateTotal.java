/*
 * Wire protobuf message keyed by INT64 pid and date, holding a repeated list of PB_PwStatDayTotal
 * messages under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwStatDateTotal extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long date;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_PwStatDayTotal> total;

}
