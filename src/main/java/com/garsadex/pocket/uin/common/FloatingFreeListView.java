/*
 * Extends FreeListView with one floating header and one floating footer, each a child of its
 * container. Through an ItemVisibilityListener it reports whether that view has scrolled past the
 * list's edge (shown) or sits in its own place (hidden). initContainers, run from the superclass
 * constructor, installs an internal scroll listener on the ListView itself, and
 * setOnScrollListener only stores the caller's listener, which the internal one calls after its
 * checks. Insert and remove overrides keep the floating indexes in step as other views move, and
 * the aggressive flag decides whether touching the edge exactly counts as floating.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.garsadex.pocket.uin.common.visibility.ItemVisibilityListener;

/**
 * 该列表可以在内部添加头部/底部视图,且支持悬浮头部
 *
 */
public class FloatingFreeListView extends FreeListView {

    /** headerContainer和footerContainer内部的悬浮index */
    private int headerFloatingIndex = 0, footerFloatingIndex = 0;
    /** headerContainer内部的悬浮头部 */
    private View floatingHeader;
    /** 尾部悬浮项 */
    private View floatingFooter;
    /** headerContainer和footerContainer头部滚动到底部,底部滚动到头部是否还可以被看做悬浮于顶部 */
    private boolean aggressive;

    /**
     * scrollListener is the caller's listener from setOnScrollListener, while
     * internalScrollListener is the one actually registered on the ListView. Neither field has an
     * initializer, so the value assigned in initContainers during the superclass constructor is
     * kept.
     */
    private OnScrollListener scrollListener;
    private OnScrollListener internalScrollListener;
    /** headerContainer内部的悬浮头部监听 */
    private ItemVisibilityListener floatingItemWatcher;

    public FloatingFreeListView(Context context) {
        super(context);
    }

    public FloatingFreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * false by default, in which case a floating item lying exactly at the edge counts as being in
     * its own place.
     */
    public void setAggressive(boolean b) {
        this.aggressive = b;
    }

