/*
 * Builds a bottom-sheet style dialog that shows a row of wheel pickers with cancel and OK buttons.
 * The constructor runs setupWindow, which styles the window, inflates the layout, binds the
 * buttons, adds the wheels, calls the subclass's setupContent to fill wheelItems, and then checks
 * that every wheel has one option array. On OK, the current index of each wheel is looked up in
 * its matching array and the chosen items go to the listener in left-to-right order. selectItem
 * moves a wheel to an option by matching its text.
 */
package com.garsadex.pocket.workflow.activity.apply.overtime;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础时间选择器
 */
public abstract class BaseTimeSelectDialog extends Dialog implements View.OnClickListener {

    /**
     * setupWindow runs inside the constructor, so an overriding setupContent runs before the
     * subclass's own field initializers and constructor body; it sees those fields at their
     * default values.
     */
    protected BaseTimeSelectDialog(Context context) {
        super(context, R.style.theme_custom_dialog_1);
        setupWindow();
    }

    protected BaseTimeSelectDialog(Context context, int wheelCount) {
        super(context, R.style.theme_custom_dialog_1);
        this.wheelCount = wheelCount;
        setupWindow();
    }

    public static interface OnButttonListener {
        /**
         * 按钮点击时触发
         * 
         * @param optionItems
         *            ( 下标是从左到有进行算的 )
         */
        public void onClick(List<OptionItem> optionItems);
    }

    /**
     * The first constructor argument becomes value and the second becomes text; toString returns
     * text.
     */
    public static class OptionItem<T> {
        public T value;
        public String text;

        public OptionItem(T t, String value) {
            this.value = t;
            this.text = value;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    protected TextView cancelButton;
    protected TextView okButton;

    protected LinearLayout contentLayout;
    protected List<WheelView> wheelViews = new ArrayList<WheelView>();
    /**
     * Holds one option array per wheel, at the same index as the wheel in wheelViews.
     */
    protected List<OptionItem[]> wheelItems = new ArrayList<OptionItem[]>();
    protected OnButttonListener buttonListener;
    protected int wheelCount = 5;
    protected TextView titleView;

    public void setupWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
        // The dim amount is only set on API level 14 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialogWindow.setDimAmount(0.5f);
        }

        DisplayMetrics m = getContext().getResources().getDisplayMetrics();  
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        layoutParams.x = 0; // 新位置X坐标
        // The y offset is set to the display height in pixels.
        layoutParams.y = m.heightPixels; // 新位置Y坐标
        this.onWindowAttributesChanged(layoutParams);
        setCanceledOnTouchOutside(true);

        LinearLayout contentWrap = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_base_select_time, null);
        Point screenSize = ActivityUtils.getScreenSize(getContext());
        this.setContentView(contentWrap, new LinearLayout.LayoutParams(screenSize.x, LinearLayout.LayoutParams.WRAP_CONTENT));
        bindViews();
        addWheels();
        setupContent();
        // Runs after setupContent, so setupContent must add exactly one array per wheel; with the
        // three default wheels and two arrays, the constructor throws.
        checkWheelLists();
        
    }

    private void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_main_content);
        cancelButton = (TextView) findViewById(R.id.txt_cancel);
        okButton = (TextView) findViewById(R.id.txt_ok);
        titleView = (TextView) findViewById(R.id.tv_title);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * 添加轮盘
     */
    protected void addWheels() {
        // Each wheel gets zero width and weight 1, so the wheels share the row's width equally.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        param.weight = 1.0f;

        // 默认添加三个轮盘
        for (int i = 0; i < 3; i++) {
            WheelView item = createWheelView();
            wheelViews.add(item);
            contentLayout.addView(item, param);
        }
    }

    private void checkWheelLists() {
        if (wheelViews.size() != wheelItems.size()) {
            throw new RuntimeException("mWheelViewList length must be equal mWheelDataList length");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                dismiss();
                break;
            case R.id.txt_ok: {
                try {
                    if (null != buttonListener) {
                        List<OptionItem> selectedList = new ArrayList<OptionItem>();
                        for (int i = 0, len = wheelItems.size(); i < len; i++) {
                            // Each wheel's current index selects from its own array; with current
                            // items 2, 0 and 4, the list is arrays[0][2], arrays[1][0] and
                            // arrays[2][4].
                            OptionItem selected = wheelItems.get(i)[wheelViews.get(i).getCurrentItem()];
                            selectedList.add(selected);
                        }
                        buttonListener.onClick(selectedList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
                break;
            default:
                break;
        }
    }

    public void setButtonListener(OnButttonListener optionPickB) {
        this.buttonListener = optionPickB;
    }

    protected abstract void setupContent();

    protected String getString2(int resId) {
        return getContext().getResources().getString(resId);
    }
    
    public void selectItem(int index, OptionItem item) {
        if (item == null || TextUtils.isEmpty(item.text)) {
            return;
        }
        // An index with no option array is ignored.
        if (index < 0 || index >= wheelItems.size()) {
            return;
        }
        OptionItem[] options = wheelItems.get(index);
        if (item != null) {
            // The loop does not stop at the first match, so with texts "01", "02", "02" and item
            // "02" the wheel ends at index 2; with no match it stays where it was.
            for (int i = 0, len = options.length; i < len; i++) {
                if (item.text.equals(options[i].text)) {
                    wheelViews.get(index).setCurrentItem(i);
                }
            }
        }
    }

    /**
     * Subclasses can override this to supply a configured wheel.
     */
    protected WheelView createWheelView() {
        return new WheelView(getContext());
    }

    /**
     * titleView is only bound after bindViews has run in the constructor.
     */
    public void setTitleText(int resid) {
        titleView.setText(resid);

    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);

    }

}
