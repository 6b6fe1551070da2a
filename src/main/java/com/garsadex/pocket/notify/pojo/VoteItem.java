/*
 * Holds one vote option: an int subId and its description text. getServerId and setServerId read
 * and write subId itself rather than a separate server id, and buildResultText matches results
 * against subId.
 */
package com.garsadex.pocket.notify.pojo;

import com.garsadex.pocket.common.pojo.BaseModel;

import java.io.Serializable;

public class VoteItem extends BaseModel implements Serializable{
	
	
	private static final long serialVersionUID = 1L;

	public int subId;
	
	public String itemDesc;

	public int getServerId() {
		return subId;
	}

	public void setServerId(int serverId) {
		this.subId = serverId;
	}

	public String getItemDesc() {
		return itemDesc;
	}

	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
}
