/*
 * Pairs a contract id with the version the client holds, and PB_ContractGetListReq sends a list of
 * these pairs.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ContractIdVer extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version;
}
