/*
 * Builds a section index for a contact list: getSections gathers the uppercased first letter of
 * each contact's name acronym, or '#' for an empty or non-letter start, as an array in character
 * order. getPositionForSection returns the first list index whose acronym falls under the given
 * section, or -1, and getSectionForPosition gives 0 for every row.
 */
package com.garsadex.pocket.common.adapters;

import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * 联系人section基本适配器
 */
public abstract class ContactSectionAdapter extends BaseAdapter implements SectionIndexer {
    protected List<Contact> contacts;

    public ContactSectionAdapter(List<Contact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public Object[] getSections() {
        // TreeSet drops duplicates and sorts by character value, so '#' comes before any Latin
        // letter; null contacts add nothing.
        Set<Character> tmpSets = new TreeSet<Character>();
        int contactsCount = contacts.size();
        Contact contact;
        String name;
        for (int i = 0; i < contactsCount; i++) {
            contact = contacts.get(i);
            if (contact != null) {
                name = contact.getNameAcronym();
                if (TextUtils.isEmpty(name)) {
                    tmpSets.add('#');
                } else {
                    char ch = name.charAt(0);
                    if (Character.isLetter(ch)) {
                        tmpSets.add(Character.toUpperCase(ch));
                    } else {
                        tmpSets.add('#');
                    }
                }
            }
        }
        return tmpSets.toArray();
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        int contactsCount = contacts.size();
        for (int i = 0; i < contactsCount; i++) {
            String name = contacts.get(i).getNameAcronym();
            // 35 is the character code of '#', so this matches the first contact with an empty
            // acronym or one that starts with a non-letter.
            if (35 == section) {
                if (TextUtils.isEmpty(name)) {
                    return i;
                }
                char ch = name.toUpperCase(Locale.US).charAt(0);
                if (!Character.isLetter(ch)) {
                    return i;
                }

            } else {
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                char ch = name.toUpperCase(Locale.US).charAt(0);
                if (ch == section) {
                    return i;
                }
            }
        }
        return -1;
    }

}
