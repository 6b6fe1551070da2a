/*
 * One page of apps: a list that starts empty and a page size of 15.
 */
package com.garsadex.pocket.app.data;

import com.garsadex.pocket.app.pojo.App;

import java.util.ArrayList;
import java.util.List;

public class AppPage {
	public List<App> appList = new ArrayList<App>();
	public long pageSize = 15L;
}
