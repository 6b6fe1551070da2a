/*
 * Shows a scanned code that arrives in the intent extra "CODE_RESULT" on a fixed scrolling page,
 * with pull-to-refresh and scroll loading turned off. Views are looked up in onResume2 and filled
 * in onLoadFinished2. The base class must therefore call onResume2 first, or dataText is still
 * null when the text is set.
 */
package com.garsadex.pocket.login.activity;

import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

public class BarCodeUnIdentifiedDataActivity extends BaseScrollActivity {

	TextView hintText;
	TextView dataText;

	@Override
	protected String getLoggingTag() {
		return BarCodeUnIdentifiedDataActivity.class.getName();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_barcode_unknow_msg_layout;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.barcode_scan_tip);
	}

	@Override
	public void onResume2() {
		super.onResume2();
		dataText = (TextView) findViewById(R.id.data_text);
		hintText = (TextView) findViewById(R.id.msg_hint_txt);
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		// The extra is read again on each load, so the text always reflects the intent that
		// started the activity.
		String data = getIntent().getStringExtra("CODE_RESULT");
		// A missing extra is shown as blank text instead of passing null to setText.
		if (data == null) {
			data = "";
		}
		dataText.setText(data);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn,TitleBar.LEFT_MARKER };
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	@Override
	protected boolean isScrollLoadEnabled() {
		return false;
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(R.color.color_barcode_data_bg);
	}

	@Override
	protected boolean isFillViewport() {
		return true;
	}
}
