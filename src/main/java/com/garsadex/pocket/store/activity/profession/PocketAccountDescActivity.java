/*
 * Shows an account description screen built from a JSON config, taken from the intent extra
 * "pocket_account_desc" or, when that is empty or fails to parse, fetched through
 * ProfessionStoreService. parseConfig maps the JSON onto the nested AccountConfig, AccountInfo and
 * HelpInfo classes with Gson. showConfig then fills the account title, the key/value rows, the
 * hotline number and the help text, turning phone numbers in the text into tappable spans. The
 * config and phone fields carry state between these steps: phone starts from a string resource and
 * is replaced by the first configured number. The call row and each phone span open the same dial
 * confirmation. initViews must run before any load, because both load callbacks and showConfig use
 * the views it looks up.
 */
package com.garsadex.pocket.store.activity.profession;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.service.ProfessionStoreService;
import com.garsadex.pocket.store.widget.KeyValueView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 口袋账户说明页面
 */
public class PocketAccountDescActivity extends BaseImageCacheActivity implements View.OnClickListener {
    /**
     * 标题栏view
     */
    protected TitleBar titleBar;
    private TextView accountTitle;
    private LinearLayout callLayout;
    private LinearLayout kvLayout;
    private TextView descTitle;
    private TextView descContent;
    /**
     * Number dialled from the call row; it is set from a string resource in initViews and
     * overwritten by config.phones[0] when showConfig finds at least one phone.
     */
    private String phone;
    private TextView emptyTip;
    private ScrollView scrollView;
    /**
     * Parsed configuration; it stays null until a parse succeeds, and showConfig shows the empty
     * tip whenever it is null.
     */
    private AccountConfig config;

