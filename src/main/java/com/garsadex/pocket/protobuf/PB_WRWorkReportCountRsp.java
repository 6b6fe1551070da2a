/*
 * Response with an INT32 result code and a repeated list of PB_WRDidCount entries, each pairing
 * one did with its INT64 cnt.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WRWorkReportCountRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_WRDidCount> did_cnts;
    
    /**
     * Nested message whose tags restart at 1 within it.
     */
    public static final class PB_WRDidCount extends Message {
    	
	    @ProtoField(tag = 1, type = Datatype.INT64)
	    public Long did;

	    @ProtoField(tag = 2, type = Datatype.INT64)
	    public Long cnt;
    	
    }

}
