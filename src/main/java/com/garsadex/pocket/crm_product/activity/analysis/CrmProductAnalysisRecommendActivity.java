/*
 * Shows a paged, card-wrapped list of recommended products under a two-tab header that switches
 * between a sales ranking and a customer-count ranking. The sale and customer counts read in
 * parseIntentExtras become the tab titles in onResume2, which then builds the header through
 * addHeaderView. When a tab is checked, onCheckedChanged sets sortMode, updates the month title,
 * clears the list and reloads it. newPageResult reads sortMode to choose between
 * queryRecommendSales and queryRecommendNum. Each page key is the number of rows already loaded.
 * RecommendItemHolder caches the row views, and tapping a row opens that product's info screen.
 */
package com.garsadex.pocket.crm_product.activity.analysis;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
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

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.helper.ProductStateHelper;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.service.SalesDetailRequest;
import com.garsadex.pocket.crm_product.vo.CrmPdIntelRecInfoVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.DrawableUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

public class CrmProductAnalysisRecommendActivity extends BaseListTemplateNetActivity<CrmPdIntelRecInfoVo> implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Month-based headline above the tabs, rewritten by showLeftTitle and showRightTitle when the
     * tab changes.
     */
    private TextView topTitleView;
    private RadioButton leftSortButton;
    private RadioButton rightSortButton;
    private String leftTabTitle;
    private String rightTabTitle;
    /**
     * Count shown in the left tab title; it is -1 when the intent has no "action_sale_count"
     * extra.
     */
    private long saleCount;
    /**
     * Count shown in the right tab title; it is -1 when "action_customer_count" is missing.
     */
    private long customerCount;

    // 2: left tab (by sales), 1: right tab (by customer count)
    private int sortMode = 2;

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        saleCount = intent.getLongExtra("action_sale_count", -1);
        customerCount = intent.getLongExtra("action_customer_count", -1);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected boolean shouldWrapContentInCard() {
        return true;
    }

    /**
     * Uses the current row count as the next offset, so after two pages of 15 the key is 30; a
     * null list gives 0.
     */
    protected Object getListCount(@NonNull CrmPdIntelRecInfoVo crmPdIntelRecInfoVo) {
        return getDataList() != null ? getDataList().size() : 0;
    }

    @Override
    protected Object getItemKey(@NonNull CrmPdIntelRecInfoVo crmPdIntelRecInfoVo) {
        return getListCount(crmPdIntelRecInfoVo);
    }

    @Override
    protected TaskResult newPageResult(@Nullable Object pageKey) {
        TaskResult taskRes = null;
        // Any sortMode other than 1 falls through to the sales query, so the default 2 loads the
        // sales ranking.
        if (sortMode == 1) {
            // Both queries request 15 rows starting at the page key, and a null key means offset
            // 0.
            OnReturnResultWithCode result = SalesDetailRequest.queryRecommendNum(15, pageKey != null ? (int) pageKey : 0);
            taskRes = new TaskResult(result.error, result.errorCode, result.dataList);
        } else {
            OnReturnResultWithCode result = SalesDetailRequest.queryRecommendSales(15, pageKey != null ? (int) pageKey : 0);
            taskRes = new TaskResult(result.error, result.errorCode, result.dataList);
        }
        return taskRes;
    }

    @Override
    protected View createItemView(int index, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Reuses a recycled row and its cached holder when one is given; only newly inflated rows
        // store a new holder in the tag.
        RecommendItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_crm_product_analysisi_recommendation, parent, false);
            holder = new RecommendItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendItemHolder) convertView.getTag();
        }
        CrmPdIntelRecInfoVo vo = getItem2(index);
        CrmProductUnit unit;
        // A null item leaves the recycled row showing whatever text it last held.
        if (vo != null) {
            holder.nameView.setText(TextUtils.isEmpty(vo.productName) ? "" : vo.productName);
            // The unit name stays empty when the item has no unit or its name is blank, so the
            // price text ends at "元/".
            String unitName = "";
            if (vo.unit != null) {
                unit = vo.unit;
                if (!TextUtils.isEmpty(unit.name)) {
                    unitName = unit.name;
                }
            }
            String price = getString(R.string.crm_product_prize) + " : " + ProductStateHelper.formatPrice(vo.price) + "元/"
                    + unitName;
            holder.priceView.setText(price);
            // The text follows the active tab: the raw customer number for sortMode 1, otherwise
            // newSales formatted by NumberUtils.formatPrice.
            String sales = sortMode == 1 ? (getString(R.string.crm_product_custom_number) + vo.custmNum)
                    : (getString(R.string.crm_product_list_item_salesnum) + NumberUtils.formatPrice(vo.newSales));
            holder.saleView.setText(sales);
            holder.reasonView.setText(TextUtils.isEmpty(vo.riskReason) ? "" : vo.riskReason);
            // The top divider shows only on the first row, and it is hidden again when a recycled
            // view is used for any other row.
            if (index == 0) {
                holder.topLineView.setVisibility(View.VISIBLE);
            } else {
                holder.topLineView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] {
                ImageButton.class, R.drawable.new_back_btn_white, TitleBar.LEFT_MARKER
        };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_product_has_dangerous);
    }

    public boolean hasTitleText() {
        return true;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        // Styling runs after loading finishes: a white card, no selection highlight, and a title
        // bar in the same red as the header.
        getCardView().setCardBackgroundColor(getResources().getColor(R.color.white));
        getListView().setSelector(R.color.transparent);

        int colorSelect = getResources().getColor(R.color.color_de454a);

        setTitleBarBackground(colorSelect);
        setCardMargins(DensityUtils.dpToPx(this, 10.0F), -DensityUtils.dpToPx(this, 10.0F),
                DensityUtils.dpToPx(this, 10.0F), 0, 0, 0, 0, 0);
        // The spacer is a tenth of the screen height, so a 1920 px display gives a 192 px spacer
        // in the accent color.
        setSpacerHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.1), colorSelect);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // The tab titles must be formatted before addHeaderView runs, because it copies these
        // strings onto the tab buttons.
        leftTabTitle = String.format(
                getString(R.string.crm_product_has_dangerous_left_tab_title), saleCount);
        rightTabTitle = String.format(
                getString(R.string.crm_product_has_dangerous_right_tab_title), customerCount);

        // onResume2 runs once, when the screen is created, so the header is added once.
        addHeaderView();
    }

    protected void addHeaderView() {
        ViewGroup contentLayout = getContentLayout();
        View layout = inflateView(R.layout.crm_backpay_header_analysisi_bp_list, contentLayout, false);

        int colorSelectText = getResources().getColor(R.color.white);
        int colorSelect = getResources().getColor(R.color.color_de454a);

        RadioGroup rbRadioGroup = (RadioGroup) layout.findViewById(R.id.rb_radioGroup);
        leftSortButton = (RadioButton) layout.findViewById(R.id.rb_left_sort);
        rightSortButton = (RadioButton) layout.findViewById(R.id.rb_right_sort);
        topTitleView = (TextView) layout.findViewById(R.id.top_title);
        topTitleView.setVisibility(View.VISIBLE);
        // The headline starts with the left-tab wording because the left tab is checked below.
        topTitleView.setText(String.format(getString(R.string.crm_product_has_dangerous_left),
                getPreviousMonth()));
        CardView cardView = (CardView) layout.findViewById(R.id.cardView);
        cardView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // left, top, right, bottom
        params.setMargins(DensityUtils.dpToPx(this, 10.0F), DensityUtils.dpToPx(this, 10.0F),
                DensityUtils.dpToPx(this, 10.0F), -DensityUtils.dpToPx(this, 7.0F));

        cardView.setLayoutParams(params);
        cardView.setCardElevation(getResources().getDimension(R.dimen.card_elevation_5dp));
        cardView.setRadius(getResources().getDimension(R.dimen.card_radius_5dp));

        layout.setBackgroundColor(colorSelect);
        // Both tabs share one ColorStateList built from the white text color and the red accent.
        ColorStateList csl = DrawableUtils.createColorStateList(colorSelectText, colorSelect);
        leftSortButton.setTextColor(csl);
        rightSortButton.setTextColor(csl);

        // setBackground exists only from Jelly Bean on, so older devices use setBackgroundDrawable
        // with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            leftSortButton.setBackground(
                    DrawableUtils.createSegmentBackground(this, 1, colorSelect, colorSelectText));
        } else {
            leftSortButton.setBackgroundDrawable(
                    DrawableUtils.createSegmentBackground(this, 1, colorSelect, colorSelectText));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rightSortButton.setBackground(
                    DrawableUtils.createSegmentBackground(this, 2, colorSelect, colorSelectText));
        } else {
            rightSortButton.setBackgroundDrawable(
                    DrawableUtils.createSegmentBackground(this, 2, colorSelect, colorSelectText));
        }

        leftSortButton.setText(leftTabTitle);
        rightSortButton.setText(rightTabTitle);

        // The initial check is set before the listener is attached, so it does not trigger
        // onCheckedChanged or an extra reload; it matches the default sortMode 2.
        leftSortButton.setChecked(true);
        rightSortButton.setChecked(false);

        rbRadioGroup.setOnCheckedChangeListener(this);

        // A vertical container stacks the hint text above the tab header, so both are added to the
        // frame as one view.
        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tipView = (TextView) inflateView(R.layout.top_static_tip, null, false);
        tipView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT));
        tipView.setPadding(0, 0, 0, 0);
        tipView.setBackgroundColor(getResources().getColor(R.color.color_de454a));
        // Uses semi-transparent white text on the red background.
        tipView.setTextColor(Color.parseColor("#CCFFFFFF"));
        tipView.setText(getString(R.string.customer_analysis_future_hint));

        containerLayout.addView(tipView);
        containerLayout.addView(layout);

        addViewOnFrame(containerLayout, (FrameLayout.LayoutParams) null);
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        // After the base class handles the back button, the activity is closed.
        finish();
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.no_ower_product);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The position is shifted by one, so position 1 maps to the first loaded recommendation.
        CrmPdIntelRecInfoVo vo = getDataList().get(position - 1);
        CrmProductNavigator.openInfo(this, vo.productId, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that matches neither tab leaves sortMode unchanged, but the list is still cleared
        // and reloaded below.
        switch (checkedId) {
            case R.id.rb_left_sort:
                showLeftTitle();
                sortMode = 2;
                break;
            case R.id.rb_right_sort:
                showRightTitle();
                sortMode = 1;
                break;
        }
        // The list is cleared before refreshing, so the newly chosen ranking is loaded in place of
        // the old rows instead of being added after them.
        clearData();
        refreshData();
    }

    private void showLeftTitle() {
        topTitleView.setText(String.format(getString(R.string.crm_product_has_dangerous_left), getPreviousMonth()));
    }

    private void showRightTitle() {
        topTitleView.setText(String.format(
                getString(R.string.crm_product_has_dangerous_right), getPreviousMonth()));
    }

    /**
     * Steps back one month and wraps January to 12, so 1 gives 12 and 5 gives 4.
     */
    private int getPreviousMonth() {
        int currentMonth = TimeUtils.getCurrentMonth();
        if (currentMonth == 1) {
            return 12;
        }
        return currentMonth - 1;
    }

    /**
     * Holds the row's subviews so that a recycled row skips the findViewById lookups.
     */
    class RecommendItemHolder {
        private TextView nameView;
        private TextView priceView;
        private TextView saleView;
        private TextView reasonView;
        private View topLineView;

        public RecommendItemHolder(View convertView) {
            nameView = ((TextView) convertView.findViewById(R.id.tv_name));
            priceView = ((TextView) convertView.findViewById(R.id.tv_price));
            saleView = ((TextView) convertView.findViewById(R.id.tv_sale));
            reasonView = ((TextView) convertView.findViewById(R.id.tv_reason));
            topLineView = convertView.findViewById(R.id.top_line);
        }
    }

}
