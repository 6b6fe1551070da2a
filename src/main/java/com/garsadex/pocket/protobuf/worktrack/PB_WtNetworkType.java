package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 * 网络类型
 * 
 */
public enum PB_WtNetworkType {

	/**
	 * 无线网
	 */
	@ProtoEnum(1)
	WIFI,
	/**
	 * 2g网络
	 */
	@ProtoEnum(2)
	TWO_G,
	/**
	 * 3g网络
	 */
	@ProtoEnum(3)
	THREE_G,
	/**
	 * 4g网络
	 */
	@ProtoEnum(4)
	FOUR_G;

}
