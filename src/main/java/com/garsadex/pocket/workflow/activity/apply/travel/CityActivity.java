/*
 * Shows a scrollable, letter-indexed list of cities for a travel request and returns the one the
 * user taps as the "extra_select_city" result. onCreate reads the intent extras, builds the title
 * bar and list, then fills the shared cities list from the cities.json asset, which the inner
 * adapter renders by position. A header row with the current city appears once location succeeds.
 * Its state comes from the "extra_current_city" JSON or, when that is absent, from a live location
 * request whose result calls updateHead again on the UI thread.
 */
package com.garsadex.pocket.workflow.activity.apply.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.moalib.SideBar;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

/** 
 * 类描述：出差申请-选择城市
 */
public class CityActivity extends BaseFragmentActivity implements OnItemClickListener {
	public static final String TAG = CityActivity.class.getSimpleName();
	
	//排在所有分组最前面的索引字符
	private static final Character SPECIAL_SECTION_CHAR = '常';
	
	/**
	 * Set at the end of initViews and used by the adapter's getView to inflate rows.
	 */
	private LayoutInflater inflater;
	
	private ListView listView;
	private View headView;

	private TitleBar titleBar;

	private SideBar sideBar;

	/**
	 * Read from "extra_show_head", default true; when false the header is never built and no
	 * location request is made.
	 */
	private boolean showHead;
	private Boolean locateSuccess;//定位状态：true(定位成功)、false(定位失败)、null(定位中)
	private String currentCity;//当前所在城市
	
	private CityListAdapter adapter;
	
	/**
	 * Backing data for CityListAdapter; loadCities appends rows in asset order and nothing
	 * re-sorts them, so on-screen grouping follows the order of cities.json.
	 */
	private List<CityItem> cities = new ArrayList<CityActivity.CityItem>();
	
	/**
	 * Kept as each row view's tag: getView fills it, and onItemClick reads item from it to know
	 * which city was tapped.
	 */
	static class ViewHolder {
		public CityItem item;
		public TextView nameView;
		public TextView sectionView;
	}
	
	static class CityItem {
		public String sectionKey;
		public String cityName;
	}
	
