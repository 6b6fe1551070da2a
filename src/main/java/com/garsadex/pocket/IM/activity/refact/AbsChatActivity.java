/*
 * Base for chat screens: subclasses must supply the contact or group, the chat mode, the adapter,
 * view refresh, earpiece and empty-state handling. Loader callbacks, the unread badge and
 * addMessage do nothing here, and read-only and select modes are off.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.support.v4.content.Loader;

import com.garsadex.pocket.IM.activity.ChatContentAdapter;
import com.garsadex.pocket.IM.activity.ImAlertActivity;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

public abstract class AbsChatActivity extends ImAlertActivity {

    public boolean isReadOnly() {
        return false;
    }

    public boolean isSelectMode() {
        return false;
    }
    public abstract void setCallback(MoaChatActivity.ChatMode mode);

    /**
     * Loader results and resets are ignored unless a subclass overrides these.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    public abstract void setEarpieceMode(boolean on);

    public abstract void setEmpty(boolean state);

    @Override
    public void setUnreadBadge(int num) {
    }

    public abstract Contact getContact();

    public abstract Group getGroup();

    public void addMessage(IMBaseChatMessage vo) {

    }

    public abstract MoaChatActivity.ChatMode getCallback();

    public abstract ChatContentAdapter<?> getAdapter();

    public abstract void refreshView();
}
