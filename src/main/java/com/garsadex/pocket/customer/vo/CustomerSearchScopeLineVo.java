/*
 * Describes one selectable scope for fuzzy customer search: a label, the edit field it targets
 * and, for custom properties, a property id. CustomerSearchScopeBuilder builds the list of scopes.
 * The default scope comes first, followed by entries for enabled attributes and properties in a
 * fixed group order: customer number, customer address, customer properties, introduction, contact
 * title, contact properties, birthday, hobby, contact address and note. Labels come from the
 * application's string resources, so building needs the application instance. Both constructors
 * are private, so instances come from the nested builder.
 */
package com.garsadex.pocket.customer.vo;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.protobuf.PB_CustmAttrType;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 模糊搜索范围Vo
 *
 */
public class CustomerSearchScopeLineVo {
	public String name;
	public CustomerEditField searchScope;
	/**
	 * Set only for customer and contact property scopes. It is 0 for the others.
	 */
	public int propertyId;

	@Override
    public String toString() {
        return "CustomerSearchScopeLineVo{" + "name='" + name + '\'' + ", searchScope=" + searchScope + ", propertyId=" + propertyId + '}';
    }

	@Override
	public boolean equals(Object o) {
		// Equality compares name and searchScope only and ignores propertyId. A null name on the
		// argument is replaced with "" in place, so calling equals can change its argument.
		if (o instanceof CustomerSearchScopeLineVo) {
			CustomerSearchScopeLineVo item = (CustomerSearchScopeLineVo) o;
			if (item.name == null) {
				item.name = "";
			}
			if (item.name.equals(name) && item.searchScope == searchScope) {
				return true;
			}
		}
		return false;
	}

