/*
 * Shows a paged, card-styled list of order lines for one analysis filter type, with a header of
 * two radio segments that switch between two sort orders. parseIntentExtras reads the request and
 * the filter type from the launching Intent. onShowLoading then builds a CrmOrderAnalysisConfig
 * from the filter type, and that config supplies the title, the sort labels, the optional top hint
 * and every page fetch. After loading finishes, the header, colors and spacer are built. Picking a
 * segment stores the new sortIndex, resets the adapter and data, and reloads the list.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.analysis.CrmOrderAnalysisConfig;
import com.garsadex.pocket.crm_order.req.CrmOrderAnalyReq;
import com.garsadex.pocket.crm_order.adapter.CrmOrderItemViews;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DrawableUtils;
import com.garsadex.procuratorate.R;

public class CrmOrderAnalysisListActivity extends BaseListTemplateNetActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Filter type taken from the Intent; it chooses the config and decides isNoRepayment.
     */
    CrmOrderAnalyReq.OrderFilterType listType;
    CrmOrderAnalyReq analyReq;
    CrmOrderAnalysisConfig analysisHelper;
    /**
     * Sort choice passed to each page request: 0 for the left segment, 1 for the right; it starts
     * at 0 to match the left button being checked.
     */
    int sortIndex = 0;

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn_white, TitleBar.LEFT_MARKER};
    }

    @Override
    protected Object getItemKey(@NonNull Object item) {
        // Because toListItem returns the row unchanged, each row object is its own key.
        return toListItem((CrmOrderLineVo) item);
    }

    @Override
    public String getTitleText() {
        // Reads analysisHelper, which is only assigned in onShowLoading, so the title depends on
        // that having run.
        return analysisHelper.getTitle();
    }

    @Override
    public boolean isListLoaded() {
        return true;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected boolean shouldWrapContentInCard() {
        return true;
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // The config is rebuilt each time loading is shown, from the listType that
        // parseIntentExtras already read.
        analysisHelper = CrmOrderAnalysisConfig.create(this, listType);
    }

    @Override
    public void onResume2() {
        super.onResume2();

    }


    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // The header needs analysisHelper for labels and the hint, so it is built only after
        // loading.
        buildHeader();
        int sortColor = getSortColor(listType);
        getCardView().setCardBackgroundColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        setTitleBarBackground(sortColor);
        setDefaultPadding();
        // Spacer height is 22.4% of the screen height, truncated by the cast: a 1920 px tall
        // screen gives (int) 430.08 = 430 px.
        setSpacerHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.224), sortColor);

    }

    /**
     * The argument is ignored; every filter type gets the same color.
     */
    int getSortColor(CrmOrderAnalyReq.OrderFilterType ot) {
        return getResources().getColor(R.color.color_de454a);
    }

    protected void buildHeader() {
        View content = inflateView(R.layout.crm_backpay_header_analysisi_bp_list,
                getContentLayout(), false);
        int textUnselectedColor = getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
        int sortColor = getSortColor(listType);

        RadioGroup radioGroup = (RadioGroup) content.findViewById(R.id.rb_radioGroup);
        RadioButton leftSort = (RadioButton) content.findViewById(R.id.rb_left_sort);
        RadioButton rightSort = (RadioButton) content.findViewById(R.id.rb_right_sort);

        content.setBackgroundColor(sortColor);


        // One color state list made from white and the sort color is shared by both segment
        // buttons.
        ColorStateList bcsl = DrawableUtils.createColorStateList(textUnselectedColor, sortColor);
        leftSort.setTextColor(bcsl);
        rightSort.setTextColor(bcsl);


        // setBackground exists from API 16 (Jelly Bean); older devices use setBackgroundDrawable,
        // and both receive the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            leftSort.setBackground(DrawableUtils
                    .createSegmentBackground(this, 1, sortColor, textUnselectedColor));
        } else {
            leftSort.setBackgroundDrawable(DrawableUtils
                    .createSegmentBackground(this, 1, sortColor, textUnselectedColor));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rightSort.setBackground(DrawableUtils
                    .createSegmentBackground(this, 2, sortColor, textUnselectedColor));
        } else {
            rightSort.setBackgroundDrawable(DrawableUtils
                    .createSegmentBackground(this, 2, sortColor, textUnselectedColor));
        }

        //set button text
        String[] btnText = getSortLabels();


        // getSortLabels must return at least two entries, or these lines throw
        // ArrayIndexOutOfBoundsException.
        leftSort.setText(btnText[0]);
        rightSort.setText(btnText[1]);

        // The left segment is checked before the listener is attached below, so this initial state
        // does not trigger a reload.
        leftSort.setChecked(true);
        rightSort.setChecked(false);


        radioGroup.setOnCheckedChangeListener(this);


        // A vertical wrapper stacks the optional tip above the segment header, and the whole stack
        // goes onto the frame.
        LinearLayout topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (hasTopTip()) {
            TextView futureTip = (TextView) inflateView(R.layout.top_static_tip, null, false);
            LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            futureTip.setLayoutParams(tipParams);
            futureTip.setPadding(0, 0, 0, 0);
            futureTip.setBackgroundColor(getSortColor(listType));
            // The tip text is white with partial alpha, drawn over the sort color background.
            futureTip.setTextColor(Color.parseColor("#CCFFFFFF"));
            futureTip.setText(getTopTip());
            topLayout.addView(futureTip);
        }

        topLayout.addView(content);
        addViewOnFrame(topLayout, (FrameLayout.LayoutParams) null);

    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // The request arrives as a Parcelable and the filter type as a Serializable; a missing
        // extra leaves the field null.
        analyReq = (CrmOrderAnalyReq) intent.getParcelableExtra("EXTRA_REQ");

        listType = (CrmOrderAnalyReq.OrderFilterType) intent.getSerializableExtra("EXTRA_REQ_LISTTYPE");
        return super.parseIntentExtras(intent);
    }


    @Override
    protected boolean isLocalEnabled() {
        return true;
    }


    @Override
    protected boolean isNetEnabled() {
        return true;
    }


    protected Object toListItem(@NonNull CrmOrderLineVo info) {
        return info;
    }


    @Override
    protected BaseListTemplateNetActivity.TaskResult newPageResult(@Nullable Object bottom) {

        // bottom is the item the next page follows, and it may be null; the cast passes null
        // through to requestPage along with the current sortIndex.
        CrmOrderLineVo con = (CrmOrderLineVo) bottom;
        Callback.CallbackInfo ci = analysisHelper.requestPage(analyReq, sortIndex, con, listType);

        // A null CallbackInfo becomes an error result with code 0 and no data. Otherwise the error
        // flag, code and list are copied from the callback.
        return ci == null ? new TaskResult(true, 0, null) : new TaskResult(ci.error, ci.errorCode, ci.dataList);

    }


    @Override
    protected String getEmptyListText() {
        return getString(R.string.crm_order_list_nono2);
    }


    @Override
    protected View createItemView(int index, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // isNoRepayment is passed along so the row view can differ for the NO_RP filter.
        View retView = CrmOrderItemViews.OrderLineItem.getView(
                this,
                getDataList(),
                index,
                convertView,
                parent,
                inflater, isNoRepayment());
        return retView;
    }


    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Positions include header rows. With one header row, position 3 maps to data index 2. A
        // tap on the header gives -1, which isValidIndex rejects, so nothing launches.
        int ipos = position - getListHeaderCount();
        if (CollectionUtils.isValidIndex(getDataList(), ipos)) {
            CrmOrderLauncher.CrmOrderLaunchParams ps = new CrmOrderLauncher.CrmOrderLaunchParams();
            ps.order = (CrmOrderLineVo) getItem2(ipos);
            // The server id of the nested order is passed separately along with the whole row.
            ps.orderSid = ps.order.order.serverId;

            CrmOrderLauncher.startInfo(this, ps);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_left_sort:
                //left
                if (sortIndex != 0) {
                    selectLeftSort();
                }
                break;
            case R.id.rb_right_sort:
                //right
                if (sortIndex != 1) {
                    selectRightSort();
                }
                break;
            default:
                break;
        }
        // The adapter is reattached and the data cleared, so refreshData starts again from an
        // empty list using the new sortIndex.
        getListView().setAdapter(getAdapter());
        clearData();
        refreshData();
    }

    /**
     * These are protected so a subclass can add work when the sort changes.
     */
    protected void selectRightSort() {
        sortIndex = 1;
    }

    protected void selectLeftSort() {
        sortIndex = 0;
    }

    public boolean hasTopTip() {
        // The tip is shown only when the config reports the future option enabled.
        return analysisHelper.isFutureEnabled();
    }

    public String getTopTip() {
        return analysisHelper.getHint();
    }


    protected boolean isNoRepayment() {
        // True only for the NO_RP filter; a null listType gives false.
        return listType == CrmOrderAnalyReq.OrderFilterType.NO_RP;
    }

    public String[] getSortLabels() {
        return analysisHelper.getSortLabels();
    }


}
