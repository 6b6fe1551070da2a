/*
 * Wire request holding a repeated list of PB_CustmImport entries under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

// 客户导入
public final class PB_ImportCustomerReq extends Message
{

	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_CustmImport> imports;
}
