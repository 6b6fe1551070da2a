package com.garsadex.pocket.customer.fragment;

/**
 * 客户类型列表加载界面
 */
public class CustmLoadLabelListFragment extends CustmLabelListFragment {
}
