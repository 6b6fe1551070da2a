/*
 * Base for forms that hold a scrollable column of field views, with subclasses supplying the
 * removal of a field. `buildTimeRangeText` joins the start and end times of the `OverTimeView`
 * items into one comma-separated string.
 */
package com.garsadex.pocket.workflow.activity.apply.overtime;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.workflow.base.BaseWorkflowFieldView;
import com.garsadex.pocket.workflow.widget.OverTimeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加时间段表单基类
 */
public abstract class TimeRangeFormBase {
    /*容纳所有控件的容器*/
    protected LinearLayout containerLayout;

    /**
     * When null, `scrollTo` does nothing.
     */
    protected ScrollView scrollView;
    /*所有的控件*/
    protected List<BaseWorkflowFieldView> items = new ArrayList<BaseWorkflowFieldView>();

    /**
     * 滚动控件到当前位置
     */
    public void scrollTo(final int direction) {
        if (scrollView != null) {
            // The new Handler binds to the calling thread's looper and scrolls after 500 ms;
            // `direction` goes straight to `fullScroll`, for example `View.FOCUS_DOWN`.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    scrollView.fullScroll(direction);
                }
            }, 500);
        }
    }

    /**
     * 生成新的所有时间段字符表示形式
     */
    public String buildTimeRangeText() {
        StringBuffer sb = new StringBuffer();
        // Items that are not `OverTimeView` are skipped, so ranges "a-b" and "c-d" give "a-b,c-d",
        // and no ranges gives "".
        for (int i = 0, imax = items.size(); i < imax; i++) {
            BaseWorkflowFieldView item = items.get(i);
            if (!(item instanceof OverTimeView)) {
                continue;
            }
            OverTimeView ot = (OverTimeView) item;
            String range = ot.getStartTimeStr() + "-" + ot.getEndTimeStr();
            sb.append(range + ",");
        }
        if (sb.length() == 0) {
            return "";
        }
        // Drops the trailing comma left by the loop.
        return sb.substring(0, sb.length() - 1);
    }

    public abstract void removeItem(BaseWorkflowFieldView item);

    /**
     * A Gson-mapped pair of a name and a count, both kept as strings.
     */
    public static class NamedCount implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("count")
        public String count;
    }
}
