/*
 * Saves team changes. It can upload a new avatar file first, then writes the group to the local
 * store through GroupDao. Each outcome goes to the public callback when one is set; some failures
 * show a toast on the activity's UI thread instead. It also checks that a name is not empty and
 * shows a message dialog if it is. Every toast is posted with runOnUiThread and checks again that
 * the activity is not finishing.
 */
package com.garsadex.pocket.roster.activity.team.create;

import android.text.TextUtils;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;

public class TeamInfoSubmitter {
    /**
     * Optional; when it is null, errors fall back to toasts or logging and success goes
     * unreported.
     */
    public ResultCallback<?> callback; // 给外部用的callback

    /**
     * Held for toasts and dialogs; each UI use first checks that it is non-null and not finishing.
     */
    private BaseFragmentActivity activity;

    private final int type;

    public TeamInfoSubmitter(BaseFragmentActivity activity) {
        type = 1;
        this.activity = activity;
    }

    /**
     * A null or empty file name skips the upload and saves the group at once. Otherwise the file's
     * hash is computed through the native client and sent with the upload, and the local save
     * waits for the upload's result.
     */
    public void uploadAvatarAndSave(String fileName, final Group group) {
        if (TextUtils.isEmpty(fileName)) {
            updateLocalGroup(group);
        } else {
            FileProtobuf.uploadFileToNet(fileName, MoaClient.getInstance().getJni().getFileHash(fileName),
                    null, null, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            // On upload error the callback gets the raw error code and the group
                            // is not saved locally; code 2 also shows the avatar-failure toast.
                            if (info.error) {
                                if (callback != null)
                                    callback.onError(info.errorCode);

                                if (info.errorCode == 2) {

                                    if (activity != null && !activity.isFinishing()) {
                                        // The finishing check is repeated inside the runnable
                                        // because the activity can begin finishing between posting
                                        // and running.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity != null && !activity.isFinishing())
                                                    activity.showToastById(R.string.upload_avator_fail);
                                            }
                                        });

                                    } else
                                        AppLogger.error("error", "activity is null or is finishing");

                                }
                            } else if (info.errorCode == 1) {
                                // A delivery without an error goes on to the local save only when
                                // its code is 1; any other code ends with no callback.
                                updateLocalGroup(group);
                            }
                        }
                    });
        }
    }

    /**
     * A null group does nothing, not even a callback.
     */
    private void updateLocalGroup(Group group) {
        if (group != null) {
            try {
                GroupDao.RosterGroupService.updateGroup(group, new Callback() {

                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info != null && !info.error) {

                            // A success result with null data is treated like -1. For example,
                            // data -1 or null leads to onError(-1) plus a log entry, while data 3
                            // leads to onSuccess(null, null).
                            int res = -1;
                            if (info.data != null)
                                res = (Integer) info.data;

                            if (res == -1) {
                                if (callback != null)
                                    callback.onError(res);
                                AppLogger.error("error", "update local group failure");
                            } else if (callback != null) {
                                callback.onSuccess(null, null);
                            }

                        } else {
                            // A null info reports nothing. On error, a set callback takes
                            // priority, and the toast appears only when there is no callback.
                            if (info != null) {
                                if (callback != null)
                                    callback.onError(info.errorCode);
                                else {
                                    if (activity != null && !activity.isFinishing()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity != null && !activity.isFinishing()) {
                                                    activity.showToastById(R.string.updatefail);
                                                }
                                            }
                                        });

                                    } else
                                        AppLogger.error("error", "activity is null or is finishing");
                                }
                            }
                        }
                    }
                });
            } catch (SQLException e) {
                // An SQLException from starting the update is only logged; the callback is not
                // told.
                AppLogger.logException("exception", e);
            }
        }

    }

    /**
     * The name must be non-null; a length under 1 means empty, so "" shows the less_one_text
     * dialog and returns false.
     */
    public boolean checkNameNotEmpty(String name) {
        boolean result = true;
        if (name.length() < 1) {
            result = false;
            DialogUtils.showMessage(activity, R.string.less_one_text);
            return result;
        }

        return result;
    }

}
