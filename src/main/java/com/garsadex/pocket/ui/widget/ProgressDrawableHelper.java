package com.garsadex.pocket.ui.widget;

/**
 * The bar drawable of {@link ProgressDrawable} under the name some lists use.
 */
public class ProgressDrawableHelper {

    private ProgressDrawableHelper() {
    }

    public static class Builder extends ProgressDrawable.Builder {
    }
}
