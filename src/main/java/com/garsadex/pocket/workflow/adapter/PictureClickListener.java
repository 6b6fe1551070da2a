/*
 * Opens the image viewer on one picture, passing its string form as the only entry and starting at
 * index 0. The adapter and picture fields are dereferenced on click, so both must be assigned
 * before the view can be tapped.
 */
package com.garsadex.pocket.workflow.adapter;

import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;

import java.util.ArrayList;

class PictureClickListener implements View.OnClickListener {
	WorkflowTimelineAdapter adapter;
	ImJsonParser.ImPictureOrFile picture;

	@Override
	public void onClick(View v) {
		ArrayList<String> picData = new ArrayList<String>();
		picData.add(picture.toString());
		AppRouter.MiscIntents.startImageShow(adapter.context, picData, true, 0);
	}
}
