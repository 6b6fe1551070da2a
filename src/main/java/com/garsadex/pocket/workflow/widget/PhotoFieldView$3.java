package com.garsadex.pocket.workflow.widget;

import android.view.View;

/**
 * Tap handler for one thumbnail; it opens the viewer at that thumbnail's index.
 */
class PhotoFieldView$3 implements View.OnClickListener {
    PhotoFieldView photoFieldView;
    int position;

    @Override
    public void onClick(View v) {
        photoFieldView.showPhotoPicker(position);
    }
}
