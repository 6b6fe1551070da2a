/*
 * Shows local image files full screen in a ViewPager, starting at an index from the Intent, with
 * the paths copied from the photo picker's static instance. Each page's bitmap is decoded on a
 * two-thread pool and rotated by its stored orientation. It is cached behind a soft reference
 * keyed by path and then set on the UI thread. When opened from the picker, a title bar with a
 * select toggle and a bottom bar with the selection count are added, plus the current file's size
 * when photoQuality is 1. Otherwise the screen offers delete and save-to-gallery and returns the
 * deleted paths on exit.
 */
package com.garsadex.pocket.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.notepad.activity.PhotoPickerActivity;
import com.garsadex.pocket.uin.widget.SelectView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 */
@SuppressLint("NewApi")
public class LocalImageShowActivity extends BaseFragmentActivity implements View.OnTouchListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = LocalImageShowActivity.class.getSimpleName();
    // 当前显示的图片索引
    private int currentIndex = 0;
    // 显示条目的容器
    private ViewPager viewPager;
    /**
     * Replaced by a fresh adapter after each deletion, which also clears itemHolders.
     */
    private ImagePagerAdapter adapter;
    // 标题栏
    private TitleBar titleBar;
    // 显示图片地址数据
    private ArrayList<String> imagePaths = null;
    // 已删除的图片路径
    private ArrayList<String> deletedPaths = new ArrayList<String>();
    /**
     * Decodes page bitmaps off the UI thread; stopped in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Page views keyed by pager position, created by the adapter constructor and emptied as pages
     * are destroyed.
     */
    private SparseArray<PhotoHolder> itemHolders;
    // 页脚指示器
    private TextView pageIndicator;
    /**
     * Keyed by image path and written from the pool threads; entries whose bitmap was reclaimed
     * are decoded again on the next load.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    private Button downloadButton;
    private Button deleteButton;
    /**
     * Source of the paths and of the selection state; when there is no live instance, imagePaths
     * stays null and the activity finishes.
     */
    private PhotoPickerActivity photoPicker;
    /**
     * Tracks the page shown, updated in onPageSelected; unlike currentIndex it is not overwritten
     * when the adapter builds neighbouring pages.
     */
    private int currentPos;
    private boolean fromPhotoPicker;
    private Button rightButton;
    private String rightBottomBtnText;
    private TextView centerText;
    /**
     * Quality label string ids in the order standard, then high.
     */
    private List<Integer> selectedOptions;
    private TouchFeedbackListener buttonTouchListener;
    private ProgressBar loadingProgress;
    /**
     * A new task is created on every loadFileSize call.
     */
    private BackgroundTask<String, Void, String> loadSizeTask;
    private TextView sizeText;
    /**
     * Quality code from the Intent, default 0, sent back in the result; only the value 1 turns on
     * the file size display.
     */
    private int photoQuality;
    private boolean downloadBtnVisible;
    /**
     * Bar hidden in picker mode and replaced by bottomBar.
     */
    private RelativeLayout oldBottomBar;
    private RelativeLayout bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initData, which copies the picker's path list and reads its
        // selection.
        photoPicker = PhotoPickerActivity.instance;
        setContentView(R.layout.local_image_show);
        initViews();
        initListeners();
        initExecutor();
        initData();
    }

    private void initViews() {
        downloadButton = (Button) findViewById(R.id.show_download);
        deleteButton = (Button) findViewById(R.id.show_delete);
        pageIndicator = (TextView) findViewById(R.id.show_pos);
        viewPager = (ViewPager) findViewById(R.id.show_list);
        // The adapter constructor also creates itemHolders, so that field is set from here on.
        adapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Stays hidden, though updatePageIndicator still keeps its text current.
        pageIndicator.setVisibility(View.GONE);
    }

    private void initListeners() {
        // Attached only in picker mode, to the bottom button and the quality text.
        buttonTouchListener = new TouchFeedbackListener();
        viewPager.setOnPageChangeListener(this);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void initExecutor() {
        // 同一时间内只能有两张图片被加载
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * Already submitted loads still run, but no new ones are accepted after this.
     */
    private void shutdownExecutor() {
        executor.shutdown();
    }

    /**
     * Recycles every cached bitmap still reachable through its soft reference; System.gc only asks
     * the runtime to collect.
     */
    private void recycleBitmaps() {
        if (bitmapCache != null && bitmapCache.size() > 0) {
            for (Map.Entry<String, SoftReference<Bitmap>> entry : bitmapCache.entrySet()) {
                SoftReference<Bitmap> value = entry.getValue();
                if (value != null) {
                    Bitmap bitmap = value.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            System.gc();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The start index is also copied to currentPos, so the select toggle targets the right
            // image before any page change.
            this.currentIndex = intent.getIntExtra("image_first_data", 0);
            currentPos = currentIndex;
            // Copied so that deletions here do not shrink the picker's own list.
            imagePaths = photoPicker != null ? new ArrayList<String>(photoPicker.photoPaths) : null;
            fromPhotoPicker = intent.getBooleanExtra("extra_is_from_photo_picker", false);
            downloadBtnVisible = intent.getBooleanExtra("extra_download_btn_visible", false);
            if (!downloadBtnVisible) {
                downloadButton.setVisibility(View.GONE);
            }
            photoQuality = intent.getIntExtra("extra_photo_quality", 0);
            // Without paths there is nothing to show; the title bar and adapter items are left
            // unset.
            if (imagePaths == null) {
                finish();
            } else {
                rightBottomBtnText = intent.getStringExtra("extra_right_bottom_btn_text");
                if (rightBottomBtnText == null) {
                    rightBottomBtnText = getString(R.string.add);
                }
                initTitleBar();
                // The adapter keeps this same list object, so later removals from imagePaths
                // change its count too.
                adapter.setItems(imagePaths);
                // For a non-zero index this raises onPageSelected, which updates the select toggle
                // and, at quality 1, the size text.
                viewPager.setCurrentItem(currentIndex);
                updatePageIndicator(currentIndex);
                adapter.notifyDataSetChanged();
                if (fromPhotoPicker && photoQuality == 1) {
                    loadFileSize(currentIndex);
                }
            }
        }
    }

    /**
     * Enabled only while the picker holds at least one selected path; rightButton exists only in
     * picker mode.
     */
    private void updateSaveButton() {
        if (photoPicker != null && photoPicker.selectedPaths != null && photoPicker.selectedPaths.size() > 0) {
            rightButton.setEnabled(true);
        } else {
            rightButton.setEnabled(false);
        }
    }

    /**
     * Does nothing outside picker mode, so rightButton, centerText, sizeText and titleBar stay
     * null there.
     */
    private void initTitleBar() {
        if (!fromPhotoPicker) {
            return;
        }
        // The decorator puts a SelectView into the right-side layout and stores it as that view's
        // tag. The select listener and updateSelectState read it back through
        // getRightView(0).getTag().
        titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, RelativeLayout.class, new TitleBar.ViewDecorator() {

            @Override
            public void decorate(View view) {
                // 设置布局样式
                RelativeLayout rl = (RelativeLayout) view;
                rl.setGravity(Gravity.CENTER);
                SelectView selectView = new SelectView(LocalImageShowActivity.this);
                selectView.setImageResource(R.drawable.selector_pic_preview_selection);
                rl.addView(selectView);
                view.setTag(selectView);
            }
        });
        titleBar.setBackgroundColor2(0x99000000);
        titleBar.hideBottomLine();

        // 底部栏
        oldBottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_old);
        oldBottomBar.setVisibility(View.GONE);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom);
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setBackgroundColor(0xd71a1a26);
        bottomBar.findViewById(R.id.view_top_line).setVisibility(View.GONE);
        rightButton = (Button) bottomBar.findViewById(R.id.btn_right);
        centerText = (TextView) bottomBar.findViewById(R.id.tv_center);
        loadingProgress = (ProgressBar) bottomBar.findViewById(R.id.pb_loading);
        sizeText = (TextView) bottomBar.findViewById(R.id.tv_text);
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        sizeText.setTextColor(0x99ffffff);
        // The label gets the selection count appended: text T with 3 selected paths becomes T(3).
        int totalSize = 0;
        String rightBottomBtnTextWithNum = rightBottomBtnText;
        if (photoPicker != null && photoPicker.selectedPaths != null) {
            totalSize = photoPicker.selectedPaths.size();
            rightBottomBtnTextWithNum += "(" + totalSize + ")";
        }
        rightButton.setText(rightBottomBtnTextWithNum);
        findViewById(R.id.ll_left).setPadding(getResources().getDimensionPixelSize(R.dimen.public_form_margin), 0, 0, 0);

        ((SelectView) titleBar.getRightView(0).getTag()).setOnSelectChangeListener(new SelectView.OnSelectChangeListener() {

            @Override
            public void onSelectChanged(SelectView v, boolean isSelect, boolean isClickEvent) {
                // Only user clicks change the picker's selection; other changes of the toggle are
                // ignored here.
                if (isClickEvent) {
                    AppLogger.debug(TAG, "onSelectChanged  " + isSelect);
                    // Uses currentPos, the page shown, not currentIndex, which follows the last
                    // page the adapter built.
                    String selectPath = imagePaths.get(currentPos);
                    if (isSelect) {
                        // 超过最多可选图片数
                        if (photoPicker.selectedPaths.size() + photoPicker.externalSelectedCount >= photoPicker.maxSelectCount) {
                            ((SelectView) titleBar.getRightView(0).getTag()).setSelected(false);
                            // Reached when the selected count plus externalSelectedCount is at
                            // least maxSelectCount, e.g. 7 + 2 with a limit of 9. The toggle has
                            // just been forced back to unselected.
                            String toastText = getResources().getString(R.string.select_n_photos_at_most, photoPicker.maxSelectCount);
                            showCenterToast(toastText);
                            return;
                        }
                        photoPicker.addSelectedPath(selectPath);
                    } else {
                        // Removing through the values view drops the map entry whose value is this
                        // path.
                        photoPicker.selectedPaths.values().remove(selectPath);
                    }
                    String rightBottomBtnTextWithNum = rightBottomBtnText;
                    if (photoPicker != null && photoPicker.selectedPaths != null) {
                        rightBottomBtnTextWithNum += "(" + photoPicker.selectedPaths.size() + ")";
                    }
                    rightButton.setText(rightBottomBtnTextWithNum);
                    updateSaveButton();
                    AppLogger.debug(TAG, "curPos  " + currentPos);
                }
            }
        });
        // The arrow drawable is sized to the text height, with half of it as padding: 40 px text
        // gives a 40×40 icon and 20 px padding.
        Drawable qualityDrawable = getResources().getDrawable(R.drawable.locate_ico_expand);
        float textSize = centerText.getTextSize();
        qualityDrawable.setBounds(0, 0, (int) textSize, (int) textSize);
        centerText.setCompoundDrawablePadding((int) (textSize / 2));
        centerText.setCompoundDrawables(null, null, qualityDrawable, null);
        centerText.setEnabled(true);
        centerText.setOnClickListener(this);
        // Recomputed by updateSaveButton at the end of this method.
        rightButton.setEnabled(true);
        rightButton.setOnClickListener(this);
        rightButton.setOnTouchListener(buttonTouchListener);
        centerText.setOnTouchListener(buttonTouchListener);
        selectedOptions = new ArrayList<Integer>();
        selectedOptions.add(R.string.standard_definition);
        selectedOptions.add(R.string.high_definition);
        // setCurrentItem(0) on a pager already at 0 raises no page-selected callback, so the
        // toggle for the first image is set here instead.
        if (currentIndex == 0) {
            updateSelectState(currentIndex);
        }
        updateSaveButton();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Set first, because the select listener and updateSelectState read the page through it.
        currentPos = position;
        updatePageIndicator(position);
        if (fromPhotoPicker) {
            if (photoQuality == 1) {
                loadFileSize(position);
            }
            updateSelectState(position);
        }
    }

    /**
     * Keeps a page's views so that a position instantiated again can re-add its existing view.
     */
    private class PhotoHolder {
        private View rootView;
        private PhotoView photoView;
        private ProgressBar progressBar;

        public View getRootView() {
            return rootView;
        }

        public void setRootView(View rootView) {
            this.rootView = rootView;
        }

        public void setPhotoView(PhotoView photoView) {
            this.photoView = photoView;
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }
    }

    /**
     * 显示条目的容器的适配器
     */
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Starts empty, so getCount is 0 until setItems; a null argument leaves the current list.
         */
        ArrayList<String> items = new ArrayList<String>();
        Context context;
        LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            // Each new adapter replaces the shared holder map, which drops all earlier page
            // holders.
            itemHolders = new SparseArray<PhotoHolder>();
            inflater = LayoutInflater.from(context);
        }

        public void setItems(ArrayList<String> items) {
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            AppLogger.debug(TAG, "instantiateItem   " + position);
            PhotoHolder holder;
            View rootView;
            // loadImage below reads this value, so currentIndex ends up at the position of the
            // last page built.
            currentIndex = position;
            if (itemHolders.get(position) != null) {
                holder = itemHolders.get(position);
                container.addView(holder.getRootView());
                rootView = holder.getRootView();
            } else {
                holder = new PhotoHolder();
                rootView = inflater.inflate(R.layout.show_image_item, null);
                PhotoView photoView = (PhotoView) rootView.findViewById(R.id.image);
                ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.load);
                holder.setPhotoView(photoView);
                holder.setProgressBar(progressBar);
                holder.setRootView(rootView);
                photoView.setVisibility(View.VISIBLE);
                // Loads asynchronously; the progress bar is hidden when the result posts back.
                loadImage(photoView, progressBar, currentIndex);
                // Tapping the photo leaves the preview just like the back key.
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        exitPreview();
                    }
                });
                container.addView(rootView);
                // SparseArray.append falls back to a normal insert when the position is not above
                // the existing keys.
                itemHolders.append(position, holder);
            }
            return rootView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own root view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropping the holder means a page that comes back is inflated again, though its
            // bitmap may still come from bitmapCache.
            itemHolders.delete(position);
        }

    }

    @Override
    public void onBackPressed() {
        exitPreview();
    }

    /**
     * Picker mode returns the quality and stay-still flag; otherwise the list of paths deleted
     * here is returned.
     */
    private void exitPreview() {

        if (fromPhotoPicker) {
            returnResult(true);
        } else {
            Intent i = new Intent();
            i.putStringArrayListExtra("extra_picture_hash_deleted_list", deletedPaths);
            setResult(RESULT_OK, i);
            finish();
            ActivityUtils.finishWithAnimation(this);
        }
    }

    /**
     * 删除当前图片
     */
    private void deleteCurrentImage() {
        // Reads the pager's index, not the field of the same name, which may point at a
        // neighbouring page.
        int currentIndex = viewPager.getCurrentItem();
        String path = imagePaths.get(currentIndex);
        // Removing from imagePaths also shrinks the adapter, which shares this list.
        imagePaths.remove(currentIndex);
        File file = new File(path);
        if (file != null && file.exists()) {
            file.delete();
        }

        // Recorded even if the file was already gone, so the caller learns about every removed
        // entry.
        deletedPaths.add(path);

        // With images left, a fresh adapter is installed and the pager starts over at the first
        // image. Deleting index 2 of 5 shows the first of the 4 remaining.
        if (imagePaths.size() == 0) {
            exitPreview();
        } else {
            adapter = new ImagePagerAdapter(LocalImageShowActivity.this);
            this.currentIndex = 0;
            viewPager.setAdapter(adapter);
            adapter.setItems(imagePaths);
            viewPager.setCurrentItem(this.currentIndex);
            updatePageIndicator(this.currentIndex);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 异步保存图片
     */
    private void saveImageToGallery() {
        // Copies the current image into the media store, then looks up the stored file's path. An
        // empty result string means failure.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                Toast.makeText(LocalImageShowActivity.this, R.string.pic_save_now, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected String doInBackground(Void... params) {
                return saveImage(params);
            }

            @Override
            protected void onPostExecute(String result) {
                showSaveResult(result);
            }

            protected String saveImage(Void... params) {
                String saveFilePath = "";
                int currentIndex = viewPager.getCurrentItem();
                String imagePath = imagePaths.get(currentIndex);
                File imageFile = new File(imagePath);
                // An empty path or unmounted external storage ends here with "", which shows the
                // failure toast.
                if (TextUtils.isEmpty(imagePath) || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return saveFilePath;
                }

                try {
                    SimpleDateFormat dateFm = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                    // The gallery title follows the pattern IMG plus yyyyMMdd_HHmmss plus .jpg,
                    // using the current time.
                    String name = "IMG" + dateFm.format(new Date()) + ".jpg";
                    String uriStr = MediaStore.Images.Media.insertImage(getContentResolver(), imagePath, name, "");
                    if (!TextUtils.isEmpty(uriStr)) {
                        Uri picUri = Uri.parse(uriStr);
                        String[] proj = { MediaStore.Images.Media.DATA };
                        // Reads the DATA column of the new media store row to get the file path
                        // that insertImage wrote.
                        Cursor cursor = managedQuery(picUri, proj, null, null, null);
                        int actual_image_column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        saveFilePath = cursor.getString(actual_image_column_index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return saveFilePath;
            }

            protected void showSaveResult(String savePath) {
                // No toast once the activity is closing.
                if (isFinishing()) {
                    return;
                }
                if (TextUtils.isEmpty(savePath)) {
                    Toast.makeText(LocalImageShowActivity.this, R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                File saveFile = new File(savePath);
                // The reported path is shown only if a file really exists there.
                if (saveFile.exists()) {
                    Toast.makeText(LocalImageShowActivity.this, getString(R.string.pic_save_path) + savePath, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LocalImageShowActivity.this, R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shutdownExecutor();
        // Runs after the pool is shut down, so no further loads are started against recycled
        // bitmaps.
        recycleBitmaps();
    }

    /**
     * Runs on the pool: it uses the cached bitmap when one is still reachable. Otherwise it reads
     * the EXIF angle, decodes the file and rotates the bitmap. The result or a failure image is
     * posted to the UI thread.
     */
    private void loadImage(final ImageView imageView, final ProgressBar progressBar, final int position) {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                // The list may have shrunk through deletion since the task was queued; such stale
                // positions are skipped.
                if (imagePaths != null && imagePaths.size() > position) {
                    SoftReference<Bitmap> reference = bitmapCache.get(imagePaths.get(position));
                    Bitmap bitmap = null;
                    if (reference != null && reference.get() != null) {
                        bitmap = reference.get();
                    } else {
                        int degree = BitmapUtils.readPictureDegree(imagePaths.get(position));
                        bitmap = BitmapUtils.getBitmapFromStream(imagePaths.get(position));
                        if (bitmap == null) {
                            // Toast 只能在主线程创建
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(LocalImageShowActivity.this, R.string.pic_load_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // Angles that are multiples of 360, such as 0 or 360, need no
                            // rotation; 90 produces a turned copy.
                            if (degree % 360 != 0) {
                                Bitmap rotate = BitmapUtils.rotateBitmap(bitmap, degree);
                                if (rotate != null) {
                                    // The unrotated original is recycled only when a rotated copy
                                    // was returned.
                                    bitmap.recycle();
                                    bitmap = rotate;
                                }
                            }
                            bitmapCache.put(imagePaths.get(position), new SoftReference<Bitmap>(bitmap));
                        }
                    }
                    // A final copy so the UI runnable can read the result.
                    final Bitmap bm = bitmap;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (bm != null) {
                                imageView.setImageBitmap(bm);
                            } else {
                                AppLogger.debug(TAG, "\u52a0\u8f7d\u56fe\u7247\u4e3a\u7a7a");
                                imageView.setImageResource(R.drawable.img_original_load_fail);
                            }
                            // Hidden whether the load worked or not.
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * 触屏事件处理
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        }
        // Returning false leaves every event to the other handlers.
        return false;
    }

    /**
     * Shows the spinner, formats the file size off the UI thread, then puts the text in sizeText.
     */
    private void loadFileSize(int position) {
        loadSizeTask = new BackgroundTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                loadingProgress.setVisibility(View.GONE);
                sizeText.setText(result);
            }

            @Override
            protected String doInBackground(String... params) {
                long startTime = System.currentTimeMillis();
                File file = new File(params[0]);
                String result = formatFileSize(file);
                long endTime = System.currentTimeMillis();
                // 加载动画至少显示300毫秒
                if (endTime - startTime < 300) {
                    try {
                        Thread.sleep(300 - (endTime - startTime));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        };
        // The path becomes params[0] in doInBackground.
        loadSizeTask.execute(imagePaths.get(position));
    }

    /**
     * 更新页脚指示器
     */
    private void updatePageIndicator(int position) {
        if (imagePaths != null && imagePaths.size() > 0) {

            pageIndicator.setText((position + 1) + "/" + imagePaths.size());
        }
    }

    /**
     * 更新选择状态
     * 
     * @param position
     */
    protected void updateSelectState(int position) {
        // Needs picker mode, since it reads the picker selection and the title bar's select view.
        String imagePath = imagePaths.get(position);
        boolean isSelected = photoPicker.selectedPaths.containsValue(imagePath);
        ((SelectView) titleBar.getRightView(0).getTag()).setSelected(isSelected);
        AppLogger.debug(TAG, "arg0  " + position + "    " + isSelected);
    }

    /**
     * Whole kilobytes are truncated. Up to 1024 KB the text is "nK", above that megabytes with one
     * decimal. 3,500,000 bytes gives 3417 KB and "3.3M", and 1,048,576 bytes gives "1024K". A
     * missing file gives "0K".
     */
    private String formatFileSize(File file) {
        String result = "0K";
        if (file != null && file.exists()) {
            long fileSize = file.length() / 1024;
            if (fileSize > 1024) {
                result = String.format("%.1fM", fileSize / 1024.0);
            } else {
                result = fileSize + "K";
            }
        }
        return result;
    }

    /**
     * 返回结果并关闭页面
     * 
     * @param remember 传递是否保持用户输入不变
     */
    private void returnResult(boolean remember) {
        Intent i = new Intent();
        i.putExtra("extra_photo_quality", photoQuality);
        i.putExtra("extra_input_stay_still", remember);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_download:
                saveImageToGallery();
                break;
            case R.id.show_delete:
                deleteCurrentImage();
                break;
            case R.id.btn_right:
                returnResult(false);
                break;
            case R.id.view_title_left:
                returnResult(true);
                break;
            case R.id.view_title_right:
                // Only a CheckBox tag is toggled here; any other tag does nothing.
                Object tag = v.getTag();
                if (tag instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) tag;
                    checkBox.setChecked(!checkBox.isChecked());
                }
                break;
        }
    }

}
