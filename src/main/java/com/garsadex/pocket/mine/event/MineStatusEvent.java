/*
 * Event holding the permission whose settings-item status was recomputed; the permission is fixed
 * at construction.
 */
package com.garsadex.pocket.mine.event;

import com.garsadex.pocket.mine.util.MinePermissions;

/**
 * 设置页某一项的状态 (是否有新内容) 已重新计算, 经 EventBus 发出.
 */
public class MineStatusEvent {

    public final MinePermissions.Permission permission;

    public MineStatusEvent(MinePermissions.Permission permission) {
        this.permission = permission;
    }
}
