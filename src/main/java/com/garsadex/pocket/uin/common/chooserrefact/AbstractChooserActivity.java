/*
 * Base screen for the chooser flow: it sets the chooser layout, builds a title bar with a back
 * image button, and creates the navigation stack that subclasses fill. Subclasses override
 * onContactSelected, which does nothing here.
 */
package com.garsadex.pocket.uin.common.chooserrefact;

import android.os.Bundle;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseScaleImageCacheActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.Stack;

public class AbstractChooserActivity extends BaseScaleImageCacheActivity {
	protected TitleBar titleBar;
	protected AbstractChooserFragment primaryFragment, secondaryFragment;
	/**
	 * Entries are untyped; GiveGroupsActivity pushes either a group list or a group id, one entry
	 * per level shown.
	 */
	protected Stack<Object> fragmentStack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_contact_costruct);
		titleBar = TitleBar.create(this, this, this, this, R.string.title_null, null, ImageButton.class,
				Integer.valueOf(R.drawable.new_back_btn));
		fragmentStack = new Stack<Object>();
	}

	public void onContactSelected(Contact contact) {
		// Subclasses handle the selected contact.
	}
}
