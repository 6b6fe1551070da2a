package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取自定义灰度名单请求
 * 
 */
public final class PB_WtGetSecuritySoftwareReq extends Message {

	/**
	 * 应用列表
	 */
	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REPEATED)
	public List<String> apps;
}
