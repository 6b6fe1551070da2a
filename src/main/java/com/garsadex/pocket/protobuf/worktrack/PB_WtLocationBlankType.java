package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * 轨迹空白异常类型
 * 
 */
public enum PB_WtLocationBlankType {

	/**
	 * 上传开关关闭
	 */
	@ProtoEnum(0)
	WTB_UPLOAD_LOCATION_OFF,
	/**
	 * gps开关关闭
	 */
	@ProtoEnum(1)
	WTB_GPS_CLOSE,
	/**
	 * 无获取位置信息权限
	 */
	@ProtoEnum(2)
	WTB_NO_PERMIT,
	/**
	 * 定位失败
	 */
	@ProtoEnum(3)
	WTB_LOCALTION_FAILED

}
