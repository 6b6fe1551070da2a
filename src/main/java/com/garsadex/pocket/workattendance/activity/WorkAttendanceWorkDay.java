/*
 * Lets the user pick which rows of a day list are selected, keeping one TwiceData per selected row
 * in selectedItems, keyed by dayIndex, which equals the row position. Tapping a row adds or
 * removes its entry, and a new entry gets copies of the base time items. A selected row's name
 * icon opens WorkAttendanceCustomTimeActivity for that entry (request 1). The self_view opens
 * WorkAttendanceDefineTime with all current state (request 2), and onActivityResult merges what
 * each returns. Back and the title's left button both return select_pos, define_pos and
 * exclude_date with RESULT_OK.
 */
package com.garsadex.pocket.workattendance.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.RepeatTimeItem;
import com.garsadex.pocket.workattendance.wedgit.commonUtil.TwiceData;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到日期的选择处理界面
 */
public class WorkAttendanceWorkDay extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 日期列表展示
     * */
    private ListView listView ;

    /**
     * 自定义时间入口
     * */
    private View selectView;

    /**
     * The adapter reads selectedItems and baseItems straight from the activity during getView, so
     * every change to them must be followed by notifyDataSetChanged to show on screen.
     */
    private WorkDayAdapter adapter;

    /**
     * 选择的日期
     * */
    private ArrayList<TwiceData> selectedItems;

    /**
     * 自定义日期
     * */
    private ArrayList<TwiceData> definedItems ;

    /**
     * 基本次数值
     * */
    private ArrayList<RepeatTimeItem> baseItems;

    /**
     * 是否为一次签到的标识
     * */
    private boolean isOne;

    /**
     * 排除的日期选择
     * */
    private ArrayList<Long> excludeDates = new ArrayList<Long>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workday_select);
        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with data are used; a cancelled child screen leaves all state as
        // it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                TwiceData item = data.getParcelableExtra("work_time_item");
                if (item != null) {
                    //当出现相同的值时，先移除之前的值
                    removeSelectedItem(item.dayIndex);
                    // The add follows the removal so each dayIndex keeps at most one entry, now
                    // holding the edited time items.
                    selectedItems.add(item);
                }
                // Runs even when the returned item is null, which just redraws the unchanged list.
                adapter.notifyDataSetChanged();
            } else if (data != null && requestCode == 2) {
                long[] array = data.getLongArrayExtra("exclude_date");
                excludeDates.clear();
                // The whole exclusion list is replaced by the one the define-time screen returns,
                // not merged with the old one.
                excludeDates = StringUtils.toLongList(array);
                if (excludeDates == null) {
                    excludeDates = new ArrayList<Long>();
                }
                // selectedItems is not touched by a request 2 result; only exclusions and defined
                // items come back from that screen.
                definedItems = data.getParcelableArrayListExtra("define_pos");
            }
        }
    }

    /**
     * 获取初始化数据
     * */
    private void initViews(){

        // Passing this as listener routes clicks on view_title_left to onClick, which returns the
        // result the same way as back.
        TitleBar.create(this,this,this,this,R.string.sign_date,this,ImageButton.class,R.drawable.new_back_btn,TitleBar.LEFT_MARKER);
        listView = (ListView) findViewById(android.R.id.list);
        selectView = findViewById(R.id.self_view);

        // These lists come straight from the caller and are written back unchanged in form by
        // returnResult.
        selectedItems = getIntent().getParcelableArrayListExtra("select_pos");
        definedItems = getIntent().getParcelableArrayListExtra("define_pos");
        baseItems = getIntent().getParcelableArrayListExtra("base_pos");
        // Defaults to true when the caller omits is_one; the value is only forwarded to the child
        // screens.
        isOne = getIntent().getBooleanExtra("is_one", true);
        long[] dates = getIntent().getLongArrayExtra("exclude_date");
        if (dates != null && dates.length > 0) {
            for (long date : dates) {
                excludeDates.add(date);
            }
        }
        adapter = new WorkDayAdapter(this);
        listView.setAdapter(adapter);
        // setDayNames ignores null, so the list would stay empty with a count of 0.
        adapter.setDayNames(getResources().getStringArray(R.array.work_day_time_arrrays));
        adapter.notifyDataSetChanged();

        selectView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                returnResult();
                break;
            case R.id.self_view:
                // The define-time screen is blocked until AttendanceUtils.hasSelected reports a
                // selection in baseItems; the toast explains this and nothing is started.
                if (!AttendanceUtils.hasSelected(baseItems)) {
                    showCenterToastById(R.string.close_time_hint);
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(this, WorkAttendanceDefineTime.class);
                intent.putParcelableArrayListExtra("select_pos", selectedItems);
                intent.putParcelableArrayListExtra("define_pos", definedItems);
                intent.putExtra("exclude_date", StringUtils.toLongArray(excludeDates));
                intent.putParcelableArrayListExtra("base_pos", baseItems);
                intent.putExtra("is_one", isOne);
                // Its result arrives in onActivityResult under requestCode 2.
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not cancel: it returns RESULT_OK with the current selection, so the caller
        // always gets the state as edited.
        returnResult();
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("select_pos", selectedItems);
        intent.putParcelableArrayListExtra("define_pos", definedItems);
        intent.putExtra("exclude_date", StringUtils.toLongArray(excludeDates));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 找到在列表中已选择的选项
     * @param position 配置的选项ID
     * */
    private TwiceData findSelectedItem(int position) {
        // Returns the first entry whose dayIndex equals position, or null when the list is null,
        // empty or has no match.
        if (selectedItems == null || selectedItems.size() == 0) {
            return null;
        }
        for(TwiceData selectedItem : selectedItems) {
            if (selectedItem.dayIndex == position) {
                return selectedItem;
            }
        }
        return null;
    }

    /**
     * 在列表中移除配置项
     * @param position 配置的选项ID
     * */
    private void removeSelectedItem(int position) {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        // The loop breaks straight after the remove so the for-each iterator is not advanced over
        // the changed list; only the first matching entry goes.
        for(TwiceData selectedItem : selectedItems) {
            if (selectedItem.dayIndex == position) {
                selectedItems.remove(selectedItem);
                break;
            }
        }
    }

    /**
     * 加入配置选项
     * @param position 配置的选项ID
     * */
    private void addSelectedItem(int position) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<TwiceData>();
        }
        // Example: tapping row 2 with baseItems [A, B] adds an entry with dayIndex 2 and timeItems
        // [A.copy(), B.copy()]; copies let each day's times be edited without changing baseItems.
        // With no base items, timeItems keeps the TwiceData default.
        TwiceData twiceData = new TwiceData();
        twiceData.dayIndex = position;
        List<RepeatTimeItem> repeatTimeItems = new ArrayList<RepeatTimeItem>();
        if (baseItems != null && baseItems.size() > 0) {
            for(RepeatTimeItem repeatTimeItem : baseItems) {
                if (repeatTimeItem != null) {
                    repeatTimeItems.add(repeatTimeItem.copy());
                }
            }
            twiceData.timeItems = repeatTimeItems;
        }

        selectedItems.add(twiceData);
    }

    /**
     * 切换所点击日期的选中状态
     * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the row: an existing entry for this position is removed, otherwise a new one is
        // built from the base items.
        if (findSelectedItem(position) != null) {
            removeSelectedItem(position);
        } else {
            addSelectedItem(position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 判断时间配置中是否存在类型为1的项
     * @param items 时间配置
     * */
    private boolean isConfigured(List<RepeatTimeItem> items) {
        // True as soon as any non-null item has type 1; false for a null or empty list.
        if (items != null && items.size() > 0) {
            for(RepeatTimeItem repeatTimeItem : items) {
                if (repeatTimeItem != null) {
                    if (repeatTimeItem.type == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private class WorkDayAdapter extends BaseAdapter {
        private Context context;

        private LayoutInflater inflater;

        private String[] dayNames = null;
        public WorkDayAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public void setDayNames(String[] arrays) {
            if (arrays != null) {
                dayNames = arrays;
            }
        }
        @Override
        public int getCount() {
            // Reports 0 rows until setDayNames supplies a non-null array.
            return dayNames == null ? 0:dayNames.length;
        }

        @Override
        public Object getItem(int position) {
            return dayNames == null ? null:dayNames[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, matching the dayIndex used in selectedItems.
            return dayNames == null ? -1 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final WorkDayViewHolder viewHolder;
            // A new row inflates the layout and caches its views in a holder stored as the tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                viewHolder = new WorkDayViewHolder();
                view = inflater.inflate(R.layout.item_select_workday, null);
                viewHolder.content = (TextImageNormalForm)view.findViewById(R.id.select_content);
                viewHolder.rootLayout = view.findViewById(R.id.root_layout);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (WorkDayViewHolder)view.getTag();
            }
            // The top divider is hidden only on the first row.
            viewHolder.content.showTopDivider(position != 0);
            if (position < dayNames.length) {
                viewHolder.content.setName(dayNames[position]);
                TwiceData selectedItem = findSelectedItem(position);
                if (selectedItem != null) {
                    viewHolder.content.setExtraIcon(R.drawable.selected);
                    viewHolder.content.setEditable(true);
                    // The name icon shows only on selected rows and only when base items have a
                    // selection; its tag carries the row's TwiceData, and its image reflects
                    // whether any of that entry's time items has type 1.
                    if (AttendanceUtils.hasSelected(baseItems)) {
                        viewHolder.content.getNameIcon().setVisibility(View.VISIBLE);
                        viewHolder.content.getNameIcon().setTag(selectedItem);
                        if (isConfigured(selectedItem.timeItems)) {
                            viewHolder.content.setNameIcon(R.drawable.workday_config);
                        } else {
                            viewHolder.content.setNameIcon(R.drawable.workday_unconfig);
                        }
                    } else {
                        viewHolder.content.getNameIcon().setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.content.setEditable(false);
                    viewHolder.content.getNameIcon().setVisibility(View.GONE);
                }
                // The listener is set again on every bind and reads the tag set above; a null tag
                // makes the click do nothing.
                viewHolder.content.getNameIcon().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwiceData workItem = (TwiceData)v.getTag();
                        if (workItem != null) {
                            Intent intent = new Intent(WorkAttendanceWorkDay.this, WorkAttendanceCustomTimeActivity.class);
                            intent.putExtra("work_time_item", workItem);
                            intent.putParcelableArrayListExtra("base_pos", baseItems);
                            intent.putExtra("is_one", isOne);
                            // The edited entry comes back in onActivityResult under requestCode 1.
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            }
            return view;
        }
    }
    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    private class WorkDayViewHolder {
        TextImageNormalForm content;
        View rootLayout;
    }
}
