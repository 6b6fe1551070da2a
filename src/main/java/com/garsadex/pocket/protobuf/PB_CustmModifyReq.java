package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 修改客户或者联系人请求
 */
public final class PB_CustmModifyReq extends Message {

    /**
     * 要修改的客户的信息
     */
    @ProtoField(tag = 1)
    public PB_Customer custm;
    /**
     * 客户的可选项信息
     */
    @ProtoField(tag = 2)
    public PB_CustomerCtrol custctrol;
}
