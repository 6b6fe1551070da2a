/*
 * Edits the list of sales stages read from SalesStageService and saves it back. Three special
 * stages are kept aside and shown as fixed rows: a lost stage (percent 0, type 6), a no-stage
 * entry (percent 1, type -99) and a won stage (percent 100). Each other non-null stage becomes an
 * editable SetSalesItem row. The items list mirrors these rows in container order, and each row is
 * tagged with its index so that delete and percent taps, forwarded through IClick, can find it. On
 * finish, collectStages rebuilds the full list, and isChanged compares it with the loaded list to
 * choose between closing and validating then saving.
 */
package com.garsadex.pocket.acl.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.salesopp.reply.SalesStageService;
import com.garsadex.pocket.salesopp.pojo.SalesStage;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workflow.activity.apply.overtime.BaseTimeSelectDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @describe<新建或修改销售阶段>
 */
public class SetSalesActivity extends BaseImageCacheActivity implements View.OnClickListener, SetSalesItem.IClick {
    private LinearLayout selfEditContainer;

    /**
     * Editable rows in display order. Each row's position tag must equal its index here;
     * removeItem followed by reindexItems keeps that true.
     */
    private List<SetSalesItem> items = new ArrayList<SetSalesItem>();
    private LinearLayout lostLayout;
    private LinearLayout winLayout;
    private LinearLayout unuseLayout;
    private View winLostView;

