/*
 * Identifies who performed a logged operation, by id and display name, as used in
 * PB_OptLogRecord.opt_person.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

public final class PB_OptPerson extends Message {
	
    /** 客户ID */
	@ProtoField(tag = 1, type = INT64)
	public Long pid;
	
	/** 客户名称 */
	@ProtoField(tag = 2, type = STRING)
	public String name;
}
