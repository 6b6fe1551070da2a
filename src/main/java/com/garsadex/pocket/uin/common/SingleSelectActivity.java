/*
 * Base for single-choice list screens whose behaviour is driven by the launching Intent.
 * parseIntent reads the default selection, the title-bar button setup and two serialized
 * callbacks. The list then highlights the row at selectedIndex. A row click either confirms at
 * once or, with submitOnRightClick, only moves the highlight until the parameterless
 * confirmSelection runs. Confirmation goes to selectAction when one is set; otherwise the index,
 * item and tag are returned through setResult and the screen finishes. Back presses go through
 * handleBack, and onDataLoaded re-resolves selectedItem's position and enables the right button
 * that initViews disabled.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager.SelectIntents.ButtonType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.List;

/**
 * 单选界面
 * <p/>
 * 提供了一个纯单选、并带有选中效果的AbsListSelectActivity界面基类.<br>
 * 列表项文字未选中时颜色为#333333，选中颜色为#FF6000.<br>
 * 在使用的时候，继承此类，然后修改相关属性即可<br>
 * <p/>
 * 此处的selectedIndex是否真正生效则需要看 {@link #selectAction}与{@link #submitOnRightClick}<br>
 * 当submit为false时，单击立即返回并带上数据<br>
 * 当submit为true时，在单击后只设置所选的index并刷新列表以保证界面选中效果.
 * <p/>
 * 属性:
 * <ul>
 * <li>{@link #selectedItem} 默认选中的对象，当此项不为空时，会覆盖{@link #selectedIndex} 的设置</li>
 * <li>{@link #selectedIndex} 默认选中的目标的index</li>
 * <li>{@link #rightResId} 右边按钮的图标(可以是String)</li>
 * <li>{@link #rightType} 右边按钮的类型</li>
 * <li>{@link #leftResId} 左边按钮的图标</li>
 * <li>{@link #leftType} 左边按钮的类型</li>
 * <li>{@link #selectAction} 选中时的动作</li>
 * <li>{@link #backListener} 返回时的动作</li>
 * </ul>
 */
public abstract class SingleSelectActivity extends AbsListSelectActivity {

    //从外部传入的参数
    /*****************************************************/
    /**
     * 默认选中哪个index对应的项,默认-1
     */
    protected int selectedIndex = -1;
    /**
     * 默认选择的项对应的对象，优先使用此项的值，而不是selectedIndex。
     */
    protected Serializable selectedItem;

    /**
     * 右边按钮的Resource ID TitleBar侧，默认不显示。可以是图片也可以是String，只不过类型要做相应调整
     */
    protected int rightResId;

    /**
     * 是否在点击右上方按钮时才提交。<br>
     * 为true时单击列表项只更新选中项；此时右边按钮未指定时默认为{@link com.garsadex.procuratorate.R.string#title_finish}
     */
    protected boolean submitOnRightClick;


    /**
     * 点击右边按钮类型
     */
    private ButtonType rightType;

    /**
     * 左边按钮的Resource ID，默认图标为new_back_btn
     */
    private int leftResId;

    /**
     * 左边按钮的类型，默认为IMAGE_BUTTON
     */
    private ButtonType leftType;

    /**
     * 选择项的动作。<br>
     * 当需要它时，不论{@link #submitOnRightClick}是true还是false都优先使用它<br>
     */
    protected Action selectAction;

    /**
     * 如果此界面启动时带id，那么可以在选中或返回时将其传回去。
     */
    protected Serializable extraId;
    /**
     * back时(包括按下系统back键)的动作。<br>
     * back时，将用选中的index和项以及extraId作为参数传回去
     * 根据canGoBack的返回值来判断是否可以返回。并自行处理关闭和返回。
     */
    protected OnBack backListener;

    /*****************************************************/


    /*********************************************************/
    //与选择项颜色相关的参数
    /**
     * 列表项名称选中时的颜色。默认为#FF6000
     */
    private int selectedColor = Color.parseColor("#FF6000");

    /**
     * 列表项名称没选中时的颜色。默认为#333333
     */
    private int normalColor = Color.parseColor("#333333");
    /**********************************************************/


