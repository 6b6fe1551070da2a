/*
 * Response whose only field, an INT32 result, is declared required, so a message encoded without
 * it does not meet the schema.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ModPrivilegeRecordRsp extends Message {
    @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.INT32)
    public Integer result;
}
