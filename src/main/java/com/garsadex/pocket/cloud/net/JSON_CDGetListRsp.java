/*
 * Response to a list fetch, holding the fetched records, the deleted ids and the records to
 * remove.
 */
package com.garsadex.pocket.cloud.net;

import java.util.List;

public class JSON_CDGetListRsp {
    /**
     * Defaults to 0, so a response with no result field still reads as 0.
     */
    public Integer result = 0;

    public List<JSON_CloudDisk> cds;

    public List<Long> dels;

    /**
     * 需要删除的云盘信息，已下载在手机本地或手机上但不在此次拉取列表中的云盘信息
     */
    public List<JSON_CloudDisk> remove_cds;
}
