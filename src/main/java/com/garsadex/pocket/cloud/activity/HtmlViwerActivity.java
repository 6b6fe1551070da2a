/*
 * Shows a single downloaded or cached file in a web view with network loads and JavaScript turned
 * off. parseIntentExtras builds a FilePresenter from the annex and cloud line in the intent, and
 * refreshData opens the pattern or normal cache file or starts a download. The presenter reports
 * back through the FileView callbacks, and onDownloadFinished opens the downloaded file. Files are
 * loaded through the FileContentProvider URI prefix, with GBK as the default text encoding and
 * utf-8 for names ending in "xml".
 */
package com.garsadex.pocket.cloud.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.activity.presenter.FileContentProvider;
import com.garsadex.pocket.cloud.activity.presenter.FilePresenter;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.webapp.LightAppWebView;
import com.garsadex.procuratorate.R;

import java.io.File;

public class HtmlViwerActivity extends BaseActivity implements FilePresenter.FileView {

	/**
	 * Both views are looked up in onResume2, so callbacks and onDestroy assume it has run.
	 */
	LightAppWebView webView;
	ProgressBar progressBar;
	FilePresenter presenter;

	@Override
	public void onShowLoading() {
		super.onShowLoading();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER };
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// The presenter is created here, before refreshData and the download callbacks use it; the
		// extras are read under "annex_data" and "cloud_data".
		AnnexViewItemVo annex = intent.getParcelableExtra("annex_data");
		presenter = new FilePresenter(this);
		presenter.setView(this);
		presenter.setAnnex(annex);

		CloudLineVo cloud = (CloudLineVo) intent.getParcelableExtra("cloud_data");
		presenter.setCloudLine(cloud);
		return super.parseIntentExtras(intent);
	}

	@Override
	protected String getLoggingTag() {
		return null;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.activity_text;
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		File cache = null;
		// The pattern flag from the intent, together with the cloud line, decides which cache file
		// is read. downloadFile makes the same choice for the download.
		if (CloudConfigPresenter.isPatternMode(getIntent().getBooleanExtra("EXTRA_PATTERN", false),
				presenter.getCloudLine())) {
			cache = presenter.getPatternCacheFile();
		} else {
			cache = presenter.getCacheFile();
		}
		// Without a cached file, a download is started and the file is shown when it finishes.
		if (cache != null && cache.exists()) {
			openFile(cache);
		} else {
			downloadFile();
		}
	}

	@Override
	public void onResume2() {
		super.onResume2();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (LightAppWebView) findViewById(R.id.text_web_view);
		// Reapplied on every resume, which also sets the encoding back to GBK after openFile
		// switched it to utf-8.
		WebSettings set = webView.getSettings();
		set.setUseWideViewPort(false);
		set.setSaveFormData(false);
		set.setBlockNetworkLoads(true);
		set.setJavaScriptEnabled(false);
		set.setSupportZoom(false);
		set.setDefaultTextEncodingName("GBK");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
		presenter.release();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The web view saves its state into the same Bundle the base class uses.
		webView.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onRetryClicked() {
		super.onRetryClicked();
		// Retry always downloads again rather than checking the cache.
		downloadFile();
	}

	@Override
	public void onDownloadStart() {
		// The base progress view is hidden while this bar tracks the download; a failure shows the
		// base view again and toasts the message.
		setProgressVisible(false);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownloadPaused() {
	}

	@Override
	public void onDownloadFinished() {
		setProgressVisible(false);
		progressBar.setVisibility(View.GONE);
		File file = presenter.getDownloadedFile();
		if (file != null && file.exists()) {
			openFile(file);
		} else {
			AppLogger.info("HtmlViwerActivity", "file = " + (file == null ? "null" : file.toString()));
		}
	}

	@Override
	public void onDownloadFailed(String val) {
		progressBar.setVisibility(View.GONE);
		setProgressVisible(true);
		showToast(val);
	}

	@Override
	public void onDownloadCancelled() {
	}

	@Override
	public void onProgress(int current, long total, long updated) {
		// Only the current value reaches the bar.
		progressBar.setProgress(current);
	}

	@Override
	public String convertName(String data) {
		return data;
	}

	protected void openFile(File file) {
		Uri uri = Uri.fromFile(file);
		// Uri.fromFile encodes the path, so "/data/x/a b.html" is loaded as the prefix plus
		// "/data/x/a%20b.html".
		String url = FileContentProvider.CONTENT_URI_PREFIX + uri.getEncodedPath();
		// xml文件按utf-8解码
		if (file.getName().endsWith("xml")) {
			webView.getSettings().setDefaultTextEncodingName("utf-8");
		}
		webView.loadUrl(url);
		titleBar.setCenterTextValue(presenter.getFileVo().name);
	}

	/**
	 * Uses the same pattern check as refreshData, so the download goes to the cache file that
	 * refreshData reads.
	 */
	protected void downloadFile() {
		if (!CloudConfigPresenter.isPatternMode(getIntent().getBooleanExtra("EXTRA_PATTERN",
				false), presenter.getCloudLine())) {
			presenter.download();
		} else {
			presenter.downloadPattern();
		}
	}
}
