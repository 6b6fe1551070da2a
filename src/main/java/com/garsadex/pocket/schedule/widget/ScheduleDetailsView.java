/*
 * Renders a schedule summary card: a background colour and an invalid badge chosen by validity, a
 * time, the text content, an optional participants line and an optional repeat description.
 * setShowMember and setColorWatcher must be called before bind, because bind reads both, and each
 * bind passes the chosen background colour to the watcher so code outside the view can match it.
 * The view keeps no schedule of its own; bind writes everything straight into the child views
 * found in initLayout.
 */
package com.garsadex.pocket.schedule.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.common.emoji.EmojiMessageParser;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.schedule.ScheduleRepeatFormatter;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

public class ScheduleDetailsView extends DiyWidget {
    /**
     * Package-private, so code in this package can reach these child views directly; all are null
     * until initLayout runs.
     */
    View detailLayout, invalidImage;
    TextView timeView, contentView, membersView, repeatTimesView;
    View repeatView, memberView;
    private boolean showMember;
    private ColorWatcher colorWatcher;

    public ScheduleDetailsView(Context context) {
        super(context);
    }

    public ScheduleDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScheduleDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setColorWatcher(ColorWatcher watcher) {
        colorWatcher = watcher;
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_schedule_details;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);

        detailLayout = rootView.findViewById(R.id.detail_layout);
        invalidImage = rootView.findViewById(R.id.iv_invalid_image);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        contentView = (TextView) rootView.findViewById(R.id.tv_schedule_content);
        memberView = rootView.findViewById(R.id.member_view);
        membersView = (TextView) rootView.findViewById(R.id.tv_members);
        repeatView = rootView.findViewById(R.id.repeat_view);
        repeatTimesView = (TextView) rootView.findViewById(R.id.tx_repeat_times);
    }

    public void setShowMember(boolean show) {
        showMember = show;
    }

    public void bind(ScheduleVo schedule) {
        String onlyDateFormat = TimeUtils.ONLY_DATE_FORMAT;
        String hmFormat = TimeUtils.HM_FORMAT;
        // Validity picks both the colour and the timestamp: a valid schedule shows nextTime and
        // hides the invalid badge, while an invalid one shows lastTime with the badge visible.
        boolean isValid = schedule.valid;
        //时间



        // 是否是有效日程
        if (isValid) {
            int color = getResources().getColor(R.color.staff_valide__scd_top_bg_color);
            detailLayout.setBackgroundColor(color);
            // The watcher is told the colour on every bind, even when it equals the previous one.
            if(colorWatcher != null) {
                colorWatcher.onColorChanged(color);
            }
            invalidImage.setVisibility(View.GONE);
            timeView.setText(TimeUtils.formatTime(schedule.nextTime, onlyDateFormat, hmFormat));
        } else {
            int color = getResources().getColor(R.color.staff_invalide__scd_top_bg_color);
            detailLayout.setBackgroundColor(color);
            if(colorWatcher != null) {
                colorWatcher.onColorChanged(color);
            }
            invalidImage.setVisibility(View.VISIBLE);
            timeView.setText(TimeUtils.formatTime(schedule.lastTime, onlyDateFormat, hmFormat));
        }
        // 文字内容
        if (schedule.attachment != null) {
            String content = EmojiMessageParser.spansToEmojiNames(schedule.attachment.text, context);
            contentView.setText(content);
        }

        // 处理参与者
        if (showMember) {
            String memberName = buildMemberNames(schedule);
            if (!TextUtils.isEmpty(memberName)) {
                membersView.setText(context.getString(R.string.staff_schedule_members, memberName));
                memberView.setVisibility(View.VISIBLE);
            } else {
                memberView.setVisibility(View.GONE);
            }
        } else {
            memberView.setVisibility(View.GONE);
        }

        // 重复
        if (schedule.repeatType != 1) {
            String desc = new ScheduleRepeatFormatter(context).describeWithEndTime(schedule);
            repeatTimesView.setText(desc);
            repeatView.setVisibility(View.VISIBLE);
        } else {
            repeatView.setVisibility(View.GONE);
        }
    }

    /**
     * 构造参与者显示名称
     */
    private String buildMemberNames(ScheduleVo schedule) {
        // Returns an empty string for null, which bind treats as no members and so hides the row.
        if (schedule == null) {
            return "";
        }
        int count = 0;

        StringBuilder builder = new StringBuilder();

        // The assignee takes precedence, and the assignee group is used only when there is no
        // assignee, so at most one of them comes first.
        if (schedule.assignee != null) {
            count++;
            builder.append(schedule.assignee.name);
        } else if (schedule.assigneeGroup != null) {
            count++;
            builder.append(schedule.assigneeGroup.name);
        }

        if (CollectionUtils.isNotEmpty(schedule.groups)) {
            for (int i = 0; i < schedule.groups.size(); i++) {
                // count++ > 0 tests the value before incrementing, so only the first name goes
                // without a separator: assignee A, group G, contact C1 on leave and contact C2
                // give A、G、C2.
                if (count++ > 0) {
                    builder.append("、");
                }
                builder.append(schedule.groups.get(i).getName());
            }
        }
        if (CollectionUtils.isNotEmpty(schedule.contacts)) {
            for (int i = 0; i < schedule.contacts.size(); i++) {
                // Contacts whose workStatus is LEAVE are skipped without incrementing count, so
                // they add no separator either.
                if (schedule.contacts.get(i).workStatus != WorkStatus.LEAVE) {
                    if (count++ > 0) {
                        builder.append("、");
                    }
                    builder.append(schedule.contacts.get(i).getName());
                }
            }
        }
        return builder.toString();
    }

    public static interface ColorWatcher {
        void onColorChanged(int color);
    }
}
