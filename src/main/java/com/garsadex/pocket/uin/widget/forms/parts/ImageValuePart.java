/*
 * Shows an image in a form, either from a resource id given by attribute 31 or loaded from a file
 * path through an ImageWorker into the view found by bindViews.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.procuratorate.R;

/**
 * 图片填充<br/>
 */
public class ImageValuePart extends BasePart {

    private ImageView imageView;
    private Integer imageResId;

    public ImageValuePart(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        imageView = (ImageView) root.findViewById(R.id.iv_image_value);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
    }

    @Override
    public void applyAttributes(TypedArray ta, int[] styleable) {
        super.applyAttributes(ta, styleable);
        // Compared by reference, so only the exact Styleables.Styleable.Form array triggers the
        // read.
        if (styleable == Styleables.Styleable.Form) {
            // 31：图片资源
            imageResId = ta.getResourceId(31, 0);
            // A missing attribute yields 0, which becomes null so refresh leaves the image alone.
            if (imageResId == 0) {
                imageResId = null;
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (imageResId != null) {
            setImageResource(imageResId);
        }
    }

    public void setImageResource(int imageRes) {
        imageView.setImageResource(imageRes);
    }

    public void loadImage(ImageWorker worker, String photoPath) {
        // Sets PNG on the worker itself and asks for ARGB_8888 on the item before displaying; the
        // view is made visible first so the loaded image can be seen.
        worker.setCompressFormat(Bitmap.CompressFormat.PNG);
        PictureInfo item = PictureInfo.newImageSmall(photoPath, false);
        item.isARGB8888 = true;
        imageView.setVisibility(View.VISIBLE);
        worker.displayImage(item, imageView);
    }

}
