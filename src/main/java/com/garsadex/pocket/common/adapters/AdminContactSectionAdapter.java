/*
 * Builds a section index for a contact list in which administrator entries are grouped under the
 * first character of the admin label string. getSections collects the uppercased first letter of
 * every other contact's name acronym, or '#' for an empty or non-letter start, in character order,
 * and puts the admin letter first when no ordinary contact already yields it.
 * getPositionForSection scans the list from the top and returns the first contact under the
 * requested section, whatever the list order.
 */
package com.garsadex.pocket.common.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public abstract class AdminContactSectionAdapter extends BaseAdapter implements SectionIndexer {
    protected List<Contact> contacts;
    protected Context context;

    public AdminContactSectionAdapter(List<Contact> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public Object[] getSections() {
        Set<Character> tmpSets = new TreeSet<Character>();
        // Set only by admin contacts; it stays outside the sorted set so that it can lead the
        // returned array.
        Character temp = null;
        int contactsCount = contacts.size();
        for (int i = 0; i < contactsCount; i++) {
            Contact contact = contacts.get(i);
            if (contact != null) {
                String name = contact.getNameAcronym();
                if (contact.pidType == PidType.ADMIN) {
                    char ch = context.getResources().getString(R.string.admin).charAt(0);
                    if (Character.isLetter(ch)) {
                        temp = Character.toUpperCase(ch);
                    }
                    else {
                        temp = '#';
                    }
                } else {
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
        }
        // Example: an admin label starting with 'A' and contacts under 'B' and '#' give [A, #, B];
        // if another contact also starts with 'A', the sorted set already holds it and the result
        // is [#, A, B].
        if (temp != null && !tmpSets.contains(temp)) {
            List<Character> tmpList = new ArrayList<Character>();
            tmpList.add(temp);
            tmpList.addAll(tmpSets);
            return tmpList.toArray();
        } else {
            return tmpSets.toArray();
        }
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

            if (contacts.get(i).pidType == PidType.ADMIN) {
                name = context.getResources().getString(R.string.admin);
            }

            // 35 is the character code of '#', so this branch finds the first contact whose name,
            // or admin label, is empty or starts with a non-letter.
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
        // -1 when no contact falls under the section.
        return -1;
    }

}
