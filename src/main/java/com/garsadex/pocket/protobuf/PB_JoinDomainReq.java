/*
 * Wire request carrying a did, a phone and a username, and all three of its tags are marked
 * REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_JoinDomainReq extends Message {

    @ProtoField(tag = 1, type = INT64, label = REQUIRED)
    public Long did;

    @ProtoField(tag = 2, type = STRING, label = REQUIRED)
    public String phone;

    @ProtoField(tag = 3, type = STRING, label = REQUIRED)
    public String username;
}
