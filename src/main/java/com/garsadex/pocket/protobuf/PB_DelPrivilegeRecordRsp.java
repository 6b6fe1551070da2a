/*
 * Wire protobuf response with a REQUIRED INT32 result under tag 1 and a repeated INT32
 * detail_results list under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DelPrivilegeRecordRsp extends Message{ 

	@ProtoField(tag = 1,type = Datatype.INT32,label = Label.REQUIRED)
    public Integer result;
    @ProtoField(tag = 2,type = Datatype.INT32,label = Label.REPEATED)
    public List<Integer> detail_results; //按照请求中的id传回结果
}
