/*
 * Request carrying the required PB_Task to modify and an optional PB_TaskCtrl, which stays null
 * when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ModifyTaskReq extends Message {
    @ProtoField(tag = 1, label = Message.Label.REQUIRED)
    public PB_Task task;
    @ProtoField(tag = 2)
    public PB_TaskCtrl ctrl;
}