	private String titleCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_city);
		
		// Extras are read before the views are built because initViews uses showHead and
		// locateSuccess to decide on the header.
		readIntentExtras();
		
		initTitleBar();
		initViews();
		
		loadCities();
	}
	
	protected void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			titleCenter = intent.getStringExtra("extra_title_center");
			// Expected as JSON such as {"isSuccess": true, "city": <name>}; an absent or empty
			// extra leaves locateSuccess null, which later starts a location request.
			String cityJsonData = intent.getStringExtra("extra_current_city");
			if (!TextUtils.isEmpty(cityJsonData)) {
				try {
					JsonParser jsonParser = new JsonParser();
					JsonElement cityInfoEle = jsonParser.parse(cityJsonData);
					if (cityInfoEle != null) {
						JsonObject cityInfoObj = cityInfoEle.getAsJsonObject();
						JsonElement successEle = cityInfoObj.get("isSuccess");
						// A missing isSuccess key or unparsable JSON throws into the catch below,
						// which counts as a failed location, so no header is shown.
						if (successEle.getAsBoolean()) {
							locateSuccess = true;
							currentCity = cityInfoObj.get("city").getAsString();
						} else {
							locateSuccess = false;
						}
					}
				} catch (Exception e) {
					locateSuccess = false;
				}
			}
			showHead = intent.getBooleanExtra("extra_show_head", true);
		}
	}
	
	protected void initTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.chufadi, new OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.view_title_left) {
					finish();
				}
			}
		}, ImageButton.class, R.drawable.new_back_btn);
		
		titleBar.setCenterTextValue(titleCenter);
	}
	
	protected void initViews() {
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		
		adapter = new CityListAdapter();
		listView.setAdapter(adapter);
		
		sideBar = (SideBar) findViewById(R.id.sideBar);
		// Starts with no header slot; updateHead sets this to true only in the branch that adds
		// the header row.
		sideBar.setHead(false);
		sideBar.setListView(listView);
		
		if (showHead) {
			updateHead();
		}
		
		// The leading '常' equals SPECIAL_SECTION_CHAR, which getSections also sorts ahead of A to
		// Z.
		sideBar.setIndexChar(new char[]{'常','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'});
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Expects a JSON array of objects, each with a section key mapping to an array of arrays that
	 * hold the city name at index 1; for example {"A": [[x, <name>]]} yields one item with
	 * sectionKey "A". Inner arrays shorter than two elements are skipped.
	 */
	protected void loadCities() {
		List<CityItem> items = new ArrayList<CityItem>();
		AssetManager am = getAssets();
		InputStream is = null;
		try {
			is = am.open("cities.json");
			InputStreamReader streamReader = new InputStreamReader(is);
			JsonParser parser = new JsonParser();
			JsonElement rootEle = parser.parse(streamReader);
			JsonArray array = rootEle.getAsJsonArray();
			
			for (JsonElement ele : array) {
				JsonObject obj = ele.getAsJsonObject();
				
				Set<Entry<String, JsonElement>> entrySet = obj.entrySet();
				Iterator<Entry<String, JsonElement>> iterator = entrySet.iterator();
				
				//每个对象只读取第一个分组
				if (iterator.hasNext()) {
					Entry<String, JsonElement> entry = iterator.next();
					String key = entry.getKey();
					
					JsonElement regionEle = entry.getValue();
					JsonArray regionArray = regionEle.getAsJsonArray();
					
					for (JsonElement cityEle : regionArray) {
						CityItem item = new CityItem();
						JsonArray cityObj = cityEle.getAsJsonArray();
						if (cityObj != null && cityObj.size() >= 2) {
							item.sectionKey = key;
							item.cityName = cityObj.get(1).getAsString();
							
							items.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parse error stops reading, but items collected so far are still added below, so
			// a broken asset gives a partial or empty list.
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Appends rather than replaces, so calling this method again would add every city a second
		// time.
		cities.addAll(items);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * The listener runs updateHead on the UI thread, which then takes the success or failure
	 * branch; a null locInfo is ignored and leaves the list unchanged.
	 */
	protected void requestLocation() {
		GarsadexLocationClient client = GarsadexLocationClient.getInstance(this);
		client.setLocationListener(new GarsadexLocationClient.LocationListener() {
			
			@Override
			public void onLocationChanged(LocationPointInfo locInfo) {
				if (locInfo != null) {
					locateSuccess = locInfo.success;
					currentCity = locInfo.city;
					
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (showHead) {
								updateHead();
							}							
						}
					});
				}
			}
		});
		
		client.start();
	}
	
	/**
	 * Chooses one of three branches from locateSuccess: true adds the current-city header, false
	 * removes it, and null removes it and starts a location request whose result calls back here.
	 */
	public void updateHead() {
		if (locateSuccess != null && locateSuccess) {//定位成功
			// The adapter is detached before the header is added and then reattached, because
			// older ListView versions reject addHeaderView once an adapter is set.
			listView.setAdapter(null);
			
			// The header is inflated once and reused; its click returns currentCity as it stands
			// at click time, so a later location update changes what it returns.
			if (headView == null) {//第一次初始化headView
				headView = LayoutInflater.from(this).inflate(R.layout.view_city_head, null);
				
				headView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("extra_select_city", currentCity);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
			}
			
			TextView cityView = (TextView) headView.findViewById(R.id.tv_city_name);
			cityView.setText(currentCity);
			
			listView.addHeaderView(headView);
			listView.setAdapter(adapter);
			sideBar.setHead(true);
		} else if (locateSuccess != null && !locateSuccess) {//定位失败
			listView.setAdapter(null);
			
			if (headView != null) {
				listView.removeHeaderView(headView);
			}
			
			listView.setAdapter(adapter);
			sideBar.setHead(false);
		} else {//定位中
			requestLocation();
			
			listView.setAdapter(null);
			
			if (headView != null) {
				listView.removeHeaderView(headView);
			}
			
			listView.setAdapter(adapter);
			sideBar.setHead(false);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The header row carries no ViewHolder tag, so taps on it do nothing here and are handled
		// by the header's own click listener.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			if (holder.item != null) {
				Intent intent = new Intent();
				intent.putExtra("extra_select_city", holder.item.cityName);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
	
	protected class CityListAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View convert = convertView;
			if (convert == null) {
				convert = inflater.inflate(R.layout.item_city, null);
				ViewHolder holder = new ViewHolder();
				holder.nameView = (TextView) convert.findViewById(R.id.tv_city_name);
				holder.sectionView = (TextView) convert.findViewById(R.id.tv_section);
				convert.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder) convert.getTag();
			
			CityItem item = cities.get(position);
			
			holder.nameView.setText(item.cityName);
			holder.sectionView.setText(String.valueOf(item.sectionKey));
			holder.item = item;
			
			// The first row always shows its section label because there is no earlier row to
			// compare it with.
			if (position == 0) {
				holder.sectionView.setVisibility(View.VISIBLE);
			} else {
				CityItem prevItem = cities.get(position-1);
				if (prevItem.sectionKey == item.sectionKey) {
					holder.sectionView.setVisibility(View.GONE);
				} else {
					holder.sectionView.setVisibility(View.VISIBLE);
				}
			}
			
			return convert;
		}

		@Override
		public Object[] getSections() {
			// Collects the distinct first characters of the section keys in a sorted set whose
			// comparator puts '常' before everything else and orders other characters by char
			// value; keys B, 常 and A give [常, A, B].
			Set<Character> sections = new TreeSet<Character>(new Comparator<Object>() {

				@Override
				public int compare(Object lhs, Object rhs) {
			        return compareSections((Character) lhs, (Character) rhs);
				}
				
				public int compareSections(Character pinyin1, Character pinyin2) {
					int result = -1;
					
					if (SPECIAL_SECTION_CHAR.equals(pinyin1) && !SPECIAL_SECTION_CHAR.equals(pinyin2)) {
						result = -1;
					} else if (!SPECIAL_SECTION_CHAR.equals(pinyin1) && SPECIAL_SECTION_CHAR.equals(pinyin2)) {
						result = 1;
					} else if (SPECIAL_SECTION_CHAR.equals(pinyin1) && SPECIAL_SECTION_CHAR.equals(pinyin2)) {
						result = 0;
					} else {
						if (pinyin1 == null) {
							result = -1;
						} else {
							result = pinyin1.compareTo(pinyin2);
						}
					}
					
					return result;
				}
			});
			
			int size = cities.size();
			for (int i=0;i<size;i++) {
				CityItem item = cities.get(i);
				// Rows with a null or empty section key add no section.
				if (item != null && !TextUtils.isEmpty(item.sectionKey)) {
					char key = item.sectionKey.charAt(0);
					sections.add(key);
				}
			}
			
			Object[] array = sections.toArray();
			
			return array;
		}

		@Override
		public int getPositionForSection(int section) {
			int position = -1;
			
			int size = cities.size();
			for (int i=0;i<size;i++) {
				CityItem item = cities.get(i);
				String key = item.sectionKey;
				if (!TextUtils.isEmpty(key)) {
					char c = key.charAt(0);
					if (section == c) {
						position = i;
						break;
					}
				}
			}
			
			return position;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		
	}
}
