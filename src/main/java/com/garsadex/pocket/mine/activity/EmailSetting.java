/*
 * Screen for editing the first email address of a Contact passed in the "contact" extra. The field
 * is filled from the first entry of the contact's email list, and a clear button is visible
 * whenever the field holds text. Tapping finish checks the network, then validates the address. It
 * writes the address into the contact and sends an update whose control has the mails flag set.
 * The edited contact is returned as the result without waiting for the server's answer.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.EmailType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailSetting extends BaseFragmentActivity implements
		View.OnClickListener {

	private EditText mailEdit;
	private ImageView cleanButton;

	private Contact contact;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mail);

		initViews();

		// Opens the keyboard on the email field 200 ms after creation, posted through a Handler on
		// the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(EmailSetting.this, mailEdit);
			}
		}, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.mail_title,
				this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
				TextView.class, R.string.finish);

		cleanButton = (ImageView) findViewById(R.id.clean_mail);
		mailEdit = (EditText) findViewById(R.id.mail_txt);

		mailEdit.setHint(R.string.enter_mail_title);
		mailEdit.setSingleLine(true);

		cleanButton.setOnClickListener(this);

		// The contact extra is required because it is dereferenced at once. Only the first email
		// entry is shown; a null blob, an empty list or an empty value leaves the field empty.
		contact = getIntent().getParcelableExtra("contact");
		if (contact.contactBlob != null) {
			if (contact.contactBlob.emailTypeList != null
					&& contact.contactBlob.emailTypeList.size() > 0) {
				EmailType emailType = contact.contactBlob.emailTypeList.get(0);
				String email = emailType.value;
				if (!TextUtils.isEmpty(email)) {
					cleanButton.setVisibility(View.VISIBLE);
					mailEdit.setText(email);
					mailEdit.setSelection(email.length());
				}
			}
		}

		mailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					cleanButton.setVisibility(View.INVISIBLE);
				} else {
					cleanButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left: {
			finish();
		}
			break;
		case R.id.view_title_right:
			// Without a network the screen stays open and nothing is changed or sent.
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.error_no_net);
				return;
			}
			String email = mailEdit.getText().toString();

			if (validateEmail(email)) {
				saveEmail(email);
			}
			break;
		case R.id.clean_mail: {
			mailEdit.setText("");
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only for a non-empty address of at least five characters that matches the
	 * pattern, and each failure shows its own toast. The empty-field message differs depending on
	 * whether the contact is the current user.
	 */
	private boolean validateEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			if (contact.getServerId() == MoaApplication.getInstance2()
					.getCurrentUserId()) {
				showCenterToastById(R.string.enter_email_alert);
				return false;
			} else {
				showCenterToastById(R.string.enter_email_member_alert);
				return false;
			}
		} else {
			if (email.length() < 5) {
				showCenterToastById(R.string.mail_limint);
				return false;
			} else {
				Pattern pattern = Pattern
						.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
				Matcher matcher = pattern.matcher(email);
				if (!matcher.matches()) {
					showCenterToastById(R.string.comfirm_mail);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Sets the first email of the contact's blob. When the list is null or empty, it creates a
	 * one-item list of type WORK. A null blob leaves the contact unchanged, but the update is
	 * still sent.
	 */
	public void saveEmail(String email) {
		if (contact.contactBlob != null) {
			if (contact.contactBlob.emailTypeList == null
					|| contact.contactBlob.emailTypeList.size() == 0) {
				contact.contactBlob.emailTypeList = new ArrayList<EmailType>();
				EmailType emailType = new EmailType();
				emailType.type = EmailType.EType.WORK;
				emailType.value = email;
				contact.contactBlob.emailTypeList.add(emailType);
			} else {
				contact.contactBlob.emailTypeList.get(0).value = email;
			}
		}
		// Exceptions thrown while building or sending the request are only printed. The code after
		// this block returns the edited contact whether or not the callback has been delivered.
		try {
			PersonContralBuilder pcb = new PersonContralBuilder();
			PB_PersonContral pB_PersonContral = pcb
					.buildBasicContral(RequestScope.PART);
			pB_PersonContral.mails = true;
			ContactNet.updateContact(contact, pB_PersonContral,
					new Callback() {

						@Override
						public <T> void deliver(Callback.CallbackInfo<T> result) {
							// On error the local version is kept. Only a single result with a
							// higher version advances contact.version, so an equal or lower server
							// version never rolls it back.
							if (result.error)
								return;
							List<T> dataList = result.dataList;
							if (dataList != null && dataList.size() == 1) {
								ContactNetResult rsult = (ContactNetResult) dataList.get(0);
								if (rsult != null && rsult.version > contact.version) {
									contact.version = rsult.version;
								}
							}

							// Set after any non-error answer, even one that carried no version.
							DataRefreshService
									.setAppStartTime(System.currentTimeMillis());
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the edited contact is the signed-in user, the application's cached contact is given
		// the edited blob so both stay in step.
		Contact cacheC = MoaApplication.getInstance2().getCurrentContact();
		if (cacheC != null && contact.getServerId() == cacheC.getServerId()) {
			cacheC.setContactBlob(contact.getContactBlob());
		}
		// The caller receives the edited contact under the same "contact" key it passed in.
		Intent data = new Intent();
		data.putExtra("contact", contact);
		setResult(RESULT_OK, data);
		finish();
	}
}
