/*
 * Lets the user pick one department from a list passed in the Intent and returns it as the result.
 * readExtras turns the "departs" extra into DepartChooseGroup rows. It puts an all-members row
 * first, whose count is the sum of every row, moves the group with id 1 to the end under the
 * no-department label, and preselects the row whose id equals cur_gid. DepartAdapter draws each
 * row from the shared groups list and highlights the one equal to selectedGroup. Tapping a row
 * stores it as choose_depart with RESULT_OK and finishes, while the left title item finishes with
 * no result.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.legwork.vo.LegWorkCCGroupLineVo;
import com.garsadex.pocket.roster.vo.DepartChooseGroup;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用部门选择页面，只公示当前页面有的数据<br>
 * 传入intent参数列表:<br>
 * 1.标题内容title_str<br>
 * 2.当前选择的分组cur_gid<br>
 * 3.扩展标签的标记值choose_tag<br>
 * 4.扩展标签内容append_string<br>
 * 5.是否只显示人数extra_is_only_show_num<br>
 * 6.分组信息列表departs<br>
 * <p>返回结果为<br>
 * 1.选中的分组choose_depart
 */
public class CommonDepartChooseActivity extends BaseImageCacheActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TitleBar titleBar;
    private ListView listView;
    private DepartAdapter adapter;
    private ArrayList<DepartChooseGroup> groups;
    private DepartChooseGroup selectedGroup;
    private int chooseTag = 0;
    private long titleValue;
    /**
     * Matched against each group id in readExtras to preselect a row; it is 0 when the Intent has
     * no cur_gid extra.
     */
    private long curGroupId = 0;
    private String appendString;
    private boolean showNumOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legwrk_depart_choose);
        titleBar = TitleBar.create(this, this, this, this, R.string.depart_choose, this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.depart_choose);
        titleBar.dismissRightItem(0);
        // readExtras must run before initListView, because the adapter reads groups as soon as it
        // is attached to the list.
        readExtras();
        initListView();
        ActivityUtils.applyTransition(this);
    }

    public void readExtras() {
        Intent intent = getIntent();
        titleValue = intent.getLongExtra("title_str", 0);
        curGroupId = intent.getLongExtra("cur_gid", 0);
        chooseTag = intent.getIntExtra("choose_tag", 0);
        appendString = intent.getStringExtra("append_string");
        showNumOnly = intent.getBooleanExtra("extra_is_only_show_num", false);
        if (appendString == null) {
            appendString = "";
        }
        // Elements that are neither LegWorkCCGroupLineVo nor DepartChooseGroup are skipped, and a
        // missing or empty extra leaves groups null here.
        List<? extends Parcelable> xxx = intent.getParcelableArrayListExtra("departs");
        if (CollectionUtils.isNotEmpty(xxx)) {
            groups = new ArrayList<DepartChooseGroup>();
            for (Parcelable parcelable : xxx) {
                if (parcelable instanceof LegWorkCCGroupLineVo) {
                    LegWorkCCGroupLineVo legWorkCCGroupLineVo = (LegWorkCCGroupLineVo) parcelable;
                    DepartChooseGroup departChooseGroup = DepartChooseGroup.DepartGroupFactory.fromLegWorkLine(legWorkCCGroupLineVo);
                    groups.add(departChooseGroup);
                }
                if (parcelable instanceof DepartChooseGroup) {
                    DepartChooseGroup departChooseGroup = (DepartChooseGroup) parcelable;
                    groups.add(departChooseGroup);
                }
            }
        }

        // 如果数据没有传递过来，则统一为一个对象
        if (groups == null) {
            // With no data the list is empty and selectedGroup stays null, so no row is drawn.
            groups = new ArrayList<DepartChooseGroup>();
        } else {
            // 如果传递过来的数据，则需要计算下；移除无部门，并添加全部同事进入
            DepartChooseGroup newGroup = new DepartChooseGroup();
            newGroup.groupName = getString(R.string.all_member);
            int allMember = 0;
            DepartChooseGroup noDpt = null;
            for (DepartChooseGroup group : groups) {
                // Example: rows with 3, 5 and 2 members, the last with id 1, give an all-members
                // row of 10 placed first, with the id-1 row moved last. The sum is taken before
                // that row is moved, so its members count in the total.
                allMember += group.memberCount;
                if (group.groupId == 1) {
                    noDpt = group;
                }
                // If several rows share cur_gid the last one wins; if none does, the all-members
                // row is chosen below.
                if (group.groupId == curGroupId) {
                    selectedGroup = group;
                }
            }
            newGroup.memberCount = allMember;
            groups.add(0, newGroup);
            // 处理无部门
            if (noDpt != null) {
                // Removing and re-adding puts the id-1 row at the end, after the all-members row
                // was inserted at index 0.
                groups.remove(noDpt);
                noDpt.groupName = getString(R.string.no_depart);
                groups.add(noDpt);
            }
            // 如果当前没有选中的分组，则默认选中全部同事
            if (selectedGroup == null) {
                selectedGroup = newGroup;
            }
        }
    }

    public void initListView() {
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new DepartAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes groups directly, because the adapter shows groups in list order with no
        // header rows.
        selectedGroup = groups.get(position);
        adapter.notifyDataSetChanged();

        // 回馈结果
        Intent intent = new Intent();
        intent.putExtra("choose_depart", selectedGroup);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Reads the outer groups, selectedGroup, showNumOnly and appendString fields, so any later
     * change to groups needs notifyDataSetChanged.
     */
    private class DepartAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public DepartAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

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
            ViewHolder holder = null;
            // Rows are recycled: a row is inflated only when convertView is null, and its child
            // views are cached in a ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_item_legwrk_depart_choose, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.txt_content);
                holder.tagView = (ImageView) convertView.findViewById(R.id.img_tag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DepartChooseGroup group = groups.get(position);
            holder.nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            // Label example: a group named A with 4 members and appendString "x" reads "A (4x)"
            // when showNumOnly is true. Otherwise the count is first formatted through the
            // number_person string and appendString follows it.
            holder.nameView.setText(group.groupName + " (" + (showNumOnly ? group.memberCount : getString(R.string.number_person, group.memberCount + "")) + appendString + ")");
            // The highlight relies on DepartChooseGroup's equals. The matching row shows the tag
            // image and the highlight colour, and every other row hides the tag and uses the
            // normal colour.
            if (groups != null && selectedGroup.equals(group)) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(Color.parseColor("#FF6000"));
            } else {
                holder.tagView.setVisibility(View.GONE);
                holder.nameView.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            ImageView tagView;
        }
    }
}
