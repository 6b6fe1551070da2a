/*
 * Lists the extended fields of the contact passed in the intent as rows, and opens an editor when
 * a row is tapped. An edited value is written into its row and saved into the same contact object,
 * which goes back to the caller on back press. The tapped row's position is carried in the request
 * code, so each result finds its row again. PrivacyUtil fills both the on-screen container and the
 * items list, and the two handlers below only look rows up in that list.
 */
package com.garsadex.pocket.roster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.mine.activity.ItemPrivacyInfo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.PrivacyUtil;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多隐私数据：列出联系人（extra "contact"）的扩展资料，点一行进入编辑；返回时把改过的联系人放在
 * "contact" 里交回。
 */
public class PrivacyActivity extends BaseFragmentActivity implements ItemPrivacyInfo.IClick {

    /** Edits of row i come back under this code plus i. */
    private static final int REQUEST_EDIT = 10000;

    private final PrivacyUtil privacyUtil = new PrivacyUtil();
    private final List<ItemPrivacyInfo> items = new ArrayList<ItemPrivacyInfo>();
    private Contact contact;
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a contact there is nothing to show or return, so the screen closes at once; the
        // return keeps the rest of onCreate from running with a null contact.
        contact = getIntent().getParcelableExtra("contact");
        if (contact == null) {
            finish();
            return;
        }
        // A ScrollView holds a single child, so the rows go into one vertical LinearLayout inside
        // it.
        ScrollView scrollView = new ScrollView(this);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);
        setContentView(scrollView);
        privacyUtil.populateContactInfo(this, contact, container, items, R.layout.item_privacy_info, true, this);
    }

    @Override
    public void clickCallback(View v) {
        // indexOf matches by equals; a view that is not in the list gives -1 and the click is
        // ignored.
        int index = items.indexOf(v);
        if (index >= 0) {
            ItemPrivacyInfo item = items.get(index);
            // The request code is REQUEST_EDIT plus the row index, so the third row (index 2) asks
            // with 10002.
            privacyUtil.startContactExtendEdit(this, item.getPrivacyTxt(),
                    getString(R.string.enter_text_hint, item.getPrivacyTxt()), item.getPrivacyContent(), 2, 100, 1,
                    REQUEST_EDIT + index, -1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This reverses the offset: 10002 - 10000 = 2. Codes below 10000 give a negative index,
        // and codes past the last row fail the upper bound, so results for other requests are
        // ignored.
        int index = requestCode - REQUEST_EDIT;
        if (resultCode == RESULT_OK && data != null && index >= 0 && index < items.size()) {
            ItemPrivacyInfo item = items.get(index);
            // getStringExtra gives null when the editor sent no "content" extra, and that null is
            // stored as it is.
            String content = data.getStringExtra("content");
            item.setPrivacyContent(content);
            privacyUtil.saveContactExtend(contact, item.getPrivacyTxt(), content);
        }
    }

    @Override
    public void onBackPressed() {
        // The contact is sent back with RESULT_OK even if nothing was edited. setResult has to run
        // before super finishes the activity, or the caller would not receive it.
        Intent result = new Intent();
        result.putExtra("contact", contact);
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
