/*
 * Response to a permission check: an overall result code plus one entry per sales chance that
 * failed, each with its own result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScCheckPermissionRsp extends Message {

    /**
     * 错误码 : result为AttendanceRsp.PC_CODE_OK时表示成功
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 无权限的销售机会id
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_ScPemissionRuslt> non_pemissions;

    /**
     * Per-id outcome; result is tag 1 and scid is tag 2, so the wire order follows the tags rather
     * than the declaration order below.
     */
    public static final class PB_ScPemissionRuslt extends Message {

        /**
         * 销售机会id
         */
        @ProtoField(tag = 2, type = Message.Datatype.INT64)
        public Long scid;

        /**
         * 错误码 : result为AttendanceRsp.PC_CODE_OK时表示可以查看该销售机会的详细
         */
        @ProtoField(tag = 1, type = Message.Datatype.INT32)
        public Integer result;

    }
}
