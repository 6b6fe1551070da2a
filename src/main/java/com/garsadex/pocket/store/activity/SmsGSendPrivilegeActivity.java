/*
 * Manages who holds privilege type 27, building on BasePrivilegeActivity. loadData asks AclService
 * for the current members with this activity as the callback, and onResult turns the returned ids
 * into contacts through ContactService to fill memberAdapter. Picked contacts arrive through
 * onNewIntent or handleChooseResult; they are added on the server and then put in front of the
 * list. bindRemoveListener builds the click handler that removes one member on the server and then
 * from the adapter. The member query, add and remove callbacks first check whether the activity is
 * still alive, and all UI updates are posted to the main thread.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.model.PrivilegeRule;
import com.garsadex.pocket.acl.net.PrivilegeItem;
import com.garsadex.pocket.acl.net.PrivilegeResponse;
import com.garsadex.pocket.acl.service.AclService;
import com.garsadex.pocket.common.ContactHelper;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.activity.BasePrivilegeActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.ActivityStats;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SmsGSendPrivilegeActivity extends BasePrivilegeActivity implements ResultCallback {

    public static final String TAG = SmsGSendPrivilegeActivity.class.getSimpleName();


    @Override
    public void loadData() {
        // An empty loading text is shown until onResult dismisses it.
        showLoadingText("");
        // 27 is the privilege type used for every query, add and remove in this class.
        new AclService().queryMembers((short) 27, this);
    }

    public void setHeadlineText() {
        // The headline is formatted with an empty argument, and only the first occurrence of the
        // bulk SMS phrase is coloured; if the phrase is absent, headlineText is not set at all.
        String headline = getString(R.string.privilege_manage_headline_sms_group_send, "");
        String highlightSub = getString(R.string.privilege_bulk_sms);
        Spannable spl = new SpannableString(headline);
        if (headline.contains(highlightSub)) {
            int pos = headline.indexOf(highlightSub);
            spl.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.headline_yellow)), pos, pos + highlightSub.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            headlineText.setText(spl);
        }

    }

    @Override
    public <T> void onResult(final ResultCallback.CallbackResult<T> res) {
        // Results that arrive after the activity is finishing or destroyed are dropped, and the
        // loading indicator is left as it is.
        if (isFinishing() || isActivityDestroyed()) {
            return;
        }
        // On error the list is refreshed as empty.
        if (res.isError) {
            ActivityStats.runOnUiThread(this, new Runnable() {

                @Override
                public void run() {
                    dismissLoading();
                    refreshMembers(false, null);
                }
            });


        } else {
            final List<Long> ids = new ArrayList<Long>();
            PrivilegeResponse result = (PrivilegeResponse) res.data;
            List<PrivilegeItem> data = new ArrayList<PrivilegeItem>();
            if (result != null && result.items != null) {
                data = result.items;
            }
            // Only the first item is read. If it carries member ids but a type other than 27, the
            // list is shown as empty and contact loading is skipped.
            if (data.size() > 0 && data.get(0).memberIds != null) {
                if (data.get(0).type != 27) {
                    ActivityStats.runOnUiThread(this, new Runnable() {

                        @Override
                        public void run() {
                            dismissLoading();
                            refreshMembers(false, null);
                        }
                    });
                    return;
                }
                ids.addAll(data.get(0).memberIds);
            }

            // Contacts are loaded only when there are ids, and the set drops duplicate ids. An
            // error or a null list leaves the adapter untouched.
            if (ids.size() > 0) {
                ContactService.loadContacts(new HashSet<Long>(ids), new ResultCallback() {

                    @Override
                    public <T> void onResult(final ResultCallback.CallbackResult<T> res) {
                        try {
                            if (res == null || res.isError || res.dataList == null) {
                                return;
                            }
                            runOnUiThread(new Runnable() {

                                @SuppressWarnings("unchecked")
                                @Override
                                public void run() {
                                    List<Contact> result = (List<Contact>) res.dataList;
                                    memberAdapter.setData(result);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // This refresh is posted without waiting for loadContacts, so it shows whatever
            // memberAdapter holds at that moment; the contact callback replaces the adapter data
            // when it arrives.
            ActivityStats.runOnUiThread(this, new Runnable() {

                @Override
                public void run() {
                    dismissLoading();
                    setHeadlineText();
                    refreshMembers(true, memberAdapter.getData());
                }
            });

        }
    }

    /**
     * Returns true only for a non-null, non-error result while the activity is alive. The loading
     * indicator is dismissed unless the activity is finishing or destroyed, and an error code is
     * handed to ErrorHandler before false is returned.
     */
    public boolean checkResult(ResultCallback.CallbackResult res) {
        if (isFinishing()) {
            return false;
        }
        if (isActivityDestroyed()) {
            return false;
        }
        dismissLoading();
        if (res == null) {
            return false;
        }
        boolean result = true;
        if (res.isError) {
            new ErrorHandler().handleError(this, res.errorCode);
            result = false;
        }
        return result;
    }

    private void addPrivilegeMembers(List<Long> uids, final List<Contact> listCon) {
        if (uids == null) {
            return;
        }
        // A null id list returns above without showing the loading text.
        showLoadingText("");
        new AclService().addMembers(uids, 27, new ResultCallback() {

            @Override
            public <T> void onResult(final ResultCallback.CallbackResult<T> res) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (checkResult(res)) {
                            // The new contacts are placed ahead of the existing rows, and listCon
                            // itself is extended; adding C to A, B gives C, A, B.
                            listCon.addAll(memberAdapter.getData());
                            memberAdapter.setData(listCon);
                            refreshMembers(true, listCon);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void bindRemoveListener(final Contact con) {
        if (con == null) {
            return;
        }

        // Each call replaces the inherited removeListener with one bound to this contact; a null
        // contact leaves the previous listener in place.
        removeListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                ResultCallback callback = new ResultCallback() {

                    @Override
                    public <T> void onResult(final ResultCallback.CallbackResult<T> res) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                if (checkResult(res)) {
                                    // The row index is read from the clicked view's tag, so the
                                    // view must carry an Integer position. Without a tag the
                                    // member is removed on the server but stays in the list.
                                    if (view.getTag() == null) {
                                        return;
                                    }
                                    final int position = (Integer) view.getTag();
                                    memberAdapter.remove(position);
                                    // A full refresh runs only when the removal leaves the list
                                    // empty; other removals rely on the adapter alone.
                                    if (memberAdapter.getData().size() == 0) {
                                        refreshMembers(true, memberAdapter.getData());
                                    }
                                }
                            }
                        });
                    }
                };
                // The loading dialog is shown on the main thread, and the remove request is then
                // sent for this contact's server id under type 27.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLoading(R.string.privilege_manage_removing);
                    }
                });
                new AclService().removeMember(con.serverId, callback, new short[]{27});
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents are treated as contact-pick results.
        handleChooseResult(intent);
    }

    @Override
    public void handleChooseResult(Intent data) {
        // Only has_choose_type 1 counts as a completed pick; a null intent or any other value is
        // just logged.
        int ifType = data != null ? data.getIntExtra("has_choose_type",-1) : -1;
        if (ifType == 1) {
            List<Contact> listCon = new ArrayList<Contact>();
            // Selected contacts are filled in through ContactHelper and copied, then the shared
            // selection holder is cleared, so a later pick starts empty.
            List<Contact> selectedList = MoaApplication.getInstance2().getSelectionHolder().getSelectedContacts();
            if (selectedList != null) {
                for (Contact con : selectedList) {
                    ContactHelper.fillInfo(con);
                }
                listCon.addAll(selectedList);
            }
            MoaApplication.getInstance2().getSelectionHolder().clear();

            List<Long> listIds = new ArrayList<Long>();
            for (Contact con : listCon) {
                listIds.add(con.serverId);
            }

            List<PrivilegeRule> rl = new ArrayList<PrivilegeRule>();
            PrivilegeRule rule = null;
            rule = new PrivilegeRule();
            rule.type = 27;
            rl.add(rule);
            // RESULT_OK is set as soon as the add request is sent, before its result is known.
            addPrivilegeMembers(listIds, listCon);
            setResult(RESULT_OK);
        } else {
            AppLogger.info("add member failure", "add member failure");
        }
    }

    @Override
    protected void onBackAction() {
        super.onBackAction();
        // RESULT_OK is set on every back action, whether or not members changed.
        setResult(RESULT_OK);
    }
}
