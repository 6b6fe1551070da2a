/*
 * Lists workflow catalogs by name, reusing a CatalogViewHolder stored in the view tag. A catalog
 * whose name equals the localized no_title string is renamed to other_title in place. That rename
 * writes into the shared CatalogResponse, so later binds and any other holder of the list see the
 * new name.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.pocket.workflow.entity.response.CatalogResponse;
import com.garsadex.procuratorate.R;

import java.util.List;

public class WorkflowTypeAdapter extends BaseAdapter {

	private List<CatalogResponse> catalogs;
	private Context context;

	public WorkflowTypeAdapter(List<CatalogResponse> catalogs, Context cnt) {
		this.catalogs = catalogs;
		this.context = cnt;
	}

	@Override
	public int getCount() {
		return catalogs.size();
	}

	@Override
	public Object getItem(int position) {
		return catalogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids are not stable when the list changes.
		return position;
	}

	class CatalogViewHolder {
		private TextView nameView;

		public CatalogViewHolder(View v) {
			nameView = (TextView) v.findViewById(R.id.workflow_name);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_workflow_type_list_sort, parent,
					false);
			holder = new CatalogViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (CatalogViewHolder) convertView.getTag();

		CatalogResponse catalog = catalogs.get(position);
		// The comparison uses the localized string from the context, so it only matches names
		// written in the current language.
		if (catalog.catalogName.equals(context.getString(R.string.no_title))) {
			catalog.catalogName = context.getString(R.string.other_title);
		}
		holder.nameView.setText(catalog.catalogName);
		return convertView;
	}

}
