/*
 * Lets the user type a place name and pick a POI search result, returning its coordinates to the
 * caller. The city comes from the city_name extra. Every text change or search key press starts an
 * asynchronous POI query in that city. onPoiSearched turns the first page of results into
 * SignSearchItem rows, but only when the reply belongs to the latest query. Tapping a row puts a
 * "longitude,latitude,subtitle" string into the result intent and finishes, while the cancel
 * button finishes without a result.
 */
package com.garsadex.pocket.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapSearchActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PoiSearch.OnPoiSearchListener {

    private EditText searchInput;
    private Button cancelButton;
    private ListView listView;
    private View userContainer;
    private SearchResultAdapter adapter;
    private PoiResult poiResult; // poi返回的结果
    /**
     * Holds the latest query sent. Replies to earlier queries are dropped by comparing against it.
     */
    private PoiSearch.Query query;// Poi查询条件类
    /**
     * A single list, cleared and refilled on each matching reply and then handed to the adapter.
     */
    private ArrayList<SignSearchItem> results = new ArrayList<SignSearchItem>();
    /**
     * Stays empty unless city_name is supplied. While it is empty, a non-empty search stops with a
     * toast.
     */
    private String cityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            // A color with zero alpha makes the window background transparent.
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor("#00ededed")));
        }
        setContentView(R.layout.activity_search);
        initViews();

        ActivityUtils.applyTransition(this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        TitleBar titleBar = TitleBar.create(this, this, this, this);
        titleBar.setBackgroundColor2(getResources().getColor(R.color.searchbar_background));

        listView = (ListView) findViewById(android.R.id.list);
        searchInput = (EditText) findViewById(R.id.edit_search_input);
        cancelButton = (Button) findViewById(R.id.btn_search_cancel);
        cancelButton.setTextColor(getResources().getColorStateList(
                R.color.selector_title_left_right_text_color));
        userContainer = findViewById(R.id.linear_user_container);
        // Hidden here, and nothing in this class shows it again.
        userContainer.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        adapter = new SearchResultAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        if (getIntent() != null) {
            // A missing extra leaves cityName empty.
            String name = getIntent().getStringExtra("city_name");
            if (name != null) {
                cityName = name;
            }
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, deletions included, starts a search. An empty box does nothing and
                // leaves the old list on screen.
                searchPois();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchPois();
                        break;

                    default:
                        break;
                }
                // Returning false lets the editor's default handling of the action continue.
                return false;
            }
        });
        // Opens the soft keyboard after 998 ms, called from the Timer's own thread.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) searchInput.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
        }, 998);
    }

    /**
     * Reads the box and, if it is non-empty, builds a new query for cityName with page size 20 and
     * page 0. It stores the query in the field and starts an asynchronous search whose reply comes
     * back to onPoiSearched.
     */
    private void searchPois() {
        String s = searchInput.getEditableText().toString();
        if (!TextUtils.isEmpty(s)) {
            if (TextUtils.isEmpty(cityName)) {
                Toast.makeText(this, R.string.sign_location_err, Toast.LENGTH_SHORT).show();
                return;
            }
            query = new PoiSearch.Query(s, "", cityName);// 空串表查询全部
            query.setPageSize(20);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps beyond the adapter's data are ignored.
        if (adapter == null || adapter.getData() == null || position >= adapter.getData().size()) {
            return;
        }
        // An empty subtitle becomes two spaces so the third field is never empty. E.g. a row at
        // longitude 116.4 and latitude 39.9 named Station returns "116.4,39.9,Station".
        String subTitle =
                TextUtils.isEmpty(((SignSearchItem) adapter.getData().get(position)).getSubtitle()) ? "  "
                        : ((SignSearchItem) adapter.getData().get(position)).getSubtitle();
        String strLocationInfo =
                ((SignSearchItem) adapter.getData().get(position)).getLongitude() + ","
                        + ((SignSearchItem) adapter.getData().get(position)).getLatitude() + "," + subTitle;

        Intent data = new Intent();
        data.putExtra("location", strLocationInfo);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_search_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * POI搜索结果回调
     */
    @SuppressWarnings("null")
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Replies arriving after finish has begun are dropped.
        if (this.isFinishing()) {
            return;
        }
        if (GeocodeErrorHelper.getInstance().isSuccess(rCode)) {// 返回成功
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply to any query other than the latest is ignored, so a slow answer to an
                // earlier keystroke cannot overwrite newer results.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiResult.getPageCount();// 获取总共页数
                    List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据
                    poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有搜索关键字相关联的城市信息
                    results.clear();
                    if (poiItems != null && poiItems.size() > 0) {
                        SignSearchItem pi;
                        for (int i = 0; i < poiItems.size(); i++) {
                            PoiItem item = poiItems.get(i);
                            if (item != null) {
                                pi = new SignSearchItem();
                                pi.setTitle(item.getTitle());
                                // The subtitle is filled with the title as well, so the third
                                // field returned on a tap is the place name.
                                pi.setSubtitle(item.getTitle());
                                pi.setLatitude(item.getLatLonPoint().getLatitude());
                                pi.setLongitude(item.getLatLonPoint().getLongitude());
                                results.add(pi);
                            }
                        }
                        // Adapter and list changes are posted to the UI thread. A page with no
                        // items leaves the adapter untouched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (MapSearchActivity.this == null
                                        || MapSearchActivity.this.isFinishing()) {
                                    return;
                                }
                                adapter.setData(results);
                                adapter.notifyDataSetChanged();
                                listView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            } else {
                // Shown when the reply has no result object or no query.
                Toast.makeText(this, R.string.no_result, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any code that is not a success is reported as a network error.
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POI详情搜索回调
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
    }

}
