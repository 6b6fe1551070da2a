/*
 * Shows a swipeable introduction for one app, read from a bundled asset JSON file and chosen by
 * the "appIndex" or "appId" intent extra. onCreate builds the views and starts LoadAppDataTask.
 * The task's background step fills appShowJson and appends a final "thanks" page. onPostExecute
 * then shows the content and wires up the ViewPager, the dot indicators and the parallel text
 * lists. MyAdapter builds each page as either a text page or an image page, trying the image cache
 * first and otherwise loading through imageCache. The page-change listener keeps the dots, title
 * and description in step with the selected page.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.vo.AppShowContentClass;
import com.garsadex.pocket.mine.vo.AppShowJsonClass;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.procuratorate.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAppIntroductionActivity extends BaseImageCacheActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {

    private static final String TAG = ShowAppIntroductionActivity.class.getSimpleName();
    private View contentContainer;
    private AppShowJsonClass appShowJson;
    private ViewPager viewPager;
    private TextView titleView;
    private TextView descriptionView;
    /**
     * names, titles and descriptions are parallel lists filled by fillTextLists and indexed like
     * appShowJson.content; updateIndicator reads all three by page position.
     */
    private List<String> descriptions;
    private List<String> titles;
    private TextView tryLoadView;
    private List<String> names;
    /**
     * Holds the position last passed to MyAdapter.instantiateItem, not the selected page.
     * loadLargeImage reads it synchronously to find the image key of the page being built.
     */
    private int currentPosition;
    private int screenWidth;
    private int screenHeight;
    private ViewGroup dotContainer;
    /**
     * Holds one indicator dot per content item, in page order, filled by addPageIndicators.
     */
    private List<ImageView> dotViews;
    /**
     * Page views already built, keyed by position. instantiateItem reuses them and destroyItem
     * drops them, and onPageSelected ignores selections while this is empty.
     */
    private SparseArray<View> pageViews;
    private View groupContainer;
    private Gson gson5 = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_app_introduction);

        // initViews must run before loading starts, because it creates the lists and views that
        // the task callbacks and the adapter use.
        initViews();
        loadAppData();
    }

    /**
     * Hides the pager and text areas and shows the tap-to-retry view with its text cleared;
     * showError(msg) is called only when the loading indicator is not showing. onPreExecute also
     * calls this, so it is the state while data loads.
     */
    private void showErrorState(String msg) {
        tryLoadView.setVisibility(View.VISIBLE);
        groupContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        tryLoadView.setText("");
        if (!isLoadingShowing()) {
            showError(msg);
        }
    }

    /**
     * Reverses showErrorState, and calls onRefresh when the loading indicator is showing.
     */
    private void showContent() {
        tryLoadView.setVisibility(View.GONE);
        groupContainer.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        if (isLoadingShowing()) {
            onRefresh();
        }

    }

    private void initViews() {
        contentContainer = findViewById(R.id.content_contain);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
        tryLoadView = (TextView) findViewById(R.id.try_load);
        tryLoadView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.introduction_title);
        descriptionView = (TextView) findViewById(R.id.introduction_description);
        groupContainer = findViewById(R.id.view_group_container);

        titles = new ArrayList<String>();
        descriptions = new ArrayList<String>();
        names = new ArrayList<String>();
        pageViews = new SparseArray<View>();
        dotViews = new ArrayList<ImageView>();

        // Default images are turned off on the image cache before any page requests a bitmap.
        imageCache.setUseDefaultImages(false);

        // The screen size in pixels is the target for fitToScreen, which scales images to
        // screenWidth and crops them to screenHeight.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void initImageCache() {
        imageCache = new ImageWorker2(this, false).imageFetcher;
    }

    /**
     * Copies name, title and describe of each content item into the three parallel lists, so index
     * i in each list matches page i. It appends without clearing, so it must run once per load;
     * with no content it leaves the lists empty.
     */
    private void fillTextLists() {
        if (appShowJson == null
                || appShowJson.content == null
                || appShowJson.content.size() == 0) {
            return;
        }
        for (int i = 0; i < appShowJson.content.size(); i++) {
            String tempName = appShowJson.content.get(i).name;
            String tempTitle = appShowJson.content.get(i).title;
            String tempDescribe = appShowJson.content.get(i).describe;
            names.add(tempName);
            titles.add(tempTitle);
            descriptions.add(tempDescribe);
        }
    }

    /**
     * Adds one dot per content item to dotContainer, selecting the first one, and records each dot
     * in dotViews. addView installs the margin params, which give 8 pixels on each side, in place
     * of the 10 by 10 params set on the dot.
     */
    private void addPageIndicators() {
        if (appShowJson == null
                || appShowJson.content == null
                || appShowJson.content.size() == 0) {
            return;
        }

        dotViews.clear();

        final int INDICATOR_SIZE = 10;
        final int INDICATOR_MARGIN = 8;
        for (int i = 0; i < appShowJson.content.size(); i++) {
            ImageView item = new ImageView(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(INDICATOR_SIZE, INDICATOR_SIZE);
            item.setLayoutParams(params);

            if (i == 0) {
                item.setBackgroundResource(R.drawable.shape_app_instroduction_bottom_select_mark);
            } else {
                item.setBackgroundResource(R.drawable.shape_app_instruduction_bottom_not_select_mark);
            }

            LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            marginParams.leftMargin = INDICATOR_MARGIN;
            marginParams.rightMargin = INDICATOR_MARGIN;
            dotContainer.addView(item, marginParams);

            dotViews.add(item);
        }
    }

    /**
     * Called from onPostExecute. Order matters: the dots and text lists must exist before
     * updateIndicator(0), which indexes both by position. When appShowJson is null, only a retry
     * toast is shown.
     */
    private void setupPager() {
        if (appShowJson != null) {
            MyAdapter adapter = new MyAdapter(this);
            adapter.setItems(appShowJson.content);
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(this);
            addPageIndicators();
            fillTextLists();
            updateIndicator(0);
        } else {
            showToastById(R.string.error_data_not_loaded_and_retry);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // No page has been instantiated yet, so there is nothing to update.
        if (pageViews.size() == 0) {
            return;
        }
        updateIndicator(position);
    }

    /**
     * Marks the dot at position as selected and resets only its two neighbours, so the earlier
     * selection must be one step away, as after a swipe or the tap-to-advance click. Example:
     * moving from page 1 to page 2 selects dot 2 and resets dots 1 and 3. It then fills the shared
     * text areas for unnamed pages, or hides them for named ones.
     */
    private void updateIndicator(int position) {
        int preIndex = position - 1;
        int nextIndex = position + 1;
        dotViews.get(position).setBackgroundResource(R.drawable.shape_app_instroduction_bottom_select_mark);
        if (preIndex >= 0) {
            dotViews.get(preIndex).setBackgroundResource(R.drawable.shape_app_instruduction_bottom_not_select_mark);
        }
        if (nextIndex < dotViews.size()) {
            dotViews.get(nextIndex).setBackgroundResource(R.drawable.shape_app_instruduction_bottom_not_select_mark);
        }

        // An empty name marks a text page, so the title and description are shown, each replaced
        // by a single space when empty.
        if (TextUtils.isEmpty(names.get(position))) {
            if (!TextUtils.isEmpty(titles.get(position))) {
                titleView.setText(titles.get(position));
            } else {
                titleView.setText(" ");
            }
            if (!TextUtils.isEmpty(descriptions.get(position))) {
                descriptionView.setText(descriptions.get(position));
            } else {
                descriptionView.setText(" ");
            }
            groupContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.VISIBLE);
        } else {
            // For a named page the text areas are hidden; the inflated layout gets the name but is
            // not attached to any parent here.
            View logoPage = LayoutInflater.from(this).inflate(R.layout.show_app_introduction_name_page, null);
            TextView name = (TextView) logoPage.findViewById(R.id.show_name);
            name.setText(names.get(position));
            groupContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the retry view only calls showErrorState with an empty message.
            case R.id.try_load:
                showErrorState("");
                break;
            case R.id.root_content:
                // Advances one page. The check lets nextPosition equal the count, and ViewPager
                // clamps such an index to the last page.
                int nextPosition = viewPager.getCurrentItem() + 1;
                if (nextPosition <= viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(nextPosition, true);
                }
                break;
            case R.id.content_thanks:
                // The thanks container closes the activity, with ActivityUtils.onActivityFinish
                // called after finish.
                finish();
                ActivityUtils.onActivityFinish(this);

                break;
        }
    }

    private void loadAppData() {
        LoadAppDataTask task = new LoadAppDataTask();
        task.execute();
    }

    /**
     * onPreExecute shows the retry state, doInBackground fills appShowJson, and onPostExecute
     * shows the content and sets up the pager.
     */
    private class LoadAppDataTask extends BackgroundTask2<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            showErrorState("");
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadAppShowData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showContent();
            setupPager();
        }
    }

    /**
     * The asset is an array of arrays of objects, and every inner object is flattened in order
     * into jsonStringList. Example: [[a,b],[c]] gives a, b, c, so appIndex 2 selects c. A valid
     * appIndex wins; otherwise appId is matched against each object's "appId" field, and if
     * several match, the last one is kept. With no match, or on any read or parse error, an empty
     * AppShowJsonClass is used before the thanks item is appended.
     */
    public void loadAppShowData() {
        AppShowJsonClass tempAppShow = null;
        InputStreamReader reader = null;
        BufferedReader readerAsset = null;
        try {
            reader = new InputStreamReader(getResources().getAssets().open("appShow/appShowData.json"));
            readerAsset = new BufferedReader(reader);

            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = readerAsset.readLine()) != null) {
                builder.append(line);
            }
            String testJson = builder.toString();
            JSONArray jsonArray = new JSONArray(testJson);
            ArrayList<String> jsonStringList = new ArrayList<String>();
            JSONArray temp = null;
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                temp = jsonArray.getJSONArray(i);
                int size2 = temp.length();
                for (int j = 0; j < size2; j++) {
                    JSONObject object = temp.getJSONObject(j);
                    jsonStringList.add(object.toString());
                }
            }

            // -1 stands for an absent extra for both keys, and an appIndex past the end falls
            // through to the appId lookup.
            int appIndex = getIntent().getIntExtra("appIndex", -1);
            if (appIndex != -1 && appIndex < jsonStringList.size()) {
                String appJson = jsonStringList.get(appIndex);
                tempAppShow = parseAppShow(appJson);
            } else {
                boolean hasParsed = false;
                int appId = getIntent().getIntExtra("appId", -1);
                if (appId != -1) {
                    for (String item : jsonStringList) {
                        // If one object fails to parse or lacks "appId", the error is printed and
                        // the scan moves on to the next object.
                        try {
                            JSONObject objectJson = new JSONObject(item);
                            int id = objectJson.getInt("appId");
                            if (appId == id) {
                                hasParsed = true;
                                tempAppShow = parseAppShow(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!hasParsed) {
                    tempAppShow = new AppShowJsonClass();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tempAppShow = new AppShowJsonClass();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (readerAsset != null) {
                    readerAsset.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // instantiateItem finds this page by its last position, and its empty androidimg together
        // with a non-empty name makes it a text page.
        AppShowContentClass item = new AppShowContentClass();
        item.name = "thanks";
        item.androidimg = null;
        item.describe = null;
        item.iosimg = null;
        item.title = null;
        if (tempAppShow != null) {
            tempAppShow.content.add(item);
        }
        // Assigned last, so appShowJson is set only once the full list, including the thanks item,
        // is built.
        appShowJson = tempAppShow;
    }


    /**
     * Gson returns null for empty input, so null is replaced by an empty object; malformed JSON
     * throws, and inside loadAppShowData that exception reaches the outer catch.
     */
    public AppShowJsonClass parseAppShow(String json) {
        Gson gson = new Gson();
        AppShowJsonClass appShow = gson.fromJson(json, AppShowJsonClass.class);
        if (appShow == null) {
            appShow = new AppShowJsonClass();
        }
        return appShow;
    }

    /**
     * Serves one page per content item, in the same order as the dots and text lists.
     */
    public class MyAdapter extends PagerAdapter {

        /**
         * The adapter keeps its own copy of the items: setItems replaces the contents, and a null
         * list leaves them unchanged.
         */
        private List<AppShowContentClass> items = new ArrayList<AppShowContentClass>();
        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<AppShowContentClass> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pageViews.delete(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            currentPosition = position;
            View view = null;
            if (pageViews.get(position) != null) {
                view = pageViews.get(position);
                container.addView(view);
            } else {
                String imageName = items.get(position).name;
                String can = items.get(position).androidimg;
                if (!TextUtils.isEmpty(imageName) && TextUtils.isEmpty(can)) {
                    view = inflater.inflate(R.layout.show_app_introduction_name_page, null);
                    View nameContainer = view.findViewById(R.id.root_content);
                    View lastContainer = view.findViewById(R.id.content_thanks);
                    // Only the last page, the appended thanks item, shows the closing container;
                    // other text pages show the name and advance when tapped.
                    if (currentPosition == appShowJson.content.size() - 1) {
                        lastContainer.setVisibility(View.VISIBLE);
                        nameContainer.setVisibility(View.GONE);
                        lastContainer.setOnClickListener(ShowAppIntroductionActivity.this);
                    } else {
                        lastContainer.setVisibility(View.GONE);
                        nameContainer.setVisibility(View.VISIBLE);
                        TextView name = (TextView) view.findViewById(R.id.show_name);
                        name.setText(imageName);
                        nameContainer.setOnClickListener(ShowAppIntroductionActivity.this);
                    }
                } else {
                    view = inflater.inflate(R.layout.intro_image_item, null);
                    final ImageView image = (ImageView) view.findViewById(R.id.image);
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.load);
                    // The image starts hidden, with the progress bar showing, until a bitmap is
                    // set.
                    image.setTag(position);
                    image.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Tries the image cache by androidimg first, and only a miss goes to
                    // loadLargeImage, which reads the key through currentPosition, still equal to
                    // position here.
                    boolean bLoadCache = loadCachedImage(image, progressBar, can);
                    if (!bLoadCache) {
                        loadLargeImage(image, progressBar);
                    }
                }
                pageViews.append(position, view);
                container.addView(view);
            }
            return view;
        }

    }


    /**
     * Asks imageCache for the large image of the page at currentPosition, using an empty file key
     * when that position is out of range. Both callbacks post their view changes to the UI thread.
     * setImage only hides the progress bar. onBitmapLoaded shows the fitted bitmap when there is
     * one and shows an error toast when it is null.
     */
    private void loadLargeImage(final ImageView imageView, final ProgressBar progressBar) {

        ImJsonParser.ImPictureOrFile object = new ImJsonParser.ImPictureOrFile();

        if (appShowJson == null || appShowJson.content == null ||
                appShowJson.content.size() <= currentPosition || currentPosition < 0) {
            object.setFileKey("");
        } else {
            object.setFileKey(appShowJson.content.get(currentPosition).androidimg);
        }

        PictureInfo pictureInfo = PictureInfo.newImageLarge(object.toString());

        imageCache.displayImage(pictureInfo, new ImageLoadCallback() {

            @Override
            public void setImage(boolean isLoaded) {
                ActivityUtils.runOnUiThread(ShowAppIntroductionActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            AppLogger.error(TAG, e.toString());
                        } catch (Error error) {
                            AppLogger.error(TAG, error.toString());
                        }
                    }
                });
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                ActivityUtils.runOnUiThread(ShowAppIntroductionActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (bitmap != null) {
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setBackgroundDrawable(new BitmapDrawable(fitToScreen(bitmap)));
                            }
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            AppLogger.error(TAG, e.toString());
                        } catch (Error error) {
                            AppLogger.error(TAG, error.toString());
                        }
                    }
                });

                if (bitmap == null) {
                    ActivityUtils.runOnUiThread(ShowAppIntroductionActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            showToastById(R.string.image_load_error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true only when a bitmap for imageKey is already in the image cache and has been set,
     * fitted, on imageView. A null view or progress bar, an empty key, a cache miss, or any
     * exception or error gives false, which sends the caller to loadLargeImage.
     */
    private boolean loadCachedImage(final ImageView imageView, final ProgressBar progressBar, final String imageKey) {

        boolean loaded = false;

        if (imageView == null || TextUtils.isEmpty(imageKey)
                || progressBar == null) {
            return loaded;
        }
        try {
            Bitmap bitmap = imageCache.getImageCache().getBitmapFromCache(ImageWorker.getCacheKey(PictureInfo.Type.IMAGE, imageKey));
            if (bitmap != null) {
                imageView.setBackgroundDrawable(new BitmapDrawable(fitToScreen(bitmap)));
                imageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                loaded = true;
            }
        } catch (Exception | Error e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }
        return loaded;
    }

    /**
     * Scales the bitmap to the screen width, keeping its aspect ratio, then keeps only the top
     * screenHeight rows when it is taller. Example: on a 1080 by 1920 screen, a 540 by 1200 bitmap
     * gets widthScale 2, becomes 1080 by 2400, and is cropped from the top-left to 1080 by 1920.
     * On an exception it returns the bitmap from the last finished step.
     */
    private Bitmap fitToScreen(Bitmap bitmap) {

        if (bitmap == null) {
            return bitmap;
        }

        float widthScale = 1f;

        try {
            if (screenWidth != bitmap.getWidth()) {
                widthScale = 1f * screenWidth / bitmap.getWidth();
            }
            float newHeight = bitmap.getHeight() * widthScale;
            bitmap = resizeBitmap(bitmap, screenWidth, (int) newHeight);
            if (bitmap.getHeight() > screenHeight) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight, null, true);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "setScale" + e.toString());
        }
        return bitmap;
    }

    /**
     * Stretches the whole bitmap to exactly width by height, using separate x and y factors with
     * filtering. Example: resizing 540 by 1200 to 1080 by 2400 gives sx 2 and sy 2.
     */
    public Bitmap resizeBitmap(Bitmap background, int width, int height) {
        int w = background.getWidth();
        int h = background.getHeight();

        Matrix m = new Matrix();
        float sx = (float) width / w;
        float sy = (float) height / h;
        m.postScale(sx, sy); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(background, 0, 0, w, h, m, true);
    }

}
