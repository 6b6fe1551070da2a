/*
 * First step of the password reset: it shows where the check code was sent, takes the code the
 * user types, and runs a 60-second countdown on the send button before the button can be pressed
 * again. A java.util.Timer ticks on its own thread, changes countdownSeconds, and posts message 2
 * (tick) or 1 (finished) to CountdownHandler, which updates the button on the main thread.
 * Pressing send restarts the countdown and asks ForgetPwdActivity to request a new code, and the
 * activity reads the typed code back through getCode.
 */
package com.garsadex.pocket.mine.activity.forgetpwd;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.login.activity.ClearButtonWatcher;
import com.garsadex.procuratorate.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CheckCodeFragment extends BaseFragment implements View.OnClickListener {

	private TextView hintText;
	private EditText codeInput;
	private ImageView clearButton;
	private Button sendButton;
	private String phoneNumber = "";
	private TimerTask countdownTask;
	private Timer timer = new Timer();
	private boolean stopRequested = false;
	/**
	 * Seconds left in the countdown. A value of 0 means idle, and only then does startCountdown
	 * begin a fresh 60.
	 */
	private int countdownSeconds;
	/**
	 * True while a countdown label is showing, so a recreated view can restore the disabled button
	 * and its label.
	 */
	private boolean resendShown = false;
	/**
	 * Starts true so that the first onCreateView starts the countdown once; later view creations
	 * do not restart it.
	 */
	private boolean countdownPending = true;

	private final CountdownHandler countdownHandler = new CountdownHandler(this);

	/**
	 * Holds the fragment weakly so queued messages do not keep it alive. A message is dropped when
	 * the fragment is gone, its activity is finishing, or the fragment is detached.
	 */
	private static class CountdownHandler extends Handler {

		private final WeakReference<CheckCodeFragment> fragmentRef;

		public CountdownHandler(CheckCodeFragment fragment) {
			super();
			fragmentRef = new WeakReference<CheckCodeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CheckCodeFragment fragment = fragmentRef.get();
			if (fragment != null) {
                switch (msg.what) {
                    // The countdown is over. The task is cancelled here rather than inside the
                    // TimerTask, and resendShown is cleared even when the view can no longer be
                    // updated.
                    case 1: {
                        if (fragment.countdownTask != null) {
                            fragment.countdownTask.cancel();
                            fragment.countdownTask = null;
                        }
                        fragment.resendShown = false;
                        Activity activity = fragment.getActivity();
                        if (activity == null || activity.isFinishing() || !fragment.isAdded()) {
                            return;
                        }
                        fragment.sendButton.setEnabled(true);
                        fragment.sendButton.setText(fragment.getString(R.string.resend_msg));
                        break;
                    }
                    case 2: {
                        Activity activity = fragment.getActivity();
                        if (activity == null || activity.isFinishing() || !fragment.isAdded()) {
                            return;
                        }
                        // The label is the resend text followed by the seconds left, for example
                        // 59 on the first tick.
                        String text = fragment.getString(R.string.resendmsg) + fragment.countdownSeconds;
                        fragment.sendButton.setText(text);
                        fragment.resendShown = true;
                        break;
                    }
                }
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneNumber = getPhoneNumber();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_check_code, null);
		hintText = (TextView) v.findViewById(R.id.title);
		codeInput = (EditText) v.findViewById(R.id.veritycode);
		clearButton = (ImageView) v.findViewById(R.id.clean_code);
		sendButton = (Button) v.findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		codeInput.addTextChangedListener(new ClearButtonWatcher(codeInput, clearButton));
		hintText.setText(getString(R.string.has_send_code_2_phone, phoneNumber));
		// When the view is rebuilt mid-countdown, the label and disabled state come from the kept
		// fields instead of waiting for the next tick.
		if (resendShown) {
			String text = getString(R.string.resendmsg) + countdownSeconds;
			sendButton.setText(text);
			sendButton.setEnabled(false);
		}
		if (countdownPending) {
			countdownPending = false;
			startCountdown();
		}
		return v;
	}

	private String getPhoneNumber() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			return bundle.getString("extra_phone_number");
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			startCountdown();
			submitStep();
			break;
		case R.id.clean_code:
			codeInput.setText("");
			break;
		default:
			break;
		}
	}

	private void startCountdown() {
		// A countdown that is still running keeps its remaining seconds; only an idle one (0) is
		// reset to 60.
		if (countdownSeconds == 0) {
			countdownSeconds = 60;
		}
		stopRequested = false;
		sendButton.setEnabled(false);
		// The old task is cancelled first so only one ticker runs at a time; two tasks would both
		// decrement the same counter.
		if (countdownTask != null) {
			countdownTask.cancel();
		}
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				if (stopRequested || countdownSeconds == 0) {
					countdownHandler.sendEmptyMessage(1);
				} else {
					countdownSeconds--;
					countdownHandler.sendEmptyMessage(2);
				}
			}
		};
		// The first run is immediate, so 60 becomes 59 at once. The count reaches 0 about 59
		// seconds later, and the tick after that posts message 1, which re-enables the button.
		timer.schedule(countdownTask, 0, 1000l);
	}

	private void submitStep() {
		FragmentActivity activity = getActivity();
		if (activity instanceof ForgetPwdActivity) {
			((ForgetPwdActivity) activity).requestCheckCode();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	public String getCode() {
		return codeInput.getText().toString();
	}

}
