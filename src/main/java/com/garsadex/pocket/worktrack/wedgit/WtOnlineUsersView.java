/*
 * Shows a compact strip of online-user avatars inside a vertical LinearLayout. bindUsers rebuilds
 * the strip from a WtUserRealTimeVo and hides the view unless there are more than three users.
 * When visible, the strip holds the first three users' avatars plus a "more" icon. Every
 * constructor runs initViews, which inflates the layout and creates the image loader that
 * bindUsers needs. Clicking the visible view opens an OnlineUserListDialog.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import com.garsadex.pocket.worktrack.vo.WtUserRealTimeVo;
import com.garsadex.procuratorate.R;

public class WtOnlineUsersView extends LinearLayout {

    private LinearLayout contentLayout;

    private ImageWorker2 imageFetcher;
    private ImageWorker imageLoader;

    public WtOnlineUsersView(Context context) {
        super(context);
        initViews();
    }

    public WtOnlineUsersView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WtOnlineUsersView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);

        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied; the result becomes this view's child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wt_online_users_view, null);
        addView(view);

        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content_layout);

        imageFetcher = new ImageWorker2(getContext());
        imageLoader = imageFetcher.getImageFetcher();

    }

    public void bindUsers(WtUserRealTimeVo usersVo) {
        // Cleared first so repeated binds never stack avatars.
        contentLayout.removeAllViews();
        if (usersVo == null || usersVo.users == null || usersVo.users.size() == 0) {
            // 不显示控件
            this.setVisibility(GONE);
            return;
        }

        // Example: 3 users hide the view; 5 users show avatars for indexes 0, 1 and 2 followed by
        // the more icon.
        if (usersVo.users.size() <= 3) {
            // 不显示控件
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            WtUserPointVo one = usersVo.users.get(0);
            WtUserPointVo two = usersVo.users.get(1);
            WtUserPointVo three = usersVo.users.get(2);

            contentLayout.addView(createAvatarView(one));
            contentLayout.addView(createAvatarView(two));
            contentLayout.addView(createAvatarView(three));

            ImageView more = createMoreView();
            contentLayout.addView(more);

            // Each tap builds a new dialog, which loads its own list rather than using usersVo.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnlineUserListDialog dialog = new OnlineUserListDialog(getContext());
                    dialog.show();
                }
            });
        }
    }

    private ImageView createAvatarView(WtUserPointVo user) {
        ImageView headerView = new ImageView(getContext());
        // 24 dp square avatar with a 5 dp gap to its right, converted to pixels for the current
        // screen density.
        LayoutParams lp = new LayoutParams(DensityUtils.dpToPx(getContext(), 24f), DensityUtils.dpToPx(getContext(), 24f));
        lp.rightMargin = DensityUtils.dpToPx(getContext(), 5f);
        headerView.setLayoutParams(lp);

        // Image errors are printed and the ImageView is returned anyway, so an entry that fails
        // still takes its slot.
        try {
            if (user.contact != null) {
                PictureInfo pictureInfo = PictureInfo.newContactSmall(user.contact.thumbLabel);

                imageLoader.displayImage(pictureInfo, user.contact.name, headerView);
            } else {
                imageLoader.setDefaultImage(headerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return headerView;
    }

    private ImageView createMoreView() {
        ImageView imageView = new ImageView(getContext());
        // 23 dp square with no margin, placed as the last item in the row.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 23f), DensityUtils.dpToPx(getContext(), 23f)));
        imageView.setImageResource(R.drawable.v3_wtmap_more);
        return imageView;
    }
}
