/*
 * Copies the non-null values of a ContactIdRangeFilter onto an existing ContactGroup, changing it
 * in place and leaving a target field untouched when its source is null. lowerId goes to
 * contactServerId, upperId to relatedSId, lowerCount to push and upperCount to version.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.vo.ContactIdRangeFilter;

public class ContactGroupConverter {

	/**
	 * Both arguments must be non-null, because each is dereferenced without a check.
	 */
	public static void copyToContactGroup(ContactIdRangeFilter contactIdRangeFilter, ContactGroup contactGroup) {
		Long lowerId = contactIdRangeFilter.lowerId;
		if (lowerId != null) {
			contactGroup.contactServerId = lowerId;
		}
		Long upperId = contactIdRangeFilter.upperId;
		if (upperId != null) {
			contactGroup.relatedSId = upperId;
		}
		Integer lowerCount = contactIdRangeFilter.lowerCount;
		if (lowerCount != null) {
			contactGroup.push = lowerCount;
		}
		Integer upperCount = contactIdRangeFilter.upperCount;
		if (upperCount != null) {
			contactGroup.version = upperCount;
		}
	}

}
