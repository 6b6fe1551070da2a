/*
 * Wire protobuf request with one REQUIRED string auth_code under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DeleteDomainReq extends Message {

	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
    public String auth_code;					//解注册码
}
