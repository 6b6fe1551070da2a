/*
 * Reads every file in the app's private crash-log directory and shows their contents in a
 * scrollable TextView under the title bar. Each file's text is wrapped in start and end marker
 * lines. onCreate must call initViews before loadCrashLogs, because loading appends to logView,
 * which initViews looks up. A long press on the text copies everything shown to the clipboard.
 */
package com.garsadex.pockettest.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.ToastUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 崩溃日志界面
 * 
 */
public class CrashLogActivity extends FragmentActivity implements
		ViewProvider, WindowHost {

	private TextView logView;
	private ImageView logoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crash_log);

		initViews();
		loadCrashLogs();
	}

	/**
	 * Files are read in the order listFiles returns them, which is unspecified. A read error on
	 * one file shows a toast naming the exception type, and the loop then goes on to the next
	 * file.
	 */
	private void loadCrashLogs() {
		File logDir = new File(getFilesDir(), StoragePaths.CRASH_LOG_DIR);
		if (logDir != null && logDir.exists()) {
			// listFiles returns null when the path cannot be listed; then nothing is appended and
			// no toast is shown.
			File[] crashLogs = logDir.listFiles();
			if (crashLogs != null) {
				FileInputStream fis = null;
				for (File crashFile : crashLogs) {
					try {
						fis = new FileInputStream(crashFile);
						// Each file is read in chunks of up to 4096 bytes until read returns -1.
						// The count returned by read, not the buffer length, bounds each decoded
						// string, so a final 100-byte chunk appends only 100 bytes.
						byte[] contents = new byte[1024 * 4];
						logView.append("--------crash log--------\n\n");
						int readed = fis.read(contents, 0, contents.length);
						while (readed != -1) {
							String text = new String(contents, 0, readed, "utf-8");
							logView.append(text);
							readed = fis.read(contents, 0, contents.length);
						}
						logView.append("\n\n--------end log--------\n");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						ToastUtils.show(CrashLogActivity.this, "FileNotFoundException");
					} catch (IOException e) {
						e.printStackTrace();
						ToastUtils.show(CrashLogActivity.this, "IOException");
					} finally {
						// Closing in finally releases the stream whether the read finished or
						// threw.
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} else {
			ToastUtils.show(CrashLogActivity.this, "crash dir not found");
		}
	}

	private void initViews() {
		TitleBar.create(this, this, null, this, R.string.crash_log,
				new View.OnClickListener() {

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
				}, ImageButton.class, R.drawable.new_back_btn);

		logoView = (ImageView) findViewById(R.id.logo);
		ImageWorker2 iw = new ImageWorker2(this, true);
		iw.getImageFetcher().setDefaultImage(logoView);

		logView = (TextView) findViewById(R.id.txt_log);
		// ScrollingMovementMethod lets the TextView scroll its own content, so long logs fit
		// without an outer scroll container.
		logView.setMovementMethod(ScrollingMovementMethod.getInstance());
		logView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ClipboardUtils.copy(((TextView) v).getText(), CrashLogActivity.this);
				// Returning false leaves the long click unconsumed, so the view's other long-press
				// handling can still run after the copy.
				return false;
			}
		});
	}

	@Override
	public View getView2(int matchResId) {
		return findViewById(matchResId);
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
