/*
 * Shows a search row for a sales opportunity. bindContent puts the decoded content, highlighted
 * with the keyword, in the name view, along with the formatted sale price and the customer name.
 * openSalesOpp opens the detail screen on click. The Object-typed overrides cast to
 * SearchSalesOppLineVo before forwarding.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.search.vo.SearchSalesOppLineVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * 搜索商机的ViewHolder
 *
 */
public class SalesOppLineViewHolder extends BaseSearchViewHolder {

    TextView salesNameText;// 商机名称
    TextView customerNameText; // 客户名称
    TextView salesPriceText; // 商机价格
    TextView salesStepsText; // 商机阶段

    public SalesOppLineViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClick(Object object, String strHighlight) {
        openSalesOpp((SearchSalesOppLineVo) object, strHighlight);
    }

    @Override
    public void bindClickListener(Object object, String strHighlight) {
        bindContent((SearchSalesOppLineVo) object, strHighlight);
    }

    @Override
    protected void initViews(View v) {
        salesNameText = (TextView) v.findViewById(R.id.tv_sales_name);
        customerNameText = (TextView) v.findViewById(R.id.tv_customer_name);
        salesPriceText = (TextView) v.findViewById(R.id.tv_sales_price);
        salesStepsText = (TextView) v.findViewById(R.id.tv_sales_steps);
    }

    public void bindContent(SearchSalesOppLineVo vo, String strHighlight) {
        super.bindClickListener(vo, strHighlight);

        // Two lines with end ellipsis are set before the text, and applyHighlightColor is given
        // the same 2 as its line count.
        salesNameText.setMaxLines(2);
        salesNameText.setEllipsize(TextUtils.TruncateAt.END);

        String content = RichTextCodec.toPlainText(vo.content);
        int limit = getTextLimit(salesNameText) ;
        applyHighlightColor(salesNameText,limit,content,strHighlight,2);
        salesPriceText.setText(MoneyFormatter.format(vo.salePrice));
        // The steps view is hidden on every bind and never filled here.
        salesStepsText.setVisibility(View.GONE);
        customerNameText.setText(vo.customerName);
    }

    @Override
    public int getTextLimit(TextView tv) {
        Resources res = tv.getResources();
        // The limit is the screen width minus 34 dp, which is wider than the avatar rows, since
        // those subtract 89 or 94 dp.
        return res.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(res, (34));
    }

    @Override
    public void applyHighlightColor(TextView textView, int limit, String content, String keyword, int maxLines) {
        // Passes the caller's maxLines and a fixed 10.
        ClipboardUtils.highlight(textView,limit,content, keyword, maxLines,10);
    }

    public void openSalesOpp(SearchSalesOppLineVo vo, String strHighlight) {
        // The detail screen opens only when the row's context is an Activity, with serverId, 1 and
        // true.
        if(itemView.getContext() instanceof Activity) {
            AppRouter.SalesOppIntents.startSalesOppDetail((Activity)itemView.getContext(),vo.serverId,
                    1,true);
        }
    }
}
