/*
 * A click listener whose onClick ignores every click.
 */
package com.garsadex.pocket.workreport.wedgit;

import android.view.View;

/**
 * 空点击事件监听器
 */
class EmptyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {

    }
}
