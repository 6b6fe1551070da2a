package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 记录key
 */
public final class PB_PwCell extends Message {

    /**
     * 业务标识
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long date;
    /**
     * 唯一业务标识
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long sf_id;
    /**
     * 业务标识版本号
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer sf_ver;
}
