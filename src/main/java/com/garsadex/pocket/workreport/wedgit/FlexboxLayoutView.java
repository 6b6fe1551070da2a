/*
 * Wrapping tag strip that turns report bind-data counts into tappable rounded-rect labels.
 * addBindDataItems maps the report type to a date type, then adds one tag per positive count,
 * either for every category or only for those selected in params. Each tag's click listener opens
 * MyCreateListActivity with an InitIntentData built from the item type, the date type, the day,
 * week or month range containing the given time, and the customer ids.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.uin.common.RoundRectSpans;
import com.garsadex.pocket.uin.widget.flexlayout.FlexboxLayout;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.activity.workreportbinddata.InitIntentData;
import com.garsadex.pocket.workreport.activity.workreportbinddata.MyCreateListActivity;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class FlexboxLayoutView extends FlexboxLayout {

    /**
     * Captured in init and used by addItem and addBindDataItems for resources, strings and
     * starting activities.
     */
    protected Context context;

    public FlexboxLayoutView(Context context) {
        super(context);
        init(context, null);
    }


    public FlexboxLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(11)
    public FlexboxLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called from every constructor after super, storing the context the tag helpers need.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // 自动换行
        setFlexWrap(1);
    }

    /**
     * Appends one tag in a fixed font color; the listener receives taps anywhere on the tag view.
     */
    public void addItem(String name, View.OnClickListener l) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View item = createTagView(context, name, Color.parseColor("#666666"));
        item.setOnClickListener(l);
        addView(item);
    }

    /**
     * Builds a TextView whose text carries one rounded-rect span covering the whole tag name, with
     * text size, height, padding, margins and corner radius all read from dimension resources.
     */
    public TextView createTagView(Context context, String tagName, int fontColor) {
        TextView tagTv = new TextView(context);
        SpannableString spannableString = new SpannableString(tagName);
        int fillColor = Color.parseColor("#f2f2f2");
        int size = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_txt_size);
        int strokeHeight = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_height_binddata);
        // 左右内边距
        int paddingLeftRight = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_padding_left_right_binddata);
        // 左右外边距
        int marginLeftRight = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_margin_left_right_binddata);
        // x轴方向幅度
        int rx = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_rx_ry_binddata);
        // y轴方向幅度
        int ry = rx;

        Object roundRectSpan = RoundRectSpans.createRoundRectSpan(context,
                                                                  tagName,
                                                                  size,
                                                                  new int[] { fontColor },
                                                                  null,
                                                                  fillColor,
                                                                  strokeHeight,
                                                                  paddingLeftRight,
                                                                  marginLeftRight,
                                                                  rx,
                                                                  ry);

        // The span covers [0, length) with exclusive bounds, so text inserted at either edge would
        // not take on the span.
        spannableString.setSpan(roundRectSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tagTv.setText(spannableString);
        int marginTopAndBottom = context.getResources().getDimensionPixelSize(R.dimen.round_rect_span_margin_top_bottom_binddata);
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                                                       LayoutParams.WRAP_CONTENT);
        // Horizontal margin is zero on the layout params; the left/right margin value is passed to
        // the span instead.
        lp.setMargins(0,
                      marginTopAndBottom,
                      0,
                      marginTopAndBottom);
        tagTv.setLayoutParams(lp);
        tagTv.setOnTouchListener(new TouchFeedbackListener());
        return tagTv;
    }


    /**
     * Adds nothing when params or bindData is null. Tags follow a fixed order, each count field
     * paired with an item type: newCustomerCount 1, newCusvisCount 3, newCustalkCount 2,
     * newSaleOppCount 4, newSalefollowCount 5, newOrderCount 6, newBpCount 7.
     */
    public void addBindDataItems(List<Long> customerIds, WrkGetReportBindDataParamContoller params, WrkReportBindDataVo bindData,
                                 WrkReport.ReportType type,
                                 long time) {
        if( params != null && bindData != null) {
            // Stays -1 for any other report type, including null, and buildInitData then leaves
            // the time range at 0 to 0.
            int dateType = -1;
            if (type == WrkReport.ReportType.DAILY) {
                dateType = 1;
            } else if (type == WrkReport.ReportType.WEEKLY) {
                dateType = 2;
            } else if (type == WrkReport.ReportType.MONTHLY) {
                dateType = 3;
            }

            // allSelected overrides the individual flags: every category with a count above zero
            // gets a tag.
            if (params.allSelected) {
                // Label is the string resource, a space and the count, e.g. a count of 3 appends "
                // 3".
                if (bindData.newCustomerCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemcustomer) + " " + bindData.newCustomerCount, createOpenListener(context, 1, dateType, time, customerIds));
                }

                if (bindData.newCusvisCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemcustmvis) + " " + bindData.newCusvisCount, createOpenListener(context, 3, dateType, time, customerIds));
                }

                if (bindData.newCustalkCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemcustmtalk) + " " + bindData.newCustalkCount, createOpenListener(context, 2, dateType, time, customerIds));
                }

                if (bindData.newSaleOppCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemsaleopp) + " " + bindData.newSaleOppCount,createOpenListener(context, 4, dateType, time, customerIds));
                }

                if (bindData.newSalefollowCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemsosaleoppfollow) + " " + bindData.newSalefollowCount,createOpenListener(context, 5, dateType, time, customerIds));
                }

                if (bindData.newOrderCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemorder) + " " + bindData.newOrderCount,createOpenListener(context, 6, dateType, time, customerIds));
                }

                if (bindData.newBpCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itembp) + " " + bindData.newBpCount,createOpenListener(context, 7, dateType, time, customerIds));
                }
            } else {
                // Without allSelected a category needs both its own flag and a count above zero;
                // zero or negative counts never produce a tag.
                if (params.customerCountSelected && bindData.newCustomerCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemcustomer) + " " + bindData.newCustomerCount, createOpenListener(context, 1, dateType, time, customerIds));
                }
                if (params.cusvisCountSelected && bindData.newCusvisCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemcustmvis) + " " + bindData.newCusvisCount, createOpenListener(context, 3, dateType, time, customerIds));
                }
                if (params.custalkCountSelected && bindData.newCustalkCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemcustmtalk) + " " + bindData.newCustalkCount, createOpenListener(context, 2, dateType, time, customerIds));
                }
                if (params.saleOppCountSelected && bindData.newSaleOppCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemsaleopp) + " " + bindData.newSaleOppCount,createOpenListener(context, 4, dateType, time, customerIds));
                }
                if (params.salefollowCountSelected && bindData.newSalefollowCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemsosaleoppfollow) + " " + bindData.newSalefollowCount,createOpenListener(context, 5, dateType, time, customerIds));
                }
                if (params.orderCountSelected && bindData.newOrderCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itemorder) + " " + bindData.newOrderCount,createOpenListener(context, 6, dateType, time, customerIds));
                }
                if (params.bpCountSelected && bindData.newBpCount > 0) {
                    addItem(context.getString(R.string.workreport_binddata_itembp) + " " + bindData.newBpCount,createOpenListener(context, 7, dateType, time, customerIds));
                }
            }
        }

    }

    /**
     * Arguments are captured, and buildInitData runs inside onClick, so the time range is computed
     * on each tap rather than when the tag is created.
     */
    public static View.OnClickListener createOpenListener(final Context context, final int itemType, final int dateType, final long time, final List<Long> customerIds){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCreateListActivity.class);
                // putExtra with an object only compiles because InitIntentData is Serializable or
                // Parcelable.
                intent.putExtra("init_data", buildInitData(itemType, dateType, time, customerIds));
                context.startActivity(intent);
            }
        };
    }

    /**
     * Maps dateType 1, 2 and 3 to the day, week and month range around time via TimeUtils; any
     * other value keeps both start and end at 0. Element 0 becomes startTime and element 1 becomes
     * endTime, so each TimeUtils helper must return at least two values.
     */
    public static InitIntentData buildInitData(int itemType ,int dateType , long time, List<Long> customerIds){
        InitIntentData data = new InitIntentData();
        data.itemType = itemType;
        data.dateType = dateType;

        //转换时间范围
        long[] times = new long[]{0L, 0L};
        if (1 == dateType) {
            //日
            times = TimeUtils.getDayRange(time);
        } else if (2 == dateType) {
            //周
            times = TimeUtils.getWeekRange(time);
        } else if (3 == dateType) {
            //月
            times = TimeUtils.getMonthRange(time);
        }
        data.startTime = times[0];
        data.endTime = times[1];
        // The list reference is stored as given, and null passes straight through.
        data.customerIds = customerIds;

        return data;
    }

}
