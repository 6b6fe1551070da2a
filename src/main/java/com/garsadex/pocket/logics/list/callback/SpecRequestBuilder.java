/*
 * Unlike ListDataProvider, neither method has a default, so every implementer must write both.
 */
package com.garsadex.pocket.logics.list.callback;

import com.garsadex.pocket.logics.list.request.SpecRequestParams;

/**
 * 提供主数据请求参数：先创建，控制器填入主数据与分页信息后再由提供者补充。
 */
public interface SpecRequestBuilder<S, I, R> {

    SpecRequestParams<S, I, R> createParams();

    SpecRequestParams<S, I, R> processParams(SpecRequestParams<S, I, R> params);
}
