/*
 * Abstract row for a file group's member list; concrete subclasses wrap either a contact or a
 * group and expose what sorting and letter indexing need, with the two type constants telling them
 * apart.
 */
package com.garsadex.pocket.cloud.vo;

/**
 * 文件组成员列表中的一项：联系人或群组
 */
public abstract class CloudItemVo {
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_GROUP = 2;

    /**
     * TYPE_CONTACT或TYPE_GROUP；排序时群组在前
     */
    public abstract int getType();

    /**
     * 联系人或群组的serverId
     */
    public abstract long getId();

    public abstract String getName();

    /**
     * 拼音，用于分组索引
     */
    public abstract String getSortKey();

    /**
     * 群组按它排序(创建时间)
     */
    public abstract long getTime();

    /**
     * 对应的Contact或Group
     */
    public abstract Object getData();
}
