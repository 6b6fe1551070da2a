/*
 * Wire request with three optional STRING fields, mac, unique_code and device_info, under tags 1
 * to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

public final class PB_MacRegReq extends Message {

	@ProtoField(tag = 1, type = STRING)
    public String mac;

    @ProtoField(tag = 2, type = STRING)
    public String unique_code;

    @ProtoField(tag = 3, type = STRING)
    public String device_info;
}
