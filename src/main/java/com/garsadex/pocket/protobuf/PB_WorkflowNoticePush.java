/*
 * Push for a workflow approval notice. It has string fields for title, context, data, proposer,
 * workflow_name and pushData, plus an INT32 type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WorkflowNoticePush extends Message {
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String title;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String context; // 放审批节点的信息,节点状态,节点身份等等
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String data;
    /**
     * type is the only REQUIRED field, so a push without it is not a valid message.
     */
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.INT32)
    public Integer type; // 审批类型
    @ProtoField(tag = 5, type = Datatype.STRING)
    public String proposer;
    @ProtoField(tag = 6, type = Datatype.STRING)
    public String workflow_name;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public String pushData;
}
