package com.garsadex.pocket.common.interfaces;

/**
 * Data that can tell whether it is still in force (not deleted or disabled).
 */
public interface Enabled {

    boolean isEnabled();
}
