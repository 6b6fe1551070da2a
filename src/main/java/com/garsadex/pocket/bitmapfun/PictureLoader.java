package com.garsadex.pocket.bitmapfun;

/**
 * Names of the picture loading API used by list screens.
 */
public class PictureLoader {

    private PictureLoader() {
    }

    /** Gives the picture of a list position to an {@link ImageWorker} (see ImageWorker.setProvider). */
    public static abstract class PictureInfoProvider extends ImageWorker.PictureProvider {
    }
}
