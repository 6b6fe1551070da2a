/*
 * Lists quick-help entries and opens the one tapped. Admin users (pidType ADMIN) get entries built
 * from the appShow/appShowData.json asset, and each entry carries an appId that is passed to
 * ShowAppIntroductionActivity. Every other user gets entries from the user_quick_help string
 * array, which open in WebBrowserActivity with the URL at the same index of user_quick_help_url.
 * HelpItemAdapter renders the shared helpItems list and uses each item's topDivider and
 * bottomDivider flags to group rows visually. An optional quick_title extra replaces the title
 * text.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.procuratorate.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuichIntroduceSettingActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TitleBar titleBar;
	private ListView listView;
	private ArrayList<HelpItem> helpItems;
	/**
	 * This is filled only for non-admin users. It is read by position, so its order must match
	 * user_quick_help.
	 */
	private String[] helpUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qucik_introduce);
		initViews();
	};

	@Override
	protected void onResume() {
		super.onResume();
	};

	private void initViews() {
		titleBar = TitleBar.create(
				this,
				this,
				this,
				this,
				R.string.quick_introduction,
				this,
				ImageButton.class,
				R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);

		// An empty or missing extra keeps the quick_introduction title set above.
		String title = getIntent().getStringExtra("quick_title");
		if (!TextUtils.isEmpty(title)) {
			titleBar.setCenterTextValue(title);
		}

		listView = (ListView) findViewById(android.R.id.list);
		Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
		PidType pidType = currentContact.pidType;
		// Because of the null check, users without a type follow the non-admin path.
		if (pidType != null && pidType == PidType.ADMIN) {
			helpItems = loadAppShowItems();
		} else {
			String[] help = getResources().getStringArray(R.array.user_quick_help);
			helpItems = new ArrayList<HelpItem>();
			for (int i = 0; i < help.length; i++) {
				HelpItem helpItem = new HelpItem(help[i], false, false);
				helpItems.add(helpItem);
			}

			// Fixed indexes split the list into groups: item 4 closes the first group and item 5
			// opens the next, and items 7 and 8 do the same. The array must hold at least nine
			// entries for these lines to work.
			helpItems.get(4).bottomDivider = true;
			helpItems.get(5).topDivider = true;
			helpItems.get(7).bottomDivider = true;
			helpItems.get(8).topDivider = true;
			helpUrls = getResources().getStringArray(R.array.user_quick_help_url);
		}
		listView.setAdapter(new HelpItemAdapter(this));
		listView.setOnItemClickListener(this);
	}

	class HelpItem {
		HelpItem(String content, boolean topDivider, boolean bottomDivider) {
			this.content = content;
			this.topDivider = topDivider;
			this.bottomDivider = bottomDivider;
		}

		HelpItem(String content, boolean topDivider, boolean bottomDivider, int appId) {
			this.content = content;
			this.topDivider = topDivider;
			this.bottomDivider = bottomDivider;
			this.appId = appId;
		}

		String content;
		boolean topDivider;
		boolean bottomDivider;
		/**
		 * Set only by the four-argument constructor used for admin items; user items keep 0.
		 */
		int appId;
	}

	private class HelpItemHolder {
		private TextView contentView;
		private View dividerView;
		private View lineView;
		private View bottomLineView;
	}

	private class HelpItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public HelpItemAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list is treated as empty.
			return helpItems == null ? 0 : helpItems.size();
		}

		@Override
		public Object getItem(int position) {
			return helpItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HelpItemHolder holder;
			// Rows are recycled through the holder kept in the view's tag, so every visibility
			// below is set in both branches. Otherwise a reused row would keep the previous item's
			// dividers.
			if (convertView == null) {
				holder = new HelpItemHolder();
				convertView = inflater.inflate(R.layout.help_introduce_item, null);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.help_content);
				holder.lineView = convertView.findViewById(R.id.help_line);
				holder.dividerView = convertView.findViewById(R.id.view_grey_divider);
				holder.bottomLineView = convertView.findViewById(R.id.item_bottom_line);
				convertView.setTag(holder);
			} else {
				holder = (HelpItemHolder) convertView.getTag();
			}
			HelpItem helpItem = helpItems.get(position);
			// The first row always shows the top divider, even when its flag is not set.
			if (helpItem.topDivider || position == 0) {
				holder.dividerView.setVisibility(View.VISIBLE);
			} else {
				holder.dividerView.setVisibility(View.GONE);
			}
			// A flagged row or the final row swaps the inner line for the full bottom line. For
			// example, in a ten-row list, row 9 gets the bottom line whatever its flag says.
			if (helpItem.bottomDivider || position == helpItems.size() - 1) {
				holder.lineView.setVisibility(View.GONE);
				holder.bottomLineView.setVisibility(View.VISIBLE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
				holder.bottomLineView.setVisibility(View.GONE);
			}
			holder.contentView.setText(helpItem.content);
			return convertView;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.view_title_left:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
		PidType pidType = currentContact.pidType;
		// The user type is read again here. It decides whether the position selects an item's
		// appId or an entry of helpUrls.
		if (pidType != null && pidType == PidType.ADMIN) {
			HelpItem helpItem = helpItems.get(position);
			Intent intent = new Intent(this, ShowAppIntroductionActivity.class);
			intent.putExtra("appId", helpItem.appId);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, WebBrowserActivity.class);
			intent.putExtra("extra_url", helpUrls[position]);
			startActivity(intent);
		}
	}

	private ArrayList<HelpItem> loadAppShowItems() {

		// This local list shadows the field; initViews assigns the returned list to the field.
		ArrayList<HelpItem> helpItems = new ArrayList<HelpItem>();
		InputStreamReader reader = null;
		BufferedReader br = null;
		try {
			reader = new InputStreamReader(getResources().getAssets().open(
					"appShow/appShowData.json"));
			br = new BufferedReader(reader);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			String helpItemsStr = sb.toString();
			// The asset must be an array of groups, each an array of objects holding an app name
			// and an int appId.
			JSONArray jsonArray = new JSONArray(helpItemsStr);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONArray itemArry = jsonArray.getJSONArray(i);
				JSONArray wpItemArry = new JSONArray();
				// the app with id 80 is left out of the list
				for (int j = 0; j < itemArry.length(); j++) {
					JSONObject jsonItem = itemArry.getJSONObject(j);
					if (jsonItem.getInt("appId") != 80) {
						wpItemArry.put(jsonItem);
					}
				}
				// the first item of a group opens it with a divider, the last one closes it
				int arryLen = wpItemArry.length();
				// A group of three yields the flags top, none and bottom. A group left with one
				// item after filtering takes the j == 0 branch, so it gets only the top flag. An
				// empty group adds nothing.
				for (int j = 0; j < arryLen; j++) {
					JSONObject jsonObject3 = wpItemArry.getJSONObject(j);
					if (j == 0) {
						HelpItem item = new HelpItem(jsonObject3.getString("app"), true,
								false, jsonObject3.getInt("appId"));
						helpItems.add(item);
					} else if (j == arryLen - 1) {
						HelpItem item = new HelpItem(jsonObject3.getString("app"), false,
								true, jsonObject3.getInt("appId"));
						helpItems.add(item);
					} else {
						HelpItem item = new HelpItem(jsonObject3.getString("app"), false,
								false, jsonObject3.getInt("appId"));
						helpItems.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On any read or parse failure the partly built list is emptied, so the screen shows
			// no rows rather than an incomplete group.
			helpItems.clear();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return helpItems;
	}
}