    @Override
    protected void initContainers(Context context, AttributeSet attrs) {
        // Runs inside the FreeListView constructor, before this class's field initializers, which
        // is why internalScrollListener must not be given one.
        super.initContainers(context, attrs);

        //*****************
        // 处理悬浮头部的特性
        // *****************
        internalScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 悬浮头部的处理
                if (floatingHeader != null && floatingItemWatcher != null) {
                    // A first visible item above 0 means position 0, the header container, has
                    // scrolled out, taking the floating header with it. The header is then
                    // reported as shown on every such scroll event.
                    if (firstVisibleItem > 0) {
                        // 只要不是第一个项,那么floating一定显示
                        floatingItemWatcher.onItemShow(floatingHeader);
                    } else {
                        // 这里的test主要是用来处理等于时,当前项算是显示还是隐藏的问题
                        int test = headerContainer.getTop() + floatingHeader.getTop();
                        // test is the floating header's top in list coordinates. For example, a
                        // container top of -120 plus a header top of 100 gives -20, which is below
                        // 0, so the header is shown. At exactly 0 only aggressive mode shows it,
                        // because && binds tighter than ||.
                        if (aggressive && test <= 0 || !aggressive && test < 0) {
                            // aggressive时包含0也认为滑动到了头部
                            floatingItemWatcher.onItemShow(floatingHeader);
                        } else {
                            floatingItemWatcher.onItemHide(floatingHeader);
                        }
                    }
                }

                // 悬浮footer的处理
                if(floatingFooter != null && floatingItemWatcher != null) {
                    // The last position is the footer container, and while it is not among the
                    // visible items the floating footer is reported as shown.
                    if(firstVisibleItem+visibleItemCount < totalItemCount) {
                        // 只要最后1项不可见,那么floating一定显示
                        floatingItemWatcher.onItemShow(floatingFooter);
                    }else {
                        // 这里的test主要是用来处理等于时,当前项算是显示还是隐藏的问题
                        int test = footerContainer.getTop() + floatingFooter.getBottom();
                        // test is the floating footer's bottom in list coordinates. With a list
                        // height of 1000, a bottom of 1040 is cut off below the list and counts as
                        // shown; exactly 1000 counts as shown only when aggressive.
                        int height = getHeight();
                        Log.e("test", "bottom = "+test+"  height = "+height);
                        if(aggressive && test >= height || !aggressive && test > height) {
                            floatingItemWatcher.onItemShow(floatingFooter);
                        } else {
                            floatingItemWatcher.onItemHide(floatingFooter);
                        }
                    }
                }

                // The caller's listener receives each event with the same arguments, after the
                // floating checks have run.
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        };
        // Registered on the ListView superclass directly, because this class's setOnScrollListener
        // only stores a listener and never registers it.
        super.setOnScrollListener(internalScrollListener);
    }

    /**
     * 设置悬浮项监听,即某一项是否遮盖住了后方的在悬浮列表中后方的一项
     * 另外,这里只用考虑悬浮项的位置,不用考虑及是否就到了底部的,即listview真正的滚动顶部
     * 如果真的到了底部,可以采用{@link AbsListView.OnScrollListener}的 firstVisibleItem和visibleItemCount两个参数来判断
     * 用这两个值就可以知道是否到了真正的底部,例如如果当前是第1项可见(firstVisibleItem=0),且可见项的项数(visibleItemCount)等于总项数(totalItemCount)
     * 那么就是可以知道没有滚动头部可滚动了
     *
     * @param listener 监听事件
     */
    public void setFloatingItemWatcher(ItemVisibilityListener listener) {
        this.floatingItemWatcher = listener;
    }

    /**
     * 添加头部悬浮项view,已经存在时,会先被移除
     *
     * @param floatingHeader headerContainer内部的悬浮头部view
     * @param index          headerContainer内部悬浮头部view的位置
     */
    public void addFloatingHeaderAt(View floatingHeader, int index) {
        // 已经添加过悬浮头部,先移除
        if (this.floatingHeader != null) {
            // The old floating header leaves through the LinearLayout directly, so removeHeader's
            // index bookkeeping does not run for it.
            headerContainer.removeView(this.floatingHeader);
        }

        // 注意,这里的index加入了我们内部添加的header项
        if (index > headerContainer.getChildCount()) {
            // An index greater than the child count returns here, before the new view is recorded
            // or added.
            return;
        }
        this.floatingHeader = floatingHeader;

        if (index >= 0) {
            // insertHeader is the override below and may bump headerFloatingIndex. The next line
            // then stores the real slot, which equals index because index was already checked
            // against the child count.
            insertHeader(this.floatingHeader, index);
            this.headerFloatingIndex = index;
        } else {
            appendHeader(this.floatingHeader);
            // A negative index appends the view, and its slot is read back from the container.
            this.headerFloatingIndex = headerContainer.indexOfChild(this.floatingHeader);
        }
    }

    /**
     * Makes a view the floating header. A view already in the header container keeps its place;
     * any other view is appended as a floating header.
     */
    public void setFloatingItem(View item) {
        if (item == null) {
            return;
        }
        // A view already in the container is only recorded as floating; any earlier floating
        // header stays in the container as a plain header.
        int index = headerContainer.indexOfChild(item);
        if (index >= 0) {
            this.floatingHeader = item;
            this.headerFloatingIndex = index;
        } else {
            addFloatingHeader(item);
        }
    }

    public void addFloatingHeader(View floatingHeader) {
        addFloatingHeaderAt(floatingHeader, -1);
    }

    /**
     * 添加footer悬浮项view
     *
     * @param floatingFooter footerContainer内部的悬浮尾部view
     * @param index          footerContainer内部悬浮尾部view的位置
     */
    public void addFloatingFooterAt(View floatingFooter, int index) {
        // 已经添加过悬浮尾部,先移除
        if (this.floatingFooter != null) {
            footerContainer.removeView(this.floatingFooter);
        }

        // As with headers, an index past the footer count returns before the new view is recorded
        // or added.
        if (index > footerContainer.getChildCount()) {
            return;
        }
        this.floatingFooter = floatingFooter;

        if (index >= 0) {
            this.footerFloatingIndex = index;
            insertFooter(this.floatingFooter, index);
        } else {
            appendFooter(this.floatingFooter);
        }
    }

    public void addFloatingFooter(View floatingFooter) {
        this.addFloatingFooterAt(floatingFooter, -1);
    }

    public void removeFloatingFooter(View floatingFooter) {
        // Acts only when given the current floating footer; any other view is left where it is.
        if (floatingFooter == this.floatingFooter) {
            removeFooter(floatingFooter);
            this.floatingFooter = null;
            this.footerFloatingIndex = 0;
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stores the listener instead of registering it, so the internal floating listener stays
        // the one attached to the ListView.
        this.scrollListener = listener;
    }

    /**
     * Bookkeeping looks only at the target index. With the floating header at 2, inserting at 1 or
     * at 2 moves it to 3, while inserting at 5 leaves it at 2.
     */
    @Override
    public void insertHeader(View view, int index) {
        // 如果floatingHeader不存在,原头部的floatingIndex需要增加,不管插入位置如何
        if (floatingHeader == null) {
            headerFloatingIndex++;
        } else if (index <= headerFloatingIndex) {
            // 如果floatingHeader存在,在原有的floatingIndex位置之前插入才需要+1
            // 相等时可以认为是插入新项
            headerFloatingIndex++;
        }
        super.insertHeader(view, index);
    }

    @Override
    public void appendHeader(View view) {
        // Appended views land after every current child, so the floating index needs no update.
        super.appendHeader(view);
    }

    @Override
    public void removeHeader(View view) {
        // With the floating header at 3, removing index 1 moves it to 2, removing index 3 clears
        // it, and removing index 5 or an absent view changes nothing.
        int index = headerContainer.indexOfChild(view);
        // A header not found in the container never changes the bookkeeping here; only the
        // container itself is updated.
        if (index >= 0) {
            // 如果floatingHeader在被移除的headerView之后,那么原头部的floatingIndex需要减少
            if (index < headerFloatingIndex) {
                headerFloatingIndex--;
            } else if (index == headerFloatingIndex) {
                // 移除的就是floatingHeader
                floatingHeader = null;
                headerFloatingIndex = 0;
            }
        }
        super.removeHeader(view);
    }

    /**
     * An append passes index -1, which is below footerFloatingIndex because that index is never
     * negative. So while a floating footer exists, every append also increments it.
     */
    @Override
    public void addFooterAt(View view, int index, LinearLayout.LayoutParams layoutParams) {
        // 如果floatingFooter不存在,原尾部的floatingIndex需要增加,不管插入位置如何
        if (floatingFooter == null) {
            footerFloatingIndex++;
        } else if (index <= footerFloatingIndex) {
            // 如果floatingFooter存在,在原有的floatingIndex位置之前插入才需要+1
            // 相等时可以认为是插入新项
            footerFloatingIndex++;
        }
        super.addFooterAt(view, index, layoutParams);
    }
}
