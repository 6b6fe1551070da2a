/*
 * Flattens an ordered list of titled sections into one BaseAdapter, where each section takes one
 * header row followed by its inner adapter's rows. Every position lookup walks the sections in
 * order, subtracting each section's size until the position falls inside one. As a side effect,
 * getSectionIndex and getItem store an AdapterSection TYPE_ value in currentType, shaped by the
 * expanded flag, so getCurrentType reflects the latest such call.
 */
package com.garsadex.pocket.workflow.manager.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter {
	private int currentType;
	private boolean expanded = false;

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
	
	private List<AdapterSection> sections = new ArrayList<AdapterSection>();

	public void addSection(String title, Adapter adapter) {
		sections.add(new AdapterSection(title, adapter));
	}

	@Override
	public int getCount() {

		// Total together all sections, plus one for each section header
		int total = 0;
		for (AdapterSection section : this.sections) {
			// Example: inner counts of 2 and 3 give (2+1)+(3+1)=7 rows.
			total += section.getAdapter().getCount() + 1;
		}
		return total;
	}

	public int getSectionIndex(int position) {
		for (int i = 0; i < this.sections.size(); i++) {
			AdapterSection section = this.sections.get(i);
			int size = section.getAdapter().getCount() + 1;

			if (position < size) {
				return i;
			} else if (position == size) {
				if(this.expanded){
					setCurrentType(AdapterSection.TYPE_COLLAPSED);
					return i+1;
				} else {
					setCurrentType(AdapterSection.TYPE_EXPANDED);
					return i;
				}
			}

			position -= size;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		for (int i = 0; i < this.sections.size(); i++) {
			AdapterSection section = this.sections.get(i);
			int size = section.getAdapter().getCount() + 1;
			if (position < size) {
				// Position 0 is the header, which returns the section title.
				if (position == 0) {
					return section.getTitle();
				}
				return section.getAdapter().getItem(position - 1);
			}else {
				// Set for every section passed over, and kept unless the branches below overwrite
				// it.
				setCurrentType(AdapterSection.TYPE_SECTION);
				if (position == size) {
					if (this.expanded) {
						// With no next section this falls through, the loop ends, and null is
						// returned with TYPE_SECTION left in currentType.
						if (i + 1 < this.sections.size()) {
							setCurrentType(AdapterSection.TYPE_COLLAPSED);
							AdapterSection nextSection = this.sections
									.get(i + 1);
							return nextSection.getAdapter().getCount() > 0 ? nextSection
									.getAdapter().getItem(0) : null;
						}
					} else {
						setCurrentType(AdapterSection.TYPE_EXPANDED);
						// Here position equals size, so position - 2 is count - 1, the section's
						// last item; with 2 items, position 3 reads item 1.
						return section.getAdapter().getCount() > 0 ? section
								.getAdapter().getItem(position - 2) : null;
					}
				}
			}

			position -= size;
		}
		return null;
	}

	public int getCurrentType() {
		return currentType;
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		
		// Assume that headers count as one, then total all sections
		int total = 1;
		for (AdapterSection section : this.sections) {
			// Example: two sections whose adapters each report one type give 1+1+1=3 types.
			total += section.getAdapter().getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {

		int type = 1;
		for (AdapterSection section : this.sections) {
			if (position == 0) {
				return 0;
			}

			int size = section.getAdapter().getCount() + 1;

			if (position < size) {
				// Headers take type 0, and each section's types are offset by 1 plus the counts of
				// earlier sections so they stay distinct. Example: two one-type sections map to
				// types 1 and 2.
				return type + section.getAdapter().getItemViewType(position - 1);
			}

			// otherwise jump into next section
			position -= size;
			type += section.getAdapter().getViewTypeCount();
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (AdapterSection section : this.sections) {
			if (position == 0) {
				return getHeaderView(section.getTitle(), sectionnum, convertView, parent);
			}
			int size = section.getAdapter().getCount() + 1;

			if (position < size) {
				// convertView passes straight to the inner adapter, which relies on
				// getItemViewType so that recycled views match the inner type.
				return section.getAdapter().getView(position - 1, convertView, parent);
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	protected abstract View getHeaderView(String title,int section, View convertView, ViewGroup parent);
	
}
