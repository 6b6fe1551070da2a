package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Ordinals are wire values; reordering or inserting constants changes what peers decode.
 */
public enum PB_PersonStatus {
	/**　初始化人员，未注册客户端　不能登陆  */
	@ProtoEnum(0)INIT,
	/** 人员，正常在线员工，无职责暂未收到邀请等   */
	@ProtoEnum(1)AUTHED,
	/** 人员，　正常在线人员，　有职责和工作记录等（先作保留） */
	@ProtoEnum(2)ONWORK,
	/** 人员，　未上班（先作保留） */
	@ProtoEnum(3)UNWORK,
	/** 人员，　离职人员（先作保留） */
	@ProtoEnum(4)LEAVE;
}