	public static class CustomerSearchScopeBuilder {
		public static List<CustomerSearchScopeLineVo> buildScopes(List<CustomerAttr> customerAttrs, List<CustomerProperty> customerProperties, List<CustomerProperty> contactProperties) {
			List<CustomerSearchScopeLineVo> scopeLineVos = new ArrayList<CustomerSearchScopeLineVo>();
			// The default scope is always the first entry, even when nothing else is added.
			scopeLineVos.add(defaultScope());
			/**根据系统属性过滤范围*/
			List<CustomerProperty> allProperties = new ArrayList<CustomerProperty>();
			if (CollectionUtils.isNotEmpty(customerProperties)) {
				allProperties.addAll(customerProperties);
			}
			if (CollectionUtils.isNotEmpty(contactProperties)) {
				allProperties.addAll(contactProperties);
			}
			// Customer and contact properties are merged into one list and passed with the attrs
			// to CustomerAttrVo.Builder. Its systemAttrs drive every attribute loop below.
			CustomerAttrVo customerAttrVo = CustomerAttrVo.Builder.build(null, customerAttrs, allProperties);
			List<CustomerAttr> systemAttrs = customerAttrVo.systemAttrs;

			// When systemAttrs is empty, only the default scope is returned, even if properties
			// exist.
			if (CollectionUtils.isNotEmpty(systemAttrs)) {
				/**编号*/
				for (CustomerAttr attr : systemAttrs.subList(0, systemAttrs.size())) {
					// Each loop scans all system attrs for a single type, so the output order
					// follows the order of the loops rather than the list. An attr with onOff 1
					// that appears twice adds its scope twice.
					if (attr.onOff == 1 && attr.attrType == PB_CustmAttrType.CM_CUSTM_NO.ordinal()) {
						scopeLineVos.add(new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_customer_no), CustomerEditField.CUSTOMER_NO));
					}
				}
				/**地址*/
				for (CustomerAttr attr : systemAttrs.subList(0, systemAttrs.size())) {
					if (attr.onOff == 1 && attr.attrType == PB_CustmAttrType.CM_CUSTM_ADDR.ordinal()) {
						scopeLineVos.add(new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_customer_address), CustomerEditField.CUSTOMER_ADDRESS));
					}
				}
				/**客户属性*/
				for (CustomerProperty attr : customerProperties) {
					// A property qualifies when onOff is 1 and its dataType is neither 2 nor 3.
					if (attr.onOff == 1 && attr.dataType != 2 && attr.dataType != 3) {
						String raceName = MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_customer_property_prefix);
						String scopeName = attr.name;
						// The prefix is added unless the name already contains it. For example, a
						// prefix "P:" and the name "Grade" give "P:Grade", while "P:Grade" stays
						// as it is.
						if (!attr.name.contains(raceName)) {
							scopeName = raceName + attr.name;
						}
						scopeLineVos.add(new CustomerSearchScopeLineVo(scopeName, CustomerEditField.CUSTOMER_PROPERTY, attr.id));
					}
				}
				/**简介*/
				for (CustomerAttr attr : systemAttrs.subList(0, systemAttrs.size())) {
					if (attr.onOff == 1 && attr.attrType == PB_CustmAttrType.CM_CUSTM_INTRODUCTION.ordinal()) {
						scopeLineVos.add(new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_customer_info), CustomerEditField.CUSTOMER_INFO));
					}
				}
				/**联系人职务*/
				for (CustomerAttr attr : systemAttrs.subList(0, systemAttrs.size())) {
					if (attr.onOff == 1 && attr.attrType == PB_CustmAttrType.CM_CONTACT_TITLE.ordinal()) {
						scopeLineVos.add(new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_contact_title), CustomerEditField.CONTACT_TITLE));
					}
				}
				/**联系人属性*/
				for (CustomerProperty attr : contactProperties) {
					// Contact properties follow the same rule with the contact prefix and the
					// CONTACT_PROPERTY field.
					if (attr.onOff == 1 && attr.dataType != 2 && attr.dataType != 3) {
						String raceName = MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_contact_property_prefix);
						String scopeName = attr.name;
						if (!attr.name.contains(raceName)) {
							scopeName = raceName + attr.name;
						}
						scopeLineVos.add(new CustomerSearchScopeLineVo(scopeName, CustomerEditField.CONTACT_PROPERTY, attr.id));
					}
				}
				/**生日*/
				for (CustomerAttr attr : systemAttrs.subList(0, systemAttrs.size())) {
					if (attr.onOff == 1 && attr.attrType == PB_CustmAttrType.CM_CONTACT_BIRTHDAY.ordinal()) {
						scopeLineVos.add(new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_contact_birthday), CustomerEditField.CONTACT_BIRTHDAY));
					}
				}
				/**爱好*/
				for (CustomerAttr attr : systemAttrs.subList(0, systemAttrs.size())) {
					if (attr.onOff == 1 && attr.attrType == PB_CustmAttrType.CM_CONTACT_HOBBY.ordinal()) {
						scopeLineVos.add(new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_contact_hobby), CustomerEditField.CONTACT_HOBBY));
					}
				}
				/**联系人地址*/
				for (CustomerAttr attr : systemAttrs.subList(0, systemAttrs.size())) {
					if (attr.onOff == 1 && attr.attrType == PB_CustmAttrType.CM_CONTACT_ADDRESS.ordinal()) {
						scopeLineVos.add(new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_contact_address), CustomerEditField.CONTACT_ADDRESS));
					}
				}
				/**备注*/
				for (CustomerAttr attr : systemAttrs.subList(0, systemAttrs.size())) {
					if (attr.onOff == 1 && attr.attrType == PB_CustmAttrType.CM_CONTACT_NOTE.ordinal()) {
						scopeLineVos.add(new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_contact_note), CustomerEditField.CONTACT_NOTE));
					}
				}
			}
			return scopeLineVos;
		}

		public static CustomerSearchScopeLineVo defaultScope() {
			// The default scope uses the DEFAULT field and leaves propertyId at 0.
			return new CustomerSearchScopeLineVo(MoaApplication.getInstance2().getResources().getString(R.string.customer_search_scope_default), CustomerEditField.DEFAULT);
		}
	}

	/**
	 * Leaves propertyId at 0. Used for the default scope and the system-attribute scopes.
	 */
	private CustomerSearchScopeLineVo(String name, CustomerEditField searchScope) {
		this.name = name;
		this.searchScope = searchScope;
	}

	/**
	 * Used for property scopes, which carry the id of the matched property.
	 */
	private CustomerSearchScopeLineVo(String name, CustomerEditField searchScope, int propertyId) {
		this.name = name;
		this.searchScope = searchScope;
		this.propertyId = propertyId;
	}
}
