/*
 * Wraps each Contact with an OpType selection state; fromContacts builds the initial list with
 * every entry marked NOCHANGE.
 */
package com.garsadex.pocket.roster.vo;

import com.garsadex.pocket.common.vo.OpType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择
 */
public class ContactChoice {

	public Contact contact;
	
	public OpType choice;
	
	public ContactChoice(Contact cont, OpType state) {
		contact = cont;
		choice = state;
	}
	
	public static List<ContactChoice> fromContacts(List<Contact> conts) {
		List<ContactChoice> choices = new ArrayList<ContactChoice>();
		// A null or empty input yields an empty list, never null.
		if (CollectionUtils.isNotEmpty(conts)) {
			for (Contact cont : conts) {
				choices.add(new ContactChoice(cont, OpType.NOCHANGE));
			}
		}
		return choices;
	}
}
