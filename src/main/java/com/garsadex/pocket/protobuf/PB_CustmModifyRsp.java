package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 修改客户或者联系人返回
 */
public final class PB_CustmModifyRsp extends Message {

    /**
     * 0：成功
     * -1：失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * 更新的客户信息（可以为空，前端会自行更新）
     */
    @ProtoField(tag = 2)
    public PB_Customer custm;
}
