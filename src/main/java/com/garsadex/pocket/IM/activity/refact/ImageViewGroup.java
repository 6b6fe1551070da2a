package com.garsadex.pocket.IM.activity.refact;

import android.widget.ImageView;

/**
 * 群聊标题栏上的成员头像：最多三个(左、中、右)和"更多"
 */
public class ImageViewGroup {
    public ImageView icon1;
    public ImageView icon2;
    public ImageView icon3;
    public ImageView icon4;
}
