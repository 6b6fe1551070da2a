/*
 * Response with the main service target as a nested message and a repeated list of additional
 * targets, both using PB_ScServiceTarget.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScGetServiceTargetDetailRsp extends Message {

    /**
     * 错误码，resut为0表示正确返回
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 销售目标
     */
    @ProtoField(tag = 2)
    public PB_ScServiceTarget target;

    /**
     * 下属给该用户设置的目标
     */
    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<PB_ScServiceTarget> ex_targets;

}
