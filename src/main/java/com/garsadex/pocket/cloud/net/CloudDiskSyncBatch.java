/*
 * Holds one folder sync result: the Cloud records to keep, the Cloud records to remove, and the
 * deleted ids.
 */
package com.garsadex.pocket.cloud.net;

import com.garsadex.pocket.cloud.pojo.Cloud;

import java.util.List;

/**
 * 云盘文件夹执行每次同步之后的结果对象
 */
public class CloudDiskSyncBatch {

	public List<Cloud> clouds;

	public List<Cloud> deletedClouds;

	/**
	 * 删除的id
	 */
	public List<Long> ids;

}
