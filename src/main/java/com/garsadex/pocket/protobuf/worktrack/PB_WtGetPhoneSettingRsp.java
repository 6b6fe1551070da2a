package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取手机型号设置应答
 * 
 */
public final class PB_WtGetPhoneSettingRsp extends Message {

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
	 * 开启gps的手机型号
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WtPhoneSetting> open_gps;

}
