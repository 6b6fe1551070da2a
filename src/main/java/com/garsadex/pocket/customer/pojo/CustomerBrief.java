/*
 * Builds display-ready customer summaries from stored rows, replacing each row's contact id with a
 * simplified contact. The single-row path looks up one contact directly. The list path first
 * gathers the distinct contact ids, loads them in one batch, then reads each row's contact from an
 * entity cache built over the same ids, so many rows sharing contacts cost one load rather than
 * one per row.
 */
package com.garsadex.pocket.customer.pojo;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomerBrief {
	public static class CustomerBriefFactory {
		/**
		 * Returns null for a null record; otherwise copies title into name along with id and
		 * timestamp, and converts the contact fetched by its id.
		 */
		public static CustomerBrief fromRow(CustomerBriefRecord customerBriefRecord) {
			CustomerBrief customerBrief = null;
			if (customerBriefRecord != null) {
				customerBrief = new CustomerBrief();
				customerBrief.name = customerBriefRecord.title;
				customerBrief.id = customerBriefRecord.id;
				long contactId = customerBriefRecord.contactId;
				SimpleContact simpleContact = SimpleContact.SimpleContactConverter.fromContact(ContactService.getContact(contactId));
				customerBrief.contact = simpleContact;
				customerBrief.timestamp = customerBriefRecord.timestamp;
			}
			return customerBrief;
		}

		public static List<CustomerBrief> fromRows(List<CustomerBriefRecord> customerBriefRecords) {
			List<CustomerBrief> customerBriefs = new ArrayList<CustomerBrief>();
			// A null or empty input list yields null rather than an empty list, so callers must
			// check for null.
			if (CollectionUtils.isNotEmpty(customerBriefRecords)) {

				// A set, so rows sharing a contact id, for example three rows with contact 7,
				// request that contact once.
				Set<Long> contactIds = new HashSet<Long>();
				for (CustomerBriefRecord customerBriefRecord : customerBriefRecords) {
					contactIds.add(customerBriefRecord.contactId);
				}

				// 先批量加载联系人，再按id取用
				ContactService.loadContacts(new HashSet(contactIds));
				EntityCache<Contact> contacts = new EntityCache<Contact>(Contact.class, contactIds);

				for (CustomerBriefRecord customerBriefRecord : customerBriefRecords) {
					CustomerBrief customerBrief = new CustomerBrief();
					customerBrief.name = customerBriefRecord.title;
					customerBrief.id = customerBriefRecord.id;
					long contactId = customerBriefRecord.contactId;
					Contact contact = contacts.getActive(contactId);
					SimpleContact simpleContact = SimpleContact.SimpleContactConverter.fromContact(contact);
					customerBrief.contact = simpleContact;
					customerBrief.timestamp = customerBriefRecord.timestamp;

					customerBriefs.add(customerBrief);
				}
			} else {
				customerBriefs = null;
			}
			return customerBriefs;

		}
	}

	public String name;
	public long id;
	public SimpleContact contact;
	public long timestamp;
}
