/*
 * Request with a repeated list of PB_PrivilegeRecord under tag 1 plus two ENUM options, add_op
 * under tag 2 and chk_op under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_AddPrivilegeRecordReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_PrivilegeRecord> records;
    @ProtoField(tag = 2, type = Message.Datatype.ENUM)
    public PB_PrivilegeRecordAddOp add_op;
    @ProtoField(tag = 3, type = Message.Datatype.ENUM)
    public PB_PrivilegeRecordChkOp chk_op;
}
