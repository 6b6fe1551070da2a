/*
 * Single visibility switch with a chained setter; it reads false until setVisible is called.
 */
package com.garsadex.pocket.logics.list.standards.options;

public class SingleFlagBuilder {
    private boolean visible;

    public SingleFlagBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean getVisible() {
        return this.visible;
    }
}
