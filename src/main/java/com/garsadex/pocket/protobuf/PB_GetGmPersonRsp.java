/*
 * Matches PB_GetGimPersonRsp tag for tag except that tag 3 holds a PB_Person; op is required,
 * while pid and person are optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetGmPersonRsp extends Message {

	/**
	 * 操作类型
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.ENUM)
	public PB_RstOpType op;

	/**
	 * 人员id
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;


    /**
     * 人员数据
     */
    @ProtoField(tag = 3)
    public PB_Person person;

}
