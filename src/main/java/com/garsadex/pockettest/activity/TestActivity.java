/*
 * Minimal BaseActivity subclass that supplies a layout, the title "Test" and no logging tag. It
 * also reads a Contact extra named "abc" from its intent. The remaining overrides only call the
 * superclass or do nothing.
 */
package com.garsadex.pockettest.activity;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.procuratorate.R;

public class TestActivity extends BaseActivity {

    @Override
    protected String getLoggingTag() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_test_cjz;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);

        Contact contact = intent.getParcelableExtra("abc");
        // Returns the same intent it received, after the superclass has parsed it.
        return intent;
    }

    @Override
    public String getTitleText() {
        return "Test";
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
