/*
 * Reply to a restore request: an overall result, 0 or -1, plus one PB_CustmRestoreResult per
 * customer in crestores.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客户恢复回包
 */
public final class PB_CustmRestoreRsp extends Message {

    /**
     * 0：恢复成功
     * -1：恢复失败
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    /**
     * 每一个客户恢复的情况
     */
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_CustmRestoreResult> crestores;

    /**
     * Outcome for one customer. Success here is 1, not the top-level 0. Code 2 means a lack of
     * restore permission and code 3 means a domain mismatch.
     */
    public static final class PB_CustmRestoreResult extends Message {

        /**
         * -1：失败
         * 1：成功
         * 2：只有系统管理员,域管理员,创建客户的人有恢复权限
         * 3：域不匹配
         */
        @ProtoField(tag = 1, type = Datatype.INT32)
        public Integer result;
        /**
         * 要恢复的客户编号
         */
        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long custmid;
    }
}
