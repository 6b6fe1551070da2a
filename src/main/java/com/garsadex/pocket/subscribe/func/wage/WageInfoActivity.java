/*
 * Shows the items of one wage record, passed in the launch intent under "extra_wage", as a fixed
 * list with the record's title above it. onCreate reads the extra before setupAdapter because
 * setupAdapter sets the title from it, and it finds the views first because setupAdapter needs
 * listView. Pull refresh and load-more are both turned off, so the list holds only the items
 * copied from the extra. WageItemAdapter draws each item as a grey "name: " label followed by the
 * value, or by the "none" string when the value is empty.
 */
package com.garsadex.pocket.subscribe.func.wage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.subscribe.vo.WageVo;
import com.garsadex.pocket.subscribe.vo.WageVo.WageItemVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 工资信息
 */
public class WageInfoActivity extends BaseImageCacheActivity implements View.OnClickListener {

    private ExecutorService executor;
    private PullListView pullList;
    private ListView listView;
    private TextView titleView;
    private List<WageVo.WageItemVo> items;
    private WageItemAdapter adapter;

    private WageVo wage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wage_info);
        readWageExtra();
        executor = Executors.newSingleThreadExecutor();
        setupTitleBar();
        findViews();
        setupAdapter();

        pullList.setPullLoadEnabled(false);
        pullList.setPullRefreshEnabled(false);

        // A missing extra leaves the list empty and the title unset.
        if (wage != null) {
            items.addAll(wage.itemList);
            adapter.notifyDataSetChanged();
        }
    }

    public void readWageExtra() {
        wage = (WageVo) getIntent().getParcelableExtra("extra_wage");
    }

    public void findViews() {
        pullList = (PullListView) findViewById(R.id.pull);
        listView = pullList.getRefreshableView();
        titleView = (TextView) findViewById(R.id.txt_title);
    }

    public void setupTitleBar() {
        TitleBar.create(this, this, this, this, R.string.wage_info, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
    }

    public void setupAdapter() {
        items = new ArrayList<WageVo.WageItemVo>();
        adapter = new WageItemAdapter(this, items);
        listView.setAdapter(adapter);
        if (wage != null) {
            titleView.setText(wage.title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title bar view closes this screen. All other clicks are ignored.
            case R.id.view_title_left:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Row adapter over the items list that setupAdapter shares with it, so onCreate's addAll
     * followed by notifyDataSetChanged is enough to show the rows.
     */
    private class WageItemAdapter extends BaseListAdapter<WageItemVo> {

        public WageItemAdapter(Context context, List<WageItemVo> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, so the two findViewById lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_wage_info, parent, false);
                holder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
                holder.topSpace = convertView.findViewById(R.id.top_space);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The spacer is set on every bind, not only on new rows, because a recycled view that
            // was once row 0 would otherwise keep its visible spacer in another position.
            if (position == 0) {
                holder.topSpace.setVisibility(View.VISIBLE);
            } else {
                holder.topSpace.setVisibility(View.GONE);
            }
            WageItemVo item = items2.get(position);
            SpannableStringBuilder sb = new SpannableStringBuilder(item.name);
            sb.append(": ");
            // The span is applied before the value is appended and is exclusive at both ends, so
            // only the label is grey. For the name "Base", the grey span covers the 6 characters
            // of "Base: ", and the value that follows uses the default color.
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A null or empty value shows the localized "none" string, so a row never ends with a
            // bare colon.
            if (TextUtils.isEmpty(item.value)) {
                sb.append(getStringRes(R.string.none));
            } else {
                sb.append(item.value);
            }
            holder.contentText.setText(sb);
            return convertView;
        }

        private class ViewHolder {
            TextView contentText;
            View topSpace;
        }
    }
}
