/*
 * Wire protobuf response holding an INT32 result code and a repeated list of PB_CustmGoodsStatus
 * entries, the type PB_CustmStoreGoodsStatusPush sends singly.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmStoreSyncGoodsStatusRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_CustmGoodsStatus> goods_status;

}
