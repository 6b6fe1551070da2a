/*
 * Wire request wrapping a required PB_WaPersonSign at tag 1 and an optional client_version string
 * at tag 10.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaSignReq extends Message {

    @ProtoField(tag = 1, label = Label.REQUIRED)
    public PB_WaPersonSign person_wa_sign;

    @ProtoField(tag = 10, type = Datatype.STRING)
    public String client_version;
}
