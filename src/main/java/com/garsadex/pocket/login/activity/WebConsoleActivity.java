/*
 * Shows a web-console notice whose title, message, link visibility and button text come from
 * intent extras. The button opens BarCodeLoginActivity with the web-control flag and closes this
 * screen, and the title's left button closes it too. A one-time layout listener sizes a spacer and
 * the button container from the screen height once the picture has been measured.
 */
package com.garsadex.pocket.login.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

/**
 * web端控制信息界面
 */
public class WebConsoleActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private Button startScanButton;
	private TextView messageView;
	private TextView linkView;
	private RelativeLayout buttonContainer;
	private ImageView loginPicture;
	/** 用于将按钮保持在一个固定的位置 */
	private View placeHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_console_manage);
		titleBar = TitleBar.create(this, this, this, this, R.string.login_bg_web, this, ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);
		startScanButton = (Button) findViewById(R.id.btn_start_scanning);
		messageView = (TextView) findViewById(R.id.console_msg);
		linkView = (TextView) findViewById(R.id.link_name);
		startScanButton.setOnClickListener(this);
		buttonContainer = (RelativeLayout) findViewById(R.id.rl_btn_container);
		placeHolder = findViewById(R.id.v_place_holder);
		loginPicture = (ImageView) findViewById(R.id.image_web_login_picture);
		ViewTreeObserver vto = loginPicture.getViewTreeObserver();
		// Runs after the first layout, when the picture's height is known. It removes itself first
		// so the sizing happens once, using the older method name below API 16.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					loginPicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					loginPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				int pictureHeight = loginPicture.getHeight();
				int titleHeight = getResources().getDimensionPixelSize(R.dimen.title_common_height);
				int statusBarHegiht = TitleBar.getStatusBarHeight(WebConsoleActivity.this);
				Log.e("test", "statusBarHeight = " + statusBarHegiht);
				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) placeHolder.getLayoutParams();
				// Spacer, title and half the picture add up to 30% of the height below the status
				// bar. Example: screen 1920, status bar 60, picture 400, title 120 gives 558 - 200
				// - 120 = 238 px, and the button container gets 558 px.
				layoutParams.height = (int) ((screenHeight - statusBarHegiht) * 0.3 - (float) pictureHeight / 2 - titleHeight);
				placeHolder.setLayoutParams(layoutParams);

				LinearLayout.LayoutParams btnContainerLayoutParams = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
				btnContainerLayoutParams.height = (int) ((screenHeight - statusBarHegiht) * 0.3);
				buttonContainer.setLayoutParams(btnContainerLayoutParams);
			}
		});
		showIntentContent();
	}

	private void showIntentContent() {
		// A missing or empty "console_title" clears the title.
		String content = getIntent().getStringExtra("console_title");
		if (!TextUtils.isEmpty(content)) {
			titleBar.setCenterTextValue(content);
		} else {
			// Without a "console_title" value the title is cleared.
			titleBar.setCenterTextValue("");
		}
		// Without "console_msg", the layout's own message text stays.
		content = getIntent().getStringExtra("console_msg");
		if (!TextUtils.isEmpty(content)) {
			messageView.setText(content);
		}
		// The link is shown by default when the extra is absent.
		boolean visible = getIntent().getBooleanExtra("console_link", true);
		linkView.setVisibility(visible ? View.VISIBLE : View.GONE);
		content = getIntent().getStringExtra("console_btn");
		if (!TextUtils.isEmpty(content)) {
			startScanButton.setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left button closes the screen.
		case R.id.view_title_left:
			finish();
			break;
		case R.id.btn_start_scanning:
			Intent intent = new Intent(this, BarCodeLoginActivity.class);
			intent.putExtra("extra_web_contral", true);
			startActivity(intent);
			// Finishing means back from the scanner does not return here.
			finish();
			break;
		default:
			break;
		}
	}
}
