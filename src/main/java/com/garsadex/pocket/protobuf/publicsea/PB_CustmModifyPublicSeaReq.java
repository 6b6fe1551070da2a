/*
 * Wire request that sends a PB_CustmPublicSea together with a PB_CustmPsModifyControl, whose bool
 * fields share names with several of its fields.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmModifyPublicSeaReq extends Message {

    @ProtoField(tag = 1)
    public PB_CustmPublicSea ps;

    @ProtoField(tag = 2)
    public PB_CustmPsModifyControl control;

}
