/*
 * Shows the user's coupons as a single-choice list and returns the chosen one to the caller.
 * refreshData dispatches action 301 with task type 1. runTask handles that action by loading the
 * local coupon store and moving the currently available coupon to the front. onTaskResult binds
 * that list and pre-checks the coupon passed in through the intent extra. Checking a row, tapping
 * a checked row, back and the left button all end in submitSelection, which sets the result and
 * finishes; the more label instead returns OK with no coupon.
 */
package com.garsadex.pocket.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garsadex.pocket.store.dao.CouponDao;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.CouponView;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

/**
 * 描述：代金券选择界面
 */
public class MyCouponSelectListActivity extends MyCouponListBaseActivity {
    //之前选定的优惠券
    private Coupon selectedCoupon;

    /**
     * Adapter position of the checked row, or -1 when none; bindCouponItem reads it to set each
     * checkbox and submitSelection reads it to pick the result.
     */
    private int selectedIndex = -1;

    /**
     * Cached pixel margins, null until bindCouponItem first needs them, so each dimension is read
     * from resources only once.
     */
    private Integer topMargin;

    private Integer firstTopMargin;


    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected String getMoreLabel() {
        return getString(R.string.do_not_use_conpons);
    }

    @Override
    protected void onMoreClicked() {
        super.onMoreClicked();
        // Returns OK with an intent that carries no coupon extra, so the caller gets a result
        // without any coupon.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        MyCouponSelectListActivity.this.finish();
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();

        // Built here because createItemView attaches this listener to each new row's checkbox; a
        // row created before this runs would get a null listener.
        checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CheckBox) {
                    CheckBox cb = (CheckBox) v;

                    //选择item在更新界面
                    CouponViewHolder h = (CouponViewHolder) cb.getTag();
                    // The checkbox has already toggled when onClick runs, so checked means the
                    // user just picked this row and unchecked clears the choice; the list then
                    // redraws and the screen closes with the new choice.
                    if (cb.isChecked()) {
                        selectedIndex = h.position;
                    } else {
                        selectedIndex = -1;
                    }
                    notifyDataChanged();
                    submitSelection();
                }
            }
        };
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        resetList();
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        // Coupon the caller had chosen before; onTaskResult looks it up in the loaded list to
        // pre-check its row.
        selectedCoupon = intent.getParcelableExtra("extra_coupon_selected");
        return intent;
    }

    @Override
    protected void refreshData() {
        super.refreshData();

        // 查询全部优惠券（本地）
        dispatchAction(301, 1);
    }

    @Override
    public void onTaskResult(int action, int result, Object data) {
        switch (action) {
            case 301: {
                // On a database error runTask returns null, so nothing is bound.
                if (result == 1 && data != null) {
                    List<Coupon> coupons = (List<Coupon>) data;

                    if (selectedCoupon != null) {
                        // indexOf relies on Coupon equality and gives -1 when the earlier coupon
                        // is not in the list, which leaves no row checked.
                        selectedIndex = coupons.indexOf(selectedCoupon);
                    }

                    updateValidityLabels(coupons);
                    setData(coupons);
                    if (selectedIndex > 0) {
                        setHeaderCount(selectedIndex);
                    }
                    setListFooterVisible(true);
                }
                break;
            }
        }
    }

    @Override
    public Object runTask(int action, int taskType, Object... params) {
        switch (action) {
            case 301: {
                if (taskType == 1) {

                    try {
                        Coupon available = StoreService3.queryCoupon();
                        List<Coupon> coupons = CouponDao.getInstance().queryAll();

                        // Removing before inserting at 0 keeps the available coupon from appearing
                        // twice; if the stored list lacks it, it is simply added at the top. E.g.
                        // [A, B, C] with B available becomes [B, A, C].
                        if (available != null && coupons != null) {
                            coupons.remove(available);
                            coupons.add(0, available);
                        }
                        return coupons;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return null;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = inflater.inflate(R.layout.view_coupon_for_select, parent, false);

            holder.content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            holder.couponView = (CouponView) convertView.findViewById(R.id.cv_coupon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_checked);
            // The holder is the tag of both the checkbox and the row, so the click listener and
            // onItemClick can find the row's position and coupon.
            holder.checkBox.setTag(holder);
            holder.checkBox.setOnClickListener(checkClickListener);

            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        Coupon item = getItem2(position);
        holder.coupon = item;
        holder.position = position;

        bindCouponItem(item, holder, position); //绑定item

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header rows, so they are subtracted; any position at or past the
        // data count is a footer row and is ignored.
        int realPosition = position - getListHeaderCount();
        if (realPosition >= getCount2()) { //处于footview 的手指松开
            return;
        }

        Object tag = view.getTag();
        if (tag instanceof CouponViewHolder) {
            CouponViewHolder holder = (CouponViewHolder) tag;
            // Tapping an already checked row confirms it; otherwise performClick toggles the
            // checkbox and runs checkClickListener, which selects the row and submits.
            if (holder.checkBox.isChecked()) {
                submitSelection();
            } else {
                holder.checkBox.performClick();
            }
        }
    }

    private View.OnClickListener checkClickListener;

    private class CouponViewHolder {
        int position;

        Coupon coupon;

        LinearLayout content;

        CouponView couponView;

        CheckBox checkBox;
    }

    private void bindCouponItem(Coupon coupon, CouponViewHolder holder, int position) {
        //设置上边距
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.content.getLayoutParams();
        if (params != null) {
            int topMargin;
            // Only position 1 takes the first-item margin; every other position takes the standard
            // one.
            if (position == 1) { //第一项
                if (firstTopMargin == null) {
                    firstTopMargin = getResources().getDimensionPixelSize(R.dimen.coupon_margin_top_when_first);
                }
                topMargin = firstTopMargin;
            } else {
                if (this.topMargin == null) {
                    this.topMargin = getResources().getDimensionPixelSize(R.dimen.coupon_margin_top);
                }
                topMargin = this.topMargin;
            }

            params.topMargin = topMargin;
            holder.content.setLayoutParams(params);
        }


        //绑定优惠券
        holder.couponView.setValid(coupon.isAvailable());
        holder.couponView.setName(coupon.name);
        holder.couponView.setType(coupon.type);
        holder.couponView.setNum(coupon.num);

        // A remark, when present, is shown in place of the formatted end time.
        if (coupon.remark != null) {
            holder.couponView.setExpiredTimeStr(coupon.remark);
        } else {
            holder.couponView.setExpiredTime(coupon.endTime);
        }

        // Set on every bind because a recycled row view keeps the check state of the coupon it
        // showed before.
        if (position == selectedIndex) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    private void submitSelection() {
        // With no selection no result is set here and the screen just finishes.
        if (selectedIndex >= 0) {
            Coupon coupon = getItem2(selectedIndex);
            Intent intent = new Intent();
            intent.putExtra("extra_coupon_selected", coupon);
            setResult(Activity.RESULT_OK, intent);
        }

        MyCouponSelectListActivity.this.finish();
    }

    @Override
    protected void onLeftButtonClick() {
        submitSelection();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left button and returns the current selection.
        onLeftButtonClick();
    }
}
