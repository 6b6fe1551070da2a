package com.garsadex.pocket.bitmapfun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can show a picture straight from its file, remembering the path.
 */
public class PathImageView extends ImageView {

    private String imagePath;

    public PathImageView(Context context) {
        super(context);
    }

    public PathImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PathImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getImagePath() {
        return imagePath;
    }

    /** Shows the picture of the file; nothing changes when it cannot be decoded. */
    public void setImagePath(String path) {
        if (path != null && path.equals(imagePath) && getDrawable() != null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        if (bitmap != null) {
            imagePath = path;
            setImageBitmap(bitmap);
        }
    }
}
