/*
 * Chained-setter holder for two list switches and a page size; unset values keep their Java
 * defaults, false and 0, and no setter checks its input, so a negative page size is stored as
 * given.
 */
package com.garsadex.pocket.logics.list.standards.options;

public class ListOptionsBuilder {
    private boolean sticky;
    private boolean visible;
    private int pageSize;

    public ListOptionsBuilder setSticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    public ListOptionsBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ListOptionsBuilder setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public boolean getSticky() {
        return this.sticky;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public int getPageSize() {
        return this.pageSize;
    }
}
