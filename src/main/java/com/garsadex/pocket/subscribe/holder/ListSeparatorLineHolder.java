/*
 * Holds the views of one list row: a ListSeparator header above an icon, a title, content text and
 * a divider. The row is filled from a SubscribeLineVo. The constructor looks up each child once
 * from itemView. bindLine sets the texts, loads the icon through the given ImageWorker, picks the
 * header text from the status and shows or hides the divider.
 */
package com.garsadex.pocket.subscribe.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.subscribe.vo.SubscribeLineVo;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.procuratorate.R;

public class ListSeparatorLineHolder extends RecyclerView.ViewHolder {

    public ListSeparator section;

    public ImageView icon;

    public TextView title;

    public TextView content;

    public ImageView line;

    public ListSeparatorLineHolder(View view) {
        super(view);
        bindViews();
    }

    public void bindViews() {
        section = (ListSeparator) itemView.findViewById(R.id.section);
        icon = (ImageView) itemView.findViewById(R.id.img_icon);
        title = (TextView) itemView.findViewById(R.id.txt_title);
        content = (TextView) itemView.findViewById(R.id.txt_content);
        line = (ImageView) itemView.findViewById(R.id.img_line);
    }

    /**
     * Binds one row. vo.name is the title and vo.description the content. A null vo.picture clears the icon.
     */
    public void bindLine(SubscribeLineVo vo, ImageWorker imageWorker, boolean shouldShowLine) {
        title.setText(vo.name);
        content.setText(vo.description);
        if (vo.picture != null) {
            // The picture is loaded as a small image from its string form and cropped to a circle.
            PictureInfo info = PictureInfo.newImageSmall(vo.picture.toString(),
                    false);
            info.circle = true;
            imageWorker.displayImage(info, icon);
        } else {
            // Clearing is needed because RecyclerView reuses holders; without it, a previous row's
            // icon would stay.
            icon.setImageDrawable(null);
        }
        // Status 1 shows the subscribed text, and 2 and 3 the not-subscribed text; any other value
        // keeps the header text the view already had.
        switch (vo.status) {
            case 1:
                section.setText(R.string.has_subscribe);
                break;
            case 2:
                section.setText(R.string.has_not_subscribe);
                break;
            case 3:
                section.setText(R.string.has_not_subscribe);
                break;
        }
        line.setVisibility(shouldShowLine ? View.VISIBLE : View.GONE);
    }
}
