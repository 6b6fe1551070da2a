/*
 * Shows a search row for a schedule. bindContent shows the decoded content with the keyword
 * highlighted, the next occurrence time and a repeat rule when there is one. It also resets the
 * colors, background and divider margin. openSchedule opens the schedule details on click. The
 * ScheduleRepeatFormatter built in the constructor is kept per holder and reused on every bind to
 * describe repeat rules.
 */
package com.garsadex.pocket.search.viewholders;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.ScheduleRepeatFormatter;
import com.garsadex.pocket.search.vo.SearchScheduleLineVo;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

/**
 * 搜索的日程信息条目的ViewHolder
 *
 */
public class ScheduleLineViewHolder extends BaseSearchViewHolder {

    public TextView timeText;//日程时间
    public TextView contentText; //日程内容
    public TextView overtimeText; //是否超时
    public TextView repeatTimesText; //重复规则
    public View repeatLayout; //重复规则区域,不重复时隐藏
    public View dividerLine;

    ScheduleRepeatFormatter scheduleHelper;

    public ScheduleLineViewHolder(View itemView) {
        super(itemView);
        scheduleHelper = new ScheduleRepeatFormatter(itemView.getContext());
    }

    @Override
    public void onItemClick(Object object, String strHighlight) {
        openSchedule((SearchScheduleLineVo) object, strHighlight);
    }

    @Override
    public void bindClickListener(Object object, String strHighlight) {
        bindContent((SearchScheduleLineVo) object, strHighlight);
    }

    @Override
    protected void initViews(View v) {
        timeText = (TextView) v.findViewById(R.id.tv_time);
        contentText = (TextView) v.findViewById(R.id.tv_schedule_content);
        overtimeText = (TextView) v.findViewById(R.id.txt_has_overtime);
        repeatTimesText = (TextView) v.findViewById(R.id.tx_repeat_times);
        repeatLayout = v.findViewById(R.id.repeat_layout);
        dividerLine = v.findViewById(R.id.line);
    }

    public void bindContent(SearchScheduleLineVo vo, String strHighlight) {
        super.bindClickListener(vo, strHighlight);

        // Null content is replaced on the value object itself, so later reads of vo.content see an
        // empty string.
        if (vo.content == null) {
            vo.content = "";
        }

        contentText.setMaxLines(2);
        contentText.setEllipsize(TextUtils.TruncateAt.END);

        String content = RichTextCodec.toPlainText(vo.content);
        int limit = getTextLimit(contentText);
        applyHighlightColor(contentText, limit, content, strHighlight, 2);

        StringBuilder time = new StringBuilder();
        // The background, text colors and hidden overtime label are set on every bind, so each
        // bind leaves them the same whatever the row showed before.
        itemView.setBackgroundColor(itemView.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
        contentText.setTextColor(itemView.getResources().getColor(R.color.staff_sc_content_txt_valide_color));

        overtimeText.setVisibility(View.GONE);

        // appendTime writes the formatted nextScheduleTime into the builder, which is then shown
        // as it is.
        TimeUtils.appendTime(vo.nextScheduleTime, time);
        timeText.setText(time.toString());
        timeText.setTextColor(itemView.getResources().getColor(R.color.staff_sc_time_txt_valide_color));

        // repeatType 1 hides the repeat area. Any other value asks the formatter for a description
        // built from the type, weekMask and weekDays.
        if (vo.repeatType == 1) {
            repeatLayout.setVisibility(View.GONE);
        } else {
            String text = scheduleHelper.describeRule(vo.repeatType, vo.weekMask, vo.weekDays);
            repeatTimesText.setText(text);
            repeatLayout.setVisibility(View.VISIBLE);
        }

        // The cast needs the divider's parent to use LinearLayout.LayoutParams. Calling
        // setLayoutParams makes the changed margin take effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dividerLine.getLayoutParams();
        params.leftMargin = itemView.getResources().getDimensionPixelOffset(R.dimen.public_form_padding);
        dividerLine.setLayoutParams(params);
    }

    @Override
    public int getTextLimit(TextView tv) {
        Resources res = tv.getResources();
        // Subtracts the same 34 dp as the sales-opportunity rows.
        return res.getDisplayMetrics().widthPixels - DensityUtils.dpToPx(res, (34));
    }

    @Override
    public void applyHighlightColor(TextView textView, int limit, String content, String keyword, int maxLines) {
        ClipboardUtils.highlight(textView,limit,content,keyword,maxLines,10);
    }

    public void openSchedule(SearchScheduleLineVo vo, String strHighlight) {
        // Details open only from an Activity context, with serverId, null, true and 0.
        if (itemView.getContext() instanceof Activity) {
            ScheduleNavigator.startRevisitDetailsFrom((Activity)itemView.getContext(), vo.serverId, null, true, 0);
        }
    }
}
