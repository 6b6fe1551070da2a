/*
 * Shows an icon on a colored background, where the image comes either from a bundled resource
 * found by file key or from an ImageWorker load. setPurchaseTypeIcon unwraps a PurchaseTypeVo into
 * setIconFromPicture, which is the only path that consults PurchaseIconManager. The background,
 * whenever it is set, is a new solid drawable built from the color string, and an empty or null
 * color gives a fixed fallback color string instead.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.expenses.icon.PurchaseIconManager;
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
     * Replaces the whole background drawable on each call, so any earlier background is dropped.
     */
    public void setSolidShapeColor(String color) {
        if (TextUtils.isEmpty(color)) {
            setBackgroundDrawable(new ShapeDrawableFactory.Builder().setSolidColor("#00000000").build());
        } else {
            setBackgroundDrawable(new ShapeDrawableFactory.Builder().setSolidColor(color).build());
        }
    }

    public void setImageAndBackground(String color, int resId) {
        setImageResource(resId);
        if (TextUtils.isEmpty(color)) {
            setBackgroundDrawable(new ShapeDrawableFactory.Builder().setSolidColor("#00000000").build());
        } else {
            setBackgroundDrawable(new ShapeDrawableFactory.Builder().setSolidColor(color).build());
        }
    }

    /**
     * A null typeVo leaves both the image and the background unchanged.
     */
    public void setPurchaseTypeIcon(PurchaseTypeVo typeVo, ImageWorker imageWorker) {
        if (typeVo != null) {
            setIconFromPicture(typeVo.bgColor, typeVo.icon, imageWorker);
        }
    }

    public void setIconFromPicture(String color, ImJsonParser.ImPictureOrFile pictureOrFile, ImageWorker imageWorker) {
        int resId = 0;
        // a bundled icon for the file key takes precedence over loading the picture
        if (pictureOrFile != null) {
            if (!TextUtils.isEmpty(pictureOrFile.fileKey)) {
                resId = PurchaseIconManager.getInstance().getIconResId(pictureOrFile.fileKey);
            }
        }

        if (resId > 0) {
            setImageResource(resId);
        } else {
            // If there is no worker or no picture, only a log line is written and the view keeps
            // whatever image it showed before.
            if (imageWorker != null) {
                if (pictureOrFile != null) {
                    // The picture's toString text is handed to PictureInfo.newImageSmall, and the
                    // worker then displays the result into this view.
                    PictureInfo pictureInfo = PictureInfo.newImageSmall(pictureOrFile.toString(), false);
                    imageWorker.displayImage(pictureInfo, IconImageView.this);
                } else {
                    AppLogger.info("IconImageView", "pictureOrFile is null");
                }
            } else {
                AppLogger.info("IconImageView", "imageWorker is null");
            }
        }

        // The background is set in every branch, after the image, so a missing picture still gets
        // its color.
        if (TextUtils.isEmpty(color)) {
            setBackgroundDrawable(new ShapeDrawableFactory.Builder().setSolidColor("#00000000").build());
        } else {
            setBackgroundDrawable(new ShapeDrawableFactory.Builder().setSolidColor(color).build());
        }
    }
}