    /**
     * Help section: a heading and a body text whose phone numbers showConfig turns into clickable
     * spans.
     */
    public static class HelpInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
    }

    /**
     * Account section; each map in items yields at most one label/value row in kvLayout.
     */
    public static class AccountInfo {
        @SerializedName("title")
        public String title;
        @SerializedName("items")
        public List<HashMap<String, String>> items;
    }

    /**
     * Root of the JSON shape read by parseConfig; the SerializedName keys must match the payload's
     * field names, or those fields stay null.
     */
    public static class AccountConfig {
        @SerializedName("helpInfo")
        public HelpInfo helpInfo;
        @SerializedName("acctInfo")
        public AccountInfo acctInfo;
        @SerializedName("phones")
        public ArrayList<String> phones;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_account_desc);
        setupTitleBar();
        initViews();
        // A config handed in by the caller skips the network request, while an empty extra or one
        // that fails to parse falls through to loadAccountConfig.
        String desc = getIntent().getStringExtra("pocket_account_desc");
        if (!TextUtils.isEmpty(desc)) {
            config = parseConfig(desc);
        }
        if (config != null) {
            emptyTip.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            showConfig();
        } else {
            loadAccountConfig();
        }
    }

    /**
     * 初始化标题栏
     */
    protected void setupTitleBar() {
        // The activity is passed for each context and listener argument, so taps on the left
        // marker reach this class's onClick, which finishes the screen.
        titleBar = TitleBar.create(
                this,
                this,
                this,
                this,
                R.string.store_professional_account_title,
                this,
                ImageButton.class,
                R.drawable.new_back_btn_white,
                TitleBar.LEFT_MARKER);
        titleBar.setBackgroundColor2(getResources().getColor(R.color.professional_account_bg));
        titleBar.hideBottomLine();
        titleBar.setCenterTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
    }

    /**
     * 初始化View
     */
    protected void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_main_layout);
        // Content stays hidden until a config exists; onCreate and the load success path make it
        // visible.
        scrollView.setVisibility(View.GONE);
        accountTitle = (TextView) findViewById(R.id.tv_account_title);
        callLayout = (LinearLayout) findViewById(R.id.ll_call_layout);
        kvLayout = (LinearLayout) findViewById(R.id.kv_layout);
        descTitle = (TextView) findViewById(R.id.tv_desc_title);
        descContent = (TextView) findViewById(R.id.tv_desc_content);
        emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
        // Tapping the empty tip retries: it hides itself, clears the error text and starts
        // loadAccountConfig 500 ms later through a Handler on the main thread.
        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emptyTip != null) {
                    emptyTip.setVisibility(View.GONE);
                }

                showError("");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAccountConfig();
                    }
                }, 500);
            }
        });

        phone = getString(R.string.custom_professional_phone);
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.confirmDialPhoneWithTitle(PocketAccountDescActivity.this, getString(R.string.store_callservice_phone), phone);
            }
        });
    }

    /**
     * Fetches the config from the server. Both callbacks return early once the activity is
     * finishing or destroyed, and they do their view work inside runOnUiThread.
     */
    protected void loadAccountConfig() {
        showError("");
        ProfessionStoreService.getAccountConfig(new LoadCallback<JsonObject>() {

            @Override
            public void onSuccess(final JsonObject data) {
                AppLogger.info("Store", "getAccountConfig-->data=" + data);
                // A null payload is dropped without touching the views, so whatever was showing
                // stays.
                if (isFinishing() || isActivityDestroyed() || data == null) {
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onRefresh();
                        emptyTip.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        // The JsonObject is serialised back to text and reparsed; if parsing
                        // fails, config becomes null and showConfig switches back to the empty
                        // tip.
                        config = parseConfig(data.toString());
                        showConfig();
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String message) {
                AppLogger.info("Store", "getProductById-->message=" + message);
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onRefresh();
                        emptyTip.setVisibility(View.VISIBLE);
                        // Every failure shows the empty tip as a retry target, but the toast is
                        // skipped when the error code is 9.
                        if (errorCode != 9) {
                            showToast(new ErrorMessages().getErrorMessage(PocketAccountDescActivity.this, errorCode));
                        }
                    }
                });
            }
        });
    }

    /**
     * Any exception thrown by Gson is printed and turned into a null result, so callers treat null
     * as "no usable config".
     */
    public static AccountConfig parseConfig(String data) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(data, AccountConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showConfig() {
        if (config != null) {
            if (config.acctInfo != null) {
                accountTitle.setText(config.acctInfo.title);

                List<HashMap<String, String>> accountItem = config.acctInfo.items;
                // Old rows are removed before rebuilding, so a repeated showConfig call does not
                // duplicate them.
                kvLayout.removeAllViews();
                if (accountItem != null && accountItem.size() > 0) {
                    for(HashMap<String,String> item : accountItem) {
                        if(item.size() > 0) {
                            // Only the first entry the iterator yields is shown, and HashMap
                            // iteration order is unspecified, so extra entries in one item are
                            // dropped. For example, {"Account":"123"} becomes a row "Account:" /
                            // "123".
                            Iterator<Map.Entry<String, String>> entry = item.entrySet().iterator();
                            if(entry.hasNext()) {
                                Map.Entry<String, String> itemTmp = entry.next();
                                String title = itemTmp.getKey();
                                String content = itemTmp.getValue();
                                KeyValueView keyValueView = new KeyValueView(this);
                                keyValueView.setKeyValue(title + ":", content);
                                kvLayout.addView(keyValueView);
                            }
                        }
                    }
                }
            }

            if (config.phones != null && config.phones.size() > 0) {
                // The first configured number wins; later entries in phones are ignored.
                phone = config.phones.get(0);
            }

            if (config.helpInfo != null) {
                descTitle.setText(config.helpInfo.title);

                // 解析内容中电话，并处理其点击事件
                if (!TextUtils.isEmpty(config.helpInfo.content)) {
                    // Matches a 0, three digits, a hyphen, then 7 or 8 digits. In "Call
                    // 0123-4567890 now", the 12 characters "0123-4567890" become one clickable
                    // span.
                    Pattern pattern = Pattern.compile("(0[0-9]{3}\\-[0-9]{7,8})");
                    Matcher matcher = pattern.matcher(config.helpInfo.content);

                    ArrayList<String> phones = new ArrayList<>();
                    while (matcher.find()) {
                        phones.add(matcher.group(1));
                    }

                    SpannableStringBuilder spannable = new SpannableStringBuilder(config.helpInfo.content);
                    for (String phone : phones) {
                        // Each number is placed at its first occurrence in the content, and the
                        // span covers exactly its length.
                        int start = config.helpInfo.content.indexOf(phone);
                        if (start >= 0) {
                            spannable.setSpan(new SpanNoUnderline(phone), start, start + phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        System.out.println(phone);
                    }

                    descContent.setText(spannable);
                    // 解析字符串中Phone并显示
                    descContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    // Null or empty content is set as it is, and no link handling is installed.
                    descContent.setText(config.helpInfo.content);
                }
            }
        } else {
            emptyTip.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ParcelCreator")
    class URLSpanNoUnderline extends URLSpan {
        PocketAccountDescActivity activity;

        protected URLSpanNoUnderline() {
            super((String) null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(activity.getResources().getColor(R.color.link_color));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Clickable span over one phone number in the help text. A tap asks to dial that number, and
     * drawing sets link_color2 with no underline instead of calling the default link styling.
     */
    class SpanNoUnderline extends ClickableSpan {
        String phone;

        public SpanNoUnderline(String phone) {
            this.phone = phone;
        }

        @Override
        public void onClick(View view) {
            if(!TextUtils.isEmpty(phone)) {
                IntentUtils.confirmDialPhoneWithTitle(PocketAccountDescActivity.this, getString(R.string.store_callservice_phone), phone);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.link_color2));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Handles title bar taps; the left marker closes the screen and every other id is ignored.
     */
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
}
