/*
 * Single-method callback that receives the view that was clicked.
 */
package com.garsadex.pocket.store.callback;

import android.view.View;

public interface OnViewClickCallback {
    public void onClick(View v);
}
