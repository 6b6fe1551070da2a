/*
 * Shows SubscribeLineVo rows in a RecyclerView, all from the item_report_list layout, and shows a
 * section divider at the start of each status group. Statuses 2 and 3 count as one group; any
 * other status groups only with itself. Row clicks go to an AdapterView.OnItemClickListener.
 */
package com.garsadex.pocket.subscribe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.subscribe.holder.ListSeparatorLineHolder;
import com.garsadex.pocket.subscribe.vo.SubscribeLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class SubscribeLineAdapter extends RecyclerView.Adapter<ListSeparatorLineHolder>{

    private LayoutInflater inflater;
    private List<SubscribeLineVo> lineVos;
    private ImageWorker imageFetcher;
    private AdapterView.OnItemClickListener onItemClickListener;

    /**
     * The list is kept by reference, so later changes to it show only after a notify call on this
     * adapter.
     */
    public SubscribeLineAdapter(Context context, List<SubscribeLineVo> list){
        inflater = LayoutInflater.from(context);
        this.lineVos = list;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setImageFetcher(ImageWorker imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    @Override
    public ListSeparatorLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same holder type.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ListSeparatorLineHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    public ListSeparatorLineHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_report_list, parent, false);
        return new ListSeparatorLineHolder(view);
    }

    public void bindItemViewHolder(final ListSeparatorLineHolder holder, final int position) {
        holder.section.setVisibility(View.GONE);
        SubscribeLineVo vo = lineVos.get(position);
        // 判断是否同组
        boolean isLastInGroup = position == getItemCount() - 1 || isSameGroup(lineVos.get(position + 1).status, vo.status);

        // 如果是本组的第一个元素,那么需要显示上分割线
        if (position == 0) {
            // The first row, and any row whose predecessor is in another group, shows the section
            // divider.
            holder.section.setVisibility(View.VISIBLE);
        } else if (!isSameGroup(lineVos.get(position - 1).status, vo.status)) {
            holder.section.setVisibility(View.VISIBLE);
        } else {
            holder.section.setVisibility(View.GONE);
        }
        holder.bindLine(vo, imageFetcher, isLastInGroup);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The listener gets a null parent and id 0, with the position captured when
                    // the row was bound.
                    onItemClickListener.onItemClick(null, holder.itemView, position, 0);
                }
            }
        });
    }

    /**
     * Example: (2, 3) and (3, 3) are the same group, while (1, 2) is not.
     */
    public boolean isSameGroup(int previousStatus, int currentStatus){
        if(((previousStatus == 3||previousStatus == 2)&&(currentStatus == 3||currentStatus == 2))
                ||previousStatus == currentStatus){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return lineVos.size();
    }


}
