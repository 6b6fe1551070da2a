package com.garsadex.pocket.custmsea.activity;

/**
 * 公海客户池主界面
 */
public class CustmMainListActivity extends CustmSeaBaseListActivity {
}
