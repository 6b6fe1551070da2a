/*
 * Adds reordering and an edit mode to the type list. moveItem shifts an entry and refreshes.
 * getView tags each row with the mode it was inflated for, using R.layout.item_workflow_type_list2
 * as the key. A row whose tag does not match the current mode is inflated again, so rows are never
 * reused across the two layouts. Edit rows bind through bindItemSimple and normal rows through
 * bindItem.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.util.List;

public class WorkflowTypeEditAdapter extends WorkflowTypeAdapter2 {
	protected boolean editMode =false;
	public WorkflowTypeEditAdapter(Context context, List<WorkflowTypeEntity> types) {
		super(context, types);

	}

	/**
	 * `to` counts positions after the removal: with [A,B,C], moveItem(0,2) gives [B,C] and then
	 * [B,C,A].
	 */
	public void moveItem(int from, int to) {
		
		WorkflowTypeEntity type = types.get(from);
		types.remove(from);
		types.add(to, type);
		this.notifyDataSetChanged();
	}
	
    /**
     * Callers redraw the list; recycled views whose layout belongs to the other mode are inflated
     * again.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null
				|| !Boolean.valueOf(editMode).equals(convertView.getTag(R.layout.item_workflow_type_list2))) {
			holder = new ViewHolder();
			if(editMode){
			    convertView = inflater.inflate(R.layout.item_workflow_type_list2, parent, false);
			}else{
	            convertView = inflater.inflate(R.layout.item_workflow_type_list, parent, false);
			}
			
			initViews(holder, convertView);
			convertView.setTag(holder);
			convertView.setTag(R.layout.item_workflow_type_list2, Boolean.valueOf(editMode));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(editMode){
			bindItemSimple(position, holder);
		}else{
			bindItem(position, holder);
		}
		
		return convertView;
	}

}
