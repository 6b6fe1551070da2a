/*
 * Selects the range of customers a search covers; the ProtoEnum numbers 0 to 2 are the wire
 * values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 客户查询范围
 */
public enum PB_CustmSearchType
{
    		@ProtoEnum(0) CSRCFT_FOLLOWED,		/* 已跟进 */
    		@ProtoEnum(1) CSRCFT_PRIVILEGE,	/* 我截取过保护期的 */
    		@ProtoEnum(2) CSRCFT_ALL,			/* 全部 */


    ;
}
