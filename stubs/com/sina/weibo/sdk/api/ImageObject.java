// Stands in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which no registry serves. Weibo is
// treated as not installed: sign-in fails and nothing is shared.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;

    /** Keeps the picture as JPEG bytes, as the SDK sends it. */
    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
