/*
 * Wire enum of two constants whose wire values are 1 and 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.ProtoEnum;

public enum PB_PdAnaType {

	@ProtoEnum(1)
	PAT_SALES,

	@ProtoEnum(2)
	PAT_PRICE,

	;

}
