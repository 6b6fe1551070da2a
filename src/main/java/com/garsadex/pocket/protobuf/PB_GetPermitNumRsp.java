/*
 * Returns a result code and a list of PB_Num entries, each pairing one PB_PmtModule with an int32
 * number.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPermitNumRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Num> nums;

	/**
	 * This is a different class from the PB_Num types nested elsewhere, so refer to it as
	 * PB_GetPermitNumRsp.PB_Num; both of its fields are optional.
	 */
	public static final class PB_Num extends Message {

		@ProtoField(tag = 1, type = Datatype.ENUM)
		public PB_PmtModule module;

		@ProtoField(tag = 2, type = Datatype.INT32)
		public Integer num;

	}

}
