/*
 * Shows the invite-a-friend page: a header with the reward amount and a highlighted summary, a
 * grid of share targets, and a title bar that fades in as the page scrolls. onCreate builds the
 * title bars and the grid, then loadRecommendConfig reads the cached RecommendInfo on a background
 * executor and validates it with checkConfigure. It then hands over to the UI thread, which draws
 * the data and calls requestRecommendInfo. That request retries every two seconds on error and
 * replaces recommendInfo when the server's version is higher. Each share handler looks up the
 * RecommendUrlInfo for its channel in recommendInfo and does nothing when there is none.
 */
package com.garsadex.pocket.roster.activity.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.reply.callback2.RecommendCacheLoader;
import com.garsadex.pocket.roster.activity.recommend.RecommendUrlInfo.RecommendWay;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.share.QQShareUtils;
import com.garsadex.pocket.share.WeChatShareUtils;
import com.garsadex.pocket.share.WeiboShareUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseNoStatusActivity;
import com.garsadex.pocket.uin.common.MoaScrollView;
import com.garsadex.pocket.uin.common.PaintTextView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecommendActivity extends BaseNoStatusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    // 每行 grid 列数
    public static final int rowColumns = MoaApplication.getInstance2().getResources()
            .getInteger(R.integer.recommend_row_columns);
    private RelativeLayout medalFrame;

    private MoaScrollView scrollView;
    /**
     * Scroll distance in pixels (22 dp) over which the solid title bar fades from transparent to
     * opaque white; set in onCreate.
     */
    private int scrollThreshold;

    private PaintTextView rewardText; // 赏金额数
    private TextView briefText; // 赏金概述
    /**
     * Server reply from requestRecommendInfo. It stays null until the first successful fetch,
     * which keeps the progress bar shown and the reward amount hidden.
     */
    private RecommendGetResult recommendStatus;
    /**
     * Share texts and links. The background task in loadRecommendConfig writes it first; a newer
     * server copy may then replace it. refreshView and every share handler read it.
     */
    private RecommendInfo recommendInfo;

    private ProgressBar progressBar;

    /**
     * Transparent bar with white icons drawn over the header. It is shown while the page sits at
     * the top, and titleBar takes over once the page scrolls.
     */
    private TitleBar rewardTitleBar;
    /**
     * View under the translucent status bar that takes titleBar's background color; it is sized to
     * the status bar height on KitKat and later.
     */
    private View statusBarPlaceholder;

    private QQShareUtils qqShare;
    private WeChatShareUtils wechatShare;
    private WeiboShareUtils blogShare;

    private Gson gson6;

    /**
     * Main-thread handler that delays retries of requestRecommendInfo.
     */
    private Handler handler;

    /**
     * Runs the cache load of loadRecommendConfig off the UI thread; it is shut down in finish.
     */
    private ExecutorService executor;

    /**
     * 生命周期函数：初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        qqShare = new QQShareUtils(this); // 分享到qq空间、qq好友
        wechatShare = new WeChatShareUtils(this);// 分享微信、朋友圈
        gson6 = new Gson();
        scrollThreshold = (int) DensityUtils.dpToPx(getResources(), 22); // 标题栏颜色渐变高度阀值

        initStatusBar();
        initTitleBars();
        initShareButtons();
        medalFrame = (RelativeLayout) findViewById(R.id.frame_medal);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The header is half the screen width tall and slightly wider than the screen.
        medalFrame.getLayoutParams().height = dm.widthPixels / 2;
        medalFrame.getLayoutParams().width = dm.widthPixels + 5;
        // The executor and handler are created before loadRecommendConfig runs, because its task
        // and the retry path use them.
        executor = Executors.newCachedThreadPool();
        scrollView = (MoaScrollView) findViewById(R.id.scrollview);
        handler = new Handler();
        loadRecommendConfig();
        scrollView.setOnScrollChangeListener(new MoaScrollView.ScrollListener() {
            @Override
            public void onScroll(int scrollX, int scrollY, int oldX, int oldY) {
                // Skips only the call where both the new and the old vertical position are 0.
                if (scrollY != oldY || oldY != 0) {
                    // Any downward scroll hides the transparent reward bar and shows the solid
                    // titleBar with its status-bar placeholder. Back at the top, the reward bar
                    // and the base status bar view return.
                    if (scrollY > 0) {
                        titleBar.showTitleLayout();
                        titleBar.hideBottomLine();
                        statusBarPlaceholder.setVisibility(View.VISIBLE);
                        statusBarView.setVisibility(View.INVISIBLE);
                        rewardTitleBar.invisibleTitleLayout();

                        // Alpha is updated only within the first scrollThreshold pixels; for
                        // example, with a 44 px threshold, scrollY 11 gives a ratio of 0.25.
                        if (scrollY <= scrollThreshold) {
                            updateTitleAlpha((double) scrollY / (double) scrollThreshold);
                        }
                    } else {
                        rewardTitleBar.showTitleLayout();
                        statusBarView.setVisibility(View.VISIBLE);
                        statusBarPlaceholder.setVisibility(View.INVISIBLE);
                        titleBar.invisibleTitleLayout();
                    }
                }

            }
        });

        markPageOpened();

    }

    /**
     * Stores true under the key "recommend" plus the current contact's server id to record that
     * this page was opened. Nothing is stored when there is no current contact.
     */
    public void markPageOpened() {
        PreferenceStore store = MoaApplication.getInstance2().getKvStore();
        Contact c = MoaApplication.getInstance2().getCurrentContact();
        if (c != null) {
            String key = c.serverId + "";
            store.putBoolean("recommend" + key, true);
        }
    }

    @Override
    public boolean hasStatusBar() {
        return false;
    }

    /**
     * Turns a ratio in 0..1 into white with alpha 255 × ratio in the top byte; for example, 0.5
     * gives alpha 127 and color 0x7FFFFFFF. The color goes to both titleBar and the placeholder so
     * they match. The bottom line appears only when the ratio is exactly 1.
     */
    public void updateTitleAlpha(double raio) {
        // 白色背景，透明度随滚动比例变化
        int alpha = (int) (255 * raio);
        int color = 0xffffff + (alpha << 24);
        titleBar.setBackgroundColor2(color);
        statusBarPlaceholder.setBackgroundColor(color);
        if (raio == 1) {
            titleBar.showBottomLine();
        }
    }

    public void initTitleBars() {
        // Transparent bar with a white back icon and white "reward detail" text; the catch blocks
        // ignore failures while recoloring its views.
        rewardTitleBar = TitleBar.create(this, this, this, this, R.string.recommend_to_friend, this,
                ImageButton.class, R.drawable.new_back_btn_white, TitleBar.LEFT_MARKER, TextView.class, R.string.reward_detail);
        rewardTitleBar.setBackgroundColor2(Color.parseColor("#00ffffff"));
        rewardTitleBar.hideBottomLine();
        try {
            View cview = rewardTitleBar.getCenterView();
            if (cview instanceof TextView) {
                ((TextView) cview).setTextColor(Color.parseColor("#ffffff"));
            }
            View rightView = rewardTitleBar.getRightView(0);
            if (rightView instanceof TextView) {
                ((TextView) rightView).setTextColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
        } catch (Error e) {
        }

        // Click handler for the solid titleBar, repeating the title cases of onClick. Back closes
        // the page; once recommendInfo is loaded, the right text opens RewardDetailActivity with
        // the explain list as JSON under "json".
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.view_title_left:
                    RecommendActivity.this.finish();
                    break;
                case R.id.view_title_right:
                    if (recommendInfo != null) {
                        List<RecommendExplainInfo> impl = recommendInfo.getExplainInfo();
                        Intent intent = new Intent(RecommendActivity.this, RewardDetailActivity.class);
                        intent.putExtra("json", gson6.toJson(impl));
                        RecommendActivity.this.startActivity(intent);
                    }
                    break;
                default:
                    break;
                }

            }
        };

        int containerId = R.id.title_container_place;
        Object[] rightModule = new Object[] { ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER, TextView.class, R.string.reward_detail };
        // Placed in title_container_place with the dark back icon and kept hidden until the page
        // scrolls.
        titleBar = TitleBar.create(this, this, this, this, containerId, R.string.recommend_to_friend,
                listener, rightModule);
        titleBar.hideTitleLayout();

        statusBarPlaceholder = findViewById(R.id.statusBarBackground_place);
        statusBarPlaceholder.setVisibility(View.GONE);

        // On KitKat and later the window draws under a translucent status bar, so the placeholder
        // gets the status bar height to keep titleBar below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = getStatusBarHeight();

            if (statusBarPlaceholder != null) {
                ViewGroup.LayoutParams lp = statusBarPlaceholder.getLayoutParams();
                lp.height = statusHeight;
            }
        }
    }

    /**
     * Fills the share grid in a fixed order while keeping a running cell index. Face-to-face and
     * SMS always take the first two cells, each enabled channel takes the next one, and a blank
     * filler cell follows the last. Disabled channels are hidden with GONE and their grid position
     * is cleared, so the remaining cells pack without gaps.
     */
    public void initShareButtons() {
        // 面对面扫码
        View faceRecommend = findViewById(R.id.ftf_scan_recommend);
        setShareItem(faceRecommend, R.drawable.ftf_recommend, R.string.ftf_scan_recommend);
        faceRecommend.setOnClickListener(this);
        int row = placeInGrid(0, 4, faceRecommend);

        // 短信
        View sms = findViewById(R.id.message_recommend);
        setShareItem(sms, R.drawable.message_recommend, R.string.message_recommend);
        sms.setOnClickListener(this);
        row = placeInGrid(row, 4, sms);

        // 朋友圈
        View f2f = findViewById(R.id.statement_recommend);
        if (AppConstants2.momentsShareEnabled) {
            setShareItem(f2f, R.drawable.statement_recommend, R.string.statement_recommend);
            f2f.setOnClickListener(this);
            row = placeInGrid(row, 4, f2f);
        } else {
            resetGridPosition(f2f);
            f2f.setVisibility(View.GONE);
        }

        // 微信
        View wechat = findViewById(R.id.wechat_recommend);
        if (AppConstants2.wechatShareEnabled) {
            setShareItem(wechat, R.drawable.wechat_recommend, R.string.wechat_recommend);
            wechat.setOnClickListener(this);
            row = placeInGrid(row, 4, wechat);
        } else {
            resetGridPosition(wechat);
            wechat.setVisibility(View.GONE);
        }

        // qq
        View qq = findViewById(R.id.qq_recommend);
        if (AppConstants2.qqShareEnabled) {
            setShareItem(qq, R.drawable.qq_recommend, R.string.qq_recommend);
            qq.setOnClickListener(this);
            row = placeInGrid(row, 4, qq);
        } else {
            resetGridPosition(qq);
            qq.setVisibility(View.GONE);
        }

        // qq空间
        View qzone = findViewById(R.id.qzone_recommend);
        if (AppConstants2.qzoneShareEnabled) {
            setShareItem(qzone, R.drawable.qzone_recommend, R.string.qzone_recommend);
            qzone.setOnClickListener(this);
            row = placeInGrid(row, 4, qzone);
        } else {
            resetGridPosition(qzone);
            qzone.setVisibility(View.GONE);
        }

        // 微博
        View sina = findViewById(R.id.sina_recommend);
        if (AppConstants2.weiboShareEnabled) {
            setShareItem(sina, R.drawable.sina_recommend, R.string.sina_recommend);
            sina.setOnClickListener(this);
            row = placeInGrid(row, 4, sina);
        } else {
            resetGridPosition(sina);
            sina.setVisibility(View.GONE);
        }

        // 占位
        View none = findViewById(R.id.none_recommend);
        // Fully transparent filler with its icon and title hidden; clicks on it fall to onClick's
        // default case.
        none.setBackgroundColor(0xFFFFFF);
        setShareItem(none, 0, 0);
        none.setOnClickListener(this);
        placeInGrid(row, 4, none);

        rewardText = (PaintTextView) findViewById(R.id.txt_pain);
        briefText = (TextView) findViewById(R.id.txt_recommend_alert);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

    }

    /**
     * Integer.MIN_VALUE is GridLayout.UNDEFINED, so the view is left without a fixed row or
     * column.
     */
    private void resetGridPosition(View v) {
        ((GridLayout.LayoutParams) v.getLayoutParams()).columnSpec = GridLayout.spec(Integer.MIN_VALUE);
        ((GridLayout.LayoutParams) v.getLayoutParams()).rowSpec = GridLayout.spec(Integer.MIN_VALUE);
    }

    /**
     * Maps a running cell index to a grid row and column and returns the next index. The row is
     * row / rowColumns, and the column is the index minus that row times rowColumn. For example,
     * with both equal to 4, index 5 lands at row 1, column 1 and returns 6.
     */
    private int placeInGrid(int row, int rowColumn, View v) {
        int mod = row / rowColumns;
        ((GridLayout.LayoutParams) v.getLayoutParams()).rowSpec = GridLayout.spec(mod);
        if (mod >= 1) {
            ((GridLayout.LayoutParams) v.getLayoutParams()).columnSpec = GridLayout.spec(row
                    - mod * rowColumn);
        } else {
            ((GridLayout.LayoutParams) v.getLayoutParams()).columnSpec = GridLayout.spec(row);
        }
        return row + 1;
    }

    /**
     * Makes each cell a quarter of the screen width and sets its icon and title. A 0 resource
     * hides that part with INVISIBLE, so the cell keeps its size.
     */
    public void setShareItem(View view, int iconRes, int titleres) {
        view.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth() / 4;

        ImageView head = (ImageView) view.findViewById(R.id.img_head);
        TextView name = (TextView) view.findViewById(R.id.txt_name);
        if (head != null) {
            if (0 != iconRes)
                head.setImageResource(iconRes);
            else
                head.setVisibility(View.INVISIBLE);
        }
        if (name != null) {
            if (0 != titleres)
                name.setText(titleres);
            else {
                name.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stops the executor from taking new tasks once the page closes; a failure while shutting down
     * is ignored.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (executor != null) {
                executor.shutdown();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the cached config on the executor, keeping the database read and the JSON parse off
     * the UI thread. It falls back to the built-in default when there is no cache or the cache
     * parses to null, then switches to the UI thread to draw the data and start the server
     * request.
     */
    public void loadRecommendConfig() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 数据充填
                PersonalConfigure persoConfigure = null;
                try {
                    persoConfigure = PersonalConfigureService.queryConfigure(
                            ConfigureModule.RECOMMEND_CACHE, "");
                    if (persoConfigure != null) {
                        String strJson = persoConfigure.configureJson;
                        recommendInfo = gson6.fromJson(strJson, RecommendInfo.class);
                    }
                    if (recommendInfo == null) {
                        recommendInfo = RecommendInfo.buildDefaultRecommendInfo();
                    }

                } catch (Exception e) {
                    // 缓存里的内容无法解析，删除缓存并强制重新拉取
                    if (persoConfigure != null) {
                        PersonalConfigureService.removeConfigure(persoConfigure);
                        persoConfigure = null;
                    }
                    // The default gets version 0, so any server copy with a higher version
                    // replaces it in requestRecommendInfo.
                    recommendInfo = RecommendInfo.buildDefaultRecommendInfo();
                    if (recommendInfo != null) {
                        recommendInfo.setVersion(0);
                    }
                }
                // 检查缓存版本
                checkConfigure(persoConfigure);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                        // The spinner stays visible only until a server status has arrived.
                        if (recommendStatus == null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        requestRecommendInfo();
                    }
                });
            }
        });
    }

    /**
     * Forces a refetch of a cached config that lacks newer fields by setting its version to 0,
     * which lets any server version replace it. An empty full brief also deletes the cache record,
     * while a QQ entry without a title or an empty link list only lowers the version. Without a
     * cache record nothing changes, so a default built in loadRecommendConfig is left alone.
     */
    public void checkConfigure(PersonalConfigure persoConfigure) {
        // 校验分享文案有没有更新过，没有更新过，则说明是老版本配置，应该重拉
        if (persoConfigure == null || recommendInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(recommendInfo.bried_all)) {
            PersonalConfigureService.removeConfigure(persoConfigure);
            recommendInfo.setVersion(0);
            return;
        }

        List<RecommendUrlInfo> infos = recommendInfo.getUrlInfo();
        if (CollectionUtils.isNotEmpty(infos)) {
            for (RecommendUrlInfo urlInfo : infos) {
                if (urlInfo.getWay() == RecommendUrlInfo.RecommendWay.QQ
                        && TextUtils.isEmpty(urlInfo.title)) {
                    recommendInfo.setVersion(0);
                    break;
                }
            }
        } else {
            recommendInfo.setVersion(0);
        }
    }

    public void requestRecommendInfo() {
        // Sends the current recommendInfo to the loader. On error it retries after 2000 ms on the
        // main handler and stops once the page is finishing, so the request repeats until it
        // succeeds or the page closes.
        RecommendCacheLoader.fetch(recommendInfo, new RequestSingleCallbackImpl() {
            @Override
            public void onResult(Callback.CallbackInfo<?> cbInfo) {
                if (cbInfo.error) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (RecommendActivity.this.isFinishing()) {
                                return;
                            }
                            Log.i("RecommendActivity",
                                    "send recommendInfo request:" + recommendInfo);
                            requestRecommendInfo();
                        }
                    }, 2000);
                } else {
                    recommendStatus = (RecommendGetResult) cbInfo.data;
                    if (recommendStatus != null) {
                        // The server copy wins only when its version is strictly higher; for
                        // example, cached 3 against server 5 is replaced, while cached 5 against
                        // server 5 is kept.
                        if (recommendInfo != null && recommendStatus.recommendInfo != null
                                && recommendInfo.getVersion() < recommendStatus.recommendInfo
                                .getVersion()) {
                            recommendInfo = recommendStatus.recommendInfo;
                        }
                        refreshView();
                    }
                }
            }
        });
    }

    /**
     * Hides the progress bar, shows the reward amount once a server status exists, and sets
     * briefText to the full text with the first occurrence of the brief in yellow. For example,
     * full text "Invite and earn 50" with brief "50" gives index 16 and a span over 16..18. Any
     * exception, such as a null brief, is swallowed by the outer catch after the progress bar has
     * already been hidden.
     */
    public void refreshView() {
        if (recommendInfo != null) {
            try {
                progressBar.setVisibility(View.GONE);
                if (recommendStatus != null) {
                    rewardText.setVisibility(View.VISIBLE);
                    rewardText.setDrawText(recommendStatus.pay + "");
                }
                String bried = recommendInfo.getBrief(); // 高亮概述摘要
                String bried_all = recommendInfo.bried_all; // 全部内容
                SpannableString builder = new SpannableString(bried_all);
                int index = bried_all.indexOf(bried);
                if (index != -1) {
                    try {
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF00")),
                                index, index + bried.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                briefText.setText(builder);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the reward bar's title buttons and every share cell; the filler cell and any
        // other view fall to default.
        switch (v.getId()) {
        case R.id.view_title_left:
            RecommendActivity.this.finish();
            break;
        case R.id.view_title_right:
            if (recommendInfo != null) {
                List<RecommendExplainInfo> impl = recommendInfo.getExplainInfo();
                Intent intent = new Intent(RecommendActivity.this, RewardDetailActivity.class);
                intent.putExtra("json", gson6.toJson(impl));
                RecommendActivity.this.startActivity(intent);
            }
            break;
        // 点击面对面
        case R.id.ftf_scan_recommend:
            startUrlActivity(QRActivity.class);
            break;
        // 短信
        case R.id.message_recommend:
            shareBySms();
            break;
        // 朋友圈
        case R.id.statement_recommend:
            shareCircleFriends();
            break;
        // 微信
        case R.id.wechat_recommend:
            shareWechat();
            break;
        // qq
        case R.id.qq_recommend:
            shareQq();
            break;
        // qq空间
        case R.id.qzone_recommend:
            shareQzone();
            break;
        // 微博
        case R.id.sina_recommend:
            shareBlog();
            break;
        default:
            break;
        }
    }

    /**
     * 启动二维码页面
     */
    public void startUrlActivity(Class<? extends Activity> clzz) {
        // Opens the given activity with the face-to-face link under the "url" extra, which
        // QRActivity reads and encodes. Nothing happens when there is no FACE entry.
        if (recommendInfo != null) {
            RecommendUrlInfo urlInfo = null;
            List<RecommendUrlInfo> infos = recommendInfo.getUrlInfo();
            for (RecommendUrlInfo inf : infos) {
                if (inf.getWay() == RecommendWay.FACE) {
                    urlInfo = inf;
                    break;
                }
            }
            if (urlInfo != null) {
                Intent intent = new Intent(RecommendActivity.this, clzz);
                intent.putExtra("url", urlInfo.getUrl());
                RecommendActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * 短信分享
     */
    public void shareBySms() {
        // Opens the SMS composer with the SMS entry's link text as the message body.
        if (recommendInfo != null) {
            RecommendUrlInfo urlInfo = null;
            List<RecommendUrlInfo> infos = recommendInfo.getUrlInfo();
            for (RecommendUrlInfo inf : infos) {
                if (inf.getWay() == RecommendWay.SMS) {
                    urlInfo = inf;
                    break;
                }
            }
            if (urlInfo != null) {
                IntentUtils.sendSmsWithBody(RecommendActivity.this, urlInfo.getUrl());
            }
        }
    }

    /**
     * qq分享
     */
    public void shareQq() {
        if (recommendInfo != null) {
            RecommendUrlInfo urlInfo = findUrlInfo(RecommendWay.QQ);
            if (urlInfo != null) {
                String url = urlInfo.getUrl();
                String title = urlInfo.title;
                // QQ sharing uses the entry's own title and link unchanged.
                qqShare.shareTextAndUrl(title, url);
            }
        }
    }

    /**
     * 微信好友的分享
     */
    public void shareWechat() {
        if (recommendInfo != null) {
            RecommendUrlInfo urlInfo = findUrlInfo(RecommendWay.FRIENDS);
            if (urlInfo != null) {
                String fullUrl = urlInfo.getUrl();
                String url = "";
                String title = "";
                int cutPoint = fullUrl.indexOf("http");
                if (cutPoint != -1) {
                    url = fullUrl.substring(cutPoint, fullUrl.length());
                    // 链接前的文字作为描述，与链接之间隔一个字符
                    title = cutPoint > 0 ? fullUrl.substring(0, cutPoint - 1) : "";
                }
                Bitmap logo = FragmentUtils.decodeResource(getResources(), R.drawable.share_logo);
                // Without the logo bitmap the share is skipped and only an error is logged.
                if (logo != null) {
                    // The share title falls back to the app name when the entry has none.
                    wechatShare.shareWebpageWithDescription(
                            TextUtils.isEmpty(urlInfo.title) ? getString(R.string.app_name)
                                    : urlInfo.title, title, url, 0,
                            logo);
                } else {
                    Log.e("RecommendActivity", "share logo is null!");
                }
            }
        }
    }

    /**
     * 微信朋友圈分享
     */
    public void shareCircleFriends() {
        if (recommendInfo != null) {
            RecommendUrlInfo urlInfo = findUrlInfo(RecommendWay.CIRCLE_FRIENDS);
            if (urlInfo != null) {
                String fullUrl = urlInfo.getUrl();
                String url = "";
                String title = "";
                // Same split as shareWechat, but here the text before the link becomes the share
                // title.
                int cutPoint = fullUrl.indexOf("http");
                if (cutPoint != -1) {
                    url = fullUrl.substring(cutPoint, fullUrl.length());
                    // 链接前的文字作为描述，与链接之间隔一个字符
                    title = cutPoint > 0 ? fullUrl.substring(0, cutPoint - 1) : "";
                }
                Bitmap logo = FragmentUtils.decodeResource(getResources(), R.drawable.share_logo);
                if (logo != null) {
                    wechatShare.shareWebpage(title, url, 1, logo);
                } else {
                    Log.e("RecommendActivity", "share logo is null!");
                }
            }
        }
    }

    /**
     * Qzone的分享
     */
    public void shareQzone() {
        if (recommendInfo != null) {
            RecommendUrlInfo urlInfo = findUrlInfo(RecommendWay.QZONE);
            if (urlInfo != null) {
                String url = urlInfo.getUrl();
                String title = urlInfo.title;
                // The title falls back to the app name when the entry has none.
                qqShare.shareImageToQzone(
                        TextUtils.isEmpty(title) ? getString(R.string.app_name) : title, url);
            }
        }
    }

    /**
     * 微博分享
     */
    public void shareBlog() {
        if (recommendInfo != null) {
            // A new instance is made on each tap; onNewIntent and onActivityResult forward to
            // whichever instance was created last.
            blogShare = new WeiboShareUtils(RecommendActivity.this);
            RecommendUrlInfo urlInfo = findUrlInfo(RecommendWay.BLOG);
            if (urlInfo != null) {
                final String url = urlInfo.getUrl();
                final Bitmap logo = FragmentUtils.decodeResource(getResources(), R.drawable.share_logo);
                // Shares the link and logo only after authorization succeeds; a cancel shows the
                // auth-failed toast.
                blogShare.authorize(new WeiboShareUtils.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        blogShare.shareToWeibo(url, logo);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(RecommendActivity.this, R.string.auth_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the returning intent only after a Weibo share has been started.
        if (blogShare != null)
            blogShare.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (blogShare != null)
            blogShare.onAuthActivityResult(requestCode, resultCode, data);
    }

    /**
     * 查询带特定WAY的URL信息
     */
    public RecommendUrlInfo findUrlInfo(RecommendWay way) {
        // Returns the first entry whose way matches, or null when none match or recommendInfo is
        // not loaded.
        if (recommendInfo != null) {
            List<RecommendUrlInfo> infos = recommendInfo.getUrlInfo();
            RecommendUrlInfo urlInfo = null;
            for (RecommendUrlInfo inf : infos) {
                if (inf.getWay() == way) {
                    urlInfo = inf;
                    break;
                }
            }
            return urlInfo;
        } else {
            return null;
        }
    }
}
