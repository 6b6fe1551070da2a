/*
 * Shows the lines held by LogBuffer in a plain list under the shared title bar, with the whole
 * layout built in code. The title container is inflated into a vertical root, and the list is
 * added below it. TitleBar.create receives this activity as both ViewProvider and WindowHost. The
 * three ...2 methods implement those interfaces by delegating to findViewById, getWindow and
 * getWindowManager. The back button finishes the activity.
 */
package com.garsadex.pockettest.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ConnectActivity extends FragmentActivity implements ViewProvider,
		WindowHost {

	ListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);

		// include the title bar.
		getLayoutInflater().inflate(R.layout.title_container, root, true);

		// the list view that related to the log lines. 
		listView = new ListView(this);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		root.addView(listView, lParams);
		
		// This call must come before TitleBar.create, because findViewById, behind getView2, only
		// finds the inflated title views once the root is the content view.
		setContentView(root);	
		
		// initialize the title bar.
		TitleBar.create(this, this, null, this, R.string.debug_log, backClickListener);
		
		// read the log strings from log buffer and fill them into the list.
		List<String> logLines = LogBuffer.getInstance().getLogLines();
		// The separator goes onto the returned list itself, after the existing lines, so it shows
		// as the last row of the list.
		if (logLines != null)
			logLines.add("###############################");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, logLines);
		listView.setAdapter(adapter);
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the left title button closes the screen; clicks with any other id fall to the
			// empty default and do nothing.
			case R.id.ib_title_left :
				finish();
				break;
			
			default :
			}
		}
	};

	@Override
	public View getView2(int matchResId) {
		return findViewById(matchResId);
	}

	@Override
	public Window getWindow2() {
		return getWindow();
	}

	@Override
	public WindowManager getWindowManager2() {
		return getWindowManager();
	}

}