    @Override
    protected Intent parseIntent(Intent intent) {
        super.parseIntent(intent);
        this.selectedIndex = intent.getIntExtra("extra_default_index", -1);
        this.selectedItem = intent.getSerializableExtra("extra_default_selected");
        // A passed item overrides a passed index, e.g. index 3 with an item found at position 1
        // gives selectedIndex 1.
        if (selectedItem != null) {
            this.selectedIndex = indexOfItem(selectedItem);
        } else if (selectedItem == null && getDataCount() > 0 && selectedIndex >= 0 && selectedIndex < getDataCount()) {
            this.selectedItem = getItemAt(selectedIndex);
        }
        this.submitOnRightClick = intent.getBooleanExtra("extra_submit_on_right_click", false);
        this.rightResId = intent.getIntExtra("extra_right_res_id", 0);

        String type = intent.getStringExtra("extra_right_is");
        // A missing name (null) or an unknown name makes valueOf throw. Either way the right
        // button becomes text showing title_finish, replacing any extra_right_res_id.
        try {
            this.rightType = ButtonType.valueOf(type);
        } catch (Exception e) {
            this.rightType = ButtonType.TEXT_VIEW;
            this.rightResId = R.string.title_finish;//右侧针对标题标的特例
        }
        //submit时设置默认值
        if (submitOnRightClick && rightResId <= 0) {
            if (rightType == ButtonType.TEXT_VIEW) {
                this.rightResId = R.string.title_finish;
            } else if (rightType == ButtonType.IMAGE_BUTTON) {
                this.rightResId = R.drawable.write_note;
            }
        }

        type = intent.getStringExtra("extra_left_is");
        // A missing or unknown left type falls back to an image button with new_back_btn. A valid
        // type without an id still uses new_back_btn.
        if (type != null) {
            try {
                this.leftType = ButtonType.valueOf(type);
                this.leftResId = intent.getIntExtra("extra_left_res_id", 0);
                if (leftResId <= 0) {
                    leftResId = R.drawable.new_back_btn;
                }
            } catch (Exception e) {
                this.leftType = ButtonType.IMAGE_BUTTON;
                this.leftResId = R.drawable.new_back_btn;

            }
        } else {
            this.leftType = ButtonType.IMAGE_BUTTON;
            this.leftResId = R.drawable.new_back_btn;
        }


        // These extras are absent (null) unless the caller put them; a value of another type fails
        // the cast here.
        this.selectAction = (Action) intent.getSerializableExtra("extra_action");
        this.extraId = intent.getSerializableExtra("extra_id");
        this.backListener = (OnBack) intent.getSerializableExtra("extra_on_back");
        return intent;
    }

    @Override
    public Object[] getTitleBarItems() {
        // The result is a flat run of class and resource pairs. For example, submit mode with a
        // text right button gives {ImageButton.class, new_back_btn, LEFT_MARKER, TextView.class,
        // title_finish}. Without submit mode there is only the left pair.
        Class leftItemClass = ImageButton.class;
        if (leftType == ButtonType.TEXT_VIEW) {
            leftItemClass = TextView.class;
        }
        Object[] resIDs;
        if (submitOnRightClick) {
            Class rightItemClass = TextView.class;
            if (rightType == ButtonType.IMAGE_BUTTON) {
                rightItemClass = ImageButton.class;
            }
            resIDs = new Object[]{leftItemClass, leftResId, TitleBar.LEFT_MARKER, rightItemClass, rightResId};
        } else {
            resIDs = new Object[]{leftItemClass, leftResId};
        }
        return resIDs;
    }

    @Override
    public String getActivityTitle() {
        return getTitleText();
    }

    protected abstract String getTitleText();

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews() {
        super.initViews();
        if (submitOnRightClick) {
            // The right (submit) button waits for the data: disabled here, enabled in onDataLoaded.
            titleBar.disableRightItem(0);
        }
    }

