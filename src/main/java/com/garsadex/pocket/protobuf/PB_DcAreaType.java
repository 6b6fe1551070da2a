/*
 * Area levels by wire number: province 0, city 1, county 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

//地区类型
public enum PB_DcAreaType {
	//省
	@ProtoEnum(0) AREA_TYPE_PROVINCE,
    //市
    @ProtoEnum(1) AREA_TYPE_CITY,
    //县
    @ProtoEnum(2) AREA_TYPE_COUNTY,
    ;
}
