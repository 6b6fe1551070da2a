/*
 * Reply with an INT32 result code, a repeated list of PB_Customer records at tag 2 and an INT32
 * ended field at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmFilterLabelRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_Customer> custms;
    @ProtoField(tag = 3,type = Message.Datatype.INT32)
    public Integer ended;
}
