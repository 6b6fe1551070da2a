/*
 * Binds SubscribeLineVo rows in a RecyclerView and groups consecutive rows by status. A section
 * header appears on the first row of each group, and the separator line is dropped on the last row
 * of a group that is followed by another group. isSameType treats statuses 2 and 3 as one group.
 * Clicks are reported through an AdapterView.OnItemClickListener with a null parent and id 0.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.subscribe.holder.SectionLineHolder;
import com.garsadex.pocket.subscribe.vo.SubscribeLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class SubscribeListAdapter extends RecyclerView.Adapter {
    private AdapterView.OnItemClickListener onItemClickListener;
    private LayoutInflater inflater;
    private List<SubscribeLineVo> lines;
    private ImageWorker imageLoader;

    public SubscribeListAdapter(Context context, List<SubscribeLineVo> lines) {
        inflater = LayoutInflater.from(context);
        this.lines = lines;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setImageLoader(ImageWorker imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a SectionLineHolder for every
        // viewType.
        bindViewHolder((SectionLineHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public SectionLineHolder inflateHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_subscribe_list, parent, false);
        return new SectionLineHolder(itemView);
    }

    public void bindViewHolder(final SectionLineHolder holder, final int position) {
        holder.section.setVisibility(View.GONE);
        SubscribeLineVo line = lines.get(position);
        boolean showLine = true;
        // showLine stays true on the last row and on rows followed by a row in the same group. For
        // example, statuses 1, 2, 3, 4 give false on the 1 and the 3, and true on the 2 and the 4.
        if (position != getItemCount() - 1 && !isSameType(lines.get(position + 1).status, line.status)) {
            showLine = false;
        }
        if (position == 0) {
            holder.section.setVisibility(View.VISIBLE);
        } else {
            if (!isSameType(lines.get(position - 1).status, line.status)) {
                holder.section.setVisibility(View.VISIBLE);
            } else {
                holder.section.setVisibility(View.GONE);
            }
        }
        holder.bindLine(line, imageLoader, showLine);
        // A new listener is set on each bind so it reports the position this row was last bound
        // at. Nothing happens when no listener was given.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            }
        });
    }

    // 状态2和3视为同一分组
    public boolean isSameType(int status1, int status2) {
        // && binds tighter than ||, so the test reads as both statuses in {2, 3}, or the two
        // equal. For example, (2, 3) and (3, 3) are true but (1, 2) is false.
        return (status1 == 3
                || status1 == 2) && (status2 == 3
                || status2 == 2) || status1 == status2;
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }
}
