/*
 * Holds the text fields of one entry, with separate Android and iOS image strings.
 */
package com.garsadex.pocket.mine.vo;

public class AppShowContentClass {
    public String title;
    public String describe;
    public String androidimg;
    public String name;
    public String iosimg;
}
