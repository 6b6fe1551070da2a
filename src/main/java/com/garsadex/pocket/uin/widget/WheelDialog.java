/*
 * Shows a row of WheelViews inside a bottom-placed dialog built from a template layout with a
 * title, a cancel button, an OK button and an optional top area. The constructor inflates and
 * binds the layout, then builds one wheel per array it is given. Subclasses can rebuild the row
 * with tags or a custom on-screen order, and can later swap a wheel's list by tag. On OK, the
 * current position of each wheel is read in wheelViews order and passed to the ConfirmListener,
 * which decides whether the dialog closes. The cyclic settings are read only when a wheel is
 * created, so they must be set before the wheels are built.
 */
package com.garsadex.pocket.uin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.datetime.wheel.OnWheelChangedListener;
import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.sangforwidget.datetime.wheel.adapter.WheelAdapter;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WheelDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Return true to dismiss the dialog, or false to keep it open. selectIds follow wheelViews
     * order, which is creation order and not necessarily on-screen order.
     */
    public interface ConfirmListener {
        boolean confirm(Context context, WheelDialog dialog, int... selectIds);
    }

    private TextView cancelButton;
    private TextView okButton;
    private TextView titleView;
    private LinearLayout wheelContainer; // 选择器容器
    private LinearLayout titleLayout;

    private Context context;

    /**
     * Holds the wheels in the order they were created. The create methods replace this list rather
     * than clearing it.
     */
    protected List<WheelView> wheelViews;

    private DialogInterface.OnClickListener cancelListener;
    private ConfirmListener confirmListener;

    private boolean cyclic = false;
    /**
     * Maps a wheel's tag to its cyclic flag. A wheel whose tag has no entry uses the cyclic field
     * instead.
     */
    private Map<Object, Boolean> cyclicMap = new HashMap<Object, Boolean>();

    /**
     * This tag belongs to the dialog itself and is separate from the tags on the wheels.
     */
    private Object tag;

    private FrameLayout topContainer;


    /** 默认{@link WheelDialog}构造函数，将其放到窗口底部，开启点击外部区域取消对话框，点击"确定"和"取消"可以退出对话框 */
    public WheelDialog(Context context, Object[]... items) {
        super(context, R.style.theme_custom_dialog_1);
        this.context = context;
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);// 设置窗口弹出动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.5f);
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        // Sets the window's vertical offset to the display height. Together with the dialog theme,
        // this places the window at the bottom of the screen.
        lp.y = dm.heightPixels; // 新位置Y坐标
        // Applies the edited attributes to the window.
        onWindowAttributesChanged(lp);


        setCanceledOnTouchOutside(true);// 可以在dialog之外的区域点击而取消对话框
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R
                .layout.dialog_wheel_template, null);
        bindViews(view);
        Point p = ActivityUtils.getScreenSize ( getContext ( ) );
        // The content is as wide as the screen and as tall as its contents.
        setContentView(view, new LinearLayout.LayoutParams(p.x, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 填充视图内容
        createWheels(items);
    }

    /**
     * Appends wheels to the container without removing the ones already there.
     */
    protected void createWheels(Object[]... items) {
        if (items.length > 0) {
            wheelViews = new ArrayList<WheelView>();
            for (Object[] objects : items) {
                wheelViews.add(createWheel(objects));
            }
        }
    }

    /**
     * Clears the container and then builds one wheel per array, pairing tags[i] with items[i].
     * tags needs at least as many entries as items. The tag is set after createWheel returns, so
     * the cyclic lookup for these wheels uses the null key.
     */
    protected void createTaggedWheels(Object[] tags, Object[]... items) {
        int l = items.length;
        wheelContainer.removeAllViews();
        if (l > 0) {
            wheelViews = new ArrayList<WheelView>();
            for (int i = 0, j = 0; i < l; i++, j++) {
                Object[] objects = items[i];
                WheelView wheel = createWheel(objects);
                wheel.setTag(tags[j]);
                wheelViews.add(wheel);
            }
        }
    }

    /**
     * Each wheel is placed on screen by its rank, orders[i], while wheelViews keeps items order.
     * orderTemp holds the ranks already placed, in on-screen order. A new wheel goes in front of
     * the trailing run of higher ranks, so equal ranks keep their arrival order. For example,
     * orders {2,0,1} gives orderTemp [2], then [0,2], then [0,1,2], so the screen shows items[1],
     * items[2], items[0]. A wheel's weight is weights[orders[i]] when weights is non-null and i <
     * weights.length, and 1 otherwise.
     */
    protected void createOrderedWheels(Object[] tags, int[] orders, int[] weights, Object[]... items) {
        int l = items.length;
        wheelContainer.removeAllViews();
        List<Integer> orderTemp = new LinkedList<Integer>();
        if (l > 0) {
            wheelViews = new ArrayList<WheelView>();
            int i = 0;
            for (Object[] objects : items) {
                int order = orders[i];
                WheelView wheel = null;
                // 已有更大顺序的滚轮时插到其中第一个的前面，否则追加到末尾
                int insertOrder = -1;
                for (int k = orderTemp.size() - 1; k >= 0 && orderTemp.get(k) > order; k--) {
                    insertOrder = k;
                }
                if (insertOrder == -1) {
                    orderTemp.add(order);
                    wheel = createWheel(objects, tags[i], -1, weights != null && i < weights.length ? weights[orders[i]] : 1);
                } else {
                    orderTemp.add(insertOrder, order);
                    wheel = createWheel(objects, tags[i], insertOrder, weights != null && i < weights.length ? weights[orders[i]] : 1);
                }
                wheelViews.add(wheel);
                i++;
            }
        }
    }

    /**
     * Walks the container's children in on-screen order and compares each child's tag with tags[a]
     * by reference (==). Each match gets a new adapter over items[a]. The tags must therefore
     * appear in on-screen order. A child that does not match keeps its old adapter. Every child is
     * cast to WheelView.
     */
    protected void updateAdapters(Object[] tags, Object[]... items) {
        int c = wheelContainer.getChildCount(), a = 0;
        Resources res = getContext().getResources();
        for (int i = 0; i < c; i++) {
            View v = wheelContainer.getChildAt(i);
            WheelView wv = (WheelView) v;
            if (wv.getTag() == tags[a]) {
                WheelAdapter wa = new WheelAdapter<Object> ( getContext ( ), items[a] );
                wa.setTextSize(res.getDimensionPixelSize(R.dimen.time_picker_time_item_text_size));
                wv.setViewAdapter(wa);
                a++;
                if (a >= tags.length) {
                    break;
                }
            }
        }
    }

    protected void setWheelItems(Object tag, Object[] items) {
        // findViewWithTag compares tags with equals, so a freshly boxed Integer such as
        // Integer.valueOf(2) finds the wheel tagged 2. If no wheel has the tag, nothing changes.
        WheelView wv = (WheelView) wheelContainer.findViewWithTag(tag);
        if (wv != null) {
            WheelAdapter wa = new WheelAdapter<Object> ( context, items );
            wa.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.time_picker_time_item_text_size));
            wv.setViewAdapter(wa);
            // Keeps the position inside the new list without animation. For example, a wheel at 4
            // given 3 items moves to 2.
            if (items.length <= wv.getCurrentItem()) {
                wv.setCurrentItem(items.length - 1, false);
            }
        }
    }

    /** 创建一个由指定的数据构成Adapter的{@link WheelView}，会自动添加进{@link #wheelContainer} */
    protected WheelView createWheel(Object[] items) {
        return createWheel(items, -1);
    }

    protected WheelView createWheel(Object[] items, int index) {
        return createWheel(items, null, index);
    }

    protected WheelView createWheel(Object[] items, Object tag, int index) {
        return createWheel(items, tag, index, 1);
    }

    /**
     * Adds the wheel to the container at index, or at the end when index is negative, and then
     * attaches an adapter over items. A width of 0 plus a weight lets the container share its
     * width between wheels by weight. The height is a fixed dimension.
     */
    protected WheelView createWheel(Object[] items, Object tag, int index, int weight) {
        WheelView wheel = new WheelView(getContext());
        if (tag != null) {
            wheel.setTag(tag);
        }
        Resources res = getContext().getResources();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                                res.getDimensionPixelSize(R.dimen.time_picker_time_area_height));
        lp.weight = weight;
        if (index >= 0) {
            wheelContainer.addView(wheel, index, lp);
        } else {
            wheelContainer.addView(wheel, lp);
        }
        WheelAdapter ta = new WheelAdapter<Object> ( getContext ( ), items );
        ta.setTextSize(res.getDimensionPixelSize(R.dimen.time_picker_time_item_text_size));
        wheel.setViewAdapter(ta);
        Boolean cyclicItem = cyclicMap.get(tag);
        // An untagged wheel is looked up with the null key.
        wheel.setCyclic(cyclicItem == null ? cyclic : cyclicItem);
        return wheel;
    }

    /*** 清空选择器容器里的所有{@link WheelView} */
    protected void clearWheels() {
        wheelContainer.removeAllViews();
    }

    /**
     * The template layout must contain every one of these ids, because the buttons are used
     * without null checks.
     */
    protected void bindViews(View theView) {
        wheelContainer = (LinearLayout) theView.findViewById(R.id.ll_wheel_container);
        cancelButton = (TextView) theView.findViewById(R.id.txt_cancel);
        okButton = (TextView) theView.findViewById(R.id.txt_ok);
        titleView = (TextView) theView.findViewById(R.id.tv_title);
        titleLayout = (LinearLayout) theView.findViewById(R.id.ll_title);
        topContainer = (FrameLayout) theView.findViewById(R.id.top_container);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * The base class does nothing here and registers no wheel listeners. Subclasses override this
     * method and register the dialog themselves.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel:
                onCancelClicked();
                break;
            case R.id.txt_ok:
                onOkClicked();
                break;
        }
    }

    /**
     * With no listener the dialog always closes. A listener that returns false, for example after
     * a failed check, keeps it open.
     */
    protected void onOkClicked() {
        int count = wheelViews.size();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            WheelView w = wheelViews.get(i);
            int v = w.getCurrentItem();
            ids[i] = v;
        }

        if (confirmListener != null) {
            if (confirmListener.confirm(context, this, ids)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    protected void onCancelClicked() {
        // The dialog is dismissed before the cancel listener is called, with 0 as the which
        // argument.
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(this, 0);
        }
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Writes to the layout's own title view instead of the window title.
     */
    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    public void setTitleVisible(boolean visible) {
        if (titleLayout != null) {
            titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
    }

    /*** 设定几个{@link WheelView}当前选中项ID */
    public void setCurrentItems(int... items) {
        for (int i = 0; i < wheelViews.size(); i++) {
            if (i >= items.length) {
                break;
            }
            wheelViews.get(i).setCurrentItem(items[i], false);
        }
    }

    /**
     * whichOne is an index into wheelViews in creation order, not a wheel tag.
     */
    public int getCurrentItem2(int whichOne) {
        return wheelViews.get(whichOne).getCurrentItem();

    }

    protected void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Replaces every entry with the mappings in map. Wheels created before this call are not
     * changed.
     */
    protected void setCyclicMap(Map<Object, Boolean> map) {
        cyclicMap.clear();
        cyclicMap.putAll(map);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Adding a view does not show the top area; use setTopVisible for that.
     */
    public void addTopView(View view, FrameLayout.LayoutParams lp) {
        topContainer.addView(view, lp);
    }

    public void setTopVisible(boolean topVisible) {
        if (topVisible) {
            topContainer.setVisibility(View.VISIBLE);
        } else {
            topContainer.setVisibility(View.GONE);
        }
    }
}
