/*
 * Binds one INT64 date to a list of PB_WtTimeItem entries; PB_WtSelfDefineTime collects these in
 * add_dates.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtSelfDefineAddTime extends Message {
	
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long date;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtTimeItem> items;
    
}
