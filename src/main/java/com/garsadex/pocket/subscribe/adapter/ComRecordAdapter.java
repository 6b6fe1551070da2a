/*
 * Renders contact-record rows with an optional comment area and a marker between items newer than
 * a read time and items at or before it. getView reuses the RecordLineHolder stored in the row's
 * tag and binds ComRecordLineVo items through it with the shared image loaders.
 * bindCommentVisibility then compares each row with the one above it against readTime.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.subscribe.controller.RecordLineHolder;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 联系记录adapter
 *
 */
public class ComRecordAdapter extends AbstractSubscribeAdapter {
    private boolean showComment = false;
    private long readTime;

    public ComRecordAdapter(Context context, List<Object> items2) {
        super(context, items2);
    }

    @Override
    public void setShowComment(boolean isShow){
        this.showComment = isShow;
    }

    @Override
    public void setReadTime(long time){
        // Only the first positive time is kept. Once readTime is above zero, later calls are
        // ignored, so the marker stays where the first reported time put it.
        if(readTime <=0){
            this.readTime = time;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordLineHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_comunicate_record_with_comment, parent, false);
            holder = new RecordLineHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordLineHolder) convertView.getTag();
        }

        Object item = items2.get(position);
        if (item instanceof ComRecordLineVo) {
            holder.lineImage.setVisibility(View.VISIBLE);
            ComRecordLineVo vo = (ComRecordLineVo) item;
            holder.bindRecord(position, vo, imageLoader9, showComment, thumbLoader);
            // With no read time set, the marker is always hidden.
            if(readTime > 0){
                bindCommentVisibility(holder, vo, position);
            }else{
                holder.hasReadFrame.setVisibility(View.GONE);
            }
        }
        holder.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        convertView.setBackgroundColor(Color.parseColor("#ffffff"));


        return convertView;
    }

    public void bindCommentVisibility(RecordLineHolder holder, ComRecordLineVo vo, int position){
        if(position > 0){
            Object item = items2.get(position - 1);
            if(item instanceof ComRecordLineVo){
                ComRecordLineVo line = (ComRecordLineVo) item;
                // The marker shows on the first row at or before readTime whose previous row is
                // after it. For example, with readTime 100, a previous row at 150 and this row at
                // 90 give VISIBLE, while a previous row at 95 gives GONE.
                holder.hasReadFrame.setVisibility(line.createdTime > readTime && vo.createdTime <= readTime ? View.VISIBLE : View.GONE);
            }
        }else{
            holder.hasReadFrame.setVisibility(View.GONE);
        }
    }
}
