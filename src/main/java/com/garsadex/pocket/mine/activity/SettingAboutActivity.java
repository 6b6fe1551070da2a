/*
 * Shows the about page: a service phone number, two clickable agreement links, a version label
 * placed over the logo, and hidden debug actions reached by repeated taps. onCreate picks the
 * key-value cache key for the phone number before the nested controller is built, because
 * setupViews reads it. setupViews and setupData use fields that loadData assigns, so the
 * controller must run loadData before them. All clicks land in onClick, where the title's right
 * button and the logo share one tap counter. The link spans carry the ids 1000L and 1001L, which
 * onItemAction turns into an agreement screen.
 */
package com.garsadex.pocket.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.BaseActivityController;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.login.activity.AgreeTeamActivity;
import com.garsadex.pocket.login.activity.LoginMenuHelper;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.pocket.protobuf.PB_OprtManGetPublicMsgRsp;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.uin.widget.AutoFitImageView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.DatabaseExporter;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pockettest.activity.LogNavigationActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 关于
 */
public class SettingAboutActivity extends BaseFragmentActivity implements View.OnClickListener, ItemActionListener {
	private TextView versionText;
	private TextView customPhoneText;
	private TextView serviceTypeText;
	private TextView secretInfoText;

	private CheckBox logCheckBox;
	private Button exportDbButton;
	/**
	 * Counts down presses of the debug log button; at zero the log navigation screen opens and the
	 * count goes back to 3. It has no timed reset, so the three presses may be spread over the
	 * page's whole life.
	 */
	private int debugTapsRemaining = 3;
	private int logoTapLimit = 3;
	/**
	 * Shared by the title's right button and the logo container: both decrement it, so a press on
	 * one counts toward the other's limit. Both limits are 3, so whichever limit a reset writes,
	 * counting restarts from the same value.
	 */
	private int tapsRemaining = logoTapLimit;
	private int titleTapLimit = 3;

