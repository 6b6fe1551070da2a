/*
 * Carries an int32 status code at tag 1 and the unfinished count at tag 2; either field stays null
 * when absent from the decoded message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The unfinished task
 * 
 */
public final class PB_GetUncompleteNumRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer            result;

    /** The unfinished number */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer            num;
}
