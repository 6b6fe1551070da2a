/*
 * Paged request for work moments. skip and count select the page, alongside an optional wmid and
 * PB_WorkMomentCond filter. locals lists the wmid and version pairs the client already holds.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取工作圈列表 请求 */
public final class PB_WorkMomentListReq extends Message {
    /** 本地已有的工作圈id和版本 */
    public static final class PB_LocalWm extends Message {
        @ProtoField(tag = 1, type = Datatype.INT64)
        public Long wmid;
        @ProtoField(tag = 2, type = Datatype.INT64)
        public Long version;
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer skip; // 默认为0
    /**
     * count is REQUIRED, so a request without it is not a valid message. skip carries no label and
     * may be left unset.
     */
    @ProtoField(tag = 2, type = Datatype.INT32, label = Label.REQUIRED)
    public Integer count; // 数量
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long wmid;
    @ProtoField(tag = 4)
    public PB_WorkMomentCond cond;
    @ProtoField(tag = 5, label = Label.REPEATED)
    public java.util.List<PB_LocalWm> locals;
}
