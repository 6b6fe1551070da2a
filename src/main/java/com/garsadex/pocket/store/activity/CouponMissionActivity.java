/*
 * Shows a list of coupon missions and lets the user share to one of three channels, then claim a
 * discount. Each row is an IntPair: `first` is the mission state and `second` is the mission type.
 * refreshData loads the missions through CouponMissionService and reads the cached share content
 * into recommendInfo, falling back to a default. handleConfigure then vets that content before
 * requestRecommendInfo asks the server for a newer version and the list is filled. The share
 * helpers and the handler are created in onShowLoading; the share and retry paths use them
 * afterwards. onShare moves a row from state 1 to 2, and onAcquire moves it from 2 to 3 once the
 * user confirms the dialog.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.reply.callback2.RecommendCacheLoader;
import com.garsadex.pocket.roster.activity.recommend.RecommendGetResult;
import com.garsadex.pocket.roster.activity.recommend.RecommendInfo;
import com.garsadex.pocket.roster.activity.recommend.RecommendUrlInfo;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.share.QQShareUtils;
import com.garsadex.pocket.share.WeChatShareUtils;
import com.garsadex.pocket.share.WeiboShareUtils;
import com.garsadex.pocket.store.entity.IntPair;
import com.garsadex.pocket.store.service.CouponMissionService;
import com.garsadex.pocket.store.widget.CouponMissionView;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.Iterator;
import java.util.List;

/**
 * 优惠券任务界面
 */
public class CouponMissionActivity extends BaseListActivity<IntPair> implements CouponMissionView.OnAcquireListener, CouponMissionView.OnShareListener {

    /**
     * Posts the 2000 ms retries of requestRecommendInfo; it is assigned in onShowLoading.
     */
    private Handler handler;

    /**
     * Holds the last successful server reply; its recommendInfo is adopted only when its version
     * is higher.
     */
    private RecommendGetResult recommendResponse;
    //分享所用的内容
    private RecommendInfo recommendInfo;

    /**
     * The share helpers are created in onShowLoading. The Weibo helper also receives onNewIntent
     * and onActivityResult so its authorization flow can complete.
     */
    private WeiboShareUtils weiboShareHelper;
    private WeChatShareUtils circleShareHelper;
    private QQShareUtils qzoneShareHelper;

    /**
     * Created lazily on the first cache parse and reused on later refreshes.
     */
    private Gson gson9;

