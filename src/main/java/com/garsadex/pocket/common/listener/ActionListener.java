package com.garsadex.pocket.common.listener;

/**
 * A screen that takes the actions offered to it by its parts (menus, panels).
 */
public interface ActionListener {
}
