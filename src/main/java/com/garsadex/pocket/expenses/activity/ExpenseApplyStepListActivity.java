/*
 * Shows a list of approval steps passed in as JSON through the launching intent, and returns the
 * step the user taps as JSON in the result intent. onCreate reads the extras into stepList and
 * stepTitle, then loadData attaches StepAdapter to the ListView. The adapter's getView delegates
 * to createItemView, which reuses a StepViewHolder kept in the row's tag and lets fillStepItem set
 * the step label, its one-based number and the connector lines. Tapping a row finishes with
 * RESULT_OK, while the left title button finishes without setting a result; both use the same
 * closing animation.
 */
package com.garsadex.pocket.expenses.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ExpenseApplyStepListActivity extends BaseExpensesActivity implements AdapterView.OnItemClickListener {
    public static final String LOG_TAG = ExpenseApplyStepListActivity.class.getSimpleName();

    /** 步骤列表 */
    protected List<ExpenseDetailVo.ApprovalInfo> stepList = new ArrayList<ExpenseDetailVo.ApprovalInfo>();
    /**
     * Stays null unless the launching intent carries a title extra; createTitleBar then keeps the
     * string resource title.
     */
    protected String stepTitle = null;

    protected LayoutInflater inflater;
    protected ListView listView;
    protected StepAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_list_step);
        // Steps and title must be read before loadData builds the adapter and before createTitleBar
        // applies the title, so this call comes first.
        loadStepsFromIntent();
        loadData();
        createTitleBar();
    }

    /**
     * A missing or empty JSON extra leaves stepList empty, so the list shows no rows; a malformed
     * string makes fromJson throw, and that exception is not caught in this method.
     */
    protected void loadStepsFromIntent() {
        if (getIntent() != null) {
            String json = getIntent().getStringExtra("extra_expense_step_list_json");
            if (!TextUtils.isEmpty(json)) {
                // The anonymous TypeToken subclass keeps the generic type ArrayList<ApprovalInfo>,
                // so Gson builds ApprovalInfo elements rather than generic maps.
                List<ExpenseDetailVo.ApprovalInfo> callJson = new Gson().fromJson(json, new TypeToken<ArrayList<ExpenseDetailVo.ApprovalInfo>>() {
                }.getType());
                // Gson returns null when the JSON text is the literal null, so this check keeps
                // addAll from failing.
                if (null != callJson) {
                    stepList.addAll(callJson);
                }
            }

            stepTitle = getIntent().getStringExtra("extra_expense_step_title");
        }
    }

    @Override
    protected void createTitleBar() {
        super.createTitleBar();
        // The resource title is applied first and only replaced when a non-empty stepTitle was
        // passed in.
        titleBar.setStyle(0);
        titleBar.setCenterTextResource(R.string.selct_next_step);
        if (!TextUtils.isEmpty(stepTitle)) {
            titleBar.setCenterText(stepTitle);
        }

    }

    @Override
    protected void onRightClick(View v) {

    }

    @Override
    protected void onLeftClick(View v) {
        finish();
        overridePendingTransition(R.anim.alpha_no_changed, R.anim.activity_close_up_down);
    }

    @Override
    protected void loadData() {

        // inflater has to be assigned before the list draws any row, because createItemView
        // inflates rows through it.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new StepAdapter();
        // The layout must contain a ListView with the id android.R.id.list, or the next line fails
        // on a null view.
        listView = (ListView) this.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    protected class StepAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stepList.size();
        }

        /**
         * getItem returns null and getItemId returns 0, so click handling reads stepList by
         * position and ignores the id.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            return ExpenseApplyStepListActivity.this.createItemView(position, view, parent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Intent intent = new Intent();
        AppLogger.info(LOG_TAG, "onItemClick workflow_step=" + stepList.get(position));
        // Sends back the tapped ApprovalInfo, serialized again with Gson, under
        // "extra_expense_step_json".
        intent.putExtra("extra_expense_step_json", new Gson().toJson(stepList.get(position)));
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.alpha_no_changed, R.anim.activity_close_up_down);
    }

    public View createItemView(int position, View view, ViewGroup parent) {
        StepViewHolder holder;
        // No recycled row is available, so a new row is inflated and its child views are looked up
        // once and cached in a holder.
        if (view == null) {
            holder = new StepViewHolder();
            view = inflater.inflate(R.layout.item_workflow_step_list, null);
            initViewHolder(holder, view);
        } else {
            holder = (StepViewHolder) view.getTag();
        }
        // Runs for new and recycled rows alike, so every field it sets is overwritten each time a
        // row is bound.
        fillStepItem(position, holder);
        return view;
    }

    public void initViewHolder(StepViewHolder holder, View view) {
        holder.stepNameView = (TextView) view.findViewById(R.id.step_name);
        holder.positionButton = (Button) view.findViewById(R.id.position);
        holder.shortLineView = (ImageView) view.findViewById(R.id.short_line);
        holder.longLineView = (ImageView) view.findViewById(R.id.long_line);
        holder.topLineView = (ImageView) view.findViewById(R.id.top_line);
        holder.bottomLineView = (ImageView) view.findViewById(R.id.bottom_line);
        holder.selectedView = (ImageView) view.findViewById(R.id.selected);
        view.setTag(holder);
    }

    /**
     * With three steps, row 0 shows "1", the short line and only the bottom line; row 1 shows "2",
     * the short line, and both top and bottom lines; row 2 shows "3", the long line and only the
     * top line. With a single step, position 0 is both first and last, so it gets the long line
     * and the position == 0 branch leaves only the bottom line visible.
     */
    public void fillStepItem(int position, StepViewHolder holder) {
        ExpenseDetailVo.ApprovalInfo info = stepList.get(position);
        // A null entry in the parsed array leaves the row showing whatever a recycled view held
        // before.
        if (null != info) {
            holder.stepNameView.setText(info.label);
            holder.positionButton.setText((position + 1) + "");

            if (position == stepList.size() - 1) {
                holder.shortLineView.setVisibility(View.GONE);
                holder.longLineView.setVisibility(View.VISIBLE);
            } else {
                holder.shortLineView.setVisibility(View.VISIBLE);
                holder.longLineView.setVisibility(View.GONE);
            }

            if (position == 0) {
                holder.topLineView.setVisibility(View.GONE);
                holder.bottomLineView.setVisibility(View.VISIBLE);
            } else if (position == stepList.size() - 1) {
                holder.topLineView.setVisibility(View.VISIBLE);
                holder.bottomLineView.setVisibility(View.GONE);
            } else {
                holder.topLineView.setVisibility(View.VISIBLE);
                holder.bottomLineView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected static class StepViewHolder {
        public TextView stepNameView;
        public Button positionButton;
        public ImageView shortLineView;
        public ImageView longLineView;
        public ImageView topLineView;
        public ImageView bottomLineView;
        public ImageView selectedView;
    }

}
