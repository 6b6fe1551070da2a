/*
 * Shows contacts passed in the launching intent in a lettered index list, with pull refresh and
 * scroll loading off. The tapped contact is returned to the caller as the activity result.
 * onCreate reads the extras first, then builds the title bar from the extra title, then binds the
 * adapter to contacts. helper, pullListView, listView, adapter and imageCache are inherited
 * fields.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.sections.BaseListLetterActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人的列表(是abc那种列表，所以这里不能用pull)
 */
public class ListContactsActivity extends BaseListLetterActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled from the intent and handed to the adapter by reference.
     */
    protected List<Contact> contacts = new ArrayList<Contact>();
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
        initTitleBar();
        initViews();
    }

    /**
     * The title extra is read with getStringExtra, so it must hold a string, not a resource id.
     * The contacts come from the parcelable list stored under "extra_contacts".
     */
    protected void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("extra_center_title_res");
            ArrayList list = intent.getParcelableArrayListExtra("extra_contacts");
            contacts.addAll(list);
        }
    }

    protected void initTitleBar() {
        helper = TitleBar.create(this, this, this, this, R.string.title_null, this, ImageButton.class,
              R.drawable.new_back_btn);
        helper.setCenterTextValue(title);
    }

    protected void initViews() {
        pullListView.setPullRefreshEnabled(false);
        pullListView.setScrollLoadEnabled(false);
        adapter = new ContactIndexerAdapter(this, contacts);
        adapter.setImageLoader(imageCache);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Runs the parent's handling first, then finishes when the left title item is tapped.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with one header view, position 1 maps to adapter index 0.
        int pos = position - ((ListView) parent).getHeaderViewsCount();
        // Only positions inside the adapter's range reach getItem.
        if (pos >= 0 && pos < adapter.getCount()) {
            Contact selected = (Contact) adapter.getItem(pos);
            // The chosen Contact goes back under "extra_contact_selected" with RESULT_OK, then the
            // screen closes.
            Intent data = new Intent();
            data.putExtra("extra_contact_selected", selected);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
