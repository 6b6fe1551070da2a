/*
 * Forwards each click to loader.openDiscussSetting(); loader must be set before any click.
 */
package com.garsadex.pocket.IM.activity;

import android.view.View;

class ImChatActivityClickListener implements View.OnClickListener {

    ImChatActivity.ChatDataLoader loader;

    @Override
    public void onClick(View v) {
        loader.openDiscussSetting();

    }
}
