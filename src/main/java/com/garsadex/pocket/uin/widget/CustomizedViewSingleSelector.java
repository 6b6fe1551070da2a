/*
 * Fills a SingleSelectLayout with text items and maps its selected positions back to StringValue
 * data. Each add builds a centred TextView inside a RelativeLayout and inserts it at the same
 * position in the layout and in datas, so a selected child index is also an index into datas.
 * backup snapshots the current selection and isChanged compares against that snapshot. A selection
 * listener keeps the last chosen index so that refreshSelectedState can apply it again.
 */
package com.garsadex.pocket.uin.widget;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.common.annotation.BackupMethod;
import com.garsadex.pocket.common.annotation.CheckMethod;
import com.garsadex.pocket.common.annotation.Getter;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.annotation.Setter;

import java.util.ArrayList;
import java.util.List;

public class CustomizedViewSingleSelector {

    public static final int METHOD_TAG_getSelectedValues = 1;
    public static final int METHOD_TAG_setSelectedValue = 2;

    /**
     * Stays aligned with the layout's children only as long as items are added through add.
     */
    private List<StringValue> datas = new ArrayList<StringValue>();

    /**
     * Snapshot taken by backup and compared in isChanged.
     */
    private List<StringValue> backup = new ArrayList<StringValue>();

    private Activity activity;
    private SingleSelectLayout selectLayout;
    // 每个Item的文字大小，单位为像素
    private int txtSizeInPx;
    private ColorStateList textColorList;
    private int textColor;
    /**
     * Null until the layout reports its first selection change.
     */
    @SaveInstance
    private Integer selectedIndex;

    public interface ItemDecorator {
        public void decorate(RelativeLayout viewGroup);
    }

    /**
     * Copies the text size and colours from the layout once, and every later add uses these
     * copies.
     */
    public CustomizedViewSingleSelector(final Activity activity, SingleSelectLayout selectLayout) {
        this.activity = activity;
        this.selectLayout = selectLayout;
        activity.getResources();
        this.txtSizeInPx = selectLayout.getTextSize();

        this.textColorList = selectLayout.getTextColorList();
        this.textColor = selectLayout.getTextColor();

        selectLayout.setOnSingleSelectChangeListener(new SingleSelectLayout.SingleSelectChangeListener() {

            @Override
            public void onSingleSelectChanged(int index) {
                selectedIndex = index;
            }
        });

    }

    public int getTxtSize() {
        return txtSizeInPx;
    }

    public void setTxtSize(int txtSizeInPx) {
        this.txtSizeInPx = txtSizeInPx;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Has no effect on new items when the layout supplied a colour list, because add prefers the
     * list.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void add(final StringValue value) {
        add(value, null);
    }

    public void add(final StringValue value, final ItemDecorator decorator) {
        add(value, decorator, -1);
    }

    /**
     * An index of -1 appends, and a non-negative index inserts at that position in both datas and
     * the layout, which keeps them aligned. The decorator receives the cell before it is added.
     */
    public void add(final StringValue value, final ItemDecorator decorator, final int index) {
        RelativeLayout rl = new RelativeLayout(activity);
        TextView txt = new TextView(activity);
        // 表示txtSize 为像素值
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSizeInPx);
        if (textColorList != null) {
            txt.setTextColor(textColorList);
        } else {
            txt.setTextColor(textColor);
        }
        txt.setText(value.string());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(txt, lp);

        if (decorator != null) {
            decorator.decorate(rl);
        }
        if (index >= 0) {
            datas.add(index, value);
            selectLayout.addView(rl, index);
        } else {
            datas.add(value);
            selectLayout.addView(rl);
        }

    }

    /**
     * A missing or out-of-range selection gives null.
     */
    public StringValue getSelectedValue() {
        int selectedindex = selectLayout.getSelectedindex();
        if (selectedindex >= 0 && selectedindex < datas.size()) {
            return datas.get(selectedindex);
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when nothing is selected; selected positions past the end
     * of datas are skipped.
     */
    @Getter(tag = METHOD_TAG_getSelectedValues)
    public List<StringValue> getSelectedValues() {
        List<StringValue> result = null;
        List<Integer> selected = selectLayout.getSelectedIndexes();
        if (selected != null && selected.size() > 0) {
            result = new ArrayList<StringValue>();
            for (Integer i : selected) {
                if (i < datas.size()) {
                    result.add(datas.get(i));
                }
            }
        }
        return result;
    }

    public void clearSelected() {
        selectLayout.clearSelection();
    }

    /**
     * Looks up each value with equals and selects its first match. Unknown values are ignored, and
     * any existing selection isn't cleared.
     */
    @Setter(tag = METHOD_TAG_setSelectedValue)
    public void setSelectedValue(List<StringValue> toSelecteds) {
        if (toSelecteds != null) {
            for (StringValue sValue : toSelecteds) {
                int indexOf = datas.indexOf(sValue);
                if (indexOf >= 0) {
                    selectLayout.setItemSelected(true, indexOf);
                }
            }
        }
    }

    /**
     * Replaces the snapshot with the current selection and leaves it empty when nothing is
     * selected.
     */
    @BackupMethod
    public void backup() {
        List<StringValue> selected = new ArrayList<StringValue>();
        backup.clear();
        selected = getSelectedValues();
        if (selected != null) {
            backup.addAll(selected);
        }
    }

    @CheckMethod
    public boolean isChanged() {
        List<StringValue> selected = getSelectedValues();

        // Reports a change only when at least one side has items and the two lists differ in
        // content or order. For example, backup [A] with selection [A] is unchanged, an empty
        // backup with no selection is unchanged, and backup [A] with no selection is changed
        // because a list never equals null.
        if (((selected != null && selected.size() > 0) || backup.size() > 0) && !backup.equals(selected)) {
            return true;
        } else {
            return false;
        }
    }

    public void refreshSelectedState() {
        // Clears first so that only the remembered index stays selected; nothing happens before
        // the listener has reported an index.
        if (selectedIndex != null && selectedIndex >=0) {
            selectLayout.clearSelection();// 先清空
        selectLayout.setItemSelected(true, selectedIndex);// 重新选中
        }
    }

}
