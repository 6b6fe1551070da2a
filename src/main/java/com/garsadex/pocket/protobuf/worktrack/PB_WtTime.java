/*
 * Message keyed by an INT64 id, holding PB_WtTimeDetail and PB_WtTimeItem lists, a
 * PB_WtSelfDefineTime and an INT32 version; the create, modify and list messages all carry it.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtTime extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtTimeDetail> details;

    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_WtTimeItem> bases;

    @ProtoField(tag = 4)
    public PB_WtSelfDefineTime selfdef_time;
    
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer version;
    
}
