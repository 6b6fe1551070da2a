/*
 * Searches a contact list and returns the tapped SimpleContact to the caller under
 * "extra_simple_contact_selected" with RESULT_OK. When the "extra_prompt" flag is set, the result
 * is returned only after the user confirms replacing the current contact. Cancel and back finish
 * without setting a result. PhoneContactSelectActivity's list fragment starts it for result and
 * supplies the flag.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.customer.adapter.ContactInviteAdapter;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.common.ContactListActivity;
import com.garsadex.pocket.uin.common.ContactSearchActivity;
import com.garsadex.pocket.uin.common.SearchContactAdapter;
import com.garsadex.procuratorate.R;

public class PhoneContactSearchActivity extends ContactSearchActivity implements AdapterView.OnItemClickListener {

	/**
	 * Read from "extra_prompt" after the superclass loads contacts; it defaults to false when the
	 * extra is absent.
	 */
	protected boolean showPrompt;

	@Override
	protected SearchContactAdapter createSearchAdapter() {
		// contactList is the superclass's loaded list; this adapter renders its filtered matches.
		return new ContactInviteAdapter(this, contactList);

	}

	@Override
	public void loadContacts() {
		super.loadContacts();
		showPrompt = getIntent().getBooleanExtra("extra_prompt", false);
	}

	@Override
	protected String getSearchHint() {
		return getString(R.string.search_by_name_or_pinyin);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header rows, so the headers are subtracted to index the displayed
		// (filtered) list. With one header, a tap at position 3 picks element 2.
		int headerCount = ((ListView) parent).getHeaderViewsCount();
		final ContactListActivity.SimpleContact c = searchAdapter.getDisplayedContacts().get(position - headerCount);
		if (showPrompt) {
			// Only the positive button sets the result and finishes; no negative listener is
			// attached here.
			new MoaAlertDialog.Builder(PhoneContactSearchActivity.this).setMessage(getString(R.string.override_current_contact_prompt))
			                                                           .setPositiveText(getString(R.string.yes))
			                                                           .setNegativeText(getString(R.string.no))
			                                                           .setPositiveListener(new View.OnClickListener() {

				                                                           @Override
				                                                           public void onClick(View view) {
					                                                           Intent data = new Intent();
					                                                           data.putExtra("extra_simple_contact_selected", c);
					                                                           setResult(RESULT_OK, data);
					                                                           finish();
				                                                           }
			                                                           }).show();
		} else {
			Intent data = new Intent();
			data.putExtra("extra_simple_contact_selected", c);

			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		// This activity receives item clicks itself. Cancel finishes with no result, so the caller
		// gets RESULT_CANCELED.
		resultList.setOnItemClickListener(this);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back bypasses the superclass handling and simply finishes without a result.
		finish();
	}

}