    private SalesStage lostStage;
    private SalesStage unuseStage;
    private SalesStage winStage;
    /**
     * Loaded stages in SalesStage's natural order, used as the baseline for isChanged. It is null
     * if the service returns null.
     */
    private List<SalesStage> stages = new ArrayList<SalesStage>();
    /**
     * 所有选项输入的百分比
     */
    private String[] percentOptions = new String[] { "10%", "20%", "30%", "40%", "50%", "60%", "70%", "80%", "90%" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_sales_activity);
        // Order matters. Stages load before refreshStageViews reads them, and initViews finds the
        // container before anything is added to it. The add button goes in before the stage rows,
        // so it stays the last child while rows are inserted at index items.size().
        loadStages();
        initViews();
        addNewSalesStepButton();
        // 如果有销售阶段数据，则初始化
        refreshStageViews();
        winLostView.requestFocus();// 先让内容获取焦点
    }

    private void refreshStageViews() {
        if (stages != null && stages.size() > 0) {
            // The checks run in this order, so a stage with percent 100 counts as won whatever its
            // type, and only the exact percent/type pairs count as lost or no-stage.
            for (SalesStage stage : stages) {
                if (stage == null) {
                    continue;
                }
                // 输单
                if (stage.percent == 0 && stage.type == 6) {
                    lostStage = stage;
                    continue;
                }
                // 无需销售阶段
                if (stage.percent == 1 && stage.type == -99) {
                    unuseStage = stage;
                    continue;
                }
                // 赢单
                if (stage.percent == 100) {
                    winStage = stage;
                    continue;
                }
                addStageItem(stage);
            }
        }
        lostLayout.setVisibility(lostStage == null ? View.GONE : View.VISIBLE);
        winLayout.setVisibility(winStage == null ? View.GONE : View.VISIBLE);
        unuseLayout.setVisibility(unuseStage == null ? View.GONE : View.VISIBLE);
        // The section holding the fixed rows is hidden only when none of the three special stages
        // exists.
        if (lostStage == null && winStage == null && unuseStage == null) {
            winLostView.setVisibility(View.GONE);
        } else {
            winLostView.setVisibility(View.VISIBLE);
        }
    }

    private void loadStages() {
        stages = SalesStageService.getSalesStages();
        if (stages != null) {
            Collections.sort(stages);
        }
    }

    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.edit_sale_opp, this, TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        selfEditContainer = (LinearLayout) findViewById(R.id.linear_self_edit_container);
        lostLayout = (LinearLayout) findViewById(R.id.lost);
        winLayout = (LinearLayout) findViewById(R.id.win);
        unuseLayout = (LinearLayout) findViewById(R.id.unuse);
        winLostView = findViewById(R.id.win_lost);
    }

    /**
     * 添加空的新项
     */
    private void addNewItem() {
        final SetSalesItem item = new SetSalesItem(this);
        item.setPosition(items.size());
        // The name input takes at most 30 characters. The new row's percent starts one option
        // above the last row, so "30%" gives "40%"; an empty list starts at "10%".
        item.configureInput(30, getString(R.string.enter_sale_step));
        // 在最后一项的基础上，提高百分比
        item.setItemText(items.size() == 0 ? "10%" : nearestPercent(items.get(items.size() - 1).getItemText()));
        item.setIClick(this);
        // 插入到最后
        selfEditContainer.addView(item, items.size());
        item.getEditView().requestFocus();
        // showKeyboard runs 200 ms later, posted through the edit view.
        item.getEditView().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils2.showKeyboard(SetSalesActivity.this, item.getEditView());
            }
        }, 200);
        // 自定义的，用-1标识
        item.setTag(-1);
        items.add(item);
    }

    /**
     * 添加数据项
     */
    private void addStageItem(SalesStage stage) {
        final SetSalesItem item = new SetSalesItem(this);
        item.setPosition(items.size());
        item.configureInput(30, getString(R.string.enter_sale_step));
        // The percent is cut to an int before display, so 30.0 shows as "30%".
        item.setItemText((int) stage.percent + "%");
        item.setEditText(stage.name);
        item.setIClick(this);
        // 自定义的
        item.setTag(stage.type);
        // 追加到最后
        selfEditContainer.addView(item, items.size());
        items.add(item);
    }

    /**
     * 移除某项
     * 
     * @param position
     *            需要移除的项
     */
    private void removeItem(int position) {
        selfEditContainer.removeView(items.get(position));
        // Removing from the list shifts each later row down by one, which is why callers must
        // reindex from the same position.
        items.remove(position);
    }

    /**
     * 重新索引某一项之后的数据
     * 
     * @param start
     *            起始位置
     */
    private void reindexItems(int start) {
        if (start > items.size() - 1) {
            // 如果start大于最大索引值，说明移除的是最后一项，不用重新设置索引
            return;
        }
        // Example: removing index 1 of three rows moves the old index 2 to index 1, so it is
        // re-tagged 1.
        for (int i = start, count = items.size(); i < count; i++) {
            items.get(i).setPosition(i);
        }
    }

    @Override
    public void onClick(View v) {
        // Besides the title buttons, this also receives the clicks each SetSalesItem forwards,
        // because the IClick method has the same signature.
        switch (v.getId()) {
            case R.id.view_title_left:
                // 关闭界面
                confirmExit();
                break;
            case R.id.view_title_right:
                // 保存数据
                if (!isChanged()) {
                    // Nothing changed, so the screen closes without validating or saving.
                    finish();
                    return;
                }
                if (validateItems()) {
                    submitStages();
                }
                break;
            case R.id.img_delete_item:
                Object tag = v.getTag();
                // The tag is the row's current position, set by setPosition.
                if (tag != null && tag instanceof Integer) {
                    removeItem((Integer) tag);
                    reindexItems((Integer) tag);
                }
                break;
            case R.id.txt_item_name:
                tag = v.getTag();
                if (tag != null && tag instanceof Integer) {
                    editItemPercent((Integer) tag);
                }
                break;
        }
    }

    /**
     * 添加“新增销售阶段”按钮
     */
    public void addNewSalesStepButton() {
        TextView txtTip = new TextView(this);
        txtTip.setText(R.string.add_sales_step);
        txtTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics());
        txtTip.setLayoutParams(lp);
        txtTip.setGravity(Gravity.CENTER_VERTICAL);
        Drawable drawable = getResources().getDrawable(R.drawable.add);
        // The add icon is drawn 24 dp square, converted to pixels with the display metrics.
        drawable.setBounds(
                0,
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        txtTip.setCompoundDrawables(drawable, null, null, null);
        txtTip.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics()));
        txtTip.setBackgroundResource(R.drawable.list_selector);
        txtTip.setTextColor(getResources().getColor(R.color.public_link_text_color));
        selfEditContainer.addView(txtTip);
        txtTip.setPadding(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                0, 0, 0);
        txtTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nine rows is the cap, the same as the number of percent options.
                if (items.size() >= 9) {
                    showCenterToastById(R.string.max_sale_step);
                } else {
                    addNewItem();
                }
            }
        });
    }

    private void editItemPercent(final int position) {
        final SelectSaleStepDialog dialog = new SelectSaleStepDialog(this, percentOptions);
        dialog.setTitleText(R.string.select_sale_precent);
        dialog.setCancelListener(new SelectSaleStepDialog.CancelListener() {

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.setButtonListener(new BaseTimeSelectDialog.OnButttonListener() {

            @Override
            public void onClick(List<BaseTimeSelectDialog.OptionItem> list) {
                // The position is checked again before use. If it is invalid, the dialog stays
                // open and nothing changes.
                if (list != null && list.size() > 0 && CollectionUtils.isValidIndex(items, position)) {
                    items.get(position).setItemText(list.get(0).text);
                    dialog.dismiss();
                }
            }
        });
        // Preselects the row's current text. If the text is not among the options, or the position
        // is invalid and "" is passed, the first option is selected.
        dialog.selectItem(CollectionUtils.isValidIndex(items, position) ? items.get(position).getItemText() : "");
        dialog.show();
    }

    /**
     * 根据已有的百分比，取下一个较大的百分比
     */
    public String nearestPercent(String appoint) {
        int index = 0;
        // Moves past each option that is not greater than appoint as a string; for "30%" it stops
        // at index 3, "40%".
        while (index < percentOptions.length && percentOptions[index].compareTo(appoint) <= 0) {
            index++;
        }
        // 到了某个阶段值之后就不能再增加了
        if (index >= percentOptions.length) {
            // Example: "90%" passes all nine options, so index 9 is clamped to 8 and "90%" is
            // returned again.
            index = percentOptions.length - 1;
        }
        return percentOptions[index];
    }

    /**
     * 验证数据是否合法 ，不合法则弹出对应的消息提示
     * 
     * @return true if 所有数据合法 else false;
     */
    private boolean validateItems() {
        if (items.size() == 0) {
            showCenterToastById(R.string.please_add_sales_step);
            return false;
        }
        String item;
        for (int i = 0; i < items.size(); i++) {
            // 内容为空时
            item = items.get(i).getEditText();
            // Per row the checks run in order: empty name, a name shared with another row, then a
            // percent not strictly above the previous row's. The first failure shows its toast and
            // stops validation.
            if (TextUtils.isEmpty(item)) {
                showCenterToastById(R.string.sale_step_emtry);
                return false;
            }
            // 内容重复时
            if (hasDuplicateName(i)) {
                showCenterToastById(R.string.sale_step_same);
                return false;
            }
            // 百分比是否依次递增
            if (i > 0 && items.get(i).getItemText().compareTo(items.get(i - 1).getItemText()) <= 0) {
                showCenterToast(getString(R.string.sale_step_same_compare, items.get(i).getEditText(), items
                        .get(i - 1).getEditText()));
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有相同的名称
     */
    private boolean hasDuplicateName(int index) {
        if (CollectionUtils.isValidIndex(items, index)) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (i != index) {
                    // The comparison is exact and case-sensitive on the untrimmed text, against
                    // each other row.
                    if (items.get(index).getEditText().equals(items.get(i).getEditText())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 销售阶段内容是否改变过了：用于是否要弹出放弃编辑框
     */
    private boolean isChanged() {
        List<SalesStage> last = this.collectStages();// 当前的
        // Both lists are sorted the same way so they can be compared index by index.
        Collections.sort(last);
        // A null baseline or a different count counts as a change, so finish goes on to validate
        // and save.
        if (stages == null || last.size() != stages.size()) {
            return true;
        }
        for (int i = 0; i < last.size(); i++) {
            // Only percent and name are compared, not a row's type tag. The special stages are the
            // same objects in both lists.
            if ((last.get(i).percent != stages.get(i).percent) || (!last.get(i).name.equals(stages.get(i).name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 手机上编辑的数据
     */
    private List<SalesStage> collectStages() {
        List<SalesStage> last = new ArrayList<SalesStage>();// 当前的
        if (unuseStage != null) {
            // A-无需销售阶段
            last.add(unuseStage);
        }
        if (lostStage != null) {
            // B-输单
            last.add(lostStage);
        }
        if (items != null && items.size() > 0) {
            // C 所有自定义项
            for (SetSalesItem item : items) {
                if (item == null) {
                    continue;
                }
                SalesStage s = new SalesStage();
                // The tag is -1 for rows added on this screen and the loaded stage type otherwise.
                s.type = (Integer) item.getTag();
                // The "%" is stripped before parsing, so "40%" becomes 40.0.
                s.percent = Double.parseDouble(item.getItemText().replace("%", ""));
                // Names are trimmed here, so isChanged treats a name that differs only by
                // surrounding spaces as unchanged.
                s.name = item.getEditText().trim();
                last.add(s);
            }
        }
        if (winStage != null) {
            // D-赢单
            last.add(winStage);
        }
        // The list goes out in the order no-stage, lost, editable rows, won, without the sort that
        // isChanged applies.
        return last;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        if (isChanged()) {
            showGiveUpDialog();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exits in this class all call this method: the give-up dialog, an unchanged finish
        // and a successful save. The keyboard is therefore hidden on each of them.
        KeyboardUtils2.hideKeyboard(this);
    }

    /**
     * 确认是否放弃编辑
     */
    private void showGiveUpDialog() {
        String content = getString(R.string.giveup_msg);
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setMessage(content);
        dialog.setTitle("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog(); // 进入修改状态时才有退出提示
                SetSalesActivity.this.finish();
            }
        });
        dialog.showDialog();
    }

    private void submitStages() {
        showProgress(R.string.commiting);
        SalesStageService.saveSalesStages(collectStages(), new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // Nothing is touched once the screen is closing. Otherwise onRefresh runs, and the
                // outcome is handed to ActivityUtils.runOnUiThread: an error shows a toast from
                // its code and keeps the edits, while success closes the screen.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                ActivityUtils.runOnUiThread(SetSalesActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        if (info.error) {
                            showCenterToast(new ErrorMessages().resolveErrorString(SetSalesActivity.this,
                                    info.errorCode));
                        } else {
                            finish();
                        }
                    }
                });
            }
        });
    }
}
