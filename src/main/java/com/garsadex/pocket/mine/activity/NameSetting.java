/*
 * Lets the user rename a contact: the name field is prefilled from the Contact passed under
 * "contact", the name is checked on "finish", and then a partial contact update is sent with only
 * the name flagged. On success the contact's version, the cached current user and the contact data
 * are refreshed, and the updated contact is returned as RESULT_OK before the screen closes.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityMessageUtils;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class NameSetting extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView cleanButton;
    private EditText nameInput;
    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        initViews();
        // Posted 200 ms ahead instead of called inline, so the keyboard request runs after
        // onCreate has returned and the window is set up.
        new Handler().
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showKeyboard(NameSetting.this, nameInput);
                    }
                }, 200);
}

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.name_title, this, TextView.class, R.string.cancel,
                TitleBar.LEFT_MARKER, TextView.class, R.string.finish);

        cleanButton = (ImageView) findViewById(R.id.clean_mail);
        nameInput = (EditText)findViewById(R.id.mail_txt);
        nameInput.setHint(R.string.enter_name_title);
        cleanButton.setOnClickListener(this);

        Intent intent = getIntent();
        // The caller must supply a Contact under "contact"; getName is called on it right away.
        contact = (Contact) intent.getParcelableExtra("contact");
        String text = contact.getName();
        CharacterUtils.setText(nameInput, text);
        // The clear button starts visible only for a non-empty name; the watcher then keeps it in
        // step, and INVISIBLE keeps its layout space.
        if (!TextUtils.isEmpty(text)) {
            cleanButton.setVisibility(View.VISIBLE);
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    cleanButton.setVisibility(View.INVISIBLE);
                } else {
                    cleanButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                // With no network the request is never built, so the name field keeps its text for
                // a retry.
                if (!NetChangeReciver.isNetworkAvailable()) {
                    showCenterToastById(R.string.error_no_net);
                    return;
                }                String name = nameInput.getText().toString().trim();
                // The name is trimmed first, so "  A " becomes "A" and fails the two-character
                // minimum.
                if (validateName(name)) {
                    updateName(name);
                }
                break;
            case R.id.clean_mail:                nameInput.setText("");
                break;
        }
    }

    /**
     * Checks run in order and only the first failure shows a toast: empty, shorter than two
     * characters, then CharacterUtils.isValidName. The empty-name message differs when the
     * contact's server id equals the signed-in user's id.
     */
    private boolean validateName(String name) {
        boolean flag = false;
        if (TextUtils.isEmpty(name)) {
            if (contact.getServerId() == MoaApplication.getInstance2().getCurrentUserId()) {                showCenterToastById(R.string.enter_name_alert);
            } else {
                showCenterToastById(R.string.enter_name_member_alert);
            }
        } else if (name.length() < 2) {
            showCenterToastById(R.string.less_two_text);
        } else if (!CharacterUtils.isValidName(name)) {
            showCenterToastById(R.string.name_rules);
        } else {
            flag = true;
        }
        return flag;
    }public void updateName(final String name) {
        // The new name is set on the contact before the request, so the update sends it, and the
        // contact returned on success carries it.
        contact.setName(name);
        try {
            PB_PersonContral contral = new PersonContralBuilder().buildBasicContral(RequestScope.PART);
            // Starts from a PART-scope control and turns on only the name flag, so the update is
            // limited to the name field.
            contral.name = true;

            ContactNet.updateContact(contact, contral, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // Once the activity is finishing, the reply is dropped, so no toast or result
                    // is set after close.
                    if (NameSetting.this == null || NameSetting.this.isFinishing()) {
                        return;
                    }
                    if (info.error) {
                        // A sensitive-word error for staff names gets its own message; any other
                        // error code falls back to the generic error toast.
                        boolean matched = ActivityMessageUtils.showMessageIfMatch(NameSetting.this, info.errorCode
                                , R.string.error_of_sensitive_words_for_staff_name);
                        if (!matched) {
                            new ErrorMessages().showErrorToast(NameSetting.this, info.errorCode);
                        }
                    } else {
                        List<T> list = info.dataList;
                        // The local version is raised only by a single non-null result that is
                        // newer: contact.version 3 with result 5 becomes 5, while a result of 2
                        // leaves 3.
                        if (list != null && list.size() == 1) {
                            Object first = list.get(0);
                            if (first != null) {
                                ContactNetResult resultDto = (ContactNetResult) first;
                                int version = resultDto.version;
                                if (version > contact.version) {
                                    contact.version = version;
                                }
                            }
                                                                                   }
                        DataRefreshService.setAppStartTime(System.currentTimeMillis());
                        Contact currentUser = MoaApplication.getInstance2().getCurrentContact();
                        // When the edited contact is the signed-in user, the in-memory current
                        // contact is renamed too.
                        if (currentUser != null && contact.getServerId() == currentUser.getServerId()) {
                            currentUser.setName(name);
                        }
                        ApplicationUtils.refreshContact();                        Intent intent = new Intent();
                        intent.putExtra("contact", contact);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.error("NameSetting", "NameSetting error: " + e);
            e.printStackTrace();
        }
    }
}
