/*
 * Records, in one process-wide mutable field, which entry the user used to reach the current page.
 */
package com.garsadex.pocket;

/**
 * 记录用户从哪个入口进入当前页面。
 */
public class EntrySource {

    public enum Type {
        MESSAGE
    }

    /**
     * Null until some code sets it; any code may overwrite it, and it is never reset here.
     */
    public static Type current;
}
