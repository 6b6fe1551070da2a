/*
 * Shows an icon on a solid-color background shape. The icon can come from a bundled drawable, a
 * resource id or an asynchronous image load. setSolidShapeColor sets only the background, and
 * setIconAndBackground takes a known resource id. setPurchaseType and setPictureAndBackground
 * first look the picture's file key up in IconResourceMap and fall back to the ImageWorker when no
 * drawable is mapped. Every path that sets a background turns an empty or null color string into a
 * transparent shape.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.expenses.format.IconResourceMap;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.log.AppLogger;

public class IconImageView extends ImageView {

    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置背景纯色图形的颜色
     * 
     * @param colorStr
     *            颜色字符串，为空时使用透明色
     */
    public void setSolidShapeColor(String colorStr) {
        if (TextUtils.isEmpty(colorStr)) {
            setBackgroundDrawable(new com.garsadex.pocket.expenses.wedgit.SolidShapeDrawable.Builder().setColor("#00000000").build());
        } else {
            setBackgroundDrawable(new com.garsadex.pocket.expenses.wedgit.SolidShapeDrawable.Builder().setColor(colorStr).build());
        }
    }

    public void setIconAndBackground(String colorStr, int iconResId) {
        setImageResource(iconResId);
        if (TextUtils.isEmpty(colorStr)) {
            setBackgroundDrawable(new com.garsadex.pocket.expenses.wedgit.SolidShapeDrawable.Builder().setColor("#00000000").build());
        } else {
            setBackgroundDrawable(new com.garsadex.pocket.expenses.wedgit.SolidShapeDrawable.Builder().setColor(colorStr).build());
        }
    }

    /**
     * A null type does nothing, so the view keeps its previous image and background; otherwise the
     * type's color and picture go through setPictureAndBackground.
     */
    public void setPurchaseType(PurchaseTypeVo type, ImageWorker imageWorker) {
        if (type != null) {
            setPictureAndBackground(type.color, type.picture, imageWorker);
        }
    }

    public void setPictureAndBackground(String colorStr, ImJsonParser.ImPictureOrFile pictureOrFile, ImageWorker imageWorker) {
        // 图片
        int drawableId = pictureOrFile != null && !TextUtils.isEmpty(pictureOrFile.fileKey)
                ? IconResourceMap.getInstance().getDrawableId(pictureOrFile.fileKey) : 0;
        // A bundled drawable found for the file key is used even when imageWorker is null. 0 means
        // there was no key or no mapping, and the remote branches below are tried in order.
        if (drawableId > 0) {
            setImageResource(drawableId);
        } else if (imageWorker == null) {
            AppLogger.info("IconImageView", "imageWorker is null");
        } else if (pictureOrFile != null) {
            // The load is asynchronous, keyed by the picture's string form and aimed at this view,
            // so the image shows up later while the background below is set at once.
            imageWorker.displayImage(PictureInfo.newImageSmall(pictureOrFile.toString(), false), this);
        } else {
            AppLogger.info("IconImageView", "pictureOrFile is null");
        }

        // 背景色
        if (TextUtils.isEmpty(colorStr)) {
            setBackgroundDrawable(new com.garsadex.pocket.expenses.wedgit.SolidShapeDrawable.Builder().setColor("#00000000").build());
        } else {
            setBackgroundDrawable(new com.garsadex.pocket.expenses.wedgit.SolidShapeDrawable.Builder().setColor(colorStr).build());
        }
    }

}
