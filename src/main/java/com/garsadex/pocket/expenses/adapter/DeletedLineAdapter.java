/*
 * Lists deleted expense reports, one ExpenseDelLineVo per row, with the creator's avatar and name,
 * the deletion date, the title, the amount and the deletion reason. getView reuses rows through a
 * DeletedLineViewHolder kept in the view's tag: initHolder looks up the views once when a row is
 * inflated, and bindItem refills them for every position. Both are protected so a subclass can
 * change how a row is built or filled.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.ExpenseDelLineVo;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeletedLineAdapter extends BaseListAdapter<ExpenseDelLineVo> {

    /**
     * Avatar fetcher; displayImageInView also receives the position, the row and the parent list.
     */
    protected ImageWorker imageLoader4;

    public DeletedLineAdapter(Context context, List<ExpenseDelLineVo> items2) {
        super(context, items2);
        imageLoader4 = new ImageWorker2(context).getImageFetcher();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeletedLineViewHolder holder = null;
        if (convertView == null) {
            holder = new DeletedLineViewHolder();
            convertView = inflater.inflate(R.layout.expense_delete_list_item, parent, false);

            initHolder(holder, convertView);
        } else {
            // A recycled row already carries the holder that initHolder stored in its tag.
            holder = (DeletedLineViewHolder) convertView.getTag();
        }
        bindItem(items2.get(position), holder, position, convertView, parent);
        return convertView;
    }


    protected void initHolder(DeletedLineViewHolder holder, View convertView) {
        holder.avatar = (ImageView) convertView.findViewById(R.id.img_rounded_head);
        holder.userName = (TextView) convertView.findViewById(R.id.txt_user_name);
        holder.applyTime = (TextView) convertView.findViewById(R.id.txt_apply_time);
        holder.expenseName = (TextView) convertView.findViewById(R.id.txt_expense_name);
        holder.expenseAmount = (TextView) convertView.findViewById(R.id.txt_expense_num);
        holder.reason = (TextView) convertView.findViewById(R.id.txt_apply_reason);
        holder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_bottom_line);
        // Keeping the holder in the tag is what lets getView skip the view lookups when a row is
        // reused.
        convertView.setTag(holder);
    }

    protected void bindItem(final ExpenseDelLineVo item, DeletedLineViewHolder holder, final int position, final View convertView, final ViewGroup parent) {
        // A missing or deleted creator shows workflow_wu, the default avatar and no tap action;
        // clearing the listener matters because rows are reused.
        if (item.createBy != null
                && item.createBy.isDelete() != IsDelete.YES) {
            PictureInfo sPathInfo = PictureInfo.newContactSmall(item.createBy.thumbLabel);
            imageLoader4.displayImageInView(sPathInfo, item.createBy.name,
                    holder.avatar, position, convertView, parent,
                    item.createBy.thumbLabel);

            holder.avatar.setOnClickListener(
                    new View.OnClickListener() {
                        // item is final and captured, so a tap opens the creator of the item this
                        // row was last bound to.
                        public void onClick(View v) {
                            // 打开
                            RosterNavigator.openPersonDetail(context,
                                    item.createBy.serverId);
                        }
                    });
            holder.userName.setText(item.createBy.name);
        } else {
            holder.userName.setText(getStringRes(R.string.workflow_wu));
            imageLoader4.setDefaultImage(holder.avatar);
            holder.avatar.setOnClickListener(null);
        }

        // A formatting error is printed and the date view keeps the text it already had.
        try {

            // Locale.UK keeps the digits ASCII whatever the device locale; a date in the current
            // calendar year shows month and day only, any other year adds the year in front.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.UK);
            // A zero or negative timestamp leaves the date empty; a positive one is converted by
            // TimeUtils.toMillis before the year comparison.
            if (item.processLastUpdateDate > 0) {
                long time = TimeUtils.toMillis(item.processLastUpdateDate);
                Calendar now = Calendar.getInstance();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                if (now.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)) {
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);


                }
                String formatDate = simpleDateFormat.format(new Date(time));
                holder.applyTime.setText(getStringRes(R.string.deleted_on) + " " + formatDate);
            } else {
                holder.applyTime.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        holder.expenseName.setText(item.reimTitle);

        String formatAmount = ExpenseWorkflowUtils.formatAmount(item.totalAmount);
        // The amount line is the expense_account label, a colon, the amount from
        // ExpenseWorkflowUtils.formatAmount and the unit_yuan suffix.
        holder.expenseAmount.setText(getStringRes(R.string.expense_account) + ": " + formatAmount + getStringRes(R.string.unit_yuan));
        // Collapses blank lines: a line break followed by one or more empty or whitespace-only
        // lines becomes a single CRLF, so a\n\n\nb shows a and b on adjacent lines, while a lone
        // line break is left as it is.
        String reason = TextUtils.isEmpty(item.delReason) ? "" : (item.delReason.replaceAll("(\r?\n(\\s*\r?\n)+)",
                "\r\n"));
        holder.reason.setText(getStringRes(R.string.reason_for_delete) + " " + reason);
        // Line spacing multiplier of 1.1 with no extra added spacing.
        holder.reason.setLineSpacing(0, (float) 1.1);
    }


    static class DeletedLineViewHolder {
        public ImageView avatar;
        public TextView userName;
        public TextView applyTime;
        public TextView expenseName;
        public TextView expenseAmount;
        public TextView reason;
        public ImageView bottomLine;
    }
}
