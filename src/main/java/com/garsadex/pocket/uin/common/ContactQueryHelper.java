/*
 * Reads the device address book through ContentResolver and turns it into the app's contact list.
 * queryContacts, queryPhones and queryEmails each run one unfiltered query over a whole provider
 * table and return flat records keyed by contact id. buildSimpleContacts calls them, joins phones
 * and emails onto contacts by that id, and adds pinyin spellings on the way. Each query closes its
 * cursor after its loop, and a null cursor yields an empty list.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_RstAccountStatus;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.PinyinConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 电话通讯录查询帮助类
 */
public class ContactQueryHelper {
	/**
	 * Only the id, display name and has-phone columns of this projection are read back.
	 */
	protected static final String[] CONTACT_PROJECTION = new String[] {
			ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.CONTACT_STATUS, ContactsContract.Contacts.CONTACT_PRESENCE,
			ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.LOOKUP_KEY,
			ContactsContract.Contacts.SORT_KEY_PRIMARY, ContactsContract.Contacts.SORT_KEY_ALTERNATIVE,
			ContactsContract.Contacts.PHONETIC_NAME
	};
	/**
	 * Optional '+', up to three digits, then '1' and exactly ten more digits: '+86' before an
	 * 11-digit number starting with 1 matches, and a 10-digit number does not.
	 */
	private static String PHONE_PATTERN = "^[\\+]?\\d{0,3}[1]\\d{10}$";

