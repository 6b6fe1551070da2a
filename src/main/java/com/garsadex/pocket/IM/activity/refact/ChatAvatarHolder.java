package com.garsadex.pocket.IM.activity.refact;

import android.view.View;
import android.widget.ImageView;

/**
 * The member avatars in the title of a group chat: three avatar slots (left, center, right) and
 * the "more" icon. They are shown and hidden together.
 */
public class ChatAvatarHolder {

    public ImageView leftIcon;
    public ImageView centerIcon;
    public ImageView rightIcon;
    public ImageView moreIcon;

    private int visibility = View.VISIBLE;

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        for (ImageView icon : new ImageView[]{leftIcon, centerIcon, rightIcon, moreIcon}) {
            if (icon != null) {
                icon.setVisibility(visibility);
            }
        }
    }

    /** The visibility last set on the avatars (VISIBLE at first). */
    public int getVisibility() {
        return visibility;
    }
}
