package com.garsadex.pocket.bitmapfun;

import android.content.Context;

/**
 * The thumbnail {@link ImageWorker2} under the name some screens use.
 */
public class ImageWorkerBuilder extends ImageWorker2 {

    public ImageWorkerBuilder(Context context) {
        super(context);
    }
}
