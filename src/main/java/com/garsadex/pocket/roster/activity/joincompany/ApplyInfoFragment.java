/*
 * Collects the applicant's name and cellphone for joining a company that has already been looked
 * up, then sends the join request and routes to the confirmation screen. onCreate reads the
 * company id, name, admin name, admin sex and an optional phone from the arguments. onCreateView
 * wires the two fields and their clear icons, and shows a tip built from those values. submit
 * validates the input, calls ApplyNetwork.applyJoinCompany on a worker thread, and maps the
 * outcome either to a result code passed to ConfirmAddCompanyActivity or to a message. The
 * text-watcher and focus callbacks show or hide each field's clear icon.
 */
package com.garsadex.pocket.roster.activity.joincompany;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.roster.net.ApplyNetwork;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.utils.ActivityMessageUtils;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

public class ApplyInfoFragment extends BaseApplyFragment implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	private TextView tipText;
	private EditText nameEdit;
	private EditText cellphoneEdit;

	private ImageView clearNameIcon;
	private ImageView clearPhoneIcon;

	/**
	 * Set only from the arguments bundle in onCreate, so they stay 0 or null when no arguments
	 * were given. companyId goes into the join request, and companyName is forwarded to the
	 * confirmation screen for two of the result codes.
	 */
	private long companyId;
	private String companyName;
	private String companyAdmin;
	private String phoneNumber;

	/**
	 * Read from extra_sex. In showCompanyTip, 0 selects R.string.he and any other value selects
	 * R.string.she.
	 */
	private int sex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadArguments();
	}

	private void loadArguments() {

		Bundle argumets = getArguments();

		if (argumets != null) {
			this.companyId = argumets.getLong("extra_company_id");
			this.companyName = argumets.getString("extra_company_name");
			this.companyAdmin = argumets.getString("extra_company_admin");
			this.phoneNumber = argumets.getString("extra_phone_number");
			this.sex = argumets.getInt("extra_sex");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		view = inflater.inflate(R.layout.fragment_apply_info, null);

		tipText = (TextView) view.findViewById(R.id.txt_tip);

		nameEdit = (EditText) view.findViewById(R.id.txt_name);
		CharacterUtils.applyInputFilter(nameEdit);
		cellphoneEdit = (EditText) view.findViewById(R.id.txt_cellphone);

		clearPhoneIcon = (ImageView) view.findViewById(R.id.iv_clear_cell_phone);
		clearNameIcon = (ImageView) view.findViewById(R.id.iv_clear_person_name);

		clearNameIcon.setOnClickListener(this);
		clearPhoneIcon.setOnClickListener(this);

		nameEdit.addTextChangedListener(this);
		cellphoneEdit.addTextChangedListener(this);

		nameEdit.setOnFocusChangeListener(this);
		cellphoneEdit.setOnFocusChangeListener(this);

		// Must run after tipText and cellphoneEdit are bound, since it writes to both.
		showCompanyTip();

		// Focus goes to the name field now. The keyboard is requested 500 ms later through a
		// Handler on the calling thread's looper, after this method has returned the view.
		nameEdit.requestFocus();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				KeyboardUtils2.showKeyboard(getActivity(), nameEdit);
			}
		}, 500);
		return view;
	}

	private void showCompanyTip() {

		// Format arguments in order: company name, admin name, then the pronoun string.
		String tip = getString(R.string.apply_company_info_tip, companyName, companyAdmin, (sex == 0 ? getString(R.string.he) : getString(R.string.she)));
		tipText.setText(tip);

		// A non-empty phone from the arguments prefills the cellphone field. The text watcher is
		// already attached, so this also fires afterTextChanged and shows the phone clear icon.
		if (!TextUtils.isEmpty(phoneNumber)) {
			cellphoneEdit.setText(phoneNumber);
		}
	}

	/**
	 * Each clear icon empties its own field, and the resulting afterTextChanged then hides that
	 * icon.
	 */
	@Override
	public void onClick(View v) {

		final int id = v.getId();

		switch (id) {
			case R.id.iv_clear_person_name: {
				nameEdit.setText("");
				break;

			}
			case R.id.iv_clear_cell_phone: {
				cellphoneEdit.setText("");
				break;

			}
		}
	}

	/**
	 * Checks the trimmed input in order and stops at the first failure, showing one dialog and
	 * returning false: empty name, name shorter than 2 characters, name rejected by
	 * CharacterUtils.isValidName, empty phone, phone length other than 11. For example, "  A "
	 * trims to "A" and fails the length rule, and "1380013800" has 10 characters and fails the
	 * phone rule. Returns true only when every check passes.
	 */
	private boolean validateInput() {

		boolean flag = false;

		String name = nameEdit.getText().toString().trim();
		String cellPhone = cellphoneEdit.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			DialogUtils.showMessage(getActivity(), R.string.input_username);
		} else if (name != null && name.length() < 2) {
			DialogUtils.showMessage(getActivity(), R.string.username_less_two);
		}
		// 查看是否格式正确
		else if (!CharacterUtils.isValidName(name)) {
			// 提示是否有非法字符在其中
			String badStr = CharacterUtils.findInvalidChars(name);
			// When findInvalidChars returns an empty string no dialog appears, yet validation
			// still returns false.
			if (badStr.length() > 0) {
				DialogUtils.showMessage(getActivity(), getString(R.string.name_rules2, badStr));
			}
		} else if (TextUtils.isEmpty(cellPhone)) {
			DialogUtils.showMessage(getActivity(), R.string.input_cellphone);
		} else if (cellPhone == null || cellPhone.length() < 11 || cellPhone.length() > 11) {
			DialogUtils.showMessage(getActivity(), R.string.phone_number_digit_less_than_11);
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * Does nothing when validation fails. Otherwise the trimmed values are captured as finals for
	 * the worker thread, which hides the keyboard, shows the loading indicator and starts the join
	 * request. Outcomes that update views or start activities are posted with runOnUiThread.
	 */
	public void submit() {
		if (validateInput()) {

			final String name = nameEdit.getText().toString().trim();
			final String cellPhone = cellphoneEdit.getText().toString().trim();

			new Thread(new Runnable() {

				@Override
				public void run() {
					KeyboardUtils2.hideKeyboard(getActivity());
					showLoading(R.string.load_now);

					ApplyNetwork.applyJoinCompany(companyId, cellPhone, name, new Callback() {

						@Override
						public <T> void deliver(CallbackInfo<T> cbInfo) {

							// If the activity is gone or finishing, or no result arrived, only the
							// loading indicator is dismissed.
							if (getActivity() == null || getActivity().isFinishing()) {
								dismissLoading();
								return;
							}

							if (cbInfo == null) {
								dismissLoading();
								return;
							}

							// Success opens ConfirmAddCompanyActivity with result code 0 and the
							// phone. This activity then finishes, so Back does not return to the
							// form.
							if (!cbInfo.error) {
								getApplyActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										dismissLoading();
										Intent intent = new Intent(getActivity(), ConfirmAddCompanyActivity.class);
										intent.putExtra("extra_result_code", 0);
										intent.putExtra("extra_cell_phone", cellPhone);

										startActivity(intent);
										getActivity().finish();
									}
								});
							} else {
								// The next two codes open the same confirmation screen with the
								// code itself as the result code. USER_IN_THIS_COMPANY also passes
								// the company name.
								if (cbInfo.errorCode == ErrorCodes.USER_IN_OTHER_COMPANY) {
									getApplyActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dismissLoading();
											Intent intent = new Intent(getActivity(), ConfirmAddCompanyActivity.class);
											intent.putExtra("extra_result_code", ErrorCodes.USER_IN_OTHER_COMPANY);
											intent.putExtra("extra_cell_phone", cellPhone);

											startActivity(intent);
											getActivity().finish();
										}
									});

								} else if (cbInfo.errorCode == ErrorCodes.USER_IN_THIS_COMPANY) {
									getApplyActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											dismissLoading();
											Intent intent = new Intent(getActivity(), ConfirmAddCompanyActivity.class);
											intent.putExtra("extra_result_code", ErrorCodes.USER_IN_THIS_COMPANY);
											intent.putExtra("extra_company_name", companyName);
											intent.putExtra("extra_cell_phone", cellPhone);

											startActivity(intent);
											getActivity().finish();
										}
									});

								} else if (cbInfo.errorCode == ErrorCodes.SENSITIVE_WORDS) {
									// SENSITIVE_WORDS only clears the loading indicator and shows
									// the sensitive-name message through showMessageIfMatch, so
									// the form stays open for editing.
									getApplyActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissLoading();
										}
									});

									ActivityMessageUtils.showMessageIfMatch(getActivity(), cbInfo.errorCode, R.string.error_of_sensitive_words_for_your_name);
								} else {
									// For all other codes, COMPANY_NOT_ACTIVE opens the
									// confirmation screen with the company name but no phone.
									// Anything else shows a toast from
									// ErrorMessages.resolveErrorString.
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (cbInfo.errorCode == ErrorCodes.COMPANY_NOT_ACTIVE) {

												dismissLoading();
												Intent intent = new Intent(getActivity(), ConfirmAddCompanyActivity.class);
												intent.putExtra("extra_result_code", ErrorCodes.COMPANY_NOT_ACTIVE);
												intent.putExtra("extra_company_name", companyName);

												startActivity(intent);
												getActivity().finish();
											} else {
												dismissLoading();
												toastText(new ErrorMessages().resolveErrorString(getActivity(), cbInfo.errorCode));
											}
										}
									});

								}
							}
						}
					});
				}
			}).start();
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * s is compared by identity with each field's Editable to tell which field changed. An empty
	 * field hides its clear icon and a non-empty one shows it.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		if (s == nameEdit.getEditableText()) {
			String nameText = nameEdit.getEditableText().toString();
			if (TextUtils.isEmpty(nameText)) {
				clearNameIcon.setVisibility(View.INVISIBLE);
			} else {
				clearNameIcon.setVisibility(View.VISIBLE);
			}
		} else if (s == cellphoneEdit.getEditableText()) {
			String phoneText = cellphoneEdit.getEditableText().toString();
			if (TextUtils.isEmpty(phoneText)) {
				clearPhoneIcon.setVisibility(View.INVISIBLE);
			} else {
				clearPhoneIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Losing focus hides that field's clear icon. Gaining focus shows it only when the field
	 * already has text.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.txt_name: {
				if (!hasFocus) {
					clearNameIcon.setVisibility(View.INVISIBLE);
				} else if (!TextUtils.isEmpty(nameEdit.getEditableText())) {
					clearNameIcon.setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.id.txt_cellphone:

				if (!hasFocus) {
					clearPhoneIcon.setVisibility(View.INVISIBLE);
				} else if (!TextUtils.isEmpty(cellphoneEdit.getEditableText())) {
					clearPhoneIcon.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
}
