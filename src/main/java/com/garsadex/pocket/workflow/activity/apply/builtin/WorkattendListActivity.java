/*
 * Shows a list of WorkAttendEntityVo items taken from the intent extra extra_result_data and lets
 * the user tick them on and off. A tap finds the row's entity through its ViewHolder tag, flips
 * its selected flag and redraws the list. The back key and the title button both return the whole
 * list, with each item's flag, under the same extra name and RESULT_OK. selectedItems is the only
 * store: the adapter draws from it and the result is built from it.
 */
package com.garsadex.pocket.workflow.activity.apply.builtin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WorkattendListActivity extends BaseWorkflowActivity {
    private CusListView listView;
    private LayoutInflater inflater;
    private WorkAttendAdapter adapter = new WorkAttendAdapter();
    /**
     * Holds every item passed in, ticked or not. The selected field on each item records the
     * user's choice.
     */
    private ArrayList<WorkAttendEntityVo> selectedItems = new ArrayList<WorkAttendEntityVo>();
    /**
     * The entity comes from the tag set in getView, not from the position, because getItem returns
     * null. Flipping the flag changes the same object that the returned list holds.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                WorkAttendEntityVo contact = holder.entity;
                if (contact != null) {
                    if (contact.selected == false) {
                        contact.selected = true;
                    } else {
                        contact.selected = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workattend_list);
        setupTitleBar();
        initViews();
        loadData();
    }
    
    protected void setupTitleBar() {
        // The title's only button returns the current list, like the back key.
        TitleBar.create(this, this, this, this,
                R.string.query_range, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult();
                    }
                }, ImageButton.class, R.drawable.new_back_btn);
    }
    
    protected void initViews() {
        listView = (CusListView) findViewById(R.id.listview);
        inflater = getLayoutInflater();
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }
    
    /**
     * Always reports RESULT_OK with all items, so the caller must filter on each item's selected
     * flag.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("extra_result_data", selectedItems);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        finishWithResult();
    }
    
    protected void loadData() {
        // A missing extra yields null, which setItems turns into an empty list.
        setItems(getIntent().getParcelableArrayListExtra("extra_result_data"));
    }
    
    private void setItems(final List<WorkAttendEntityVo> items) {
        // The list is cleared before the new items are added, so calling this again replaces the
        // contents instead of appending to them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    selectedItems.clear();
                    selectedItems.addAll(items);
                    adapter.notifyDataSetChanged();
                } else {
                    selectedItems.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    private static class ViewHolder {
        TextView nameView;
        CheckBox checkBox;
        WorkAttendEntityVo entity;
    }
    
    /**
     * Carries an item across the intent. writeToParcel and the Parcel constructor must keep the
     * same field order (id, name, selected), with selected stored as an int 1 or 0.
     */
    public static class WorkAttendEntityVo implements Parcelable {
        public long id;
        public String name;
        public boolean selected;
        
        public WorkAttendEntityVo() {
        }
        
        public WorkAttendEntityVo(Parcel source) {
            id = source.readLong();
            name = source.readString();
            selected = source.readInt() == 1;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeInt(selected ? 1 : 0);
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild items from a parcel,
         * for example when the list is read back from the intent.
         */
        public static Parcelable.Creator<WorkAttendEntityVo> CREATOR = new Parcelable.Creator<WorkAttendEntityVo>() {
            public WorkAttendEntityVo createFromParcel(Parcel source) {
                return new WorkAttendEntityVo(source);
            }
            
            public WorkAttendEntityVo[] newArray(int size) {
                return new WorkAttendEntityVo[size];
            }
        };
        
    }
    
    public class WorkAttendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectedItems.size();
        }
        
        @Override
        public Object getItem(int position) {
            // This and getItemId are unused placeholders, so clicks rely on the row's tag to find
            // the item.
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to reuse. The holder caches its two
            // child views so that reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.from(WorkattendListActivity.this).inflate(
                        R.layout.item_workattend_list, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_workattend_group);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            WorkAttendEntityVo item = selectedItems.get(position);
            String name = null;
            if (item != null) {
                // The name "/" is shown as "all members". Only the row shows the replacement; the
                // entity keeps "/", so a returned item still carries the marker.
                if ("/".equals(item.name)) {
                    name = getResources().getString(R.string.all_member);
                } else {
                    name = item.name;
                }
                holder.nameView.setText(name);
                holder.checkBox.setChecked(item.selected);
                // The entity is stored on the holder so the click listener can reach the item
                // behind a tapped row.
                holder.entity = item;
            }
            
            return convertView;
        }
    }
}
