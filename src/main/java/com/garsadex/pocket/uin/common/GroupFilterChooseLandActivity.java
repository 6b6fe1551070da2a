package com.garsadex.pocket.uin.common;

/**
 * GroupFilterChooseActivity for the screens shown in landscape; the manifest gives it its own
 * orientation. All behaviour is inherited.
 */
public class GroupFilterChooseLandActivity extends GroupFilterChooseActivity {
}
