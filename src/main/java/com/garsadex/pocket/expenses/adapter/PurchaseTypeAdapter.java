/*
 * Shows purchase types as a grid of icon and name cells, padded so the last row of four is full.
 * setItems copies the list and works out how many blank filler cells are needed; getItemCount adds
 * them, and bindItem only fills positions that hold a real item. The type passed to the
 * constructor is highlighted, and taps go to the listener set with setOnItemClickListener.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.expenses.format.IconResourceMap;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.uin.widget.IconImageView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class PurchaseTypeAdapter extends RecyclerView.Adapter<PurchaseTypeAdapter.PurchaseTypeViewHolder> {
    public class PurchaseTypeViewHolder extends RecyclerView.ViewHolder {
        public IconImageView icon;
        public TextView name;
        public View root;

        public PurchaseTypeViewHolder(View itemView) {
            super(itemView);

            icon = (IconImageView) itemView.findViewById(R.id.expenses_icon);
            name = (TextView) itemView.findViewById(R.id.expenses_name);
            root = itemView.findViewById(R.id.fl_item_root);
        }
    }

    private LayoutInflater inflater;
    /**
     * The adapter's own list; setItems clears and refills it instead of keeping the caller's list.
     */
    private ArrayList<PurchaseTypeVo> items = new ArrayList<>();
    private PurchaseTypeVo selected;
    /**
     * Number of blank cells appended after the real items.
     */
    private int fillerCount;
    private OnPurchaseTypeClickListener listener;
    private Context context;

    /**
     * Null or empty input leaves no items and no fillers.
     */
    public void setItems(ArrayList<PurchaseTypeVo> items) {
        this.items.clear();

        if (CollectionUtils.isNotEmpty(items)) {
            this.items.addAll(items);
        }

        // 补齐到每行4个
        if (CollectionUtils.isNotEmpty(this.items)) {
            // Pads to a multiple of 4: 10 items give 10 % 4 = 2, so 4 - 2 = 2 fillers and 12
            // cells, while 8 items give 0 fillers.
            fillerCount = this.items.size() % 4;
        } else {
            fillerCount = 0;
        }

        if (fillerCount > 0) {
            fillerCount = 4 - fillerCount;
        }
        notifyDataSetChanged();
    }

    public PurchaseTypeAdapter(Context context, PurchaseTypeVo selected) {
        this.inflater = LayoutInflater.from(context);
        this.selected = selected;
        this.context = context;
    }

    public void setOnItemClickListener(OnPurchaseTypeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public PurchaseTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PurchaseTypeViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public PurchaseTypeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_expenses_choose_type, parent, false);
        return new PurchaseTypeViewHolder(view);
    }

    public void bindItem(PurchaseTypeViewHolder holder, final int position) {
        // Filler positions fail this index check and are left unbound.
        if (CollectionUtils.isValidIndex(items, position)) {

            final PurchaseTypeVo item = items.get(position);

            // The highlight needs colour, value and picture fileKey all equal to those of the
            // selected type; a null in any of them, or a null selected, gives the normal
            // list_selector background.
            if (selected != null
                    && item.color != null && item.color.equals(selected.color)
                    && item.value != null && item.value.equals(selected.value)
                    && item.picture != null && item.picture.fileKey != null && selected.picture != null && item.picture.fileKey.equals(selected.picture.fileKey)) {
                holder.root.setBackgroundColor(Color.parseColor("#f4f4f4"));
            } else {
                holder.root.setBackgroundResource(R.drawable.list_selector);
            }

            holder.name.setText(item.value);
            // A type without a picture passes drawable id 0 to setIconAndBackground.
            int drawableId = item.picture != null ? IconResourceMap.getInstance().getDrawableId(item.picture.fileKey) : 0;
            holder.icon.setIconAndBackground(item.color, drawableId);

            // The listener is attached at bind time only if one is already set; position and item
            // are captured for the callback.
            if (listener != null) {
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view, position, item);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + fillerCount;
    }


    public interface OnPurchaseTypeClickListener {
        public void onItemClick(View view, int position, PurchaseTypeVo item);
    }
}
