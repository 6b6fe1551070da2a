/*
 * Sync result holding a maximum id and a list of id ranges.
 */
package com.garsadex.pocket.IM.model;

import java.util.List;

/**
 * 自定义同步Item
 */
public class SyncBatch {
    
    public long maxId;
    
    public List<SyncItem> items;
    
    /**
     * One id range, from startId to endId.
     */
    public static class SyncItem {
        public long startId;
        public long endId;
    }
}
