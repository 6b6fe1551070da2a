/*
 * Screen for adding people to the organisation, shown in one of two modes taken from the int extra
 * extra_tag: mode 1 shows the admin add options (from contacts, by hand, web and bulk input) and
 * mode 2 shows the invite layout. onCreate registers the WeChat API, reads the mode, builds the
 * title bar, wires click handlers, fills the alert texts, appends the current did, passes the
 * launch intent to the WeChat API and finally applies the mode's visibility. Invites go out as a
 * WeChat text message, a QQ share through QQShareUtils or an SMS, all built from the
 * weixin_invite_content string.
 */
package com.garsadex.pocket.roster.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.WebConsoleActivity;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.share.QQShareUtils;
import com.garsadex.pocket.uin.common.ContactListActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class AdminAddUserActivity extends BaseImageCacheActivity implements View.OnClickListener, IWXAPIEventHandler {
	/**
	 * Set only by readIntentMode; stays 0 when the extra is missing or not an Integer, in which
	 * case neither mode branch runs.
	 */
	private int userMode;
	private TextView addFromContactText;
	private TextView addByHandText;
	private TextView alertContent;
	private TextView wechatInviteButton;
	private TextView messageInviteButton;
	private TextView webBashInputText;
	private LinearLayout adminAddUserLayout;
	private LinearLayout usrInviteLayout;
	private TitleBar titleBar;
	private TextView wechatInputSubText;
	private TextView qqInputSubText;
	private TextView webInputSubText;
	private TextView txtAlert;
	private RelativeLayout wechatInputLayout;
	private RelativeLayout webInputLayout;

	/**
	 * Created and registered in onCreate with AppConstants2.WX_APP_ID; it also receives incoming
	 * intents so onReq and onResp can log WeChat callbacks.
	 */
	private IWXAPI wxApi;

	private QQShareUtils shareHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_activity_user_add);
		wxApi = WXAPIFactory.createWXAPI(this, AppConstants2.WX_APP_ID, false);
		// The register result is only logged; the activity carries on even if it is false.
		boolean registerWxResult = wxApi.registerApp(AppConstants2.WX_APP_ID);
		Log.i("AdminAddUserActivity", "register wx app result:" + registerWxResult);

		// userMode must be read before showCompanyId and applyUserMode, which branch on it.
		readIntentMode();
		initTitleBar();

		shareHelper = new QQShareUtils(this);
		// This button accepts either the full QQ package or the lite one, while the
		// relative_qq_input row below accepts only the full package.
		findViewById(R.id.btn_qq_invite).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享QQ时判断是否有QQ或lite
				if (!isAppInstalled(AdminAddUserActivity.this, "com.tencent.qqlite") && !isAppInstalled(AdminAddUserActivity.this, "com.tencent.mobileqq")) {
					new AlertDialog.Builder(AdminAddUserActivity.this).setMessage(R.string.no_install_qq)
							.setNegativeButton(R.string.ok, null).show();
					return;
				}

				shareHelper.shareApp();
			}
		});

		findViewById(R.id.relative_qq_input).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享QQ时判断是否安装QQ
				if (isAppInstalled(AdminAddUserActivity.this, "com.tencent.mobileqq")) {
					shareHelper.shareApp();
				} else {
					new AlertDialog.Builder(AdminAddUserActivity.this).setMessage(R.string.no_install_qq)
							.setNegativeButton(R.string.ok, null).show();
				}
			}
		});

		addFromContactText = (TextView) this.findViewById(R.id.tv_add_user_from_contact);
		addByHandText = (TextView) this.findViewById(R.id.tv_add_user_with_hand);
		alertContent = (TextView) this.findViewById(R.id.tv_alert_content);
		wechatInviteButton = (TextView) this.findViewById(R.id.btn_wechat_invite);
		messageInviteButton = (TextView) this.findViewById(R.id.btn_message_invite);
		webBashInputText = (TextView) this.findViewById(R.id.btn_web_bash_input);
		adminAddUserLayout = (LinearLayout) this.findViewById(R.id.linear_admin_add_user);
		usrInviteLayout = (LinearLayout) this.findViewById(R.id.linear_usr_invite);
		wechatInputSubText = (TextView) this.findViewById(R.id.wechat_input_sub_text);
		qqInputSubText = (TextView) this.findViewById(R.id.qq_input_sub_text);
		webInputSubText = (TextView) this.findViewById(R.id.web_input_sub_text);
		txtAlert = (TextView) this.findViewById(R.id.txt_alert);
		wechatInputLayout = (RelativeLayout) this.findViewById(R.id.relative_wechat_input);
		webInputLayout = (RelativeLayout) this.findViewById(R.id.relative_web_input);

		wechatInputLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendWechatInvite();
			}
		});

		webInputLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminAddUserActivity.this, WebConsoleActivity.class);
				startActivity(intent);
			}
		});

		webBashInputText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdminAddUserActivity.this, AiInputPersonActivity.class);
				startActivity(intent);
			}
		});

		bindClickListeners();

		// Texts must be set before showCompanyId, because setText here would replace the id that
		// showCompanyId appends.
		updateAlertTexts();

		showCompanyId();

		initHook();

		// Any Exception or Error while handing the intent to the WeChat API finishes the activity,
		// though the remaining onCreate steps still run.
		try {
			wxApi.handleIntent(getIntent(), this);
		} catch (Exception | Error e) {
			e.printStackTrace();
			finish();
		}

		// Runs last so the title and visibility chosen for userMode override what was set up
		// above, e.g. mode 2 replaces the admin_add_member title with invite_part.
		applyUserMode();
	}

	public void applyUserMode() {
		if (userMode == 1) {
			titleBar.setCenterItemResource(R.string.admin_add_member);
			adminAddUserLayout.setVisibility(View.VISIBLE);
			txtAlert.setVisibility(View.VISIBLE);
			webBashInputText.setVisibility(View.VISIBLE);
			usrInviteLayout.setVisibility(View.GONE);
			alertContent.setVisibility(View.GONE);
			// In private cloud mode the photo bulk-input alert and the web bulk-input entry are
			// hidden even for mode 1.
			if (AppSession.isPrivateCloud()) {
				txtAlert.setVisibility(View.GONE);
				webBashInputText.setVisibility(View.GONE);
			}
		} else if (userMode == 2) {
			titleBar.setCenterItemResource(R.string.invite_part);
			adminAddUserLayout.setVisibility(View.GONE);
			txtAlert.setVisibility(View.GONE);
			webBashInputText.setVisibility(View.GONE);
			usrInviteLayout.setVisibility(View.VISIBLE);
			alertContent.setVisibility(View.VISIBLE);

		}
	}

	public void updateAlertTexts() {
		// Every text is formatted with DomainService.getDomainType() as its argument; the QQ line
		// reuses the wechat_alert string.
		txtAlert.setText(getString(R.string.photo_bash_input_alert, DomainService.getDomainType()));
		wechatInputSubText.setText(getString(R.string.wechat_alert, DomainService.getDomainType()));
		qqInputSubText.setText(getString(R.string.wechat_alert, DomainService.getDomainType()));
		webInputSubText.setText(getString(R.string.upload_picture_bash_input, DomainService.getDomainType()));
		alertContent.setText(getString(R.string.admin_user_add_alert, DomainService.getDomainType()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every result to QQShareUtils, whatever the requestCode.
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void readIntentMode() {
		// getExtras() returns null when the intent has no extras; the resulting exception is
		// caught below and finishes the screen.
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle.containsKey("extra_tag")) {
				Object mode = bundle.get("extra_tag");
				if (mode instanceof Integer) {
					userMode = (Integer) mode;
				} else {
					showParamError();
					finish();
				}
			} else {
				showParamError();
				finish();
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
			finish();
		}

	}

	public void showParamError() {
		Toast.makeText(this, R.string.param_error, Toast.LENGTH_SHORT).show();
	}

	public void initTitleBar() {
		// Only a click on view_title_left closes the screen; other title bar clicks are ignored by
		// this listener.
		titleBar = TitleBar.create(this, AdminAddUserActivity.this, this, this, R.string.admin_add_member, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.view_title_left) {
					AdminAddUserActivity.this.finish();
				}
			}
		}, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

	}

	/**
	 * Empty; called once in onCreate after showCompanyId.
	 */
	public void initHook() {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// setIntent comes first so later getIntent() calls, including the one below, see the
			// new intent rather than the launch one.
			setIntent(intent);
			wxApi.handleIntent(getIntent(), this);
		} catch (Exception | Error e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		// Handles the four views registered in bindClickListeners; the WeChat and web rows have
		// their own listeners set in onCreate.
		switch (view.getId()) {
		case R.id.tv_add_user_from_contact:
			Intent fromContact = new Intent(AdminAddUserActivity.this, ContactListActivity.class);
			startActivity(fromContact);
			break;
		case R.id.tv_add_user_with_hand:
			Intent fromHand = new Intent(AdminAddUserActivity.this, AdminAddUserManualActivity.class);
			startActivity(fromHand);
			break;
		case R.id.btn_wechat_invite:
			sendWechatInvite();
			break;
		case R.id.btn_message_invite:
			// The SMS body is the same invite text as WeChat: company name from PreferenceStore,
			// the invite link, the current did and the current contact's name.
			IntentUtils.sendSmsWithBody(AdminAddUserActivity.this, getString(R.string.weixin_invite_content,
					new PreferenceStore(AdminAddUserActivity.this).getString("company"), AppConstants2.INVITE_LINK, MoaApplication
							.getInstance2().getCurrentDid(), MoaApplication.getInstance2().getCurrentContact().getName()));
			break;
		}
	}

	public void sendWechatInvite() {
		if (!isAppInstalled(this, "com.tencent.mm")) {
			new AlertDialog.Builder(this).setMessage(R.string.no_install_wechat).setNegativeButton(R.string.ok, null).show();
		}

		// The same formatted invite text is used as both the text object's content and the message
		// description.
		String company = new PreferenceStore(AdminAddUserActivity.this).getString("company");
		WXTextObject textObj = new WXTextObject();
		textObj.text = getString(R.string.weixin_invite_content, company, AppConstants2.INVITE_LINK, MoaApplication.getInstance2()
				.getCurrentDid(), MoaApplication.getInstance2().getCurrentContact().getName());

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = getString(R.string.weixin_invite_content, company, AppConstants2.INVITE_LINK, MoaApplication.getInstance2()
				.getCurrentDid(), MoaApplication.getInstance2().getCurrentContact().getName());

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = generateTransaction("text");
		req.message = msg;
		// WXSceneSession targets a chat session.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// Only the send result is logged; the reply arrives later in onResp, which just logs it.
		boolean sendRequestResult = wxApi.sendReq(req);
		Log.i("AdminAddUserActivity", "send request result:" + sendRequestResult);
	}

	private String generateTransaction(String type) {
		// Prefixes the type to the current millisecond time, e.g. type "text" yields "text"
		// followed by those digits; a null type yields the digits alone.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void bindClickListeners() {
		// These four views route to this activity's onClick(View).
		addFromContactText.setOnClickListener(this);
		addByHandText.setOnClickListener(this);
		wechatInviteButton.setOnClickListener(this);
		messageInviteButton.setOnClickListener(this);
	}

	public void showCompanyId() {
		// The did is padded with a space on each side and the colour span covers the whole string
		// including those spaces.
		SpannableString spannableString = new SpannableString(" " + MoaApplication.getInstance2().getCurrentDid() + " ");
		spannableString.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.admin_add_member_center_text_item_company_id_text_color)), 0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Mode 1 appends the id to the WeChat and QQ sub texts, mode 2 to the alert content; other
		// modes append nothing.
		if (userMode == 1) {
			wechatInputSubText.append(spannableString);
			qqInputSubText.append(spannableString);
		} else if (userMode == 2) {
			alertContent.append(spannableString);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		// Only logs the request fields; no action is taken.
		AppLogger.info("AdminAddUserActivity", "onReq openId:" + req.openId + " transaction:" + req.transaction + " type:"
				+ req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		AppLogger.info("AdminAddUserActivity", "onResp openId:" + resp.openId + " transaction:" + resp.transaction + " type:"
				+ resp.getType() + " errorcode:" + resp.errCode + " errorStr:" + resp.errStr);
	}

	/**
	 * 判断手机是否安装程序
	 */
	private boolean isAppInstalled(Context ctx, String packageName) {
		boolean result = false;
		PackageManager pm = ctx.getPackageManager();
		// Scans every installed package, matching the name case-insensitively and stopping at the
		// first hit; flag 0 asks for no extra package details.
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo p = packages.get(i);
			if (p.packageName.equalsIgnoreCase(packageName)) {
				result = true;
				break;
			}
		}
		return result;
	}

}
