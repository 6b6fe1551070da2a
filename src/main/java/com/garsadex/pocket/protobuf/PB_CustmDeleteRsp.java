package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * PB_CustmDeleteRsp
 *
 * 删除客户应答
 * message PB_CustmDeleteRsp
 * {
 * optional int32  result   = 1;//通用应答
 * repeated PB_DelFail fails =2;//由于客户的联系人或者单据导致删除客户失败的列表
 * }
 */
public final class PB_CustmDeleteRsp extends Message {

    /**
     * PB_DelFail:(删除失败的结构)
     */
    public static final class PB_DelFail extends Message {

        /**
         * 删除失败信息，result参考rescode.proto
         */
        @ProtoField(tag = 1, type = INT32)
        public Integer result;

        // 删除失败的客户ID
        @ProtoField(tag = 2, type = INT64)
        public Long custmid;
    }

    //通用应答接口success000,system_error：1表示系统错误
    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    /**
     * 删除失败的客户列表
     */
    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_DelFail> fails;

}
