/*
 * Listener that gets either a bitmap or an error, each paired with the caller's tag object.
 */
package com.garsadex.pocket.bitmapfun;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    public void onResult(Bitmap bitmap, Object tag);

    public void onError(Object tag);
}
