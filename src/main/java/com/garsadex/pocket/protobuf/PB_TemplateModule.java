package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 
 * 模板模块类型
 * 
 *
 */
public enum PB_TemplateModule {

	/**
	 * 全部
	 */
	@ProtoEnum(0)
	TEMPLATE_ALL,
	
	/**
	 * 工作报告模块 日报 周报 月报
	 */
	@ProtoEnum(1)
	TEMPLATE_WORKREPORT;
}
