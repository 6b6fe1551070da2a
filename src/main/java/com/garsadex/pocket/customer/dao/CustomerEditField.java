package com.garsadex.pocket.customer.dao;

/**
 * 需要编辑的字段区域
 */
public enum CustomerEditField {
	/** 默认的 */
	DEFAULT,

	/** 客户编号 */
	CUSTOMER_NO,

	/** 客户 */
	CUSTOMER_INFO,

	/** 联系人职位 */
	CONTACT_TITLE,

	/** 联系人兴趣爱好 */
	CONTACT_HOBBY,

	/** 联系人备注 */
	CONTACT_NOTE,

	/** 客户地址 */
	CUSTOMER_ADDRESS,

	/** 联系人地址 */
	CONTACT_ADDRESS,

	/** 联系人生日 */
	CONTACT_BIRTHDAY,

	/** 客户自定义属性 */
	CUSTOMER_PROPERTY,

	/** 联系人自定义属性 */
	CONTACT_PROPERTY,

}
