/*
 * Carries a registration request whose four fields are all REQUIRED: int64 did and uid plus string
 * password and username, so leaving any one unset breaks the schema.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_SetRegUsernameReq extends Message {
    @ProtoField(label = REQUIRED, tag = 1, type = INT64) public Long did;
    @ProtoField(label = REQUIRED, tag = 2, type = INT64) public Long uid;
    @ProtoField(label = REQUIRED, tag = 3, type = STRING) public String password;
    @ProtoField(label = REQUIRED, tag = 4, type = STRING) public String username;
}
