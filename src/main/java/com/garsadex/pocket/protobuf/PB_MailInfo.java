/*
 * Wire message pairing an optional MailType enum with a REQUIRED STRING mail.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * Email地址及其种类
 */
public final class PB_MailInfo extends Message {

    /**
     * The nested enum sends 0, 1 or 2 on the wire, and a null type means no tag-1 value was
     * present.
     */
    public enum MailType {
        @ProtoEnum(0)OFTEN,
        @ProtoEnum(1)WORK,
        @ProtoEnum(2)PERSON;
    }

    @ProtoField(tag = 1, type = ENUM)
    public MailType type;

    @ProtoField(tag = 2, label = REQUIRED, type = STRING)
    public String mail;

}
