package com.garsadex.pocket.uin.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Something that builds its own view; the view is not added to the container.
 */
public interface ViewCreator {
    View createView(LayoutInflater inflater, ViewGroup container);
}
