/*
 * Opens CrmAnalysisActivity from the given activity and passes the title under "extra_title". The
 * activity reads it in parseIntentExtras and falls back to a default string when it is null.
 */
package com.garsadex.pocket.crm_analysis;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.crm_analysis.acitivty.CrmAnalysisActivity;

/**
 * 销售分析启动类
 */

public class CrmAnalysisLauncher {

    public static void open(Activity context, String title) {
        Intent intent = new Intent(context, CrmAnalysisActivity.class);
        intent.putExtra("extra_title", title);
        context.startActivity(intent);
    }

}
