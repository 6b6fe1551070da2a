/*
 * Nested in PB_WtTime as selfdef_time, it holds a repeated INT64 exclude_dates list and a repeated
 * list of PB_WtSelfDefineAddTime entries.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WtSelfDefineTime extends Message {
	
    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> exclude_dates;
    
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WtSelfDefineAddTime> add_dates;
    
}
