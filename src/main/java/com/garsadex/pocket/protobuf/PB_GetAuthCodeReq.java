/*
 * Wire protobuf message with a required phone string and three optional fields, each bound on the
 * wire to its tag number rather than to its name.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetAuthCodeReq extends Message {

    @ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public String phone;

    /**
     * UINT32 is held in a Java Integer, so an unsigned value above 2147483647, for example
     * 3000000000, reads back as a negative int.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public Integer reg_type;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String cli_version;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer cdtype;

}
