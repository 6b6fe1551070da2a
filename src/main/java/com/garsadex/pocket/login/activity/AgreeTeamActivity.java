/*
 * Shows one of the bundled documents in a WebView, picked by the agree_type intent extra: the
 * terms of service, the privacy statement, or an attendance summary read from local storage.
 * onCreate sets up the window and the WebView. setupContent then reads the intent, sets the title
 * and loads the content. The enter_animate extra decides whether the enter and exit transitions
 * are applied, and the WebViewClient keeps navigation limited to the two asset pages.
 */
package com.garsadex.pocket.login.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.PhoneStatistics;
import com.garsadex.procuratorate.R;

import java.io.File;

/**
 * 协议页面
 * <p/>
 */
public class AgreeTeamActivity extends Activity implements View.OnClickListener, ViewProvider, WindowHost {

	private WebView webView;

	private TitleBar titleBar;

	// 是否需要动画
	private boolean enterAnimate;

	/**
	 * Document selector read from the intent: 1000 is the terms and also the default, 1001 the
	 * privacy statement, 1002 the attendance totals; any other value loads nothing.
	 */
	private int agreeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getWindow() != null) {// 设置窗口背景色
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ededed")));
		}

		setContentView(R.layout.activity_agreen);
		webView = (WebView) findViewById(R.id.webview);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Removes the Java bridge object that the WebView exposes to page script under this
			// name on these platform versions.
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		WebSettings settings = webView.getSettings();
		// 设置默认编码方式
		settings.setDefaultTextEncodingName("gbk");
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);

		// setupContent must run before the enterAnimate check below, because it is what reads
		// enter_animate from the intent; until then the field is still false.
		setupContent();

		if (enterAnimate) {
			ActivityUtils.applyTransition(AgreeTeamActivity.this);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setupContent() {
		// 设置标题栏
		titleBar = TitleBar.create(AgreeTeamActivity.this, this, null, this, R.string.services_item,
				AgreeTeamActivity.this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn),
				TitleBar.LEFT_MARKER);
		enterAnimate = getIntent().getBooleanExtra("enter_animate", false);
		agreeType = getIntent().getIntExtra("agree_type", 1000);
		// 服务协议
		if (agreeType == 1000) {
			titleBar.setCenterTextResource(R.string.services_item);
			webView.loadUrl("file:///android_asset/TermsService.html");
		}
		// 隐私声明
		else if (agreeType == 1001) {
			titleBar.setCenterTextResource(R.string.privacy_statement);
			webView.loadUrl("file:///android_asset/ConfidentialityAgreement.html");
		}
		// 我的考勤总计
		else if (agreeType == 1002) {
			titleBar.setCenterTextResource(R.string.attendance_all);
			// The summary is shown only when statist.json exists in the data directory, otherwise
			// the page stays blank; its text is loaded directly as UTF-8 HTML rather than through
			// a URL.
			String url = StoragePaths.dataDir + File.separator + "statist.json";
			if (new File(url).exists()) {
				String content = PhoneStatistics.readStatFile(AgreeTeamActivity.this);
				webView.loadData(content, "text/html; charset=UTF-8", null);
			}
		}

		webView.setWebViewClient(new WebViewClient() {
			// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true,
			// 不接管则返回false
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
					if (url.equals("file:///android_asset/TermsService.html")) {
						titleBar.setCenterTextResource(R.string.services_item);
						webView.loadUrl("file:///android_asset/TermsService.html");
					} else if (url.equals("file:///android_asset/ConfidentialityAgreement.html")) {
						titleBar.setCenterTextResource(R.string.privacy_statement);
						webView.loadUrl("file:///android_asset/ConfidentialityAgreement.html");
					}
				}
				// Returning true for every URL means the WebView never follows a link by itself:
				// only the two asset pages are reloaded here, with the title switched to match,
				// and any other link is ignored.
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_title_left) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The exit transition is applied only when the screen was opened with enter_animate,
		// matching the enter transition.
		if (enterAnimate) {
			ActivityUtils.onActivityFinish(AgreeTeamActivity.this);
		}
	}

	@Override
	public View getView2(int id) {
		return findViewById(id);
	}

	@Override
	public Window getWindow2() {
		return getWindow();
	}

	@Override
	public WindowManager getWindowManager2() {
		return getWindowManager();
	}
}
