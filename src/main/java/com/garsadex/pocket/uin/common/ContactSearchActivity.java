/*
 * Searches the application's cached list of simple contacts, filtering an adapter as the user
 * types and returning the contacts that adapter reports as selected. Each way out—tapping the root
 * view, the cancel button, this activity's onClick, or Back—first calls returnSelectedContacts, so
 * the result Intent is set with RESULT_OK before the screen closes. The list is taken from
 * MoaApplication in onCreate, and in onDestroy the cached list is cleared along with the roster
 * search cache. Subclasses can change the hint and the adapter through getSearchHint and
 * createSearchAdapter.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.search.service.SearchService;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ContactSearchActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener {

    /**
     * Loaded once from the application in loadContacts and handed to the adapter in
     * createSearchAdapter.
     */
    protected List<ContactListActivity.SimpleContact> contactList;

    protected Button cancelButton;
    protected ListView resultList;
    protected SearchContactAdapter searchAdapter;

    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ededed")));
        setContentView(R.layout.activity_contact_search);

        // loadContacts must come before initList, because the adapter is built from contactList.
        loadContacts();
        initViews();
        initList();

        ActivityUtils.applyTransition(this);
        // A tap on the root view ends the screen the same way the cancel button does.
        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedContacts();
                finish();
            }
        });
    }

    public void loadContacts() {
        contactList = MoaApplication.getInstance2().getSimpleContacts();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, as the counterpart of applyTransition in onCreate.
        ActivityUtils.onActivityFinish(this);
    }

    public void initViews() {
        cancelButton = (Button) findViewById(R.id.btn_search_cancel);
        cancelButton.setOnTouchListener(new TouchFeedbackListener());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedContacts();
                finish();
            }
        });
        searchInput = (EditText) findViewById(R.id.edit_search_input);
        String hint = getSearchHint();
        // A null hint keeps whatever hint the layout already sets.
        if (hint != null) {
            searchInput.setHint(hint);
        }
        searchInput.addTextChangedListener(this);
        searchInput.requestFocus();

        resultList = (ListView) findViewById(android.R.id.list);

        // The keyboard is shown 1000 ms later, after the input has requested focus.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils2.showKeyboard(ContactSearchActivity.this, searchInput);
            }
        }, 1000);
    }

    protected String getSearchHint() {
        return getString(R.string.search_by_name_or_pinyin);
    }

    public void initList() {
        searchAdapter = createSearchAdapter();
        resultList.setAdapter(searchAdapter);
        // Row dividers are removed by clearing the divider drawable and setting its height to
        // zero.
        resultList.setDivider(null);
        resultList.setDividerHeight(0);
    }

    protected SearchContactAdapter createSearchAdapter() {
        // Default adapter; subclasses can return another SearchContactAdapter.
        return new ContactInviteAdapter(this, contactList);
    }

    @Override
    public void onClick(View v) {
        returnSelectedContacts();
        finish();
    }

    public void returnSelectedContacts() {
        Intent data = new Intent();
        // The picked contacts are returned under the key "simpleContact"; getSelectedContacts supplies that
        // list.
        data.putParcelableArrayListExtra("simpleContact", searchAdapter.getSelectedContacts());
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so that it is delivered when the activity
        // closes.
        returnSelectedContacts();
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The results list is visible only while the input has text; INVISIBLE keeps its layout
        // space.
        if (s.length() > 0) {
            resultList.setVisibility(View.VISIBLE);
        } else if (s.length() <= 0) {
            resultList.setVisibility(View.INVISIBLE);
        }
        if (s.length() > 0) {
            String input;
            // Every "+" and "-" is stripped before filtering, so "+86-138" is searched as "86138";
            // input made only of those signs, such as "+-", becomes empty and no filter runs,
            // leaving the previous results shown.
            if (s.toString().contains("+") || s.toString().contains("-")) {
                input = s.toString().replaceAll("[+]", "").replaceAll("[-]", "");
            } else {
                input = s.toString();
            }
            if (!TextUtils.isEmpty(input)) {
                searchAdapter.getFilter().filter(input);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the roster search cache and the application's cached contact list once the screen
        // is destroyed.
        SearchService.clearCache(SearchType.ROSTER);
        MoaApplication.getInstance2().setSimpleContacts((List) null);
    }
}
