/*
 * Requests one page of a folder's records, using the previous page's last record as the cursor and
 * listing the records already on screen.
 */
package com.garsadex.pocket.cloud.net;

import java.util.List;

public class JSON_CDGetListReq {
    /**
     * 包含flag信息，配置类型
     */
    public Integer flag;

    /**
     * 上一次拉取的最后一个云盘记录
     */
    public JSON_CloudDisk last_cd;

    /**
     * 拉取数量
     */
    public Long count;

    /**
     * 云盘文件夹ID(根目录为0)
     */
    public Long id;

    /**
     * 云盘列表的类型，全部，公司，部门的云盘
     */
    public Integer cloud_disk_type;

    /**
     * 页面上已经存在的云盘记录
     */
    public List<JSON_CloudDisk> locals;
}
