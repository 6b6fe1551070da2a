package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

//拉取物流信息 应答
public final class PB_DcGetExpMsgRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	//物流公司名称
	@ProtoField(tag = 2, type = STRING)
	public String company_name;

	//物流状态
	@ProtoField(tag = 3, type = INT32)
	public Integer status;

	//物流公司显示信息
	@ProtoField(tag = 4)
	public PB_Attachment show;

	//物流详情-列表
	@ProtoField(tag = 5, label = REPEATED)
	public List<PB_DcExpDetail> details;

}
