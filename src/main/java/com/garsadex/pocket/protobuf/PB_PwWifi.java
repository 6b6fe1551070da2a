/*
 * Wire protobuf message with two strings, identity and name, under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwWifi extends Message {

    @ProtoField(tag = 1, type = Datatype.STRING)
    public String identity;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;

}
