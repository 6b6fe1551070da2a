/*
 * Maps section labels to list positions, and positions back to labels, for a CloudItemVo contact
 * list already sorted in section order. buildSectionArray derives the labels: a selfValue label
 * for type-2 items, then "#" for sort keys that do not start with a letter, then sorted uppercase
 * initials. compareItemToSection places an item before, in or after a section, and both lookups
 * depend on it. getPositionForSection binary-searches and caches the first matching position per
 * section initial, while getSectionForPosition scans the sections linearly. As a DataSetObserver
 * it clears that cache on onChanged and onInvalidated, so it must be registered with the adapter
 * whose data it indexes.
 */
package com.garsadex.pocket.common.util;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import com.garsadex.pocket.cloud.vo.CloudItemVo;

import java.text.Collator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * 联系人列表用的分组工具类
 */
public class ContactSectionIndexer extends DataSetObserver implements SectionIndexer {

    private Object[] sections;

    /**
     * section数量
     */
    private int sectionCount;

    /**
     * The section label that type-2 items belong to; compareItemToSection matches them against it.
     */
    String emptyTag = "";

    /**
     * -1 means not yet computed; findFirstSectionIndex memoizes into it.
     */
    protected int firstSectionIndex = -1;

    /**
     * Keyed by a section label's first char (as int), valued by the first item position found for
     * that section.
     */
    private SparseIntArray positionCache;

    private Collator collator;

    /**
     * 列表
     */
    List<CloudItemVo> items;

    /**
     * 构造
     *
     * @param emptyTag 和拼音首字母无关的字符串index
     * @param sections 分组index列表
     * @param items    对联系人列表按照分组排好序的列表
     */
    public ContactSectionIndexer(String emptyTag, Object sections[], List<CloudItemVo> items) {
        this.emptyTag = emptyTag;

        sectionCount = sections.length;
        this.sections = sections;
        // The initial capacity equals the number of sections, since at most one entry per section
        // initial is stored.
        positionCache = new SparseIntArray(sectionCount);

        // Get an English collator with primary strength - we treat A-Z as the same
        collator = Collator.getInstance(Locale.ENGLISH);
        // At primary strength, case and accents are ignored, so a sort key starting with "a"
        // compares equal to section "A".
        collator.setStrength(Collator.PRIMARY);

        // This uses only the sections and emptyTag, so it can run before items is assigned.
        findFirstSectionIndex();

        // The list is held by reference. Changes to it reach the cached positions only through the
        // observer callbacks.
        this.items = items;
    }

    public Object[] getSections() {
        return sections;
    }

    /**
     * Returns negative if the item sorts before the section, 0 if it belongs to it and positive if
     * after. Type-2 items come before every other section. For "#", keys starting with a letter
     * come after and other keys belong to it. Otherwise the key's first character is collated
     * against the label, and an empty key is treated as " ".
     */
    protected int compareItemToSection(CloudItemVo item, String section) {
        int ret = 0;

        if (section.equals(emptyTag)) {
            if (item.getType() != 2) {
                ret = 1;
            } else
                ret = 0;
        } else if (item.getType() == 2) {
            // A type-2 item belongs only to the emptyTag section, so it is before any other
            // section.
            ret = -1;
        } else if (section.equals("#")) {
            if (!TextUtils.isEmpty(item.getSortKey())) {
                char ch = item.getSortKey().charAt(0);
                ret = Character.isLetter(ch) ? 1 : 0;
            } else {
                ret = 0;
            }

        } else {
            String row = item.getSortKey();
            // For example, key "bob" against section "B" gives 0, and against "C" a negative
            // value, so the search moves up.
            ret = collator
                    .compare(row.length() == 0 ? " " : row.substring(0, 1), section);
        }

        return ret;
    }

