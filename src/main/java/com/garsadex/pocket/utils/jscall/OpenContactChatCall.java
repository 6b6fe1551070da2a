/*
 * Opens a one-to-one chat screen for the contact whose id arrives in the JS call's params. It
 * reads data.sid, looks the contact up in the local contact DAO and, when found, starts
 * MoaChatActivity at once with that contact as the "entity" extra. When the local lookup returns
 * null, it asks ContactService to fetch the contact and starts the same activity from the main
 * thread once a contact comes back. JSON and SQL failures are only printed, and then no screen
 * opens.
 */
package com.garsadex.pocket.utils.jscall;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开单聊
 */
public class OpenContactChatCall extends BaseJsCall implements JsCallable {

    public OpenContactChatCall(Context context, JSONObject jsonObject, JsCallback callback) {
        super(context, jsonObject, callback);
    }

    @Override
    public void execute() {
        JSONObject data;
        try {
            // getJSONObject and getString throw JSONException when a key is missing, so "data",
            // "tid" and "sid" must all be present. Otherwise the outer catch prints the error and
            // nothing opens.
            data = params.getJSONObject("data");
            String tid = data.getString("tid");
            String sid = data.getString("sid");
            try {
                final Intent intent = new Intent(context, MoaChatActivity.class);
                ContactDaoImpl contactDao = new ContactDaoImpl();
                // sid must parse as a long. Long.valueOf throws NumberFormatException otherwise,
                // and neither catch here handles it.
                final Contact contact = contactDao.getContact(Long.valueOf(sid));
                if (contact == null) {
                    // 本地没有该联系人时从服务端获取
                    // The fetch may deliver on a worker thread, so the result is handled on the main
                    // thread, where the toast and the activity start belong.
                    final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                    ContactService.fetchContact(Long.valueOf(sid), new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> callbackInfo) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onContactFetched(callbackInfo);
                                }
                            });
                        }

                        private <T> void onContactFetched(CallbackInfo<T> callbackInfo) {
                            // Only a non-error result is acted on. On an error nothing is shown.
                            if (!callbackInfo.error) {
                                Contact contactRemote = (Contact) callbackInfo.data;
                                if (contactRemote != null) {
                                    intent.putExtra("type", "contact");
                                    intent.putExtra("entity", contactRemote);
                                    intent.putExtra("workflow_show_im_call", "finish");
                                    context.startActivity(intent);
                                } else {
                                    // A successful fetch that returns no contact only shows a
                                    // short toast with the sid, and no chat is opened.
                                    Toast.makeText(context, "sid: " + sid + context.getResources().getString(R.string.workflow_error_alert), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    // Same extras as the remote path, so the chat screen sees no difference
                    // between a local and a fetched contact.
                    intent.putExtra("type", "contact");
                    intent.putExtra("entity", contact);
                    intent.putExtra("workflow_show_im_call", "finish");
                    context.startActivity(intent);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildResult(Object retValue) {
        return null;
    }

    @Override
    protected String getCallbackName() {
        return null;
    }
}
