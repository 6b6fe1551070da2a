package com.garsadex.pocket.cloud.net;

import com.garsadex.pocket.common.vo.JSON_Attachment;

/**
 * Wire form of one cloud disk folder or file. Every field is a boxed type so that an absent value
 * stays null and the converters can tell it apart from 0.
 */
public class JSON_CloudDisk {
    // 云盘ID
    public Long id;

    // 云盘名称
    public String name;

    // 版本号
    public Long version;

    // 云盘文件对应的父目录ID
    public Long parent_id;

    // 拼音
    public String py_name;

    /**
     * 云盘类型，若为0则表示是文件夹，其他表示文件，目前支持的文件类型如下：
     * 1：MS_OFFICE_WORD
     * 2：MS_OFFICE_EXCEL
     * 3：MS_OFFICE_PPT
     * 4：IMG
     * 5：PDF
     * 6：OFFICE_FILE
     */
    public Integer type;

    /**
     * 云盘文件内容，文件类型对应的Json串，文件夹时为null
     */
    public JSON_Attachment attr;

    /**
     * 权限:查看
     */
    public JSON_PermitItem look;

    /**
     * 全部权限:管理
     */
    public JSON_PermitItem all;

    /**
     * 权限:上传
     */
    public JSON_PermitItem upload;

    /**
     * true:表示该文件权限来自被分享权限 false：表示权限来自自身
     */
    public Boolean has_shared_permit;

    /**
     * 创建人ID
     */
    public Long create_pid;

    /**
     * 创建时间戳(ms)
     */
    public Long create_time;

    /**
     * 最后一次修改人ID
     */
    public Long modify_pid;

    /**
     * 最后一次修改时间戳(ms)
     */
    public Long modify_time;

    /**
     * 创建人姓名，假live客户端无该字段
     */
    public String create_name;

    /**
     * 0：该文件夹未被分享，未设置可分享权限 1：该文件夹未被分享，设置了可分享权限 2：该文件夹已被分享
     */
    public Integer shared_permit;

    /**
     * 0：部门云盘 1：公司云盘 2：个人云盘
     */
    public Integer cloud_disk_type;

    /**
     * 归属的根节点公司/部门id， 个人 =0
     */
    public Long root_group_id;
}
