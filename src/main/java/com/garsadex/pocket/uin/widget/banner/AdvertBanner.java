/*
 * Decides whether to show an advert for a named slot type and, if so, loads it and hands it to the
 * placement helpers inherited from SimapleBanner. Each of the three show methods builds a result
 * callback and checks the advert switch, the professional-edition flag and the activation age. It
 * then runs an AdvertLoadTask, which fetches from the network at most once per calendar day for
 * each user and type, and reads locally otherwise. After a successful network fetch the task
 * writes the day's date to the key-value store, and needsUpdate reads it on the next call.
 * AdvertTypes maps slot type names to numeric ids, and ids back to display strings.
 */
package com.garsadex.pocket.uin.widget.banner;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.advert.service.AdvertService;
import com.garsadex.pocket.base.LoadingSaveActivity;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.widget.recyleview.headfooter.HeaderFooterAdapter;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 广告的banner
 */
public class AdvertBanner extends SimapleBanner {

    /**
     * The constructors only forward to SimapleBanner, which inflates the layout and sets up image
     * loading.
     */
    public AdvertBanner(Context context) {
        super(context);
    }

    public AdvertBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * List显示广告位
     */
    public static void showListAdvert(final Context context, final FreeListView listView, final BaseAdapter adapter, String advertType) {
        // context must be an Activity, because it is cast for the load task. now is taken once
        // here, so the expiry test in the callback compares the advert against the time of this
        // call, not the time the advert arrives.
        final long now = ApplicationUtils.getCurrentTime();
        final String advert_type_name = advertType;

        // An advert is shown only if it is not closed, its lastTime is still after now, and the
        // store module mapped from its productName is not blocked. Errors are ignored, so a failed
        // load leaves the list unchanged.
        ResultCallback<Advert> callback = new ResultCallback<Advert>() {

            @Override
            public void onSuccess(Advert advert, List<Advert> otherSuccess) {
                if (advert == null) {
                    return;
                }

                if (advert.is_closed == 0 && now < advert.lastTime && !StoreService3.isProductBlocked(StoreModuleMapping.getModule(advert
                        .productName))) {

                    // The slot depends on the type. For example, a cloud list that reports two
                    // headers gets position 1.
                    int position = AdvertBanner.getAdvertSlot(advert_type_name, listView);
                    showInList(context, listView, adapter, advert, null, position);
                }
            }

            @Override
            public void onError(int errCode) {

            }
        };

        // 激活不足8天时不显示广告
        if (!isAdvertAllowed() || now - ApplicationUtils.getActiveTime() <= 8 * 24 * 60 * 60 * 1000l) {
            // do nothing
        } else if (AppConstants2.advertEnabled) {
            // A true needsUpdate forces a network fetch, and a successful fetch records today's
            // date; otherwise the advert is read locally. The age gate above needs more than
            // 691,200,000 ms (8 × 24 × 60 × 60 × 1000) since activation, so exactly eight days
            // still shows nothing.
            if (needsUpdate(advert_type_name, System.currentTimeMillis())) {
                new AdvertLoadTask((Activity) context, true, callback).execute(advert_type_name);
            } else {
                new AdvertLoadTask((Activity) context, false, callback).execute(advert_type_name);
            }
        }
    }

    /**
     * Same gating and loading as showListAdvert, but the banner is added as the first child of
     * group instead of as a list header.
     */
    public static void showGroupAdvert(final Context context, final ViewGroup group, String advertType) {
        final long now = ApplicationUtils.getCurrentTime();
        final String advert_type_name = advertType;
        ResultCallback<Advert> callback = new ResultCallback<Advert>() {

            @Override
            public void onSuccess(Advert advert, List<Advert> otherSuccess) {
                if (advert == null) {
                    return;
                }

                if (advert.is_closed == 0 && now < advert.lastTime && !StoreService3.isProductBlocked(StoreModuleMapping.getModule(advert
                        .productName))) {

                    showInGroup(context, group, advert, null);
                }
            }

            @Override
            public void onError(int errCode) {

            }
        };
        if (!isAdvertAllowed() || now - ApplicationUtils.getActiveTime() <= 8 * 24 * 60 * 60 * 1000l) {
            // do nothing
        } else if (AppConstants2.advertEnabled) {
            if (needsUpdate(advert_type_name, System.currentTimeMillis())) {
                new AdvertLoadTask((Activity) context, true, callback).execute(advert_type_name);
            } else {
                new AdvertLoadTask((Activity) context, false, callback).execute(advert_type_name);
            }
        }
    }

