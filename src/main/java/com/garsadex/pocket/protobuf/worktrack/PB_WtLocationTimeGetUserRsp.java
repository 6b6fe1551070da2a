package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

//获取本次定位时间的列表应答
public final class PB_WtLocationTimeGetUserRsp extends Message{

	/**
	 * 标示结果
	 * <p>0表示成功
	 * <p>1表示失败
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
	
	/**
	 * 设定用户已自己pid返回给出，所以此处返回它人记录
	 * 因为同一个用户pid仅保存一条记录，所以下次的起始id默认取当前列表中最后一个记录的pid
	 */
	@ProtoField(tag = 2, type = Datatype.INT64,label=Label.REPEATED)
    public List<Long> pids;
    

}
