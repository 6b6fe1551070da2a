/*
 * Holds a text and value string pair, which can be set only through the constructor.
 */
package com.garsadex.pocket.workflow.entity.response;

public class PersonInfo {
	private String text;
	private String value;

	public PersonInfo(String text, String value) {
		super();
		this.text = text;
		this.value = value;
	}

}
