/*
 * Holds a cmpId and a PersonInfo, which can be set only through the constructor.
 */
package com.garsadex.pocket.workflow.entity.response;

public class GsonData {

	private String cmpId;

	private PersonInfo data;

	public GsonData(String cmpId, PersonInfo data) {
		super();
		this.cmpId = cmpId;
		this.data = data;
	}

}
