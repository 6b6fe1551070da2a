/*
 * Photo picker in multi-select mode. It reads selection limits and already-chosen paths from
 * either a parcelable params object or separate intent extras, then seeds the inherited selection
 * map with those paths in their given order.
 */
package com.garsadex.pocket.notepad.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class PhotoPickerMultipleSelectActivity extends PhotoPickerActivity {

	private static final String TAG = PhotoPickerMultipleSelectActivity.class.getSimpleName();

	private MultipleSelectPickerParams pickerParams2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the base onCreate so the base setup runs in multi-select mode.
		multiSelectMode = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		super.parseIntentExtras(intent);
		pickerParams2 = (MultipleSelectPickerParams) intent.getParcelableExtra("extra_picker_params");
		ArrayList<String> selectedAlbums;
		if (pickerParams2 == null) {
			spareCount = intent.getIntExtra("extra_photo_count_limit", Integer.MAX_VALUE);
			maxSelectCount = intent.getIntExtra("extra_module_photo_count_limit", spareCount);
			selectedAlbums = intent.getStringArrayListExtra("extra_input_photos_selected");

		} else {
			spareCount = pickerParams2.selectMax;
			maxSelectCount = pickerParams2.selectCount;
			selectedAlbums = pickerParams2.selectedPaths;
		}

		// For example, maxSelectCount 9 with 2 selected and spareCount 7 gives 0.
		externalSelectedCount = maxSelectCount - ((selectedAlbums == null) ? 0 : selectedAlbums.size()) - spareCount;

		if (selectedAlbums != null) {
			if (selectedPaths == null) {
				selectedPaths = new TreeMap<Integer, String>();
			}

			// Keeps a copy of the incoming list in its original order.
			originalPaths = new ArrayList<String>();
			originalPaths.addAll(selectedAlbums);

			reorderAlbums(selectedAlbums);
		}

		return intent;
	}

	/**
	 * Keys the paths 0..n-1 in list order; the TreeMap iterates by key, so that order is kept.
	 */
	private void reorderAlbums(List<String> albums) {
		// 按顺序记录已经选择的图片路径
		int i = 0;
		for (String path : albums) {
			selectedPaths.put(i, path);
			i++;
		}
	}
}
