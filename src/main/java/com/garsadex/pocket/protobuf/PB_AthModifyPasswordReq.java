/*
 * Wire request to change an account's password, where did and pid are optional and the old and new
 * passwords are required byte strings. PB_AthModifyPasswordRsp answers with a result code and, on
 * success, a new ticket.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AthModifyPasswordReq extends Message {

    /**
     * <pre>
     *did
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;

    /**
     * <pre>
     *pid
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long pid;

    /**
     * <pre>
     *原密码
     * </pre>
     */
    @ProtoField(tag = 3, label = Message.Label.REQUIRED, type = Message.Datatype.BYTES)
    public ByteString old_password;

    /**
     * <pre>
     *新密码
     * </pre>
     */
    @ProtoField(tag = 4, label = Message.Label.REQUIRED, type = Message.Datatype.BYTES)
    public ByteString new_password;
}
