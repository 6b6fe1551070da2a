/*
 * Shows customer-service phone and QQ contacts, using cached values first and then refreshing them
 * from the server. onCreate picks a separate set of store keys for private-cloud sessions, so each
 * deployment type caches on its own. loadSavedContacts fills the views from the KvStore, then
 * fetchPublicContacts requests public messages and on success writes the joined lists to both the
 * store and the views. The QQ text view carries two view tags, a type (link or uin) and a value.
 * onClick reads these tags to either open the link or start a chat through an mqqwpa URL, with a
 * dialog shown if the URL cannot be opened. The phone row passes the shown number, stripped of
 * spaces and dashes, to confirmDialPhone.
 */
package com.garsadex.pocket.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_OprtManGetPublicMsgRsp;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.store.KvStore;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CustomerServiceActivity extends BaseImageCacheActivity implements View.OnClickListener {

    private View phoneLayout;
    private View qqLayout;

    private TextView phoneText;
    private TextView phoneNameText;
    private TextView qqText;
    private TextView qqNameText;


    /**
     * Keys for View.setTag(int, Object), which must be resource ids. They hold the QQ entry's kind
     * and its value.
     */
    private final int tagTypeKey = R.id.view_tag_key_1;
    private final int tagValueKey = R.id.view_tag_key_2;

    /**
     * Kinds stored under tagTypeKey. When both a QQ number and a link exist, the link is applied
     * last in both loading paths, so the row ends up as a link.
     */
    private final int linkType = 1;
    private final int uinType = 2;

    private String phoneKey;
    private String qqKey;
    private String qqLinkKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Private-cloud sessions read and write different store keys and server lists than public
        // ones.
        if (AppSession.isPrivateCloud()) {
            phoneKey = "customer_phone_private";
            qqKey = "customer_qq_private";
            qqLinkKey = "customer_qq_link_private";
        } else {
            phoneKey = "customer_phone";
            qqKey = "customer_qq";
            qqLinkKey = "customer_qq_link";
        }
        setContentView(R.layout.activity_customer_service);
        initViews();
        // Cached values appear first, and the network fetch overwrites them when it succeeds.
        loadSavedContacts();

        fetchPublicContacts();
    }

    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.my_customer_service, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        phoneText = (TextView) findViewById(R.id.phone_txt);
        qqText = (TextView) findViewById(R.id.qq_txt);
        phoneNameText = (TextView) findViewById(R.id.phone_name);
        qqNameText = (TextView) findViewById(R.id.qq_name);
        phoneLayout = findViewById(R.id.phone);
        qqLayout = findViewById(R.id.qq);

        phoneLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    private void loadSavedContacts() {
        // Private-cloud defaults are set here, and cached values below replace them when present.
        if (AppSession.isPrivateCloud()) {
            phoneNameText.setText(R.string.phone_service_private);
            qqNameText.setText(R.string.qq_service_private);
            phoneText.setText(R.string.custom_phone_private);
            qqText.setText(R.string.custom_qq_private);
        }

        KvStore store = MoaApplication.getInstance2().getKvStore();
        String phordStr = store.get(phoneKey);
        if (!TextUtils.isEmpty(phordStr)) {
            phoneText.setText(phordStr);
        }

        String qqStr = store.get(qqKey);
        if (!TextUtils.isEmpty(qqStr)) {
            qqText.setText(qqStr);
            qqText.setTag(tagTypeKey, uinType);
            qqText.setTag(tagValueKey, qqStr);
        }

        // The cached link replaces the QQ number only while the network is reported available.
        // Offline, the number and its uin tag stay in place.
        if (NetChangeReciver.isNetworkAvailable()) {
            String qqLinkStr = store.get(qqLinkKey);
            if (!TextUtils.isEmpty(qqLinkStr)) {
                qqText.setText(R.string.counselling_on_line);
                qqText.setTag(tagTypeKey, linkType);
                qqText.setTag(tagValueKey, qqLinkStr);
            }
        }

    }

    private void fetchPublicContacts() {
        OprtProto proto = new OprtProto();
        proto.fetchPublicMessages(new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> ci) {
                // Destroyed activities and failed requests leave the cached display unchanged.
                if (isActivityDestroyed()) {
                    return;
                }
                if (ci.error) {
                    return;
                }
                // The response carries both the public and private-cloud lists, and the pair
                // matching the session is chosen below.
                final PB_OprtManGetPublicMsgRsp rsp = (PB_OprtManGetPublicMsgRsp) ci.data;
                if (null != rsp) {
                    final List<String> phones;
                    final List<String> qqs;
                    final List<String> qqLinks;
                    if (AppSession.isPrivateCloud()) {
                        phones = rsp.pri_phones;
                        qqs = rsp.pri_qqs;
                        qqLinks = rsp.pri_qq_links;
                    } else {
                        phones = rsp.phones;
                        qqs = rsp.qqs;
                        qqLinks = rsp.qq_links;
                    }
                    // Store writes and view updates both run inside this UI-thread runnable.
                    ActivityUtils.runOnUiThread(CustomerServiceActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            if (null != phones && phones.size() > 0) {
                                StringBuilder phone = new StringBuilder("");
                                // The builder is filled from the list, and an empty result leaves
                                // both cache and view untouched.
                                ContactService.appendAll(phones, phone);
                                if (!TextUtils.isEmpty(phone)) {
                                    MoaApplication.getInstance2().getKvStore().put(phoneKey, phone.toString());

                                    phoneText.setText(phone);
                                }
                            }

                            if (null != qqs && qqs.size() > 0) {
                                StringBuilder qq = new StringBuilder("");
                                ContactService.appendAll(qqs, qq);
                                if (!TextUtils.isEmpty(qq)) {
                                    MoaApplication.getInstance2().getKvStore().put(qqKey, qq.toString());
                                    qqText.setText(qq);
                                    qqText.setTag(tagTypeKey, uinType);
                                    qqText.setTag(tagValueKey, qq.toString());
                                }
                            }

                            // Handled after the QQ number, so when both arrive, the row shows the
                            // online-consulting label and is tagged as a link.
                            if (CollectionUtils.isNotEmpty(qqLinks)) {
                                StringBuilder qqLink = new StringBuilder("");
                                ContactService.appendAll(qqLinks, qqLink);
                                if (!TextUtils.isEmpty(qqLink)) {
                                    MoaApplication.getInstance2().getKvStore().put(qqLinkKey, qqLink.toString());
                                    qqText.setText(R.string.counselling_on_line);
                                    // Literal 1 is the same value as linkType.
                                    qqText.setTag(tagTypeKey, 1);
                                    qqText.setTag(tagValueKey, qqLink.toString());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.phone:
                CharSequence phone = phoneText.getText();
                if (phone != null) {
                    // Spaces and hyphens are removed before dialling, so "010-1234 5678" becomes
                    // "01012345678".
                    IntentUtils.confirmDialPhone(this, phone.toString().replaceAll("[ -]", ""));
                }
                break;
            case R.id.qq:
                Object qqType = qqText.getTag(tagTypeKey);
                // The tag is compared through its string form. A row whose text came only from a
                // string resource has no tag, so tapping it does nothing.
                if (qqType != null && Integer.valueOf(qqType.toString()) == uinType) {
                    openQqChat(qqText.getTag(tagValueKey).toString());
                    return;
                }
                if (qqType != null && Integer.valueOf(qqType.toString()) == linkType) {
                    openLink(qqText.getTag(tagValueKey).toString());
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any exception from opening the URL is logged and not shown to the user.
     */
    private void openLink(CharSequence qqLink) {
        if (null != qqLink && !TextUtils.isEmpty(qqLink.toString())) {
            try {
                IntentUtils.openUrl(this, qqLink.toString());
            } catch (Exception e) {
                AppLogger.error("exception", e);
            }
        }
    }

    private void openQqChat(String uin) {
        String url = "mqqwpa://im/chat?chat_type=crm&uin=" + uin + "&version=1";
        IntentUtils.openUrlWithCallback(this, url, new IntentUtils.CallCallback() {

            @Override
            public void onSuccess() {

            }

            // Shows the qq_uninstall message when the chat URL cannot be opened.
            @Override
            public void onFailure() {
                showQqUninstallDialog();
            }
        });
    }

    /**
     * One-button dialog with an empty title, and its OK button only dismisses it.
     */
    private void showQqUninstallDialog() {
        String message = getString(R.string.qq_uninstall);
        final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.ONE);
        dialog.setMessage(message);
        dialog.setTitle("");
        dialog.setPositiveText(getString(R.string.ok));
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
