/*
 * Callback that receives a loaded bitmap, plus a boolean flag passed through setImage.
 */
package com.garsadex.pocket.bitmapfun;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);
    void setImage(boolean setImg);
}
