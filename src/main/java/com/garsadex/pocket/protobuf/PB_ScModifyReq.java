/*
 * Modify request pairing the edited sales chance with PB_ScCtrol flags that mark which parts
 * changed.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScModifyReq extends Message {

    /**
     * 销售机会
     */
    @ProtoField(tag = 1)
    public PB_SalesChance sales_chance;

    /**
     * 销售机会控制字段
     */
    @ProtoField(tag = 2)
    public PB_ScCtrol scctrol;

}
