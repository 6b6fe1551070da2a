/*
 * Builds the field switches sent with a contact request. The operation type comes from the request
 * scope through ContactEnumMapper, and every content switch is set to one shared value.
 * buildFullContral turns all switches on and buildBasicContral turns all of them off. Each call
 * returns a new message.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.protobuf.PB_PersonContralType;

/**
 * 联系人发送请求时联系人信息内容开关构造器。
 */
public class PersonContralBuilder {

	/**
	 * 构造全量（包含所有字段）的联系人内容开关。
	 * @param requestScope 请求范围，用于确定操作类型
	 * @return 所有字段开关均打开的内容开关
	 */
	public PB_PersonContral buildFullContral(RequestScope requestScope) {
		return buildContral(true, requestScope);
	}

	/**
	 * 构造所有字段开关均关闭的联系人内容开关。
	 * 
	 * @param requestScope 请求范围，用于确定操作类型
	 * @return 所有字段开关均关闭的内容开关
	 */
	public PB_PersonContral buildBasicContral(RequestScope requestScope) {
		return buildContral(false, requestScope);
	}

	/**
	 * A switch added to PB_PersonContral needs its own line here; otherwise both variants leave it
	 * at the message's default instead of setting it to true or false.
	 */
	private PB_PersonContral buildContral(boolean full, RequestScope requestScope) {
		PB_PersonContral contral = new PB_PersonContral();
		contral.op = buildContralType(requestScope);
		contral.ptype = full;
		contral.name = full;
		contral.login_account = full;
		contral.sex = full;
		contral.photo = full;
		contral.position = full;
		contral.phones = full;
		contral.mails = full;
		contral.sa_word = full;
		contral.status = full;
		contral.change_status_reason = full;
		contral.address = full;
		contral.create_time = full;
		contral.activate_time = full;
		contral.entry_time = full;
		contral.departments = full;
		contral.leave_time = full;
		contral.udversion = full;
		contral.auto_wa_status = full;
		contral.employee_id = full;
		contral.hide_account = full;
		contral._extends = full;
		return contral;
	}

	private PB_PersonContralType buildContralType(RequestScope requestScope) {
		return ContactEnumMapper.toProtoPersonContralType(requestScope);
	}
}
