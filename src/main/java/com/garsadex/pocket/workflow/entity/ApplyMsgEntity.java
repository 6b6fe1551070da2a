package com.garsadex.pocket.workflow.entity;

import com.google.gson.internal.LinkedTreeMap;
import com.garsadex.pocket.expenses.vo.ExpenseShortInfo;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.workflow.custom.item.ItemCustomerValue;

import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of an application's form as shown on the approval: its definition from "view" (id,
 * itemId, xtype, label) and the value read from "data" under itemId, kept in the field that fits
 * the type (text, list, pictures, rows, location, customers, linked records).
 */
public class ApplyMsgEntity {

	public String id;
	public String itemId;
	public String xtype;
	public String label;

	public transient String fieldValue;
	public transient ArrayList<String> fieldArrayValue;
	public transient ArrayList<ImageInfoEntity> fieldImageArray;
	public transient ArrayList<LinkedTreeMap<String, String>> fieldMapValue;
	public transient LocationPointInfo locationPointInfo;
	public transient ArrayList<ItemCustomerValue> itemCustomerValues;
	public transient ProcessShortInfo processShortInfo;
	public transient ExpenseShortInfo expenseShortInfo;
	/** The typed record of a built-in application (an order, a payment ...). */
	public transient Object extendData;
	public transient ArrayList<Contact> approvalPersons;
	public transient Contact cashier;
	public transient Contact reimPerson;

	/** The contacts of the given ids that are known; ids that are not numbers are skipped. */
	public List<Contact> fillContact(ArrayList<String> ids) {
		List<Contact> contacts = new ArrayList<Contact>();
		if (ids == null) {
			return contacts;
		}
		for (String id : ids) {
			try {
				Contact contact = WorkflowJsonParser.findContact(Long.parseLong(id));
				if (contact != null) {
					contacts.add(contact);
				}
			} catch (NumberFormatException e) {
				// not an id
			}
		}
		return contacts;
	}
}
