package com.garsadex.pocket.protobuf.product;

import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**挑选条件
 *
 */
public final class PB_PdFilter extends Message {

	/**起始时间ms，北京
	 *
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long				start_time;

	/**结束时间ms，北京
	 *
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long				end_time;

	/**米表还是电表
	 * 1: 米表
	 * 2: 电表
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer			type;

	/**产品id
	 *
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long				pdid;

	/**分类id
	 *
	 */
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long				class_id;

	/**排列顺序
	 *
	 */
	@ProtoField(tag = 6, type = Datatype.INT64)
	public Long				sort_type;

	/**指定pids
	 *
	 */
	@ProtoField(label = Label.REPEATED, tag = 7, type = Datatype.INT64)
	public List<Long>		pids;

	/**指定的客户
	 *
	 */
	@ProtoField(tag = 8, type = Datatype.INT64)
	public Long				custmid;

	/**查看人
	 * 1 我的下属(默认)
	 * 2 我的同事(不包括下属)
	 */
	@ProtoField(tag = 9)
	public PB_LookPerson	look_person;

}
