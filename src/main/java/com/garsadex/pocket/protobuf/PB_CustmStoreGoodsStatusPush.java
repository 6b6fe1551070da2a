/*
 * Wire protobuf push message wrapping one PB_CustmGoodsStatus value at tag 1; a null field leaves
 * it absent on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStoreGoodsStatusPush extends Message {

    @ProtoField(tag = 1)
    public PB_CustmGoodsStatus goods_status;

}
