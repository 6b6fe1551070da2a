/*
 * Binds schedule view objects to list rows and styles each row by its valid flag. A valid row
 * shows its next time, with a coloured dot for two time flags, and a repeat description. An
 * invalid row shows its last time in muted colours with the overtime label. Rows are reused
 * through a ViewHolder kept in the view's tag. The setters must be called before rows are shown:
 * compact takes effect only when a row is first inflated, so a recycled row keeps the layout it
 * was created with.
 */
package com.garsadex.pocket.schedule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.emoji.EmojiMessageParser;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.schedule.pojo.ScheduleFlags;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ScheduleListAdapter extends BaseListAdapter<ScheduleVo> {

    private boolean showCustomers;// 行动记录是否显示客户列表
    /**
     * When false, getView leaves the ring icon's visibility as inflated or as last set on a
     * recycled row.
     */
    private boolean showRing;
    /**
     * Read only when a row is inflated, in setKeyProvider.
     */
    private boolean compact;
    private boolean showDate = true;

    /**
     * Left margin for compact rows, read from resources on first need and then reused for every
     * later row.
     */
    private Integer cachedMargin;
    /**
     * Separator between customer names, loaded on first use in joinCustomerNames.
     */
    private String separator;

    /**
     * Builds the repeat text for valid rows whose repeatType is not 1.
     */
    ScheduleRepeatFormatter repeatFormatter;

    public ScheduleListAdapter(Context context, List<ScheduleVo> listData) {
        super(context, listData);
        repeatFormatter = new ScheduleRepeatFormatter(context);
    }

    public void setShowCustomers(boolean showCustomers) {
        this.showCustomers = showCustomers;
    }

    public void setShowRing(boolean show) {
        showRing = show;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a newly inflated row passes through setKeyProvider, so compact margins are applied
        // once per row view and never undone.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_schedule_mainlist, parent, false);
            holder = new ViewHolder(convertView);
            setKeyProvider(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StringBuilder timeBuffer = new StringBuilder();
        ScheduleVo item = getItem(position);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
        // The divider runs full width when the next row's valid flag differs, marking where one
        // group ends; otherwise, and always on the last row, it is indented. Example: for rows
        // valid, valid, invalid, only row 1 gets margin 0.
        if (position < getItems().size() - 1 && getItem(position + 1).valid != item.valid) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.public_form_padding);
        }
        holder.lineView.setLayoutParams(params);

        // A null attachment clears the text, so a recycled row does not keep the previous item's
        // content.
        if (item.attachment != null) {
            String content = EmojiMessageParser.spansToEmojiNames(item.attachment.text, context);
            holder.contentText.setText(content);
        } else {
            holder.contentText.setText("");
        }
        // Each branch sets every colour and visibility it touches, because a recycled row may
        // carry the other branch's state.
        if (item.valid) {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.staff_sc_content_txt_valide_color));
            holder.overtimeText.setVisibility(View.GONE);
            holder.custmText.setTextColor(context.getResources().getColor(R.color.schedule_item_valid_custm_color));
            holder.repeatTimesText.setTextColor(context.getResources().getColor(R.color.schedule_item_valid_custm_color));
            // The flag returned while the time text is built chooses the colour: 1 and 2 each get
            // their own colour and a visible dot, and any other value uses the default colour and
            // hides the dot.
            int flag = TimeUtils.appendScheduleTime(item.nextTime, timeBuffer, showDate);
            holder.timeText.setText(timeBuffer.toString());
            if (flag == 1) {
                int color = context.getResources().getColor(R.color.schedule_time_today);
                holder.timeText.setTextColor(color);
                holder.dotView.setColor(color);
                holder.dotView.setVisibility(View.VISIBLE);
            } else if (flag == 2) {
                int color = context.getResources().getColor(R.color.schedule_time_tomorrow);
                holder.timeText.setTextColor(color);
                holder.dotView.setColor(color);
                holder.dotView.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setTextColor(context.getResources().getColor(R.color.staff_sc_time_txt_valide_color));
                holder.dotView.setVisibility(View.GONE);
            }

            // repeatType 1 hides the repeat row; any other value shows the formatter's description
            // inside the schedule_repeat_s string.
            if (item.repeatType == 1) {
                holder.repeatLayout.setVisibility(View.GONE);
            } else {
                String desc = repeatFormatter.describe(item);
                holder.repeatTimesText.setText(context.getString(R.string.schedule_repeat_s, desc));
                holder.repeatLayout.setVisibility(View.VISIBLE);
            }
        }

        else {
            TimeUtils.appendLastTime(item.lastTime, timeBuffer);
            holder.timeText.setText(timeBuffer.toString());
            holder.timeText.setTextColor(context.getResources().getColor(R.color.staff_sc_time_txt_invalide_color));
            holder.contentText.setTextColor(context.getResources().getColor(R.color.staff_sc_content_txt_invalide_color));
            holder.custmText.setTextColor(context.getResources().getColor(R.color.schedule_item_invalid_txt_color));
            holder.repeatTimesText.setTextColor(context.getResources().getColor(R.color.schedule_item_invalid_txt_color));
            holder.overtimeText.setVisibility(View.VISIBLE);
            holder.repeatLayout.setVisibility(View.GONE);
            holder.dotView.setVisibility(View.GONE);
        }

        // The customer line shows only when the option is on and the item has at least one
        // customer.
        if (showCustomers) {
            if (CollectionUtils.isNotEmpty(item.customers)) {
                holder.custmText.setVisibility(View.VISIBLE);
                holder.custmText.setText(joinCustomerNames(item.customers));
            } else {
                holder.custmText.setVisibility(View.GONE);
            }
        } else {
            holder.custmText.setVisibility(View.GONE);
        }

        if (showRing) {
            // Only readState equal to STATE_SECOND shows the ring.
            holder.ringIcon.setVisibility(item.readState == ScheduleFlags.STATE_SECOND ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Acts only in compact mode: it removes the dot container from the right container and gives
     * four views the same cached left margin.
     */
    private void setKeyProvider(ViewHolder holder) {
        if (compact) {
            ViewGroup rightContainer = (ViewGroup) holder.root.findViewById(R.id.fl_right_container);
            rightContainer.removeView(rightContainer.findViewById(R.id.fl_dot_container));

            if (cachedMargin == null) {
                cachedMargin = context.getResources().getDimensionPixelSize(R.dimen.public_form_margin_new);
            }

            LinearLayout.LayoutParams params;
            params = (LinearLayout.LayoutParams) rightContainer.getLayoutParams();
            params.leftMargin = cachedMargin;
            rightContainer.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.contentText.getLayoutParams();
            params.leftMargin = cachedMargin;
            holder.contentText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.custmText.getLayoutParams();
            params.leftMargin = cachedMargin;
            holder.custmText.setLayoutParams(params);

            params = (LinearLayout.LayoutParams) holder.repeatLayout.getLayoutParams();
            params.leftMargin = cachedMargin;
            holder.repeatLayout.setLayoutParams(params);
        }
    }

    /**
     * Joins names with the cached separator and formats them with the count. Example: customers A
     * and B give "A" + separator + "B" with total 2, which selects the plural string; a single
     * customer uses customer_s with 1 and its name.
     */
    private String joinCustomerNames(List<CustomerLineVo> customers) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < customers.size(); i++) {
            CustomerLineVo customer = customers.get(i);
            if (i > 0) {
                if (separator == null) {
                    separator = context.getString(R.string.comma);
                }
                result.append(separator);
            }
            result.append(customer.name);
        }

        int total = customers.size();
        return context.getString(total > 1 ? R.string.d_customers_with_names_s : R.string.customer_s, total, result.toString());
    }

    /**
     * Holds the row's child views, found once by id so a recycled row needs no further lookups.
     */
    private static class ViewHolder {
        public ViewGroup root;
        public TextView timeText;
        public TextView contentText;
        public TextView overtimeText;
        public TextView repeatTimesText;
        public View repeatLayout;
        public View lineView;
        public TextView custmText;
        public ImageView ringIcon;
        public ShapeView dotView;

        public ViewHolder(View v) {
            root = (ViewGroup) v;
            timeText = (TextView) v.findViewById(R.id.tv_time);
            contentText = (TextView) v.findViewById(R.id.tv_schedule_content);
            overtimeText = (TextView) v.findViewById(R.id.txt_has_overtime);
            repeatTimesText = (TextView) v.findViewById(R.id.tx_repeat_times);
            repeatLayout = v.findViewById(R.id.repeat_layout);
            lineView = v.findViewById(R.id.line);
            custmText = (TextView) v.findViewById(R.id.tv_custm);
            ringIcon = (ImageView) v.findViewById(R.id.iv_ring);
            dotView = (ShapeView) v.findViewById(R.id.sv_time_dot);
            // Stores the holder as the tag, which getView reads back for a recycled row.
            v.setTag(this);
        }
    }
}
