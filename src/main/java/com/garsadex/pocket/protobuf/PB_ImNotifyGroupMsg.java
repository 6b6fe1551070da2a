/*
 * Wire message wrapping one PB_ImGroupMessage, embedded at tag 1, with a need_report BOOL flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ImNotifyGroupMsg extends Message
{

    @ProtoField(tag = 1)
	public PB_ImGroupMessage msg;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean need_report;

}
