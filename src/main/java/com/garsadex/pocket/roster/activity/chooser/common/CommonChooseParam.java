/*
 * Pairs a ChooserParamHolder with a request code and turns them into an explicit Intent for
 * CommonChooseActivity in the app's own package.
 */
package com.garsadex.pocket.roster.activity.chooser.common;

import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;

/**
 * 以 startActivityForResult 打开选人界面的参数：选择参数与请求码。
 */
public class CommonChooseParam {
    public ChooserParamHolder holder;
    public int requestCode;

    public CommonChooseParam(ChooserParamHolder holder, int requestCode) {
        this.holder = holder;
        this.requestCode = requestCode;
    }

    /** 打开选人界面的 Intent，参数在 "choose_param" 里 */
    public static Intent toIntent(CommonChooseParam param) {
        Intent intent = new Intent();
        intent.setClassName(MoaApplication.getInstance2().getPackageName(), CommonChooseActivity.class.getName());
        if (param.holder != null) {
            // The request code is also written into the holder, which changes the caller's holder,
            // so the chooser sees the code inside the parcelled holder as well.
            param.holder.requestCode = param.requestCode;
            intent.putExtra("choose_param", param.holder);
        }
        // Set even when the holder is null, so the code is always present.
        intent.putExtra("request_code", param.requestCode);
        return intent;
    }
}
