/*
 * Lets the user pick the next approval step from a list of serialisable maps passed in the intent,
 * and returns the picked map as the activity result. onCreate reads the extras before building the
 * title bar and the list, so a custom title and the steps are ready when they are used. Rows are
 * drawn as a numbered vertical timeline whose connector lines depend on row position. Tapping a
 * row returns RESULT_OK with that step, while cancel and back close with the top-down animation
 * without setting a result.
 */
package com.garsadex.pocket.workflow.activity.apply;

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

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowApplyStepListActivity extends BaseWorkflowActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = WorkflowApplyStepListActivity.class.getSimpleName();

    protected TitleBar titleBar;
    protected ListView listView;
    protected LayoutInflater inflater;
    protected StepAdapter adapter;

    protected String stepTitle;
    /**
     * Filled once from the intent. The adapter and onItemClick both read it by position.
     */
    protected List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_list_step);
        // 读intent
        readIntentExtras();
        // 标题栏
        initTitleBar();
        // 列表
        initListView();
        // Set after the adapter is attached; getItemView needs it to be non-null by the time rows
        // are drawn.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 初始化列表
     */
    protected void initListView() {
        listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(createAdapter());
        listView.setOnItemClickListener(this);
    }

    /**
     * Stores the adapter in the field as well as returning it, so subclasses can override the
     * adapter and still reach it.
     */
    protected BaseAdapter createAdapter() {
        adapter = new StepAdapter();
        return adapter;
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleBar() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        onLeftClick(v);
                        break;
                    case R.id.view_title_right:
                        onRightClick(v);
                        break;
                    default:
                        break;
                }
            }
        };
        // 设置标题栏
        titleBar = TitleBar.create(this, this, this, this, R.string.selct_next_step, clickListener, TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER, TextView.class, R.string.send);

        // Hides the "send" item. onRightClick is empty here.
        titleBar.hideRightItem(0);

        // 如果存在标题，显示在标题栏中
        if (!TextUtils.isEmpty(stepTitle)) {
            // stepTitle is already set at this point because readIntentExtras runs before
            // initTitleBar in onCreate.
            titleBar.setCenterTextValue(stepTitle);
        }
    }

    /**
     * 标题栏左点击时候触发
     */
    protected void onLeftClick(View v) {
        // 回退到之前的页面
        finish();
        // The close animation must follow finish to replace the default exit transition. The same
        // pairing is used for back and item clicks.
        overridePendingTransition(R.anim.alpha_no_changed, R.anim.activity_close_up_down);
    }

    /**
     * 右边功能按钮
     */
    protected void onRightClick(View v) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_no_changed, R.anim.activity_close_up_down);
    }

    /**
     * 读取Intent信息
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // 读取列表信息
            if (intent.hasExtra("extra_workflow_step_list")) {
                @SuppressWarnings("unchecked")
                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) intent
                        .getSerializableExtra("extra_workflow_step_list");
                // A missing or null list leaves steps empty, so the screen shows no rows.
                if (list != null) {
                    steps.addAll(list);
                }
            }

            // 读取标题
            if (intent.hasExtra("extra_workflow_step_title")) {
                stepTitle = intent.getStringExtra("extra_workflow_step_title");
            }
        }
    }

    // ==========================适配器===================================

    public class StepAdapter extends BaseAdapter {

        protected StepAdapter() {
        }

        @Override
        public int getCount() {
            return steps.size();
        }

        /**
         * Rows are not looked up through getItem or getItemId. onItemClick reads steps by position
         * instead.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    }

    /**
     * View-holder reuse: a new row is inflated and bindViews stores its holder as the tag, while a
     * recycled row gets its holder back from that tag. Either way bindItem then fills it.
     */
    public View getItemView(int position, View convertView, ViewGroup parent) {
        StepViewHolder holder = null;
        if (convertView == null) {
            holder = new StepViewHolder();
            convertView = inflater.inflate(R.layout.item_workflow_step_list, null);
            bindViews(holder, convertView);
        } else {
            holder = (StepViewHolder) convertView.getTag();
        }
        bindItem(position, holder);
        return convertView;
    }

    /**
     * 公用的Holder
     */
    public static class StepViewHolder {
        public TextView stepName;
        public Button stepNumber;

        // 短的下横线
        public ImageView shortLine;
        // 长的下横线
        public ImageView longLine;
        // 顶端的竖线
        public ImageView topLine;
        // 下端的竖线
        public ImageView bottomLine;

        // 点击效果
        public ImageView selectedIcon;

    }

    /**
     * 绑定Item的值
     */
    public void bindItem(int position, StepViewHolder holder) {
        // A null entry skips binding for that row.
        Map<String, Object> map = steps.get(position);
        if (map == null) {
            return;
        }
        // 审批步骤的名称
        holder.stepName.setText(getStringValue(map, "taskName"));
        // 步骤序号
        holder.stepNumber.setText((position + 1) + "");

        // The last row gets the long underline and every other row the short one.
        if (position == steps.size() - 1) {
            holder.shortLine.setVisibility(View.GONE);
            holder.longLine.setVisibility(View.VISIBLE);
        } else {
            holder.shortLine.setVisibility(View.VISIBLE);
            holder.longLine.setVisibility(View.GONE);

        }

        // The first row hides its top line and the last hides its bottom line. For three steps:
        // row 0 shows only the bottom line, row 1 shows both, and row 2 shows only the top line.
        // With a single step, the first branch wins, so that row shows only the bottom line.
        if (position == 0) {
            // 第一行
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else if (position == steps.size() - 1) {
            // 最后一行
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    public void bindViews(StepViewHolder holder, View view) {
        holder.stepName = (TextView) view.findViewById(R.id.step_name);
        holder.stepNumber = (Button) view.findViewById(R.id.position);
        holder.shortLine = (ImageView) view.findViewById(R.id.short_line);
        holder.longLine = (ImageView) view.findViewById(R.id.long_line);
        holder.topLine = (ImageView) view.findViewById(R.id.top_line);
        holder.bottomLine = (ImageView) view.findViewById(R.id.bottom_line);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.selected);

        // Storing the holder as the tag is what lets getItemView reuse recycled rows.
        view.setTag(holder);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();

        AppLogger.info(TAG, "onItemClick workflow_step=" + steps.get(position));

        // The cast needs each step map to be a HashMap, which is the Serializable type put into
        // the result. The caller reads the step back under extra_workflow_step.
        intent.putExtra("extra_workflow_step", (HashMap<String, Object>) steps.get(position));
        setResult(Activity.RESULT_OK, intent);
        // 回退
        finish();
        overridePendingTransition(R.anim.alpha_no_changed, R.anim.activity_close_up_down);

    }

}
