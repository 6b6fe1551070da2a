/*
 * Wire protobuf request carrying a repeated list of INT32 goods_type values at tag 1; an empty
 * list encodes no entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStoreSyncGoodsStatusReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REPEATED)
    public List<Integer> goods_type;

}
