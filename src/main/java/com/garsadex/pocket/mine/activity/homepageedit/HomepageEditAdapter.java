/*
 * Builds the rows of an editable homepage list. Each WebItemVo becomes a row with a title plus its
 * text content, its pictures, or an input tip when it has neither. getView reuses recycled rows
 * through a ViewHolder stored as the view tag, and bindItem sets the visibility of each part for
 * the current item. Pictures go into a FlexiblePictureLayout that is given the ImageWorker passed
 * to the constructor.
 */
package com.garsadex.pocket.mine.activity.homepageedit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.mine.vo.WebItemVo;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.procuratorate.R;

import java.util.List;

public class HomepageEditAdapter extends BaseListAdapter<WebItemVo> {

    private final int unspecifiedWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private final int unspecifiedHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    ImageWorker imageWorker;

    public HomepageEditAdapter(Context ctx, List<WebItemVo> datas, ImageWorker worker) {
        super(ctx, datas);
        this.imageWorker = worker;
    }

    public class ViewHolder {
        public TextView titleView, tipView, contentView;
        public FlexiblePictureLayout pictureLayout;
        public View topSpaceView;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // A null contentView means there is no recycled row. A new one is inflated and its holder
        // saved as the tag, which the else branch reads back.
        ViewHolder holder;
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_homepage_edit, null);
            bindHolder(holder, contentView);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        bindItem(position, holder);
        return contentView;
    }

    private void bindHolder(ViewHolder holder, View contentView) {
        holder.topSpaceView = contentView.findViewById(R.id.top_space);
        holder.titleView = (TextView) contentView.findViewById(R.id.title);
        holder.tipView = (TextView) contentView.findViewById(R.id.tip_input);
        holder.contentView = (TextView) contentView.findViewById(R.id.content);
        holder.pictureLayout = (FlexiblePictureLayout) contentView.findViewById(R.id.fpl_picture_layout);
        holder.pictureLayout.setImageWorker(imageWorker);
        contentView.setTag(holder);
    }

    private void bindItem(int position, ViewHolder holder) {
        WebItemVo vo = items2.get(position);
        holder.titleView.setText(vo.title);
        // Only the first row shows the top spacer. Every branch sets visibility explicitly, since
        // a recycled row keeps whatever the last item set.
        if (position == 0) {
            holder.topSpaceView.setVisibility(View.VISIBLE);
        } else {
            holder.topSpaceView.setVisibility(View.GONE);
        }
        // Null and empty both count as absent. For example, content "" with one image hides the
        // text and shows only the pictures.
        boolean noContent = vo.content == null || vo.content.isEmpty();
        boolean noImage = vo.imageList == null || vo.imageList.isEmpty();
        if (noContent && noImage) {  // no content and no list
            holder.tipView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.pictureLayout.setVisibility(View.GONE);
        } else {   //  have content or have list
            holder.tipView.setVisibility(View.GONE);
            if (!noContent) {
                holder.contentView.setText(vo.content);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
            if (!noImage) {
                holder.pictureLayout.setVisibility(View.VISIBLE);
                // The layout is cleared first because a recycled row still holds the previous
                // item's pictures. Each image is then added with its list index.
                holder.pictureLayout.removeAll();
                for (int i = 0; i < vo.imageList.size(); i++) {
                    ImJsonParser.ImPictureOrFile img = vo.imageList.get(i);
                    holder.pictureLayout.add(img, i);
                }
                // The picture layout does not take clicks in these rows.
                holder.pictureLayout.setClickable(false);
            } else {
                holder.pictureLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the list reference only; rows pick up the new items the next time getView is
     * called.
     */
    public void setItems(List<WebItemVo> items) {
        this.items2 = items;
    }

}
