/*
 * Serializable holder of filter criteria: an id, a keyword and five Boolean flags that may each be
 * null.
 */
package com.garsadex.pocket.notify.pojo;

import java.io.Serializable;

public class NoticeFilter implements Serializable{
	private static final long serialVersionUID = -8841434471757777690L;
	public long id;
	public String keyword;
	public Boolean flagB, flagC, flagD, flagF, flagG;
}
