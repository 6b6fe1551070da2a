/*
 * Wire protobuf message holding an INT64 pid under tag 1 and a person_name string under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_DcUrlLwParam extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long pid;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String person_name;

    public PB_DcUrlLwParam() {
    }
}
