/*
 * Wire protobuf request sending two INT64 version values, attrversion and labelversion, at tags 1
 * and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmSyncWithLabelsReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long attrversion;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long labelversion;
}