    /**
     * Same flow for a RecyclerView: the banner becomes a header of the given HeaderFooterAdapter.
     */
    public static void showRecyclerAdvert(final Context context, final RecyclerView recyclerView, final HeaderFooterAdapter adapter, String advertType) {
        final long now = ApplicationUtils.getCurrentTime();
        final String advert_type_name = advertType;




        ResultCallback<Advert> callback = new ResultCallback<Advert>() {

            @Override
            public void onSuccess(Advert advert, List<Advert> otherSuccess) {
                if (advert == null) {
                    return;
                }

                if (advert.is_closed == 0 && now < advert.lastTime && !StoreService3.isProductBlocked(StoreModuleMapping.getModule(advert
                        .productName))) {

                    showInRecycler(context, recyclerView, adapter, advert, null);
                }
            }

            @Override
            public void onError(int errCode) {

            }
        };

        if (!isAdvertAllowed() || now - ApplicationUtils.getActiveTime() <= 8 * 24 * 60 * 60 * 1000l) {
            // do nothing
        } else if (AppConstants2.advertEnabled) {
            if (needsUpdate(advert_type_name, System.currentTimeMillis())) {
                new AdvertLoadTask((Activity) context, true, callback).execute(advert_type_name);
            } else {
                new AdvertLoadTask((Activity) context, false, callback).execute(advert_type_name);
            }
        }
    }

    /**
     * Returns 1 for the cloud and imlist types when the list reports at least one header, and 0 in
     * every other case, including those types on a list with no headers.
     */
    private static int getAdvertSlot(String advertType, FreeListView listView) {
        int position = 0;
        if ("cloud".equals(advertType)) {
            position = listView.getHeaderViewsCountFake() < 1 ? 0 : 1;
        }

        if ("imlist".equals(advertType)) {
            position = listView.getHeaderViewsCountFake() < 1 ? 0 : 1;
        }

        return position;
    }

    /**
     * 是否允许显示广告
     */
    public static boolean isAdvertAllowed() {
        // Adverts need both the global switch on and the professional edition off.
        return AppConstants2.advertEnabled && !StorePermissionHelper.isProfessionEnabled();
    }

    /**
     * 返回广告是否需要更新
     */
    private static boolean needsUpdate(String productName, long currentTimeout) {
        // A null type or a zero time means no refresh. Otherwise a missing stored date (first run
        // for this user and type) forces a refresh, and so does a stored date that differs from
        // today's formatted date. For example, a date saved yesterday makes this true until a
        // successful network fetch saves today's date.
        if (productName == null || currentTimeout == 0) {
            return false;
        } else {
            String today = TimeUtils.formatDate(currentTimeout);
            String last_date = getUpdateDate(productName);
            if (last_date == null) {
                return true;
            } else {
                if (today == null) {
                    return false;
                } else {
                    return !today.equals(last_date);
                }
            }
        }
    }

    /**
     * 获取当前用户当前产品广告最后更新的日期
     */
    private static String getUpdateDate(String productName) {
        // The key joins a fixed prefix, the type name and the current user id string, so each user
        // keeps a separate refresh date for each advert type. A null type yields an empty string
        // rather than null.
        if (productName == null) {
            return "";
        } else {
            return MoaApplication.getInstance2().getKvStore()
                    .getString("advert_update_date_pre_" + productName + MoaApplication.getInstance2().getCurrentUserIdString());
        }
    }

    /**
     * 记录广告更新日期
     */
    private static synchronized void saveUpdateDate(String productName) {
        // Writes TimeUtils.getToday() under the same per-user key that getUpdateDate reads. The
        // method is synchronized on the class, so calls from several tasks run one at a time.
        if (productName == null) {
            // do nothing
        } else {
            PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
            String today = TimeUtils.getToday();
            kvStore.putString("advert_update_date_pre_" + productName + MoaApplication.getInstance2().getCurrentUserIdString(), today);
        }
    }


    /**
     * Looks up the advert in the background and reports to the ResultCallback only while the host
     * activity is still alive.
     */
    private static class AdvertLoadTask extends BackgroundTask2<String, Object, OnReturnResultWithCode<Advert>> {

        /**
         * advertId and productKey are filled in doInBackground from the single execute argument.
         * productKey is the key the refresh date is later saved under.
         */
        private long advertId = 0;

        private String productKey = "";

        private Activity activity;
        /**
         * forceRefresh chooses the network over the local lookup, and also decides whether a
         * successful result records today's date.
         */
        private boolean forceRefresh;
        private ResultCallback<Advert> callback;

        public AdvertLoadTask(Activity activity, boolean refresh, ResultCallback<Advert> callback) {
            this.activity = activity;
            this.forceRefresh = refresh;
            this.callback = callback;
        }

        @Override
        protected OnReturnResultWithCode<Advert> doInBackground(String... params) {
            // Only params[0] is read. An unknown type maps to -1 and is passed on to the service
            // unchanged.
            productKey = params[0];
            advertId = AdvertTypes.getAdvertTypeId(params[0]);
            return forceRefresh ? AdvertService.getAdvertNet(advertId, true) : AdvertService.getAdvertLocal(advertId);
        }

