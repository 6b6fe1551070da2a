/*
 * Marks one selected item in a list: each row shows getItemText for its item, and the row whose
 * item equals selectedItem gets the configured color and tag-image visibility, while other rows
 * get a hidden tag and dark grey text. A row tap only reports its position to the listener; the
 * selection changes only through setSelectedItem, which redraws the list.
 */
package com.garsadex.pocket.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.procuratorate.R;

import java.util.List;

public class SelectableAdapter<T> extends BaseListAdapter<T> {
    private class SelectViewHolder{
        ImageView tagImage;
        TextView contentText;
    }
    /**
     * Selection style defaults; setSelectedStyle replaces both and redraws.
     */
    private int selectedColor = Color.parseColor("#FF6000");
    private int selectedVisibility = View.VISIBLE;
    private T selectedItem;
    private OnItemSelectListener selectionListener;

    public interface OnItemSelectListener{
        void onItemSelect(int pos);
    }

    public SelectableAdapter(Context context, List<T> items) {
        super(context, items);
    }

    public void setSelectedStyle(int selectedColor, int selectedVisibility) {
        this.selectedColor = selectedColor;
        this.selectedVisibility = selectedVisibility;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_select, parent, false);
            holder = new SelectViewHolder();
            holder.tagImage = (ImageView) convertView.findViewById(R.id.img_tag);
            holder.contentText = (TextView) convertView.findViewById(R.id.txt_content);
            convertView.setTag(holder);
        } else {
            holder = (SelectViewHolder) convertView.getTag();
        }

        holder.contentText.setText(getItemText(position, items2.get(position)));

        // Matching uses equals, so every item equal to the selection is shown as selected, and a
        // null selection marks no row.
        if (selectedItem != null && selectedItem.equals(items2.get(position))) {
            holder.tagImage.setVisibility(selectedVisibility);
            holder.contentText.setTextColor(selectedColor);
        }else{
            holder.tagImage.setVisibility(View.GONE);
            holder.contentText.setTextColor(Color.parseColor("#333333"));
        }
        // A new listener is set on each bind so that a recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectionListener!=null){
                    selectionListener.onItemSelect(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Sets the listener that receives tapped row positions.
     */
    public void setKeyProvider(OnItemSelectListener itemSelectListener){
        this.selectionListener = itemSelectListener;
    }

    //用于自定义选项的文本
    public String getItemText(int position, T obj){
        // Returns an empty string unless a subclass overrides it, so rows show no text by default.
        return "";
    }

    public void setSelectedItem(T item) {
        selectedItem = item;
        notifyDataSetChanged();
    }
}
