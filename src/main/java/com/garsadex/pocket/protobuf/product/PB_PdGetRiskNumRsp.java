package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**用户角色与请求返回的情况
 * role = 0，返回result = 0, total = 0, cus_total = 0;
 * role = 1，返回result = 0, total = x1, cus_total = y1;
 * role = 2，返回result = 0, total = x2, cus_total = y2;
 * role = 3，返回result = 0, sales_total = x3;
 * 
 * 说明：
 * 角色1，管理员，角色2管理员是根据权限获取到产品与客户的结果，角色1是所有产品与客户
 * x1，x2为角色1与角色2自己拥有的风险产品个数；y1，y2为角色1与角色2自己拥有的风险客户的个数（有过下单记录，但是未被维护的客户）；
 * 角色3，销售人员，返回风险产品的个数（库存量不足的产品，包括被关联的下属），sales_total为库存量不足的产品个数
 * 
 */
public final class PB_PdGetRiskNumRsp extends Message {

	/** total有两种情况
	 *  用户角色为1： total为公司风险产品的个数；
	 *  用户角色为2：total为角色2自己风险产品的个数； 
	 */		
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long		total;

	/**
	 * Result is tag 1, declared after total; the tag sets the wire layout.
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer	result;

	/**
	 * Filled for role 3 instead of total and cus_total, per the class note; for other roles expect
	 * null.
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long		sales_total;
	
	/** cus_total有两种情况
	 *  用户角色为1： cus_total为公司未维护的风险客户的个数；
	 *  用户角色为2：cus_total为角色2自己未维护的风险客户的个数； 
	 */		
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long		cus_total;
}
