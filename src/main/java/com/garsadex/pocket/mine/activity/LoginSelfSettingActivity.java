/*
 * Opens the contact editor on the logged-in user. If the launching intent has no "contact" extra,
 * the current contact from the application is added before the parent screen starts.
 */
package com.garsadex.pocket.mine.activity;

import android.os.Bundle;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.EditContactActivity;
import com.garsadex.pocket.roster.pojo.Contact;

/**
 * 个人设置: 当前登录用户编辑自己的资料 (姓名、性别、部门职位、工号、邮箱、地址...).
 * 即以当前用户为对象的资料编辑页; 对本人不显示在职状态.
 */
public class LoginSelfSettingActivity extends EditContactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getParcelableExtra("contact") == null) {
            Contact self = MoaApplication.getInstance2().getCurrentContact();
            // With no current contact the intent stays without the extra.
            if (self != null) {
                getIntent().putExtra("contact", self);
            }
        }
        super.onCreate(savedInstanceState);
    }
}
