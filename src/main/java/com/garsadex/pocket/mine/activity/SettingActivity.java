/*
 * Shows the settings menu, routing each row's click to the screen it opens, and offers an app
 * update and logout. onCreate wires all views in initViews before checkNewVersion, because the
 * update callback changes the version views. The visibility of newVersionButton doubles as the
 * flag that an update exists: checkNewVersion sets it, and a tap on the version row starts the
 * update only while it is visible. onResume shows the organ type row only to admins when the
 * feature flag is on. Logout is confirmed in a dialog, then runs on a background thread behind a
 * blocking loading dialog before returning to login.
 */
package com.garsadex.pocket.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.notify.activity.MyFavoriteActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.update.check.AppVersionUpdater;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.update.AppUpdateHandler;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workattendance.activity.SettingAPPActivity;
import com.garsadex.procuratorate.R;

public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextImageNormalForm commonSettingItem;
	private TextImageNormalForm changePwdItem;
	private TextImageNormalForm appSettingItem;
	private TextImageNormalForm newsNotifyItem;
	private RelativeLayout aboutLayout;
	private Button logoutButton;

	private View versionLayout;
	private View versionArrow;
	private Button newVersionButton;
	private View newestVersionView;

	/**
	 * Hidden by onResume unless the current contact is an admin and AppConstants2.SHOW_ORGAN_TYPE
	 * is on; it gets its click listener only in that case.
	 */
	private TextImageNormalForm organTypeItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ui);

		initViews();
		checkNewVersion();
	}

	public void initViews() {
		TitleBar.create(this, this, this, this, R.string.setting_common,
				this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER);
		commonSettingItem = (TextImageNormalForm) findViewById(R.id.setting_common);
		changePwdItem = (TextImageNormalForm) findViewById(R.id.setting_change_pwd);
		appSettingItem = (TextImageNormalForm) findViewById(R.id.setting_app);
		newsNotifyItem = (TextImageNormalForm) findViewById(R.id.setting_news_notify);
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_about);
		logoutButton = (Button) findViewById(R.id.btn_logout);

		commonSettingItem.setOnClickListener(this);
		changePwdItem.setOnClickListener(this);
		appSettingItem.setOnClickListener(this);
		newsNotifyItem.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);

		versionLayout = findViewById(R.id.version_layout);
		versionArrow = findViewById(R.id.version_arrow);
		newVersionButton = (Button) findViewById(R.id.new_version);
		newestVersionView = findViewById(R.id.newest_version);
		versionLayout.setOnClickListener(this);
		newVersionButton.setOnClickListener(this);

		organTypeItem = (TextImageNormalForm) findViewById(R.id.setting_organ_type);

		findViewById(R.id.setting_favorite).setOnClickListener(this);
		// The favorites row stays wired to onClick but is hidden, so its case runs only if the row
		// is made visible again.
		findViewById(R.id.setting_favorite).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.btn_logout:
			showLogoutDialog();
			break;
		case R.id.setting_change_pwd:
			startActivity(new Intent(this, AccountSettingActivity.class));
			break;
		case R.id.setting_organ_type:
			startActivity(new Intent(this, DomainTypeActivity.class));
			break;
		case R.id.setting_news_notify:
			startActivity(new Intent(this, MsgNotifyActivity.class));
			break;
		case R.id.setting_common:
			startActivity(new Intent(this, CommonSettingActivity.class));
			break;
		case R.id.setting_favorite:
			startActivity(new Intent(this, MyFavoriteActivity.class));
			break;
		case R.id.setting_app:
			startActivity(new Intent(this, SettingAPPActivity.class));
			break;
		case R.id.version_layout:
			// A tap on the row starts the update only after checkNewVersion has shown the
			// new-version button; otherwise it does nothing.
			if (newVersionButton.getVisibility() == View.VISIBLE) {
				// Both entry points stay disabled until the update handler's dismiss listener
				// runs, so repeated taps cannot start a second handler.
				newVersionButton.setEnabled(false);
				versionLayout.setEnabled(false);
				new AppUpdateHandler(this, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						newVersionButton.setEnabled(true);
						versionLayout.setEnabled(true);
					}
				}).start();
			}
			break;
		case R.id.new_version:
			// Same flow as the row click, but without the visibility check, since a hidden button
			// receives no clicks.
			newVersionButton.setEnabled(false);
			versionLayout.setEnabled(false);
			new AppUpdateHandler(this, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					newVersionButton.setEnabled(true);
					versionLayout.setEnabled(true);
				}
			}).start();
			break;
		case R.id.setting_about:
			startActivity(new Intent(this, SettingAboutActivity.class));
			break;
		default:
			AppLogger.info("SettingActivity", "illeage arguments view id");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume rather than once in onCreate, so the row and its value reflect
		// changes made in screens opened from here, such as DomainTypeActivity. A null contact
		// only logs and leaves the row as it was.
		Contact contact = MoaApplication.getInstance2().getCurrentContact();
		if (contact != null) {
			if (AppConstants2.SHOW_ORGAN_TYPE && PidType.ADMIN == contact.pidType) {
				organTypeItem.setVisibility(View.VISIBLE);
				organTypeItem.setOnClickListener(this);
				organTypeItem.setValue(DomainService.getDomainType());
			} else {
				organTypeItem.setVisibility(View.GONE);
			}
		} else {
			AppLogger.info("SettingActivity", "contactis empty");
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void checkNewVersion() {
		AppVersionUpdater.requestUpdateCached(this, new Callback() {
			@Override
			public <T> void deliver(final CallbackInfo<T> resp) {
				// On an error only a log line is written, and the version views keep the state the
				// layout gave them.
				if (!resp.error) {
					// The callback may arrive on a worker thread, so all view changes go through
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (resp.dataList != null) {
								// The first element is treated as the latest version name; when it
								// is non-empty and isNewerVersion(host, latest) returns true, the
								// update button and arrow show, otherwise the newest-version label
								// shows.
								String lastVersion = (String) resp.dataList.get(0);
								String hostVersion = ActivityUtils.getVersionName(MoaApplication.getInstance2());
								if (!TextUtils.isEmpty(lastVersion) && ActivityUtils.isNewerVersion(hostVersion, lastVersion)) {
									newVersionButton.setVisibility(View.VISIBLE);
									versionArrow.setVisibility(View.VISIBLE);
									newestVersionView.setVisibility(View.GONE);
								} else {
									newVersionButton.setVisibility(View.GONE);
									versionArrow.setVisibility(View.GONE);
									newestVersionView.setVisibility(View.VISIBLE);
								}
							} else {
								// A missing list is treated the same as being up to date.
								newVersionButton.setVisibility(View.GONE);
								versionArrow.setVisibility(View.GONE);
								newestVersionView.setVisibility(View.VISIBLE);
							}
						}
					});
				} else {
					AppLogger.info("SettingActivity", "loadFromNet:  Failed load from net");
				}
			}
		});
	}

	private void showLogoutDialog() {
		String content = getString(R.string.logout_hint);
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(content);
		dialog.setTitle("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppLogger.info("SettingActivity", "start logout");
				// The blocking loading dialog stays up while logout runs on a new thread; ret is
				// never checked, so success and failure both dismiss it and call
				// redirectToLoginNewTask.
				final LoadingDialog loadingDialog = LoadingDialog.showBlockingRes(SettingActivity.this, R.string.logouting);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						new LoginUtils().logout(new Callback() {
							@Override
							public <T> void deliver(CallbackInfo<T> ret) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The activity may be finishing by the time logout
										// answers, so the dialog is dismissed only while the
										// activity is alive and the dialog is still showing.
										if (!isFinishing() && loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										new LoginUtils().redirectToLoginNewTask();
									}
								});
							}
						});
					}
				});
				t.start();
			}
		});
		// Showing a dialog for a destroyed activity fails with a window error, so the dialog is
		// shown only while the activity is not destroyed.
		if (!isActivityDestroyed()) {
			dialog.show();
		}
	}
}
