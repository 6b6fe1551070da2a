package com.garsadex.pocket.custmsea.activity;

import com.garsadex.pocket.base.BaseFragmentActivity;

/**
 * 公海客户池列表基类
 */
public class CustmSeaBaseListActivity extends BaseFragmentActivity {
}
