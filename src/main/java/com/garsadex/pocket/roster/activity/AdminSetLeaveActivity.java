/*
 * Walks an administrator through marking a contact as having left. When the launching intent asks
 * for a handover, a HandOverFragment collects successors before a ConfirmFragment; otherwise the
 * ConfirmFragment is shown directly. readIntent sets the title and button resources that
 * setupTitleBar consumes, and title bar taps route through onLeftClick and onRightClick according
 * to the type of currentFragment. fragmentStack mirrors the fragment back stack so currentFragment
 * and the title text can be restored on going back. Submitting sets workStatus to LEAVE before the
 * network call and puts the original status back on error or when the activity is finishing.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.roster.fragment.ConfirmFragment;
import com.garsadex.pocket.roster.fragment.HandOverFragment;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AdminSetLeaveActivity extends BaseFragmentActivity implements OnClickListener {

    private TitleBar titleBar;

    /**
     * 是否需要交接
     */
    private boolean needHandover;

    /**
     * 离职成员
     */
    private Contact leavingContact;

    /**
     * 接替人
     */
    private List<Contact> handOverContacts;

    /**
     * Set in readIntent according to needHandover, and read once by setupTitleBar.
     */
    private int titleRes;

    private int cancelTextRes;

    private int nextTextRes;

    /**
     * Its type, HandOverFragment or ConfirmFragment, decides what the left and right title items
     * do.
     */
    private Fragment currentFragment;

    /**
     * Receives the HandOverFragment when moving to the confirm step, so going back can make it
     * current again.
     */
    private Stack<Fragment> fragmentStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_set_leave);
        fragmentStack = new Stack<Fragment>();
        // readIntent has to run before setupTitleBar, because it sets the title and button text
        // resources the title bar uses.
        readIntent();
        setupTitleBar();

        showFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Selected contacts come from the application's shared roster chooser, not from the
        // intent. Only extension tag 15 is handled, and it casts currentFragment to
        // HandOverFragment, so it relies on the handover step being current.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            List<Contact> contactRemoteIds = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            int extensionTag = intent.getIntExtra("extension_tag", -1);
            switch (extensionTag) {
                case 15:
                    // Clearing and refilling keeps the same list instance that HandOverFragment
                    // received through setMen, so the fragment sees the new selection.
                    handOverContacts.clear();
                    handOverContacts.addAll(contactRemoteIds);
                    ((HandOverFragment) currentFragment).updateMenText();
                    // Clearing the shared chooser stops this selection from carrying into a later
                    // pick.
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    break;
            }
        }
    }

    private void setupTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, titleRes, this, TextView.class, Integer.valueOf(cancelTextRes),
            TitleBar.LEFT_MARKER, TextView.class, Integer.valueOf(nextTextRes));
    }

    private void showFragment() {
        if (needHandover) {
            currentFragment = new HandOverFragment();
            // The handover list exists only on this path and is shared by reference with the
            // fragment.
            handOverContacts = new ArrayList<Contact>();
            ((HandOverFragment) currentFragment).setMen(handOverContacts);
            ((HandOverFragment) currentFragment).setContact(leavingContact);

        } else {
            currentFragment = createConfirmFragment();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first fragment is not added to the back stack, so back from it leaves the activity.
        transaction.replace(R.id.fl_frag_container, currentFragment);
        FragmentUtils.commit(transaction);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            needHandover = intent.getBooleanExtra("extra_need_to_handover", false);
            leavingContact = intent.getParcelableExtra("extra_person_to_leave");
            // Without a contact to process, the activity finishes.
            if (leavingContact == null) {
                finish();
                return;
            }
        }

        if (needHandover) {
            titleRes = R.string.title_select_handover_men;
            nextTextRes = R.string.title_next;
        } else {
            titleRes = R.string.set_leave;
            nextTextRes = R.string.title_finish;
        }
        cancelTextRes = R.string.title_cancel;
    }

    @Override
    public void onBackPressed() {
        // Runs before super so currentFragment and the title bar are restored to match the
        // back-stack pop that super performs.
        popFragment();
        super.onBackPressed();
    }

    /**
     * Restores the handover step: the previous fragment becomes current and the title bar gets
     * that step's texts. It does nothing when the stack is empty, as on the path without a
     * handover.
     */
    private void popFragment() {
        if (fragmentStack.size() > 0) {
            currentFragment = fragmentStack.pop();
            titleBar.setCenterItemResource(R.string.title_select_handover_men);
            titleBar.setLeftItemResource(0, R.string.title_cancel);
            titleBar.setRightItemResource(0, R.string.title_next);
        }
    }

    private Fragment createConfirmFragment() {
        ConfirmFragment fragment = new ConfirmFragment();
        fragment.setActivity(this);
        fragment.setHighlightStart(27);
        fragment.setMessageRes(R.string.set_leave_confirm_msg);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                onLeftClick();
                break;
            case R.id.view_title_right:
                onRightClick();
                break;
        }
    }

    private void onLeftClick() {
        if (currentFragment instanceof HandOverFragment) {
            finish();
        } else if (currentFragment instanceof ConfirmFragment) {
            if (needHandover) {
                // "Previous" on the confirm step: pops the fragment back stack to the
                // HandOverFragment, then popFragment syncs currentFragment and the title.
                getSupportFragmentManager().popBackStack();
                popFragment();
            } else {
                finish();
            }
        }
    }

    private void onRightClick() {
        if (currentFragment instanceof HandOverFragment) {
            if (hasHandOverSelected()) {
                // Pushed before being replaced so popFragment can restore it; addToBackStack lets
                // the back key reverse this transaction.
                fragmentStack.push(currentFragment);
                currentFragment = createConfirmFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The four animations cover entering and exiting for this step, plus pop-enter and
                // pop-exit when the step is reversed.
                transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in,
                    R.anim.slide_right_out);
                transaction.replace(R.id.fl_frag_container, currentFragment);
                transaction.addToBackStack(null);
                FragmentUtils.commit(transaction);

                titleBar.setCenterItemResource(R.string.set_leave);
                titleBar.setLeftItemResource(0, R.string.title_previous);
                titleBar.setRightItemResource(0, R.string.title_finish);
            }
        } else if (currentFragment instanceof ConfirmFragment) {
            submitLeave();
        }
    }

    private boolean hasHandOverSelected() {
        if (handOverContacts == null || handOverContacts.size() <= 0) {
            DialogUtils.showMessage(this, R.string.please_select_handover_men);
            return false;
        } else {
            return true;
        }
    }

    private void submitLeave() {
        // Nothing is submitted unless the confirm fragment's verifyCode check passes.
        if (((ConfirmFragment) currentFragment).verifyCode()) {
            showProgress(R.string.setting_now);
            // valueOf(name()) captures the current status so it can be put back if the request
            // fails.
            final WorkStatus originalStatus = WorkStatus.valueOf(leavingContact.workStatus.name());
            leavingContact.workStatus = WorkStatus.LEAVE;
            try {
                PB_PersonContral contral = new PersonContralBuilder()
                    .buildBasicContral(RequestScope.PART);
                contral.status = true;

                long handOverId = 0;
                if (needHandover) {
                    // Only the first selected successor's serverId is sent; without a handover, 0
                    // is passed.
                    handOverId = handOverContacts.get(0).serverId;
                }
                ContactNet.changeWorkStatus(leavingContact, handOverId, contral, new Callback() {

                    @Override
                    public <T> void deliver(final Callback.CallbackInfo<T> info) {
                        // Results arriving after the activity is finishing or destroyed are
                        // ignored.
                        if (!isFinishing() && !isActivityDestroyed()) {

                            if (!info.error) {
                                List<T> dataList = info.dataList;
                                if (dataList != null && dataList.size() > 0) {
                                    ContactNetResult result = (ContactNetResult) dataList.get(0);
                                    // The version returned by the server is stored on the contact
                                    // before the local copy is updated.
                                    leavingContact.version = result.version;
                                    ContactService.updateContact(leavingContact);
                                }
                            }
                            // 页面已结束时恢复原状态，否则在 UI 线程处理结果
                            if (isFinishing()) {
                                // 恢复设置离职部分
                                leavingContact.workStatus = originalStatus;
                            } else {
                                // 在主线程刷新 UI
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        onRefresh();
                                        if (info.error) {
                                            new ErrorMessages()
                                                .showErrorToast(AdminSetLeaveActivity.this, info.errorCode);
                                            // 恢复设置离职部分
                                            leavingContact.workStatus = originalStatus;

                                        } else {
                                            DataRefreshService.setAppStartTime(System.currentTimeMillis());
                                            Intent intent = new Intent(AdminSetLeaveActivity.this,
                                                PersonDetailActivity.class);
                                            intent.putExtra("extra_set_leave", true);
                                            intent.putExtra("contact", leavingContact);
                                            // CLEAR_TOP with SINGLE_TOP brings an existing
                                            // PersonDetailActivity to the front and hands it this
                                            // intent through onNewIntent, instead of creating a
                                            // new instance.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });

                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions from building or sending the request are only printed.
                e.printStackTrace();
            }
        }
    }
}
