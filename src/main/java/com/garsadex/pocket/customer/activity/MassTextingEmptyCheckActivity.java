/*
 * Asks the server whether mass SMS can be used as soon as the screen has loaded, then sends the
 * user to a screen chosen by the returned checkResult and closes itself. onLoadFinished2
 * dispatches the request. Its callback switches to the UI thread and passes a successful response
 * to handleCheckResult. Codes 1 and 3 open their screen and finish at once. Codes 2 and 4 go
 * through dispatchAction on task 101: runTask fetches the admin contact, and onTaskResult turns it
 * into a hint with the admin's name before finishing. Every finish suppresses the exit animation.
 */
package com.garsadex.pocket.customer.activity;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.net.DomainSmsPrerequisiteRsp;
import com.garsadex.pocket.customer.service.CustomerNetExecutor;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.common.HintActivity;
import com.garsadex.procuratorate.R;

/**
 * 群发短信时校验空是空, 交由工具类分发Activity
 */
public class MassTextingEmptyCheckActivity extends BaseActivity {

    @Override
    protected String getLoggingTag() {
        return "MassTextingEmptyCheckActivity";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_mass_texting_empty_check;
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        titleBar.reset();
        showLoadingView();
        // The callback's thread is not fixed here, so its body is posted to the UI thread before
        // any view is touched.
        CustomerNetExecutor.dispatchRequest(new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                runOnUiThread(
                        new Runnable() {

                            @Override
                            public void run() {
                                // The request can complete after the user has left; skipping here
                                // avoids touching views of a closing activity.
                                if (isFinishing() || isActivityDestroyed()) {
                                    return;
                                }
                                showRefreshView();
                                // On error the activity stays open with progress visible; it does
                                // not finish or route anywhere.
                                if (info.error) {
                                    setProgressVisible(true);
                                } else {
                                    // The cast assumes this request always delivers a
                                    // DomainSmsPrerequisiteRsp; any other type throws
                                    // ClassCastException.
                                    DomainSmsPrerequisiteRsp result = (DomainSmsPrerequisiteRsp) info.data;
                                    handleCheckResult(result);
                                }
                            }
                        }

                );
            }
        }, true);
    }

    /**
     * Codes 1 to 4 are the only ones handled. Any other value leaves the activity open on the
     * refresh view, with nothing routed.
     */
    private void handleCheckResult(DomainSmsPrerequisiteRsp rsp) {
        switch (rsp.checkResult) {
            case 1:
                AppRouter.CustomerIntents.startCustmFilterMassTexting(this, rsp);
                finish();
                break;
            case 2:
                requestAdminContact();
                break;
            case 3:
                AppRouter.CustomerIntents.startUnModifyHint(this, getString(R.string.mass_texting), getString(R.string.apply_for_mass_texting), R.string.apply_for_mass_texting_hint);
                finish();
                break;
            case 4:
                requestExtendSuggestion();
                break;
            default:
                break;
        }
    }

    /**
     * Action id 1 selects the purchase wording in onTaskResult.
     */
    private void requestAdminContact() {
        dispatchAction(101, 1);
    }

    /**
     * Action id 2 selects the insufficient-SMS wording in onTaskResult; the fetch itself is the
     * same as for action 1.
     */
    private void requestExtendSuggestion() {
        dispatchAction(101, 2);
    }

    /**
     * Both actions share task 101 and differ only in the strings used. A result that is not a
     * Contact, null included, ends in a toast and finish.
     */
    @Override
    public void onTaskResult(int taskCode, int actionId, Object result) {
        showRefreshView();
        switch (taskCode) {
            case 101:
                if (actionId == 1) {
                    if (result instanceof Contact) {
                        Contact c = (Contact) result;
                        // s1 ends with a space, so s1.length() is the offset where the admin name
                        // starts and s2.length() spans the name plus its suffix. For example,
                        // "Ask" gives s1 "Ask " (4), and name "Li" with suffix " now" gives s2 "Li
                        // now" (6), so 4 and 6 are passed.
                        String s1 = getString(R.string.mass_texting_buy_suggestion_1) + " ";
                        String nickName = c.name;
                        String s2 = nickName + getString(R.string.mass_texting_buy_suggestion_2);
                        String s3 = getString(R.string.mass_texting_buy_suggestion_3);
                        String suggestion = s1 + s2 + s3;
                        AppRouter.MiscIntents.startHint(this, getString(R.string.mass_texting), getString(R.string.mass_texting_not_buy_hint),
                                suggestion,
                                s1.length(), s2.length(), new ImChatListener(), c
                        );
                        finish();
                    } else {
                        showCenterToastById(R.string.fail_to_load_admin);
                        finish();
                        logMessage("result not Contact  " + result);
                    }

                } else if (actionId == 2) {
                    // Same assembly as action 1, but with the extend strings and the
                    // insufficient-SMS hint.
                    if (result instanceof Contact) {
                        Contact c = (Contact) result;
                        String s1 = getString(R.string.mass_texting_extend_suggestion_1) + " ";
                        String nickName = c.name;
                        String s2 = nickName + getString(R.string.mass_texting_extend_suggestion_2);
                        String s3 = getString(R.string.mass_texting_extend_suggestion_3);
                        String suggestion = s1 + s2 + s3;
                        AppRouter.MiscIntents.startHint(this, getString(R.string.mass_texting), getString(R.string.mass_texting_sms_not_sufficient_hint),
                                suggestion,
                                s1.length(), s2.length(), new ImChatListener(), c
                        );
                        finish();
                    } else {
                        showCenterToastById(R.string.fail_to_load_admin);
                        finish();
                        logMessage("result not Contact  " + result);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Object runTask(int taskCode, int actionId, Object... params) {
        Object result = null;
        switch (taskCode) {
            case 101:
                result = ContactService.getAdminContact();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onTaskPreExecute(int taskCode, int actionId) {
        showLoadingView();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resource ids remove the exit animation, so closing looks like a direct hand-off to
        // the next screen.
        overridePendingTransition(0, 0);
    }

    /**
     * Static, so it keeps no reference to this activity, which has already finished when the link
     * is clicked in the hint screen.
     */
    public static class ImChatListener implements HintActivity.LinkClickListener {

        @Override
        public void onLinkClick(HintActivity context, Object object) {
            // The object is the Contact given as the last argument to startHint.
            Contact c = (Contact) object;
            ChatNavigator navigator = new ChatNavigator();
            navigator.openContactChat(context, c, new int[]{67108864});
        }
    }

}
