/*
 * Lists spending by purchase type: an icon, the type name, the total amount and its share of the
 * overall total. getView sets up the row and adjusts the item: it raises tiny shares, fills a
 * missing name, and gives "other" items a fixed label and icon. setKeyProvider then fits the three
 * texts across the screen width by fixing view widths or shrinking the amount's font. The image
 * worker comes through setImageLoader and is used only for rows that are not "other".
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.PurchaseAnalysisVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.uin.widget.IconImageView;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 采购类型cell
 */
public class ExpensesAnalysisAdapter extends BaseListAdapter<PurchaseAnalysisVo.AnalysisItem> {

    /**
     * The amount's layout text size, read when a row is inflated and restored at the start of
     * every bind, because setKeyProvider may have shrunk the paint of a recycled row.
     */
    private float priceTextSize = 0;
    private ImageWorker imageWorker;

    public ExpensesAnalysisAdapter(Context context, List<PurchaseAnalysisVo.AnalysisItem> items) {
        super(context, items);
    }

    @Override
    public void setImageLoader(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AnalysisViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AnalysisViewHolder();
            convertView = inflater.inflate(R.layout.item_expenses_analysis,
                    parent, false);
            viewHolder.avatar = (IconImageView) convertView
                    .findViewById(R.id.img_avatar);
            viewHolder.type = (TextView) convertView.findViewById(R.id.txt_type);
            viewHolder.curPrice = (TextView) convertView
                    .findViewById(R.id.txt_cur_price);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            priceTextSize = viewHolder.curPrice.getTextSize();
            viewHolder.percent = (TextView) convertView
                    .findViewById(R.id.txt_percent);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AnalysisViewHolder) convertView.getTag();
        }
        final PurchaseAnalysisVo.AnalysisItem analysisVo = this.items2.get(position);

        // Widths go back to wrap content so that fixed widths from an earlier bind do not limit
        // this row's text.
        viewHolder.curPrice.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        viewHolder.percent.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        viewHolder.type.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        viewHolder.curPrice.getPaint().setTextSize(priceTextSize);

        // Written back into the item, so a share of 0.03 is both stored and shown as 0.1.
        if (analysisVo.percent < 0.1) {
            analysisVo.percent = 0.1;
        }

        // Written back into the item, so the name is treated as empty from then on; purchaseType
        // itself must not be null.
        if (null == analysisVo.purchaseType.value) {
            analysisVo.purchaseType.value = "";
        }

        // An "other" item's label is replaced by a string resource. The arrow is hidden, which
        // also makes setKeyProvider reserve 85dp rather than 108dp.
        if (analysisVo.other) {
            analysisVo.purchaseType.value = getStringRes(R.string.assistance);
            viewHolder.avatar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_assistance_bg));
            Drawable drawableTag = context.getResources().getDrawable(R.drawable.shape_assistance_fg);
            viewHolder.avatar.setImageDrawable(drawableTag);
            int padding = (int) DensityUtils.dpToPx(context.getResources(), 10);
            viewHolder.avatar.setPadding(padding, padding, padding, padding);
            viewHolder.arrow.setVisibility(View.GONE);
        } else {
            // Clears the 10dp padding that a recycled "other" row may have set.
            viewHolder.avatar.setPadding(0, 0, 0, 0);
            viewHolder.avatar.setPurchaseType(analysisVo.purchaseType, imageWorker);
            viewHolder.arrow.setVisibility(View.VISIBLE);
        }

        viewHolder.curPrice.setText("￥" + ExpenseWorkflowUtils.formatAmount(analysisVo.sum));
        viewHolder.type.setText(analysisVo.purchaseType.value + "");
        viewHolder.percent.setText("(" + MoneyFormatter.format(analysisVo.percent, 1)
                + "%)");

        // If width fitting fails, the error is logged and the row is still returned with its texts
        // set.
        try {
            setKeyProvider(viewHolder);
        } catch (Exception e) {
            AppLogger.error("ExpensesAnalysisAdapter", "计算宽度异常:" + Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * maxWidth is the screen width minus 85dp (arrow hidden) or 108dp (arrow shown). singleWidth
     * measures the amount text, priceWidth the percentage text and allSingleWidth the type name.
     * Nothing changes unless the three together go past maxWidth.
     */
    public void setKeyProvider(AnalysisViewHolder viewHolder) {
        Resources res = context.getResources();
        int maxWidth = (int) (res.getDisplayMetrics().widthPixels
               -  DensityUtils.dpToPx(res, viewHolder.arrow.getVisibility() == View.GONE ?  85 : 108));

        float singleWidth = viewHolder.curPrice.getPaint().measureText(
                viewHolder.curPrice.getText().toString());
        float priceWidth = viewHolder.percent.getPaint().measureText(
                viewHolder.percent.getText().toString());

        float allSingleWidth = viewHolder.type.getPaint().measureText(
                viewHolder.type.getText().toString());

        float allWidth = singleWidth + priceWidth + allSingleWidth;

        if (allWidth > maxWidth) {
            // 先确认类别足够长
            int actionWidth = (int) (maxWidth - priceWidth - singleWidth - DensityUtils.dpToPx(res, 10));
            int leastTypeWidth = (int) (DensityUtils.dpToPx(res, 37));
            if (actionWidth > leastTypeWidth) {
                viewHolder.percent.getLayoutParams().width = (int) priceWidth;
                viewHolder.type.getLayoutParams().width = actionWidth;
                viewHolder.curPrice.getLayoutParams().width = (int) singleWidth;
            } else { // 需要缩小金额
                // When less than 37dp would be left for the type, the type is held at 37dp and the
                // amount takes the rest, shrinking its font.
                viewHolder.type.getLayoutParams().width = leastTypeWidth;
                viewHolder.percent.getLayoutParams().width = (int) priceWidth;

                // For example, maxWidth 600px, a 111px type, an 80px percentage and a 30px gap
                // leave 379px for the amount.
                int priceMaxWidth = (int) (maxWidth - leastTypeWidth - priceWidth - DensityUtils.dpToPx(res, 10));
                // Each pass drops the font by 2px. The loop exits when the text fits or the font
                // cannot shrink further, so a priceMaxWidth of zero or less still ends it.
                while (singleWidth > priceMaxWidth && viewHolder.curPrice.getPaint().getTextSize() > 2) {
                    TextPaint paint = viewHolder.curPrice.getPaint();
                    paint.setTextSize(paint.getTextSize() - 2);
                    singleWidth = paint.measureText(viewHolder.curPrice.getText().toString());
                }
                // The amount view gets the computed width even when the loop stopped because the
                // font could not shrink any more.
                viewHolder.curPrice.getLayoutParams().width = priceMaxWidth;
            }
        }
    }

    /**
     * 采购类型布局
     */
    private class AnalysisViewHolder {
        /**
         * 采购类型头像
         */
        public IconImageView avatar;
        /**
         * 采购类型名称
         */
        public TextView type;
        /**
         * 采购费用
         */
        public TextView curPrice;
        /**
         * 占总费用比
         */
        public TextView percent;

        /**
         * Its visibility decides how much width setKeyProvider reserves.
         */
        public ImageView arrow;
    }

}
