/*
 * Create request carrying a single PB_Product message at tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdCreateReq extends Message {

	@ProtoField(tag = 1)
	public PB_Product product;

}
