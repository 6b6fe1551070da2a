/*
 * Wire protobuf enum with two values whose wire numbers, 0 and 1, are set by @ProtoEnum.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 控制类型
 *
 */
public enum PB_DomainSetContralType{
	@ProtoEnum(0) PDSCT_PART,					//部分控制
	@ProtoEnum(1) PDSCT_ALL,					//全部控制
}
