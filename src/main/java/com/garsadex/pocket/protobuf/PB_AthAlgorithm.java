package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * <pre >
 * 算法类型定义
 * </pre>
 */
public enum PB_AthAlgorithm {
	/**
	 * Zero means data is passed through with no algorithm applied.
	 */
	@ProtoEnum(0) PBALGO_NONE, //none　实际上不算法
	/**
	 * Value 1 selects AES for auth_seed in PB_AthLoginRsp.
	 */
	@ProtoEnum(1) PBALGO_AES,  //对称加密算法
}
