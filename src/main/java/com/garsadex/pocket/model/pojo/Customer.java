/*
 * Wraps CusContact, a serializable customer contact record holding a name, list-valued channels,
 * sex and birthday, whose toNew builds the customer package's CusContact.
 */
package com.garsadex.pocket.model.pojo;

import com.garsadex.pocket.customer.pojo.CustomerProperty;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Customer {
	public static class CusContact implements Serializable {

		private static final long serialVersionUID = -7624623505244532014L;
		public long contactId;
		public String name;
		public List<String> titles;
		public List<String> mobiles;
		public List<String> phones;
		public List<String> qqs;
		public List<String> emails;
		public List<String> faxes;
		public List<String> nameSwords;
		public String note;
		public String address;
		public String hobby;
		public List<String> wechatList;
		public List<String> weiboList;
		public Sex sex;
		public Date birthday;
		public List<CustomerProperty> properties;

		public com.garsadex.pocket.customer.pojo.Customer.CusContact toNew() {
			// The lists, strings and the Date are assigned by reference, so the new contact shares
			// them with this one, and a change to a list shows in both.
			com.garsadex.pocket.customer.pojo.Customer.CusContact cusContact = new com.garsadex.pocket.customer.pojo.Customer.CusContact();
			cusContact.contactId = contactId;
			cusContact.name = name;
			cusContact.titles = titles;
			cusContact.mobiles = mobiles;
			cusContact.phones = phones;
			cusContact.qqs = qqs;
			cusContact.emails = emails;
			cusContact.faxes = faxes;
			cusContact.nameSwords = nameSwords;
			cusContact.note = note;
			cusContact.address = address;
			cusContact.hobby = hobby;
			cusContact.wechatList = wechatList;
			cusContact.weiboList = weiboList;
			cusContact.birthday = birthday;

			// sex is converted through its own toNew; when it is null, the new contact's sex keeps
			// its default.
			if(sex != null){
				cusContact.sex = sex.toNew();
			}
			return cusContact;
		}
	}

}
