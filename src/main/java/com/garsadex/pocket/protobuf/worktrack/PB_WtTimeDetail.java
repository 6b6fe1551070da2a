/*
 * One entry of the details list in PB_WtTime: an INT64 id, a list of PB_WtTimeItem entries and a
 * repeated INT32 days list.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtTimeDetail extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtTimeItem> items;

    @ProtoField(tag = 3, type = Datatype.INT32, label = Label.REPEATED)
    public List<Integer> days;

}
