package com.garsadex.pocket.roster.activity;

/**
 * The organization structure for landscape screens (declared with a landscape orientation in the
 * manifest). All behaviour is inherited from CoStructActivity.
 */
public class CoStructLandActivity extends CoStructActivity {
}
