package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//功能特性名字 枚举
public enum PB_DcProductName {
	//工作汇报汇总
	@ProtoEnum(0) DC_WORKREPORT_AGGAGRETION,
    //全局搜索
	@ProtoEnum(1) DC_GLOBAL_SEARCH,
    //工作汇报消息通知
	@ProtoEnum(2) DC_WORKREPORT_NOTIFY,
    /**
     * The wire values 0 to 2 must stay fixed once in use.
     */
    ;
}
