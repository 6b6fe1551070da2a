/*
 * Like-area style that shows each liking contact as an avatar inside the picture_zan_view grid and
 * opens that person's detail page on tap. Avatars load through the image cache of the hosting
 * activity. Comments and the click listener fall through to the empty base methods, so this style
 * draws likes only.
 */
package com.garsadex.pocket.moment.wedgit;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class PictureCommentStyle extends CommentStyle {

    /** 动态布局控件 */
    private MutiPictureView picturesView;

    private Context context;

    /** 人员头像 imageWorker */
    protected ImageWorker imageWorker;

    public PictureCommentStyle(LinearLayout zanListView, LinearLayout commentsContainer) {
        super(zanListView, commentsContainer);
        picturesView = (MutiPictureView) zanListView.findViewById(R.id.picture_zan_view);
        context = this.zanListView.getContext();
        // 初始化图片base
        Context tmpContext = this.zanListView.getContext();
        if (tmpContext instanceof BaseImageCacheActivity) {
            // addPictureItem calls this worker directly, so the view must live in a
            // BaseImageCacheActivity before any contact is added.
            imageWorker = ((BaseImageCacheActivity) tmpContext).getImageCache();
        }
    }

    @Override
    public void setZanContacts(List<Contact> list) {
        if (list == null) list = new ArrayList<Contact>();
        // Clearing first makes each call replace the whole grid; null entries are skipped.
        picturesView.removeAllViews();
        for (Contact contact : list) {
            if (contact != null) {
                addPictureItem(contact);
            }
        }
    }

    public void addPictureItem(final Contact contact) {
        // 人员ＩＣＯ+人员名
        final ImageView image = new ImageView(context);
        // The new image has no layout params yet, so adding it before loading lets the grid give
        // it the default cell size.
        picturesView.addView(image);
        PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.thumbLabel);
        imageWorker.displayImage(pictureInfo, contact.name, image);
        image.setTag(Long.valueOf(contact.serverId));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.PersonDetailIntents.startPersonDetail(image.getContext(), contact, true);
            }
        });
    }
}
