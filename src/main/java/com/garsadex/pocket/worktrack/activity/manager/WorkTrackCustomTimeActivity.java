/*
 * A page, opened for a result, where the user edits the time points of one selected date group.
 * The intent supplies the time type, a position that also picks the title, the select-date vo and
 * the original time points. onResume2 adds the time view, and onLoadFinished2 fills it from the
 * vo. The back key and the left button both return through finishWithSelection, which compares the
 * edited times with the originals and sends back the position and the vo with its changed flag
 * set.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;
import com.garsadex.pocket.worktrack.vo.WtSelectDateVo;
import com.garsadex.pocket.worktrack.wedgit.WorkTrackTimeItemView;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * <p>自定义时间选择页面</p>
 */
public class WorkTrackCustomTimeActivity extends BaseActivity {

    private WorkTrackTimeItemView timeItemView;
    private String titleText;
    private int selectPosition;
    /**
     * Original points from the intent. They are used only as the baseline in finishWithSelection,
     * not to fill the view.
     */
    public List<WtTimePoint> timePoints;
    private WtSelectDateVo selectDateVo;
    private boolean timeType = false;
    /**
     * Concatenated times of the edited points and of the original points, compared in
     * finishWithSelection.
     */
    private StringBuilder currentTimeText = new StringBuilder();
    private StringBuilder originalTimeText = new StringBuilder();

    @Override
    protected String getLoggingTag() {
        return "WorkTrackCustomTimeActivity";
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {

        timeType = intent.getBooleanExtra("action_wt_time_type", false);
        selectPosition = intent.getIntExtra("action_time_select_position", 0);
        // selectPosition indexes the title array, so it must be within that array's range. The
        // default is 0.
        titleText = getResources().getStringArray(R.array.work_day_time_arrrays)[selectPosition];
        selectDateVo = intent.getParcelableExtra("action_wt_select_data_vo");
        timePoints = intent.getParcelableArrayListExtra("action_wt_time_point_list");

        return super.parseIntentExtras(intent);
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_work_track_custom_time;
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // 时间工具条自定义控件加载
        timeItemView = new WorkTrackTimeItemView(this, timeType);
        final FrameLayout timeItemContainer = (FrameLayout) findViewById(R.id.layout_work_track_item_view);
        timeItemContainer.addView(timeItemView.getView());
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        // The view is filled from the vo's own points, not from the timePoints extra.
        final List<WtTimePoint> timePoints = selectDateVo.timePoints;
        timeItemView.setTimePoints(timePoints);
    }

    /**
     * 返回按钮
     */
    @Override
    protected void onLeftButtonClick() {

        finishWithSelection();
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {

        finishWithSelection();
    }

    /**
     * 返回选择结果并关闭页面
     */
    private void finishWithSelection() {
        // A null original list gives an empty baseline. Null original points are skipped.
        if (timePoints != null) {
            for (final WtTimePoint timePoint : timePoints) {
                if (timePoint != null) {
                    originalTimeText.append(timePoint.time);
                }
            }
        }
        final List<WtTimePoint> timePoints = timeItemView.getTimePoints();
        for (final WtTimePoint wtTimePoint : timePoints) {
            currentTimeText.append(wtTimePoint.time);
        }
        // Times are compared as joined text. For example, "08:00" and "17:00" give "08:0017:00" on
        // both sides when nothing was edited, so changed is false.
        if (!currentTimeText.toString().equals(originalTimeText.toString())) {
            selectDateVo.timePoints = timePoints;
            selectDateVo.changed = true;
        } else {
            // When nothing changed, the vo gets the original list back rather than the view's
            // list.
            selectDateVo.timePoints = this.timePoints;
            selectDateVo.changed = false;
        }
        Intent data = new Intent();
        // The position is echoed back so the caller knows which row the result belongs to.
        data.putExtra("action_time_select_position", selectPosition);
        data.putExtra("action_wt_select_data_vo", selectDateVo);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
