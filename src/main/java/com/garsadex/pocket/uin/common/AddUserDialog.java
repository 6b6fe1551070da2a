/*
 * Dialog that collects a name and a phone number and, after validation, hands them to a listener
 * as a new contact. bindContent finds the two form fields in the content layout and limits the
 * phone field to digits. initButtons wires the single button first to validateInput and then to
 * the listener. A failed check shows a message and leaves the dialog open, and the click handler
 * does not dismiss the dialog after a contact is added.
 */
package com.garsadex.pocket.uin.common;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.pocket.sangforwidget.dialog.BaseDialog;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

@Deprecated
public class AddUserDialog extends BaseDialog {

	public interface OnUserAddedListener {
		public void onUserAdded(ContactListActivity.SimpleContact contact);
	}

	private PureEditableForm nameField;
	private PureEditableForm phoneField;
	private OnUserAddedListener listener;

	public AddUserDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected Integer getContentLayoutId() {
		return R.layout.view_add_user_dialog_message;
	}

	@Override
	protected void bindContent(View layout) {
		nameField = (PureEditableForm) layout.findViewById(R.id.pef_name_of_moa_add_user_dialog);
		phoneField = (PureEditableForm) layout.findViewById(R.id.pef_tel_of_moa_add_user_dialog);
		phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	protected void bindTitle(View layout) {
		super.bindTitle(layout);
		setTitle(R.string.admin_add_user_detail);
	}

	@Override
	protected void initButtons(View layout) {
		super.initButtons(layout);

		setButtonText(R.string.user_add_data_alert);
		setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the click does nothing, not even validation, because &&
				// short-circuits. On success the contact gets the trimmed name and a one-element
				// account list holding the trimmed phone.
				if (listener != null && validateInput()) {
					ContactListActivity.SimpleContact contact = new ContactListActivity.SimpleContact();
					contact.setName(String.valueOf(nameField.getValueTrim()));
					ContactListActivity.SimpleAccount account = new ContactListActivity.SimpleAccount();
					account.setAccount(String.valueOf(phoneField.getValueTrim()));
					ArrayList<ContactListActivity.SimpleAccount> accounts = new ArrayList<ContactListActivity.SimpleAccount>();
					accounts.add(account);
					contact.setAccounts(accounts);
					listener.onUserAdded(contact);
				}
			}
		});
	}

	/**
	 * Checks run in this order and stop at the first failure, which shows its own message and
	 * returns false: empty name, empty phone, phone under 11 characters (10 digits fail, 12 pass),
	 * name length, then name characters. The casts require the dialog's context to be an Activity.
	 */
	public boolean validateInput() {
		String name = nameField.getValueTrim();
		String phone = phoneField.getValueTrim();
		if (TextUtils.isEmpty(name)) {
			DialogUtils.showMessage((Activity) context, R.string.name_input_alert);
			return false;
		}
		if (TextUtils.isEmpty(phone)) {
			DialogUtils.showMessage((Activity) context, R.string.number_input_alert);
			return false;
		}

		if (phone.length() < 11) {
			DialogUtils.showMessage((Activity) context, R.string.phone_number_digit_less_than_11);
			return false;
		}

		if (!CharacterUtils.isNameLengthValid(name)) {
			DialogUtils.showMessage((Activity) context, R.string.contact_name_length_validate);
			return false;
		} else if (!CharacterUtils.isNameCharsValid(name)) {
			String invalid = CharacterUtils.findInvalidChars(name);
			// If findInvalidChars returns an empty string, no message is shown, but the input is
			// still rejected.
			if (invalid.length() > 0) {
				DialogUtils.showMessage((Activity) context, getContext().getString(R.string.name_rules2, invalid));
			}
			return false;
		}
		return true;
	}

	public EditText getNameEditText() {
		return nameField.getEditText();
	}

	@Override
	public void show() {
		super.show();
		// Focus moves to the name field each time the dialog is shown.
		nameField.requestInputFocus();
	}

	public void setOnUserAddedListener(OnUserAddedListener listener) {
		this.listener = listener;
	}

}
