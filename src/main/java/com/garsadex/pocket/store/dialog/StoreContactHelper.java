/*
 * Loads the contacts tied to a store business type and submits the contacts picked in the roster
 * chooser for a store item. Both methods call StoreService3 asynchronously and touch the activity
 * only inside runOnUiThread, after checking that it is neither destroyed nor finishing. Submission
 * reads the chooser's shared selection and expects the chooser's result Intent. On success or
 * failure it calls activity.onRefresh before running the callback or showing an error toast.
 */
package com.garsadex.pocket.store.dialog;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 处理商店相关的业务人员的选择等事件
 */
public class StoreContactHelper {

    /**
     * 提交选择结果后的回调
     */
    public interface SelectionCallback {
        /**
         * When all members were chosen without specific contacts, idList is just [1] and
         * objectList is empty.
         */
        void onSelected(List<Long> idList, List<Contact> objectList);
    }


    /**
     * 选择回调
     */
    public interface ContactCallback {
        /**
         * @param verifyUid verify_pids 中第一个联系人的 serverId，没有时为 0
         * @param chooseUids man_pids 对应的联系人
         */
        void onResult(long verifyUid, List<Contact> chooseUids);
    }


    /**
     * 获取业务类型对应的联系人
     */
    public static void loadContacts(final BaseStoreDetailActivity activity, final int bizType, final ContactCallback callback) {
        // Exceptions raised while building or starting the request are swallowed, and reported
        // errors are too, so the callback runs only on success.
        try {
            StoreService3.getContacts(MoaApplication.getInstance2().getCurrentContact().did, bizType, new LoadCallback<Map<String, List<Contact>>>() {
                @Override
                public void onSuccess(final Map<String, List<Contact>> result) {
                    // A result that arrives after the activity is destroyed or finishing is
                    // dropped without calling the callback.
                    if (!activity.isActivityDestroyed() && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Either list is null when its key is missing from the result, and
                                // chooseUids is passed on as it is, possibly null.
                                List<Contact> chooseUids = result.get("man_pids");
                                List<Contact> verifyContacts = result.get("verify_pids");
                                long verifyUid = 0;
                                if (verifyContacts != null && verifyContacts.size() > 0) {
                                    verifyUid = verifyContacts.get(0).serverId;
                                }

                                if (callback != null) callback.onResult(verifyUid, chooseUids);
                            }
                        });
                    }
                }

                @Override
                public void onError(int errCode, String msg) {
                    //ignore
                }
            });
        } catch (Exception e) {
            //ignore
        }
    }


    /**
     * 提交联系人选择的结果
     */
    public static void submitChosenContacts(final Intent data, final BaseStoreDetailActivity activity,
                                            final long id, final int bizType, final SelectionCallback callback) {
        // A null activity returns before the Intent is read; data itself must be non-null.
        if (null == activity) {
            return;
        }

        // Only a result with has_choose_type equal to 1 submits anything; a missing extra reads as
        // 0 and returns.
        int hasChooseType = data.getIntExtra("has_choose_type", 0);
        if (hasChooseType != 1) {
            return;
        }

        final List<Contact> chosenContacts = new ArrayList<Contact>();

        // Copies the chooser's current selection into a new list, so later changes to the
        // chooser's list do not alter what the callback receives.
        chosenContacts.addAll(MoaApplication.getInstance2().getRosterChooser().getChosenContacts());

        // Goes on when specific contacts were picked or the all-members flag is set; otherwise
        // nothing is sent and no callback runs.
        if (CollectionUtils.isNotEmpty(chosenContacts) || ChooserFragmentFactory.isAllMembersChosen()) {

            final ArrayList<Long> ids = new ArrayList<Long>();
            if (CollectionUtils.isNotEmpty(chosenContacts)) {
                //选择人
                for (Contact contact : chosenContacts) {
                    // Null entries are skipped, so a selection made only of nulls leaves ids
                    // empty.
                    if (contact != null) {
                        ids.add(contact.serverId);
                    }
                }
            } else if (ChooserFragmentFactory.isAllMembersChosen()) {
                //没有选择具体联系人时提交 1
                ids.clear();
                ids.add(1L);
            }

            // Empty ids skip both the progress indicator and the request.
            if (ids != null && ids.size() > 0) {
                activity.showProgress(R.string.commiting);

                StoreService3.submitContacts(ApplicationUtils.getDid(), bizType, ids, id, new LoadCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean result) {
                        if (!activity.isActivityDestroyed() && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.onRefresh();

                                    if (callback != null) callback.onSelected(ids, chosenContacts);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final int errCode, String msg) {

                        if (!activity.isActivityDestroyed() && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The error path refreshes too, then shows the message
                                    // resolved from errCode, falling back to the generic workflow
                                    // failure text; the server's msg is not used here.
                                    activity.onRefresh();

                                    String errMsg = new ErrorMessages().resolveErrorString(activity, errCode);
                                    if (!TextUtils.isEmpty(errMsg)) {
                                        activity.showCenterToast(errMsg);
                                    } else {
                                        activity.showCenterToastById(R.string.workflow_failed_msg);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
