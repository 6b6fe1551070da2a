/*
 * Edits a tag name of at most six characters, prefilled from the "data" extra. Whatever is in the
 * field at finish is returned under "data" with RESULT_OK, whether the user leaves by the title
 * back button or any other way.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.PureEditableForm;
import com.garsadex.procuratorate.R;

public class ModifyCustomerTagNameActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String tagName;
    /**
     * The selection clamp in initViews repeats the literal 6, so keep the two values equal.
     */
    private final int maxLength = 6;
    private PureEditableForm editForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_tag_name);
        initViews();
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
        TitleBar.create(this, this, this, this, R.string.tag_name_title, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

        editForm = (PureEditableForm) findViewById(R.id.team_name);
        editForm.setHint(R.string.enter_tag_name);
        editForm.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        // A missing or empty extra leaves the field blank with only the hint shown.
        tagName = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(tagName)) {
            editForm.setValue(tagName);
            // Clamping keeps the cursor index within the six-character limit; a nine-character
            // name puts the cursor at 6.
            editForm.getEditText().setSelection(tagName.length() > 6 ? 6 : tagName.length());
        }
    }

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

    /**
     * Every finish, system back included, reports RESULT_OK with the current text. The caller
     * therefore cannot tell an edit from a plain exit.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("data", editForm.getValue());
        setResult(RESULT_OK, data);
        super.finish();
    }

}
