package com.garsadex.pocket.uin.common;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Loading of the group-filter chooser: the groups and the contacts with the given server ids,
 * read from the local roster (contacts missing locally are fetched from the server first).
 */
public final class GroupFilterLoading {

    private GroupFilterLoading() {
    }

    public static class Presenter {
        private static final String TAG = "GroupFilterLoading";
        private final GroupFilterContract.Host host;

        public Presenter(GroupFilterContract.Host host) {
            this.host = host;
        }

        /**
         * Loads the groups with these ids and reports them with onGroupsLoaded (an empty list for
         * no ids), or onLoadFailed when the roster can not be read.
         */
        public void loadGroups(final Collection<Long> groupIds) {
            run(new Runnable() {
                @Override
                public void run() {
                    host.showLoading();
                    try {
                        List<Group> groups = groupIds == null || groupIds.isEmpty()
                                ? new ArrayList<Group>()
                                : GroupDao.RosterGroupService.queryGroups(groupIds);
                        host.onGroupsLoaded(groups != null ? groups : new ArrayList<Group>());
                    } catch (Exception e) {
                        AppLogger.error(TAG, "loadGroups: " + e);
                        host.onLoadFailed(failure());
                    } finally {
                        host.hideLoading();
                    }
                }
            });
        }

        /** Loads the contacts with these ids and reports them with onContactsLoaded. */
        public void loadContacts(final Collection<Long> contactIds) {
            run(new Runnable() {
                @Override
                public void run() {
                    host.showLoading();
                    try {
                        List<Contact> contacts = contactIds == null || contactIds.isEmpty()
                                ? new ArrayList<Contact>()
                                : ContactService.getContactsByIds(contactIds);
                        host.onContactsLoaded(contacts != null ? contacts : new ArrayList<Contact>());
                    } catch (Exception e) {
                        AppLogger.error(TAG, "loadContacts: " + e);
                        host.onLoadFailed(failure());
                    } finally {
                        host.hideLoading();
                    }
                }
            });
        }

        private Callback.CallbackInfo failure() {
            Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
            info.error = true;
            return info;
        }

        private void run(Runnable task) {
            ExecutorService executor = host.getExecutor();
            if (executor != null && !executor.isShutdown()) {
                executor.execute(task);
            } else {
                new Thread(task, TAG).start();
            }
        }
    }
}
