package com.garsadex.pocket.roster.activity.chooser;

/**
 * The chooser for landscape screens (declared with a landscape orientation in the manifest). All
 * behaviour is inherited from CommonChooseActivity.
 */
public class CommonChooseLandActivity extends CommonChooseActivity {
}
