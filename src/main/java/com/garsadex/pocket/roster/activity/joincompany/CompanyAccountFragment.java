/*
 * First step of the join flow: takes a company account, checks it, makes sure a connection exists,
 * and looks up the company. submit validates the text. When CompanyConnector reports a connection,
 * it looks up directly on a new thread; otherwise it connects first and looks up on the
 * connector's callback thread. A successful lookup packs the id, name, admin name and admin sex
 * under the argument keys ApplyInfoFragment reads, advances the activity's stepIndex, and shows
 * that fragment.
 */
package com.garsadex.pocket.roster.activity.joincompany;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.roster.net.ApplyNetwork;
import com.garsadex.pocket.roster.net.CompanyInfo;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.procuratorate.R;

public class CompanyAccountFragment extends BaseApplyFragment implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher {

	/**
	 * Accounts shorter than this after trimming are rejected: "1234" fails and "12345" passes.
	 */
	private static final int COMPANY_ACCOUNT_MIN_LENGTH = 5;

	private EditText accountEdit;

	private ImageView clearAccountIcon;

	/**
	 * A shared singleton, so the connection state is the same across fragment instances.
	 */
	private CompanyConnector connector;

	public CompanyAccountFragment() {
		connector = CompanyConnector.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view;

		view = inflater.inflate(R.layout.fragment_company_account, null);

		accountEdit = (EditText) view.findViewById(R.id.company_account);

		accountEdit.setOnFocusChangeListener(this);
		accountEdit.addTextChangedListener(this);

		clearAccountIcon = (ImageView) view.findViewById(R.id.iv_clear_company_id);

		clearAccountIcon.setOnClickListener(this);

		return view;
	}

	/**
	 * Returns true only for a trimmed account of at least COMPANY_ACCOUNT_MIN_LENGTH characters.
	 * Empty input and too-short input each show their own dialog.
	 */
	private boolean validateAccount() {

		boolean flag = false;

		String account = accountEdit.getText().toString().trim();

		if (TextUtils.isEmpty(account)) {
			DialogUtils.showMessage(getActivity(), R.string.input_company_account);
		} else if (account != null && account.length() < COMPANY_ACCOUNT_MIN_LENGTH) {
			DialogUtils.showMessage(getActivity(), R.string.company_account_less_five);
		} else {
			flag = true;
		}

		return flag;
	}

	/**
	 * Both calls from checkAccount run this off the UI thread. The account must parse as a long,
	 * because Long.parseLong throws NumberFormatException otherwise.
	 */
	public void lookupCompany(final String account) {

		ApplyNetwork.getCompanyInfo(Long.parseLong(account), new Callback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> cbInfo) {

				// A detached fragment returns without dismissing the loading indicator. A
				// finishing activity or a null result only dismisses it.
				if (getActivity() == null) {
					return;
				}
				if (getActivity().isFinishing()) {
					dismissLoading();
					return;
				}

				if (cbInfo == null) {
					dismissLoading();
					return;
				}

				if (!cbInfo.error) {

					dismissLoading();
					final CompanyInfo companyInfo = (CompanyInfo) cbInfo.data;
					final Bundle bundle = new Bundle();
					// With a null CompanyInfo the bundle stays empty, so ApplyInfoFragment falls
					// back to id 0, sex 0 and null names.
					if (companyInfo != null) {
						bundle.putLong("extra_company_id", Long.parseLong(account));
						bundle.putString("extra_company_name", companyInfo.name);
						bundle.putString("extra_company_admin", companyInfo.adminName);
						bundle.putInt("extra_sex", companyInfo.adminSex);
					}

					getApplyActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// stepIndex is increased on the UI thread, just before the fragment
							// switch.
							getApplyActivity().stepIndex++;
							getApplyActivity().showFragment(ApplyInfoFragment.class, bundle);
						}
					});

				} else {
					dismissLoading();
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// DOMAIN_NOT_EXISTS shows R.string.company_account_not_exist. Any
							// other code shows the string resolved by ErrorMessages.
							if (cbInfo.errorCode == ErrorCodes.DOMAIN_NOT_EXISTS) {
								toast(R.string.company_account_not_exist);
							} else {
								toastText(new ErrorMessages().resolveErrorString(getActivity(), cbInfo.errorCode));
							}
						}
					});

				}
			}

		});
	}

	public void submit() {
		// The account is read before validation but is used only when validation passes.
		final String account = accountEdit.getText().toString().trim();

		if (validateAccount()) {
			// When already connected, checkAccount shows the checking indicator itself. Otherwise
			// the connecting indicator is shown and stays up through the lookup, because
			// checkAccount is then called with false.
			if (connector.isConnected()) {
				checkAccount(account, true);
			} else {
				showLoading(R.string.is_connecting);
				connector.checkConnection(new Callback() {

					@Override
					public <T> void deliver(CallbackInfo<T> cbInfo) {
						// Each failed or abandoned connection attempt dismisses the indicator and
						// calls connector.disconnect. Nothing runs when the fragment is detached.
						if (getActivity() != null) {
							if (getActivity().isFinishing()) {
								dismissLoading();
								connector.disconnect();
							} else if (cbInfo == null) {
								dismissLoading();
								connector.disconnect();
							} else if (!cbInfo.error) {
								checkAccount(account, false);
							} else {
								dismissLoading();
								toast(R.string.error_server_no_response_or_net_error);
								connector.disconnect();
							}
						}

					}
				});
			}

		}

	}

	/**
	 * isProgressDialogShow also decides the threading. true shows the indicator and starts a new
	 * thread for the lookup. false calls lookupCompany on the current thread, which from submit is
	 * the connector's worker thread.
	 */
	public void checkAccount(final String account, boolean isProgressDialogShow) {

		if (isProgressDialogShow) {
			showLoading(R.string.is_checking);
			new Thread(new Runnable() {

				@Override
				public void run() {
					lookupCompany(account);
				}
			}).start();
		} else {
			lookupCompany(account);
		}
	}

	/**
	 * The clear icon is visible only while the field is focused and non-empty.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.company_account:
				if (hasFocus && !TextUtils.isEmpty(accountEdit.getText().toString())) {
					clearAccountIcon.setVisibility(View.VISIBLE);
				} else {
					clearAccountIcon.setVisibility(View.INVISIBLE);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_clear_company_id: {
				accountEdit.setText("");
				break;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * accountEdit is the only watched field, so s is not checked. Icon visibility follows whether
	 * the field has text, regardless of focus.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(accountEdit.getText().toString())) {
			clearAccountIcon.setVisibility(View.INVISIBLE);
		} else {
			clearAccountIcon.setVisibility(View.VISIBLE);
		}

	}

}
