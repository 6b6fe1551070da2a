/*
 * Builds the personal settings page, reading the layout's views in groups (personal, store and
 * cloud, company, settings, recommend, beta). Each group's rows send clicks to the single onClick
 * switch, which starts the matching screen. Every onResume reloads the current contact from the
 * application, rewrites each group's text and visibility, and then calls
 * MinePermissions.refreshAll. MineStatusEvent posts arriving through EventBus switch the store red
 * point and bold values on or off. The bind methods must run in onCreateView before any update
 * method in onResume, because the update methods use the view fields without null checks.
 */
package com.garsadex.pocket.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.login.activity.BarCodeLoginActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.ActivityLifecycleCallback;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.mine.event.MineStatusEvent;
import com.garsadex.pocket.mine.activity.AdminCompanyActivity;
import com.garsadex.pocket.mine.activity.HelpAndFeedBackActivity;
import com.garsadex.pocket.mine.activity.LoginSelfSettingActivity;
import com.garsadex.pocket.mine.activity.PrivateCloudServiceActivity;
import com.garsadex.pocket.mine.activity.SettingActivity;
import com.garsadex.pocket.mine.util.MinePermissions;
import com.garsadex.pocket.mine.util.MinePermissions.Permission;
import com.garsadex.pocket.notify.activity.MyFavoriteActivity;
import com.garsadex.pocket.protobuf.vpn.PB_DcGetMixCfgRsp;
import com.garsadex.pocket.roster.activity.recommend.RecommendActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.ui.widget.RoundedItemTextView;
import com.garsadex.pocket.uin.widget.LeftFreeTextImageNormalForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends BaseImageCacheFragment implements View.OnClickListener, ActivityLifecycleCallback {

	/**
	 * Reacts only to the product-change action and re-evaluates the store permission alone; it
	 * touches no view, so it can run while the fragment has no view.
	 */
	class StoreStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent has no action to compare, so it is ignored rather than dereferenced.
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			// 应用中心变化
			if (BroadcastActions.PRODUCE_CHANGE.equals(action)) {
				MinePermissions.refresh(Permission.STORE);
			}
		}
	}

	/**
	 * Snapshot taken in onResume and possibly null; when null, bindContactInfo and
	 * updateCompanyText leave their views showing whatever they last held.
	 */
	private Contact contact;
	private BroadcastReceiver receiver;

	/** 个人设置 */
	private ImageView headImage;
	private TextView usernameText;
	private TextView departmentText;
	private TextView positionText;

	/** 应用中心 */
	private View storeAndCloudLayout;
	private View storeItem;
	private View cloudItem;
	private LeftFreeTextImageNormalForm professionItem;
	private TextView storeRightValue;
	private TextView storeDesText;
	private View storeRedPoint;
	private View storeBottomLink;
	/**
	 * Set only by updateProfessionItem when the product status has an attr and a company name
	 * exists; otherwise it keeps its previous value, and the click handler ignores null or empty.
	 */
	private String professionUrl;

	/** 管理后台 */
	private TextView companyItem;
	private TextView loginWebItem;

	// 设置
	private TextImageNormalForm settingItem;
	private TextView helpItem;
	private View divHelpItem;
	private TextView caseItem;
	private View divCaseItem;
	private TextView favoriteItem;

	// 推荐好友
	private TextImageNormalForm recommendItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver and the EventBus subscription are created here and released in onDestroy,
		// so they cover the whole fragment lifetime rather than only the view lifetime; events can
		// therefore arrive before onCreateView or after the view is gone.
		registerStoreReceiver();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastUtils.unregister(receiver);
		EventBus.getDefault().unregister(this);
	}

	private void registerStoreReceiver() {
		receiver = new StoreStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActions.PRODUCE_CHANGE);
		// Registered on the application object, not the host activity, so it has to be released
		// explicitly through BroadcastUtils in onDestroy.
		MoaApplication.getInstance2().registerReceiver(receiver, filter);
	}

	/**
	 * Each view field is checked because this can run before onCreateView has bound the views;
	 * availability of STORE shows the red point, while RECOMMEND and UPDATE make those rows'
	 * values bold.
	 */
	@Subscribe
	public void onEventMainThread(MineStatusEvent event) {
		if (storeRedPoint != null) {
			boolean isBold = MinePermissions.isAvailable(Permission.STORE);
			storeRedPoint.setVisibility(isBold ? View.VISIBLE : View.GONE);
		}

		if (recommendItem != null) {
			boolean isBold = MinePermissions.isAvailable(Permission.RECOMMEND);
			recommendItem.setValueBold(isBold);
		}

		if (settingItem != null) {
			boolean isBold = MinePermissions.isAvailable(Permission.UPDATE);
			settingItem.setValueBold(isBold);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity act = getActivity();
		if (act instanceof LaunchActivity) {

		}
		// The bind calls fill every view field that the update methods in onResume read, so they
		// must stay here, ahead of any resume.
		View contentView = inflater.inflate(R.layout.new_activity_setting, null);
		bindPersonViews(contentView);
		bindStoreViews(contentView);
		bindCompanyViews(contentView);
		bindSettingViews(contentView);
		bindRecommendView(contentView);
		bindBetaView(contentView);
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity act = getActivity();
		// Page tracking starts only when analytics is on and the fragment is attached; the title
		// badge on a LaunchActivity host is also set only inside this branch, so with analytics
		// off it is never set here.
		if (AppConstants2.ANALYTICS_ENABLED && act != null) {
			MobclickAgent.onPageStart(getString(R.string.umengpage_setting));
			if (act instanceof LaunchActivity) {
				LaunchActivity activity = (LaunchActivity) (act);
				activity.setTitleBadge(3);
			}
		}
		// Re-read on each resume so changes to the current contact made while this page was hidden
		// show up when it returns.
		contact = MoaApplication.getInstance2().getCurrentContact();
		if (contact == null) {
			AppLogger.warn("SettingFragment", "contact is empty");
		}
		bindContactInfo();
		updateStoreVisibility();
		updateCompanyText();
		updateSettingVisibility();
		updateRecommendVisibility();

		// Called after the views are updated; the permission states it produces reach the page as
		// MineStatusEvent posts handled in onEventMainThread.
		MinePermissions.refreshAll();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Same condition as in onResume, so page start and end calls stay paired.
		if (AppConstants2.ANALYTICS_ENABLED && getActivity() != null) {
			MobclickAgent.onPageEnd(getString(R.string.umengpage_setting));
		}
		imageCache.setPaused(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_item:
			startActivity(new Intent(getActivity(), LoginSelfSettingActivity.class));
			break;
		case R.id.person_user_head:
			onClickHeadIv();
			break;
		case R.id.beta_vpn_setting:
			// Fetches the VPN configuration asynchronously; on error the error code is shown as a
			// toast, on success the VPN login screen is found by class name at runtime and
			// started.
			new DomainService().fetchVpnConfig(new Callback() {
				@Override
				public <T> void deliver(final CallbackInfo<T> ci) {
					if (ci.error) {
						new ErrorMessages().showErrorToast(getActivity(), ci.errorCode);
					} else {
						try {
							Class<?> clz = Class.forName("com.garsadex.pocket.vpn.VPNLoginActivity");
							if (clz != null) {
								Intent i = new Intent(getContext(), clz);
								PB_DcGetMixCfgRsp rsp = (PB_DcGetMixCfgRsp) ci.data;
								if (rsp != null && rsp.cfg != null) {
									// The configuration extra is added only when the response and
									// its cfg exist; the screen is started either way.
									i.putExtra("VPN_CFG", rsp.cfg.cfg);
								}
								startActivity(i);
							}
						} catch (Exception e) {
							AppLogger.error("exception", e);
						}
					}
				}
			});
			break;
		case R.id.profession_item:
			// Does nothing until updateProfessionItem has built a URL, for example when the
			// product status has no attr.
			if (getActivity() != null && professionUrl != null && !professionUrl.equals("")) {
				Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
				intent.putExtra("extra_url", professionUrl);
				intent.putExtra("String", true);
				startActivity(intent);
			}
			break;
		case R.id.store_item:
			// The store red point flag is cleared before the store list opens.
			AccountService.setRedPointShown(false);
			AppRouter.StoreIntents.startStoreMainList(getActivity());
			break;
		case R.id.cloud_item:
			startActivity(new Intent(getActivity(), PrivateCloudServiceActivity.class));
			break;
		case R.id.company_item:
			startActivity(new Intent(getActivity(), AdminCompanyActivity.class));
			break;
		case R.id.login_web_item:
			startActivity(new Intent(getActivity(), BarCodeLoginActivity.class));
			break;
		case R.id.setting_item:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.favorite_item:
			startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
			break;
		case R.id.help_item:
			// 技术支持
			AppRouter.startHelpAndFeedBack(
					getActivity(),
					new HelpAndFeedBackActivity.IntentOptionBuilder().setTitle(getString(R.string.help_feek_back)).setShowFeedback(true)
							.setShowExtra(true).build());
			break;
		case R.id.case_item:
			// 解决方案
			AppRouter.MiscIntents.startWebBrowser(getActivity(), "http://m.app.example/solutions/index.html");
			break;
		case R.id.recommend_item:
			// 推荐好友
			if (getActivity() != null) {
				startActivity(new Intent(getActivity(), RecommendActivity.class));
			}
			break;
		}
	}

	@Override
	public void onPageShown() {

	}

	@Override
	public void onPageHidden() {

	}

	/** 个人设置部分 */

	private void bindPersonViews(View content) {
		headImage = (ImageView) content.findViewById(R.id.person_user_head);
		usernameText = (TextView) content.findViewById(R.id.person_username);
		departmentText = (TextView) content.findViewById(R.id.person_department);
		positionText = (TextView) content.findViewById(R.id.person_position);
		content.findViewById(R.id.person_item).setOnClickListener(this);
		headImage.setOnClickListener(this);
	}

	private void bindContactInfo() {
		if (contact != null) {
			// The avatar comes from the image cache using the contact's thumb label; department
			// and post fall back to an empty string when null or empty, and a non-empty department
			// gets a trailing space.
			PictureInfo pi = PictureInfo.newContactSmall(contact.getThumbLabel());
			this.imageCache.displayImage(pi, contact.name, headImage);
			String departmentString = contact.getDepartment();
			departmentText.setText(TextUtils.isEmpty(departmentString) ? "" : departmentString + " ");
			String postString = contact.getPost();
			positionText.setText(TextUtils.isEmpty(postString) ? "" : postString);
			// Admins get their name formatted through the admin_name string and drawn in the admin
			// color; other contacts get the plain name.
			if (contact.pidType == PidType.ADMIN) {
				usernameText.setTextColor(getResources().getColor(R.color.admin_special_color));
				usernameText.setText(getActivity().getString(R.string.admin_name, contact.getName()));
			} else {
				usernameText.setText(contact.getName());
			}

		}
	}

	private void onClickHeadIv() {
		// The thumb label is parsed as JSON, and the viewer opens only if it yields a non-empty
		// fileKey; the raw label is then passed as the single picture, shown from index 0.
		if ((MoaApplication.getInstance2().getCurrentContact() != null)) {
			ImJsonParser.ImPictureOrFile pic = GsonUtils.parseJson(MoaApplication
					.getInstance2().getCurrentContact().thumbLabel, ImJsonParser.ImPictureOrFile.class);
			if (pic != null && !TextUtils.isEmpty(pic.fileKey)) {
				ArrayList<String> pics = new ArrayList<String>();
				pics.add(MoaApplication.getInstance2().getCurrentContact().thumbLabel);
				AppRouter.MiscIntents.startImageShow(getActivity(), pics, true, PictureInfo.Type.CONTACT.name(), 0);
				ActivityUtils.applyTransition(getActivity());
			}
		}

	}

	/** 应用中心部分 */

	private void bindStoreViews(View content) {
		storeAndCloudLayout = content.findViewById(R.id.store_and_cloud);
		storeItem = content.findViewById(R.id.store_item);
		storeRedPoint = content.findViewById(R.id.store_red_point);
		storeDesText = (TextView) content.findViewById(R.id.store_des);
		storeRightValue = (TextView) content.findViewById(R.id.store_right_value);
		storeBottomLink = content.findViewById(R.id.store_bottom_link);
		cloudItem = content.findViewById(R.id.cloud_item);
		professionItem = (LeftFreeTextImageNormalForm) content.findViewById(R.id.profession_item);

		cloudItem.setOnClickListener(this);
		storeItem.setOnClickListener(this);
		professionItem.setOnClickListener(this);
	}

	private void updateStoreVisibility() {
		// Three independent flags: profession needs its permission, a non-private cloud and the
		// build switch; cloud needs a private cloud, an admin contact and the build switch.
		boolean professionVisible = StorePermissionHelper.isProfessionEnabled() && !AppSession.isPrivateCloud()
				&& AppConstants2.PROFESSION_ENABLED;
		boolean standardVisible = MinePermissions.isEnabled(Permission.STORE);

		boolean adminVisible = AppSession.isPrivateCloud()
				&& MoaApplication.getInstance2().getCurrentContact() != null
				&& MoaApplication.getInstance2().getCurrentContact().pidType == PidType.ADMIN
				&& AppConstants2.CLOUD_SERVICE_ENABLED;

		// Example: a private-cloud admin with the store enabled gives profession false, standard
		// true and admin true, so the section shows the store with its bottom link and the cloud
		// row; with the store alone, the link and cloud row are hidden.
		if (!standardVisible && !adminVisible && !professionVisible) {
			storeAndCloudLayout.setVisibility(View.GONE);
		} else {
			storeAndCloudLayout.setVisibility(View.VISIBLE);

			if (professionVisible) {
				// 更新专业数据
				updateProfessionItem();
				professionItem.setVisibility(View.VISIBLE);
				// The divider under the profession row shows only when a store or cloud row
				// follows it.
				professionItem.showBottomDivider(standardVisible || adminVisible);
			} else {
				professionItem.setVisibility(View.GONE);
			}
			if (standardVisible) {
				updateStoreItemLayout();
				storeItem.setVisibility(View.VISIBLE);
				storeBottomLink.setVisibility(adminVisible ? View.VISIBLE : View.GONE);
			} else {
				storeItem.setVisibility(View.GONE);
				storeBottomLink.setVisibility(View.GONE);
			}
			if (adminVisible) {
				cloudItem.setVisibility(View.VISIBLE);
			} else {
				cloudItem.setVisibility(View.GONE);
			}
		}
	}

	private void updateProfessionItem() {
		// The product status for the profession module feeds both the click URL and the expiry
		// value; a null status leaves both as they were.
		ProductStatus status = StoreService3.getProductStatus(ConfigureModule.DC_PROFESSION);
		if (status != null) {
			String attr = status.attr;
			if (attr != null && ApplicationUtils.getCompanyName() != null) {
				// The company name and attr are URL-encoded as query values, and the current
				// millisecond time is appended as rnd, so each rebuild on resume yields a
				// different URL.
				professionUrl = "https://m.service.example/service/pro/index.html?dname="
						+ URLEncoder.encode(ApplicationUtils.getCompanyName()) + "&data=" + URLEncoder.encode(attr)
						+ "&rnd=" + System.currentTimeMillis();
			}
			// The expiry date is shown only for a positive deadline; otherwise the row keeps its
			// previous value.
			if (status.deadline > 0) {
				professionItem.setValue(TimeUtils.formatDate(status.deadline));
			}
		}
	}

	private void updateStoreItemLayout() {
		// With profession enabled, the description is hidden and the row shrinks to 54dp showing
		// "free"; without it, the description shows in a 66dp row and the right value is cleared.
		if (StorePermissionHelper.isProfessionEnabled()) {
			storeDesText.setVisibility(View.GONE);
			ViewGroup.LayoutParams lp = storeItem.getLayoutParams();
			lp.height = DensityUtils.dpToPx(getActivity(), 54.0F);
			storeItem.setLayoutParams(lp);
			storeRightValue.setText(R.string.free);
		} else {
			storeDesText.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = storeItem.getLayoutParams();
			lp.height = DensityUtils.dpToPx(getActivity(), 66.0F);
			storeItem.setLayoutParams(lp);
			storeRightValue.setText("");
		}
	}

	/** 管理后台部分 */

	private void bindCompanyViews(View content) {
		companyItem = (TextView) content.findViewById(R.id.company_item);
		loginWebItem = (TextView) content.findViewById(R.id.login_web_item);
		companyItem.setOnClickListener(this);
		loginWebItem.setOnClickListener(this);
	}

	private void updateCompanyText() {
		// Admins see the domain inside the admin_company string; other users see the plain domain,
		// and both company rows turn grey.
		if (contact != null) {
			if (contact.pidType == PidType.ADMIN) {
				String domainName = DomainService.getDomainType();
				companyItem.setText(getString(R.string.admin_company, domainName));
			} else {
				companyItem.setText(DomainService.getDomainType());
				companyItem.setTextColor(getResources().getColor(R.color.text_color_black_info_2));
				loginWebItem.setTextColor(getResources().getColor(R.color.text_color_black_info_2));
			}
		}
	}

	/** 设置部分 */

	private void bindSettingViews(View content) {
		settingItem = (TextImageNormalForm) content.findViewById(R.id.setting_item);
		helpItem = (TextView) content.findViewById(R.id.help_item);
		divHelpItem = content.findViewById(R.id.div_help_item);
		caseItem = (TextView) content.findViewById(R.id.case_item);
		divCaseItem = content.findViewById(R.id.div_case_item);
		favoriteItem = (TextView) content.findViewById(R.id.favorite_item);
		settingItem.setOnClickListener(this);
		caseItem.setOnClickListener(this);
		helpItem.setOnClickListener(this);
		favoriteItem.setOnClickListener(this);
	}

	private void updateSettingVisibility() {
		// Help and case rows, with their dividers, are hidden by build switches; nothing here
		// makes them visible again.
		boolean available = MinePermissions.isEnabled(Permission.UPDATE);
		settingItem.setVisibility(available ? View.VISIBLE : View.GONE);
		if (AppSession.isPrivateCloud()) {
			helpItem.setText(R.string.help_feek_back2);
		} else {
			helpItem.setText(R.string.help_feek_back);
		}
		if (!AppConstants2.HELP_ENABLED) {
			helpItem.setVisibility(View.GONE);
			divHelpItem.setVisibility(View.GONE);
		}
		if (!AppConstants2.CASE_ENABLED) {
			caseItem.setVisibility(View.GONE);
			divCaseItem.setVisibility(View.GONE);
		}
	}

	/** 推荐好友 */

	private void bindRecommendView(View content) {
		recommendItem = (TextImageNormalForm) content.findViewById(R.id.recommend_item);
		recommendItem.setOnClickListener(this);
	}

	private void updateRecommendVisibility() {
		// The row follows the RECOMMEND permission, but it is then hidden whenever HELP_ENABLED is
		// false, whatever the permission says.
		boolean available = MinePermissions.isEnabled(Permission.RECOMMEND);
		recommendItem.setVisibility(available ? View.VISIBLE : View.GONE);
		if (!AppConstants2.HELP_ENABLED) {
			recommendItem.setVisibility(View.GONE);
		}
	}

	/** BETA配置部分 */

	private void bindBetaView(View content) {
		LinearLayout betaVPNItem = (LinearLayout) content.findViewById(R.id.item_beta);
		// The beta row's click listener is attached only on beta builds, so the beta_vpn_setting
		// case in onClick is reachable only there.
		if (!ApplicationUtils.isBetaBuild()) {
			betaVPNItem.setVisibility(View.GONE);
		} else {
			betaVPNItem.setVisibility(View.VISIBLE);
			RoundedItemTextView vpnSetting = (RoundedItemTextView) content.findViewById(R.id.beta_vpn_setting);
			vpnSetting.setOnClickListener(this);
		}
	}
}
