/*
 * Shows a scrollable feed of moments with an optional category filter, pull-down refresh, paging,
 * resending of unsent moments, and comment and reply handling. Loader 2 reads the local cache.
 * When it finishes, it hands its rows to loader 3, which fetches from the server. The server
 * result replaces those cached rows in the shared lines list, which is sorted and then handed to
 * MomentAdapter. A single-thread executor runs privilege checks and single-row re-queries, and
 * those results come back on the UI thread. The pull gesture is drawn by a separate sliding and
 * spinning indicator, fed with positions from PtrFrameLayout, rather than by the library's own
 * header.
 */
package com.garsadex.pocket.moment.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.anim.AnimationEndListener;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.activity.adapter.MomentAdapter;
import com.garsadex.pocket.moment.activity.loaders.MomentBaseLoader;
import com.garsadex.pocket.moment.activity.loaders.MomentLineHelper;
import com.garsadex.pocket.moment.activity.loaders.MomentListLocalLoader;
import com.garsadex.pocket.moment.activity.loaders.MomentListNetLoader;
import com.garsadex.pocket.moment.pojo.MomentCategory;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.moment.vo.MomentLineVo;
import com.garsadex.pocket.moment.vo.MomentListResult;
import com.garsadex.pocket.moment.vo.MomentRequest;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.LoadSingleSelectActivity;
import com.garsadex.pocket.uin.common.SendStatusHolder;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.service.RegisterUtils;
import com.garsadex.procuratorate.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MomentMainActivity extends BaseCommentActivity implements LoaderManager.LoaderCallbacks<MomentListResult>, View.OnClickListener {
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private MomentAdapter adapter;
    /**
     * The adapter is constructed with this same list, so every add, remove or sort here must be
     * followed by notifyDataSetChanged for the rows to redraw.
     */
    private List<MomentLineVo> lines;

    /**
     * Null means the unfiltered feed. Refreshes then go through loader 2 (local cache first, then
     * network); a non-null value sends refreshes straight to loader 3.
     */
    private MomentCategory category;

    /**
     * Pixel height of 66dp, set in onCreate. It is both the furthest the refresh indicator slides
     * down and the pull distance past which a release starts a refresh.
     */
    private int headerHeight;

    /**
     * A moment waiting to be shown at the top of the feed on the next onResume. It is static, so
     * it is shared by every instance of the activity.
     */
    static MomentLineVo pendingLine;
    private PtrFrameLayout pullLayout;
    private FrameLayout freshContainer;
    private ProgressBar progressBar;
    private View headerView;
    private RelativeLayout filterContainer;
    private TextView noDataText;
    private ExecutorService executor;
    /**
     * Set when the scroll listener starts a next-page load. It is cleared when a network result
     * arrives, on pause, and on a category change, so that only one page request is in flight at a
     * time.
     */
    private boolean loadingMore;
    /**
     * Set when a network page comes back empty. It stops further paging until a pull refresh or a
     * category change resets it.
     */
    private boolean noMoreData;

    /**
     * Last pull position recorded while the finger is down, in pixels. On release,
     * updateHeaderOffset compares it with headerHeight to decide whether to refresh.
     */
    private int scrollOffset;

    private ImageWorker imageCache2;
    /**
     * Latched on release when the pull went past headerHeight; it keeps the refresh state until
     * the pull position returns to 0.
     */
    private boolean headerHidden;

    private View footerView;

    /**
     * True from triggerPullRefresh until finishRefreshAnimation runs, so repeated position
     * callbacks during one pull start only one load.
     */
    private boolean refreshing;

    private ImageView refreshIcon;

    ObjectAnimator refreshAnimator;

    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_moment);
        headerHeight = DensityUtils.dpToPx(getResources(), 66);
        lines = new ArrayList<>();
        executor = Executors.newSingleThreadExecutor();
        initImageCache();
        initRecyclerView();
        initTitleBar();
        initCommentLayout();
        initLoadersAndAnimation();


    }


    /**
     * Both loaders start with null arguments. Loader 2 then builds a default first-page request,
     * while loader 3 gets a null request and so adds nothing to the scroll-listener or filter
     * logic. The indicator slides down by headerHeight and starts spinning once it arrives,
     * showing the first load.
     */
    public void initLoadersAndAnimation() {
        getSupportLoaderManager().initLoader(2, null, this);
        getSupportLoaderManager().initLoader(3, null, this);

        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(freshContainer, "translationY", new float[]{0.0F, headerHeight});
        headerAnimator.setInterpolator(new LinearInterpolator());
        headerAnimator.start();
        headerAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                refreshAnimator.start();
            }
        });
    }

    /**
     * Keeps the base class's image loader for contact avatars and adds a second fetcher for moment
     * pictures. This one has no placeholder bitmap and no fade-in.
     */
    public void initImageCache() {
        super.initImageCache();
        imageCache2 = new ImageWorker2(this).imageFetcher;
        imageCache2.setLoadingBitmap((Bitmap) null);
        imageCache2.setImageFadeIn(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Right title item 0 is the add button; it is hidden whenever publishing is disabled.
        if (MomentService.isPublishDisabled()) {
            titleBar.dismissRightItem(0);
        } else {
            titleBar.showRightItem(0);
        }

        // A pending line is inserted only into the unfiltered feed. With a filter active it is
        // still cleared, so it will not appear until a later load returns it.
        if (pendingLine != null) {
            if (category == null) {
                MomentLineHelper.fillLine(MomentMainActivity.this, pendingLine);
                lines.add(0, pendingLine);
                resendLine(pendingLine);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            }
            pendingLine = null;
        }
    }


    /**
     * A positive serverId means the server already stored the moment, so no callback is
     * registered. Otherwise the send is tracked by local id: success re-queries the row through
     * updateSingleLine, and failure only flips the row's status to FAILURE so the adapter can show
     * retry and cancel.
     */
    public void resendLine(final MomentLineVo line) {
        //已经发送成功
        if (line.serverId > 0L) {
            AppLogger.info("MomentMainActivity", "注册发送中数据时发现数据已经发送成功:" + line);
        } else {
            AppLogger.info("MomentMainActivity", "注册发送中数据:" + line);
            RegisterUtils.sendWithCallback(line.id, ObjectKey.ObjectType.MOMENT, new RegisterUtils.RegisterCallback() {

                @Override
                public void onSuccess(int objectId) {
                    AppLogger.info("MomentMainActivity", " 发送成功 id:" + objectId);
                    updateSingleLine(line);
                }

                @Override
                public void onError(int objectId, int errorCode) {
                    AppLogger.info("MomentMainActivity", "发送失败 id:" + objectId + " errorcode:" + errorCode);
                    //只修改错误的状态
                    line.sendStatus = SendStatus.FAILURE;
                    adapter.notifyDataSetChanged();

                }

            });


        }
    }


    /**
     * Fetches the stored copy of a line off the UI thread and swaps it in on the UI thread. The
     * swap only happens if an equal entry is still in the list, so a row deleted meanwhile is not
     * brought back. Once the executor is shut down, calls are skipped.
     */
    public void updateSingleLine(final MomentLineVo line) {

        AppLogger.info("MomentMainActivity", " updateSingleData:" + line);
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    final Callback.CallbackInfo info = MomentService.queryLine(line.id);
                    if (info.data != null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                MomentLineVo vo = (MomentLineVo) info.data;
                                if (lines.contains(vo)) {
                                    MomentLineHelper.fillLine(MomentMainActivity.this, vo);
                                    // The fetched copy is placed at the position of the original
                                    // line object; the two are matched through equals.
                                    int index = lines.indexOf(line);
                                    lines.set(index, vo);
                                    adapter.notifyDataSetChanged();
                                    sortLines();
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    public void initTitleBar() {

        // Right item 0 is the add button (title_add) and right item 1 is the manager text. Item 1
        // stays hidden until the privilege check below allows it.
        titleBar = TitleBar.create(this, this, this, this,
                R.string.moment, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.title_add, TextView.class, R.string.manager);
        // The centre text is the name looked up for app id 69; it takes the place of the moment
        // string passed to create.
        titleBar.setCenterTextValue(AppCenterService.getAppName((short) 69));
        titleBar.hideBottomLine();
        titleBar.setLeftTextColor(1, Color.parseColor("#9D5F5F"));
        titleBar.hideRightItem(1);
        View title=titleBar.getCenterView();
        if(title!=null){
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // The privilege lookup runs on the executor, and the UI is then updated through
        // runOnUiThread. A user with the management privilege gets the manager button, and the
        // adapter is allowed to delete any moment.
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean hasPrivilege = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_MONMENT);
                    AppLogger.info("MomentMainActivity", "查询是否显示管理员:" + hasPrivilege
                            + "  类型：ManagePrivilegeType.PRVLG_MNG_MONMENT");
                    MomentMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hasPrivilege) {
                                adapter.setCanDeleteAll(true);
                                titleBar.showRightItem(1);
                            } else {
                                titleBar.hideRightItem(1);
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // shutdownNow stops queued re-queries; the isShutdown checks elsewhere prevent new
            // tasks from being submitted after this point.
            executor.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Drops the footer of an adapter left from an earlier setup. */
    private void removeFooterView() {
        if (adapter != null) {
            adapter.removeFooterView();
        }
    }

    public void initRecyclerView() {
        // Only relevant when this is called with an existing adapter; on the first call from
        // onCreate the adapter is still null.
        removeFooterView();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });





        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ListDividerDecoration itemDecoration = new ListDividerDecoration(this);
        itemDecoration.setDividerResource(R.drawable.moment_divider);

        recyclerView.addItemDecoration(itemDecoration);
        // The adapter shares the lines list and gets the avatar and picture loaders. Its retry and
        // cancel callbacks, defined below, resend or delete a failed row.
        adapter = new MomentAdapter(this, lines);
        adapter.setContactImageLoader(imageCache);
        adapter.setPictureImageLoader(imageCache2);
        adapter.setUinCallback(new SendStatusHolder.SendStatusListener() {
            @Override
            public void onRetry(Object item) {
                retrySend((MomentLineVo) item);
            }

            @Override
            public void onCancel(Object item) {
                confirmDelete((MomentLineVo) item);
            }

            // The resend request is made first. Only when the service reports no error is the row
            // set back to SENDING and registered again through resendLine, so a failed request
            // leaves the FAILURE status visible.
            public void retrySend(final MomentLineVo line) {
                if (line != null) {
                    AppLogger.info("MomentMainActivity", "重发:" + line);
                    MomentService.resendMoment(line.id, new Callback() {

                        @Override
                        public <T> void deliver(final Callback.CallbackInfo<T> resultInfo) {

                            MomentMainActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (!resultInfo.error) {

                                        line.sendStatus = SendStatus.SENDING;
                                        resendLine(line);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                }

            }

            // Deletion needs the user's confirmation; the row leaves the list only after
            // deleteLine's server call succeeds.
            public void confirmDelete(final MomentLineVo line) {
                if (line != null) {
                    AppLogger.info("MomentMainActivity", "删除:" + line);
                    ConfirmDialog.show(MomentMainActivity.this, R.string.if_delete_this_content, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            deleteLine(line);

                        }
                    });
                }

            }
        });
        // The header holds the filter bar, the progress bar and the no-data text. It must be
        // inflated before initHeaderViews looks those views up.
        headerView = LayoutInflater.from(this).inflate(R.layout.view_moment_header, null, false);
        initHeaderViews();
        adapter.setHeaderView(headerView);
        adapter.setActionListener(this);
        // The footer is inflated against recyclerView so its layout params resolve, and it stays
        // hidden until a next-page load shows it.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_moment, recyclerView, false);
        adapter.setFooterView(footerView);
        footerView.setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        // This replaces the touch listener set earlier, since a view keeps only one. Any touch
        // closes an open comment box and the comment input; returning false lets the list still
        // scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (adapter != null) {
                    adapter.hideOpenCommentContainer();
                }
                hideCommentLayout();
                return false;
            }
        });

        // Any change in scroll state also closes the open comment box and the input.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (adapter != null) {
                    adapter.hideOpenCommentContainer();
                }
                hideCommentLayout();

            }

        });
        pullLayout = (PtrFrameLayout) findViewById(R.id.pull_layout);
        // The library header is a blank 49dp view that only gives the pull its height. What the
        // user sees is freshContainer, moved by updateHeaderOffset.
        View tempView = new View(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getResources(), 49));
        tempView.setLayoutParams(params);
        this.pullLayout.setHeaderView(tempView);
        pullLayout.setResistance(1.7f);
        pullLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        pullLayout.setDurationToClose(200);
        pullLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the library waits for release before refreshing. Keeping the
        // header during refresh leaves space for the spinning icon.
        pullLayout.setPullToRefresh(false);
        pullLayout.setLoadingMinTime(0);
        pullLayout.setKeepHeaderWhenRefresh(true);
        pullLayout.addPtrUIHandler(new in.srain.cube.views.ptr.PtrUIHandler() {

            @Override
            public void onUIReset(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {

            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, in.srain.cube.views.ptr.indicator.PtrIndicator ptrIndicator) {
                // Forwards the previous and current pull positions, plus whether the finger is
                // still down, so the custom indicator can follow the gesture.
                updateHeaderOffset(ptrIndicator.getLastPosY(), ptrIndicator.getCurrentPosY(), ptrIndicator.isUnderTouch());
            }
        });
        pullLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean res = false;
                // Below API 14 the list can be pulled only while item 0 is visible with its top
                // exactly at 0. Newer versions use the library's default scroll check.
                if (Build.VERSION.SDK_INT < 14) {
                    if (layoutManager.findFirstVisibleItemPosition() == 0) {
                        int top = layoutManager.findViewByPosition(0).getTop();
                        res= (top == 0);
                   }
                } else {
                    res = in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }

                return res;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pullLayout.refreshComplete();
            }
        });
        freshContainer = (FrameLayout) findViewById(R.id.fresh_container);
        refreshIcon = (ImageView) findViewById(R.id.img_fresh_tag);
        refreshIcon.setScaleType(ImageView.ScaleType.CENTER);

        // One full turn per second, repeating until cancel; it marks a load in progress.
        refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", new float[]{0f, 360f});
        // repeat forever
        refreshAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        refreshAnimator.setInterpolator(new LinearInterpolator());
        refreshAnimator.setDuration(1000L);

    }

    /**
     * The row is removed only after the server confirms the delete, and the removal runs on the UI
     * thread because the callback may arrive elsewhere.
     */
    public void deleteLine(final MomentLineVo line) {

        MomentService.deleteMoment(line.id, new Callback() {

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> resultInfo) {

                MomentMainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!resultInfo.error) {
                            lines.remove(line);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onLayoutOffset(int position, int fromY, int toY) {
        layoutManager.scrollToPositionWithOffset(position,-(toY-fromY));
    }

    @Override
    public void onRefreshChanged(boolean changed) {
        adapter.setCanDeleteAll(changed);
    }

    /**
     * Looks up the header views used by the filter flow: the filter bar opens the category picker,
     * and the container, no-data text and progress bar show the state of a filtered load.
     */
    public void initHeaderViews() {
        RelativeLayout filter = (RelativeLayout) headerView.findViewById(R.id.relative_filter);
        filter.setOnClickListener(this);
        filterContainer = (RelativeLayout) headerView.findViewById(R.id.relative_filter_container);

        noDataText = (TextView) headerView.findViewById(R.id.txt_no_data);
        progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
    }

    @Override
    public boolean isAdjustToKeyboard() {
        return true;
    }

    @Override
    public void onScrollBy(int xOffset, int yOffset) {
       recyclerView.scrollBy(xOffset, yOffset);
    }

    /**
     * While the finger is down, the indicator follows the pull. It is capped at headerHeight and
     * turns 20 degrees per callback: forward when moving down, backward when moving up. After
     * release, if the last pull exceeded headerHeight, a refresh starts and the icon spins until
     * the position returns to 0; otherwise the spin stops and the indicator tracks the position
     * back up. Example: with headerHeight 132px, a 200px pull stops the indicator at 132px, and
     * release starts a refresh.
     */
    public void updateHeaderOffset(int currentOffset, int nextOffset, boolean fromScroll) {

        if (fromScroll) {
            scrollOffset = nextOffset;
        }
        // Caps the indicator's travel; scrollOffset above keeps the uncapped value for the release
        // check.
        nextOffset = nextOffset > headerHeight ? headerHeight : nextOffset;

        if (fromScroll) {
            com.nineoldandroids.view.ViewHelper.setRotation(refreshIcon, com.nineoldandroids.view.ViewHelper.getRotation(refreshIcon) + ((currentOffset <= scrollOffset ? 20 : -20)));
            com.nineoldandroids.view.ViewHelper.setTranslationY(freshContainer, nextOffset);

        } else {
            if (scrollOffset > headerHeight) {
                // scrollOffset is reset so the next position callback after release does not latch
                // again; the latch itself lasts until the position is 0.
                headerHidden = true;
                scrollOffset = 0;
            }

            if (headerHidden) {
                if (!refreshAnimator.isRunning()) {
                    refreshAnimator.start();
                }
                if (!refreshing) {

                    triggerPullRefresh();
                }
                if (nextOffset == 0) {
                    headerHidden = false;
                }

            } else {
                if (refreshAnimator.isRunning()) {
                    refreshAnimator.cancel();
                }
                com.nineoldandroids.view.ViewHelper.setRotation(refreshIcon, com.nineoldandroids.view.ViewHelper.getRotation(refreshIcon) + ((currentOffset <= scrollOffset ? 20 : -20)));
                com.nineoldandroids.view.ViewHelper.setTranslationY(freshContainer, nextOffset);


            }
        }


    }

    /**
     * Slides the indicator down by headerHeight, then spins the icon and runs the callback. This
     * is used when the filter returns to "all", so the reload starts only once the indicator is in
     * place.
     */
    public void animateHeaderOut(final AnimationCallback callback) {
        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(freshContainer, "translationY", new float[]{0.0F, headerHeight});
        headerAnimator.setInterpolator(new LinearInterpolator());
        headerAnimator.start();
        headerAnimator.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                refreshAnimator.start();
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
    }

    /**
     * Resets paging, reattaches the footer and hides it again, then builds a first-page request of
     * 10 with refresh set. Refresh makes the local-result handler clear the list before merging.
     * The loader restart is delayed 500ms.
     */
    public void triggerPullRefresh() {
        noMoreData = false;
        refreshing = true;
        footerView.setVisibility(View.VISIBLE);
        adapter.setFooterView(footerView);
        footerView.setVisibility(View.GONE);


        Log.i("MomentMainActivity", "触发下拉刷新。");
        final Bundle bundle = new Bundle();
        MomentRequest momentRequest = new MomentRequest();
        momentRequest.refresh = true;
        momentRequest.count = 10;
        momentRequest.fromId = 0L;
        if (category != null) {
            // The "my send" choice becomes the onlyMine flag instead of a category name. Any
            // active filter also sets filtered, which makes the network handler replace the list
            // instead of merging into it.
            if (getString(R.string.my_send).equals(category.category)) {
                momentRequest.onlyMine = true;
            } else {
                momentRequest.category = category.category;
            }
            momentRequest.filtered = true;

        }
        bundle.putParcelable("params", momentRequest);
        AppLogger.info("MomentMainActivity", "下拉刷新数据.");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The unfiltered feed goes through loader 2, which later chains into loader 3; a
                // filtered feed asks the network loader directly.
                if (category == null) {
                    getSupportLoaderManager().restartLoader(2, bundle, MomentMainActivity.this);
                } else {
                    getSupportLoaderManager().restartLoader(3, bundle, MomentMainActivity.this);
                }

            }
        }, 500);


    }


    /**
     * Requests the next 10 rows starting after the last line's serverId. Since the list is kept
     * sorted, that is the last row in display order; with an empty list fromId keeps the request's
     * default. The request has no filtered flag, so the network result is merged into the list,
     * not used to replace it.
     */
    public void loadNextPage() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
        AppLogger.info("MomentMainActivity", "分页加载");
        MomentRequest momentRequest = new MomentRequest();
        momentRequest.count = 10;
        if (CollectionUtils.isNotEmpty(lines)) {
            momentRequest.fromId = lines.get(lines.size() - 1).serverId;
        }
        if (category != null) {
            if (getString(R.string.my_send).equals(category.category)) {
                momentRequest.onlyMine = true;
                // For "my send" the category is set to empty so the loader filters by author only.
                momentRequest.category = "";
            } else {
                momentRequest.category = category.category;
            }

        }

        final Bundle bundle = new Bundle();
        bundle.putParcelable("params", momentRequest);
        if (lines == null) {
            lines = new ArrayList<MomentLineVo>();
        }
        // With fewer than 10 lines the load is delayed 500ms, which keeps the footer on screen
        // briefly before a short page returns.
        if (lines.size() >= 10) {
            if (category == null) {
                getSupportLoaderManager().restartLoader(2, bundle, this);
            } else {
                getSupportLoaderManager().restartLoader(3, bundle, this);
            }

        } else {


            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (category == null) {
                        getSupportLoaderManager().restartLoader(2, bundle, MomentMainActivity.this);
                    } else {
                        getSupportLoaderManager().restartLoader(3, bundle, MomentMainActivity.this);
                    }

                }
            }, 500);

        }
    }


    /**
     * After 500ms, unless the activity is finishing, clears the refreshing flag, stops the spin
     * and slides the indicator up by headerHeight if it is still below its resting place.
     */
    public void finishRefreshAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!MomentMainActivity.this.isFinishing()) {
                    refreshing = false;
                    refreshAnimator.cancel();
                    float translateY = com.nineoldandroids.view.ViewHelper.getTranslationY(freshContainer);
                    Log.i("MomentMainActivity", "translateY:" + translateY);
                    if (translateY > 0) {
                        ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(freshContainer, "translationY", new float[]{-headerHeight});
                        headerAnimator.start();
                    }
                }


            }
        }, 500);

    }

    @Override
    public void onClick(View v) {
        // Request code 17 returns the picked category to onActivityResult. Request code 18 goes
        // with the new-moment screen, whose result this class does not handle.
        switch (v.getId()) {
            case R.id.view_title_left:
                // 返回
                finish();
                break;
            case R.id.relative_filter:
                // The current category is passed in so the picker can show it as selected;
                // CategoryPickerCallback supplies the list.
                AppRouter.SelectIntents.startLoadSingleSelect(MomentMainActivity.this, getString(R.string.choose_tag), null,
                        null, new CategoryPickerCallback(), 0, category, AppRouter.SelectIntents.ButtonType.TEXT_VIEW, R.string.cancel, false, null, 0, 0, null, true, false, 17);
                ActivityUtils.applyTransition(this);
                break;
            case R.id.view_title_right:
                AppRouter.MomentIntents.startMomentNew(this, 18);
                break;
            case R.id.view_title_right2:
                AppRouter.MomentIntents.startMomentManagement(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void resetCommentState() {
        adapter.hideOpenCommentContainer();
    }

    @Override
    public void onReplySent() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentContainerClick(View v, MomentLineVo line) {
        Log.i("MomentMainActivity", "position:" + recyclerView.getChildAdapterPosition(v));

        super.onCommentContainerClick(v, line);
    }

    @Override
    public void onReplyClick(MomentLineVo line, ReplyLineVo reply) {

        int index = lines.indexOf(line);
        if (index != -1) {
            MomentLineVo item = lines.get(index);
            if (item.replies == null) {
                item.replies = new ArrayList<ReplyLineVo>();
            }
            item.replies.remove(reply);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public Loader<MomentListResult> onCreateLoader(int id, Bundle args) {
        Log.i("MomentMainActivity", "onCreateLoader:" + id);

        MomentBaseLoader loader = null;
        switch (id) {
            case 2:
                MomentRequest request = null;
                if (args != null) {
                    Parcelable parcelable = args.getParcelable("params");
                    if (parcelable instanceof MomentRequest) {
                        request = (MomentRequest) parcelable;
                    }
                }
                if (request == null) {
                    request = new MomentRequest();
                    request.fromId = 0L;
                    request.count = 10;
                    if (category != null) {
                        request.category = category.category;
                    }
                }
                loader = new MomentListLocalLoader(MomentMainActivity.this, request);

                break;
            case 3:

                MomentRequest momentRequest = null;
                if (args != null) {
                    momentRequest = (MomentRequest) args.getParcelable("params");
                }
                loader = new MomentListNetLoader(MomentMainActivity.this, momentRequest);
                break;
        }
        return loader;
    }


    /**
     * Both loaders' results arrive here, and control passes from one to the next. The local result
     * is shown at once, then handed to loader 3 with the same request. The network result then
     * replaces the cached rows, and each loader is destroyed once it is handled so the next
     * restart creates it fresh.
     */
    public void onLoadFinished(final Loader<MomentListResult> loader, final MomentListResult result) {
        Log.i("MomentMainActivity", "onLoadFinished:" + (result == null ? "" : result.list));
        switch (loader.getId()) {
            case 2:
                if (result == null) {
                    showToast("本地查询失败.");
                } else {


                    MomentRequest request = ((MomentListLocalLoader) loader).request;
                    // A pull refresh starts from an empty list, so rows no longer on the server do
                    // not linger.
                    if (request.refresh) {
                        lines.clear();
                    }
                    // Local rows are merged only for a first-page request. removeAll followed by
                    // addAll replaces any equal rows with the new objects instead of duplicating
                    // them.
                    if (request.fromId == 0L) {
                        lines.removeAll(result.list);
                        lines.addAll(result.list);
                    }
                    sortLines();
                    adapter.notifyDataSetChanged();
                    // The same request object carries the local rows into loader 3, so the network
                    // handler knows which rows came from the cache and can remove them.
                    request.localLines = result.list;
                    logLocalResult(loader, result);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("params", request);
                    getSupportLoaderManager().destroyLoader(2);
                    getSupportLoaderManager().restartLoader(3, bundle, this);

                }
                break;
            case 3:
                // A null network result is ignored and the loader is left in place.
                if (result != null) {
                    finishRefreshAnimation();
                    ProgressDialogUtils.dismissProgress();
                    final MomentListNetLoader netLoader = (MomentListNetLoader) loader;
                    logNetResult(loader, result);
                    loadingMore = false;
                    if (result.error) {
                        showCenterToast(new ErrorMessages().getErrorMessage(MomentMainActivity.this, result.errorCode));
                        footerView.setVisibility(View.GONE);
                        // A failed first page of a filtered load shows a tap-to-retry message in
                        // the header. Any other failure puts the cached rows back so the feed is
                        // not left empty.
                        if (netLoader.request != null && netLoader.request.filtered && netLoader.request.fromId == 0L) {
                            noDataText.setText(R.string.touch_the_screen_to_retry);
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Retries with the same onlyMine choice as the failed request.
                                    reloadCategory(netLoader.request.onlyMine);
                                }
                            });
                            progressBar.setVisibility(View.GONE);
                        } else if (netLoader.request != null) {
                            if (netLoader.request.localLines == null) {
                                netLoader.request.localLines = new ArrayList<MomentLineVo>();
                            }
                            lines.removeAll(netLoader.request.localLines);
                            lines.addAll(netLoader.request.localLines);
                            sortLines();
                            adapter.notifyDataSetChanged();
                        }


                    } else {
                        // An empty page ends paging; it also drives the filter header below.
                        if (!CollectionUtils.isNotEmpty(result.list)) {
                            noMoreData = true;
                            adapter.showNoMoreData();
                        }


                        // Filtered results replace the whole list. On the first page, the filter
                        // header with the no-data text stays visible only when nothing came back.
                        if (netLoader.request != null && netLoader.request.filtered) {
                            lines.clear();
                            if (netLoader.request.fromId == 0L) {
                                progressBar.setVisibility(View.GONE);
                                if (CollectionUtils.isNotEmpty(result.list)) {
                                    filterContainer.setVisibility(View.GONE);
                                } else {
                                    filterContainer.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                        List<MomentLineVo> addons = null;
                        if (netLoader.request != null) {
                            addons = netLoader.request.localLines;
                            if (addons == null) {
                                addons = new ArrayList<MomentLineVo>();
                            }
                            // Cached rows are removed before the server rows are added, so a
                            // cached row missing from the server result disappears.
                            lines.removeAll(addons);
                        }

                        // Rows the server still marks as SENDING get a send callback registered,
                        // so their status updates when the send completes.
                        for (MomentLineVo line : result.list) {
                            if (line.sendStatus == SendStatus.SENDING) {
                                resendLine(line);
                            }
                        }

                        lines.removeAll(result.list);
                        lines.addAll(result.list);
                        sortLines();
                        adapter.notifyDataSetChanged();


                    }
                    // Paging starts only after a first page that left rows on screen.
                    if (netLoader.request != null && netLoader.request.fromId == 0L && CollectionUtils.isNotEmpty(lines)) {
                        recyclerView.addOnScrollListener(scrollListener);
                    }
                    getSupportLoaderManager().destroyLoader(3);
                }

                break;
        }
    }

    public void logLocalResult(Loader<MomentListResult> loader, MomentListResult result) {
        try {
            MomentListLocalLoader netLoader = (MomentListLocalLoader) loader;
            if (netLoader.request != null) {
                AppLogger.info("MomentMainActivity", "local数据返回 request:" + netLoader.request + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logNetResult(Loader<MomentListResult> loader, MomentListResult result) {
        try {
            MomentListNetLoader netLoader = (MomentListNetLoader) loader;
            if (netLoader.request != null) {
                AppLogger.info("MomentMainActivity", "net数据返回 request:" + netLoader.request + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a next-page load when the last adapter item, which includes header and footer,
     * becomes visible. The flags make sure only one load runs and that paging stops after an empty
     * page.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (layoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1)) {
                if (!loadingMore && !noMoreData) {
                    loadingMore = true;
                    loadNextPage();
                }

            }

        }
    };

    /**
     * Sorts by the elements' natural ordering. Any exception is logged with its stack trace
     * instead of being thrown to the caller.
     */
    public void sortLines() {

        try {
            Collections.sort(lines);
        } catch (Exception e) {
            AppLogger.info("MomentMainActivity", "排序异常." + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }


    @Override
    public void onLoaderReset(Loader<MomentListResult> loader) {
        if (loader instanceof MomentListNetLoader) {
            ((MomentListNetLoader) loader).request = null;
        }
    }

    @Override
    public void onDeleteMoment(MomentLineVo vo) {
        lines.remove(vo);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 17) {
            Object target = data.getSerializableExtra("extra_selected_item");
            loadingMore = false;
            noMoreData = false;
            if (target instanceof MomentCategory) {
                category = (MomentCategory) target;
                getSupportLoaderManager().destroyLoader(2);
                getSupportLoaderManager().destroyLoader(3);
                lines.clear();
                footerView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                if (getString(R.string.all_second).equals(category.category)) {
                    category = null;
                    animateHeaderOut(new AnimationCallback() {
                        @Override
                        public void onAnimationEnd() {
                            // Null arguments let onCreateLoader build its default unfiltered
                            // first-page request.
                            getSupportLoaderManager().restartLoader(2, null, MomentMainActivity.this);
                        }
                    });

                    filterContainer.setVisibility(View.GONE);


                } else {
                    if (getString(R.string.my_send).equals(category.category)) {

                        reloadCategory(true);

                    } else {
                        reloadCategory(false);

                    }
                }
            }
        }
    }

    /**
     * Skips the cache and asks the network for the first filtered page. The header shows the
     * progress bar and hides the no-data text, whose text is reset from the retry prompt to the
     * empty-content message.
     */
    public void reloadCategory(boolean justMine) {

        getSupportLoaderManager().destroyLoader(2);
        getSupportLoaderManager().restartLoader(3, buildRequestBundle(justMine), MomentMainActivity.this);
        filterContainer.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        noDataText.setText(R.string.no_content);
        progressBar.setVisibility(View.VISIBLE);


    }

    @Override
    protected void onPause() {
        super.onPause();
        getSupportLoaderManager().destroyLoader(3);
        loadingMore = false;
        finishRefreshAnimation();
    }

    /**
     * Builds a first-page filtered request of 10 rows. It keeps the current category name even
     * when onlyMine is set.
     */
    public Bundle buildRequestBundle(boolean justMine) {
        Bundle bundle = new Bundle();
        MomentRequest request = new MomentRequest();
        if (category != null) {
            request.category = category.category;
        }
        request.filtered = true;
        request.fromId = 0L;
        request.count = 10;
        request.onlyMine = justMine;
        bundle.putParcelable("params", request);
        return bundle;
    }

    /**
     * Supplies the picker's choices: the loaded categories with "all" and then "my send" inserted
     * at the front. For example, loaded [A, B] become [all, my send, A, B]. The picker's
     * completion callback is reported as load started, and a service error is passed on with its
     * code.
     */
    public static class CategoryPickerCallback implements LoadSingleSelectActivity.DataLoader {

        @Override
        public void load(final LoadSingleSelectActivity.LoadCallback callback) {
            MomentService.loadCategories(false, new CompletionCallback() {

                @Override
                public void onComplete() {
                    callback.onLoadStarted();
                }

                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> resultInfo) {
                    if (resultInfo.error) {
                        callback.onLoadFailed(resultInfo.errorCode);
                    } else {
                        // The raw cast treats every element as a MomentCategory; the copy makes
                        // the list hold Serializable items for the picker.
                        List<T> results = resultInfo.dataList;


                        ArrayList<Serializable> momentCategories = new ArrayList<Serializable>();
                        for (MomentCategory moment : (List<MomentCategory>) (List) results) {

                            momentCategories.add(moment);
                        }

                        MomentCategory justMe = new MomentCategory();
                        justMe.category = MoaApplication.getInstance2().getResources().getString(R.string.my_send);

                        momentCategories.add(0, justMe);
                        MomentCategory all = new MomentCategory();
                        all.category = MoaApplication.getInstance2().getResources().getString(R.string.all_second);
                        momentCategories.add(0, all);
                        callback.onDataLoaded(momentCategories);
                    }
                }
            });
        }

        @Override
        public void retry(LoadSingleSelectActivity.LoadCallback callback) {

        }

        @Override
        public void cancel() {
        }
    }

    /**
     * Callback run by animateHeaderOut once the indicator has slid down.
     */
    public static interface AnimationCallback {
        public void onAnimationEnd();
    }
}
