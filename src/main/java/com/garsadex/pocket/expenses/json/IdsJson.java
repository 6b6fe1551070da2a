/*
 * Gson mapping of a JSON object whose "ids" key holds a list of numeric ids.
 */
package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IdsJson {

	@SerializedName("ids")
	public List<Long> ids;
}
