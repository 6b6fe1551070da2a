/*
 * Shows a screen where the user confirms sign-in to another app and hands a code for it back to
 * the caller. onCreate reads the app id from the launching Intent and builds the views. After a
 * one-second delay it loads the app record on a background task, then reveals the hidden root
 * layout with the app's logo and name. Pressing the button checks the network, asks
 * AppCenterService for a string for that app id, stores it in loginCode and returns it under
 * "extra_code" with RESULT_OK. The background result and each service callback check that the
 * activity is neither finishing nor destroyed before touching views.
 */
package com.garsadex.pocket.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.dao.AppDaoImpl;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;

/**
 * 第三方应用免登录界面<br>
 * <p>
 * 顶部显示应用的logo和名称，底部显示主操作按钮；点击按钮后请求免登录code，并将其作为结果返回
 * </p>
 */
public class ThirdAppLoginActivity extends BaseImageCacheActivity {

    protected LinearLayout rootLayout;
    protected RelativeLayout topLayout;
    protected Button loginButton;
    protected ImageView appLogo;
    protected TextView appNameView;

    /**
     * Id of the app being logged into, read from "extra_app_id"; it is -1 when the extra is
     * absent, which loadAppInfo treats as invalid.
     */
    private long appId;
    private AppDaoImpl appDao = AppDaoImpl.INSTANCE;

    /**
     * Holds the string delivered by the service's success callback; returnResult sends whatever it
     * contains, which stays empty until then.
     */
    private String loginCode = "";
    /**
     * Created while the activity's fields are initialised on the main thread, so the delayed
     * loadAppInfo also runs there and may touch views.
     */
    private Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_applogin);

        readIntentParams();
        initViews();
        // initViews must run before this because loadAppInfo hides rootLayout; the delay means the
        // app record is read only after the layout and title bar are in place.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadAppInfo();
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives the default canceled result.
        finish();
    }

    /**
     * 获取传递过来的参数
     */
    private void readIntentParams() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        try {
            // getLongExtra returns the default -1 when the key is missing.
            appId = intent.getLongExtra("extra_app_id", -1);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 加载应用信息
     */
    private void loadAppInfo() {
        if (appId < 0) {
            // 参数非法，无法获取应用信息
            finish();
        }

        // A signed-in contact is required before the app record is read.
        if (MoaApplication.getInstance2().getCurrentContact() == null) {
            // 没登陆，无法获取应用信息
            finish();
        }

        // Recreates the shared DAO singleton when it is null and rebinds appDao to it, since the
        // field captured AppDaoImpl.INSTANCE when the activity was constructed.
        if (AppDaoImpl.INSTANCE == null) {
            AppDaoImpl.INSTANCE = new AppDaoImpl();
            appDao = AppDaoImpl.INSTANCE;
        }

        // 默认不可见
        rootLayout.setVisibility(View.GONE);

        // The app record is read off the main thread; the value doInBackground returns is passed
        // to onPostExecute, which updates the views.
        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadApp(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showApp((App) result);
            }

            protected App loadApp(Object... params) {
                App app = null;
                try {
                    // Only SQLException is caught; on that failure null is returned, and showApp
                    // treats null as bad data and finishes.
                    app = appDao.getAddedAppById(appId);
                    AppLogger.info("App", "app=" + app);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return app;
            }

            protected void showApp(App app) {
                try {
                    AppLogger.info("App", "onPostExecute--->app="
                            + app);
                    if (!ThirdAppLoginActivity.this.isFinishing()
                            && !isActivityDestroyed()) {
                        // A record without thirdAppInfo is treated as unusable for this login and
                        // closes the screen.
                        if (app == null || app.thirdAppInfo == null) {
                            // app数据不对，无法获取应用信息
                            finish();
                        } else {
                            // The logo is optional: when attachment bytes exist they are decoded
                            // and given rounded corners, otherwise the layout's default image
                            // remains.
                            if (app.attachment != null && app.attachment.attachValue != null) {
                                Bitmap bitmap = BitmapUtils.bytes2Bimap(app.attachment.attachValue);
                                bitmap = BitmapUtils.getRoundedCornerBitmap(bitmap);
                                appLogo.setImageBitmap(bitmap);
                            }
                            appNameView.setText(app.appName);
                            // The content is revealed only after the name and logo are filled in,
                            // so the user never sees an empty card.
                            rootLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while filling the views shows a failure toast but leaves the
                    // screen open.
                    showCenterToastById(R.string.third_applogin_fail);
                }
            }

        }.execute(new Object[0]);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Builds a title bar with a left cancel TextView; its click listener finishes only when
        // the clicked view is view_title_left.
        TitleBar.create(this, this, this,
                this, R.string.third_applogin_title,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.view_title_left) {
                            finish();
                        }
                    }
                }, TextView.class,
                R.string.title_cancel, TitleBar.LEFT_MARKER);

        rootLayout = (LinearLayout) this.findViewById(R.id.ll_root_layout);
        appLogo = (ImageView) this.findViewById(R.id.iv_third_applogo);
        appNameView = (TextView) this.findViewById(R.id.tv_third_appname);
        topLayout = (RelativeLayout) this.findViewById(R.id.rl_top_layout);
        loginButton = (Button) this.findViewById(R.id.btn_applogin);

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        // Sizes the top area to 56% of the display height; for example, 1920 px gives (int)(1920 *
        // 0.56) = 1075 px.
        int screenHeight = wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topLayout
                .getLayoutParams();
        params.height = (int) (screenHeight * 0.56f);
        topLayout.setLayoutParams(params);

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network connection no request is made and a toast is shown instead.
                if (!NetChangeReciver.isNetworkAvailable()) {
                    showCenterToastById(R.string.workflow_network_failed_msg);
                    return;
                } else {
                    requestLoginCode();
                }

            }
        });
    }

    /**
     * 返回结果
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("extra_code", loginCode);
        // The caller reads the code from "extra_code" when the result is RESULT_OK.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * 获取免登陆code
     */
    private void requestLoginCode() {
        showError("");
        // Both callbacks post their UI work through runOnUiThread, and only while the activity is
        // still alive.
        AppCenterService.fetchAppDownloadUrl(appId, new LoadCallback<String>() {

            @Override
            public void onSuccess(String info) {
                // The code is stored before the liveness check, so the field is set even when the
                // activity is already closing.
                loginCode = info;
                if (!ThirdAppLoginActivity.this.isFinishing()
                        && !isActivityDestroyed()) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            onRefresh();
                            returnResult();
                        }
                    });
                }
            }

            @Override
            public void onError(int code, final String msg) {
                if (!ThirdAppLoginActivity.this.isFinishing()
                        && !isActivityDestroyed()) {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            onRefresh();
                            // On error the screen stays open so the user can press the button
                            // again; the error code and msg are not shown.
                            showCenterToastById(R.string.third_applogin_fail);
                            
                        }
                    });

                }
            }
        });
    }
}
