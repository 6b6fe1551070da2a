/*
 * Shows every icon from IconResourceMap as a tappable cell and highlights the one whose hash
 * matches the picked key. The constructor builds the list of drawable ids once and takes the
 * starting pick from the picture's fileKey. Each bind looks up the cell's hash. The matching cell
 * asks the listener for a background colour, keeps it in selectedColor and draws the icon on it. A
 * tap stores the new key and rebinds every cell, and that rebind is what calls the listener with
 * the new pick.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.expenses.format.IconResourceMap;
import com.garsadex.pocket.uin.widget.IconImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The foreground icons an expense type can use. The picked icon is drawn on the background colour
 * the listener returns; the others stay on a transparent background.
 */
public class ForeIconAdapter extends RecyclerView.Adapter<ForeIconAdapter.IconViewHolder> {

    public interface ForeIconListener {
        /** Reports the picked icon's file key; returns the background colour to draw it on. */
        String onForeIconSelected(String fileKey);
    }

    private final Context context;
    private final ForeIconListener listener;
    /**
     * Positions map one to one onto this list. It is filled only in the constructor, so the item
     * count never changes afterwards.
     */
    private final List<Integer> iconIds = new ArrayList<Integer>();
    /**
     * The hash of the picked icon, or null when no picture was given and nothing has been tapped.
     */
    private String selectedKey;
    /**
     * The colour the listener last returned. Only the selected cell uses it.
     */
    private String selectedColor;

    public ForeIconAdapter(Context context, ForeIconListener listener, ImJsonParser.ImPictureOrFile picture) {
        this.context = context;
        this.listener = listener;
        for (Integer id : IconResourceMap.getInstance().getAllDrawableIds()) {
            // Keeps only positive ids, so the unboxing in onBindViewHolder never meets null.
            if (id != null && id > 0) {
                iconIds.add(id);
            }
        }
        if (picture != null) {
            selectedKey = picture.fileKey;
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 44 dp in pixels for this screen. At density 2.0 that is 88 px, and the cast truncates
        // any fraction.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                context.getResources().getDisplayMetrics());
        FrameLayout container = new FrameLayout(context);
        // The cell fills the width at a fixed height, and the icon sits centred in a size by size
        // square inside it.
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        IconImageView icon = new IconImageView(context);
        container.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return new IconViewHolder(container, icon);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        final int iconId = iconIds.get(position);
        final String key = IconResourceMap.getInstance().getHashById(iconId);
        // An empty hash never counts as selected, even when selectedKey is empty too.
        boolean selected = !TextUtils.isEmpty(key) && key.equals(selectedKey);
        if (selected && listener != null) {
            // Asked again on every redraw, so a newly picked background colour shows at once.
            selectedColor = listener.onForeIconSelected(key);
        }
        // Cells that are not selected get a null colour, which the class comment calls a
        // transparent background.
        holder.icon.setIconAndBackground(selected ? selectedColor : null, iconId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not called here. notifyDataSetChanged rebinds every cell, which
                // clears the old highlight at a position this code never tracked and reports the
                // new key from onBindViewHolder.
                selectedKey = key;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconIds.size();
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {
        final IconImageView icon;

        IconViewHolder(View itemView, IconImageView icon) {
            super(itemView);
            this.icon = icon;
        }
    }
}
