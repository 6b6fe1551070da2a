/*
 * Wire protobuf response with a result code, a repeated list of PB_Task messages and a repeated
 * list of int64 values named dels. All three fields are optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_BathGetTaskRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer          result;

    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Task>    tasks;

    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
    public List<Long> dels;

}
