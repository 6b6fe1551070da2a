/*
 * Shows a fixed palette of 18 hex colours in a RecyclerView and keeps one of them selected. The
 * constructor preselects the entry equal to defaultColor; tapping a cell moves the selection,
 * redraws the grid and reports the new colour to the listener. getSelectedColor reads the current
 * choice back.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garsadex.pocket.expenses.wedgit.SelectionDrawable;
import com.garsadex.pocket.uin.widget.IconImageView;
import com.garsadex.procuratorate.R;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {
    private LayoutInflater inflater;
    private OnColorSelectedListener listener;
    /**
     * The palette; each adapter position is an index into it, and the strings go straight to
     * setSolidShapeColor and SelectionDrawable.
     */
    private String[] colors = {
            "#FFB232",
            "#FA9E7A",
            "#FB7B7B",
            "#F493C4",
            "#E0A0F4",
            "#C28BCF",
            "#629BF7",
            "#4DB1FC",
            "#91D7EB",
            "#69D4CC",
            "#88CD7B",
            "#4BD594",
            "#CABEC0",
            "#CCA7AD",
            "#888CA7",
            "#8399D1",
            "#A1C7E7",
            "#91B2B8"};
    /**
     * Index of the selected colour; it starts at 0, so the first colour is selected when
     * defaultColor matches nothing.
     */
    private int selectedIndex = 0;

    public ColorPickerAdapter(Context context, OnColorSelectedListener listener, String defaultColor) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        selectColor(defaultColor);
    }

    /**
     * Exact, case-sensitive match; if nothing matches the index is left as it was, and with
     * duplicate entries the last match would win.
     */
    private void selectColor(String color) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i].equals(color)) {
                selectedIndex = i;
            }
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        bindColorItem(holder, position);
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_expenses_bg, parent, false);

        return new ColorViewHolder(view);
    }

    public void bindColorItem(ColorViewHolder holder, final int position) {
        holder.colorView.setSolidShapeColor(colors[position]);
        // The position is stored as the tag so the click handler can read the index from the view
        // it is given.
        holder.container.setTag(position);

        if (position == selectedIndex) {
            // The selected cell gets a SelectionDrawable in its own colour plus the check mark;
            // every other cell gets a transparent one and no mark.
            holder.container.setBackgroundDrawable(new SelectionDrawable.Builder().setColor(colors[position]).build());
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.container.setBackgroundDrawable(new SelectionDrawable.Builder().setColor("#00000000").build());
            holder.checkMark.setVisibility(View.GONE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    selectedIndex = (Integer) tag;
                    // Rebinding every item clears the mark from the previously selected cell; the
                    // listener is then called without a null check, so one must be passed to the
                    // constructor.
                    notifyDataSetChanged();
                    listener.onColorSelected(colors[selectedIndex]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public IconImageView colorView;
        public ImageView checkMark;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = (IconImageView) itemView.findViewById(R.id.bg_item);
            checkMark = (ImageView) itemView.findViewById(R.id.bg_choose);
            container = (FrameLayout) itemView.findViewById(R.id.bg_fl);
        }
    }

    public String getSelectedColor() {
        // Guards the index and returns transparent #00000000 when it is out of range.
        return selectedIndex >= 0 && colors.length > selectedIndex ? colors[selectedIndex] : "#00000000";
    }

    public interface OnColorSelectedListener {
        void onColorSelected(String color);
    }
}
