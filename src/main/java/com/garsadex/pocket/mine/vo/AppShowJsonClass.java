/*
 * Pairs an app string with its content entries; the list starts out empty rather than null.
 */
package com.garsadex.pocket.mine.vo;

import java.util.ArrayList;
import java.util.List;

public class AppShowJsonClass {
    public String app;
    public List<AppShowContentClass> content;

    public AppShowJsonClass() {
        content = new ArrayList<AppShowContentClass>();
    }
}
