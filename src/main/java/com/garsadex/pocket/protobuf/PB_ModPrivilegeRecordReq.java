/*
 * Request wrapping one PB_PrivilegeRecord, which the schema marks required, together with an
 * optional PB_PrivilegeRecordChkOp enum.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ModPrivilegeRecordReq extends Message {
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public PB_PrivilegeRecord record;
    /**
     * Encoded as the enum's wire number; null means no chk_op is sent.
     */
    @ProtoField(tag = 2, type = Message.Datatype.ENUM)
    public PB_PrivilegeRecordChkOp chk_op;
}
