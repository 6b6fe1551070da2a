/*
 * A screen for writing or picking a message to send. The title's right button stays disabled while
 * the trimmed input is empty. The history link opens the history fragment, and a message chosen
 * there comes back through a callback registered with the host. Sending wraps the typed text in a
 * new ShareMsg unless it still matches the picked message, then hands it to ShareHelper with the
 * host's send arguments. Cancel and back ask for confirmation before finishing when text remains.
 */
package com.garsadex.pocket.schedule.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.schedule.activity.MessageSelectScheduleReminderActivity;
import com.garsadex.pocket.schedule.helper.ShareHelper;
import com.garsadex.pocket.schedule.pojo.ShareMsg;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.fragment.activitylike.BaseFragment;
import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.procuratorate.R;

/**
 * 短信选择Fragment
 */
public class MessageSelectReminderFragment extends BaseFragment {

	/**
	 * The message last picked from history. On send it is replaced when the input no longer
	 * matches its text.
	 */
	private ShareMsg selectedMsg;
	/**
	 * Holds a pick that arrived before the fragment was added; onResume writes it into the input
	 * and clears it.
	 */
	private ShareMsg pendingMsg;
	private Host host;
	private FormEditText messageInput;
	private TextView historyButton;

	public static String fragmentTag() {
		return "MessageSelectReminderFragment";
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity must implement Host, or this cast throws when the fragment attaches.
		host = (Host) activity;
		super.onAttach(activity);
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_schedule_reminder_message;
	}

	@Override
	public void initContent() {
		super.initContent();
		messageInput = (FormEditText) getContentView().findViewById(R.id.schedule_reminder_message_edit);
		getFrame().putForm(messageInput, "message");
		// Must run after messageInput is found, because it reads the input. It sets the right
		// button's state for the initial text before any typing.
		updateSendState();
		historyButton = (TextView) getContentView().findViewById(R.id.schedule_reminder_message_history_tv);
		messageInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateSendState();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		historyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The history screen opens 200 ms after hideKeyboard is called.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						host.openFragment(MessageReminderHistoryFragment.fragmentTag());
					}
				}, 200);
				host.hideKeyboard();
			}
		});

		MessageSelectScheduleReminderActivity.OnShareMsgSelectedListener listener = new MessageSelectScheduleReminderActivity.OnShareMsgSelectedListener() {

			@Override
			public void onShareMsgSelected(ShareMsg msg) {
				if (isAdded()) {
					// Only writes into the input when the fragment is added; otherwise the message
					// waits in pendingMsg.
					messageInput.setTextValue(msg.text);
				}
				else { // 尚未添加时暂存,在onResume中填入
					pendingMsg = msg;
				}
				// Recorded in both branches, so the send check can compare the input against the
				// picked message.
				selectedMsg = msg;
			}
		};
		host.registerMsgCallback(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingMsg != null) {
			messageInput.setTextValue(pendingMsg.text);
			pendingMsg = null;
		}
	}

	// 更新标题栏右键状态
	private void updateSendState() {
		// Empty or null trimmed text disables right item 0. For example, "   " trims to "" and
		// keeps sending disabled.
		if ("".equals(messageInput.getTextTrim()) || messageInput.getTextTrim() == null) {
			getFrame().getTitleBar().disableRightItem(0);
		}
		else {
			getFrame().getTitleBar().enableRightItem(0);
		}
	}

	@Override
	public Object[] getTitleArgs() {
		super.getTitleArgs();
		return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class,
				R.string.schedule_message_select };

	}

	@Override
	public boolean isRetryable() {
		return true;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.schedule_message_message_write);
	}

	@Override
	public String getFragmentTag() {
		return MessageSelectReminderFragment.fragmentTag();
	}

	@Override
	public void onTitleRightClick() {
		super.onTitleRightClick();
		// With no message picked from history, or when its text was edited, the typed text is wrapped in a new message.
		String text = messageInput.getTextTrim();
		// Both sides are trimmed before comparing. If "Call me " was picked and the input reads
		// "Call me", the picked object is reused. If the input reads "Call me later", a new
		// ShareMsg carrying only that text is sent.
		if(selectedMsg == null || selectedMsg.text == null || !selectedMsg.text.trim().equals(text)) {
		    selectedMsg = new ShareMsg();
		    selectedMsg.text = text;
		}
		Bundle args = host.getSendArgs();
		// The activity is cast to MessageSelectScheduleReminderActivity. sendType and phoneList
		// are read from the host's bundle under those keys.
		ShareHelper.shareMessage((MessageSelectScheduleReminderActivity) getActivity(), selectedMsg,
				args.getInt("sendType"), args.getStringArrayList("phoneList"));
		host.hideKeyboard();
	}

	@Override
	public void onTitleLeftClick() {
		super.onTitleLeftClick();
		host.hideKeyboard();
		// hideKeyboard is called first, then the user confirms discarding any unsent text.
		if(!"".equals(messageInput.getTextTrim()) && messageInput.getTextTrim() != null) {
			showDiscardDialog();
		}
		else {
			finishActivity();
		}
	}

	/**
	 * Back key on the select page: unsent text is confirmed before leaving, otherwise it closes.
	 */
	public void handleBack() {
		String text = messageInput.getTextTrim();
		if (text != null && !"".equals(text)) {
			showDiscardDialog();
		} else {
			finishActivity();
		}
	}

	/**
	 * Only the positive button has a listener, and it finishes the activity. Choosing the negative
	 * button leaves the typed text in place.
	 */
	protected void showDiscardDialog() {
		MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.cancel_new)).setNegativeText(getString(R.string.no)).setPositiveText(getString(R.string.yes))
				.setPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				}).show();
	}

	protected void finishActivity() {
		getActivity().finish();
	}

	// 宿主需实现的接口
	public interface Host {

		void registerMsgCallback(MessageSelectScheduleReminderActivity.OnShareMsgSelectedListener listener);

		void openFragment(String fragmentTag);

		void hideKeyboard();

		Bundle getSendArgs();
	}
}
