/*
 * Supplies a wheel's title, its item strings and their count.
 */
package com.garsadex.pocket.planwork.widget;

import java.util.List;

public interface WheelDataSource {

	public String getTitle();

	public List<String> getItems();

	public int getItemCount();

}
