package com.garsadex.pocket.uin.common;

import android.view.View;

/**
 * Gives out the views of a screen by id, e.g. an activity's or a fragment's findViewById.
 */
public interface ViewProvider {
    View getView2(int id);
}
