package com.garsadex.pocket.main.activity;

import com.garsadex.pocket.IM.activity.ImListVO;

import java.util.List;

/**
 * What the main screen hands its message tab: the conversation list it loaded.
 */
public interface MainActivityCallback {

	List<ImListVO> getImList();
}