	/**
	 * Key-value store key for the cached phone numbers; private-cloud and public sessions use
	 * separate keys, so numbers cached under one are never shown under the other.
	 */
	private String phoneCacheKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppSession.isPrivateCloud()) {// 私有云
			phoneCacheKey = "customer_phone_private";
		} else {
			phoneCacheKey = "customer_phone";
		}
		setContentView(R.layout.activity_about);
		new AboutPageHelper(this);
	}

	/**
	 * Controller that fills the page: loadData finds and builds the views, setupViews fills the
	 * phone number and the agreement links, and setupData attaches the click listener.
	 */
	private class AboutPageHelper extends BaseActivityController {

		public AboutPageHelper(Activity activity) {
			super(activity);
		}

		@Override
		public void setupViews(final Activity activity) {
			// Text precedence, lowest to highest: the layout's default, the private-cloud default
			// string, the cached numbers, then the numbers fetched below, which also replace the
			// cache.
			String phoneStr = MoaApplication.getInstance2().getKvStore().getString(phoneCacheKey);
			customPhoneText = (TextView) findViewById(R.id.custom_phone);
			if (AppSession.isPrivateCloud()) {// 私有云
				customPhoneText.setText(R.string.custom_phone_private);
			}

			if (!TextUtils.isEmpty(phoneStr)) {
				customPhoneText.setText(phoneStr);
			}

			String pocketStr = getString(R.string.pocket_service_item);
			SpannableString ss = new SpannableString(pocketStr);
			// The span covers the whole string, so any tap on it counts as a link tap; 1000L tags
			// this link and 1001L the second one, the two values onItemAction matches.
			ss.setSpan(new NoLineClickSpan(SettingAboutActivity.this, pocketStr, 1000L, getResources().getColor(R.color.C324C81)), 0, pocketStr.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			serviceTypeText.append(ss);
			// LinkMovementMethod is what lets the text view pass taps to its click spans; without
			// it the styled text is drawn but tapping it does nothing.
			serviceTypeText.setMovementMethod(LinkMovementMethod.getInstance());

			pocketStr = getString(R.string.secret_protocal);
			ss = new SpannableString(pocketStr);
			ss.setSpan(new NoLineClickSpan(SettingAboutActivity.this, pocketStr, 1001L, getResources().getColor(R.color.C324C81)), 0, pocketStr.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			secretInfoText.append(ss);
			secretInfoText.setMovementMethod(LinkMovementMethod.getInstance());

			OprtProto proto = new OprtProto();
			proto.fetchPublicMessages(new Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> ret) {
					// On an error, a null response or an empty list, nothing changes and the
					// cached or default text stays.
					if (!ret.error) {
						PB_OprtManGetPublicMsgRsp public_msg = (PB_OprtManGetPublicMsgRsp) ret.data;
						if (public_msg != null) {
							List<String> list;
							if (AppSession.isPrivateCloud()) {
								list = public_msg.pri_phones;
							} else {
								list = public_msg.phones;
							}
							if (list != null && list.size() > 0) {
								StringBuilder sb = new StringBuilder("");
								ContactService.appendAll(list, sb);
								// Only a non-empty joined string is cached and shown, so an empty
								// result cannot wipe a good cached number.
								if (!TextUtils.isEmpty(sb)) {
									MoaApplication.getInstance2().getKvStore().putString(phoneCacheKey, sb.toString());
									// The callback may run off the main thread, so the view is
									// updated through runOnUiThread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											customPhoneText.setText(sb);
										}
									});
								}
							}
						}
					}
				}
			});
		}

		@Override
		public void setupListeners(Activity activity) {

		}

		@Override
		public void setupData(Activity activity) {
			// Every view routes to the activity's onClick, which tells them apart by id;
			// versionText is created in code with no id set, so its clicks reach the default
			// branch.
			versionText.setOnClickListener(SettingAboutActivity.this);
			logCheckBox.setOnClickListener(SettingAboutActivity.this);
			exportDbButton.setOnClickListener(SettingAboutActivity.this);
			findViewById(R.id.debugLogBtn).setOnClickListener(SettingAboutActivity.this);
			findViewById(R.id.rl_logo_container).setOnClickListener(SettingAboutActivity.this);
			findViewById(R.id.custom_phone).setOnClickListener(SettingAboutActivity.this);
			findViewById(R.id.show_debug).setOnClickListener(SettingAboutActivity.this);
			findViewById(R.id.custom_help).setOnClickListener(SettingAboutActivity.this);
		}

		@Override
		public void loadData() {
			TitleBar.create(SettingAboutActivity.this, SettingAboutActivity.this, SettingAboutActivity.this, SettingAboutActivity.this, R.string.setting_about,
					SettingAboutActivity.this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER, TextView.class,
					"       ");
			logCheckBox = (CheckBox) activity.findViewById(R.id.log);

			exportDbButton = (Button) activity.findViewById(R.id.export_db);
			serviceTypeText = (TextView) activity.findViewById(R.id.service_type);
			secretInfoText = (TextView) activity.findViewById(R.id.secret_info);

			AutoFitImageView iv = (AutoFitImageView) activity.findViewById(R.id.app_info_img);
			iv.setImageResource(R.drawable.about_background);
			final RelativeLayout rl_logo_container = (RelativeLayout) activity.findViewById(R.id.rl_logo_container);
			versionText = new TextView(activity);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// If the container has not been laid out yet its height is 0, and so is this first
			// margin; the layout listener below recomputes it once real sizes exist.
			int logoHeight = rl_logo_container.getHeight();
			int heightMargin = (int) (getResources().getDimension(R.dimen.setting_about_version_margin_bottom));
			logoHeight = logoHeight > heightMargin ? logoHeight - heightMargin : 0;
			lp.setMargins(0, logoHeight, 0, 0);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			versionText.setText("v3.4.2 Build-118900");
			versionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_12));
			versionText.setTextColor(getResources().getColorStateList(R.color.setting_about_version_text_color));
			rl_logo_container.addView(versionText, lp);
			ViewTreeObserver viewTreeObserver = versionText.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int logoHeight = rl_logo_container.getHeight();
					int heightMargin = (int) (getResources().getDimension(R.dimen.setting_about_version_margin_bottom));
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) versionText.getLayoutParams();
					// Puts the label's top 1.5 bottom margins above the container's bottom: with a
					// height of 400 px and a margin of 40 px, Math.round(60.0) gives 60 and
					// topMargin becomes 340; a container no taller than the margin gives 0.
					logoHeight = logoHeight > heightMargin ? (int) (logoHeight - Math.round(heightMargin * 1.5)) : 0;
					// only a changed margin is set: setting it asks for another layout, which would
					// call this listener again, frame after frame
					if (lp.topMargin != logoHeight) {
						lp.setMargins(0, logoHeight, 0, 0);
						versionText.setLayoutParams(lp);
					}
				}
			});
		}

		@Override
		public void onPostInit() {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.export_db:
			new Thread(new Runnable() {

				@Override
				public void run() {
					DatabaseExporter de = new DatabaseExporter();
					// prepare, export and finish run in that order on a background thread, so the
					// export does not block the UI; the thread keeps running after the page
					// finishes below.
					de.prepare();
					de.export();
					de.finish();
				}

			}).start();
			// falls through: the page is closed after starting the export
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			// Pre-decrement from 3: the first press gives 2 and starts a 3 s reset, the second
			// gives 1, and a third within the window gives 0, opens the function options dialog
			// and restores the limit. The pending reset still fires later and sets the counter to
			// the limit again.
			if (--tapsRemaining == 0) {
				new LoginMenuHelper(this).showFunctionOptionDialog();
				tapsRemaining = titleTapLimit;
			} else if (tapsRemaining == titleTapLimit - 1) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tapsRemaining = titleTapLimit;
					}
				}, 3000L);
			}
			break;
		case R.id.rl_logo_container:
			// Same countdown as the title button, but its reset window is 2 s.
			if (--tapsRemaining == 0) {
				tapsRemaining = logoTapLimit;
				NetChangeReciver.NetworkClass nc = NetChangeReciver.getNetworkClass(this);
				if (NetChangeReciver.NetworkClass.NETWORK_WIFI != nc) {
					if (NetChangeReciver.NetworkClass.NETWORK_CLASS_4_G == nc) {

					} else {

					}
				} else {
				}
			} else if (tapsRemaining == logoTapLimit - 1) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tapsRemaining = logoTapLimit;
					}
				}, 2000L);
			}
			break;
		case R.id.log:
			// A checkbox flips its own state when clicked, so it is set explicitly to the new
			// value here; that value is also passed to setInitialized and saved under
			// log_configure.
			boolean loggerConfigted = MoaApplication.getInstance2().isLogEnabled();
			MoaApplication.getInstance2().setInitialized(!loggerConfigted);
			MoaApplication.getInstance2().getKvStore().putBoolean("log_configure", !loggerConfigted);
			logCheckBox.setChecked(!loggerConfigted);
			break;
		case R.id.show_debug:
			// Shows the debug controls and syncs the checkbox to the current log flag so it starts
			// in the right state.
			logCheckBox.setVisibility(View.VISIBLE);
			exportDbButton.setVisibility(View.VISIBLE);
			boolean configted = MoaApplication.getInstance2().isLogEnabled();
			logCheckBox.setChecked(configted);
			break;
		case R.id.debugLogBtn:
			if (--debugTapsRemaining == 0) {
				startActivity(new Intent(this, LogNavigationActivity.class));
				debugTapsRemaining = 3;
			}
			break;
		case R.id.custom_phone:
			if (v instanceof TextView) {
				final TextView phone = (TextView) v;
				CharSequence phoneTxt = phone.getText();
				if (phoneTxt != null) {
					// Spaces and hyphens are stripped before dialing: "010-1234 5678" becomes
					// "01012345678".
					IntentUtils.confirmDialPhone(this, phoneTxt.toString().replaceAll("[ -]", ""));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemAction(View v, String tag, Object data) {
		// Only Long payloads from the link spans are handled; 1001L and 1000L pick the agree_type
		// extra, and any other value opens nothing.
		if (data == null || !(data instanceof Long)) {
			return;
		}

		Intent intent = new Intent(this, AgreeTeamActivity.class);
		if ((Long) data == 1001L) {
			intent.putExtra("agree_type", 1001);
			startActivity(intent);
		} else if ((Long) data == 1000) {
			intent.putExtra("agree_type", 1000);
			startActivity(intent);
		}

	}

}
