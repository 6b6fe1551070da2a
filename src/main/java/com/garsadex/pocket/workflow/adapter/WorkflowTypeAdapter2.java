/*
 * Shows a flat list of workflow types in which each row carries its own catalog heading, visible
 * only where the catalog changes, plus a divider that is short between rows and long under the
 * last one. getView recycles rows through the ViewHolder tag, and bindItem sets the name, the
 * dividers and the heading. bindItemSimple sets only the name and the dividers, for layouts
 * without headings. The adapter keeps the caller's list object, and setItems changes that same
 * list in place.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.workflow.entity.CatalogEntity;
import com.garsadex.pocket.workflow.manager.adapter.CatalogChecker;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.util.List;

public class WorkflowTypeAdapter2 extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<WorkflowTypeEntity> types;

	public WorkflowTypeAdapter2(Context context, List<WorkflowTypeEntity> types) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.types = types;

	}

	/**
	 * Copies into the held list instead of swapping the reference, so any other holder of that
	 * list sees the new contents too.
	 */
	public void setItems(List<WorkflowTypeEntity> types) {
		this.types.clear();
		this.types.addAll(types);
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_workflow_type_list, parent, false);
			initViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindItem(position, holder);
		return convertView;
	}

	public void initViews(ViewHolder holder, View view) {
		holder.shortLine = (RelativeLayout) view.findViewById(R.id.workflow_short_line);
		holder.longLine = (RelativeLayout) view.findViewById(R.id.workflow_long_line);
		holder.nameView = (TextView) view.findViewById(R.id.workflow_name);
		holder.catalogView = (TextView) view.findViewById(R.id.title);

	}

	public void bindItem(int position, ViewHolder holder) {
		WorkflowTypeEntity entity = types.get(position);

		if (entity != null) {
			holder.nameView.setText(entity.name);
			// Only the last row gets the long divider; with 3 types, that is position 2 alone.
			if (position == types.size() - 1) {
				holder.shortLine.setVisibility(View.GONE);
				holder.longLine.setVisibility(View.VISIBLE);
			} else {
				holder.shortLine.setVisibility(View.VISIBLE);
				holder.longLine.setVisibility(View.GONE);
			}
			holder.entity = entity;
			CatalogEntity catalog = entity.catalog;
			// A null catalog leaves the heading's text and visibility exactly as the recycled row
			// had them.
			if (catalog != null) {
				String cataLog = catalog.catalogName;
				if (!TextUtils.isEmpty(cataLog)) {
					// The heading shows the catalog name, except that the no_title catalog is
					// shown as other_title; an empty name leaves the old text.
					if(!cataLog.equals(context.getString(R.string.no_title))){
                        holder.catalogView.setText(cataLog);
                    }else{
                        holder.catalogView.setText(context.getString(R.string.other_title));
                    }
				}
				// 第一条处理
				if (position == 0) {
				    // cataLog may be null or empty at this point.
				    if(!context.getString(R.string.no_title).equals(cataLog)){
				        // The first row always shows its heading unless its catalog is the
				        // no_title one.
				        holder.catalogView.setText(cataLog);
				        holder.catalogView.setVisibility(View.VISIBLE);
				    }else{
                        holder.catalogView.setText(context.getString(R.string.other_title));
                        // For a no_title first row, the heading shows only when
                        // CatalogChecker.hasCatalogTitle returns true for the whole list.
                        if(CatalogChecker.hasCatalogTitle(this.types, context)){
                            holder.catalogView.setVisibility(View.VISIBLE);
                        }else{
                            holder.catalogView.setVisibility(View.GONE);
                        }
				    }
				} else { // 其他
					// A later row hides its heading when its catalog name equals the previous
					// row's, so A, A, B shows headings on rows 0 and 2. If either name is empty or
					// the previous catalog is null, visibility is not set and stays as recycled.
					WorkflowTypeEntity beforEntity = types.get(position - 1);
					String cataLog1 = catalog.catalogName;
					if (beforEntity.catalog != null) {
						String cataLog2 = beforEntity.catalog.catalogName;
						if (!TextUtils.isEmpty(cataLog1) && !TextUtils.isEmpty(cataLog2)) {
							if (cataLog1.equals(cataLog2)) {
								holder.catalogView.setVisibility(View.GONE);
							} else {
								holder.catalogView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}

		}
	}
	
    /**
     * Leaves catalogView untouched, so the layout it binds need not show headings;
     * WorkflowTypeEditAdapter uses it in edit mode.
     */
    public void bindItemSimple(int position, ViewHolder holder) {
        WorkflowTypeEntity entity = types.get(position);

        if (entity != null) {
            holder.nameView.setText(entity.name);
            if (position == types.size() - 1) {
                holder.shortLine.setVisibility(View.GONE);
                holder.longLine.setVisibility(View.VISIBLE);
            } else {
                holder.shortLine.setVisibility(View.VISIBLE);
                holder.longLine.setVisibility(View.GONE);
            }
            holder.entity = entity;
        }
    }

	/**
	 * entity keeps the bound item so that code holding the holder can reach it.
	 */
	public static class ViewHolder {
		public RelativeLayout shortLine;
		public RelativeLayout longLine;
		public TextView nameView;
		public TextView catalogView;
		public WorkflowTypeEntity entity;

	}
}
