package com.garsadex.pocket.logics.list.callback;

import java.util.List;

/**
 * 主数据(spec)来源：可选的主数据与当前选中的一项，每次请求前读取。
 */
public interface SpecDataSource<S> {

    List<S> getSpecs();

    S getSelectedSpec();
}
