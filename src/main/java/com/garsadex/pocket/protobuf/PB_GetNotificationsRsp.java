package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * The client applies dels before adding notifications to bring its view list up to date.
 */
public final class PB_GetNotificationsRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> dels; // view list's to be delete notifications

	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_Notification> notifications; // view list's to be add
												// notifications
}
