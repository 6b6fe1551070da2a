/*
 * Pairs a section header title with the adapter that supplies the section's rows; SectionedAdapter
 * stores these pairs and uses the TYPE_ constants as its current-type values.
 */
package com.garsadex.pocket.workflow.manager.adapter;

import android.widget.Adapter;

public class AdapterSection {
	public AdapterSection(String title, Adapter adapter) {
		this.title = title;
		this.adapter = adapter;
	}

	public static int TYPE_EXPANDED = 1;
	public static int TYPE_COLLAPSED = 2;
	public static int TYPE_SECTION = 3;
	
	private String title;
	private Adapter adapter;

	public String getTitle() {
		return title;
	}

	public Adapter getAdapter() {
		return adapter;
	}
}
