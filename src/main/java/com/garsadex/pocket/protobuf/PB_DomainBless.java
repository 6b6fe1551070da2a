/*
 * Wire protobuf message with an INT64 did, a repeated list of PB_BirthBless entries and an INT32
 * version, under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DomainBless extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long did;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_BirthBless> birth_bless;
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer version;

    public PB_DomainBless() {
    }
}
