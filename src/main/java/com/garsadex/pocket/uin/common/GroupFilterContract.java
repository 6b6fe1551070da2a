package com.garsadex.pocket.uin.common;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Contract between the group-filter chooser screen and the loader that fetches its groups and
 * contacts (GroupFilterLoading.Presenter).
 */
public final class GroupFilterContract {

    private GroupFilterContract() {
    }

    /**
     * The screen side. The load callbacks arrive on the loader's worker thread, so the screen
     * switches to the UI thread itself; showLoading / hideLoading likewise.
     */
    public interface Host {
        /** Worker the loads run on; null runs them on a new thread each. */
        ExecutorService getExecutor();

        void onGroupsLoaded(List<Group> groups);

        void onContactsLoaded(List<Contact> contacts);

        void onLoadFailed(Callback.CallbackInfo info);

        void showLoading();

        void hideLoading();
    }
}
