package com.garsadex.pocket.uin.common;

import android.text.TextUtils;

import com.garsadex.pocket.customer.pojo.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a vCard (as given by a business-card scanner or QR code) into a Customer with one contact.
 * <p>
 * Mapping: ORG becomes the customer name (the person's name when there is no ORG), ADR the
 * customer address; FN (or N) the contact name; TEL with CELL the mobiles, with FAX the faxes, other
 * TEL the phones; EMAIL, TITLE, NOTE and X-QQ the contact's emails, titles, note and QQ numbers.
 * Folded lines are joined and the vCard escapes (\, \; \n) are undone. Unknown lines are ignored.
 */
public final class VCardParser {

    private VCardParser() {
    }

    /** The customer of the vCard text; null when text is empty or has no usable field. */
    public static Customer parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Customer customer = new Customer();
        Customer.CusContact contact = new Customer.CusContact();
        contact.mobiles = new ArrayList<String>();
        contact.phones = new ArrayList<String>();
        contact.faxes = new ArrayList<String>();
        contact.emails = new ArrayList<String>();
        contact.titles = new ArrayList<String>();
        contact.qqs = new ArrayList<String>();
        String structuredName = null;
        boolean any = false;

        for (String line : unfold(text)) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String head = line.substring(0, colon).toUpperCase(Locale.US);
            String fields = unescape(line.substring(colon + 1).trim());
            String value = fields.replace('\u0000', ';');
            if (value.length() == 0) {
                continue;
            }
            String[] params = head.split(";");
            String key = params[0];
            int dot = key.indexOf('.');
            if (dot >= 0) {
                key = key.substring(dot + 1); // item1.TEL -> TEL
            }
            if ("FN".equals(key)) {
                contact.name = value;
            } else if ("N".equals(key)) {
                structuredName = joinName(fields);
            } else if ("ORG".equals(key)) {
                customer.name = fields.replace(';', ' ').replace('\u0000', ';').trim();
            } else if ("ADR".equals(key)) {
                customer.addr = joinAddress(fields);
            } else if ("TEL".equals(key)) {
                if (head.contains("FAX")) {
                    contact.faxes.add(value);
                } else if (head.contains("CELL") || head.contains("MOBILE")) {
                    contact.mobiles.add(value);
                } else {
                    contact.phones.add(value);
                }
            } else if ("EMAIL".equals(key)) {
                contact.emails.add(value);
            } else if ("TITLE".equals(key)) {
                contact.titles.add(value);
            } else if ("NOTE".equals(key)) {
                contact.note = value;
            } else if ("X-QQ".equals(key)) {
                contact.qqs.add(value);
            } else {
                continue;
            }
            any = true;
        }
        if (!any) {
            return null;
        }
        if (TextUtils.isEmpty(contact.name)) {
            contact.name = structuredName;
        }
        if (TextUtils.isEmpty(customer.name)) {
            customer.name = contact.name;
        }
        customer.contacts = new ArrayList<Customer.CusContact>();
        customer.contacts.add(contact);
        return customer;
    }

    /** Lines of the text with folded continuation lines (starting with a space or tab) joined. */
    private static List<String> unfold(String text) {
        List<String> lines = new ArrayList<String>();
        for (String raw : text.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            if ((raw.startsWith(" ") || raw.startsWith("\t")) && !lines.isEmpty()) {
                int last = lines.size() - 1;
                lines.set(last, lines.get(last) + raw.substring(1));
            } else {
                lines.add(raw);
            }
        }
        return lines;
    }

    private static String unescape(String value) {
        return value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", "\u0000")
                .replace("\\\\", "\\");
    }

    /** N is family;given;middle;prefix;suffix: Chinese order, family name first. */
    private static String joinName(String value) {
        String[] parts = value.split(";", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(parts.length, 3); i++) {
            sb.append(parts[i].replace('\u0000', ';').trim());
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** ADR is pobox;ext;street;city;region;code;country: joined from the country down. */
    private static String joinAddress(String value) {
        String[] parts = value.split(";", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            String p = parts[i].replace('\u0000', ';').trim();
            if (p.length() > 0) {
                sb.append(p);
            }
        }
        return sb.toString();
    }
}
