package com.garsadex.pocket.logics.list.callback;

import com.garsadex.pocket.logics.list.request.ListRequestParams;

/**
 * 提供列表请求参数：先创建，控制器填入分页信息后再由提供者补充。
 */
public interface ListDataProvider<I, R> {

    ListRequestParams<I, R> createParams();

    ListRequestParams<I, R> processParams(ListRequestParams<I, R> params);
}
