package com.garsadex.pocket.subscribe.func;

import com.garsadex.pocket.uin.common.BaseActivity;

/**
 *  【订阅功能】的主界面基类
 *
 */
public  abstract class AbsSubscribeFuncMainActivity extends BaseActivity {


}
