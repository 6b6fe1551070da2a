package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetNotificationRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2)
	public PB_Notification notification;

	/**
	 * When false, the reader's version need not be marked read for related users.
	 */
	@ProtoField(tag = 3, type = Datatype.BOOL)
	public Boolean in_scope; // user not in scope need not mark read related
								// users's ver

}
