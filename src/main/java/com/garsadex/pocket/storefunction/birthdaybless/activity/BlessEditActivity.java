/*
 * Edits one blessing text and returns it to the caller. parseIntentExtras reads the "id" extra: a
 * negative id means add, otherwise edit. Finish returns RESULT_OK with the trimmed content and
 * OPTION 1 for add, or OPTION 2 plus the id for edit. Blank text is refused with a toast. Cancel
 * and back close at once unless the text was changed and is not empty, in which case a yes/no
 * dialog confirms first. The text and flags are saved across recreation.
 */
package com.garsadex.pocket.storefunction.birthdaybless.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.procuratorate.R;

public class BlessEditActivity extends BaseActivity {
	EditText contentEdit;

	/**
	 * Set to true by the text watcher on any edit made after the watcher is attached.
	 */
	boolean isChanged = false;
	boolean isEdit;
	/**
	 * Stays -1 for a new blessing. Otherwise it is the id sent back with OPTION 2.
	 */
	int blessId = -1;
	/** Set in onShowLoading: this screen has nothing to load. */
	boolean skipLoading;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (null != outState) {
			// Reads contentEdit, which is assigned in onResume2.
			outState.putString("CONTENT", contentEdit.getText().toString());
			outState.putBoolean("IS_EDIT", isEdit);
			outState.putBoolean("IS_CHANGED", isChanged);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			contentEdit.setText(savedInstanceState.getString("CONTENT", ""));
			isChanged = savedInstanceState.getBoolean("IS_CHANGED");
			isEdit = savedInstanceState.getBoolean("IS_EDIT");
		}
	}

	@Override
	public void onShowLoading() {
		super.onShowLoading();

		skipLoading = true;
	}

	@Override
	public void onResume2() {
		super.onResume2();

		contentEdit = (EditText) findViewById(R.id.contentEditText);

		TextView topView = (TextView) findViewById(R.id.textViewHeadline);
		topView.setText(R.string.bless_edit_top_tip);

		String contentStr = getIntent().getStringExtra("content");
		// The incoming text is set before the watcher is added, so filling it in does not count as
		// a change.
		contentEdit.setText(contentStr);
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isChanged = true;
			}
		});
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		blessId = intent.getIntExtra("id", -1);
		intent.getStringExtra("content");

		// For example, id 3 opens edit mode and id -1 (or a missing extra) opens add mode.
		if (blessId < 0) {
			isEdit = false;
		} else {
			isEdit = true;
		}

		return intent;
	}

	@Override
	protected String getLoggingTag() {
		return "BlessEditActivity";
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_bless_edit;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.bless_edit_title);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish };
	}

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();

		// The text is trimmed before the check, so input of only spaces is refused like empty
		// input.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToast(R.string.bless_edit_null_warnning);
		} else {
			Intent resultIntent = new Intent();

			// Edit results carry the id so the list screen can call editBless. Add results carry
			// only the content.
			if (isEdit) {
				resultIntent.putExtra("id", blessId);
				resultIntent.putExtra("content", content);
				resultIntent.putExtra("OPTION", 2);

			} else {
				resultIntent.putExtra("content", content);
				resultIntent.putExtra("OPTION", 1);
			}

			setResult(Activity.RESULT_OK, resultIntent);

			finish();
		}
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	protected void onLeftButtonClick() {
		confirmExit();
	}

	private MoaAlertDialog alertDialog;

	/**
	 * 退出该界面
	 */
	public void confirmExit() {
		// The screen closes without asking if nothing was typed since it opened or the field is
		// empty. This check uses the untrimmed text.
		if (!isChanged || TextUtils.isEmpty(contentEdit.getText().toString())) {
			finish();
		} else {
			String textStr = null;
			// The dialog message depends on the mode: the edit-cancel prompt or the add-exit
			// warning.
			if (isEdit) {
				textStr = getString(R.string.bless_edit_cancle_pormot);
			} else {
				textStr = getString(R.string.bless_add_exit_warning);
			}

			this.alertDialog = new MoaAlertDialog.Builder(this).setNegativeText(getString(R.string.no)).setPositiveText(getString(R.string.yes)).setMessage(textStr).setNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}).setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Yes dismisses the dialog and closes the screen without setting a result.
					alertDialog.dismiss();
					finish();
					alertDialog = null;
				}
			}).create();

			alertDialog.show();
		}
	}
}
