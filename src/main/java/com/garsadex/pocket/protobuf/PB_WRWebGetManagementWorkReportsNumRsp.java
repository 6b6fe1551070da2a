/*
 * Response with a result code, a repeated list of nested PB_Record entries, and an INT64
 * fist_date; each PB_Record holds a date, a count, a read_status and a read_time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRWebGetManagementWorkReportsNumRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Record> records;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long fist_date;
    
    /**
     * Nested message; its tags 1 to 4 are numbered on their own, apart from the outer message's
     * tags.
     */
    public static final class PB_Record extends Message {

	    @ProtoField(tag = 1, type = Datatype.INT64)
	    public Long date;
	
	    @ProtoField(tag = 2, type = Datatype.INT64)
	    public Long count;
    	
    	@ProtoField(tag = 3, type = Datatype.INT32)
	    public Integer read_status;
    	
    	@ProtoField(tag = 4, type = Datatype.INT64)
	    public Long read_time;
    	
    }
}
