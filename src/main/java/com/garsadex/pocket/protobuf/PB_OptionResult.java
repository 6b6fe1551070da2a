/*
 * Tally for one option of a vote: which option it is, how many chose it, and its text.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_OptionResult extends Message {
	
	/** 选项ID， 序号从0开始*/
    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public Integer sub_id;

    /** 选中该项的人数*/
    @ProtoField(tag = 2, type = INT32)
    public Integer vote_num;
    
    /**
     * Option text; sub_id is the only required field, so this may be absent.
     */
    @ProtoField(tag = 3, type = STRING)
	public String desc;
}
