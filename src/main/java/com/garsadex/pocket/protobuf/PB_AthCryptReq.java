package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * 公钥加密请求。响应用
PBProCode_login_crypt
 * </pre>
 */
public final class PB_AthCryptReq extends Message {

	/**
	 * <pre>
	 *需要加密的数据
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.BYTES)
	public ByteString public_data;
}
