package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * PB_CustmDeleteReq
 *  删除客户
 *  message PB_CustmDeleteReq
 *  {
 *  repeated PB_CustmDel dels =1;//删除客户列表
 *  }
 */
public final class PB_CustmDeleteReq extends Message {

    /**
     * 删除客户列表
     * PB_CustmDel：
     * {
     * required int64 custmid  = 1;//要删除的客户id
     * optional string reason  = 2;//删除原因
     * }
     */
    public static final class PB_CustmDel extends Message {

        /**
         * 要删除的客户id
         */
        @ProtoField(label = REQUIRED, tag = 1, type = INT64)
        public Long custmid;

        //删除原因
        @ProtoField(tag = 2, type = STRING)
        public String reason;

    }

    /**
     * Each entry must carry custmid, because REQUIRED makes Wire reject a PB_CustmDel without it.
     * reason is optional. The list may be empty, and a customer that fails to delete is reported
     * in the PB_CustmDeleteRsp fails list.
     */
    @ProtoField(label = REPEATED, tag = 1)
    public List<PB_CustmDel> dels;

}
