/*
 * List adapter for a drop-down menu whose rows show text and a check icon on the selected row.
 * getView inflates a row layout once and caches its views in a ViewHolder stored as the view's
 * tag; bindItem then fills the row. The inflater, items and selectedPosition fields are not
 * assigned in this class and must be set by a subclass or caller.
 */
package com.garsadex.pocket.workflow.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

import java.util.List;

public class DropDownAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected List<Item> items;
    /**
     * Index of the highlighted row: that row shows the icon and orange text, while all other rows
     * hide the icon and use gray.
     */
    protected int selectedPosition;

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_drop_down_menu, null);
            initHolder(convertView, holder);
        }
        // Whether the row is reused or freshly inflated, its holder comes from the tag that
        // initHolder set.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindItem(position, holder);
        return convertView;
    }

    /**
     * Finds the text and icon views and stores the holder as the row's tag so later getView calls
     * can reuse it.
     */
    protected void initHolder(View convertView, ViewHolder holder) {
        holder.textView = (TextView) convertView.findViewById(R.id.popup_item);
        holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected);
        convertView.setTag(holder);
    }

    protected void bindItem(int position, ViewHolder holder) {
        if (items == null) {
            return;
        }
        Item item = items.get(position);
        if (item == null || holder == null) {
            return;
        }
        // A null text leaves the previous text of a recycled row in place.
        if (item.text != null) {
            holder.textView.setText(item.text);
        }
        if (position == selectedPosition) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(MoaApplication.getInstance2().getResources()
                    .getColor(R.color.color_selected_orange));
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.textView.setTextColor(MoaApplication.getInstance2().getResources()
                    .getColor(R.color.workflow_state_gray));
        }
    }


    public static class ViewHolder {
        public TextView textView;
        public ImageView selectedIcon;
    }

    public static class Item {
        public String text;

        @Override
        public String toString() {
            // Returns the text, so code that converts items to strings shows the same label as the
            // row.
            return text;
        }
    }
}
