/*
 * Shows a public account's name and a button that opens its chat, with the layout built in code.
 * The contact comes from the "contact" extra. Otherwise it is loaded off the main thread by the
 * "server_id" extra through an ORMLite query, with a toast and finish when nothing is found. The
 * button stays disabled until bind has run, and the contact field is set before bind so the click
 * handler can read it.
 */
package com.garsadex.pocket.IM.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 公众号资料：名称，以及进入与它的聊天。Intent带"contact"，或只带"server_id"时从本地读取。
 */
public class PublicAccountDetailActivity extends BaseFragmentActivity {

    private static final String TAG = "PublicAccountDetail";

    private Contact contact;
    private TextView nameView;
    private Button chatButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16dp converted to pixels; at a density of 2.0 this gives 32px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        root.setPadding(pad, pad, pad, pad);
        nameView = new TextView(this);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        root.addView(nameView);
        chatButton = new Button(this);
        chatButton.setText(R.string.chat_enter);
        // Disabled until a contact is known, so a click can't run before the load finishes.
        chatButton.setEnabled(false);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contact != null) {
                    new ChatNavigator().openContactChat(PublicAccountDetailActivity.this, contact);
                    // The detail screen closes once the chat is opened.
                    finish();
                }
            }
        });
        root.addView(chatButton);
        setContentView(root);

        contact = getIntent().getParcelableExtra("contact");
        if (contact != null) {
            bind();
        } else {
            // A missing extra gives 0, which load rejects.
            final long serverId = getIntent().getLongExtra("server_id", 0L);
            new AsyncTask<Void, Void, Contact>() {
                @Override
                protected Contact doInBackground(Void... params) {
                    return load(serverId);
                }

                @Override
                protected void onPostExecute(Contact result) {
                    // Runs on the main thread, so it can touch the views and the contact field.
                    contact = result;
                    if (contact == null) {
                        showToastById(R.string.data_error);
                        finish();
                    } else {
                        bind();
                    }
                }
            }.execute();
        }
    }

    private Contact load(long serverId) {
        // Zero or negative ids are not queried and count as not found.
        if (serverId <= 0) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
            // Matches the "server_id" column and uses the first row if there are several.
            List<Contact> list = dao.queryForEq("server_id", serverId);
            return list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            // Any database error is logged and treated as not found, so the screen shows the error
            // toast and closes.
            AppLogger.logException(TAG, e);
            return null;
        }
    }

    private void bind() {
        // Must run only after contact is set, because it reads contact.name.
        nameView.setText(contact.name);
        chatButton.setEnabled(true);
    }
}