	public static List<ContactRecord> queryContacts(Context context) {
		List<ContactRecord> localContacts = new ArrayList<ContactRecord>();

		Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactRecord r = new ContactRecord();

				int idx_name = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
				int idx_hasPhone = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
				int idx_id = cursor.getColumnIndex(Contacts._ID);

				// A column index of -1 leaves the record's default of 0 or null.
				if (idx_name != -1)
					r.displayName = cursor.getString(idx_name);
				if (idx_hasPhone != -1)
					r.hasPhoneNumber = cursor.getInt(idx_hasPhone);
				if (idx_id != -1)
					r.id = cursor.getInt(idx_id);

				localContacts.add(r);
			}
			cursor.close();
		} else {
			AppLogger.info("LocalContactService", "cursor is null!");
		}

		return localContacts;
	}

	public static List<PhoneRecord> queryPhones(Context context, boolean isFilter) {
		List<PhoneRecord> phones = new ArrayList<PhoneRecord>();

		Cursor pCur = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.NUMBER },
				null, null, null);
		if (pCur != null) {
			while (pCur.moveToNext()) {
				PhoneRecord phone = new PhoneRecord();

				int idx_number = pCur.getColumnIndex(Phone.NUMBER);
				int idx_id = pCur.getColumnIndex(Phone.CONTACT_ID);

				if (idx_number != -1) {
					// Spaces are removed before the empty and pattern checks, so a number made
					// only of spaces is dropped.
					phone.number = stripSpaces(pCur.getString(idx_number));

					if (TextUtils.isEmpty(phone.number)) {
						continue;
					}

					// The pattern filter applies only when isFilter is true; otherwise any
					// non-empty number is kept.
					if (isFilter && !phone.number.matches(PHONE_PATTERN)) {
						continue;
					}
				}

				if (idx_id != -1)
					phone.contactId = pCur.getInt(idx_id);

				phones.add(phone);
			}

			pCur.close();
		}
		return phones;
	}

	/**
	 * Removes ASCII spaces only; dashes, brackets and tabs stay. number must not be null.
	 */
	public static String stripSpaces(String number) {
		return number.replaceAll(" ", "");
	}

	public static List<EmailRecord> queryEmails(Context context) {
		List<EmailRecord> emails = new ArrayList<EmailRecord>();

		Cursor emailCur = context.getContentResolver().query(Email.CONTENT_URI, new String[] { Email.CONTACT_ID, Email.DATA },
				null, null, null);
		if (emailCur != null) {
			while (emailCur.moveToNext()) {
				EmailRecord email = new EmailRecord();

				int idx_address = emailCur.getColumnIndex(Phone.DATA);
				int idx_id = emailCur.getColumnIndex(Phone.CONTACT_ID);

				if (idx_address != -1) {
					email.address = emailCur.getString(idx_address);
					if (TextUtils.isEmpty(email.address)) {
						continue;
					}
				}

				if (idx_id != -1)
					email.contactId = emailCur.getInt(idx_id);

				emails.add(email);
			}

			emailCur.close();
		}

		return emails;
	}

	public static List<ContactListActivity.SimpleContact> buildSimpleContacts(Context context, PinyinConverter converter,
			boolean skipWithoutAccount, List<String> boundContacts) {
		List<ContactListActivity.SimpleContact> contacts = new ArrayList<ContactListActivity.SimpleContact>();

		List<ContactRecord> records = queryContacts(context);
		// Logs every name when there are fewer than ten, otherwise only the first nine.
		if (records.size() < 10) {
			AppLogger.info("LocalContactService", "通讯录人名查询:" + records);
		} else {
			AppLogger.info("LocalContactService", "通讯录人名查询:" + records.subList(0, 9));
		}

		// skipWithoutAccount both filters phones by PHONE_PATTERN and skips the email query, which
		// leaves emails empty.
		List<PhoneRecord> phones = queryPhones(context, skipWithoutAccount);

		List<EmailRecord> emails = new ArrayList<EmailRecord>();
		if (!skipWithoutAccount) {
			emails = queryEmails(context);
		}

		for (ContactRecord r : records) {
			// Names shorter than two characters after filtering and trimming are skipped.
			String displayName = CharacterUtils.filterName(r.displayName).trim();
			if (displayName == null || displayName.length() < 2)
				continue;

			ContactListActivity.SimpleContact contact = new ContactListActivity.SimpleContact();
			contact.name = displayName;
			contact.contactId = r.id;
			contact.id = r.id;

			// 生成简拼和全拼.名字不会很长，循环处理影响不大。
			char[] ch = contact.name.toCharArray();
			String shortPinying = "";
			String longPinying = "";
			// Each character's converter result is appended to the full spelling; when the
			// converter returns null, the character itself is used. Only results longer than one
			// character add their first letter to the short spelling. If the converter gave
			// 'zhang' and 'san', pinyin is 'zhangsan' and pinyinKey is 'zs-zhangsan'. A Latin
			// letter kept as itself adds nothing to the short part.
			for (int k = 0; k < ch.length; k++) {
				String charPinyin = converter.toPinyin(String.valueOf(ch[k]));

				if (null == charPinyin) {
					charPinyin = String.valueOf(ch[k]);
				}

				if (null != charPinyin && charPinyin.length() > 1)
					shortPinying += charPinyin.substring(0, 1);

				longPinying += charPinyin;
			}
			contact.pinyin = longPinying;
			contact.pinyinKey = shortPinying + "-" + longPinying;
			if (contact.sortKey == null && longPinying.length() > 0) {
				contact.sortKey = longPinying;
			}

			// Each matching phone is normalised (spaces removed, a leading '+86' dropped),
			// recorded in boundContacts, added as an account and removed from phones. So each
			// phone attaches to at most one contact, and later scans get shorter. boundContacts
			// must be a mutable list supplied by the caller.
			Iterator<PhoneRecord> iter = phones.iterator();
			while (iter.hasNext()) {
				PhoneRecord phone = iter.next();
				if (phone.contactId == contact.contactId) {
					ContactListActivity.SimpleAccount account = new ContactListActivity.SimpleAccount();
					phone.number = phone.number.replaceAll(" ", "");
					if (phone.number.indexOf("+86") == 0) {
						phone.number = phone.number.replaceFirst("\\+86", "");
					}
					boundContacts.add(phone.number);
					account.account = phone.number;
					account.mAccountStatus = PB_RstAccountStatus.NONE_DOMAIN;
					contact.getAccounts().add(account);
					iter.remove();
				}
			}

			// 需要账号而且没有电话号码时跳过
			boolean bNeedAccount = skipWithoutAccount && contact.getAccounts().size() <= 0;
			if (bNeedAccount) {
				continue;
			}

			// Emails are consumed the same way, and emails and emailAccounts end up referring to
			// the same list.
			List<String> sms = new ArrayList<String>();
			Iterator<EmailRecord> emailIter = emails.iterator();
			while (emailIter.hasNext()) {
				EmailRecord email = emailIter.next();
				if (email.contactId == contact.contactId) {
					sms.add(email.address);
					emailIter.remove();
				}
			}

			contact.emails = sms;
			contact.emailAccounts = sms;

			contacts.add(contact);
		}

		return contacts;
	}

	public static class ContactRecord {
		public int id;
		public String displayName;
		public int hasPhoneNumber;

		@Override
		public String toString() {
			return "[" + displayName + "]";
		}

	}

	public static class EmailRecord {
		public int contactId;
		public String address;
	}

	public static class PhoneRecord {
		public int contactId;
		public String number;
	}
}