    /*
     * 根据section来查看在列表的位置
     *
     * @see android.widget.SectionIndexer#getPositionForSection(int)
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        SparseIntArray positionCache = this.positionCache;
        int _position = 0;

        // Section 0 always maps to position 0, and a missing list also yields 0.
        if (this.items == null || sectionIndex <= 0) {
            return _position;
        }

        // Indices past the end are clamped to the last section.
        if (sectionIndex >= sectionCount) {
            sectionIndex = sectionCount - 1;
        }

        final int count = this.items.size();
        int start = 0;
        int end = count;
        int pos;

        // sectionIndex 要找到的section名字
        String letter = sections[sectionIndex].toString();

        char firstLetter = letter.charAt(0);
        // positionCache只查看过一次然后以空间换时间
        final int key = firstLetter;

        // A cache hit returns at once. Integer.MIN_VALUE marks an absent key because it cannot be
        // a real position.
        final int pos1 = positionCache.get(key, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != pos1) {
            if (pos1 < 0) {
                end = -pos1;
            } else {
                return pos1;
            }
        } else {
            // Not found, create a new index
            end = count;
        }

        // Sections are in list order, so the previous section's cached position is a safe lower
        // bound for the search.
        if (sectionIndex > 0) {
            final char prevLetter = sections[sectionIndex - 1].toString()
                    .charAt(0);
            final int prevLetterPos = positionCache.get(prevLetter, Integer.MIN_VALUE);
            if (prevLetterPos != Integer.MIN_VALUE) {
                start = Math.abs(prevLetterPos);
            }
        }

        // The search looks for the first item whose comparison is 0. With keys [amy, anna, bob,
        // cat], section "B" and "A" cached at 0: pos 2 (bob) matches but start is 0, so end
        // becomes 2 and pos 1. Then anna is before "B", so start and pos become 2 and the loop
        // exits, returning 2.
        pos = (end + start) / 2;

        while (pos < end) {
            // Checking if the item starts with the string we're looking for.
            final CloudItemVo item = this.items.get(pos);

            if (item.getSortKey() != null) {
                int ret = compareItemToSection(item, letter);

                // A match with start below pos keeps narrowing downward (end = pos), so the search
                // finds the earliest match rather than any match.
                if (ret != 0) {
                    // Move up
                    if (ret < 0) {
                        start = pos + 1;
                        // Every remaining item sorts before the section, so the position past the
                        // end is returned.
                        if (start >= count) {
                            pos = count;
                            break;
                        }
                    } else {
                        // Move down
                        end = pos;
                    }
                } else {
                    // Found
                    if (start == pos) {
                        break;
                    } else {
                        end = pos;
                    }
                }

                pos = (start + end) / 2;
            } else {
                // Items with a null sort key are skipped by stepping back one position, without
                // changing the bounds.
                if (pos == 0)
                    break;
                pos--;
            }
        }

        // Cached even when no item matched; pos is then where the section would start.
        positionCache.put(key, pos);
        return pos;
    }

    /*
     * 根据position来查看section
     * @see android.widget.SectionIndexer#getSectionForPosition(int)
     */
    @Override
    public int getSectionForPosition(int position) {
        // Linear scan over sections. The first section with a zero comparison wins, and 0 is
        // returned if none matches.
        final CloudItemVo item = items.get(position);

        for (int i = 0; i < sectionCount; i++) {
            if (compareItemToSection(item, sections[i].toString()) == 0)
                return i;
        }

        return 0;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Positions for the old data would be stale, so every cached section position is dropped.
        positionCache.clear();

    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        positionCache.clear();
    }

    /**
     * Returns the first section whose label differs from emptyTag, skipping the type-2 section. If
     * every label equals emptyTag, it returns 0.
     */
    public int findFirstSectionIndex() {
        if (firstSectionIndex < 0) {
            for (int i = 0; i < sectionCount; i++) {
                if (!emptyTag.equals(sections[i].toString())) {
                    firstSectionIndex = i;
                    return firstSectionIndex;
                }
            }
            firstSectionIndex = 0;
        }

        return firstSectionIndex;
    }

    /**
     * 根据列表生成分组index数组
     */
    public static Object[] buildSectionArray(List<CloudItemVo> items, String selfValue) {

        // Returns the labels in list order: selfValue if any item has type 2, then "#" if any sort
        // key is empty or starts with a non-letter, then distinct uppercase initials in sorted
        // order. For example, a type-2 item plus keys "bob", "9x" and "amy" give [selfValue, "#",
        // "A", "B"]. A null list gives null.
        if (items == null) {
            return null;
        }

        // TreeSet both removes duplicate initials and keeps them sorted.
        Set<String> characters = new TreeSet<String>();
        boolean hasLocalItem = false;
        boolean hasOtherItem = false;
        for (int k = 0, s = items.size(); k < s; k++) {
            CloudItemVo item = items.get(k);

            if (item == null) {
                continue;
            }

            // Type-2 items are only flagged here; their sort keys never add letters.
            if (item.getType() == 2) {
                hasLocalItem = true;
                continue;
            }

            String value = item.getSortKey();
            if (TextUtils.isEmpty(value)
                    || !Character.isLetter(value.charAt(0))) {// [所有首字不为字母的放在#里]
                hasOtherItem = true;
                continue;
            }

            String firstLetter = value.substring(0, 1).toUpperCase();
            if (!characters.contains(firstLetter)) {
                characters.add(firstLetter);
            }
        }

        List<Object> sects = new LinkedList<Object>(characters);
        if (hasOtherItem) {
            // "#" is inserted first and selfValue after it, both at index 0, so selfValue ends up
            // ahead of "#". For type-2 items to match it, the indexer's emptyTag must equal this
            // selfValue.
            sects.add(0, "#");
        }
        if (hasLocalItem) {
            sects.add(0, selfValue);
        }

        return sects.toArray();
    }


}
