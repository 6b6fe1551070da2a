package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**客户端请求给进程ID，返回每个人员在某月的创建时间*/
public final class PB_PersonWrCreateTime extends Message {

	/** 人员进程ID */
	@ProtoField(tag=1,type=Message.Datatype.INT64)
	public Long pid;
	
	/** 每个人员在某月的创建时间 */
	@ProtoField(label=Message.Label.REPEATED,tag=2,type=Message.Datatype.INT64)
	public List<Long> create_time;
}