    @Override
    protected void handleBack() {
        // With a listener, a false canGoBack leaves the screen open. On true, the listener gets
        // the current selection and must close the screen itself, because finish is not called
        // here.
        if (backListener != null) {

            if (backListener.canGoBack(this)) {
                Serializable item = null;
                // An index outside the list, such as the default -1, is reported with a null item.
                if (selectedIndex >= 0 && getDataCount() > selectedIndex) {
                    item = getItemAt(selectedIndex);
                }
                backListener.onBack(this, getDataList(), selectedIndex, item, extraId);
            }

        } else {
            finish();
        }

    }


    @Override
    protected void confirmSelection() {
        // Confirms whatever row the submit-mode clicks last highlighted.
        selectItem(selectedIndex);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onDataLoaded(List<Serializable> list) {

        // The position is found with List.indexOf, so equals decides the match; an item not in the
        // list yields -1 and no row is highlighted.
        if (selectedItem != null) {
            this.selectedIndex = list.indexOf(selectedItem);
        }
        super.onDataLoaded(list);
        // The right item is enabled after every load, whether or not submit mode disabled it.
        titleBar.enableRightItem(0);
    }


    /**
     * 选中该项，交给{@link #confirmSelection(int, Serializable)}处理
     *
     * @param position   被选择的项的下标
     */

    private void selectItem(int position) {
        Serializable data = getItemAt(position);
        confirmSelection(position, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A canSelect veto blocks the click in both modes.
        if (selectAction == null || selectAction.canSelect(this)) {
            // List positions count header rows, so with one header a click at position 3 selects
            // data index 2.
            int newPosition = position - ((ListView) parent).getHeaderViewsCount();
            if (!submitOnRightClick) {
                selectItem(newPosition);
            } else {
                //只记录选中项并刷新，等点击右上方按钮时再提交
                selectedIndex = newPosition;
                notifyDataChanged();
            }
        }
    }


    /**
     * 确认选择项<br>
     *
     * @param selectedIndex          选择项的下标
     * @param selectedItem           所选择的项的对象
     */
    protected void confirmSelection(int selectedIndex, Serializable selectedItem) {
        // When a select action is set, the screen stays open. selectedIndex and the highlight
        // change only if onSelect returns true.
        if (selectAction != null) {
            //动作回调：
            if (selectAction.onSelect(this, getDataList(), selectedItem, extraId)) {
                this.selectedIndex = selectedIndex;
                //更新
                notifyDataChanged();//只更新已选择项，在使用者中更新
            }
        } else {
            // Without an action, the index, item and inherited tag go back to the caller as
            // RESULT_OK and the screen finishes.
            this.selectedIndex = selectedIndex;
            //更新
            notifyDataChanged();
            //通用返回：
            Intent data = new Intent();
            data.putExtra("extra_selected_index", selectedIndex);
            data.putExtra("extra_selected_item", selectedItem);
            data.putExtra("extra_tag", tag);

            //当点选时finish并将选择的index传回去
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * 手动设置当前选中项的index，<br>
     * 注意设置后需要手动刷新列表，如果你的数据列表已经初始化的情况下
     *
     * @param selectedIndex
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // An index at or beyond the list size leaves selectedItem as it was.
        if (getDataList() != null && selectedIndex < getDataCount()) {
            this.selectedItem = getItemAt(selectedIndex);
        }
    }


    @Override
    public int getViewTypeCount() {
        // Section style adds a second row layout used only for position 0.
        return useSectionStyle() ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 1 (top-margin layout) only in section style; every other row is type
        // 0.
        return (useSectionStyle() && position == 0) ? 1 : 0;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        AppLogger.info("SingleSelectActivity", "getView:  position == " + position + "  convertView = " + convertView);
        ItemHolder holder = null;
        View convert = convertView;
        int viewType = getItemViewType(position);
        // Fixed row styling is applied once per inflated view; per-position state is set on every
        // bind below, because recycled views move between positions.
        if (convert == null) {
            holder = new ItemHolder();
            switch (viewType) {
                case 0:
                    convert = inflateView(R.layout.widget_text_image_normal_form, parent, false);
                    break;
                case 1:
                    convert = inflateView(R.layout.widget_text_image_normal_form_with_top_margin, parent,
                            false);
                    break;

            }

            if (convert == null) return null;
            holder.form = (TextImageNormalForm) convert.findViewById(R.id.tinf);
            holder.form.setExtraIcon(R.drawable.list_item_check);
            holder.form.showBottomDivider(true);
            // Without section style every row's bottom divider is indented at creation. With
            // section style it is recomputed per bind so only the last row's divider is flush.
            if (!useSectionStyle()) {
                holder.form.setBottomDividerIndent(true);
            }
            holder.form.setRightWidthAndWeight(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
            holder.form.setLeftWidthAndWeight(0, 1);

            applyFormStyle(holder.form);
            convert.setTag(holder);
        } else {
            holder = (ItemHolder) convert.getTag();
        }
        Serializable item = getItemAt(position);
        if (item != null) {
            if (position == 0 && useSectionStyle()) {
                holder.form.showTopDivider(true);
            } else {
                holder.form.showTopDivider(false);
            }
            if (useSectionStyle()) {
                //在使用两种样式时，最后一项的底部分割线不缩进
                if (position == getDataCount() - 1) {
                    holder.form.setBottomDividerIndent(false);
                } else {
                    holder.form.setBottomDividerIndent(true);
                }
            }

            // The highlight and editable state are set in both branches, so a recycled view never
            // keeps another row's selection.
            if (selectedIndex == position) {
                holder.form.setNameTextColor(selectedColor);
                holder.form.setEditable(true);
            } else {
                holder.form.setNameTextColor(normalColor);
                holder.form.setEditable(false);
            }
            // The row label is the item's toString.
            holder.form.setName(item.toString());
        }
        return convert;
    }


    protected void applyFormStyle(TextImageNormalForm form) {
        // valueMaxLines 1 means a single line, above 1 a line cap, and 0 or below multi-line with
        // no cap set here.
        if (valueMaxLines == 1) {
            form.setValueSingleLine(true);
        } else {
            form.setValueSingleLine(false);
            if (valueMaxLines > 1) {
                form.setValueMaxLine(valueMaxLines);
            }
        }
        if (valueEllipsize != null) {
            form.setValueEllipsize(valueEllipsize);
        }
    }

    /**
     * Caches the form view so binding skips findViewById after the first inflate.
     */
    private class ItemHolder {
        public TextImageNormalForm form;
    }

    /**
     * Serializable because the action arrives as an Intent extra in parseIntent.
     */
    public interface Action extends Serializable {

        /**
         * 想选择该项时，调用此方法，可以拒绝选择该项<br>
         * 当此方法返回false时将拒绝该次单击动作<br>
         * 此方法在{@link #onSelect(AbsListSelectActivity, List, Serializable, Serializable)}之前调用<br>
         */
        boolean canSelect(AbsListSelectActivity activity);

        /**
         * 在选择项改变时触发的方法。
         *
         * @param tc         此对象
         * @param dataList   列表数据集
         * @param item       所选的项
         * @param extraId    所选的项的附加Id
         * @return 如果返回false将表示拒绝选择该项，也不会更新
         */
        boolean onSelect(AbsListSelectActivity tc, List<Serializable> dataList, Serializable item, Serializable extraId);


    }

    /**
     * 返回时触发的函数
     */
    public interface OnBack extends Serializable {

        /**
         * 是否可以返回，并做相应的处理<br>
         * 此方法在{@link #onBack(AbsListSelectActivity, List, int, Serializable, Serializable)}之前调用<br>
         *
         * @param activity     此界面对象。
         * @return 是否可以返回
         */
        boolean canGoBack(AbsListSelectActivity activity);

        /**
         * 可以返回，作的相应处理
         *
         * @param tc         此对象
         * @param dataList   列表数据集
         * @param index      所选项的下标
         * @param item       所选的项
         * @param extraId    所选的项的附加Id
         */
        void onBack(AbsListSelectActivity tc, List<Serializable> dataList, int index, Serializable item, Serializable extraId);
    }

    /** The name the select callbacks implement; IntentManager takes them as Action. */
    public interface ItemActionListener extends Action {
    }

    /** The name the back callbacks implement; IntentManager takes them as OnBack. */
    public interface OnBackListener extends OnBack {
    }
}
