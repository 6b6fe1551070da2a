/*
 * Screen for entering an emergency contact's name and phone. It is prefilled from the
 * "emergency_name" and "emergency_phone" extras and returns the values under the same keys. Each
 * field gets a ClearButtonWatcher bound to its own clear icon. Finish requires a network and valid
 * input, and then hands the trimmed values back as RESULT_OK data instead of sending them
 * anywhere.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.login.activity.ClearButtonWatcher;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class EmergencyContactActivity extends BaseFragmentActivity implements View.OnClickListener{

	private EditText phoneEdit;
	private EditText nameEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_emergency);
		
		initViews();
		
		fillFromIntent();
	}
	
	private void initViews(){
		TitleBar.create(this, this, this, this, R.string.emergency_contact,
				this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
		phoneEdit = (EditText) findViewById(R.id.emergency_phone_content);
		nameEdit = (EditText) findViewById(R.id.emergency_name_content);
		// Each watcher pairs a field with its clear icon by view id, so the layout must contain
		// clean_phone and clean_name.
		phoneEdit.addTextChangedListener(new ClearButtonWatcher(phoneEdit, (ImageView) findViewById(R.id.clean_phone)));
		nameEdit.addTextChangedListener(new ClearButtonWatcher(nameEdit, (ImageView) findViewById(R.id.clean_name)));
	}
	
	/**
	 * Missing or empty extras leave the matching field as the layout defines it.
	 */
	private void fillFromIntent(){
		String name = getIntent().getStringExtra("emergency_name");
		if (!TextUtils.isEmpty(name)) {
			nameEdit.setText(name);
			// Places the cursor after the prefilled text. Any exception from setSelection is
			// swallowed, and the text stays in place.
			try {
				nameEdit.setSelection(name.length());
			} catch (Exception e) {}
		}
		String phone = getIntent().getStringExtra("emergency_phone");
		if (!TextUtils.isEmpty(phone)) {
			phoneEdit.setText(phone);
			try {
				phoneEdit.setSelection(phone.length());
			} catch (Exception e) {}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			// Finishing is blocked without a network even though the values are only returned to
			// the caller.
			if (!NetChangeReciver.isNetworkAvailable()) {
				showCenterToastById(R.string.error_no_net);
				return;
			}
			if (validateInput()) {
				// The values are trimmed again here, so the result matches what validateInput
				// checked.
				final String name = nameEdit.getText().toString().trim();
				final String phone = phoneEdit.getText().toString().trim();
				Intent data = new Intent();
				data.putExtra("emergency_name", name);
				data.putExtra("emergency_phone", phone);
				setResult(RESULT_OK,data);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * All checks use trimmed text. A name shorter than two characters, such as "A" or " B ", is
	 * refused. The phone only has to be non-empty, and its format is not checked.
	 */
	private boolean validateInput(){
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showCenterToastById(R.string.enter_contact_tip);
			return false;
		}
		if (name.length() < 2) {
			showCenterToastById(R.string.emergency_contact_less);
			return false;
		}
		
		String phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showCenterToastById(R.string.validate_input_cellphone);
			return false;
		}
		return true;
	}

}
