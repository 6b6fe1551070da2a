/*
 * Holds the content text, section text and drag-handle image of one RecyclerView row, looked up
 * once by id so the binding code can reuse them.
 */
package com.garsadex.pocket.roster.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 拖动排序viewHolder
 */
class DragSortViewHolder extends RecyclerView.ViewHolder {

    TextView contentText;
    ImageView dragImage;
    TextView sectionsText;

    public DragSortViewHolder(View itemView) {
        super(itemView);
        contentText = (TextView) itemView.findViewById(R.id.content);
        sectionsText = (TextView) itemView.findViewById(R.id.txt_sections);
        dragImage = (ImageView) itemView.findViewById(R.id.img_drag_sort);
        // The drag handle is made visible whenever the layout has one; a layout without
        // img_drag_sort leaves dragImage null.
        if (dragImage != null) {
            dragImage.setVisibility(View.VISIBLE);
        }
    }
}
