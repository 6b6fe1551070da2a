/*
 * Message wrapping a PB_Attachment under tag 7 with INT64 ids did, create_pid, subid and attid, an
 * INT32 moudle_id and an INT64 create_time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ASAttachment extends Message {
    @ProtoField(tag = 1,type = Message.Datatype.INT64)
    public Long did;

    @ProtoField(tag = 2,type = Message.Datatype.INT64)
    public Long create_pid;

    /**
     * This uses the same moudle_id name and INT32 type as the attachment request messages.
     */
    @ProtoField(tag = 3,type = Message.Datatype.INT32)
    public Integer moudle_id;

    @ProtoField(tag = 4,type = Message.Datatype.INT64)
    public Long subid;

    @ProtoField(tag = 5,type = Message.Datatype.INT64)
    public Long create_time;

    @ProtoField(tag = 6,type = Message.Datatype.INT64)
    public Long attid;

    @ProtoField(tag = 7)
    public PB_Attachment att;
}
