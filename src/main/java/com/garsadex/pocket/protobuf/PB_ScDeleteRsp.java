/*
 * Response to a batch delete: an overall result code and a list of ids that could not be removed,
 * each with its own error code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScDeleteRsp extends Message {

    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 删除失败的销售机会id，result为0时表示删除成功（忽略不存在的）
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_DelFail> fails;

    /**
     * One failed id: result holds the per-id code under tag 1, while scid uses tag 2.
     */
    public static final class PB_DelFail extends Message {

        /**
         * 销售机会id
         */
        @ProtoField(tag = 2, type = Message.Datatype.INT64)
        public Long scid;

        /**
         * 错误码，可能的错误：1.无权限，2.数据库删除失败
         */
        @ProtoField(tag = 1, type = Message.Datatype.INT32)
        public Integer result;

    }

}
