package com.garsadex.pocket.bitmapfun;

import android.content.Context;

/**
 * An {@link ImageWorker2} of a given kind (0 thumbnail, 1 compression, 2 original; or
 * thumbnail/original by flag) under the name some screens use.
 */
public class ImageWorkerProvider extends ImageWorker2 {

    public ImageWorkerProvider(Context context, int type) {
        super(context, type);
    }

    public ImageWorkerProvider(Context context, boolean thumbNail) {
        super(context, thumbNail);
    }
}
