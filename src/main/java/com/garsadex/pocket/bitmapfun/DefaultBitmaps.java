package com.garsadex.pocket.bitmapfun;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garsadex.procuratorate.R;

/**
 * The placeholder bitmaps of the image workers, decoded once and shared: a person's avatar, a
 * group's, and the picture shown for an image while loading or when missing.
 */
public class DefaultBitmaps {

    private static final DefaultBitmaps INSTANCE = new DefaultBitmaps();

    private Bitmap contactBitmap;
    private Bitmap imageBitmap;

    private DefaultBitmaps() {
    }

    public static DefaultBitmaps getInstance() {
        return INSTANCE;
    }

    private static Bitmap decode(Resources res, int resId) {
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public synchronized Bitmap getContactBitmap(Resources res) {
        if (contactBitmap == null) {
            contactBitmap = decode(res, R.drawable.ic_user_default);
        }
        return contactBitmap;
    }

    public synchronized Bitmap getImageBitmap(Resources res) {
        if (imageBitmap == null) {
            imageBitmap = decode(res, R.drawable.default_image);
        }
        return imageBitmap;
    }
}
