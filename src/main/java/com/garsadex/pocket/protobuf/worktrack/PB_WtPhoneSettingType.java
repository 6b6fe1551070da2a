package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * 手机设置项
 * 
 */
public enum PB_WtPhoneSettingType {

	/**
	 * 对手机进行每天定时开启GPS控制
	 */
	@ProtoEnum(1)
	OPEN_GPS

}
