/*
 * Serializable expense category with server id, label, color, version and picture.
 */
package com.garsadex.pocket.expenses.pojo;

import com.garsadex.pocket.common.pojo.Attachment;

import java.io.Serializable;

/**
 * 报销的发生类型
 * 
 *
 */
public class PurchaseType implements Serializable,Comparable{
    private static final long serialVersionUID = 2248121934108333493L;
    
    public Long serverId;
	
	public String value;
	
	public String color;
	
	public Integer sortId;
	
	public Integer version;

	public Attachment picture;

	@Override
	public int compareTo(Object another) {
		// Sorts by sortId ascending; a null sortId or a non-PurchaseType argument makes this
		// throw.
		PurchaseType m2=(PurchaseType) another;
		//升序
		return this.sortId.compareTo(m2.sortId);
	}
}
