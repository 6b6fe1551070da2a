/*
 * Decides whether any workflow type in a list has a real catalog title, meaning a non-empty name
 * that differs from the localized no_title string.
 */
package com.garsadex.pocket.workflow.manager.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.common.support.WorkflowTypeLogger;
import com.garsadex.pocket.workflow.entity.CatalogEntity;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.util.List;

public class CatalogChecker {

	public static boolean hasCatalogTitle(List<WorkflowTypeEntity> entities, Context context) {
		
		// Returns on the first match. Entities whose catalog is null are logged through
		// WorkflowTypeLogger and skipped, and a list that CollectionUtils.isNotEmpty rejects
		// yields false.
		if(CollectionUtils.isNotEmpty(entities)){
			for (WorkflowTypeEntity e : entities) {
				CatalogEntity catalog = e.catalog;
				if(catalog != null){
					if (!TextUtils.isEmpty(catalog.catalogName) && !catalog.catalogName.equals(context.getString(R.string.no_title))) {
						return true;
					}
				}else {
					WorkflowTypeLogger.logWorkflowType(CatalogChecker.class.getSimpleName(), e);
				}
			}
		}
		return false;
		
	}
	
	
}
