/*
 * Notifies when a view is first created and when it is bound to a position.
 */
package com.garsadex.pocket.uin.common;

import android.view.View;

public interface ViewCallback {
    void onViewCreated(View view);

    void onViewBound(View view, int position);
}
