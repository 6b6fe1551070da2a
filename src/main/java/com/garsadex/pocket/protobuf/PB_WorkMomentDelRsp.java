/*
 * Reply to a delete: an overall result code plus a list of PB_DelFail entries. Each entry pairs
 * one wmid with its own result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 删除工作圈记录 响应 */
public final class PB_WorkMomentDelRsp extends Message {
    /** 删除失败id和对应结果 */
    public static final class PB_DelFail extends Message {
        /**
         * Both fields are REQUIRED, so a PB_DelFail must carry wmid and result to be valid.
         */
        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long wmid;
        @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
        public Integer result; // 删除失败的结果错误代码
    }
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public java.util.List<PB_DelFail> failed;
}
