/*
 * Shows a single non-cyclic wheel listing the given step strings and reports which one was picked.
 * The constructor stores steps before it calls the base setupWindow, because setupContent builds
 * the wheel items from steps. wheelViews and wheelItems are filled in parallel, so index 0 of each
 * describes the same wheel. OK hands buttonListener a one-element list of OptionItem. Cancel only
 * notifies the CancelListener, so with either button the caller decides when to dismiss.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.sangforwidget.datetime.wheel.adapter.WheelAdapter;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择销售阶段
 */
public class SelectSaleStepDialog extends BaseTimeSelectDialog {
    private String[] steps;
    private CancelListener cancelListener;

    public SelectSaleStepDialog(Context context, String[] steps) {
        super(context);
        this.steps = steps;
        // Runs the base-class setup here, after steps is set. The override below turns any call
        // through this instance's setupWindow into a no-op, so setup runs only at this point.
        super.setupWindow();
    }

    @Override
    public void setupWindow() {
        // 数据就绪后由构造方法调用父类实现
    }

    @Override
    protected void addWheels() {
        // Zero width with weight 1 lets the single wheel take the whole row width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        param.weight = 1;
        WheelView timeHour = createWheelView();
        timeHour.setCyclic(false);
        wheelViews.add(timeHour);
        contentLayout.addView(timeHour, param);
    }

    @Override
    protected void setupContent() {
        bindViews();
    }

    private void bindViews() {
        // Each OptionItem carries its array index as its id, so steps {"10%","20%"} become
        // (0,"10%") and (1,"20%").
        OptionItem[] times = new OptionItem[steps.length];
        for (int i = 0, count = times.length; i < count; i++) {
            OptionItem item = new OptionItem(i, steps[i]);
            times[i] = item;
        }
        wheelItems.add(times);
        WheelAdapter<OptionItem> adapter = new WheelAdapter<OptionItem>(getContext(), times);
        applyItemTextSize(adapter);
        wheelViews.get(0).setViewAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel: {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
            break;
            case R.id.txt_ok: {
                try {
                    if (null != buttonListener) {
                        List<OptionItem> currentTimes = new ArrayList<OptionItem>();
                        for (int i = 0, size = wheelItems.size(); i < size; i++) {
                            // The wheel's current index maps straight into the matching wheelItems
                            // array. Any exception here is printed and the listener is not called.
                            int index = wheelViews.get(i).getCurrentItem();
                            OptionItem option = wheelItems.get(i)[index];
                            currentTimes.add(option);
                        }
                        buttonListener.onClick(currentTimes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * 设置滚轮选项的文字大小
     */
    private void applyItemTextSize(WheelAdapter<OptionItem> wa) {
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.time_picker_time_item_text_size);
        wa.setTextSize(size);
    }

    public void selectItem(String item) {
        int selected = 0;// 默认选中第一个（未找到时也选第一个）
        for (int i = 0; i < steps.length; i++) {
            // Matching uses exact string equality, so selectItem("40%") over the percent options
            // selects index 3.
            if (steps[i].compareTo(item) == 0) {
                selected = i;
                break;
            }
        }
        selectItem(0, new OptionItem(Integer.valueOf(selected), steps[selected]));
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener {
        void onCancel();
    }
}
