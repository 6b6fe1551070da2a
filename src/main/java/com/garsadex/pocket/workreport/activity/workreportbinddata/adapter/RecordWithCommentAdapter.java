/*
 * Adapter for record rows that can show a comment area. getView reuses recycled rows through a
 * ComRecordController kept in the view tag. Only ComRecordLineVo items are bound. The editable
 * flag and both image loaders are passed to the controller on every bind. anchorId keeps the first
 * positive read time received.
 */
package com.garsadex.pocket.workreport.activity.workreportbinddata.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.subscribe.adapter.AbstractSubscribeAdapter;
import com.garsadex.pocket.workreport.activity.workreportbinddata.adapter.controller.ComRecordController;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 拜访adapter
 */
public class RecordWithCommentAdapter extends AbstractSubscribeAdapter {

  /**
   * Set through setShowComment and passed to every bindData call.
   */
  private boolean editable;
  /**
   * Stays at its first positive value. For example, setReadTime(0) leaves 0, setReadTime(500) sets
   * 500, and a later setReadTime(900) is ignored.
   */
  private long anchorId;

  public RecordWithCommentAdapter(Context context, List<Object> items) {
    super(context, items);
  }

  @Override
  public void setShowComment(boolean show) {
    editable = show;
  }

  @Override
  public void setReadTime(long readTime) {
    if (anchorId <= 0) {
      anchorId = readTime;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ComRecordController controller = null;
    // A new row is inflated only when there is none to recycle; its controller is stored in the
    // tag so reuse skips the view lookups.
    if (convertView == null) {
      convertView =
          inflater.inflate(R.layout.item_comunicate_record_with_comment, parent,
              false);

      controller = new ComRecordController(convertView);
      convertView.setTag(controller);
    } else {
      controller = (ComRecordController) convertView.getTag();
    }

    // Items that are not ComRecordLineVo are not bound, so a recycled row keeps the content it
    // last showed.
    Object object = items2.get(position);
    if (object instanceof ComRecordLineVo) {
      ComRecordLineVo lineVo = (ComRecordLineVo) object;
      controller.lineImage.setVisibility(View.VISIBLE);
      controller.bindData(position, lineVo, imageLoader9, editable, thumbLoader);
      if (anchorId > 0) {
        controller.hasReadFrame.setVisibility(View.GONE);
      } else {
        controller.hasReadFrame.setVisibility(View.GONE);
      }

    }

    // Both the root layout and the row are reset to white on every call, whatever the item type.
    controller.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
    convertView.setBackgroundColor(Color.parseColor("#ffffff"));

    return convertView;
  }

}
