/*
 * Plain holder for two long ids with no behaviour.
 */
package com.garsadex.pocket.legwork.vo;

public class LegWorkIdPair {
    public long firstId;
    public long secondId;
}