        @Override
        protected void onPostExecute(OnReturnResultWithCode<Advert> res) {
            // The result is dropped, with no callback and no saved date, when the activity is
            // finishing, is not a LoadingSaveActivity, or reports itself destroyed.
            if (activity.isFinishing()) {
                return;
            }
            if (!(activity instanceof LoadingSaveActivity)) {
                return;
            }
            if (((LoadingSaveActivity) activity).isActivityDestroyed()) {
                return;
            }
            // Success needs a non-null result with error false. On a forced refresh the date is
            // saved even when data is null, which stops further network fetches for the rest of
            // the day. The success callback fires only for a non-null advert.
            if (res != null && res.error == false) {
                Advert advert = res.data;
                if (forceRefresh) {
                    // 保存广告更新日期
                    saveUpdateDate(productKey);
                }

                if (advert != null) {
                    CallbackUtils.successCallback(callback, advert);
                }
            } else {
                // A null result, or one flagged as an error, goes to the error callback.
                CallbackUtils.errorCallback(callback);
            }

        }
    }

    /**
     * Two-way table between slot type names and numeric advert ids. In this table each my-look id
     * is its base id plus 1000, e.g. workreport 57 and mylookworkreport 1057.
     */
    public static class AdvertTypes {

        /**
         * Unknown names return -1. A null name throws NullPointerException from the string switch.
         */
        public static long getAdvertTypeId(String advertType) {
            switch (advertType) {
                case "notify":
                    return 1l;
                case "imlist":
                    return 4l;
                case "workflow":
                    return 6l;
                case "workattendance":
                    return 17l;
                case "cloud":
                    return 66l;
                case "workreport":
                    return 57l;
                case "legwork":
                    return 55l;
                case "customer":
                    return 54l;
                case "mylookworkreport":
                    return 1057l;
                case "mylooklegwork":
                    return 1055l;
                case "mylookcustomer":
                    return 1054l;
                case "imreportlist":
                    return 201l;
                case "rosterreportlist":
                    return 202l;
                case "crmOrder":
                    return 81l;
                case "crmBackpay":
                    return 82l;
                case "crmContract":
                    return 83l;
                case "crmProduct":
                    return 84l;
                case "crmMyLookOrder":
                    return 1081l;
                case "crmMyLookBackpay":
                    return 1082l;
                case "crmMyLookContract":
                    return 1083l;
                default:
                    return -1l;
            }
        }

        /**
         * Reverse lookup of the same twenty ids to localized labels. Any other id, including -1,
         * keeps the unknown label read first.
         */
        public static String getAdvertTypeName(Context context, long advertTypeId) {
            String ret = context.getString(R.string.call_advert_unknown);

            if (advertTypeId == 57l) {
                ret = context.getString(R.string.call_advert_workreport);
            } else if (advertTypeId == 55l) {
                ret = context.getString(R.string.call_advert_legwork);
            } else if (advertTypeId == 54l) {
                ret = context.getString(R.string.call_advert_customer);
            } else if (advertTypeId == 1057l) {
                ret = context.getString(R.string.call_advert_workreport_mylook);
            } else if (advertTypeId == 1055l) {
                ret = context.getString(R.string.call_advert_legwork_mylook);
            } else if (advertTypeId == 1054l) {
                ret = context.getString(R.string.call_advert_customer_mylook);
            } else if (advertTypeId == 6l) {
                ret = context.getString(R.string.call_advert_workflow);
            } else if (advertTypeId == 17l) {
                ret = context.getString(R.string.call_advert_workattendance);
            } else if (advertTypeId == 66l) {
                ret = context.getString(R.string.call_advert_cloud);
            } else if (advertTypeId == 4l) {
                ret = context.getString(R.string.call_advert_imlist);
            } else if (advertTypeId == 1l) {
                ret = context.getString(R.string.call_advert_notify);
            } else if (advertTypeId == 201l) {
                ret = context.getString(R.string.call_advert_imreportlist);
            } else if (advertTypeId == 202l) {
                ret = context.getString(R.string.call_advert_rosterreportlist);
            } else if (advertTypeId == 81l) {
                ret = context.getString(R.string.call_advert_crm_order);
            } else if (advertTypeId == 82l) {
                ret = context.getString(R.string.call_advert_crm_backpay);
            } else if (advertTypeId == 83l) {
                ret = context.getString(R.string.call_advert_crm_contract);
            } else if (advertTypeId == 84l) {
                ret = context.getString(R.string.call_advert_crm_product);
            } else if (advertTypeId == 1081l) {
                ret = context.getString(R.string.call_advert_crm_order_mylook);
            } else if (advertTypeId == 1082l) {
                ret = context.getString(R.string.call_advert_crm_backpay_mylook);
            } else if (advertTypeId == 1083l) {
                ret = context.getString(R.string.call_advert_crm_contract_mylook);
            }
            return ret;
        }

    }
}
