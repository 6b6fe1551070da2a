/*
 * Hosts a drill-down list of cloud folder levels, one fragment per level, stacked in a single
 * container. pushItem replaces the container with a new CloudItemFragment tagged by the item's
 * toString, adds a back-stack entry and appends the item to dirChain. onBackPressed and popToLevel
 * remove entries from both, so the chain mirrors the back stack. Each fragment's adapter and
 * pull-to-refresh listener call the activity's hooks with that fragment's item, so subclasses
 * supply rows, clicks and loading for each level. dirChain, the presenter's file group cache and
 * its flags are saved to and rebuilt from the instance state, and the cache is updated from
 * FileGroupStatus events on the main thread.
 */
package com.garsadex.pocket.cloud.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.cloud.vo.FileGroupStatus;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明：云加列表的界面共有如下特性
 * 1、有一个Title
 * 2、有一个主ListView，可以点击进入下一级
 * 3、有一个可以重试View
 * 4、Title和主ListView之间，可以有一个自定义view，也可以没有
 * 5、主ListView最下方，可以有一个自定义view，也可以没有
 */
public abstract class CloudListAbsActivity<T extends Parcelable> extends CloudBaseActivity implements View.OnClickListener, CloudConfigPresenter.CloudConfigListener {
    /**
     * Rebuilt from saved state in onCreate when restoring, otherwise created in initPresenter; its
     * file group cache is what updateFileGroupCache edits.
     */
    protected CloudConfigPresenter presenter;
    protected TitleBar titleBar;
    /**
     * Found in initViews; its clicks reach onClick, which calls retry with the current fragment's
     * item.
     */
    protected View retryView;
    private TextView emptyView;
    private FrameLayout topLayout;
    private FrameLayout bottomLayout;

    /**
     * Items from the root to the current level, in push order. The last entry is the current
     * level, and its toString is the tag of the visible fragment.
     */
    private LinkedList<T> dirChain = new LinkedList<T>();
    // 恢复状态时，回调
    protected void restoreState(Bundle savedInstanceState) {
    }

    /**
     * Finds a row view by its tag in the current level's list. getLast throws
     * NoSuchElementException on an empty LinkedList, so this needs at least one pushed item. A
     * missing fragment or list gives null.
     */
    protected View findItemView(Object tag) {
        T current = dirChain.getLast();

        CloudItemFragment<T> fragment = (CloudItemFragment<T>) getSupportFragmentManager().findFragmentByTag(current.toString());
        return fragment != null ? fragment.findItemView(tag) : null;
    }

    // 状态恢复成功
    protected void onStateRestored() {
    }

    /**
     * Set to true only when onCreate received a saved state, before the subclass restore hooks
     * run.
     */
    protected boolean restored = false;

    // ---------------- 生命周期 ----------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_list_abs);

        // parseIntent runs before state is restored and before the presenter, title bar and views
        // exist, so subclasses can use only intent data here.
        parseIntent(getIntent());
        if (savedInstanceState != null) {
            restored = true;
            // 取出文件目录链
            ArrayList<T> chain = new ArrayList<T>(savedInstanceState.<T>getParcelableArrayList("STATE_DIR_CHAIN"));
            ArrayList<CloudLineVo> cacheList = savedInstanceState.getParcelableArrayList("FILE_GROUP_CACHE");
            boolean isPattern = savedInstanceState.getBoolean("PATTERN_CACHE");
            // The presenter is rebuilt from the cached rows and the pattern flag, so initPresenter
            // below keeps it instead of creating an empty one.
            presenter = new CloudConfigPresenter(cacheList, isPattern);
            presenter.setHasLoadConfig(savedInstanceState.getBoolean("STATE_HAS_LOAD_CONFIG", false));

            // Rebuilt from the saved list so that getLast again names the fragment that the
            // fragment manager restores under the same tag.
            dirChain = new LinkedList<T>();
            // 检查
            if (chain != null) {
                for (T item : chain)
                    dirChain.add(item);
            }

            // 回调给子类
            restoreState(savedInstanceState);
            // Both hooks run before initPresenter, initTitleBar and initViews, so titleBar,
            // retryView and the empty view are still null inside them.
            onStateRestored();
        }

