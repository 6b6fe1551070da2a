/*
 * Builds one row of an attendance-time list. It inflates item_define_time, labels the row from a
 * string array chosen by oneAttendance, fills the value and required mark from a RepeatTimeItem,
 * and reports clicks with the row's position. createView must run before bindItem, getValueView or
 * setTopDividerVisible, because it sets the views they use.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 自定义考勤组-配置考勤时间-条目
 *
 */
public class DefineTimeItem implements View.OnClickListener {
    private TextImageNormalForm workLayout;
    private ClickListener clickListener;

    private View rootView;

    private boolean oneAttendance;
    private String[] names;

    public DefineTimeItem(boolean oneAttendance) {
        this.oneAttendance = oneAttendance;
    }

    /**
     * item must not be null here, because its position is read before bindItem's null check. The
     * row at position 0 shows no top divider.
     */
    public View createView(Context context, RepeatTimeItem item) {
        if (context == null) {
            return null;
        }

        String[] array = context.getResources().getStringArray(
                oneAttendance ? R.array.one_attendance_name : R.array.attendance_name);
        this.names = array;
        View view = LayoutInflater.from(context).inflate(R.layout.item_define_time, null);
        bindViews(view, item.position);
        bindItem(item, item.position);
        return view;
    }

    /**
     * Same as the other overload, but the caller supplies the arrays: oneArrayId when
     * oneAttendance is set, twoArrayId otherwise.
     */
    public View createView(Context ctx, RepeatTimeItem item, int oneArrayId, int twoArrayId) {
        if (ctx == null) {
            return null;
        }
        String[] array = ctx.getResources().getStringArray(
                oneAttendance ? oneArrayId : twoArrayId);
        this.names = array;
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_define_time, null);
        bindViews(view, item.position);
        bindItem(item, item.position);
        return view;
    }

    private void bindViews(View view, int position) {
        rootView = view.findViewById(R.id.root);
        workLayout = (TextImageNormalForm) view.findViewById(R.id.work_layout);
        if (position == 0) {
            workLayout.showTopDivider(false);
        }

        // onClick reads this position tag back and passes it to clickCallback.
        rootView.setTag(position);
        workLayout.setTag(position);
        workLayout.setOnClickListener(this);

    }

    public void bindItem(RepeatTimeItem item, int position) {
        // A position outside the names array leaves the name as inflated, for example position 3
        // when there are only two names.
        if (names != null && names.length > position && position > -1) {
            workLayout.setName(names[position]);
        }
        if (item != null) {
            workLayout.setValue(item.value);

            // Any non-zero selected value counts as selected.
            workLayout.setRequiredMark(item.selected != 0);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            int id = v.getId();
            // Only clicks on the work_layout view are dispatched, and its tag must be an Integer.
            switch (id) {
                case R.id.work_layout: {
                    clickListener.clickCallback(v, (Integer) v.getTag());
                }
            }
        }
    }

    public TextView getValueView() {
        return workLayout.getTvValue();
    }

    public void setTopDividerVisible(boolean visible) {
        workLayout.showTopDivider(visible);
    }

    public interface ClickListener {
        public void clickCallback(View v, int position);
    }

    public View getRootView() {
        return rootView;
    }
}
