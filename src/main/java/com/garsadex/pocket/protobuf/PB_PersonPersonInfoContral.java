package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取人员具体信息 */
public final class PB_PersonPersonInfoContral extends Message {

	/** 触发分组详细信息推送的类型 */
	@ProtoField(label=Message.Label.REQUIRED,tag=1,type=Message.Datatype.ENUM)
	public PB_PersonPersonInfoContralType op;
	
	/** 人员具体被修改的人员信息BOOL通知类型，否则返回INT类型的通知类型 */
	@ProtoField(tag=3,type=Message.Datatype.BOOL)
	public Boolean notify_type;
	
	/** 是否需要询问头像版本 */
	@ProtoField(tag=15,type=Message.Datatype.BOOL)
	public Boolean udversion;
}
