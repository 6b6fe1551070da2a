/*
 * Edits the home address of a Contact passed in under the "contact" extra and returns it. Saving
 * requires a network, and the address must be non-empty and at least 5 characters. saveAddress
 * changes the contact and sends an update to the server. It then updates the cached current user
 * when they match, returns the contact as RESULT_OK and finishes. It does not wait for the
 * server's reply. The reply only raises the contact's version and records the refresh time.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 家庭住址
 * 
 */
public class AddressSetting extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Comes from the launching intent; it is changed in place by saveAddress and sent back as the
	 * result.
	 */
	private Contact contact;
	private EditText addressInput;
	private ImageView clearButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the email layout, which is why the views are looked up by mail_txt and
		// clean_mail.
		setContentView(R.layout.activity_email);
		initViews();
		// The 200 ms delay lets the window be laid out before the keyboard is asked to show for
		// the input.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				KeyboardUtils.showKeyboard(AddressSetting.this, addressInput);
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
		// Hides the keyboard so it does not stay open over the previous screen.
		KeyboardUtils.hideKeyboard(this);
	}

	private void initViews() {
		// Cancel on the left closes the screen; Finish on the right saves, and both arrive in
		// onClick.
		TitleBar.create(this, this, this, this, R.string.address_title, this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

		clearButton = (ImageView) findViewById(R.id.clean_mail);
		addressInput = (EditText) findViewById(R.id.mail_txt);
		addressInput.setHint(R.string.enter_address_title);
		clearButton.setOnClickListener(this);

		Intent enterInet = getIntent();
		// The launching intent must carry a Contact under "contact"; getAddress is called on it
		// right away.
		contact = enterInet.getParcelableExtra("contact");
		String address = contact.getAddress();
		if (!TextUtils.isEmpty(address)) {
			addressInput.setText(address);
			// Puts the cursor at the end of the existing text so the user can keep typing.
			addressInput.setSelection(address.length());
			clearButton.setVisibility(View.VISIBLE);
		}

		addressInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear button only while there is text, including after the clear
				// button itself empties the field.
				if (TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right: {
			// The network check comes first, so an offline user gets the no-network toast even if
			// the input is also invalid.
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.error_no_net);
				break;
			}
			String address = addressInput.getText().toString();
			if (validateAddress(address)) {
				saveAddress(address);
			}
			break;
		}
		case R.id.clean_mail:
			addressInput.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * 校验合法性
	 */
	private boolean validateAddress(String address) {
		// Empty input gets a different prompt depending on whether the contact is the current user
		// or someone else.
		if (TextUtils.isEmpty(address)) {
			if (contact.getServerId() == MoaApplication.getInstance2().getCurrentUserId()) {
				showCenterToastById(R.string.enter_address_alert);
			} else {
				showCenterToastById(R.string.enter_address_member_alert);
			}
		} else if (address.length() < 5) {
			showCenterToastById(R.string.mail_limint);
		} else {
			return true;
		}

		return false;
	}

	public void saveAddress(String address) {//修改家庭住址
        try {
            // The contact is changed before the request, so the change is both sent and returned
            // to the caller even if the request fails.
            contact.setAddress(address);
            // The control object marks address as the field being updated.
            PB_PersonContral contal = new PersonContralBuilder().buildBasicContral(RequestScope.PART);
            contal.address = true;

            ContactNet.updateContact(contact, contal ,new Callback(){
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if(!info.error){
                        List<T> list = info.dataList;
                        // Only a reply with exactly one result is used to update the version.
                        if(list != null && list.size() == 1){
                            ContactNetResult contactNetResult = (ContactNetResult) list.get(0);
                            if(contactNetResult != null){
                                int version = contactNetResult.version;
                                // Keeps the higher version: a local version 5 and a server version
                                // 7 leaves 7, while a server version 4 leaves 5.
                                if(version > contact.version){
                                    contact.version = version;
                                }
                            }
                        }

                        DataRefreshService.setAppStartTime(System.currentTimeMillis());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs right after the request is issued, without waiting for its callback, so the cached
        // current contact shows the new address at once.
        Contact selfContact = MoaApplication.getInstance2().getCurrentContact();
        if(selfContact != null && contact.getServerId() == selfContact.getServerId()){
            selfContact.setAddress(address);
        }
        // Returns the changed contact under the same "contact" key it arrived with.
        Intent i = new Intent();
        i.putExtra("contact", contact);
        setResult(Activity.RESULT_OK, i);
		finish();
    }   // end saveAddress

}
