/*
 * Wire protobuf request whose one field is a repeated list of INT64 ids under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DelPrivilegeRecordReq extends Message{ 
    
	@ProtoField(tag=1,type = Datatype.INT64,label = Label.REPEATED) 
    public List<Long> ids;
}
