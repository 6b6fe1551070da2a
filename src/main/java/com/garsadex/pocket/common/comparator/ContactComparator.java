package com.garsadex.pocket.common.comparator;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.Comparator;
import java.util.List;

public class ContactComparator implements Comparator<Contact> {
	
	private List<Long> ids;
	
	public ContactComparator(List<Long> aIds) {
		ids = aIds;
	}

	@Override
	public int compare(Contact lhs, Contact rhs) {
		return compareContact(lhs, rhs);
	}

	// Without ids the contacts' own order is used, otherwise the order of the ids list; nulls go last.
	public int compareContact(Contact lhs, Contact rhs) {
		// With a null or empty ids list, Contact's natural order decides.
		if(!CollectionUtils.isNotEmpty(ids)) {
			return lhs.compareTo(rhs);
		} else {
			if(lhs == null)
				return 1;
			if(rhs == null)
				return -1;
			
			// A server id not in the list gives index -1 and sorts before all listed contacts.
			return ids.indexOf(lhs.serverId) - ids.indexOf(rhs.serverId);
		}
	}
}
