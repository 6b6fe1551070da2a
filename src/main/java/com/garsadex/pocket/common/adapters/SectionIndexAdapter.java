/*
 * Groups list rows by the first character of a sort key for an A to Z and '#' index. Subclasses
 * give each row's sort name and whether it counts, and getSortKey uppercases that name.
 * bindSectionHeader and bindSectionDivider compare the first character of neighbouring keys to
 * decide where a section starts and where dividers show. Rows must already be in sort-key order,
 * because a header appears wherever the first character changes between neighbours.
 */
package com.garsadex.pocket.common.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;
import java.util.Locale;

/**
 * Adapter列表适配器，支持section的简单排序(A-Z/#)
 */
abstract public class SectionIndexAdapter<T> extends BaseListAdapter<T> implements SectionIndexer {
    protected ContactClickListener contactClickListener;

    public SectionIndexAdapter(Context ctx, List<T> list) {
        super(ctx, list);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the first row whose key starts with the section character; the '#' section
        // matches the first key that starts with a digit, and -1 means no match.
        for (int pos = 0; pos < items2.size(); pos++) {
            // getSortKey falls back to "1" for empty names, so charAt(0) is safe here.
            String sortKey = getSortKey(pos);
            char firstChar = sortKey.toUpperCase(Locale.US).charAt(0);
            if ('#' == section) {
                if (Character.isDigit(firstChar)) {
                    return pos;
                }
            } else {
                if (firstChar == section) {
                    return pos;
                }
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int pos) {
        // Returns the uppercased first character of the sort name as an int, or 0 for an excluded
        // row or an empty name; for example "bob" gives 66, the code of 'B'.
        if (isSortable(pos)) {
            String sortKey = getSortName(pos);
            return TextUtils.isEmpty(sortKey) ? 0 : sortKey.toUpperCase(Locale.US).charAt(0);
        } else {
            return 0;
        }
    }

    /**
     * 暂无支持
     */
    @Override
    public void setImageLoader(ImageWorker imageLoader) {
    }

    /**
     * 即提供该列表的排序key
     */
    abstract public String getSortName(int position);

    /**
     * 用于排除在外的元素
     */
    abstract public boolean isSortable(int position);

    public void setSectionsVisible(boolean visible) {
    }

    /**
     * 相邻两项都以数字开头时，返回true则隐藏该位置的段落头
     * 
     * @param position
     * @return
     */
    protected boolean shouldShowSectionHeader(int position) {
        return true;
    }

    /**
     * 绑定指定位置的段落头
     * 
     * @param position
     * @param sectionHeaderView 段落头部
     * @param dividerView 段落头部下分割线
     */
    public void bindSectionHeader(int position, TextView sectionHeaderView, View dividerView) {
        String sortName = getSortKey(position);
        String curText = sortName.toLowerCase(Locale.US);
        String preText = "";
        // Lowercasing the uppercased key leaves digits unchanged; the previous key is lowercased
        // the same way so that the two first characters compare alike.
        char currentChar = curText.charAt(0);
        char preChar;

        // Each bind resets both views first, since a recycled row may carry either state.
        dividerView.setVisibility(View.VISIBLE);
        sectionHeaderView.setVisibility(View.GONE);
        // i == 0，总是显示头部
        if (position == 0) {
            setSectionText(sectionHeaderView, sortName);
        } else {
            preText = getSortKey(position - 1);
            preText = preText.toLowerCase(Locale.US);
            preChar = preText.charAt(0);

            // Two digit-led keys in a row: with the default shouldShowSectionHeader of true, both
            // the header and the divider are hidden, so all digit-led rows share one '#' section.
            if (Character.isDigit(currentChar) && Character.isDigit(preChar)) {
                if (shouldShowSectionHeader(position)) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    setSectionText(sectionHeaderView, sortName);
                }
            } else {
                if (!Character.isDigit(currentChar) && Character.isDigit(preChar)) {
                    setSectionText(sectionHeaderView, sortName);
                } else {
                    // Example: previous key "ANNA" and current "BOB" give 'a' against 'b', so a
                    // 'B' header shows; "ALICE" then "ANNA" share 'a', so the header stays hidden
                    // and the divider is hidden too.
                    if (preChar != currentChar) {
                        setSectionText(sectionHeaderView, sortName);
                    } else {
                        dividerView.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * 绑定section分割线，最后一项不做处理
     * 
     * @param position
     * @param dividerView
     */
    public void bindSectionDivider(int position, ImageView dividerView) {
        String sortKey = getSortKey(position);
        char currentChar = sortKey.toLowerCase(Locale.US).charAt(0);
        char nextChar;
        // The last row is skipped, so its divider keeps whatever visibility it had before.
        if (position != items2.size() - 1) {
            String nextSortKey = getSortKey(position + 1);
            nextChar = nextSortKey.toLowerCase(Locale.US).charAt(0);
            // The divider shows only when the next key starts with the same character; in every
            // other case it is hidden.
            if (Character.isDigit(currentChar) == Character.isDigit(nextChar)) {
                if (currentChar == nextChar) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置段落header型显示
     * 
     * @param sectionHeaderView
     * @param sectionText
     */
    public void setSectionText(TextView sectionHeaderView, String sectionText) {
        sectionHeaderView.setVisibility(View.VISIBLE);
        // Any non-letter first character, digits included, is labelled '#'.
        if (!Character.isLetter(sectionText.charAt(0))) {
            sectionHeaderView.setText("#");
        } else {
            sectionHeaderView.setText(sectionText.substring(0, 1).toUpperCase(Locale.US));
        }
    }

    public String getSortKey(int position) {
        return TextUtils.isEmpty(getSortName(position)) ? "1" : getSortName(position).toUpperCase(
                Locale.US);
    }

    public void setContactClickListener(ContactClickListener ccl) {
        this.contactClickListener = ccl;
    }

    public static interface ContactClickListener {
        public void onContactClick(Contact c);
    }
}
