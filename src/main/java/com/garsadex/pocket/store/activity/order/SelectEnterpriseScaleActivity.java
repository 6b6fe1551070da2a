/*
 * Lets the user pick an enterprise size from a list supplied by the caller and returns the chosen
 * item as the activity result. The intent supplies the items, a minimum contact count and the
 * current choice, and readExtras maps that choice to a list index. The adapter greys out items
 * below the minimum and marks the selected index. A tap on an allowed item returns it after a
 * short delay.
 */
package com.garsadex.pocket.store.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.store.entity.EnterpriseScaleItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class SelectEnterpriseScaleActivity extends BaseImageCacheActivity implements AdapterView.OnItemClickListener {

    protected TitleBar titleBar;
    protected ListView listView;
    protected EnterpriseScaleAdapter adapter;
    protected LayoutInflater inflater;

    /**
     * Local copy of the list passed in the intent; the adapter and the click handler both index
     * into it by position.
     */
    private ArrayList<EnterpriseScaleItem> items = new ArrayList<EnterpriseScaleItem>();
    protected EnterpriseScaleItem selectedItem;
    /**
     * 最小的联系人个数
     */
    protected int minValue = 0;
    /**
     * 被选中项索引
     */
    protected int selectedIndex = 0;

    /**
     * Used for the delayed result in onItemClick. It is created with the activity on the main
     * thread, so its runnables run there.
     */
    protected Handler handler = new Handler();

    /**
     * readExtras must run before initListView, which scrolls to selectedIndex and, through the
     * adapter, filters rows by minValue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_enterprise_scale_layout);
        readExtras();
        initTitleBar();
        initListView();
    }

    protected void readExtras() {
        if (getIntent() != null) {
            minValue = getIntent().getIntExtra("enterprise_scale_min_value", 0);
            ArrayList<EnterpriseScaleItem> list = getIntent().getParcelableArrayListExtra("enterprise_scale_list");
            selectedItem = getIntent().getParcelableExtra("enterprise_scale_selected");
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            if (selectedItem != null) {
                //选中的人数不小于最小值
                if (selectedItem.userCount < minValue) {
                    // Raising the count changes the item read from the intent itself, so the
                    // raised count is the one used for matching below.
                    selectedItem.userCount = minValue;
                }
                // Takes the index of an item whose count equals the selection, or the next index
                // when the selection lies strictly between two neighbours. The loop does not stop,
                // so later matches override earlier ones. With counts 10, 50, 100, a selection of
                // 30 gives index 1, 50 gives 1, and 200 matches nothing, so the index stays 0. The
                // between test only works when counts ascend.
                int tempSelectetCount = selectedItem.userCount;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).userCount == tempSelectetCount) {
                        selectedIndex = i;
                    } else if (i < items.size() - 1) {
                        if (tempSelectetCount > items.get(i).userCount && tempSelectetCount < items.get(i + 1).userCount) {
                            selectedIndex = i + 1;
                        }
                    }
                }
            }
        }
    }

    protected void initListView() {
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new EnterpriseScaleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The inflater is set after setAdapter but before the list first lays out, which is when
        // getView first uses it.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setSelection(selectedIndex);
    }

    protected void initTitleBar() {
        // Only the left title button is handled. It acts like the back key, so no result is set.
        titleBar = TitleBar.create(this, this, this, this, R.string.store_select_title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.view_title_left:
                        onBackPressed();
                        break;
                    default:
                        // do nothing
                        break;
                }
            }

        }, ImageButton.class, R.drawable.new_back_btn);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Taps on null items or items below minValue are ignored. Otherwise the check mark moves
        // at once. 200 ms later the item is returned under the same key that delivered the initial
        // selection, and the screen finishes, so the redrawn mark can appear before closing.
        final EnterpriseScaleItem item = items.get(position);
        if (item != null && minValue <= item.userCount) {
            selectedIndex = position;
            adapter.notifyDataSetChanged();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("enterprise_scale_selected", (Parcelable) item);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }, 200);
        }
    }

    /**
     * Rows are drawn straight from items. getItem and getItemId return placeholders, so callers
     * must look items up by position, as onItemClick does.
     */
    public class EnterpriseScaleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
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
            // A row is inflated only when no recycled view is given; reused rows get their views
            // back from the ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_single_selector_layout, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_transport_name);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_root);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            EnterpriseScaleItem item = items.get(position);
            // The same minValue test as onItemClick decides the look, so rows that ignore taps get
            // the disabled colour and a plain background.
            if (item != null && minValue <= item.userCount) {
                holder.nameView.setTextColor(getResources().getColor(R.color.form_text_color_black));
                holder.rootLayout.setBackgroundResource(R.drawable.list_selector);
            } else {
                holder.rootLayout.setBackgroundResource(R.drawable.listview_selector_shape_normal);
                holder.nameView.setTextColor(getResources().getColor(R.color.public_btn_disable));
            }
            // Without text, the row shows the count followed by a people suffix from resources.
            if (!TextUtils.isEmpty(item.text)) {
                holder.nameView.setText("" + item.text);
            } else {
                holder.nameView.setText(item.userCount + getString(R.string.people));
            }
            if (position == selectedIndex) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so row text does not shift
                // when the selection moves.
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds one row's views so reused rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public LinearLayout rootLayout;
        public TextView nameView;
        public ImageView selectIcon;
    }
}
