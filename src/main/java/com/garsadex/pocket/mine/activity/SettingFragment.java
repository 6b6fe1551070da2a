/*
 * Runs the settings tab: onCreateView inflates the layout and sends item taps to onClick, which
 * opens the matching screens. onResume rebuilds the visible state on every resume from app config
 * flags, the self contact, store preferences, the deployment type and a server version check. A
 * broadcast receiver registered in onCreate and removed in onDestroy refreshes the store's
 * new-item dot. Because that receiver outlives the fragment's views, updateStoreCircle null-checks
 * its view. onActivityCreated and the version callback cast the host to MoaFragmentTabActivity, so
 * the fragment expects that host.
 */
package com.garsadex.pocket.mine.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.BarCodeLoginActivity;
import com.garsadex.pocket.main.activity.MoaFragmentTabActivity;
import com.garsadex.pocket.notify.activity.MyFavoriteActivity;
import com.garsadex.pocket.roster.activity.recommend.RecommendActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.store.prefs.StorePrefs;
import com.garsadex.pocket.ui.common.ImageShowActivity;
import com.garsadex.pocket.ui.widget.RoundedItemTextView;
import com.garsadex.pocket.update.service.UpdateService;
import com.garsadex.pocket.utils.ActivityStats;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class SettingFragment extends BaseImageCacheFragment implements View.OnClickListener {
    /**
     * Log tag, used when no self contact is available.
     */
    public static final String TAG = SettingFragment.class.getSimpleName();

    private RelativeLayout personDetailLayout;
    private ImageView headView;
    private TextView usernameText;
    private TextView departmentText;
    private TextView positionText;
    private View commonLayout;
    private TextView companyText;
    private TextView loginWebText;
    private TextView helpText;
    private TextView favoriteText;
    private ImageView tabIcon;
    private View recommendItem;
    private View recommendLayout;
    private ImageView sendBillIcon;
    private View aboutUpdateLayout;
    /**
     * Parses the self contact's thumbLabel JSON when the avatar is tapped.
     */
    private Gson gson = new Gson();

    private View valueAddServiceView;

    private View storeCircle;

    private View storeLayout;
    private View storeContainer;
    private RelativeLayout privateCloudLayout;
    private TextView privateCloudText;
    /**
     * Kept so onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so a broadcast can arrive while storeCircle is still
        // null.
        registerStoreReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        // The tab activity is told about view creation before the layout is inflated.
        if(activity instanceof MoaFragmentTabActivity){
            ((MoaFragmentTabActivity) activity).onSettingViewCreate();
        }

        View rootView = inflater.inflate(R.layout.new_activity_setting, null);
        personDetailLayout = (RelativeLayout) rootView.findViewById(R.id.setting_person_detail);
        headView = (ImageView) rootView.findViewById(R.id.setting_head);
        usernameText = (TextView) rootView.findViewById(R.id.setting_username);
        departmentText = (TextView) rootView.findViewById(R.id.setting_department);
        positionText = (TextView) rootView.findViewById(R.id.setting_position);
        commonLayout = rootView.findViewById(R.id.setting_common);
        companyText = (TextView) rootView.findViewById(R.id.setting_company);
        loginWebText = (TextView) rootView.findViewById(R.id.setting_login_web);
        helpText = (TextView) rootView.findViewById(R.id.setting_help);
        aboutUpdateLayout = rootView.findViewById(R.id.setting_about_update);
        favoriteText = (TextView) rootView.findViewById(R.id.setting_favorite);
        recommendItem = rootView.findViewById(R.id.setting_recommend);
        recommendLayout = rootView.findViewById(R.id.setting_recommend_ll);
        sendBillIcon = (ImageView)rootView.findViewById(R.id.setting_send_bill);
        // Starts hidden, and only updateSendBillVisibility, called from onResume, can show it.
        sendBillIcon.setVisibility(View.GONE);

        // store
        storeLayout = rootView.findViewById(R.id.setting_store_ll);
        storeContainer = rootView.findViewById(R.id.setting_store_rl);
        storeCircle = rootView.findViewById(R.id.setting_store_circle);

        valueAddServiceView = rootView.findViewById(R.id.value_add_service);

        // privateCloudService
        privateCloudLayout = (RelativeLayout) rootView.findViewById(R.id.form_private_cloud_rl);
        // The view is a RoundedItemTextView but is stored as a plain TextView.
        privateCloudText = (RoundedItemTextView) rootView.findViewById(R.id.form_private_cloud2);


        personDetailLayout.setOnClickListener(this);
        headView.setOnClickListener(this);
        commonLayout.setOnClickListener(this);
        companyText.setOnClickListener(this);
        loginWebText.setOnClickListener(this);
        favoriteText.setOnClickListener(this);
        recommendItem.setOnClickListener(this);
        helpText.setOnClickListener(this);
        storeLayout.setOnClickListener(this);
        privateCloudLayout.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unchecked cast, so hosting this fragment in any other activity throws here.
        tabIcon = ((MoaFragmentTabActivity) getActivity()).expandedImage;
    }

    /**
     * 判断是否显示发票角标
     */
    public void updateSendBillVisibility() {
        // Shows the badge only when the account became active more than five days ago and the
        // preference "recommend" + serverId is false. For serverId 42 the key is "recommend42".
        // Any exception is swallowed and leaves the badge unchanged, and a missing self contact
        // returns with no change.
        try {
            PreferenceStore preferenceStore = MoaApplication.getInstance2().getPreferenceStore();
            Contact contact = MoaApplication.getInstance2().getSelfContact();
            if(contact == null){
                return;
            }
            long serverId = contact.serverId;
            String key = serverId + "";
            boolean isRecommended = preferenceStore.getBoolean("recommend" + key);
            //注册时间超过5天并且未推荐好友
            boolean isOverdue = System.currentTimeMillis() - contact.activeTime > 1000 * 3600 * 24 * 5;

            int visible = (isOverdue
                    && !isRecommended) ? View.VISIBLE : View.GONE;
            sendBillIcon.setVisibility(visible);
        } catch (Exception e) {
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_common:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.setting_person_detail:
                startActivity(new Intent(getActivity(), LoginSelfSettingActivity.class));
                break;
            case R.id.setting_head:
                if (MoaApplication.getInstance2().getSelfContact() != null) {
                    Intent imageIntent = new Intent(getActivity(), ImageShowActivity.class);
                    // 获得图片的 pictureInfo
                    ImJsonParser.ImPictureOrFile imPictureOrFile = gson.fromJson(MoaApplication.getInstance2().getSelfContact().thumbLabel, ImJsonParser.ImPictureOrFile.class);
                    if ((imPictureOrFile != null) && !TextUtils.isEmpty(imPictureOrFile.fileKey)) {
                        ArrayList<String> hashCodeList = new ArrayList<String>();
                        hashCodeList.add(MoaApplication.getInstance2().getSelfContact().thumbLabel);
                        imageIntent.putExtra("save_btn_visible", true);
                        imageIntent.putExtra("type", PictureInfo.Type.CONTACT.name());
                        imageIntent.putStringArrayListExtra("hashcode", hashCodeList);
                        imageIntent.putExtra("select_pos", 0);
                        startActivity(imageIntent);
                        ActivityStats.applyTransition(getActivity());
                    }
                }
                break;
            case R.id.setting_store_ll:
                // The new flag is cleared before the store opens, so the next onResume hides the
                // dot through updateStoreCircle.
                StorePrefs.setShowNew(false);
                IntentManager.StoreIntents.startStoreMain(getActivity());
                break;
            case R.id.form_private_cloud_rl:
                startActivity(new Intent(getActivity(), PrivateCloudServiceActivity.class));
                break;
            case R.id.setting_company:
                startActivity(new Intent(getActivity(), AdminCompanyActivity.class));
                break;
            case R.id.setting_login_web:
                startActivity(new Intent(getActivity(), BarCodeLoginActivity.class));
                break;

            case R.id.setting_favorite:
                startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
                break;

            case R.id.setting_help:
                startActivity(new Intent(getActivity(), HelpAndFeetBackSettingActivity.class));
                break;

            case R.id.setting_recommend:
                if(getActivity()!=null){
                    startActivity(new Intent(getActivity(), RecommendActivity.class));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics page record, which onPause closes with onPageEnd on the same page
        // name.
        if (AppConfig.analyticsEnabled && getActivity() != null) {
            com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.umengpage_setting));
        }

        // The deployment check uses com.garsadex.pocket.AppConfig, while the privateCloudEnabled
        // flag comes from the imported common AppConfig. The private cloud layout needs both.
        if (com.garsadex.pocket.common.AppConfig.isPrivateDeployment() && AppConfig.privateCloudEnabled) {
            // 隐藏推荐好友和发票
            recommendLayout.setVisibility(View.GONE);
            helpText.setText(R.string.help_feek_back2);

            // 显示私有化云应用
            privateCloudLayout.setVisibility(View.VISIBLE);

            // In private-cloud mode the divider under the value-added service row gets the indent
            // set by setting_divider_indent.
            setDividerIndent(valueAddServiceView);
        } else {

            try {
                // 显示推荐好友和发票
                updateSendBillVisibility();
            } catch (Exception e) {
            }
            // This branch re-shows the recommend section and restores the default help text,
            // undoing a previous private-cloud state.
            recommendLayout.setVisibility(View.VISIBLE);
            helpText.setText(R.string.help_feek_back);

            // 隐藏私有化云应用
            privateCloudLayout.setVisibility(View.GONE);
        }

        // 更新是否显示小圆点
        updateStoreCircle();

        // With no self contact the fragment only logs, and the name, department and avatar keep
        // whatever they showed before.
        Contact contact = MoaApplication.getInstance2().getSelfContact();
        if (contact != null) {
            PictureInfo pinfo = null;

            pinfo = PictureInfo.newContactSmall(contact.getThumbLabel());
            imageCache.displayImage(pinfo, contact.name, headView);

            String department = contact.getDepartment();
            // A trailing space separates the department from the position text that follows it.
            // For example, "Sales" becomes "Sales ".
            departmentText.setText(TextUtils.isEmpty(department) ? "" : department + " ");

            String post = contact.getPost();
            positionText.setText(TextUtils.isEmpty(post) ? "" : post);

            // Admins get a highlighted name with a manager suffix and the admin company label.
            // Other users get the plain name, with the company and web-login texts in the
            // secondary color.
            if (contact.pidType == PidType.ADMIN) {
                // 管理员
                usernameText.setTextColor(getResources().getColor(R.color.admin_special_color));
                usernameText.setText(contact.getName() + " " + getActivity().getString(R.string.privilege_manager_append));
                companyText.setText(R.string.admin_company);

            } else {
                // 业务员
                usernameText.setText(contact.getName());
                companyText.setTextColor(getResources().getColor(R.color.text_color_black_info_2));
                loginWebText.setTextColor(getResources().getColor(R.color.text_color_black_info_2));
            }
        } else {
            AppLogger.info(TAG, "contact is empty");
        }

        // When the store is enabled, the container is shown and the store-management privilege
        // decides whether the store row is visible. When it is disabled, the container is hidden,
        // and the store row is hidden only if the private-cloud row is hidden too.
        if (AppConfig.storeEnabled) {
            if(storeLayout.getVisibility() == View.GONE){
                storeLayout.setVisibility(View.VISIBLE);
            }
            boolean hasPrivilege = com.garsadex.pocket.acl.service.AclService.hasPrivilege(com.garsadex.pocket.acl.pojo.AclPrivilege.PRVLG_MNG_STORE);
            storeLayout.setVisibility(hasPrivilege ? View.VISIBLE : View.GONE);
            storeContainer.setVisibility(View.VISIBLE);
        } else {
            storeContainer.setVisibility(View.GONE);
            // 只看到私有化云存在
            if(privateCloudLayout.getVisibility() == View.GONE){
                storeLayout.setVisibility(View.GONE);
            }
        }

        if (AppConfig.helpEnabled) {
            // help_line is looked up through the host activity, not this fragment's root view, so
            // the host's window must contain that id.
            getActivity().findViewById(R.id.help_line).setVisibility(View.VISIBLE);
            helpText.setVisibility(View.VISIBLE);
        } else {
            helpText.setVisibility(View.GONE);
            getActivity().findViewById(R.id.help_line).setVisibility(View.GONE);
        }

        if (AppConfig.recommendEnabled) {
            getActivity().findViewById(R.id.setting_recommend_ll).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.setting_recommend_ll).setVisibility(View.GONE);
        }

        //读取本地缓存的最新版本
        MoaApplication.getInstance2().getPreferenceStore().getString("lastest_version");

        //请求服务器是否有最新版本
        UpdateService.checkLatestVersion(getActivity(), new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> result) {
                if (getActivity() != null && !result.error) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.dataList != null && !TextUtils.isEmpty((String) result.dataList.get(0))) {
                                aboutUpdateLayout.setVisibility(View.VISIBLE);
                            } else {
                                aboutUpdateLayout.setVisibility(View.GONE);
                            }
                            //更新首页红点
                            if (getActivity() != null || getActivity() instanceof MoaFragmentTabActivity) {
                                ((MoaFragmentTabActivity) getActivity()).updateSettingsBadge();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AppConfig.analyticsEnabled && getActivity() != null) {
            com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.umengpage_setting));
        }

        // Leaves the image cache unpaused when the fragment pauses.
        imageCache.setPaused(false);
    }

    /**
     * 设置分割线缩进
     */
    private void setDividerIndent(View divider) {
        // Only RelativeLayout and LinearLayout params get the left margin. Other params are set
        // back unchanged, and null params skip the view entirely.
        ViewGroup.LayoutParams params = divider.getLayoutParams();
        if (params != null) {
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).leftMargin = (int) getResources().getDimension(R.dimen.setting_divider_indent);
            } else if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).leftMargin = (int) getResources().getDimension(R.dimen.setting_divider_indent);
            }
            divider.setLayoutParams(params);
        }
    }

    /**
     * Registers on the application object, not the activity, so the receiver lives until onDestroy
     * unregisters it.
     */
    private void registerStoreReceiver() {
        receiver = new StoreChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.STORE_CHANGED);
        MoaApplication.getInstance2().registerReceiver(receiver, filter);
    }

    private void updateStoreCircle() {
        // The dot follows the stored new flag. storeCircle is null-checked because a broadcast can
        // arrive before onCreateView or after the view is gone.
        boolean visible = StorePrefs.isShowNew();
        if (storeCircle != null) {
            storeCircle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    class StoreChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // The filter has only this action, but the action is still compared before the dot
                // is refreshed.
                if(BroadcastActions.STORE_CHANGED.equals(action)){
                    updateStoreCircle();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerStoreReceiver, so each fragment instance unregisters the one receiver
        // it registered.
        BroadcastUtils.unregister(receiver);
    }
}
