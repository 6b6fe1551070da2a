/*
 * Response to an ordered list fetch, with a result that defaults to 0, the fetched records, the
 * deleted ids and the records to remove locally.
 */
package com.garsadex.pocket.cloud.net;

import java.util.List;

public class JSON_CDGetListOrderByRsp {
    /**
     * 操作，0代表成功，非0代表失败
     */
    public Integer result = 0;

    /**
     * 云盘信息
     */
    public List<JSON_CloudDisk> cds;

    /**
     * 云盘ID列表
     */
    public List<Long> dels;

    /**
     * 需要删除的云盘信息，已下载在手机本地或手机上但不在此次拉取列表中的云盘信息
     */
    public List<JSON_CloudDisk> remove_cds;
}
