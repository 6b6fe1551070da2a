/*
 * Lists the user's coupons with a footer row whose tap turns on scroll loading and starts loading
 * the next page. onShowLoading builds the three callbacks that the request paths share:
 * refreshCallback for the initial load and retries, invalidCouponsCallback for pull-down reloads,
 * and loadMoreCallback for pull-up pages. Each callback hops to the UI thread and drops its result
 * if the activity is finishing or destroyed. Every request goes through requestCoupons to
 * StoreService3.queryCoupons. Pull-up pages are keyed by the gainedTime of the last loaded coupon
 * once that coupon is no longer available. onShowLoading has to run before any request, because
 * the callback fields are null until then.
 */
package com.garsadex.pocket.store.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.dialog.StoreErrorHelper;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.CouponView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 「我的优惠券」列表
 */

public class MyCouponListActivity extends MyCouponListBaseActivity {

    private LoadCallback<List<Coupon>> loadMoreCallback;
    private LoadCallback<List<Coupon>> invalidCouponsCallback;
    protected LoadCallback<List<Coupon>> refreshCallback;

    /**
     * Top margins in pixels, read from resources the first time each is needed; null means not yet
     * read.
     */
    private Integer marginTopFirst;
    private Integer marginTopNormal;

    @Override
    protected void onMoreClicked() {
        super.onMoreClicked();
        getPullListView().setScrollLoadEnabled(true);
        getPullListView().startLoading();
    }

    @Override
    protected String getMoreLabel() {
        return getString(R.string.show_invalid_coupons);
    }