        initPresenter();
        initTitleBar();
        initViews();

        // Registration failures are logged at info level and not rethrown, so the screen still
        // opens, but without cache updates from events.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.i(CloudListAbsActivity.class.getSimpleName(), Log.getStackTraceString(e));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The chain is copied into an ArrayList because the Bundle stores Parcelable array
            // lists; onCreate turns it back into a LinkedList.
            outState.putParcelableArrayList("STATE_DIR_CHAIN", new ArrayList<T>(dirChain));
            outState.putParcelableArrayList("FILE_GROUP_CACHE", presenter.getFileGroupCacheList());
            outState.putBoolean("PATTERN_CACHE", presenter.isPattern());
            outState.putBoolean("STATE_HAS_LOAD_CONFIG", presenter.hasLoadConfig());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters after super.onDestroy; an exception here, for example when registration
            // failed earlier, is only logged.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Log.i(CloudListAbsActivity.class.getSimpleName(), Log.getStackTraceString(e));
        }
    }

    /**
     * Delivered on the main thread and passed on with the event's row and status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(FileGroupStatus eventObj) {
        updateFileGroupCache(eventObj.vo, eventObj.updateStatus);
    }

    /**
     * 页面改变后，更新配置信息缓存
     */
    public void updateFileGroupCache(CloudLineVo vo, @FileGroupStatus.UpdateStatus int status) {
        // Does nothing when vo, the presenter or its cache is null. Statuses 0 and 1 both put the
        // row under its id, adding it or replacing an earlier row with that id. Status 2 removes
        // the id, and any other value is ignored. For example, status 1 for id 42 replaces cached
        // row 42, and status 2 for id 42 drops it.
        if (vo != null) {
            if (presenter == null) {
                return;
            }
            LinkedHashMap<Long, CloudLineVo> cache = presenter.getFileGroupCache();
            if (cache == null) {
                return;
            }
            switch (status) {
                case 0:
                case 1:
                    cache.put(vo.id, vo);
                    break;
                case 2:
                    cache.remove(vo.id);
                    break;
                default://nothing
            }
        }
    }

    // --------------- 外加界面 --------------
    /**
     * 解析Intent
     *
     * @param intent
     */
    protected void parseIntent(Intent intent) {

    }

    protected void initPresenter(){
        // Kept as is when onCreate already rebuilt it from saved state.
        if (presenter == null) {
            presenter = new CloudConfigPresenter();
        }
        Bundle extras = getIntent().getExtras();
        // The intent's pattern flag is applied only when the key is present, and then it overrides
        // a restored flag; without the key the presenter's current flag stays.
        if(extras!=null && extras.containsKey("EXTRA_PATTERN")){
            boolean pattern = extras.getBoolean("EXTRA_PATTERN");
            presenter.setPattern(pattern);
        }
    }

    /**
     * 初始化TitleBar
     */
    protected void initTitleBar() {
        // The buttons come from getTitleBarButtons, so subclasses change them by overriding that
        // method.
        titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this, getTitleBarButtons());
    }

    /**
     * 获取titleBar的按钮，调用titleBar.create()时，通过该参数传入
     * 例如：
     * return new Object[]{ImageButton.class, R.drawable.new_back_btn};
     *
     * @return Object[]
     */
    protected Object[] getTitleBarButtons() {
        // The default is an image button with the back drawable, handed to TitleBar.create
        // unchanged.
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }


    /**
     * 初始化Views
     */
    protected void initViews() {
        // Each container is passed to its setup hook right after lookup; the default hooks leave
        // it empty.
        topLayout = (FrameLayout) findViewById(R.id.fl_top);
        setupTopLayout(topLayout);

        bottomLayout = (FrameLayout) findViewById(R.id.fl_bottom);
        setupBottomLayout(bottomLayout);

        retryView = findViewById(R.id.tv_touch_to_retry);
        retryView.setOnClickListener(this);

        // The text comes from getEmptyText, which subclasses may override; visibility is changed
        // later only through setEmptyVisible.
        emptyView = (TextView) findViewById(R.id.tv_empty_view);
        String emptyText = getEmptyText();
        emptyView.setText(emptyText);
    }

    /**
     * 安装topLayout
     *
     * @param topLayout FrameLayout
     */
    protected void setupTopLayout(FrameLayout topLayout) {

    }

    /**
     * 安装bottomLayout
     *
     * @param bottomLayout FrameLayout
     */
    protected void setupBottomLayout(FrameLayout bottomLayout) {

    }

    // -------------------------------------- 界面与下载 ----------------------------
    protected void finishPullDown(T key) {
        // Looks up the fragment for the given level rather than the current one, so a load started
        // for a level still reaches that level's fragment while it exists. If no fragment has the
        // tag, nothing happens; if its view is not created yet, the fragment queues the call.
        CloudItemFragment<T> fragment = (CloudItemFragment<T>) getSupportFragmentManager().findFragmentByTag(key.toString());
        if (fragment != null)
            fragment.finishPullDown();
    }

    protected void finishPullUp(T key) {
        CloudItemFragment<T> fragment = (CloudItemFragment<T>) getSupportFragmentManager().findFragmentByTag(key.toString());
        if (fragment != null)
            fragment.finishPullUp();
    }

    protected void notifyDataChanged() {
        // Targets only the current level and needs a non-empty dirChain, because getLast throws on
        // an empty list.
        CloudItemFragment<T> fragment = (CloudItemFragment<T>) getSupportFragmentManager().findFragmentByTag(dirChain.getLast().toString());
        if (fragment != null)
            fragment.notifyDataChanged();
    }

    protected void setItemScrollLoad(boolean scroll, T key) {
        // Call this only after the fragment's view exists: unlike the finish methods, the
        // fragment's setScrollLoadEnabled does not queue the call.
        CloudItemFragment<T> fragment = (CloudItemFragment<T>) getSupportFragmentManager().findFragmentByTag(key.toString());
        if (fragment != null)
            fragment.setScrollLoadEnabled(scroll);
    }


    /**
     * 判断是否是每个组的根目录
     * @param cVO
     * @return
     */
    public boolean isDomainRoot(CloudLineVo cVO) {
        // True only when the parent id equals 1 and the permit type is DOMAIN; a DOMAIN row under
        // any other parent gives false.
        return cVO.parentId == 1 && cVO.permitType == Cloud.PermitType.DOMAIN;
    }

    // -------------------------------- 自定义ItemFragment -----------------------
    // Item生命周期
    protected void onItemCreated(T key) {
    }

    /**
     * Called from the fragment's onCreateView after initListView, so that fragment's list and
     * adapter already exist here.
     */
    protected void onItemViewCreated(T key) {
    }

    /**
     * Called after the fragment has replayed any queued finish or notify calls.
     */
    protected void onItemStart(T key) {
    }

    protected void onItemResume(T key) {
    }

    protected void onItemPause(T key) {
    }

    protected void onItemStop(T key) {
    }

    /**
     * Returns the live list, not a copy; changing it changes which fragment tag the lookups use
     * and what back navigation removes.
     */
    protected LinkedList<T> getDirChain(){
        return dirChain;
    }

    /**
     * 点击进入下一级
     */
    protected void enterItem(T item) {
        // A click always enters with the slide animation; call pushItem with false to enter
        // without it.
        pushItem(item, true);
    }

    /**
     * 进入下一级
     *
     * @param item 下一级item
     */
    protected void pushItem(T item, boolean pushAnim) {
        // newInstance stores the item only in a field; after re-creation the fragment reads it
        // back from its own saved state.
        CloudItemFragment<T> fragment = CloudItemFragment.newInstance(item);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (pushAnim) {
            // The enter and exit animations for the push come first, then the pop-enter and
            // pop-exit animations used when this entry is popped.
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        }
        // The back-stack entry name and the fragment tag are both item.toString(), and every
        // lookup uses that string, so two items with equal toString would share one tag.
        ft.addToBackStack(item.toString());
        ft.replace(R.id.fl_frag, fragment, item.toString());
        FragmentUtils.commit(ft);
        // Appended after the commit call so dirChain gains one entry per back-stack entry;
        // onBackPressed and popToLevel rely on this pairing.
        dirChain.addLast(item);
    }

    /**
     * 获取最后一个item
     *
     * @return T
     */
    public T getCurrentItem() {
        // Returns the item held by the current fragment, which setCurrentItem may have replaced,
        // rather than the dirChain entry. Null when dirChain is empty or no fragment has the tag.
        CloudItemFragment<T> currentFragment = findCurrentFragment();
        return currentFragment != null ? currentFragment.item : null;
    }

    public void setCurrentItem(T item) {
        CloudItemFragment<T> currentFragment = findCurrentFragment();
        if (currentFragment != null) {
            // Only the fragment's item changes; dirChain keeps the old item, so tag lookups still
            // use the old toString.
            currentFragment.item = item;
        }
    }

    /**
     * 清空界面的文字
     *
     * @return String
     */
    protected String getEmptyText() {
        return getString(R.string.no_data);
    }


    // ---------------- view被点击 ----------------------
    protected void setRetryVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden view takes no layout space.
        retryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setEmptyVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected boolean isRetryVisible() {
        // False before initViews has set retryView.
        return retryView != null && retryView.getVisibility() == View.VISIBLE;
    }

    protected void goBack() {
        // Routes through onBackPressed, so the title's back button follows the same chain and
        // back-stack handling as the system back key.
        onBackPressed();
    }

    protected void onTitleRightClick() {

    }

    //退出
    @Override
    public void onBackPressed() {
        //退出到列表的第一层,也就是该应用最底层的文件列表
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            // With one back-stack entry or none, the activity finishes instead of popping its
            // first level.
            this.finish();
            return;
        } else {
            // Removes the current level, then tells the subclass which level becomes current;
            // super.onBackPressed then pops the matching back-stack entry. Example: the chain
            // [root, A, B] with three entries becomes [root, A], and onBackToItem receives A.
            dirChain.removeLast();
            onBackToItem(dirChain.getLast());
        }
        super.onBackPressed();
    }


    /**
     * popTo的级别，从0开始
     *
     * @param level
     */
    public void popToLevel(int level) {
        // Levels count from 0 at the root; a negative level is treated as 0, so the root entry
        // stays.
        if (level < 0) {
            level = 0;
        }
        int viewCount = getSupportFragmentManager().getBackStackEntryCount();
        // Nothing is popped when either the chain or the back stack is empty.
        if (CollectionUtils.isNotEmpty(dirChain) && viewCount > 0) {
            // Example: a chain of four items has curLevel 3, so popToLevel(1) runs for i = 3 and 2
            // and leaves two items, with the level-1 item current. A level at or above curLevel
            // changes nothing.
            int curLevel = dirChain.size() - 1;
            if (curLevel > level) {
                for (int i = curLevel; i > level; i--) {
                    dirChain.removeLast();
                    // A null name with flags 0 pops only the top entry, and it does so at once, so
                    // the next pass of the loop sees the updated stack.
                    getSupportFragmentManager().popBackStackImmediate(null, 0);
                }
            }
        }
    }

    public CloudItemFragment<T> getCurrentFragment() {
        return findCurrentFragment();
    }

    protected CloudItemFragment<T> findCurrentFragment() {
        if (!CollectionUtils.isNotEmpty(dirChain)) {
            return null;
        } else {
            // The fragment tagged with the last item's toString, or null if no fragment has that
            // tag.
            return (CloudItemFragment<T>) getSupportFragmentManager().findFragmentByTag(dirChain.getLast().toString());
        }
    }

    /**
     * 弹回前一级
     *
     * @param item 前一级item
     */
    protected void onBackToItem(T item) {
    }

    /**
     * 点击重试
     */
    protected void retry(T item) {
    }


    @Override
    public void onClick(View v) {
        CloudItemFragment<T> currentFragment = findCurrentFragment();
        // The title's left view goes back, the right view calls onTitleRightClick, and the retry
        // view retries the current fragment's item; other ids are ignored.
        switch (v.getId()) {
            case R.id.view_title_left:
                goBack();
                break;
            case R.id.view_title_right:
                onTitleRightClick();
                break;
            case R.id.tv_touch_to_retry:
                retry(currentFragment.item);
                break;
        }
    }

    // ---------------- 抽象的方法 ----------------------------

    /**
     * 下拉刷新
     */
    protected void onPullDownRefresh(T item) {
    }

    /**
     * 上拉加载
     */
    protected void onPullUpRefresh(T item) {
    }

    /**
     * 当前用户是否能操作该item
     */
    protected boolean canOperate(CloudLineVo cloudLineVo) {
        // Delegates to the presenter, passing the server id from ApplicationUtils.
        return presenter.canOperate(ApplicationUtils.getServerId(), cloudLineVo);
    }

    /**
     * @param parent   ListView
     * @param position 点击位置
     * @param item     Item
     */
    protected abstract void onItemClicked(AdapterView<?> parent, int position, T item);

    /**
     * 有几个item
     * <p>
     * 注意，如果有item的方法被调用，则说明item已经被创建了
     *
     * @param arg Item
     * @return int
     */
    protected abstract int getItemCount(T arg);

    /**
     * item的id
     *
     * @param position 索引
     * @param arg      Item
     * @return long
     */
    protected abstract long getItemId3(int position, T arg);

    /**
     * The adapter reports this value as its view type count, and every value from getItemViewType3
     * must be at least 0 and below it, as ListView requires.
     */
    protected int getViewTypeCount3(T item) {
        return 2;
    }

    /**
     * By default every row is type 0, which is within the default count of 2.
     */
    protected int getItemViewType3(int position, T item) {
        return 0;
    }

    protected abstract T getItem3(int position, T item);

    protected abstract View getItemView(int position, View convertView, ViewGroup parent, T item);

    /**
     * 是否数据已经加载
     *
     * @return boolean
     */
    protected abstract boolean isDataLoaded();

    // item的布局类型
    public enum LayoutType {
        FILE_LAYOUT,        // 文件布局
        FILE_GROUP_LAYOUT,  // 文件组布局
        FAKE_FILE_FROUP_DIR_LAYOUT, // 智能布局的文件组布局
    }

    // --------------------- ItemFragment -------------------------
    public static class CloudItemFragment<T extends Parcelable> extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
        /**
         * The Bundle key under which the fragment saves and restores its item.
         */
        private static String KEY_DIR = "key_dir";

        /**
         * Set in onAttach, which runs before onCreate, so the lifecycle callbacks can use it; the
         * host must be a CloudListAbsActivity or the cast fails.
         */
        private CloudListAbsActivity<T> activity;

        // 数据模型
        private T item;
        // 列表适配器
        private CloudItemFragment<T>.ItemAdapter adapter;

        /**
         * Null until onCreateView; the finish and notify methods check it to decide whether to
         * queue their call.
         */
        private FreePullListView pullListView2;
        private FreeListView listView;

        // view
        private ViewGroup rootView;

        public FreePullListView getPullListView() {
            return pullListView2;
        }

        public ItemAdapter getAdapter() {
            return adapter;
        }

        public FreeListView getListView() {
            return listView;
        }

        protected View findItemView(Object tag) {
            return listView != null ? listView.findViewWithTag(tag) : null;
        }

        // 视图未创建时延后执行的通知
        private boolean pendingRefresh;
        /**
         * Each pending flag records a call made while pullListView2 was null; onStart replays the
         * calls and clears the flags.
         */
        private boolean pendingLoadMore;
        private boolean pendingNotify;

        public void finishPullDown() {
            if (pullListView2 == null) {
                pendingRefresh = true;
            } else {
                // The rows are refreshed first, then the pull-down indicator is completed.
                adapter.notifyDataSetChanged();
                pullListView2.onPullDownRefreshComplete();
            }
        }

        public void finishPullUp() {
            if (pullListView2 == null) {
                pendingLoadMore = true;
            } else {
                adapter.notifyDataSetChanged();
                pullListView2.onPullUpRefreshComplete();
            }
        }

        public void notifyDataChanged() {
            if (pullListView2 == null) {
                pendingNotify = true;
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * 设置滚动时是否自动加载（传入true时关闭）
         */
        public void setScrollLoadEnabled(boolean enabled) {
            // Passes the negated value, so the activity's setItemScrollLoad(false, key) turns
            // scroll loading back on.
            pullListView2.setScrollLoadEnabled(!enabled);
        }

        /**
         * The framework uses this public no-argument constructor when it re-creates the fragment;
         * the item then comes from the saved state.
         */
        public CloudItemFragment() {
        }

        public static <T extends Parcelable> CloudItemFragment newInstance(T item) {
            // Uses the raw type; the item goes straight into the field, not into the fragment's
            // arguments.
            CloudItemFragment fragment = new CloudItemFragment();
            fragment.item = item;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The item is restored before the adapter and onItemCreated use it.
            if (savedInstanceState != null) {
                restoreItem(savedInstanceState);
            }

            // 初始化
            adapter = new ItemAdapter();

            // 回调
            activity.onItemCreated(item);
        }

        protected void restoreItem(Bundle savedInstanceState) {
            // 取出上个参数
            item = savedInstanceState.<T>getParcelable(KEY_DIR);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Stored under KEY_DIR so restoreItem can read it back after re-creation.
            outState.putParcelable(KEY_DIR, item);
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onStart() {
            // Queued calls are replayed after onCreateView has set pullListView2, and before the
            // subclass's onItemStart runs.
            super.onStart();

            // 通知
            dispatchPendingCallbacks();

            // 回调
            activity.onItemStart(item);
        }

        @Override
        public void onResume() {
            super.onResume();

            // 回调
            activity.onItemResume(item);
        }

        @Override
        public void onPause() {
            super.onPause();

            // 回调
            activity.onItemPause(item);
        }

        @Override
        public void onStop() {
            super.onStop();

            // 回调
            activity.onItemStop(item);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = (CloudListAbsActivity<T>) activity;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflated without a parent; initListView runs before the callback, so the subclass
            // sees a list that is ready.
            rootView = (ViewGroup) inflater.inflate(R.layout.frag_cloud, null);
            initListView(rootView);

            // 回调
            activity.onItemViewCreated(item);

            return rootView;
        }

        private void dispatchPendingCallbacks() {
            // Each replay calls the public method again, which now takes the direct branch because
            // the view exists; then the flag is cleared. The order is pull-down, then pull-up,
            // then a plain notify.
            if (pendingRefresh) {
                finishPullDown();
                pendingRefresh = false;
            }

            if (pendingLoadMore) {
                finishPullUp();
                pendingLoadMore = false;
            }

            if (pendingNotify) {
                notifyDataChanged();
                pendingNotify = false;
            }
        }

        protected void initListView(View rootView) {
            pullListView2 = (FreePullListView) rootView.findViewById(R.id.list_view);
            listView = pullListView2.getRefreshableView();

            pullListView2.setOnRefreshListener(this);
            // Loading by pull-up gesture is off and loading on scroll is on; setScrollLoadEnabled
            // can change the second later.
            pullListView2.setPullLoadEnabled(false);
            pullListView2.setScrollLoadEnabled(true);
            pullListView2.setBackgroundColor(Color.parseColor("#ffffff"));

            // The adapter was created in onCreate, before the view, so it can be attached right
            // away.
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows shift the positions, so they are subtracted: with one header, tapping
            // the first data row gives position 1 and the activity receives 0.
            int headerCount = ((ListView) parent).getHeaderViewsCount();

            // 回调
            activity.onItemClicked(parent, position - headerCount, item);
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            activity.onPullDownRefresh(item);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            activity.onPullUpRefresh(item);
        }

        // ---------------- Item ListAdapter 包装类 -----------------
        public class ItemAdapter extends BaseAdapter {
            private ItemAdapter() {
            }

            @Override
            public int getCount() {
                // Each adapter method forwards to the activity hook with the fragment's current
                // item, so after setCurrentItem the list shows the new item on its next refresh.
                return activity.getItemCount(item);
            }

            @Override
            public Object getItem(int position) {
                return activity.getItem3(position, item);
            }

            @Override
            public long getItemId(int position) {
                return activity.getItemId3(position, item);
            }

            @Override
            public int getViewTypeCount() {
                return activity.getViewTypeCount3(item);
            }

            @Override
            public int getItemViewType(int position) {
                return activity.getItemViewType3(position, item);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return activity.getItemView(position, convertView, parent, item);
            }
        }
    }


//---------------------------------------------------------------------------------------
    public static class ViewHolder{
        public ImageView iconView;
        public TextView titleView;
        public TextView detailView;
    }

}