    /**
     * The mission callback's UI work is posted with runOnUiThread and dropped if the activity is
     * finishing or destroyed by then.
     */
    @Override
    protected void refreshData() {
        super.refreshData();
        hideLoadingView();
        CouponMissionService.loadMissions(new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // On a load error the current list data is left as it was; only the refresh view
                // and progress indicator are shown.
                if (info.error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            showRefreshView();
                            setProgressVisible(true);
                        }
                    });
                } else {
                    // Stays null when nothing is cached. In that case handleConfigure does
                    // nothing, and recommendInfo keeps any value from an earlier refresh, or gets
                    // the default if it has none.
                    PersonalConfigure configure = null;
                    try {
                        configure = PersonalConfigureService.queryConfigure(ConfigureModule.RECOMMEND_CACHE, "");
                        if (configure != null) {
                            String json = configure.configureJson;
                            if (gson9 == null) {
                                gson9 = new Gson();
                            }
                            recommendInfo = gson9.fromJson(json, RecommendInfo.class);
                        }
                        // A missing cache, JSON that parses to null or JSON that cannot be parsed
                        // falls back to the default, so sharing always has content.
                        if (recommendInfo == null) {
                            recommendInfo = RecommendInfo.buildDefaultRecommendInfo();
                        }
                    } catch (Exception e) {
                        // 缓存里的内容无法解析，删除缓存并强制重新拉取
                        if (configure != null) {
                            PersonalConfigureService.removeConfigure(configure);
                            // Cleared so that handleConfigure skips a cache entry that has just
                            // been deleted.
                            configure = null;
                        }
                        recommendInfo = RecommendInfo.buildDefaultRecommendInfo();
                        if (recommendInfo != null) {
                            // Version 0 makes any server version of 1 or more count as newer in
                            // requestRecommendInfo, so the default is replaced as soon as the
                            // fetch succeeds.
                            recommendInfo.setVersion(0);
                        }
                    }

                    // May reset the version to 0 when the cached content is incomplete. This must
                    // run before requestRecommendInfo, which compares versions.
                    handleConfigure(configure);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            // 加载推荐地址
                            requestRecommendInfo();
                            showRefreshView();
                            // Unchecked cast: the mission service is expected to deliver a List of
                            // IntPair here.
                            List<IntPair> dataList = (List<IntPair>) info.dataList;
                            setData(dataList);
                        }
                    });
                }
            }
        }, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (weiboShareHelper != null) {
            weiboShareHelper.handleIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weiboShareHelper != null) {
            weiboShareHelper.onAuthActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        handler = new Handler();
        circleShareHelper = new WeChatShareUtils(CouponMissionActivity.this);
        qzoneShareHelper = new QQShareUtils(this);
        weiboShareHelper = new WeiboShareUtils(CouponMissionActivity.this);
    }

    /**
     * Standard view-holder reuse. This activity is attached as both the share and the acquire
     * listener, so row buttons call back into onShare and onAcquire with the mission type.
     */
    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        MissionViewHolder holder;
        if (convertView == null) {
            holder = new MissionViewHolder();
            convertView = inflater.inflate(R.layout.item_coupon_mission, parent, false);
            holder.missionView = (CouponMissionView) convertView.findViewById(R.id.cmv);
            holder.missionView.setOnShareListener(this);
            holder.missionView.setOnAcquireListener(this);
            convertView.setTag(holder);
        } else {
            holder = (MissionViewHolder) convertView.getTag();
        }

        // `first` drives the view state (1 unshared, 2 shared, 3 acquired, per onShare and
        // onAcquire), and `second` is the mission type used for the share channel.
        IntPair item = getItem2(position);
        holder.missionView.setState(item.first);
        holder.missionView.setShareTo(item.second);

        // 设置不同的margin
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.missionView.getLayoutParams();
        // Set on every bind because a recycled view can move between position 0 and the other
        // rows. The first row gets its own top margin.
        lp.topMargin = getResources().getDimensionPixelSize(position == 0 ? R.dimen.coupon_mission_item_margin_top_when_0 : R.dimen.coupon_mission_item_margin_top_others);
        return convertView;
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // resetList runs after the parent has finished its load handling.
        resetList();
    }

    @Override
    public int getBackgroundColor() {
        return -1052684;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.coupon_mission);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn};
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    /**
     * Only types 1 to 3 are handled; other values are ignored. The acquired flag is stored before
     * the dialog appears, so it is recorded even if the dialog is dismissed. The message shows "8"
     * for type 1 and "9" for types 2 and 3.
     */
    @Override
    public void onAcquire(final int missionType) {
        if (missionType == 1 || missionType == 2 || missionType == 3) {
            if (!checkNetworkAvailable()) return;

            // 标记为已领取
            CouponMissionService.setAcquired(missionType, true);

            // 显示领取成功提示
            new MoaAlertDialog.AlertDialogBuilder(this, MoaAlertDialog.ButtonStyle.ONE)
                    .setMessage(getString(R.string.coupon_x_discount_acquired, missionType == 1 ? "8" : "9"))
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is advanced only when the user taps the dialog button. A row
                            // that is not in state 2 keeps its state.
                            IntPair item = findItem(new MissionTypeFilter(missionType));
                            if (item != null) {
                                if (item.first == 2) {
                                    item.first = 3;
                                    notifyDataChanged();
                                }
                            }
                        }
                    }).show();
        }
    }

    /**
     * The row moves from 1 to 2 and the shared flag is stored before the share call runs, whether
     * or not the share later succeeds. Type 1 goes to WeChat moments, type 2 to Weibo and type 3
     * to Qzone.
     */
    @Override
    public void onShare(final int missionType) {
        if (missionType == 1 || missionType == 2 || missionType == 3) {
            if (!checkNetworkAvailable()) return;
            IntPair item = findItem(new MissionTypeFilter(missionType));
            if (item != null) {
                if (item.first == 1) {
                    item.first = 2;
                    notifyDataChanged();
                }
            }
            // 标记为已分享
            CouponMissionService.setShared(missionType, true);
            // 调用分享接口
            switch (missionType) {
                case 1:
                    shareToCircleFriends();
                    break;
                case 2:
                    shareToWeibo();
                    break;
                case 3:
                    shareToQzone();
                    break;
            }
        }
    }

    @Override
    protected String getPageName() {
        return CouponMissionActivity.class.getSimpleName();
    }

    /**
     * 分享给微信朋友圈
     */
    public void shareToCircleFriends() {
        if (recommendInfo == null) {
            showToastById(R.string.error_data_not_loaded_and_retry);
            logMessage("recommendInfo == null when recommendStatement");
            return;
        }
        String url = "";
        String publicText = "";
        String desp = "";
        RecommendUrlInfo shareUrl = findRecommendUrl(RecommendUrlInfo.RecommendWay.CIRCLE_FRIENDS);
        if (shareUrl != null) {
            url = shareUrl.getUrl();
            int idx = url.indexOf("http");
            if (idx != -1) {
                desp = url.substring(idx, url.length());
                idx--;
                publicText = idx >= 0 ? url.substring(0, idx) : "";
            }
            Bitmap shareLogo = BitmapUtils.decodeResource(getResources(), R.drawable.share_logo);
            if (shareLogo != null) {
                circleShareHelper.shareWebpage(publicText, desp, 1, shareLogo);
            } else {
                logMessage("share logo is null!");
            }
        }
    }

    /**
     * Authorizes first and shares the BLOG link with the logo bitmap only when authorization
     * succeeds; a cancel shows an auth-failed toast.
     */
    public void shareToWeibo() {
        if (recommendInfo == null) {
            showToastById(R.string.error_data_not_loaded_and_retry);
            logMessage("recommendInfo == null when recommendSinaWeibo");
            return;
        }
        RecommendUrlInfo sinaNewsUrl = findRecommendUrl(RecommendUrlInfo.RecommendWay.BLOG);
        if (sinaNewsUrl != null) {
            final String url = sinaNewsUrl.getUrl();

            final Bitmap bitmap = BitmapUtils.decodeResource(getResources(), R.drawable.share_logo);

            weiboShareHelper.authorize(new WeiboShareUtils.ShareCallback() {
                @Override
                public void onSuccess() {
                    weiboShareHelper.shareToWeibo(url, bitmap);
                }

                @Override
                public void onCancel() {
                    showToastById(R.string.auth_failed);
                }
            });
        }
    }

    /**
     * Shares the QZONE link, using the app name as the title when the configured title is empty.
     */
    public void shareToQzone() {
        if (recommendInfo == null) {
            showToastById(R.string.error_data_not_loaded_and_retry);
            logMessage("recommendInfo == null when recommendQZone");
            return;
        }

        RecommendUrlInfo qqInfo = findRecommendUrl(RecommendUrlInfo.RecommendWay.QZONE);
        if (qqInfo != null) {
            // url
            final String url = qqInfo.getUrl();
            // title
            String titleText = qqInfo.title;
            qzoneShareHelper.shareImageToQzone(TextUtils.isEmpty(titleText) ? getString(R.string.app_name) : titleText, url);
        }

    }

    /**
     * Returns the first entry whose way matches, or null when recommendInfo is null or has no
     * entry for that way.
     */
    public RecommendUrlInfo findRecommendUrl(RecommendUrlInfo.RecommendWay way) {
        if (recommendInfo != null) {
            List<RecommendUrlInfo> infoList = recommendInfo.getUrlInfo();
            for (RecommendUrlInfo info : infoList) {
                if (info.getWay() == way) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 向服务器请求最新的推荐信息
     */
    public void requestRecommendInfo() {
        // On failure it re-posts itself every 2000 ms until a request succeeds or the activity is
        // finishing. On success it replaces recommendInfo only when the server version is strictly
        // higher. For example, a cache reset to version 0 is replaced by server version 3, while
        // cached version 3 is kept against server version 3.
        RecommendCacheLoader.fetch(recommendInfo, new RequestSingleCallbackImpl() {
            @Override
            public void onResult(Callback.CallbackInfo<?> ci) {
                if (ci.error) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                logMessage("send recommendInfo request:" + recommendInfo);
                                requestRecommendInfo();
                            }
                        }
                    }, 2000L);
                } else {
                    recommendResponse = (RecommendGetResult) ci.data;

                    if (recommendResponse != null && recommendInfo != null && recommendResponse.recommendInfo != null) {
                        if (recommendInfo.getVersion() < recommendResponse.recommendInfo.getVersion()) {
                            recommendInfo = recommendResponse.recommendInfo;
                        }
                    }
                }
            }
        });
    }

    /**
     * Acts only when the content came from the cache. The cache is marked stale (version 0) in
     * three cases: bried_all is empty, which also deletes the cache entry; the URL list is empty;
     * or any QQ entry has an empty title. In the last two cases the entry stays stored.
     */
    public void handleConfigure(PersonalConfigure configure) {
        // 缓存中的推荐信息缺失时，需要强制重新向服务器拉取
        if (configure != null && recommendInfo != null) {
            // 强制拉取就相当于版本号为0
            boolean result = false;
            if (TextUtils.isEmpty(recommendInfo.bried_all)) {
                // 缓存里的内容不合法，删除缓存
                PersonalConfigureService.removeConfigure(configure);
                result = true;
            } else {
                List<RecommendUrlInfo> curInfos = recommendInfo.getUrlInfo();
                if (CollectionUtils.isNotEmpty(curInfos)) {
                    for (RecommendUrlInfo info : curInfos) {
                        if (info.getWay() == RecommendUrlInfo.RecommendWay.QQ && TextUtils.isEmpty(info.title)) {
                            // QQ方式的title必须有效
                            result = true;
                            break;
                        }
                    }
                } else {
                    // 一个都返回不到
                    result = true;
                }
            }

            if (result) {
                // 让版本号为0
                recommendInfo.setVersion(0);
            }
        }
    }

    /**
     * Caches the row's CouponMissionView in the convertView tag.
     */
    private class MissionViewHolder {
        CouponMissionView missionView;
    }

    /**
     * Matches rows whose mission type (`second`) equals the given type; null rows never match.
     * onShare and onAcquire use it to locate the row to advance.
     */
    private class MissionTypeFilter implements FilterUtils.Filter2<IntPair> {

        private int missionType;

        public MissionTypeFilter(int missionType) {
            this.missionType = missionType;
        }

        @Override
        public boolean matches(IntPair obj) {
            if (obj != null) {
                return obj.second == missionType;
            }
            return false;
        }
    }
}
