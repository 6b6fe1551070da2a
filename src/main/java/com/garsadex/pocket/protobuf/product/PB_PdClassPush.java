/*
 * Push message whose only content is a PB_PdClassDoc at tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdClassPush extends Message {

	@ProtoField(tag = 1)
	public PB_PdClassDoc class_doc;

}
