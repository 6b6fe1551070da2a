/*
 * A horizontal strip of items where clicking an unselected item selects it and clears the others,
 * with optional scrolling to keep the picked item in view. addItem wraps every child in a
 * FrameLayout that fills the strip's height and forwards its clicks to the child, and the child's
 * click runs selectItem. selectItem keeps the selected inner views in a set, toggles their
 * selected state and reports changes by wrapper index in the container. When smartMove is on, a
 * one-shot layout listener runs centerView once a layout pass shows a non-zero width, and
 * centerView posts a delayed smooth scroll.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Description: 可选择形式的局部滑动条
 */

public class SelectableHorizontalScrollbar extends HorizontalScrollbar {
    /**
     * Drawable resource set on each item as it is added; a non-zero value from the layout
     * attribute replaces it.
     */
    protected Integer itemBackground = R.drawable.selector_orange_transparent_for_selected;
    private Integer itemHeight;
    /**
     * When true, the only selected item cannot be deselected by clicking it again.
     */
    private boolean atLeastSelectOne;
    private Set<View> selectedViews ;
    private OnClickListener itemClickListener;
    private boolean smartMove;//选择条目时是否自动将其移至可见区域

    @Override
    protected void initView(AttributeSet attrs) {
        super.initView(attrs);
        setSmoothScrollingEnabled(true);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // A single click listener instance is shared by all items, and it always passes the inner
        // child to selectItem.
        selectedViews = new HashSet<View>();
        itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(v);
            }
        };
    }

    @Override
    protected void applyAttributes(AttributeSet attrs) {
        super.applyAttributes(attrs);

        //解析布局文件
        //从项目尺寸dimens文件读取用于给当前的scrollbar集成进tabbar的高度
        itemHeight = getResources().getDimensionPixelSize(R.dimen.public_tab_item_height);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    Styleables.Styleable.SelectableHorizontalScrollbar);
            if (a != null) {
                // Index 0 of the styleable array is read as a resource id, and 0 means the
                // attribute is absent, so the default drawable is kept.
                int itemBackground = a.getResourceId(0,
                        0);
                if (itemBackground != 0) {
                    this.itemBackground = itemBackground;
                }
                a.recycle();
            }
        }
    }

    @Override
    public void addItem(View child) {
        if (itemBackground != null) {
            child.setBackgroundResource(itemBackground);
        }
        child.setOnClickListener(itemClickListener);
        FrameLayout parent = new FrameLayout(getContext());
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The wrapper takes the strip's full height while the child sits centred in it at
        // itemHeight, so a tap anywhere in the wrapper still reaches the child.
        childParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        if (itemHeight != null) {
            childParams.height = itemHeight;
        }
        child.setLayoutParams(childParams);
        parent.setLayoutParams(parentParams);
        // The tag is the only link from a wrapper back to its child; the wrapper's click handler
        // and setSelectedIndex both read it.
        parent.setTag(child);
        //将自己的onClick事件转交给孩子，这样两个都能捕获事件
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View childView = (View) v.getTag();
                if (childView != null) {
                    childView.performClick();
                }
            }
        });
        parent.addView(child);
        // The container holds the wrapper, not the child, so container indexes refer to wrappers
        // and a child's index is found through getParent.
        super.addItem(parent);
    }

    /**
     * 设置item的背景
     *
     * @param itemBackgroundResId
     */
    public void setItemBackgroundResource(int itemBackgroundResId) {
        // The null check comes first because comparing the Integer with an int unboxes it; an
        // unchanged id skips the update.
        if (itemBackground == null || itemBackground != itemBackgroundResId) {
            this.itemBackground = itemBackgroundResId;
            updateItemMargins();
        }
    }

    /**
     * 更新各个item的背景
     */
    private void updateItemMargins() {
        // Container children are the FrameLayout wrappers from addItem, so the new background is
        // set on those.
        int cnt = container.getChildCount();
        for (int i = 0; i < cnt; i++) {
            container.getChildAt(i).setBackgroundResource(itemBackground);
        }
    }


    /**
     * 外界动态增加的标签View也能有默认点击效果
     *
     * @param v
     */
    protected void selectItem(View v) {
        // v is an inner child from addItem; its wrapper's position gives the index passed to the
        // listener.
        boolean currentSelected = v.isSelected();
        boolean changed = false;
        if (!currentSelected) {
            // Each earlier selection is deselected and reported with false before the new one is
            // added, so listeners see the old index cleared first.
            if (selectedViews.size() > 0) {
                //清除之前所有选择
                for (View target : selectedViews) {
                    target.setSelected(false);
                    if (selectChangedListener != null) {
                        // Selected views are inner children, so the index is looked up through
                        // their wrapper in the container.
                        int targetI = container.indexOfChild((View) target.getParent());
                        if (targetI >= 0) {
                            selectChangedListener.onSelectChanged(targetI, false);
                        }
                    }
                }
                selectedViews.clear();
            }
            selectedViews.add(v);
            changed = true;
        } else {
            // Adding always follows a clear, so the set holds at most one view; with
            // atLeastSelectOne on, this test keeps the last selection.
            if (!atLeastSelectOne || selectedViews.size() > 1) {
                //执行取消选择
                selectedViews.remove(v);
                changed = true;
            }
        }

        if (changed) {
            // The state flips only when the set changed; clicking the sole selected item with
            // atLeastSelectOne on leaves everything as is, yet smartMove still runs below.
            v.setSelected(!currentSelected);
            if (selectChangedListener != null) {
                ViewGroup parentView = (ViewGroup) v.getParent();
                if (parentView != null) {
                    // A view with no parent is not reported.
                    int index = container.indexOfChild(parentView);
                    selectChangedListener.onSelectChanged(index, !currentSelected);
                }
            }
        }
        //智能将所点击处移动至中部
        if (smartMove) {
            // Scrolling waits for a layout pass so positions reflect the new state and the strip
            // has been measured.
            getViewTreeObserver().addOnGlobalLayoutListener(new CenterViewListener(v));
        }
    }

    //智能将点击的条目移动至可见区域
    private void centerView(View v) {
        // child is the wrapper; its left and right are in the container's frame, so adding
        // containerLeft and subtracting scrollX turns them into offsets from this view's left
        // edge.
        View child = (View) v.getParent();
        int padLeft = getPaddingLeft();
        int padRight = getPaddingRight();
        int measuredWidth = getMeasuredWidth();
        int childCount = container.getChildCount();
        int childI = container.indexOfChild(child);
        int containerLeft = container.getLeft();
        int currentScrollX = getScrollX();

        int scrollBy = 0;
        if (childI != -1) {
            // The first item is checked against 0 rather than padLeft, and a negative offset
            // scrolls by exactly that much, e.g. offset -40 gives scrollBy -40.
            if (childI == 0) {
                //首部特殊处理
                if (child.getLeft() + containerLeft - currentScrollX < 0) {
                    //不可见
                    scrollBy = child.getLeft() + containerLeft - currentScrollX;
                }
            } else if (childI == childCount - 1) {
                //尾部特殊处理
                if (child.getRight() + containerLeft - currentScrollX > measuredWidth - padRight) {
                    //不可见
                    scrollBy = child.getRight() + containerLeft - currentScrollX - (measuredWidth - padRight);
                }
            } else {
                // For a middle item the neighbours are tested instead, so one neighbour on each
                // side stays in view when possible.
                View preChild = container.getChildAt(childI - 1);
                int preChildL = preChild.getLeft();
                View nextChild = container.getChildAt(childI + 1);
                int nextChildR = nextChild.getRight();
                // Example with no padding and width 400: a left neighbour at -30 and a right
                // neighbour ending at 300 give 30 of overflow against 100 of free room on the
                // right, so scrollBy is -30; with more overflow than room nothing moves.
                if (preChildL + containerLeft - currentScrollX > padLeft
                        && nextChildR + containerLeft - currentScrollX < measuredWidth - padRight) {
                    //中间夹层可见,不做处理
                } else if (preChildL + containerLeft - currentScrollX < padLeft
                        && nextChildR + containerLeft - currentScrollX < measuredWidth - padRight) {
                    //左边越界
                    if (padLeft - (preChildL + containerLeft - currentScrollX) < measuredWidth - padRight - (nextChildR + containerLeft - currentScrollX)) {
                        //向左大段越界,仅取区域左端
                        scrollBy = preChildL + containerLeft - currentScrollX - padLeft;
                    }
                } else if (preChildL + containerLeft - currentScrollX > padLeft
                        && nextChildR + containerLeft - currentScrollX > measuredWidth - padRight) {
                    //右边越界
                    if (preChildL + containerLeft - currentScrollX - padLeft > nextChildR + containerLeft - currentScrollX - (measuredWidth - padRight)) {
                        //向右大段越界,仅取区域右端
                        scrollBy = nextChildR + containerLeft - currentScrollX - (measuredWidth - padRight);
                    }
                }
            }
            if (scrollBy != 0) {
                //稍微延迟下,让选中效果生成
                final int delta = scrollBy;
                // Runs later on this view's message queue; smoothScrollBy moves relative to the
                // scroll position at that time, not the one measured above.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(delta, 0);
                    }
                }, 500);
            }
        }
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setAtLeastSelectOne(boolean atLeastSelectOne) {
        this.atLeastSelectOne = atLeastSelectOne;
    }

    public void setSelectedIndex(int selectedIndex){
        // ViewGroup.getChildAt returns null for an index outside the children, so such indexes are
        // ignored; the wrapper's tag gives the child that selectItem expects.
        View v = container.getChildAt(selectedIndex);
        if(v != null){
            // Calls selectItem directly, so the same toggle rules apply: passing the already
            // selected index deselects it unless atLeastSelectOne holds.
            selectItem((View)v.getTag());
        }
    }

    public void setSmartMove(boolean smartMove) {
        this.smartMove = smartMove;
    }

    public interface SelectChangedListener {
        /**
         * index is the position of the item's wrapper in the container.
         */
        void onSelectChanged(int index, boolean selected);
    }

    private SelectChangedListener selectChangedListener;

    public void setOnSelectChangedListener(SelectChangedListener l) {
        selectChangedListener = l;
    }

    public SelectableHorizontalScrollbar(Context context) {
        super(context);
    }

    public SelectableHorizontalScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableHorizontalScrollbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectableHorizontalScrollbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Holds the clicked view until a layout pass reports a non-zero width.
     */
    private class CenterViewListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View view;

        public CenterViewListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            if (getWidth() > 0) {
                // Removed before centring so each click scrolls at most once; a zero-width pass
                // leaves it registered for the next one.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                centerView(view);
            }
        }
    }
}
