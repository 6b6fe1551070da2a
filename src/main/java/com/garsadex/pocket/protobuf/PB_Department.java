/*
 * Wire protobuf message with a REQUIRED INT64 gid under tag 1 and an optional name string under
 * tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_Department extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long gid;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;

    public PB_Department() {
    }

}
