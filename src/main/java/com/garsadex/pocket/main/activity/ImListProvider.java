package com.garsadex.pocket.main.activity;

import com.garsadex.pocket.IM.activity.ImListVO;

import java.util.List;

/**
 * 提供 IM 列表的数据。
 */
public interface ImListProvider {
	/**
	 * 获取IM列表的数据。
	 * @return item列表。
	 */
	List<ImListVO> getItems();
}
