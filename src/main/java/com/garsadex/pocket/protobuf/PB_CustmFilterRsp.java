/*
 * Reply listing filtered customers, where each entry pairs one PB_Customer with a DOUBLE distance,
 * next to an INT32 result code and an INT32 total.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmFilterRsp extends Message {

	/**
	 * Nested message type, encoded as a length-delimited submessage for each element of
	 * fileted_custms.
	 */
	public final static class PB_CustmFileted extends Message {

		/**
		 * 过滤出的客户
		 */
		@ProtoField(tag = 1)
		public PB_Customer custm;

		/**
		 * 据离当前位置的距离 米
		 */
		@ProtoField(tag = 2, type = Message.Datatype.DOUBLE)
		public Double distance;
	}

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_CustmFileted> fileted_custms;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer total;
}
