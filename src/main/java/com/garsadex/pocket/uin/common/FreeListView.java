/*
 * A ListView that registers one LinearLayout as its header view and one as its footer view, and
 * keeps every custom header and footer as a child of those two containers. The append, insert and
 * remove wrappers work on the containers' children. The Fake counts report those children instead
 * of the ListView's own header and footer counts. getFirstVisiblePositionFake maps a ListView
 * position onto a numbering in which each header child counts as one item before the adapter
 * items.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.garsadex.pocket.ui.widget.CusListView;

/**
 * 内部提供可用于自由添加头部和底部view的类,只是一般的listview,不具备{{@link #appendHeader(View)}}和{{@link #appendFooter(View)}}添加的view
 * 的拉动刷新/加载特性
 *
 */
public class FreeListView extends CusListView {
    protected Context context;
    protected LinearLayout headerContainer;
    protected LinearLayout footerContainer;
    /** 标示列表是否被初始化,无论使用哪个构造函数,一个实例只初始化一次 */
    private boolean initialized;

    public FreeListView(Context context) {
        super(context);
        // The guard limits initContainers to one run. Because it executes inside the constructor,
        // a subclass override runs before that subclass's own field initializers.
        if (!initialized) {
            initialized = true;
            initContainers(context, null);
        }
    }

    public FreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!initialized) {
            initialized = true;
            initContainers(context, attrs);
        }
    }

    protected void initContainers(Context context, AttributeSet attrs) {
        this.context = context;

        // 初始化headerContainer
        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        // 自由头部和尾部视图上的所有项,都是headerContainer和footerContainer的子项,这两个容器以header和footer的身份依附于列表
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The container is added through the superclass, bypassing this class's deprecated
        // override, and its data string and selectable flag are passed to ListView unchanged.
        // Adding it in the constructor also places it before any adapter is set.
        super.addHeaderView(headerContainer, "preset_header_of_FreeListView", true);

        // 初始化footerContainer
        footerContainer = new LinearLayout(context);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams aflp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerContainer.setLayoutParams(aflp);
        // With both containers added, position 0 of the list is the header container and the last
        // position is the footer container, which FloatingFreeListView's scroll checks rely on.
        super.addFooterView(footerContainer);
    }

    /**
     * 获取头部容器
     */
    public LinearLayout getHeaderContainer() {
        return headerContainer;
    }

    /**
     * 为本类使用者创建LayoutParams
     *
     * @param width
     * @param height
     */
    public LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * 获取底部容器
     */
    public LinearLayout getFooterContainer() {
        return footerContainer;
    }

    /**
     * 请不要使用本方法,使用 {@link #insertHeader(View, int)} 添加自定义的头部,使用 {@link #appendHeader(View)}追加自定义的头部
     *
     * @deprecated please use {@link #insertHeader(View, int)} or {@link #appendHeader(View)}
     */
    @Override
    @Deprecated
    public void addHeaderView(View v) {
        super.addHeaderView(v);
    }

    /**
     * 不要使用,该方法是内部专用的
     *
     * @param v
     * @param data
     * @param isSelectable
     */
    @Override
    @Deprecated
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
    }

    @Override
    @Deprecated
    public void addFooterView(View v, Object data, boolean isSelectable) {
        super.addFooterView(v, data, isSelectable);
    }


    /**
     * 请不要使用本方法,使用 {@link #insertFooter(View, int)}添加自定义的底部,使用{@link #appendFooter(View)}追加自定义的尾部
     *
     * @param v
     */
    @Override
    @Deprecated
    public void addFooterView(View v) {
        super.addFooterView(v);
    }

    @Override
    @Deprecated
    public boolean removeHeaderView(View v) {
        return super.removeHeaderView(v);
    }

    @Override
    @Deprecated
    public boolean removeFooterView(View v) {
        return super.removeFooterView(v);
    }

    //**********************************************
