/*
 * Works out whether the signed-in user is a store manager. It loads the assignment list for the
 * store-management privilege and looks for the current user's id among its contacts. The answer
 * goes to the LoadCallback and is also kept in the static isStoreAdmin field, which a failed load
 * resets to false.
 */
package com.garsadex.pocket.store.constants;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.vo.AssignInfo;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.callback.LoadCallback;

/**
 * 商店管理员判断
 */
public class StoreAdminHelper {

    // ======== 是否是管理员 =========

    private static boolean isStoreAdmin = false;

    // ======== load的方法 =======
    public static void loadStoreAdmin(final LoadCallback<Boolean> callback) {
        PrivilegeChecker.loadAssignInfo(PrivilegeType.PRVLG_MNG_STORE, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // On error the callback receives the code with an empty tip text.
                if (info.error) {
                    isStoreAdmin = false;
                    AppLogger.error(StoreAdminHelper.class.getSimpleName(), "load error:" + info.errorCode);
                    callback.onError(info.errorCode, "");
                } else {
                    boolean isAdmin = false;
                    // Missing data, a null contact list or no matching contact all count as not
                    // admin, and they still go to onSuccess rather than onError.
                    if (info.data != null) {

                        AssignInfo assignInfo = (AssignInfo) info.data;
                        if (assignInfo.contacts != null) {
                            long currentUserId = MoaApplication.getInstance2().getCurrentUserId();
                            for (Contact contact : assignInfo.contacts) {
                                // Contacts are compared by serverId with ==, and null entries in
                                // the list are skipped.
                                if (contact != null && contact.serverId == currentUserId) {
                                    isAdmin = true;
                                    break;
                                }
                            }
                        }
                    }
                    isStoreAdmin = isAdmin;
                    callback.onSuccess(isAdmin);
                }
            }
        });
    }
}
