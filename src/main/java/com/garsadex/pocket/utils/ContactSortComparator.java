/*
 * Sorts contacts by Contact's own compareTo and puts null entries after every contact.
 */
package com.garsadex.pocket.utils;

import android.content.Context;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.Comparator;

/**
 * Orders contacts in the address book order (Contact's own order); nulls last.
 */
public class ContactSortComparator implements Comparator<Contact> {

    private final Context context;

    public ContactSortComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Contact lhs, Contact rhs) {
        if (lhs == rhs) {
            return 0;
        }
        // A null left side sorts after, so [null, b, a] becomes [a, b, null] when a comes before
        // b.
        if (lhs == null) {
            return 1;
        }
        if (rhs == null) {
            return -1;
        }
        return lhs.compareTo(rhs);
    }
}
