/*
 * Hosts a comment list on a FloatingFreeListView that carries one floating header, remembers where
 * the list last came to rest, and restores that spot each time an adapter is bound.
 * onListViewReady must run before setFloatingView or bindAdapter, because both use the list it
 * stores and the header slot it reads. The floating watcher passes the header's show and hide
 * events to the floating manager and the inherited state listener. The scroll listener registered
 * in onViewCreated saves the resting position and reports it through PositionListener, and reply
 * lines become contact selections for ContactListener.
 */
package com.garsadex.pocket.uin.common;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.visibility.ItemVisibilityListener;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class FloatingCommentFragment extends BaseCommentFragment implements AbsListView.OnScrollListener {
    /** 滚动的默认顶部位置 */
    private int savedPosition;
    /**
     * Pixel offset of the first visible child's top from the list top, saved together with
     * savedPosition when scrolling stops. It is negative when that child is partly scrolled off,
     * and both start at 0, so the first bind shows the list from its top.
     */
    private int savedTop;

    /** 列表默认位置,如果不想从title开始,而是可以指定一个偏移量 */
    private int topOffset;
    /** 外部的listView,因为我们拥有列表的悬浮特性,所以,内部使用悬浮列表自己的一些操作 */
    private FloatingFreeListView floatingListView;
    /** 悬浮列表管理对象 */
    protected ListRefreshListener floatingManager;

    protected ContactListener contactListener;
    private PositionListener positionListener;

    /** 悬浮列表的悬浮项索引值,头部在悬浮列表头部的第几个位置,默认都从最后1个位置开始 */
    private int headerCount;

    /**
     * 对Fragment内部的列表项的出现/隐藏监听
     */
    private ItemVisibilityListener floatingWatcher = new ItemVisibilityListener() {
        // The list calls this on every scroll event while the floating header counts as scrolled
        // to the top, not only when that state changes, so onRefresh2 and showCoverBar must
        // tolerate repeated calls.
        @Override
        public void onItemShow(View item) {
            if (floatingManager != null) {
                floatingManager.onRefresh2();
            }
            // 回复栏滚出列表顶部时, 显示顶部的遮盖条
            if (stateListener != null) {
                stateListener.showCoverBar();
            }
        }

        // Like onItemShow, this is repeated on each scroll event while the header sits in its own
        // place in the list.
        @Override
        public void onItemHide(View item) {
            if (floatingManager != null) {
                floatingManager.hideFloatingView();
            }
            if (stateListener != null) {
                stateListener.hideCoverBar();
            }
        }
    };

    /**
     * Registers the fragment once the superclass has handled the view, so that
     * onScrollStateChanged keeps savedPosition and savedTop current.
     */
    @Override
    protected void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        // 为了能够知道滚动的位置,我们需要对滚动事件进行监听
        pullListView.setOnScrollListener(this);
    }

    @Override
    protected void onListViewReady(FloatingFreeListView listView) {
        super.onListViewReady(listView);
        // setFloatingView and bindAdapter both act on the list kept here, so neither may be called
        // before this method has run.
        this.floatingListView = listView;
        // 设置悬浮头部需要在悬浮列表头部的位置
        headerCount = listView.getHeaderViewsCountFake();
    }

    /**
     * 设置悬浮头部的view;因为悬浮头部需要对悬浮头部本身被遮盖和显示进行监听,所以额外提供该方法
     * @param floatHeader
     */
    public void setFloatingView(View floatHeader) {
        // 添加悬浮头部
        floatingListView.addFloatingHeaderAt(floatHeader, headerCount);
        // 设置悬浮头部的监听
        floatingListView.setFloatingItemWatcher(floatingWatcher);
    }

    /**
     * 设置悬浮管理者对象
     *
     * @param manager
     */
    public void setFloatingManager(ListRefreshListener manager) {
        this.floatingManager = manager;
    }

    /**
     * 设置默认顶部偏移位置
     *
     * @param offset
     */
    public void setTopOffset(int offset) {
        this.topOffset = offset;
    }

    /**
     * 给列表赋值,并设置默认滚动位置
     */
    public void bindAdapter(BaseAdapter adapter) {
        // When the fragment is not attached, only the adapter is set: no spacer is added, the
        // position is not restored and pull-to-load is not switched on here. When it is attached,
        // every item is built again through getView, with no recycled view, purely to measure it.
        this.adapter = adapter;

        // 设置adapter
        floatingListView.setAdapter(adapter);
        // 重新布局
        adapter.notifyDataSetChanged();
        // fragment已附加时,计算首屏剩余高度,不足时在底部补足空白
        if (isAdded()) {
            // 计算item高度的累计值
            int itemsCount = adapter.getCount();
            // The space left for items below the title bar is the screen height less the status
            // bar, the title bar and topOffset. For example, 1920 - 60 - 144 - 0 leaves 1716
            // pixels.
            int title_bar_height = getResources().getDisplayMetrics().heightPixels - TitleBar.getStatusBarHeight(context) - getResources().getDimensionPixelSize(R.dimen.title_common_height);

            title_bar_height -= topOffset;

            View item;
            int itemHeight;
            floatingListView.clearFooter();
            // Item heights are subtracted in order. With 1716 pixels left and three items of 300
            // pixels, the loop ends with 816.
            for (int i = 0; i < itemsCount; i++) {
                item = adapter.getView(i, null, floatingListView);
                AbsListView.LayoutParams lp = (AbsListView.LayoutParams) item.getLayoutParams();
                if (lp == null) {
                    item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                }

                // 计算item累计高度
                itemHeight = 100;
                // If measuring throws, the item counts as 100 pixels. Measuring with UNSPECIFIED
                // specs gives each item its natural height, with no width bound.
                try {
                    item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    itemHeight = item.getMeasuredHeight();
                } catch (Exception e) {
                }

                title_bar_height -= itemHeight;
                // Stops as soon as the items fill the space, so the remaining items are never
                // built.
                if (title_bar_height <= 0) {
                    break;
                }
            }

            // 默认添加一个距离
            if (title_bar_height > 0) {
                // The leftover becomes a blank, unclickable footer of exactly that height; 816
                // pixels left give an 816-pixel spacer. clearFooter above has removed any spacer
                // from an earlier bind, together with every other footer view.
                View fakeItem = new View(context);
                fakeItem.setClickable(false);

                LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, title_bar_height);
                floatingListView.addFooter(fakeItem, plp);
            }
            // 设置滚动位置
            floatingListView.setSelectionFromTop(savedPosition, savedTop);
            // 开启上拉加载
            pullListView.setPullLoadEnabled(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state records anything, so a position is saved once per stop; fling and
        // touch scrolling fall through to break.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 记录当前的滚动位置
                View v = view.getChildAt(0);
                // getChildAt(0) is null when the list has no children, and the top then counts as
                // 0. For example, first visible position 3 with its top at -40 saves (3, -40),
                // which bindAdapter restores with setSelectionFromTop.
                int top = (v == null) ? 0 : v.getTop();

                savedPosition = view.getFirstVisiblePosition();
                savedTop = top;
                // Reported only from the idle state, so PositionListener sees one index per stop
                // rather than one per scroll event.
                onIndexChanged(savedPosition);

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Only the reply line's contact is passed on, and nothing happens when no ContactListener is
     * set.
     */
    @Override
    protected void onReplyLine(ReplyLineVo replyLine) {
        Contact contact = replyLine.getContact();
        if (contactListener != null) {
            contactListener.onContactSelected(contact);
        }
    }

    @Override
    protected void onIndexChanged(int firstItemIndex) {
        if(positionListener != null){
            positionListener.loadReplyLine(firstItemIndex);
        }
    }

    public void setContactListener(ContactListener l) {
        this.contactListener = l;
    }

    public void setPositionListener(PositionListener l) {
        this.positionListener = l;
    }

    /**
     * loadReplyLine has an empty default body, so an implementation need not override it; one that
     * doesn't simply ignores every index.
     */
    public static interface PositionListener {
        default void loadReplyLine(int firstItemIndex) {
        }
    }

    public static interface ContactListener {
        void onContactSelected(Contact contact);
    }

}
