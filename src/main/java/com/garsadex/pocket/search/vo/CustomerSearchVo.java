package com.garsadex.pocket.search.vo;

/**
 * 客户搜索的一页结果，网络请求以这个名字填写，搜索页按 CustomerSearchResult 读取。
 */
public class CustomerSearchVo extends CustomerSearchResult {
}
