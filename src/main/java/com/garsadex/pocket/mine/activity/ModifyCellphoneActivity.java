/*
 * Guides the user through changing the account cellphone in four steps, each shown by its own
 * fragment: password, new number, validation code and success. The title bar holds the current
 * step index, and the other logic reads it from there. The finish button validates the current
 * fragment and sends that step's request. The shared netCallback then moves forward, starts or
 * cancels the 60-second code countdown, or shows an error dialog. Resending a code goes through
 * refresh, which sets resendPending so the next successful reply restarts the countdown instead of
 * advancing. isAvailable, getIndex and getValue expose the account and the countdown state to
 * other components.
 */
package com.garsadex.pocket.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.mine.fragment.EnterCellphoneFragment;
import com.garsadex.pocket.mine.fragment.EnterPwdFragment;
import com.garsadex.pocket.mine.fragment.EnterValidationCodeFragment;
import com.garsadex.pocket.mine.fragment.SuccessFragment;
import com.garsadex.pocket.mine.fragment.ValidationFragment;
import com.garsadex.pocket.roster.net.AccountChangeNet;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CountdownTimer;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

public class ModifyCellphoneActivity extends BaseFragmentActivity implements View.OnClickListener, ValueSupplier, Refreshable,
        StatusSource {

    private static final String TAG = ModifyCellphoneActivity.class.getSimpleName();

    /**
     * Lets the validation-code fragment show the seconds left before a new code can be requested.
     */
    public interface CountdownCallback {
        void onCountdownTick(int timeLeft);
    }

    private TitleBar titleBar;
    private FragmentManager fm;

    /**
     * Array position is the step index, from 0 for password to 3 for success. goBack and the
     * callback move between neighbours by index.
     */
    private ValidationFragment[] stepFragments = new ValidationFragment[]{new EnterPwdFragment(), new EnterCellphoneFragment(),
            new EnterValidationCodeFragment(), new SuccessFragment()};

    /**
     * Works only because the step-2 fragment implements CountdownCallback. Otherwise the cast
     * throws when the activity is constructed.
     */
    private CountdownCallback codeFragment = (CountdownCallback) stepFragments[2];

    private String account;
    /**
     * Set by refresh so that the next reply restarts the countdown and does not advance the step.
     */
    private boolean resendPending;
    /**
     * Set once the success step is shown, so the back key leaves the activity instead of going
     * back a step.
     */
    private boolean stepLocked;

    /**
     * Makes only the first call to isAvailable return true whatever the countdown state.
     */
    private boolean firstCall;

    private CountdownTimer countdown;

    /**
     * Updates go through handler, so the fragment is touched on the thread that created the
     * activity. When the countdown ends, the display resets to the full 60 seconds.
     */
    private CountdownTimer.Listener countdownListener = new CountdownTimer.Listener() {

        @Override
        public void onTick(final int seconds) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codeFragment.onCountdownTick(seconds);
                }
            });
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    codeFragment.onCountdownTick(60);
                }
            });
        }

        @Override
        public void onCancel() {
        }
    };

    private Callback netCallback = new Callback() {

        @Override
        public <T> void deliver(final CallbackInfo<T> info) {
            // Checked again after the switch to the UI thread, since the activity may finish or be
            // destroyed in between.
            if (isFinishing())
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isActivityDestroyed())
                        return;

                    // Runs for every reply, success or error, before the result is handled.
                    onRefresh();

                    if (!info.error) {
                        // Reply to a resend: a fresh 60-second countdown replaces the old one, and
                        // the step stays the same.
                        if (resendPending) {
                            resendPending = false;
                            countdown = new CountdownTimer(60, countdownListener);
                            countdown.start();
                        } else {
                            // Leaving step 1 or 2 cancels any running countdown before the step
                            // advances.
                            int stepIndex = titleBar.getCurrentStep();
                            if (stepIndex == 2 || stepIndex == 1) {
                                if (countdown != null)
                                    countdown.cancel();
                            }

                            titleBar.nextStep();
                            // A countdown starts only when this reply moved the title bar into
                            // step 2. For example, success at step 1 moves to step 2 and starts 60
                            // seconds.
                            if (stepIndex != titleBar.getCurrentStep() && titleBar.getCurrentStep() == 2) {
                                countdown = new CountdownTimer(60, countdownListener);
                                countdown.start();
                            }
                            // The fragment for the next index is shown even if the title bar did
                            // not move. From step 2 this is the success fragment at index 3.
                            ValidationFragment frag = stepFragments[stepIndex + 1];
                            switchFragment(frag, Direction.FORWARDS);
                            updateTitleButtons();
                            // If nextStep left the index unchanged at step 2 (the last before
                            // success), back navigation is locked and the title layout hidden.
                            if (stepIndex == titleBar.getCurrentStep()) {
                                if (stepIndex == stepFragments.length - 2) {
                                    stepLocked = true;
                                    titleBar.hideTitleLayout();
                                }
                            }
                        }
                    } else {
                        // An error also clears a pending resend, so a later successful reply
                        // advances the step normally.
                        resendPending = false;
                        handleError(info.errorCode);
                    }
                }
            });
        }

        // Three known codes get fixed messages, and ErrorMessages turns any other code into text.
        // Each dialog uses the current step fragment's error listener.
        private void handleError(int code) {
            int stepIndex = titleBar.getCurrentStep();
            if (code == CommonConstants.ErrorCodes.CELLPHONE_USED) {
                DialogUtils.showErrorDialog(ModifyCellphoneActivity.this, R.string.err_cellphone_used,
                        stepFragments[stepIndex].getErrorListener());
            } else if (code == CommonConstants.ErrorCodes.CELLPHONE_NOT_ACTIVATED) {
                DialogUtils.showErrorDialog(ModifyCellphoneActivity.this, R.string.error_cellphone_used_but_not_activated,
                        stepFragments[stepIndex].getErrorListener());
            } else if (CommonConstants.ErrorCodes.PASSWORD_ERROR == code) {
                DialogUtils.showErrorDialog(ModifyCellphoneActivity.this, R.string.error_password_error,
                        stepFragments[stepIndex].getErrorListener());
            } else {
                DialogUtils.showErrorDialog(ModifyCellphoneActivity.this, new ErrorMessages().resolveErrorString(ModifyCellphoneActivity.this,
                        code), stepFragments[stepIndex].getErrorListener());
            }
        }

    };

    /**
     * Created with the activity instance on the thread that constructs it, and used by the
     * countdown listener to post updates.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_cellphone);
        initTitleBar();
        // Always opens at the password step.
        showStep(0, Direction.FORWARDS);
    }

    private void initTitleBar() {
        // Title bar with a step indicator, Cancel on the left and Next on the right. Clicks go to
        // onClick.
        titleBar = TitleBar.create(this, this, this, this, true, 3, R.id.title_container,
                R.string.modify_cellphone_account, this, TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.title_next);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_title_left:
                // At step 0 the left button closes the activity. From later steps it goes back one
                // step and relabels the buttons.
                if (titleBar.getCurrentStep() == 0) {
                    finish();
                } else {
                    goBack();
                    updateTitleButtons();
                }
                break;
            case R.id.view_title_right:
                goNext();
                break;
        }
    }

    /**
     * Step 0 shows Cancel, step 1 shows Previous and Next, step 2 shows Finish. At step 3 the
     * labels are left as they are.
     */
    private void updateTitleButtons() {
        switch (titleBar.getCurrentStep()) {
            case 0:
                titleBar.setLeftItemResource(0, R.string.title_cancel);
                break;
            case 1:
                titleBar.setLeftItemResource(0, R.string.title_previous);
                titleBar.setRightItemResource(0, R.string.title_next);
                break;
            case 2:
                titleBar.setRightItemResource(0, R.string.title_finish);
                break;
            default:
                break;
        }
    }

    /**
     * Each step fragment decides whether its own input is acceptable.
     */
    private boolean isCurrentStepValid() {
        ValidationFragment frag = stepFragments[titleBar.getCurrentStep()];
        return frag.isInputValid();
    }

    /**
     * Step 1 keeps the entered number in account, because step 2 sends it again with the code. Any
     * other step sends nothing.
     */
    private boolean submitCurrentStep(Callback c) {
        int stepIndex = titleBar.getCurrentStep();
        switch (stepIndex) {
            case 0:
                String pwdText = stepFragments[stepIndex].getInputText();
                AccountChangeNet.checkPasswordAsync(pwdText, c);
                break;
            case 1:
                account = stepFragments[stepIndex].getInputText();
                AccountChangeNet.changeAccountAsync(account, c);
                break;
            case 2:
                String authCode = stepFragments[stepIndex].getInputText();
                AccountChangeNet.changeAccountWithAuthCodeAsync(account, authCode, c);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The fragment manager is fetched on first use. Forward moves slide in from the right and
     * backward moves from the left.
     */
    private void switchFragment(Fragment target, Direction direction) {
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        if (direction == Direction.FORWARDS) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        fragmentTransaction.replace(R.id.rl_fragment_container, target);
        FragmentUtils.commit(fragmentTransaction);
    }

    public void showStep(int step, Direction dir) {
        Fragment frag = stepFragments[step];
        switchFragment(frag, dir);
        titleBar.setStep(step);
    }

    /**
     * Nothing is sent from the last step or when the fragment rejects its input. Step 2 shows a
     * validating message, and the earlier steps a submitting one.
     */
    public void goNext() {
        if (titleBar.getCurrentStep() < stepFragments.length - 1) {
            if (isCurrentStepValid()) {
                if (titleBar.getCurrentStep() == 2) {
                    showProgress(R.string.validating);
                } else {
                    showProgress(R.string.submitting);
                }
                submitCurrentStep(netCallback);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When locked or at step 0, the default back behaviour runs. Otherwise it goes back one
        // step.
        int stepIndex = titleBar.getCurrentStep();
        if (stepLocked || stepIndex == 0) {
            super.onBackPressed();
        } else {
            goBack();
            updateTitleButtons();
        }
    }

    public void goBack() {
        int stepIndex = titleBar.getCurrentStep();
        if (stepIndex > 0) {
            // Shows the previous fragment before the title bar is moved back, so the step index
            // and the fragment stay in step.
            Fragment frag = stepFragments[--stepIndex];
            switchFragment(frag, Direction.BACKWARDS);
            titleBar.prevStep();
        }
    }

    @Override
    public void refresh() {
        // Asks for a new code for the stored account. The reply comes back through netCallback
        // with resendPending set.
        resendPending = true;
        AccountChangeNet.changeAccountAlternateAsync(account, netCallback);
    }

    @Override
    public Object getValue() {
        return account;
    }

    @Override
    public boolean isAvailable() {
        // Returns true the first time. After that it is true only while a countdown exists and is
        // running.
        if (!firstCall) {
            firstCall = true;
            return true;
        }

        return countdown == null ? false : countdown.isRunning();
    }

    @Override
    public int getIndex() {
        // Seconds left on the countdown, with 0 or less reported as 60: a finished timer shows 60,
        // while 15 left gives 15.
        int value = countdown.getRemaining();
        return value <= 0 ? 60 : value;
    }

    /**
     * Picks the slide animation in switchFragment.
     */
    private enum Direction {
        FORWARDS, BACKWARDS;
    }

}
