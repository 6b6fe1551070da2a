package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 查找的类型对应的协议
 * 
 */
public enum PB_RstFindInnerPersonType {

	/** 按员工信息 */
	@ProtoEnum(0)
	RFIPT__EMPLOYEE,
	/** 按户籍 */
	@ProtoEnum(1)
	RFIPT__CENSUS,
	/** 按民族 */
	@ProtoEnum(2)
	RFIPT__NATION,
	/** 按家庭住址 */
	@ProtoEnum(3)
	RFIPT__FAMILY_ADRESS,
	/** 紧急联系人 */
	@ProtoEnum(4)
	RFIPT__EMERGENCY,
	/** 最大值 */
	@ProtoEnum(5)
	RFIPT__MAX,
}
