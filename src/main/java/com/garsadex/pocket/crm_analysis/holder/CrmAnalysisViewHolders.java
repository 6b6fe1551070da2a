/*
 * Binds one row of the analysis list into a card, with the divider, icon, title and sub-item
 * container looked up once per inflated view. bind picks the row's vo by position and fills the
 * card from it, or blanks the card when there is no row at that position. The sub-item columns are
 * built in code and kept while the column count stays the same, so rebinding a recycled view
 * usually only changes texts.
 */
package com.garsadex.pocket.crm_analysis.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.crm_analysis.vo.CrmAnalysisLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * View holders of the sales analysis (销售分析) list.
 */
public class CrmAnalysisViewHolders {

    /**
     * One analysis card: icon and title, then one column per sub item (value above its label).
     * The divider above the card is hidden for the first row.
     */
    public static class CrmAnalysisItemHolder {
        final View divider;
        final ImageView icon;
        final TextView title;
        final LinearLayout subContainer;

        /**
         * Each lookup runs once when the holder is created, so bind never searches the view tree
         * again.
         */
        public CrmAnalysisItemHolder(View root) {
            divider = root.findViewById(R.id.crm_analysis_divider);
            icon = (ImageView) root.findViewById(R.id.crm_analysis_icon);
            title = (TextView) root.findViewById(R.id.crm_analysis_title);
            subContainer = (LinearLayout) root.findViewById(R.id.crm_analysis_sub_container);
        }

        public void bind(int position, List<CrmAnalysisLineVo> items) {
            // A null list or a position outside it gives a null vo instead of an exception; for
            // example, position 5 in a 5-item list falls through to the blank card.
            CrmAnalysisLineVo vo = items != null && position >= 0 && position < items.size() ? items.get(position) : null;
            // The divider is hidden only for position 0, and this happens before the null check,
            // so even a blank first card has no line above it.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            if (vo == null) {
                title.setText("");
                icon.setImageDrawable(null);
                // Clearing the columns means the next bind with real data finds a count mismatch
                // and rebuilds them.
                subContainer.removeAllViews();
                return;
            }
            title.setText(vo.getTitle());
            // An icon resource of 0 means no icon. The drawable is cleared so that a recycled view
            // does not keep the previous row's icon.
            if (vo.getIconRes() != 0) {
                icon.setImageResource(vo.getIconRes());
            } else {
                icon.setImageDrawable(null);
            }
            Context context = subContainer.getContext();
            int count = vo.getSubCount();
            // Columns are rebuilt only when the count differs. For example, a view that last
            // showed 3 columns and is bound to another 3-item row keeps its views, while a 2-item
            // row rebuilds 2. A width of 0 with weight 1 splits the row's width equally among the
            // columns.
            if (subContainer.getChildCount() != count) {
                subContainer.removeAllViews();
                for (int i = 0; i < count; i++) {
                    subContainer.addView(newColumn(context), new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                }
            }
            // sub[1] goes to child 0, the larger value text, and sub[0] to child 1, the label,
            // because newColumn adds the value first. A null sub item blanks both texts.
            for (int i = 0; i < count; i++) {
                String[] sub = vo.getSubItem(i);
                LinearLayout column = (LinearLayout) subContainer.getChildAt(i);
                ((TextView) column.getChildAt(0)).setText(sub == null ? "" : sub[1]);
                ((TextView) column.getChildAt(1)).setText(sub == null ? "" : sub[0]);
            }
        }

        /**
         * Builds one column with an 18sp dark value text above a 12sp lighter label. bind depends
         * on this child order.
         */
        private static LinearLayout newColumn(Context context) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView value = new TextView(context);
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            value.setTextColor(0xFF333333);
            TextView label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setTextColor(0xFF999999);
            column.addView(value);
            column.addView(label);
            return column;
        }
    }
}