    /**
     * Returns false for a null or empty list; otherwise it reports whether the last loaded coupon
     * is no longer available.
     */
    private boolean isLastCouponExpired() {
        List<Coupon> dataList = getDataList();
        return dataList != null && !dataList.isEmpty() && !dataList.get(dataList.size() - 1).isAvailable();
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();

        // New callbacks are built on every call, replacing the earlier ones.
        refreshCallback = new LoadCallback<List<Coupon>>() {
            @Override
            public void onSuccess(final List<Coupon> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        // Validity labels are written into each coupon's remark before the list is
                        // replaced, so bindCoupon shows them. The footer is requested even when
                        // the result is null.
                        showRefreshView();
                        if (result != null) {
                            updateValidityLabels(result);
                            setDataAndRefresh(result, true);
                        }
                        setListFooterVisible(true);
                    }
                });

            }

            @Override
            public void onError(int errorCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        showRefreshView();
                        // No error message is shown on this path, unlike in the other two
                        // callbacks.
                        setProgressVisible(true);
                    }
                });
            }
        };

        invalidCouponsCallback = new LoadCallback<List<Coupon>>() {
            @Override
            public void onSuccess(final List<Coupon> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        // Same handling as a refresh, except that it ends the pull-down gesture
                        // instead of showing the refresh view.
                        completePullDown();
                        if (result != null) {
                            updateValidityLabels(result);
                            setDataAndRefresh(result, true);
                        }
                        setListFooterVisible(true);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        completePullDown();
                        // Shows the error text, which refreshCallback's error path does not do.
                        StoreErrorHelper.showError(MyCouponListActivity.this, errorCode, errorMsg);
                    }
                });
            }
        };

        // Appends a page of coupons. An empty or null page turns scroll loading off.
        loadMoreCallback = new LoadCallback<List<Coupon>>() {
            @Override
            public void onSuccess(final List<Coupon> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        completePullUp();
                        if (result != null) {
                            // Appended coupons skip updateValidityLabels. bindCoupon shows their
                            // remark only if one is already set and otherwise falls back to
                            // endTime.
                            addAllAndRefresh(result);
                        }
                        getPullListView().setScrollLoadEnabled(CollectionUtils.isNotEmpty(result));
                        // The loading state follows the list. An empty list while the frame shows
                        // posts false, a non-empty list while it is hidden posts true, and
                        // matching states post nothing.
                        if (CollectionUtils.isEmpty(getDataList())) {
                            if (isFrameShowing()) {
                                postLoadingState(false);
                            }
                        } else {
                            if (!isFrameShowing()) {
                                postLoadingState(true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        completePullUp();
                        StoreErrorHelper.showError(MyCouponListActivity.this, errorCode, errorMsg);
                        // When the list is empty or its last coupon is still available, paging
                        // stops and the footer is shown again. Once expired coupons have loaded,
                        // scroll loading is left as it was.
                        if (!isLastCouponExpired()) {
                            getPullListView().setScrollLoadEnabled(false);
                            setListFooterVisible(true);
                        }
                    }
                });
            }
        };
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        resetList();
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        CouponViewHolder viewHolder;
        // A recycled row keeps its CouponView in the tag, so only new rows are inflated and looked
        // up.
        if (convertView == null) {
            viewHolder = new CouponViewHolder();
            convertView = inflater.inflate(R.layout.view_coupon, parent, false);
            viewHolder.couponView = (CouponView) convertView.findViewById(R.id.cv_coupon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) convertView.getTag();
        }

        Coupon coupon = getItem2(position);
        bindCoupon(coupon, viewHolder, position);

        return convertView;
    }

    private void bindCoupon(Coupon coupon, CouponViewHolder viewHolder, int position) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.couponView.getLayoutParams();

        // Margins are set only if the view already has FrameLayout params. The first row gets its
        // own margin, and every other row gets the normal one.
        if (layoutParams != null) {
            int marginTop;
            if (position == 0) {
                if (marginTopFirst == null) {
                    marginTop = getResources().getDimensionPixelSize(R.dimen.coupon_margin_top_when_first);
                    marginTopFirst = marginTop;
                } else {
                    marginTop = marginTopFirst;
                }
            } else {
                if (marginTopNormal == null) {
                    marginTop = getResources().getDimensionPixelSize(R.dimen.coupon_margin_top);
                    marginTopNormal = marginTop;
                } else {
                    marginTop = marginTopNormal;
                }
            }
            layoutParams.topMargin = marginTop;
            viewHolder.couponView.setLayoutParams(layoutParams);
        }

        viewHolder.couponView.setValid(coupon.isAvailable());
        viewHolder.couponView.setName(coupon.name);
        viewHolder.couponView.setType(coupon.type);
        viewHolder.couponView.setNum(coupon.num);
        // A remark, such as one set by updateValidityLabels, takes precedence over the raw end
        // time.
        if (coupon.remark != null) {
            viewHolder.couponView.setExpiredTimeStr(coupon.remark);
        } else {
            viewHolder.couponView.setExpiredTime(coupon.endTime);
        }
    }

    @Override
    protected void refreshData() {
        // Full reload with no paging parameter; refreshCallback replaces the whole list with the
        // result.
        showLoadingView();
        requestCoupons((StoreService3.CouponQueryParam)null, refreshCallback);
    }

    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        refreshData();
    }

    /**
     * Single entry point for coupon queries, which a subclass can override.
     */
    protected void requestCoupons(StoreService3.CouponQueryParam param, LoadCallback<List<Coupon>> callback) {
        StoreService3.queryCoupons(param, callback, true);
    }

    @Override
    protected void onPullDownRefresh() {
        super.onPullDownRefresh();
        // Scroll loading is off during this reload. invalidCouponsCallback replaces the whole
        // list, and scroll loading stays off until onMoreClicked turns it back on.
        setPullDownEnabled(true);
        getPullListView().setScrollLoadEnabled(false);
        requestCoupons((StoreService3.CouponQueryParam)null, invalidCouponsCallback);
    }

    @Override
    protected void onPullUpRefresh() {
        // The paging parameter is built from the current list. A null list sends a null param.
        // Otherwise pageSize is 10, and lastGainedTime is set only when the last coupon is
        // unavailable. For example, five valid coupons give pageSize 10 with no lastGainedTime,
        // while a list ending in an expired coupon gained at time T gives lastGainedTime T.
        StoreService3.CouponQueryParam param = null;
        List<Coupon> data = getDataList();
        if (data != null) {
            param = new StoreService3.CouponQueryParam();
            if (data.size() > 0) {
                Coupon coupon = data.get(data.size() - 1);
                if (!coupon.isAvailable()) {
                    param.lastGainedTime = coupon.gainedTime;
                }
            }
            param.pageSize = 10;
        }
        requestCoupons(param, loadMoreCallback);
    }

    /**
     * Holds the row's CouponView so recycled rows skip findViewById.
     */
    private class CouponViewHolder {
        public CouponView couponView;
    }
}
