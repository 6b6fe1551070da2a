package com.garsadex.pocket.cloud.net;

import java.util.List;

/**
 * Paged list request that carries a sort type; last_cd marks where the previous page ended, so the
 * server can continue from it under the same ordering.
 */
public class JSON_CDGetListOrderByReq {
    /**
     * 上一次拉取的最后一个云盘记录的排序信息
     */
    public JSON_CloudDisk last_cd;

    /**
     * 拉取数量
     */
    public Long count;

    /**
     * 云盘文件夹ID,假live时有效(根目录为0)
     */
    public Long id;

    /**
     * 排序方式，按自定义(0)，时间(1)，名称(2)排序
     */
    public int order_by_type;

    /**
     * 云盘列表的类型，全部，公司，部门的云盘
     * PB_CLOUD_DISK_ALL = 0;//全部
     * PB_CLOUD_DISK_COMPANY = 1;//公司
     * PB_CLOUD_DISK_GROUP = 2;//部门
     * <p/>
     * 该字段仅对根目录有效（假live为0）
     */
    public Integer cloud_disk_type;
    /**
     * 页面上已经存在的云盘记录（包括排序）
     */
    public List<JSON_CloudDisk> locals;
}
