/*
 * Time granularity for customer analysis. Wire numbers 0 to 2 match the INT32 values listed for
 * PB_CustmAnalysisCond.time_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 分析客户统计类型
 */
public enum PB_CustmAnalysTimeType 
{
	@ProtoEnum(0) CUSTM_ALL_YEAR , 		//全年
	@ProtoEnum(1) CUSTM_MONTH , 			//月 
	@ProtoEnum(2) CUSTM_QUARTER ; 		//季度

}
