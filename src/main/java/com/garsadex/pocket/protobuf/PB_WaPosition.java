/*
 * Wire message for a location: longitude and latitude are required DOUBLEs and address is an
 * optional string. Longitude takes tag 1, ahead of latitude.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaPosition extends Message {

    @ProtoField(tag = 1, type = Datatype.DOUBLE, label = Label.REQUIRED)
    public Double longitude;

    @ProtoField(tag = 2, type = Datatype.DOUBLE, label = Label.REQUIRED)
    public Double latitude;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String address;
}
