/*
 * Department lookup request; did is its single field and is marked REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SearchDomainReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
    public Long did;

}
