/*
 * Debug menu whose rows come from the string array R.array.strs_log. Tapping a row opens another
 * debug screen, runs TestRunner on a background thread, or toggles one of the public static
 * location-test switches. Those static fields belong to the class rather than an instance, so
 * their values outlive this screen. onActivityResult takes a location-choice result returned with
 * request code 61697 and shows the chosen point in a toast.
 */
package com.garsadex.pockettest.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garsadex.pocket.test.TestRunner;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.procuratorate.R;

public class LogNavigationActivity extends FragmentActivity implements
	ViewProvider, WindowHost {

	ListView listView = null;
	String[] logItems = null;
	/**
	 * Set only in onActivityResult; null until a matching result arrives.
	 */
	private LocationPointInfo chosenLocation;
	// 定位测试使用的开关

	public static double latitude = -1;
	public static double longitude = -1;

	public static String debugTag;
	public static boolean unsafeErrorMode = false;
	public static boolean fallbackLocationMode = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with this request code is handled. data is used without a null
		// check, so such a result must carry an Intent with "extra_choose_location".
		if (requestCode == 61697
				&& resultCode == Activity.RESULT_OK) {
			chosenLocation = data
					.getParcelableExtra("extra_choose_location");
			Toast.makeText(LogNavigationActivity.this,
					chosenLocation.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);

		// include the title bar.
		getLayoutInflater().inflate(R.layout.title_container, root, true);

		// the list view that holds the menu entries. 
		listView = new ListView(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		root.addView(listView, lParams);
		
		// The content view is set before TitleBar.create so the title views inflated above can be
		// found through getView2.
		setContentView(root);	
		
		// initialize the title bar.
		TitleBar.create(this, this, null, this, R.string.debug_log, backClickListener, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		
		// load the menu entries from resources and fill them into the list.
		logItems = this.getResources().getStringArray(R.array.strs_log);
		// The adapter shows logItems in array order, so a list position equals the array index
		// that onItemClick uses to pick an action.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logItems);
		listView.setAdapter(adapter);
		//  设置item的监听
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * As a field initializer, this listener exists at construction, before onCreate registers it
	 * on the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row must be a TextView whose text equals logItems[position]; this ties the
			// tapped row to the array entry before any action runs. Positions without a branch,
			// such as 4, do nothing.
			if (view!= null && view instanceof TextView) {
				String str = ((TextView) view).getText().toString();
				if (logItems != null && position < logItems.length) {
					if (logItems[position].equals(str)) {
						if (position == 0) {
							startActivity(new Intent(LogNavigationActivity.this, NetLogActivity.class));
						} else if (position == 1) {
							startActivity(new Intent(LogNavigationActivity.this, ConnectActivity.class));
						} else if (position == 2) {
						} else if (position == 3) {
							startActivity(new Intent(LogNavigationActivity.this, CrashLogActivity.class));
						} else if (position == 5) {

                            // TestRunner.run executes on a new thread to keep the UI thread free.
                            // The success toast is posted back with runOnUiThread, because toasts
                            // are shown from the UI thread.
                            Thread td = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    TestRunner.run();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(LogNavigationActivity.this,"操作成功",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            };
                            td.start();

						} else if (position == 6) {
						} else if (position == 7) {
							startActivity(new Intent(LogNavigationActivity.this, TestComChooserActivity.class));
						} else if (position == 8) {
							// 模拟高德定位不可逆错误
							if ("YES".equals("YES")
									&& AppLogger.isDebug()) {
								// Each tap flips unsafeErrorMode, and the toast announces the new
								// state. The switch is only touched when AppLogger.isDebug() is
								// true; otherwise it is left unchanged, and a toast says the
								// option is not open in the release build.
								if (unsafeErrorMode) {
									unsafeErrorMode = false;
									Toast.makeText(
											LogNavigationActivity.this,
											"关闭不可逆错误测试模式，高德定位恢复正常",
											Toast.LENGTH_SHORT).show();
								} else {
                                    unsafeErrorMode = true;
									Toast.makeText(
											LogNavigationActivity.this,
											"启动不可逆错误测试模式，高德定位固定返回不可逆错误",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(LogNavigationActivity.this,
										"正式版不开放使用", Toast.LENGTH_SHORT).show();
							}
                        } else if (position == 9) {
							// 切换腾讯定位预备方案
							if ("YES".equals("YES")
									&& AppLogger.isDebug()) {
								// Same toggle pattern for fallbackLocationMode: it flips only when
								// AppLogger.isDebug() is true, and otherwise it is left unchanged
								// with the release-build toast.
								if (fallbackLocationMode) {
									fallbackLocationMode = false;
									Toast.makeText(
											LogNavigationActivity.this,
											"启动腾讯定位预备方案", Toast.LENGTH_SHORT)
											.show();
								} else {
									fallbackLocationMode = true;
									Toast.makeText(
											LogNavigationActivity.this,
											"关闭腾讯定位预备方案", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								Toast.makeText(LogNavigationActivity.this,
										"正式版不开放使用", Toast.LENGTH_SHORT).show();
							}
                        } else if (position == 10) {
							startActivity(new Intent(LogNavigationActivity.this, TestLocationActivity.class));
                        }
					}
				}
			}
		}
	};
	
	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the left title view, created as an ImageButton with the back drawable, closes
			// the screen.
			case R.id.view_title_left :
				finish();
				break;
			
			default :
			}
		}
	};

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
