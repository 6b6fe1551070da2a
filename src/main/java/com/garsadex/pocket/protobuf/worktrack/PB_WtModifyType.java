package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.ProtoEnum;

/**
 *修改类型
 */
public enum PB_WtModifyType {

	/**
	 * 添加
	 */
	@ProtoEnum(0)
	WT_ADD,
    /**
     * 删除
     */
    @ProtoEnum(1)
    WT_DELETE,
    /**
     * 修改
     */
    @ProtoEnum(2)
    WT_MODIFY
	
}
