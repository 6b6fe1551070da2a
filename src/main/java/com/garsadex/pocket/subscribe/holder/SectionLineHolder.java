/*
 * Row holder like ListSeparatorLineHolder, except that the view with id section is wrapped in a
 * SectionHeader and titled by string resource. The constructor finds the views once from itemView.
 * bindLine fills them from a SubscribeLineVo and loads the icon with the given ImageWorker.
 */
package com.garsadex.pocket.subscribe.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.SectionHeader;
import com.garsadex.pocket.subscribe.vo.SubscribeLineVo;
import com.garsadex.procuratorate.R;

public class SectionLineHolder extends RecyclerView.ViewHolder {

    public SectionHeader section;

    public ImageView icon;

    public TextView title;

    public TextView content;

    public ImageView line;

    public SectionLineHolder(View view) {
        super(view);
        bindViews();
    }

    public void bindViews() {
        View sectionView = itemView.findViewById(R.id.section);
        // One SectionHeader wraps the view for the whole life of the holder, so each rebind reuses
        // it.
        section = new SectionHeader(sectionView);
        icon = (ImageView) itemView.findViewById(R.id.img_icon);
        title = (TextView) itemView.findViewById(R.id.txt_title);
        content = (TextView) itemView.findViewById(R.id.txt_content);
        line = (ImageView) itemView.findViewById(R.id.img_line);
    }

    /**
     * Same binding as ListSeparatorLineHolder, except the header goes through a SectionHeader
     * wrapper. A null vo.picture clears the recycled icon.
     */
    public void bindLine(SubscribeLineVo vo, ImageWorker imageWorker, boolean shouldShowLine) {
        title.setText(vo.name);
        content.setText(vo.description);
        // The picture is requested as a small image from its string form, with circle cropping
        // turned on.
        if (vo.picture != null) {
            PictureInfo info = PictureInfo.newImageSmall(vo.picture.toString(),
                    false);
            info.circle = true;
            imageWorker.displayImage(info, icon);
        } else {
            icon.setImageDrawable(null);
        }
        // Status 1 sets the subscribed title, and 2 and 3 the not-subscribed title; other values
        // keep the title from an earlier bind.
        switch (vo.status) {
            case 1:
                section.setTitleRes(R.string.has_subscribe);
                break;
            case 2:
                section.setTitleRes(R.string.has_not_subscribe);
                break;
            case 3:
                section.setTitleRes(R.string.has_not_subscribe);
                break;
        }
        // GONE rather than INVISIBLE, so a hidden divider takes no space in the row.
        line.setVisibility(shouldShowLine ? View.VISIBLE : View.GONE);
    }
}
