/*
 * Holds three public flags, enabled, visible and checked, set together by the constructor.
 */
package com.garsadex.pocket.uin.common.frame;

public class FlagSet {
    public boolean enabled;
    public boolean visible;
    public boolean checked;

    public FlagSet(boolean enabled, boolean visible, boolean checked) {
        this.enabled = enabled;
        this.visible = visible;
        this.checked = checked;
    }
}
