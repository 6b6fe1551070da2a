/*
 * Request to restore deleted customers. Each PB_CustmRestoreInfo names one customer and the
 * contacts under it to restore.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客户还原请求
 */
public final class PB_CustmRestoreReq extends Message {
    /**
     * 要进行恢复的客户信息
     */
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_CustmRestoreInfo> restores;

    /**
     * custmids holds a single Long, so each entry covers one customer. Restoring three customers
     * therefore needs three entries, each with its own pids list.
     */
    public static final class PB_CustmRestoreInfo extends Message {

        /**
         * 要进行恢复的客户编号
         */
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long custmids;
        /**
         * 该客户下要恢复的联系人编号列表
         */
        @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
        public List<Long> pids;
    }
}
