/*
 * Wraps a roster contact as a row header item whose label is the contact's name, or an empty
 * string when no contact is set.
 */
package com.garsadex.pocket.planwork.activity.shift;

import com.garsadex.pocket.planwork.widget.item.SimpleItem;
import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 月排班表中一行的人员格, 点击后打开此人的月排班表.
 */
public class LinkedCellItem extends SimpleItem {

	private final Contact contact;

	public LinkedCellItem(Contact contact) {
		this.contact = contact;
	}

	public Contact getCell() {
		return contact;
	}

	@Override
	public String getLabel() {
		return contact != null ? contact.name : "";
	}
}
