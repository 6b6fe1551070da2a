/*
 * Shared base for the coupon list screens. It places a tappable show-more row after the coupon
 * list, sets up the title bar and its usage guide, and turns coupon end times into remark labels.
 * The row is positioned by a global layout listener that waits until the list has children. It
 * then puts the row directly under the last item when the row fits in the remaining height, or
 * pins it outside the list otherwise. Subclasses supply the row text through getMoreLabel and
 * react to taps through onMoreClicked.
 */
package com.garsadex.pocket.store.activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.entity.QuestionItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class MyCouponListBaseActivity extends BaseListActivity<Coupon> {

    /**
     * Detached copy of the row, used only to measure its height.
     */
    private View listFooterView;
    /**
     * Mirrors the last setListFooterVisible call.
     */
    private boolean footerVisible;
    private ViewTreeObserver.OnGlobalLayoutListener scrollLayoutListener;
    /**
     * Becomes true once the row is placed, so the layout listener does its work only once per
     * show.
     */
    private boolean footerAttached;
    /**
     * Two separate row instances: one placed inside the list and one pinned outside it.
     */
    private View showMoreInListView;
    private View showMoreOutsideView;

    /**
     * Showing resets footerAttached and registers the shared listener so the next layout pass
     * places the row. Hiding unregisters the listener and passes each row created so far to the
     * same call its click handler uses.
     */
    protected void setListFooterVisible(boolean visible) {
        footerVisible = visible;
        if (visible) {
            footerAttached = false;
            if (scrollLayoutListener == null) {
                scrollLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 当footer未加载且还是显示状态下，才会继续这个处理流程
                        if (footerVisible && !footerAttached) {
                            // Example: list height 1000 px, last child bottom 700 px, row height
                            // 120 px; 300 is greater than 120, so the row goes inside the list.
                            // With the bottom at 900 px, 100 is not greater than 120, so the row
                            // is pinned outside.
                            int fullScreenHeight = getListView().getHeight();
                            // item总高度
                            int itemsHeight = 0;
                            int totalItemHeight = getListView().getChildCount();
                            // With no children yet nothing happens and footerAttached stays false,
                            // so a later layout pass tries again.
                            if (totalItemHeight > 0) {
                                itemsHeight = getListView().getChildAt(totalItemHeight - 1).getBottom();
                                if (listFooterView == null) {
                                    listFooterView = inflateView(R.layout.view_show_more_coupons, null, false);
                                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    listFooterView.setLayoutParams(lp);
                                    // Measured with unspecified specs to get its natural height
                                    // without a parent.
                                    listFooterView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                }
                                // 所有元素的总高度不能占满整个屏幕,也就是要将listFooterView固定到listView最后一个元素下方
                                if (fullScreenHeight - itemsHeight > listFooterView.getMeasuredHeight()) {
                                    if (showMoreInListView == null) {
                                        showMoreInListView = inflateView(R.layout.view_show_more_coupons, getFooterLayout(), false);
                                        TextView moreTxt = (TextView) showMoreInListView.findViewById(R.id.tv);
                                        moreTxt.setText(getMoreLabel());
                                        showMoreInListView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                addViewOnRoot(showMoreInListView);
                                                onMoreClicked();
                                            }
                                        });
                                    }
                                    // A view can have only one parent, and adding a view that
                                    // already has a parent throws, so the row is detached first.
                                    if (showMoreInListView.getParent() != null) {
                                        ((ViewGroup)showMoreInListView.getParent()).removeView(showMoreInListView);
                                    }
                                    footerAttached = true;
                                    addViewOnBottom(showMoreInListView, null);
                                } else {
                                    if (showMoreOutsideView == null) {
                                        showMoreOutsideView = inflateView(R.layout.view_show_more_coupons, getFooterView(), false);
                                        TextView moreTxt = (TextView) showMoreOutsideView.findViewById(R.id.tv);
                                        moreTxt.setText(getMoreLabel());
                                        showMoreOutsideView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setFooterFixed(showMoreOutsideView);
                                                onMoreClicked();
                                            }
                                        });
                                    }
                                    if (showMoreOutsideView.getParent() != null) {
                                        ((ViewGroup)showMoreOutsideView.getParent()).removeView(showMoreOutsideView);
                                    }
                                    footerAttached = true;
                                    setHeaderFixed(showMoreOutsideView);
                                }
                            }
                        }
                    }
                };
            }
            getListView().getViewTreeObserver().addOnGlobalLayoutListener(scrollLayoutListener);
        } else {
            if (scrollLayoutListener != null) {
                getListView().getViewTreeObserver().removeGlobalOnLayoutListener(scrollLayoutListener);
            }
            if (showMoreInListView != null) {
                addViewOnRoot(showMoreInListView);
            }
            if (showMoreOutsideView != null) {
                setFooterFixed(showMoreOutsideView);
            }
        }
    }

    protected String getMoreLabel() {
        // Default row text, which MyCouponListActivity overrides.
        return "NULL";
    }

    /**
     * Hook run after a tap on either row; empty here.
     */
    protected void onMoreClicked() {

    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                TextView.class, R.string.usage_of_coupon,
        };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.my_coupon);
    }

    protected void showUsageGuide() {
        // Builds one question entry with no question text and three answer lines, then opens the
        // common help screen titled with the coupon-usage string.
        ArrayList<QuestionItem> data = new ArrayList<QuestionItem>();
        QuestionItem qi1 = new QuestionItem();
        qi1.questionText = null;
        ArrayList<QuestionItem.AnswerItem> answers = new ArrayList<QuestionItem.AnswerItem>();
        QuestionItem.AnswerItem answerItem1 = new QuestionItem.AnswerItem();
        answerItem1.text = getString(R.string.coupon_usage_1);
        answers.add(answerItem1);
        QuestionItem.AnswerItem answerItem2 = new QuestionItem.AnswerItem();
        answerItem2.text = getString(R.string.coupon_usage_2);
        answers.add(answerItem2);
        QuestionItem.AnswerItem answerItem3 = new QuestionItem.AnswerItem();
        answerItem3.text = getString(R.string.coupon_usage_3);
        answers.add(answerItem3);
        qi1.answers = answers;
        data.add(qi1);
        AppRouter.startCommonUseHelp(MyCouponListBaseActivity.this, getString(R.string.usage_of_coupon), data);
    }

    @Override
    public void onClick(View v) {
        // The right title view opens the usage guide; every other id goes to the parent class.
        switch (v.getId()) {
            case R.id.view_title_right:
                showUsageGuide();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Cached text for the zero-day case, which takes no format arguments.
     */
    private String validityTextCache;

    /**
     * Overwrites each coupon's remark using the day count TimeUtils.daysBetween gives between its
     * end time and the current time. A count of 0 gives the due-today text, and 1 to 7 gives the
     * days-left text with that number, for example 3. Any other count, including negative ones,
     * gives the end date formatted as yyyy-M-d. A single Calendar is reused for every coupon.
     */
    protected void updateValidityLabels(List<Coupon> coupons) {
        Calendar today = TimeUtils.toCalendar(ApplicationUtils.getCurrentTime());
        Calendar calendar = TimeUtils.getCalendar();
        for (Coupon coupon : coupons) {
            calendar.setTimeInMillis(coupon.endTime);
            long count = TimeUtils.daysBetween(calendar, today);
            if (count == 0) {
                if (validityTextCache == null) {
                    validityTextCache = getString(R.string.today_past_due);
                }
                coupon.remark = validityTextCache;
            } else if (count > 0 && count <= 7) {
                coupon.remark = getString(R.string.n_days_left_before_past_due, count);
            } else {
                coupon.remark = getString(R.string.coupon_is_valid_until_xx, TimeUtils.formatTime(coupon.endTime, "yyyy-M-d", TimeUtils.getTimeZone()));
            }
        }
    }

}
