/*
 * One vote option: its text and the server-side id. The id is stored in subId but read and written
 * through getServerId and setServerId, and toNew copies both values into the notify-package
 * VoteItem.
 */
package com.garsadex.pocket.model.pojo;

import com.garsadex.pocket.common.pojo.BaseModel;

import java.io.Serializable;

public class VoteItem extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 选项内容
     */
    public String itemDesc;
    /**
     * 服务器端ID
     */
    public int subId;

    /**
     * Alias for subId under the server-id name; toNew reads the id through this accessor.
     */
    public int getServerId() {
        return subId;
    }

    public void setServerId(int itemId) {
        this.subId = itemId;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public com.garsadex.pocket.notify.pojo.VoteItem toNew(){
        com.garsadex.pocket.notify.pojo.VoteItem newVoteItem = new com.garsadex.pocket.notify.pojo.VoteItem();

        newVoteItem.setServerId(this.getServerId());
        newVoteItem.setItemDesc(this.getItemDesc());

        return newVoteItem;
    }
}
