/*
 * The settings screen for field-work permissions, with two switches: the revisit-message state and
 * the customer revisit option. onCreate builds the views, reads the extras and then loads both
 * values in a background task whose result fills the forms. State code 0 shows an apply link,
 * while 1 and 2 show the check as on or off. Toggling a switch sends the new value through
 * LegWorkRepository and flips the check back if the call fails. The location entry loads the
 * location mode first and opens SetLocationActivity only when that succeeds.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.LinkableFormTips;
import com.garsadex.pocket.uin.widget.TextCheckNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤权限管理界面
 *
 */
public class LegWrkPermissionActivity extends BasePermissionActivity implements View.OnClickListener,
        LinkableFormTips.OnLinkClickListener {

    private TextCheckNormalForm revisitMsgForm;
    private TextCheckNormalForm customerForm;
    private LinkableFormTips revisitTips;

    /**
     * loadTask is kept in a field so that finish can cancel it.
     */
    private BackgroundTask<Void, Void, List<Integer>> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legwrk_manager);
        initViews();
        readExtras();
        loadPermissionStatus();
    }

    @Override
    public String getPageName() {
        return getString(R.string.umengpage_legwrk_visit_list);
    }

    private void initViews() {
        titleBar = TitleBar.create(this,
                this,
                this,
                this,
                R.string.leg_wrk_manager_title, this,
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        findViewById(R.id.look_recode).setOnClickListener(this);
        findViewById(R.id.location_setting).setOnClickListener(this);
        // Until loadPermissionStatus returns, the revisit form hides both its check and its text
        // value and holds the apply_for_using label. The loaded state code then decides which of
        // the two is shown.
        revisitMsgForm = (TextCheckNormalForm) findViewById(R.id.tcnf_msg_of_revisit);
        revisitMsgForm.setOnCheckClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = revisitMsgForm.isChecked();
                // A checked box sends code 1 and an unchecked box sends code 2. These are the same
                // codes onPostExecute reads as on (1) and off (2).
                applyPermissionCode(checked ? R.string.opening_now : R.string.closing, checked ? 1 : 2, false, 0);
            }
        });
        revisitMsgForm.setTextValueVisibility(View.GONE);
        revisitMsgForm.setCheckVisibility(View.GONE);
        revisitMsgForm.setValue(getString(R.string.apply_for_using));
        revisitTips = (LinkableFormTips) findViewById(R.id.lft_tips_of_revisit);
        revisitTips.setOnLinkClickListener(this);
        customerForm = (TextCheckNormalForm) findViewById(R.id.tcnf_customer_vereist);
        customerForm.setOnCheckClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = customerForm.isChecked();
                // Sends 1 when checked and 0 when unchecked. onPostExecute treats 1 as checked and
                // any other value as unchecked.
                applyPermissionValue(R.string.modifying, checked ? 1 : 0, false, 0);
            }
        });
    }

    /**
     * msg is the progress text and code is the state to store. With showDialog set, a successful
     * call shows a one-button dialog with alertMsg and switches the form from its apply link to a
     * checked box. The apply link path uses this.
     */
    private void applyPermissionCode(final int msg, int code, final boolean showDialog, final int alertMsg) {
        showProgress(msg);
        LegWorkRepository.updateRevisitMsgState(code, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The check runs inside the UI-thread runnable, so the activity state is
                        // read at the moment the views would be touched.
                        if (isFinishing() || isActivityDestroyed())
                            return;
                        onRefresh();
                        // The dialog and the form switch happen only on success. On failure only
                        // the revert below runs.
                        if (showDialog && !info.error) {
                            new MoaAlertDialog.Builder(LegWrkPermissionActivity.this, MoaAlertDialog.AlertButtonStyle.ONE)
                                    .setMessage(getString(alertMsg)).show();
                            revisitMsgForm.setTextValueVisibility(View.GONE);
                            revisitMsgForm.setCheckVisibility(View.VISIBLE);
                            revisitMsgForm.setChecked(true);
                        }
                        if (info.error) {
                            // Flips the check back, so the form again shows the state the failed
                            // call was meant to change.
                            revisitMsgForm.setChecked(revisitMsgForm.isChecked() ? false : true);
                        }
                    }
                });
            }
        }, true);
    }

    /**
     * Works like applyPermissionCode, but stores the customer revisit option as a long value.
     */
    private void applyPermissionValue(final int msg, long value, final boolean showDialog, final int alertMsg) {
        showProgress(msg);
        LegWorkRepository.updateCustomerRevisitOption(value, new Callback() {

            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isFinishing() || isActivityDestroyed())
                            return;
                        onRefresh();
                        if (showDialog) {
                            new MoaAlertDialog.Builder(LegWrkPermissionActivity.this, MoaAlertDialog.AlertButtonStyle.ONE)
                                    .setMessage(getString(alertMsg)).show();
                            revisitMsgForm.setTextValueVisibility(View.GONE);
                            revisitMsgForm.setCheckVisibility(View.VISIBLE);
                            revisitMsgForm.setChecked(true);
                        }
                        if (info.error) {
                            // Flips customerForm back on failure, which undoes the toggle that
                            // triggered this call.
                            customerForm.setChecked(customerForm.isChecked() ? false : true);
                        }
                    }
                });
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                goBack();
                break;
            case R.id.look_recode:
                openRecord();
                break;
            case R.id.location_setting:
                LegWorkRepository.getLocationMode(new CompletionCallback() {

                    @Override
                    public void onComplete() {
                        showProgress(R.string.load_data);
                    }

                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        if (isActivityDestroyed())
                            return;
                        ActivityUtils.runOnUiThread(LegWrkPermissionActivity.this, new Runnable() {
                            public void run() {
                                onRefresh();
                                // A null data value counts as a failure just like an error flag.
                                // Either one shows load_failed, and SetLocationActivity is not
                                // opened.
                                if (info.data == null || info.error) {
                                    LegWrkPermissionActivity.this.showToastById(R.string.load_failed);
                                    return;
                                }

                                Intent intent = new Intent(LegWrkPermissionActivity.this, SetLocationActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                });

                break;

            default:
                break;
        }
    }

    private void loadPermissionStatus() {
        loadTask = new BackgroundTask<Void, Void, List<Integer>>() {

            @Override
            protected List<Integer> doInBackground(Void... params) {
                List<Integer> result = new ArrayList<Integer>();
                result.add(LegWorkRepository.getRevisitMsgState());
                // The option is narrowed to int so that both values fit in the same List<Integer>.
                result.add((int) LegWorkRepository.getCustomerRevisitOption());
                return result;
            }

            @Override
            protected void onPostExecute(List<Integer> result) {
                super.onPostExecute(result);
                // A null result, or one without exactly two entries, leaves both forms in the
                // state initViews gave them.
                if (result == null || result.size() != 2) {
                    return;
                }
                Integer code = result.get(0);
                if (code != null) {
                    if (code == 2) {// 已关闭
                        revisitMsgForm.setTextValueVisibility(View.GONE);
                        revisitMsgForm.setCheckVisibility(View.VISIBLE);
                        revisitMsgForm.setChecked(false);
                    } else if (code == 1) {// 已开通
                        revisitMsgForm.setTextValueVisibility(View.GONE);
                        revisitMsgForm.setCheckVisibility(View.VISIBLE);
                        revisitMsgForm.setChecked(true);
                    } else if (code == 0) {// 未申请，点击申请开通
                        revisitMsgForm.setCheckVisibility(View.GONE);
                        revisitMsgForm.setTextValueVisibility(View.VISIBLE);
                        revisitMsgForm.setOnValueClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Applying sends code 1 with showDialog true, so success shows
                                // apply_succeed and turns the form into a checked box.
                                applyPermissionCode(R.string.applying, 1, true, R.string.apply_succeed);
                            }
                        });
                    }
                }

                Integer option = result.get(1);
                if (option != null) {
                    // Only 1 checks the box; 0 and every other value uncheck it.
                    if (option == 1) {
                        customerForm.setChecked(true);
                    } else {
                        customerForm.setChecked(false);
                    }
                }
            }
        };
        loadTask.execute(new Void[0]);
    }

    @Override
    public void finish() {
        // A load that is still running is cancelled with interruption allowed before the activity
        // finishes.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.finish();
    }

    @Override
    public void onLinkClick() {
        // The tips link opens the know-more page for revisit messages, titled with the know_detail
        // string.
        AppRouter.startRevisitMsgKnowMore(this, getString(R.string.know_detail), null);
    }
}
