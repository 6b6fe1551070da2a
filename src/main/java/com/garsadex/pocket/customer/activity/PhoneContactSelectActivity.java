/*
 * Lets the user pick one phone contact and returns it to the caller under
 * "extra_simple_contact_selected" with RESULT_OK. PhoneContactListFragment shows the list with
 * PhoneContactAdapter. Tapping a row either returns at once or, when "extra_with_name_entered" was
 * set, first asks for confirmation. Search goes through PhoneContactSearchActivity, which the
 * fragment starts from the host activity. That activity's result lands in onActivityResult, which
 * forwards the chosen contact and finishes. The contact list reaches the search screen through the
 * application object, not the intent.
 */
package com.garsadex.pocket.customer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ContactListActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class PhoneContactSelectActivity extends ContactListActivity {

	/**
	 * Filled by parseIntent from "extra_with_name_entered". The fragment uses it to decide whether
	 * to confirm a pick and forwards it to search as "extra_prompt".
	 */
	protected boolean withNameEntered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.applyTransition(PhoneContactSelectActivity.this);
		// The title alert view from the base layout is hidden on this screen.
		findViewById(R.id.title_alert).setVisibility(View.GONE);
		parseIntent();
	}

	@Override
	public void setupTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.add_from_phone_contacts, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.view_title_left:
						finish();
						break;
					default:
						break;
				}
			}
		}, TextView.class, R.string.title_cancel);
	}

	@Override
	public void finish() {
		super.finish();
		// Paired with the applyTransition call in onCreate, so opening and closing use matching
		// transitions.
		ActivityUtils.onActivityFinish(PhoneContactSelectActivity.this);
	}

	@Override
	protected CursorLoaderListFragment createFragment() {
		return new PhoneContactListFragment();
	}

	protected void parseIntent() {
		withNameEntered = getIntent().getBooleanExtra("extra_with_name_entered", false);
	}

	/**
	 * Any request code is accepted. A search that ends without RESULT_OK or data leaves this
	 * screen open for another pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			// The picked contact is re-wrapped in a fresh Intent, so the caller reads the same key
			// whichever path produced it.
			SimpleContact c = (SimpleContact) data.getParcelableExtra("extra_simple_contact_selected");
			Intent result = new Intent();
			result.putExtra("extra_simple_contact_selected", c);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	public static class PhoneContact extends ContactListActivity.SimpleContact {
	}

	public static class PhoneContactAdapter extends ContactListAdapter {

		public PhoneContactAdapter(Context context, List<SimpleContact> contacts) {
			super(context, contacts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates its views into a holder stored as the tag, and
			// a reused row reads that holder back.
			ContactViewHolder holder;
			if (convertView == null) {
				holder = new ContactViewHolder();
				convertView = inflater2.inflate(R.layout.new_item_content_list, parent, false);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
				holder.numberView = (TextView) convertView.findViewById(R.id.tv_number_muti_line);

				holder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.frame_section_container);
				holder.sectionView = (TextView) convertView.findViewById(R.id.txt_sections);
				holder.lineView = (ImageView) convertView.findViewById(R.id.img_line);

				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
				holder.inviteButton.setEnabled(true);
			}

			SimpleContact c = items2.get(position);
			holder.nameView.setText(c.getName());
			// append accumulates, so the number text is cleared first; otherwise a recycled row
			// would keep the previous contact's numbers.
			holder.numberView.setText("");
			holder.inviteButton.setVisibility(View.VISIBLE);

			bindSectionHeader(position, holder.sectionView, holder.sectionContainer);
			bindSectionDivider(position, holder.lineView);

			// Accounts are joined one per line with no trailing newline. Two accounts, "a" and
			// "b", give "a\nb"; no accounts leaves the field empty.
			List<SimpleAccount> accounts = c.getAccounts();
			for (int i = 0; i < accounts.size(); i++) {
				SimpleAccount a = accounts.get(i);
				holder.numberView.append(a.account);
				if (i != accounts.size() - 1) {
					holder.numberView.append("\n");
				}
			}

			// The row ends with the invite button hidden; the VISIBLE set earlier lasts only
			// within this call.
			holder.inviteButton.setVisibility(View.GONE);

			return convertView;
		}
	}

	public static class PhoneContactListFragment extends CursorLoaderListFragment implements AdapterView.OnItemClickListener {

		protected PhoneContactSelectActivity selectActivity;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The cast requires the host to be PhoneContactSelectActivity; any other host throws
			// ClassCastException on attach.
			this.selectActivity = (PhoneContactSelectActivity) activity;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			listView.setOnItemClickListener(this);
		}

		@Override
		protected ContactListAdapter createAdapter() {
			return new PhoneContactAdapter(getActivity(), contacts);
		}

		@Override
		protected int getEmptyMessageRes() {
			return 0;
		}

		@Override
		protected String getSearchHint() {
			// getString needs an attached fragment, so an empty hint is returned before
			// attachment.
			return isAdded() ? getString(R.string.search_by_name_or_pinyin) : "";
		}

		@Override
		protected void openSearch() {
			Intent intent = new Intent(getActivity(), PhoneContactSearchActivity.class);
			// The confirmation flag is forwarded so search asks the same question before replacing
			// a contact.
			intent.putExtra("extra_prompt", selectActivity.withNameEntered);
			MoaApplication.getInstance2().setSimpleContacts(contacts);
			// Started through the activity rather than the fragment, so the result is delivered to
			// PhoneContactSelectActivity.onActivityResult.
			getActivity().startActivityForResult(intent, 1003);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int headerCount = ((ListView) parent).getHeaderViewsCount();
			// Indexes the full contact list after removing header rows; one header and position 1
			// selects element 0.
			final SimpleContact c = contacts.get(position - headerCount);

			final FragmentActivity context = getActivity();
			// Clicks are ignored once the host is gone or finishing, so no dialog or result is
			// attempted on a closing screen.
			if (context != null && !context.isFinishing()) {
				if (selectActivity.withNameEntered) {
					new MoaAlertDialog.Builder(selectActivity).setMessage(selectActivity.getString(R.string.override_current_contact_prompt))
					                                          .setPositiveText(selectActivity.getString(R.string.yes))
					                                          .setNegativeText(selectActivity.getString(R.string.no))
					                                          .setPositiveListener(new View.OnClickListener() {

						                                          @Override
						                                          public void onClick(View view) {
							                                          Intent data = new Intent();
							                                          data.putExtra("extra_simple_contact_selected", c);
							                                          selectActivity.setResult(RESULT_OK, data);
							                                          selectActivity.finish();
						                                          }
					                                          }).show();
				} else {
					// Without the flag the pick returns immediately, with the same key as the
					// confirmed path.
					Intent data = new Intent();
					data.putExtra("extra_simple_contact_selected", c);
					context.setResult(RESULT_OK, data);
					context.finish();
				}
			}

		}

	}

	@Override
	public void onHeaderExpanded() {

	}

	@Override
	public void onHeaderPinned() {

	}

	@Override
	public void onHeaderHidden() {

	}

}
