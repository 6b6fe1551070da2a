/*
 * Multi-choice drop-down whose selection is a set of item positions shared with a CheckController.
 * The controller both approves toggles through canToggle and changes the set itself in
 * onItemToggled. showAsDropDown snapshots the set, and the confirm button reports it to the
 * SelectionListener. Dismissing without confirming restores the snapshot. Each row's CheckBox
 * carries its ViewHolder as its tag, so the touch, click and check-change handlers can recover the
 * row's position.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.garsadex.pocket.base.BaseListAdapter;

public class MultiSelectDropDown extends DropDownListPopup implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    // 选择框监听器
    private CheckController checkController;
    // 选择结果监听器
    private SelectionListener selectionListener;

    // 已选项集合id集合
    private Set<Integer> selectedIds = new HashSet<Integer>();
    // 原始选项集合
    private Set<Integer> originalIds = new HashSet<Integer>();
    // 是否已经点击确定按钮
    private boolean confirmed;
    // 正常颜色
    private int normalColor = Color.parseColor("#333333");
    // 选中颜色
    private int selectedColor = Color.parseColor("#ff5000");

    /**
     * Rows respond to taps, and the confirm button inside the button wrapper is made visible.
     */
    @Override
    protected void initView() {
        super.initView();
        listView.setOnItemClickListener(this);
        contentView.findViewById(R.id.rl_btn_wrapper).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirmed is set before dismiss so that onDismiss keeps the new selection
                // instead of rolling it back.
                confirmed = true;
                dismiss();
                if (selectionListener != null) {
                    // The ids are copied out in HashSet order, which is not the display order.
                    Integer[] ids = new Integer[selectedIds.size()];
                    selectedIds.toArray(ids);
                    selectionListener.onSelected(ids);
                }
            }
        });
    }

    @Override
    protected List<View> createFooterViews() {
        return null;
    }

    public MultiSelectDropDown(Context context) {
        super(context);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Without confirmation the selection reverts. Example: opened with nothing selected, the
        // snapshot is {0}; toggling 3 and then dismissing leaves {0}.
        if (!confirmed) {
            selectedIds.clear();
            selectedIds.addAll(originalIds);
        }
        // The controller sees the final set whether or not the choice was confirmed.
        if (checkController != null) {
            checkController.onDismissed(selectedIds);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Each opening starts unconfirmed, with a fresh snapshot to restore on cancel.
        confirmed = false;
        originalIds.clear();
        originalIds.addAll(selectedIds);
        // An empty selection is snapshotted as {0}.
        if (originalIds.size() <= 0) {
            originalIds.add(0);
        }
        super.showAsDropDown(anchor);
    }

    public void setCheckController(CheckController checkController) {
        this.checkController = checkController;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * 检查框控制器 <br>
     * 每当检查框状态改变时回调此接口 外部可在此接口实现选择限制等
     */
    public interface CheckController {
        /**
         * 检查框是否可变更状态 <br>
         * 注意此方法并没有修改选项集合，需由外部调用 {@link #onItemToggled}来主动修改
         *
         * @return 是否变更状态可变更
         */
        public boolean canToggle(int targetId, boolean originalChecked);

        /**
         * 此方法中实现修改选项集合的方法
         *
         * @param selectedIds 整个下拉框的选项集合
         */
        public void onItemToggled(int targetId, boolean targetChecked, Set<Integer> selectedIds);

        /**
         * @param selectedIds 整个下拉框的选项集合
         */
        public void onDismissed(Set<Integer> selectedIds);
    }

    public interface SelectionListener {
        public void onSelected(Integer[] ids);
    }

    @Override
    public void onClick(View v) {
        // By the time a CheckBox click is reported it has already toggled, so isChecked is the new
        // state passed to the controller.
        if (v instanceof CheckBox) {
            if (checkController != null) {
                CheckBox checkBox = (CheckBox) v;
                Object tag = v.getTag();
                if (tag != null) {
                    if (tag instanceof MultiSelectAdapter.ViewHolder) {
                        MultiSelectAdapter.ViewHolder holder = (MultiSelectAdapter.ViewHolder) tag;
                        checkController.onItemToggled(holder.position, holder.checkBox.isChecked(), selectedIds);
                    }
                }
            }
        }
    }

    /**
     * 抬起时若控制器不允许变更状态，则拦截该触摸事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A true return on ACTION_UP consumes the release, so the CheckBox gets no click and keeps
        // its state. isChecked here is still the state before the toggle.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v instanceof CheckBox) {
                if (checkController != null) {
                    CheckBox checkBox = (CheckBox) v;
                    Object tag = v.getTag();
                    boolean isChecked = checkBox.isChecked();
                    if (tag != null) {
                        if (tag instanceof MultiSelectAdapter.ViewHolder) {
                            MultiSelectAdapter.ViewHolder holder = (MultiSelectAdapter.ViewHolder) tag;
                            if (!checkController.canToggle(holder.position, isChecked)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (checkController != null) {
            if (tag != null) {
                if (tag instanceof MultiSelectAdapter.ViewHolder) {
                    MultiSelectAdapter.ViewHolder holder = (MultiSelectAdapter.ViewHolder) tag;
                    boolean checked = holder.checkBox.isChecked();
                    // canToggle gets the current state, and onItemToggled gets the state after the
                    // toggle. The row's CheckBox itself is not changed here.
                    if (checkController.canToggle(holder.position, checked)) {
                        checkController.onItemToggled(holder.position, !checked, selectedIds);
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView instanceof CheckBox) {
            Object tag = buttonView.getTag();
            if (tag != null) {
                if (tag instanceof MultiSelectAdapter.ViewHolder) {
                    MultiSelectAdapter.ViewHolder holder = (MultiSelectAdapter.ViewHolder) tag;
                    // Keeps the name colour in step with the box, including when getView calls
                    // setChecked during rebinding.
                    holder.nameView.setTextColor(isChecked ? selectedColor : normalColor);
                }
            }
        }
    }

    /**
     * 默认可选多个的 item
     */
    private class SelectableItem implements Serializable {

        /**
         * Shown through toString, both in the row text and in this class's toString.
         */
        public Serializable label;
        public boolean checked;

        @Override
        public String toString() {
            return label.toString();
        }
    }

    private class MultiSelectAdapter extends BaseListAdapter {
        /**
         * Supplies the list view, the colours and the listener used for every row.
         */
        MultiSelectDropDown owner;

        @Override
        public int getCount() {
            return items2.size();
        }

        @Override
        public Object getItem(int position) {
            return items2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows get the owner as touch, check-change and click listener once; recycled rows
            // reuse their holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_common_multi_select, owner.listView, false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_checked);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkBox.setOnTouchListener(owner);
                holder.checkBox.setOnCheckedChangeListener(owner);
                holder.checkBox.setOnClickListener(owner);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SelectableItem item = (SelectableItem) items2.get(position);
            holder.nameView.setTextColor(item.checked ? owner.selectedColor : owner.normalColor);
            holder.nameView.setText(item.label.toString());
            holder.checkBox.setChecked(item.checked);
            holder.item = item;
            // The position doubles as the item's id in selectedIds, so reordering items changes
            // which ids mean what.
            holder.position = position;
            holder.checkBox.setTag(holder);
            return convertView;
        }

        private class ViewHolder {
            public CheckBox checkBox;
            public TextView nameView;
            public SelectableItem item;
            public int position;
        }
    }
}
