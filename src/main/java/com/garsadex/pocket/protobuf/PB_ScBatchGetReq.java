/*
 * Request message asking for several sales chances at once, each named by an id and the version
 * the caller holds.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScBatchGetReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_ScIdver> scids;

    /**
     * scid is required, so under protobuf rules an entry without it is invalid; version is
     * optional and stays null when absent.
     */
    public static final class PB_ScIdver extends Message {

        /**
         * 销售机会id
         */
        @ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
        public Long scid;

        /**
         * 对应的版本
         */
        @ProtoField(tag = 2, type = Message.Datatype.INT32)
        public Integer version;

    }
}
