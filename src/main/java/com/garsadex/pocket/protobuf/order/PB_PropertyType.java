package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

/**
 * Property data types; values match data_type in PB_OrderMyProp.
 */
public enum PB_PropertyType {
	@ProtoEnum(0)
	TYPE_TEXT, // (文本)
	@ProtoEnum(1)
	TYPE_NUMBER, // (数字)
	@ProtoEnum(2)
	TYPE_DATE, // (日期)
	@ProtoEnum(3)
	TYPE_DATE2, // (日期段)
	@ProtoEnum(4)
	TYPE_SINGLE_SELECTOR, // (单选)
	@ProtoEnum(5)
	TYPE_OTHERS// 他脉数据类型
}
