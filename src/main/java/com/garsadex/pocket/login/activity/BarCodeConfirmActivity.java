/*
 * Confirms or dismisses a login that was started by scanning a QR code for another platform.
 * readParams takes the scanned link and two flags from the intent and works out the target
 * platform from the link's type query parameter. initViews then lays out the prompt according to
 * those values. Confirming sends the code from a background thread. The result comes back through
 * loginCallback, which posts to handler, and handler closes the screen on success or shows an
 * error toast on failure.
 */
package com.garsadex.pocket.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.LoginPlatform;
import com.garsadex.pocket.login.model.LoginApi;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
/**
 * 需要用户进行登陆确认， 登陆成功返回成功

 或者无登陆逻辑，界面上显示web端或 pc登陆，注销
 */
public class BarCodeConfirmActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView promptView, noticeView;
    private Button confirmButton, cancelButton;
    private ImageView pictureView;
    private View placeHolder;
    private RelativeLayout buttonContainer;

    /**
     * Filled by readParams in onCreate and read afterwards by initViews and startLogin, so it must
     * be set before the views are built.
     */
    private BarCodeLoginParams params;
    String tag = "BarCodeConfirmActivity";

    /**
     * Created on the first login failure and reused for later ones.
     */
    private ErrorMessages errorDialog;

    public static class BarCodeLoginParams {
        /**
         * 扫描得到的二维码链接
         */
        public String barCode;
        /**
         * 0 web，1 Pc ，2 mac 3 OpenApi
         */
        public LoginPlatform platform;
        /**
         * When false, the screen shows the already-logged-in state with only the cancel button.
         */
        public boolean toLogin;
        /**
         * Chooses the confirm type sent with the code: CONTRAL when true, WEB otherwise.
         */
        public boolean webControl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code_confirm);
        readParams();
        initViews();
    }

    private void readParams() {
        Intent intent = getIntent();
        params = new BarCodeLoginParams();
        params.toLogin = intent.getBooleanExtra("is_to_login", false);
        params.webControl = intent.getBooleanExtra("extra_web_contral", false);
        params.barCode = intent.getStringExtra("bar_code");
        String type;
        // parseQuery returns null when the link has no query, which falls through to the web
        // platform below.
        Map<String, String> queryMap = parseQuery(params.barCode);
        if (queryMap != null && queryMap.size() > 0) {
            type = queryMap.get("type");
            int typeIntValue = LoginPlatform.WEB.getCode();
            try {
                // An empty type means code 0, and a non-numeric type is logged while the web code
                // stays in place. A number outside 0 to 3, such as type=7, makes fromCode return
                // null, which initViews shows as an unidentified platform.
                typeIntValue = TextUtils.isEmpty(type) ? 0 : Integer.valueOf(type);
            } catch (NumberFormatException numberFormatException) {
                AppLogger.error(tag, "解析url失败，type类型不合法：" + numberFormatException.getMessage());
            }
            params.platform = LoginPlatform.fromCode(typeIntValue);
        } else {
            params.platform = LoginPlatform.fromCode(LoginPlatform.WEB.getCode());
        }
    }

    private void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.title_null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn));
        titleBar.hideBottomLine();
        titleBar.setBackgroundColor2(getResources().getColor(R.color.transparent));
        promptView = (TextView) findViewById(R.id.text_view_prompt);
        noticeView = (TextView) findViewById(R.id.text_view_notic);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        buttonContainer = (RelativeLayout) findViewById(R.id.rl_btn_container);
        placeHolder = findViewById(R.id.v_place_holder);
        pictureView = (ImageView) findViewById(R.id.image_web_login_picture);
        // The sizing depends on the picture's measured height, so it waits for the first layout
        // pass and unregisters itself at once to run a single time; the removal method was renamed
        // at Jelly Bean.
        pictureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    pictureView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    pictureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int pictureHeight = pictureView.getHeight();
                int titleBarheight = getResources().getDimensionPixelSize(R.dimen.title_common_height);
                int statusBarHeight = TitleBar.getStatusBarHeight(BarCodeConfirmActivity.this);
                Log.e("test", "statusBarHeight = " + statusBarHeight);

                int height = getResources().getDisplayMetrics().heightPixels;
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) placeHolder.getLayoutParams();
                // Both blocks are based on 30% of the screen height below the status bar. Example:
                // with a 1920 px screen, a 60 px status bar, a 400 px picture and a 144 px title
                // bar, 1860 × 0.3 = 558, so the spacer gets 558 − 200 − 144 = 214 and the button
                // area gets 558.
                lp1.height = (int) (((height - statusBarHeight) * 0.3) - (pictureHeight / 2.0f) - titleBarheight);
                placeHolder.setLayoutParams(lp1);

                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) buttonContainer.getLayoutParams();
                lp2.height = (int) ((height - statusBarHeight) * 0.3);
                buttonContainer.setLayoutParams(lp2);
            }
        });

        if (params.toLogin) {
            String platformDesc = platformName(params.platform);
            // An empty platform name, which comes from a null platform, leaves confirm and cancel
            // INVISIBLE, so they keep their space in the layout but cannot be tapped.
            if (!TextUtils.isEmpty(platformDesc)) {
                promptView.setText(getString(R.string.you_will_login_in, platformDesc));
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                promptView.setText(R.string.platform_no_identified);
                confirmButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
            }
            noticeView.setText(R.string.warnning_wether_self_operation);
            noticeView.setVisibility(View.GONE);
            cancelButton.setText(R.string.cancel);
        } else {
            promptView.setText(R.string.have_login_web_version);
            noticeView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            cancelButton.setText(R.string.logout_web_version);
        }
    }

    /**
     * deliver may run on the thread LoginApi uses, so it only posts a message; on failure the
     * error code rides in msg.obj for the handler to unbox.
     */
    final private Callback loginCallback = new Callback() {

        @Override
        public <T> void deliver(CallbackInfo<T> callBackInfo) {
            if (!callBackInfo.error) {
                handler.sendEmptyMessage(MESSAGE_LOGIN_SUCCESS);
            } else {
                Message msg = new Message();
                msg.obj = callBackInfo.errorCode;
                msg.what = MESSAGE_LOGIN_FAILED;
                handler.sendMessage(msg);
            }
        }
    };
    final private static int MESSAGE_LOGIN_FAILED = -2;
    final private static int MESSAGE_LOGIN_SUCCESS = 654;
    /**
     * Created while the activity is being constructed, this Handler is bound to that thread's
     * looper, so finish and the toast run there and not on the network thread.
     */
    final private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_LOGIN_SUCCESS:
                    finish();
                    break;
                // 下面是各种错误
                // 错误的扫描响应
                case MESSAGE_LOGIN_FAILED:
                    Integer errorCode = (Integer) msg.obj;
                    // A missing error code is shown as -1.
                    if (errorCode == null) {
                        errorCode = -1;
                    }
                    if (errorDialog == null) {
                        errorDialog = new ErrorMessages();
                    }
                    errorDialog.showErrorToast(BarCodeConfirmActivity.this, errorCode);
                default:
                    break;
            }
        }
    };

    // 提交扫描结果
    private void startLogin() {
        // confirmBarCode can throw IOException, so it runs on a new thread away from the UI; if it
        // throws, only the stack trace is printed and no message reaches the handler, so the
        // screen stays as it is.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    LoginApi.confirmBarCode(params.barCode, MoaApplication.getInstance2().getCurrentUserBytes(),
                            params.webControl ? LoginApi.ConfirmType.CONTRAL
                                    : LoginApi.ConfirmType.WEB,
                            loginCallback);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm:
                startLogin();
                break;
            // Cancel only closes the screen, in both the confirm layout and the already-logged-in
            // layout.
            case R.id.button_cancel:
                finish();
                break;
        }
    }

    /**
     * Maps a platform to its display string; null, or any value not listed, gives an empty string,
     * which initViews treats as unidentified.
     */
    String platformName(LoginPlatform platform) {
        String result = "";
        if (platform == null) {
            return result;
        }
        if (LoginPlatform.WEB == platform) {
            return getString(R.string.platform_web);
        } else if (LoginPlatform.WIN == platform) {
            return getString(R.string.platform_pc);
        } else if (LoginPlatform.MAC == platform) {
            return getString(R.string.platform_mac);
        } else if (LoginPlatform.OPENAPI == platform) {
            return getString(R.string.platform_system);
        }
        return result;
    }

    public static Map<String, String> parseQuery(String url) {
        Map<String, String> queryMap = null;
        String query = extractQuery(url);
        if (!TextUtils.isEmpty(query)) {
            queryMap = new HashMap<String, String>();
            String[] segs = query.split("[" + "&" + "]");
            for (String seg : segs) {
                String[] keyAndValue = seg.split("[" + "=" + "]");
                if (keyAndValue.length == 2) {
                    queryMap.put(keyAndValue[0], keyAndValue[1]);
                } else if (!"".equals(keyAndValue[0])) {
                    queryMap.put(keyAndValue[0], "");
                }
            }
        }
        return queryMap;
    }

    /**
     * Returns the text between the first and second '?', or null for null, empty or '?'-free
     * input; for example "x?a=1?b" gives "a=1", so anything after a second '?' is dropped.
     */
    private static String extractQuery(String url) {
        String result = null;
        if (!TextUtils.isEmpty(url)) {
            String[] segs = url.split("[" + "?" + "]");
            if (url.length() > 1 && segs.length > 1 && segs[1] != null) {
                result = segs[1];
            }
        }
        return result;
    }
}
