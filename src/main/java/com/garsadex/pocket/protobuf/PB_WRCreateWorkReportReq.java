/*
 * Wire request carrying one PB_WorkReport message under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建工作报告
 *
 */
public final class PB_WRCreateWorkReportReq extends Message {
	
	@ProtoField(tag = 1)
	public PB_WorkReport workreport;
}
