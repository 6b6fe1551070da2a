/*
 * One page of sync results: the highest id and the id ranges, reusing SyncBatch.SyncItem.
 */
package com.garsadex.pocket.IM.model;

import java.util.List;

public class ImSyncPage {
    
    public long maxId;
    public List<SyncBatch.SyncItem> items;
}