// 头部和底部最常用操作在下面再封装1层,头部和底部自定义项也是headerContainer和footerContainer的子项
    //**********************************************

    /**
     * 头部append自定义项
     *
     * @param headerView
     */
    public void appendHeader(View headerView) {
        // 注意,如果已经存在,需要移除
        int index = headerContainer.indexOfChild(headerView);
        // A view already in the container is taken out first, because adding a view that still has
        // a parent throws; the view therefore moves to the end.
        if (index >= 0) {
            headerContainer.removeViewAt(index);
        }

        headerContainer.addView(headerView);
    }

    /**
     * 头部的指定位置添加自定义项
     *
     * @param headerView
     * @param index
     */
    public void insertHeader(View headerView, int index) {
        // 注意,如果已经存在,需要移除
        int oldIndex = headerContainer.indexOfChild(headerView);
        // Removing first shrinks the count, so a move to the old last index gets clamped. With 3
        // children, moving child 0 to index 3 leaves 2 children, and the view is appended at index
        // 2.
        if (oldIndex >= 0) {
            headerContainer.removeViewAt(oldIndex);
        }

        if (index > headerContainer.getChildCount()) {
            index = headerContainer.getChildCount();
        }
        headerContainer.addView(headerView, index);
    }

    /**
     * 移除头部项
     *
     * @param headerView
     */
    public void removeHeader(View headerView) {
        headerContainer.removeView(headerView);
    }

    /**
     * 底部append自定义项
     *
     * @param footerView
     */
    public void appendFooter(View footerView) {
        // Index -1 makes LinearLayout.addView append the view at the end.
        addFooterAt(footerView, -1, null);
    }

    /**
     * 底部append自定义项,并设置大小布局
     *
     * @param footerView
     */
    public void addFooter(View footerView, LinearLayout.LayoutParams lp) {
        addFooterAt(footerView, -1, lp);
    }

    /**
     * 底部的指定位置添加自定义项
     *
     * @param footerView
     * @param index
     */
    public void insertFooter(View footerView, int index) {
        addFooterAt(footerView, index, null);
    }

    /**
     * 底部的指定位置添加自定义项,并设置大小布局
     *
     * @param footerView
     * @param index
     */
    public void addFooterAt(View footerView, int index, LinearLayout.LayoutParams lp) {
        // A null view adds nothing, and a null lp becomes MATCH_PARENT by WRAP_CONTENT.
        if (footerContainer != null && footerView != null) {
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            footerContainer.addView(footerView, index, lp);
        }
    }

    public void removeFooter(View footerView) {
        footerContainer.removeView(footerView);
    }

    /**
     * 删除底部所有元素
     */
    public void clearFooter() {
        // 尾部仅仅为自定义,故全部删除
        footerContainer.removeAllViews();
    }

    //**********************************************
// ListView自身统计的头部和底部只有headerContainer和footerContainer
// 所以需要重新提供一下,返回我们需要的才对
//**********************************************
    public int getHeaderViewsCountFake() {
        // Counts only the custom header views, not the ListView's own header entry for the
        // container.
        return headerContainer.getChildCount();
    }

    /**
     * 我们自己提供的头部数量,直接返回headerContainer的子项数量
     *
     * @return headerContainer的子项数量
     */
    public int getHeaderViewsCountForFree() {
        return getHeaderViewsCountFake();
    }

    public int getFooterViewsCountFake() {
        return footerContainer.getChildCount();
    }

    /**
     * 获取底部布局项数量,为自定义项数量加1
     *
     * @return
     */
    public int getFoot4erViewsCountForFree() {
        return getFooterViewsCountFake() + 1;
    }

    /**
     * In this numbering, header children take 0 to headerLen-1 and adapter item k takes
     * headerLen+k. In ListView positions, the header container is 0 and item k is k+1.
     */
    public int getFirstVisiblePositionFake() {
        int headerLen = headerContainer.getChildCount();
        int firstVisibleItemPosition = getFirstVisiblePosition();

        int trueFirstVisibleItemPosition = 0;
        if (firstVisibleItemPosition == 0) {
            // 此时FirstVisiblePosition为0,即headerContainer可见
            if (headerLen == 0) {
                trueFirstVisibleItemPosition = 0;
            } else {
                // header项有可能是可见的第1项,或者可见的第n(n>0)项
                // 默认第1项
                trueFirstVisibleItemPosition = firstVisibleItemPosition;

                // addTop is the container's top in list coordinates, and it is negative once the
                // container is partly scrolled off.
                int addTop = headerContainer.getTop();

                int i = 0;
                // The first child whose bottom lies below the list top is the first visible one.
                // For example, a container top of -150 with child bottoms of 100 and 250 gives -50
                // and 100, so i is 1.
                for (; i < headerLen; i++) {
                    View childItem = headerContainer.getChildAt(i);
                    int childBottom = addTop + childItem.getBottom();

                    if (childBottom > 0) {
                        // 已经判断该项child已经在listView中可见了
                        break;
                    }
                }
                // 没有找到可见项时,位置为headerLen
                trueFirstVisibleItemPosition += i;
            }
        } else {
            // 可见项从0之后开始,可见item肯定在headerContainer和footerContainer之间,所以可见位置需要加上headerLen的1位置偏移
            trueFirstVisibleItemPosition = firstVisibleItemPosition + headerLen - 1;
        }
        // Beyond position 0, headerLen 2 and ListView position 3 (adapter item 2) give 3 + 2 - 1 =
        // 4, which is headerLen + 2.
        return trueFirstVisibleItemPosition;
    }
}
