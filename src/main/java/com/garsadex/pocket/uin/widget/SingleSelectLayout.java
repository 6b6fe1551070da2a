/*
 * A SelectLayout limited to one choice, where selecting an index clears the previous one and
 * notifies listeners. init caps maxSelection at 1 and registers this layout as its parent's
 * selection listener, while setOnSelectChangedListener is overridden to keep the outside listener
 * in selectListener2. Each selectItem ends by calling the parent's listener, which is this object,
 * and onSelectChanged passes the sets on to selectListener2 and the first selected index, or -1,
 * to the single-select listener.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.pocket.Styleables;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * description: 单选控件
 */
public class SingleSelectLayout extends SelectLayout implements SelectLayout.OnSelectChangedListener {

    private OnSelectChangedListener selectListener2;
    private SingleSelectChangeListener singleSelectListener;

    public SingleSelectLayout(Context context) {
        super(context);
    }

    public SingleSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SingleSelectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        context.obtainStyledAttributes(attrs, Styleables.Styleable.SingleSelectLayout).recycle();

        maxSelection = 1;
        // Calls the superclass setter because this class's override stores into selectListener2
        // instead.
        super.setOnSelectChangedListener(this);
    }

    /**
     * 选择指定索引，取消之前的
     *
     * @param index 索引
     */
    public void selectIndex(int index) {
        // Passing null makes selectItem look the view up by index; -1 clears any selection, since
        // step 1 deselects the old item and step 2 adds nothing for a negative index.
        selectItem(index, null);
    }

    public void selectItem(int childS, View v) {
        final int oldSize = selectedIndexes.size();
        final View view = (v != null) ? v : getChildAt(childS);
        final int oldIndex;
        //步骤1:清除所有选择
        if (selectedIndexes.size() > 0) {
            Set<Integer> removeIndexes = new HashSet<Integer>();
            int previous = -1;
            for (Integer index : selectedIndexes) {
                // Indexes that no longer match a selected child are skipped and stay in the set.
                if (index >= getChildCount()) {
                    // 清除选择的脏数据时做好容错处理
                    continue;
                }
                View ccView = getChildAt(index);
                if (ccView == null || !ccView.isSelected()) {
                    continue;
                }
                previous = index;
                // 增加的快捷切换功能，同时不能将自己进行取消选择
                if (multiSelect || (!multiSelect && previous != childS)) {
                    ccView.setSelected(false);
                    removeIndexes.add(index);
                }
            }
            previousSelection.clear();
            // previousSelection holds the set from before this call's removals; step 2 replaces it
            // when something new is added.
            previousSelection.addAll(selectedIndexes);
            selectedIndexes.removeAll(removeIndexes);
            oldIndex = previous;
        } else {
            oldIndex = -1;
        }

        //步骤2：进行新的选择
        if (oldSize == 0 || oldIndex != childS) {//上一次选择的项目不是同一个时
            if (childS >= 0) {
                previousSelection.clear();
                previousSelection.addAll(selectedIndexes);
                selectedIndexes.add(childS);
                view.setSelected(true);
            }
        }
        if (selectListener != null) {
            selectListener.onSelectChanged(selectedIndexes, previousSelection);
        }
    }

    /**
     * 孩子的点击事件转移至本事件进行处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // indexOfChild gives -1 for a view that is not a direct child, which clears the selection
        // the way selectIndex(-1) does.
        int childS = indexOfChild(v);
        selectItem(childS, v);
    }

    /**
     * 获取选择的项，这个方法只有单选才有效
     *
     * @return
     */
    public int getSelectedindex() {
        List<Integer> list = getSelectedIndexes();
        // -1 when the list is null or empty, otherwise its first element.
        if (list == null || list.size() < 1) {
            return -1;
        }
        return list.get(0);
    }

    @Override
    public void onSelectChanged(Set<Integer> selectedIndexes, Set<Integer> oldSelectedIndexes) {
        if (selectListener2 != null) {
            selectListener2.onSelectChanged(selectedIndexes, oldSelectedIndexes);
        }
        if (selectedIndexes != null) {
            //只取其中一项(如果有就取没有即为-1)
            Iterator<Integer> iterator = selectedIndexes.iterator();
            // Only the first element the iterator yields is used; -1 stands for none.
            Integer index = iterator.hasNext() ? iterator.next() : null;
            if (singleSelectListener != null) {
                singleSelectListener.onSingleSelectChanged(index != null ? index : -1);
            }
        }
    }

    /**
     * 拦截外部设置的选择监听，由本类转发
     *
     * @param selectListener
     */
    @Override
    public void setOnSelectChangedListener(OnSelectChangedListener selectListener) {
        this.selectListener2 = selectListener;
    }

    public void setOnSingleSelectChangeListener(SingleSelectChangeListener singleSelectListener) {
        this.singleSelectListener = singleSelectListener;
    }


    public interface SingleSelectChangeListener {
        void onSingleSelectChanged(int selectIndex);
    }

    /** The listener screens implement: a change of the selected index arrives as onSelectionChanged. */
    public interface OnSingleSelectChangeListener extends SingleSelectChangeListener {
        void onSelectionChanged(int selectIndex);

        @Override
        default void onSingleSelectChanged(int selectIndex) {
            onSelectionChanged(selectIndex);
        }
    }
}
