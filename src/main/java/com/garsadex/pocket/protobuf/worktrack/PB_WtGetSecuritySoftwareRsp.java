package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取自定义灰度名单应答
 * 
 */
public final class PB_WtGetSecuritySoftwareRsp extends Message {

	/**
	 * 结果
	 * <p>
	 * 0代表成功
	 * <p>
	 * 1代表失败
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 应用列表
	 */
	@ProtoField(tag = 2, type = Datatype.STRING, label = Label.REPEATED)
	public List<String> apps;

}
