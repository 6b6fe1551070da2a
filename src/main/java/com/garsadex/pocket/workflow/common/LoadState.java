/*
 * Three display modes for a running load: progress bar, refresh, load more.
 */
package com.garsadex.pocket.workflow.common;

public enum LoadState {

	STATE_PROGRESS_BAR, //运行中显示进度条
	
	STATE_REFRESH, //运行中显示Refresh

	STATE_LOAD_MORE, //运行中显示LoadMore
}
