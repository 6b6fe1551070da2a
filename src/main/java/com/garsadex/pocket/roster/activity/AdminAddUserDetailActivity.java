/*
 * Form for entering one person by name and phone, checked with the server before being returned to
 * the caller. A click on the submit button passes validateInput then isNameValid, builds a
 * SimpleContact with one NONE_DOMAIN account, shows a progress dialog and calls
 * ContactNet.checkAccounts; the callback dismisses the dialog and either returns the contact as
 * the activity result or shows a toast for the account's status.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.protobuf.PB_RstAccountStatus;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount;
import com.garsadex.pocket.uin.common.ContactListActivity.SimpleContact;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class AdminAddUserDetailActivity extends BaseImageCacheActivity implements View.OnClickListener {
	private EditText nameEdit;
	private EditText phoneEdit;
	private Button submitButton;

	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_activity_admin_add_detail);

		setupTitleBar();
		initViews();
	}

	public void setupTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.admin_add_user_detail, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.view_title_left) {
					AdminAddUserDetailActivity.this.finish();
				}
			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
	}

	public void initViews() {
		nameEdit = (EditText) this.findViewById(R.id.edit_input_user_name);
		phoneEdit = (EditText) this.findViewById(R.id.edit_input_phone_number);
		submitButton = (Button) this.findViewById(R.id.btn_user_add_data);

		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (validateInput()) {
			if (isNameValid()) {
				// final so the async callback can hand this same contact to returnResult.
				final SimpleContact contact = new SimpleContact();
				contact.setName(String.valueOf(nameEdit.getText()));
				List<SimpleAccount> accounts = new ArrayList<SimpleAccount>();
				SimpleAccount account = new SimpleAccount();
				account.setAccount(phoneEdit.getText().toString());
				account.setmAccountStatus(PB_RstAccountStatus.NONE_DOMAIN);
				accounts.add(account);
				contact.setAccounts(accounts);
				ProgressDialogUtils.createProgress(this, R.string.sending);
				ContactNet.checkAccounts(phoneEdit.getText().toString().trim(), contact.getName(), new CallbackWithType(0) {

					@SuppressWarnings("unchecked")
					@Override
					public void onResult(int type, com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> cbInfo) {
						ProgressDialogUtils.dismissProgress();
						// On error the dialog is already dismissed and only the invite_error toast
						// is shown.
						if (cbInfo.error) {
							showToastById(R.string.invite_error);
						} else {
							List<SimpleAccount> accounts = (List<SimpleAccount>) cbInfo.dataList;
							// Status is checked only when exactly one account comes back; an empty
							// list or several accounts returns the contact as is.
							if (accounts.size() == 1) {
								SimpleAccount account = accounts.get(0);
								// Only NONE_DOMAIN returns the contact; the other three statuses
								// keep the form open with a toast.
								switch (account.getmAccountStatus()) {
								case NONE_DOMAIN:
									returnResult(contact);
									break;
								case SAME_NO_AUTH_DOMAIN:
									showToastById(R.string.account_has_add_componey);
									break;
								case SAME_AUTH_DOMAIN:
									showToastById(R.string.account_has_binded_componey);
									break;
								case OTHER_DOMAIN:
									showToastById(R.string.account_has_add_other_componey);
									break;
								}
							} else {
								returnResult(contact);
							}
						}
					}
				});
			}
		}
	}

	public void returnResult(SimpleContact contact) {
		Intent result = new Intent();
		// The contact travels back under the extra "data" with RESULT_OK, and the form closes.
		result.putExtra("data", contact);
		setResult(RESULT_OK, result);
		finish();
	}

	public boolean validateInput() {
		// Checks stop at the first failure and show one toast: empty name, then empty phone, then
		// a one-character name; e.g. name "A" with a phone filled in fails on the third check.
		boolean result = true;
		if (nameEdit.length() <= 0) {
			showToastById(R.string.name_input_alert);
			result = false;
		} else if (phoneEdit.length() <= 0) {
			showToastById(R.string.number_input_alert);
			result = false;
		} else if (nameEdit.length() == 1) {
			showToastById(R.string.name_short_alert);
			result = false;
		}
		return result;
	}

	public boolean isNameValid() {
		String name = nameEdit.getText().toString();
		// The rules for a valid name live in CharacterUtils.checkName; a false result ends onClick
		// without a toast from here.
		return CharacterUtils.checkName(name);
	}
}
