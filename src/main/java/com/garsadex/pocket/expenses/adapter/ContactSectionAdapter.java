/*
 * Adds fast-scroll section indexing to a list of approval steps, grouped by the first letter of
 * each creator's name acronym. Subclasses supply the remaining BaseAdapter methods; this class
 * only builds the letter sections and finds the first row of one. Steps without a creator are
 * skipped in both methods.
 */
package com.garsadex.pocket.expenses.adapter;

import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public abstract class ContactSectionAdapter extends BaseAdapter implements SectionIndexer {
    protected List<ApprovalStepVo> items;

    public ContactSectionAdapter(List<ApprovalStepVo> items) {
        this.items = items;
    }

    @Override
    public Object[] getSections() {
        // The TreeSet sorts and removes duplicates, and '#' sorts before the uppercase letters so
        // it comes first; an empty or non-letter acronym goes to '#'.
        Set<Object> set = new TreeSet<Object>();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Contact contact = items.get(i).createBy;
            if (contact != null) {
                String nameAcronym = contact.getNameAcronym();
                if (TextUtils.isEmpty(nameAcronym)) {
                    set.add('#');// 拼音为空，归为#组
                } else {
                    char c = nameAcronym.charAt(0);
                    if (Character.isLetter(c)) {
                        set.add(Character.toUpperCase(c));
                    } else {
                        set.add('#');
                    }
                }
            }
        }
        return set.toArray();
    }

    /**
     * Treats section as a character code, not as an index into getSections: for 'B' it returns the
     * first row whose acronym starts with b or B, for '#' the first row with an empty or
     * non-letter acronym, and -1 when no row matches.
     */
    @Override
    public int getPositionForSection(int section) {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Contact contact = items.get(i).createBy;
            if (contact == null) {
                continue;
            }
            String name = contact.getNameAcronym();
            // 遍历到空，或非大写英文，归为“#”组
            boolean find;
            if ('#' != section) {
                find = !TextUtils.isEmpty(name) && section == name.toUpperCase(Locale.US).charAt(0);
            } else if (TextUtils.isEmpty(name) || !Character.isLetter(name.toUpperCase(Locale.US).charAt(0))) {
                find = true;
            } else {
                find = false;
            }
            if (find) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }
}
