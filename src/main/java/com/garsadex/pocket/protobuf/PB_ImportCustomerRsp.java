/*
 * Wire reply with an INT32 result and a repeated list of PB_ImportErrorInfo entries under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

// 客户导入回应
public final class PB_ImportCustomerRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_ImportErrorInfo> error_info;
}
