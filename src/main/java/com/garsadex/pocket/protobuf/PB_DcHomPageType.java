/*
 * Page type used by the home page URL request, numbered from 1: none is 1, legwork is 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//获取官网地址类型
public enum PB_DcHomPageType {
	
	//啥也没有
	@ProtoEnum(1) HOME_PAGE_TYPE_NONE,
    
	//外勤
	@ProtoEnum(2) HOME_PAGE_TYPE_LEGWORK,
    ;
}
