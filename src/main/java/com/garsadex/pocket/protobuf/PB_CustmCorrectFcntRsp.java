/*
 * Answers a request to correct a customer's latest follow-up time with a single result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_CustmCorrectFcntRsp extends Message {

    //返回结果码参考rescode.proto. 0表示修正成功
    @ProtoField(tag = 1, type = INT32)
    public Integer result;
}
