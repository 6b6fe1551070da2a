/*
 * Lists a purchase's expense lines with the type icon, name, formatted date, amount, an optional
 * note, and any attached pictures. Tapping a picture opens a viewer over all of that line's
 * pictures. getCount shows at most displayLimit lines (2 by default) until setDisplayLimit changes
 * it. setImageWorker must be called before rows are inflated, because the picture layout gets the
 * worker at inflate time. showLastLine decides whether the last visible row hides its divider.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.expenses.activity.purchase.BasePurchaseCreateActivity;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.IconImageView;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ExpensesPurchaseAdapter extends BaseListAdapter<ExpenseDetailVo.ExpenseLine> {

    public static class PurchaseItemViewHolder {
        public IconImageView icon;
        public TextView name;
        public TextView date;
        public TextView money;
        public TextView desc;
        public View divider;
        public FlexiblePictureLayout pictures;
    }

    /**
     * 默认显示的行数上限
     */
    public static int defaultLimit = 2;
    /**
     * Copied from defaultLimit when the adapter is created, so changing the static value later
     * affects only adapters made after the change.
     */
    int displayLimit = defaultLimit;

    ImageWorker imageWorker;

    public ExpensesPurchaseAdapter(Context context, List<ExpenseDetailVo.ExpenseLine> list, Boolean needFullLine) {
        super(context, list);
        showLastLine = needFullLine;
    }
    
    /**
     * Reads items2 directly, ignoring displayLimit, so any index into the full list is accepted.
     */
    @Override
    public ExpenseDetailVo.ExpenseLine getItem(int position) {
        return getExpenseItem(position);
    }

    public Boolean showLastLine = true;


    public void setImageWorker(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

    @Override
    public int getCount() {
        // For example, 5 lines with a limit of 2 give 2 rows, and 1 line gives 1.
        if(items2.size() > displayLimit){
            return displayLimit;
        }else{
           return items2.size();
        }
    }

    public ExpenseDetailVo.ExpenseLine getExpenseItem(int position) {
        return items2.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PurchaseItemViewHolder pivh;
        if (convertView == null) {
            pivh = new PurchaseItemViewHolder();
            convertView = inflater.inflate(R.layout.expenses_approal_pruchase_list_item, parent, false);
            pivh.icon = (IconImageView) convertView.findViewById(R.id.iv_icon);
            pivh.name = (TextView) convertView.findViewById(R.id.tv_name);
            pivh.date = (TextView) convertView.findViewById(R.id.tv_date);
            pivh.money = (TextView) convertView.findViewById(R.id.tv_money);
            pivh.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            pivh.divider = convertView.findViewById(R.id.iv_item_line);
            pivh.pictures = (FlexiblePictureLayout) convertView.findViewById(R.id.fpl_picture_layout);
            // The worker is given to the picture layout only when the row is inflated; on a reused
            // row only bindItem's icon sees a worker set later.
            pivh.pictures.setImageWorker(imageWorker);
            convertView.setTag(pivh);
        } else {
            pivh = (PurchaseItemViewHolder) convertView.getTag();
        }
        bindItem(pivh, position);
        return convertView;
    }

    /**
     * Public so that a holder can be bound outside getView; every field is set again so recycled
     * rows carry nothing over.
     */
    public void bindItem(PurchaseItemViewHolder viewHolder, int position) {
        ExpenseDetailVo.ExpenseLine exp = items2.get(position);

        viewHolder.icon.setPurchaseType(exp.purchaseType, imageWorker);
        viewHolder.name.setText(exp.purchaseType.value);
        // The date text is formatDate applied to purchaseTypeId.
        viewHolder.date.setText(BasePurchaseCreateActivity.formatDate(exp.purchaseTypeId));

        viewHolder.money.setText(getStringRes(R.string.expense_account_sym_rmb)
                + " " + ExpenseWorkflowUtils.formatAmount(exp.lineAmount));

        if (!TextUtils.isEmpty(exp.name)) {
            viewHolder.desc.setText(exp.name);
            viewHolder.desc.setVisibility(View.VISIBLE);
        } else {
            viewHolder.desc.setVisibility(View.GONE);
        }

        if (null != exp.pictures && 0 != exp.pictures.size()) {
            // Old pictures are cleared before adding, because a recycled row may still hold
            // another line's pictures.
            viewHolder.pictures.removeAll();
            viewHolder.pictures.setVisibility(View.VISIBLE);

            // The click handler ignores the url and list it is given, and opens the viewer at the
            // tapped index over these URLs, built from each picture's toString.
            final ArrayList<String> urls = new ArrayList<String>();
            for (int i = 0; i < exp.pictures.size(); i++) {
                final ImJsonParser.ImPictureOrFile pic = exp.pictures.get(i);
                viewHolder.pictures.add(pic, i);
                urls.add(pic.toString());
            }
            viewHolder.pictures.enableClick();
            viewHolder.pictures.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
                @Override
                public void onClick(int index, String url, List<String> picUrls) {
                    AppRouter.MiscIntents.startImageShow(context, urls, true, index);
                }
            });
        } else {
            viewHolder.pictures.setVisibility(View.GONE);
        }

        // Uses getCount, so with a limit the last shown row loses its divider. INVISIBLE keeps the
        // divider's space, so row heights stay the same.
        if (!showLastLine) {
            if (position == this.getCount() - 1) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged for the new limit to
     * show.
     */
    public void setDisplayLimit(int limit){
        this.displayLimit = limit;
    }
}
