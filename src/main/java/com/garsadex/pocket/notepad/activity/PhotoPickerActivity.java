/*
 * Lets the user pick photos from the device's image albums using two pages in one activity: an
 * album grid (AlbumListFragment with AlbumAdapter) and a photo grid for the chosen album
 * (AlbumFragment with PhotoAdapter), swapped into one container by switchMode and showFragment.
 * Albums come from a grouped MediaStore query on a worker thread and are reordered so Camera and
 * Screenshots lead. A second thread then counts the images in each directory. An album's photos
 * are queried when it is opened and cached per album in photoCache. Both fragments reach the
 * activity through host and share its fields, above all selectedPaths, whose rising keys keep
 * selection order. The result goes back as an Intent with selected, added and removed paths plus a
 * quality flag, or through a PhotoCallback.
 */
package com.garsadex.pocket.notepad.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ActivityImageLoader;
import com.garsadex.pocket.bitmapfun.ImageItem;
import com.garsadex.pocket.bitmapfun.ImageLoadListener;
import com.garsadex.pocket.bitmapfun.ImageLoader;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.MapKeyType;
import com.garsadex.pocket.common.annotation.MapType;
import com.garsadex.pocket.common.annotation.MapValueType;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.LocalImageShowActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.SelectView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.SelectionDiffer;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 图片选取器
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SelectView.OnSelectChangeListener {
    /**
     * Which page is up: ALBUM puts AlbumListFragment in the container and PHOTO puts AlbumFragment
     * there. Each adapter returns its view unbound when the mode is not its own, and the load
     * cancel checks also test the mode.
     */
    private enum PickerMode {
        ALBUM, PHOTO
    }

    private enum LoadMode {
        SYSTEM, MANUAL
    }

    // instance
    public static PhotoPickerActivity instance;

    // title
    private TitleBar titleBar4;
    // picker mode
    @SaveInstance
    PickerMode pickerMode = PickerMode.ALBUM;
    /**
     * Destination handed to the crop screen in single-crop mode. After starting the crop, the
     * picker finishes at once only when this is non-empty; otherwise it stays open and the crop
     * result arrives in onActivityResult.
     */
    protected String cropOutputPath;
    // BottomBar
    private RelativeLayout bottomBar;

    /**
     * Album the photo page shows. It is the key into photoCache and into AlbumFragment's saved
     * scroll positions, so it must be set before switching to PHOTO.
     */
    @SaveInstance
    private AlbumInfo currentAlbum;
    /**
     * Title of the photo page, copied from the clicked album's name.
     */
    private String currentAlbumName;
    /**
     * Set when the background counts have been written into albumList and when the album list
     * fragment starts. AlbumAdapter binds a full row, with the cover load, while it is true.
     */
    private boolean countsReady;
    private TouchFeedbackListener touchListener;

    @SaveInstance
    private boolean originalSelected;
    /**
     * Once true, PhotoAdapter no longer shows or loads thumbnails while binding. It is set just
     * before deliverSelection after a preview returns.
     */
    private boolean pendingReload;
    /**
     * Parcelable launch parameters; when present they take the place of the separate intent
     * extras.
     */
    private PickerParams mPickParams;

    // //////////////////////////////////////////// views

    public ProgressBar loadingBar;
    /**
     * confirmButton sends the selection. centerText is the left bottom control, styled enabled or
     * disabled together with the confirm button. originalText is the label next to the
     * original-quality box.
     */
    public Button confirmButton;
    public TextView centerText, originalText;
    /**
     * Box for sending originals. Its state becomes extra_photo_quality, 1 when checked and 0
     * otherwise, in every result Intent and in the preview Intent.
     */
    @SaveInstance(isView = true)
    public SelectView originalCheckBox;

    // quality options
    private List<Integer> qualityOptions;

    // //////////////////////////////////////////// album page views
    public GridView albumGrid;
    /**
     * Created by AlbumListFragment.onCreateView and null until that view exists, which is why
     * callers check it before notifying.
     */
    public AlbumAdapter albumAdapter;

    // ///////////////////////////////////////////// photo page views
    public GridView photoGrid;
    /**
     * Replaced by AlbumFragment.onCreateView each time that fragment builds its view.
     */
    public PhotoAdapter photoAdapter;

    /**
     * Edge length in pixels of a photo cell, recomputed from screenWidth whenever a cell is
     * inflated. With screenWidth 1080 it is (1080 - 12) / 4 = 267.
     */
    private static int thumbSize;
    /**
     * Read from the display metrics in onShowLoading. It must be set before the first photo cell
     * is inflated, or the cells get size -3.
     */
    private int screenWidth;
    /**
     * When true, parseIntentExtras applies the transition animation on launch.
     */
    private boolean animateEnter;

    // 最多选择
    public int maxSelectCount;
    /**
     * Photos counted as already chosen elsewhere. This count is added to selectedPaths.size() for
     * the limit check, the enabled state and the number on the confirm button.
     */
    public int externalSelectedCount;

    /**
     * In multi-select mode cells show a check view and a tap opens the preview. Otherwise a tap
     * takes that one photo and either returns it or starts cropping.
     */
    protected boolean multiSelectMode;
    /**
     * Read only in single-select mode. When true, a tapped photo goes to the crop screen with
     * request code 10101 instead of being returned.
     */
    protected boolean singleCropMode;

    protected int spareCount;

    /**
     * When set, deliverSelection hands the chosen paths to it instead of building a result Intent
     * and finishing.
     */
    protected PhotoCallback resultCallback;

    /**
     * Keys come from addSelectedPath and always rise. Because a TreeMap orders its keys, values()
     * yields paths in picking order, and that is the order sent in results and to the preview.
     * Single-select mode writes key 0 directly.
     */
    @MapType(mapClass = TreeMap.class, keyType = @MapKeyType(keyClass = Integer.class), valueType = @MapValueType(valueClass = String.class))
    @SaveInstance
    public TreeMap<Integer, String> selectedPaths;

    /**
     * Paths chosen before this session. deliverSelection diffs the current selection against them
     * to fill the net add and net delete extras.
     */
    protected List<String> originalPaths;
    /**
     * Copied from PickerParams and echoed back in every result Intent, so the caller can match a
     * result to its request.
     */
    @SaveInstance
    protected int uniqueTag;

    /**
     * Confirm label: the extra_right_btn_text_id string, or R.string.ok when that id is 0. It is
     * also passed to the preview screen.
     */
    private String confirmText;

    /**
     * Albums in display order. loadAlbums fills it once, and AlbumAdapter and the album click
     * handler index it by grid position.
     */
    @CollectionType(collectionClass = ArrayList.class, itemType = @CollectionItemType(itemClass = Parcelable.class))
    @SaveInstance
    public List<AlbumInfo> albumList = new ArrayList<PhotoPickerActivity.AlbumInfo>();

    /**
     * Photos of currentAlbum, newest first. It is refilled on a worker thread each time
     * AlbumFragment's activity is created, and the single-select click handler indexes it by grid
     * position.
     */
    @CollectionType(collectionClass = ArrayList.class, itemType = @CollectionItemType(itemClass = Parcelable.class))
    @SaveInstance
    public List<PhotoInfo> photoList = new ArrayList<PhotoPickerActivity.PhotoInfo>();

    /**
     * Paths in the same order as photoList. They are rewritten through the static instance when an
     * album loads and cleared in finish.
     */
    @CollectionType(collectionClass = ArrayList.class, itemType = @CollectionItemType(itemClass = Parcelable.class))
    @SaveInstance
    public ArrayList<String> photoPaths = new ArrayList<String>();

    /**
     * Photo lists per album, so reopening an album skips the MediaStore query. AlbumInfo's equals
     * and hashCode key the entries on absDir.
     */
    public Map<AlbumInfo, List<PhotoInfo>> photoCache = new HashMap<PhotoPickerActivity.AlbumInfo, List<PhotoInfo>>();

    /**
     * Directory names under DCIM that reorderAlbums moves to the front of the album list.
     */
    private static final String[] screenshotDirNames = new String[] { "Screenshots" };

    /**
     * Photo cells bound while the grid was scrolling. They wait here for their thumbnail load
     * until scrolling stops.
     */
    private LinkedList<PhotoViewHolder> pendingViews = new LinkedList<PhotoPickerActivity.PhotoViewHolder>();

    /**
     * False during touch scrolling and flinging. While false, PhotoAdapter shows the default image
     * and queues the cell instead of loading.
     */
    private boolean scrollIdle = true;

    /**
     * Loader for both grids; it is released in finish.
     */
    private ImageLoader imageLoader = new ActivityImageLoader(this);

    private LoadMode loadMode = LoadMode.MANUAL;
    /**
     * Arrow drawn to the right of centerText, sized in initBottomViews.
     */
    private Drawable expandIcon;
    /**
     * Per-album copies that hold counts computed off the UI thread. Entry i belongs to albumList
     * entry i.
     */
    private List<AlbumInfo> albumsWithCounts;

    // first and last visible photo position
    private int firstVisiblePhoto, lastVisiblePhoto;
    // first and last visible album position
    private int firstVisibleAlbum, lastVisibleAlbum;

    /**
     * Absolute DCIM path, looked up once by initDcimPath and compared against album directories.
     */
    private String dcimPath;

    /**
     * The two page fragments. onLoadFinished2 creates them, or finds them by tag after a restore,
     * before any page is shown.
     */
    private AlbumListFragment albumListFragment;
    private AlbumFragment albumFragment;

    // //////////////////////////////////////////// override methods

    @Override
    protected void onCreate(Bundle svedInsState) {
        super.onCreate(svedInsState);
        // Static reference that AlbumFragment's loader thread reads to refill photoPaths. It
        // points at the most recently created picker.
        instance = this;
    }

    /**
     * From the photo page, Back returns to the album list with the slide animation instead of
     * leaving. From the album list it behaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (pickerMode == PickerMode.PHOTO) {
            switchMode(PickerMode.ALBUM);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Releases the image loader and clears photoPaths before the activity finishes, then passes
     * the activity to ActivityUtils for its finish handling.
     */
    @Override
    public void finish() {
        if (imageLoader != null) {
            imageLoader.release();
        }
        if (photoPaths != null) {
            photoPaths.clear();
        }
        super.finish();
        ActivityUtils.onActivityFinish(this);
    }

    /**
     * After teardown, garbage collection is requested on a separate thread, so the call does not
     * run on the UI thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        new Thread("PhotoPickerActivity") {

            @Override
            public void run() {
                super.run();
                System.gc();
            }
        }.start();
    }

    /**
     * A restored picker skips both showing a page and reloading albums in onLoadFinished2. So it
     * is here that the page for the restored pickerMode is put back, without animation, and the
     * original box gets its saved state again.
     */
    @Override
    public void onRestoreEnd() {
        super.onRestoreEnd();
        showAlbumPage();
        originalCheckBox.restoreSelected();
    }

    @Override
    protected String getLoggingTag() {
        return "PhotoPickerActivity";
    }

    /**
     * Stores the current album, both lists, the selected paths in selection order and the page
     * ordinal under fixed bundle keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_current_album", currentAlbum);
        outState.putParcelableArrayList("key_photo_paths", (ArrayList<? extends Parcelable>) photoList);
        outState.putParcelableArrayList("key_album_infos", (ArrayList<? extends Parcelable>) albumList);
        outState.putStringArrayList("key_photos_selected", new ArrayList<String>(selectedPaths.values()));
        outState.putInt("key_picker_status", pickerMode.ordinal());
        Log.e("test", "onSaveInstanceState  mCurrentAlbumInfo  " + currentAlbum);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_photo_picker;
    }

    /**
     * Reads launch options from a PickerParams extra when one is present, otherwise from separate
     * extras. uniqueTag is only taken from PickerParams, so with separate extras it keeps its
     * prior value. A right-button text id of 0 falls back to the R.string.ok text.
     */
    @Override
    protected Intent parseIntentExtras(Intent it) {
        super.parseIntentExtras(it);
        int rightBtnTxtId = 0;
        mPickParams = (PickerParams) it.getParcelableExtra("extra_picker_params");
        if (mPickParams == null) {
            resultCallback = (PhotoCallback) it.getSerializableExtra("extra_action");
            animateEnter = it.getBooleanExtra("extra_anim", false);
            originalSelected = it.getBooleanExtra("extra_original_default", false);
            rightBtnTxtId = it.getIntExtra("extra_right_btn_text_id", 0);
        } else {
            resultCallback = mPickParams.action;
            animateEnter = mPickParams.anim;
            originalSelected = mPickParams.originalDefault;
            rightBtnTxtId = mPickParams.rightBtnTextId;
            uniqueTag = mPickParams.uniqueTag;
        }
        if (animateEnter) {
            ActivityUtils.applyTransition(this);
        }
        confirmText = getString(rightBtnTxtId == 0 ? R.string.ok : rightBtnTxtId);
        return it;
    }

    /**
     * initState runs first because it may finish the activity. screenWidth is read afterwards, and
     * photo cell sizes depend on it.
     */
    @Override
    public void onShowLoading() {
        super.onShowLoading();
        initState();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }

    /**
     * Keeps a selectedPaths map that already exists, such as a restored one, and otherwise creates
     * an empty one, so later code can treat it as non-null. The memory test finishes when
     * maxMemory minus totalMemory is zero or less, meaning the heap has reached its limit; for
     * example, 256 MB max with 256 MB total gives 0.
     */
    private void initState() {
        touchListener = new TouchFeedbackListener();
        if (selectedPaths == null) {
            selectedPaths = new TreeMap<Integer, String>();
        }
        qualityOptions = new ArrayList<Integer>();
        qualityOptions.add(R.string.standard_definition);
        qualityOptions.add(R.string.high_definition);

        Runtime info = Runtime.getRuntime();
        long lift = info.maxMemory() - info.totalMemory();

        if (lift <= 0) {
            showToastById(R.string.memory_lack_clean_retry);
            finish();
        }
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.title_cancel };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.photo);
    }

    /**
     * Keeps the title bar in titleBar4, where the fragments update its center text and left item.
     * Below API 11 the back button loses its touch listener and uses a selector drawable instead.
     */
    @Override
    public void onTitleShown() {
        super.onTitleShown();
        titleBar4 = titleBar;
        if (Build.VERSION.SDK_INT < 11) {
            titleBar4.getLeftView(0).setOnTouchListener(null);
            ((ImageButton) titleBar4.getLeftView(0)).setImageResource(R.drawable.selector_back_btn_touch_effect_for_api_10);
        }
    }

    /**
     * The bottom bar views are looked up and wired each time onResume2 runs.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        initViews();
    }

    private void initViews() {
        bottomBar = (RelativeLayout) findViewById(R.id.rl_photo_picker_bottom);
        initBottomViews();
        bindConfirmButton();
    }

    /**
     * Applies originalSelected to both box and label. The confirm button starts disabled until
     * refreshBottomBar sees a selection. The expand icon is a square the size of the text: 42 px
     * text gives 42 x 42 bounds and 21 px padding.
     */
    private void initBottomViews() {
        originalCheckBox = (SelectView) findViewById(R.id.sv_quality);
        originalCheckBox.setVisibility(View.VISIBLE);
        originalCheckBox.setOnSelectChangeListener(this);
        originalCheckBox.setSelected(originalSelected);
        originalText = (TextView) findViewById(R.id.tv_text);
        originalText.setText(R.string.original_pic);
        originalText.setOnClickListener(this);
        originalText.setSelected(originalSelected);

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);

        confirmButton = (Button) findViewById(R.id.btn_right);
        centerText = (TextView) findViewById(R.id.tv_center);
        centerText.setClickable(true);

        confirmButton.setEnabled(false);
        confirmButton.setOnTouchListener(touchListener);
        centerText.setOnTouchListener(touchListener);

        expandIcon = getResources().getDrawable(R.drawable.locate_ico_expand);
        float height = centerText.getTextSize();
        expandIcon.setBounds(0, 0, (int) height, (int) height);
        centerText.setCompoundDrawablePadding((int) (height / 2));
        centerText.setCompoundDrawables(null, null, expandIcon, null);
    }

    private void bindConfirmButton() {
        confirmButton.setOnClickListener(this);
    }

    /**
     * Every change of the original box rewrites its label.
     */
    @Override
    public void onSelectChanged(SelectView SelectView, boolean selected, boolean isNotAuto) {
        updateOriginalLabel(selected);
    }

    /**
     * formatSelectedSize returns null when the selected files total 0 bytes; then only the base
     * label is shown, even while checked.
     */
    private void updateOriginalLabel(boolean selected) {
        if (originalText != null) {
            if (selected) {
                String allSize = formatSelectedSize();
                originalText.setText(getString(R.string.original_pic) + (allSize != null ? getString(R.string.total_of_bytes, allSize) : ""));
                originalText.setSelected(true);
            } else {
                originalText.setText(getString(R.string.original_pic));
                originalText.setSelected(false);
            }
        }
    }

    /**
     * Fragments must exist before showFragment replaces the container with them. After a restore,
     * the FragmentManager still holds fragments under the tags showFragment gave them, and those
     * are reused so no second copy is added. A fresh start shows the album page without animation
     * and starts the album query.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        if (!isRestored()) {
            albumListFragment = new AlbumListFragment();
            albumFragment = new AlbumFragment();
        } else {
            Fragment albumFragment2 = fragmentManager.findFragmentByTag("album_frag");
            this.albumListFragment = (AlbumListFragment) albumFragment2;
            Fragment photoFragment2 = fragmentManager.findFragmentByTag("photo_frag");
            this.albumFragment = (AlbumFragment) photoFragment2;
            if (this.albumListFragment == null) {
                albumListFragment = new AlbumListFragment();
            }
            if (this.albumFragment == null) {
                albumFragment = new AlbumFragment();
            }
        }

        if (!isRestored()) {
            showAlbumPage();
            loadAlbums();
        }

    }

    // ///////////////////////////////////////////////////////////////////////////
    // album and photo loading feature
    // ///////////////////////////////////////////////////////////////////////////

    private void showAlbumPage() {
        // No slide animation here; the page shown follows pickerMode.
        showFragment(false);
    }

    /**
     * 加载图片文件夹。
     */
    private void loadAlbums() {
        // The query runs on a worker thread, and its results are appended to albumList on the UI
        // thread, skipped if the activity is going away. Counting is started only after that
        // append, since countAlbumImages walks albumList. Without mounted storage nothing loads
        // and the confirm button is disabled.
        boolean mounted = isStorageMounted();
        if (mounted) {
            showLoadingView();
            new Thread("PhotoPicker") {

                @Override
                public void run() {
                    final List<AlbumInfo> albums = queryAlbums();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            if (albums != null && albums.size() > 0) {
                                albumList.addAll(albums);
                            }
                            if (albumAdapter != null) {
                                albumAdapter.notifyDataSetChanged();
                            }
                            refreshBottomBar();
                            onRefresh();
                            new Thread("Sub-PhotoPicker") {

                                @Override
                                public void run() {
                                    super.run();
                                    countAlbumImages();
                                }
                            }.start();
                        }
                    });
                }

            }.start();
        } else {
            confirmButton.setEnabled(false);
        }

    }

    /**
     * True only for MEDIA_MOUNTED, so read-only or missing storage counts as not mounted.
     */
    protected boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 查询系统文件夹
     */
    private List<AlbumInfo> queryAlbums() {
        // On a null cursor the result is empty. On any exception the error is printed and the
        // albums gathered so far are returned.
        List<AlbumInfo> ret = new ArrayList<PhotoPickerActivity.AlbumInfo>();
        String pathKey = "count(_data)";
        // The column order matters: _ID, BUCKET_ID and ORIENTATION are read below by the fixed
        // indexes 4, 5 and 6.
        String[] projection = new String[] { Images.Media.BUCKET_DISPLAY_NAME, Media.DISPLAY_NAME, Images.Media.DATA, pathKey,
                Images.Media._ID, Images.Media.BUCKET_ID, Media.ORIENTATION, };
        String select = "";
        Cursor cursor = null;
        try {
            // 借助 selection 拼接 group by 子句，按相册分组
            select += " 0==0" + ")" + " group by " + Images.Media.BUCKET_ID + " --(";
            // The selection text closes the parenthesis placed around a selection and appends
            // GROUP BY on the bucket id. "--" then turns the rest of the statement into an SQL
            // comment. So each album yields one row, and that row's file becomes the cover.
            cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, select, null, "");
            if (cursor == null) {
                return ret;
            }
            int id;
            String bucketId;
            MOA_JNI jni = new MOA_JNI();
            // Rows without a data path, or whose file is gone from disk, are skipped. So a bucket
            // whose grouped row points at a missing file is left out entirely.
            while (cursor.moveToNext()) {
                String albumName = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                String fileName;
                fileName = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
                if (fileName == null) {
                    continue;
                }
                File imageFile = new File(fileName);
                if (imageFile != null && imageFile.exists()) {

                    id = cursor.getInt(4);
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.coverId = id;
                    bucketId = cursor.getString(5);
                    albumInfo.bucketId = bucketId;
                    albumInfo.orientation = cursor.getInt(6);
                    albumInfo.coverName = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
                    // absDir is everything before the last separator: "/sdcard/DCIM/Camera/a.jpg"
                    // gives "/sdcard/DCIM/Camera", and "a.jpg" becomes the fallback cover name.
                    // Paths with no separator add no album.
                    int end = fileName.lastIndexOf(File.separator);
                    if (end != -1) {
                        albumInfo.absDir = fileName.substring(0, end);

                        // The value from MOA_JNI over the directory's bytes is shared by the album
                        // and, through loadPhotos, by every photo in it.
                        albumInfo.pathHash = jni.getStreamHash(albumInfo.absDir.getBytes());
                        albumInfo.coverAbsPath = fileName;
                        albumInfo.name = albumName;

                        if (albumInfo.coverName == null) {
                            albumInfo.coverName = fileName.substring(end + 1);
                        }
                        // Keeps only the part after the last separator when a display name
                        // contains one.
                        if (albumInfo.coverName.contains(File.separator)) {
                            albumInfo.coverName = (albumInfo.coverName.substring(albumInfo.coverName.lastIndexOf(File.separator) + File.separator.length()));
                        }

                        // 把相机胶卷放到第一项
                        if ("Camera".equals(albumName)) {
                            // A bucket named "Camera" goes to index 0 here; reorderAlbums then
                            // moves folders again by their paths.
                            ret.add(0, albumInfo);
                        } else {
                            ret.add(albumInfo);
                        }

                    }
                }

            }
            // 对获取的文件夹进行重新排序。
            reorderAlbums(ret);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Moves Screenshots and then Camera to the front, so the list ends up starting with Camera,
     * then Screenshots. Each folder is matched first exactly as DCIM/<name>; if that fails, it is
     * matched by its last path segment anywhere. Example: [Download, DCIM/Screenshots,
     * DCIM/Camera] becomes [Screenshots, Download, Camera], then [Camera, Screenshots, Download].
     */
    private void reorderAlbums(List<AlbumInfo> ret) {
        boolean getScreenshot = false;
        if (ret != null) {
            // dcimPath must be set before the comparisons. If storage is unmounted it may stay
            // null, and new File(null, name) then holds just the name.
            initDcimPath();
            int len = ret.size();
            for (int i = 0; i < len; i++) {
                AlbumInfo album = ret.get(i);
                for (int j = 0; j < screenshotDirNames.length; j++) {
                    File file = new File(album.absDir);
                    if (file.equals(new File(dcimPath, screenshotDirNames[j]))) {
                        // Removing index i and inserting at 0 shifts earlier entries right by one.
                        // The loops break right after, so the shift never causes an entry to be
                        // skipped.
                        ret.remove(i);
                        ret.add(0, album);
                        getScreenshot = true;
                        break;
                    }
                }
                if (getScreenshot) {
                    break;
                }
            }
            if (!getScreenshot) {
                AppLogger.info("PhotoPickerActivity", "reOrderAlbum :  Cannot find Screenshots normally");
                moveScreenshotsToTop(ret);
            }
            boolean getCamera = false;
            for (int i = 0; i < len; i++) {
                AlbumInfo album = ret.get(i);
                File file = new File(album.absDir);

                if (file.equals(new File(dcimPath, "Camera"))) {
                    ret.remove(i);
                    ret.add(0, album);
                    getCamera = true;
                    break;
                }
            }
            if (!getCamera) {
                AppLogger.info("PhotoPickerActivity", "reOrderAlbum :  Cannot find Camera normally");
                moveCameraToTop(ret);
            }
        }
    }

    /**
     * Fallback that matches by the last path segment, so
     * "/storage/emulated/0/Pictures/Screenshots" qualifies. A single trailing separator is
     * stripped first. Only the first match is moved.
     */
    private void moveScreenshotsToTop(List<AlbumInfo> albumList) {
        int albumCount = albumList.size();
        for (int j = 0; j < albumCount; j++) {
            AlbumInfo album = albumList.get(j);
            int index = album.absDir.lastIndexOf(File.separator);

            if (index == -1) {
                continue;
            }

            String absDir = album.absDir.length() - File.separator.length() == index ? album.absDir.substring(0, index) : album.absDir;

            int len = screenshotDirNames.length;
            for (int i = 0; i < len; i++) {
                int pos = absDir.lastIndexOf(File.separator);
                String name = absDir.substring(pos + File.separator.length());
                if (name.equals(screenshotDirNames[i])) {
                    albumList.remove(j);
                    albumList.add(0, album);
                    return;
                }
            }
        }

    }

    /**
     * The same fallback for a folder whose last segment is exactly "Camera", compared with case.
     */
    private void moveCameraToTop(List<AlbumInfo> albumList) {
        int albumCount = albumList.size();
        for (int j = 0; j < albumCount; j++) {
            AlbumInfo album = albumList.get(j);
            int index = album.absDir.lastIndexOf(File.separator);

            if (index == -1) {
                continue;
            }

            String data = album.absDir.length() - File.separator.length() == index ? album.absDir.substring(0, index) : album.absDir;

            String name = data.substring(data.lastIndexOf(File.separator) + 1);

            if (name.equals("Camera")) {
                albumList.remove(j);
                albumList.add(0, album);
                return;
            }
        }
    }

    /**
     * dcimPath is left unchanged when storage is not mounted or the path is already set.
     */
    private void initDcimPath() {
        if (isStorageMounted()) {
            if (TextUtils.isEmpty(dcimPath)) {
                dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            }
        }
    }

    /**
     * Refreshes the enabled look and the count label from selectedPaths plus
     * externalSelectedCount. It is called after each selection change and whenever a page resumes.
     */
    private void refreshBottomBar() {
        updateConfirmButton();
        updateConfirmText();
    }

    /**
     * The button is enabled once the combined count is positive; for example,
     * externalSelectedCount 2 with nothing picked here still enables it. While original is
     * checked, the size label is rewritten too, because the total changes with the selection.
     */
    private void updateConfirmButton() {
        if (selectedPaths != null && selectedPaths.size() + externalSelectedCount > 0) {
            if (selectedPaths.size() > 0 || true) {
                confirmButton.setEnabled(true);
                centerText.setEnabled(true);
            }

            centerText.setTextColor(getResources().getColor(R.color.public_button_orange));
            centerText.setBackgroundResource(R.drawable.shape_photo_picker_btn_left_clickable);
        } else {
            confirmButton.setEnabled(false);
            centerText.setEnabled(false);
            centerText.setBackgroundResource(R.drawable.shape_photo_picker_btn_left_unable);
            centerText.setTextColor(getResources().getColor(R.color.public_button_disable));
        }
        if (originalCheckBox.isSelected()) {
            String allSize = formatSelectedSize();
            originalText.setText(getString(R.string.original_pic) + (allSize != null ? getString(R.string.total_of_bytes, allSize) : ""));
        }
    }

    /**
     * Sums the sizes of selected files that still exist, in whole kilobytes. 500,000 bytes gives
     * 488, shown as "488K". 3,500,000 bytes gives 3417, which is above 1024, so it shows 3417 /
     * 1024 as "3.3M". Exactly 1024 KB stays "1024K". A zero total returns null.
     */
    private String formatSelectedSize() {
        long allSize = 0;
        Collection<String> allFile = selectedPaths != null ? selectedPaths.values() : null;
        if (allFile != null) {
            File file;
            for (String path : allFile) {
                file = new File(path);
                allSize = file.exists() ? allSize + file.length() : allSize;
            }
        }
        String ret = null;
        if (allSize > 0) {
            long uK = allSize / 1024;
            ret = uK > 1024 ? String.format("%.1fM", (double) uK / 1024) : uK + "K";
        }
        return ret;
    }

    /**
     * With label "OK", 2 picked here and 1 external, the text reads "OK(3)". A combined count of 0
     * shows the bare label.
     */
    private void updateConfirmText() {
        if (selectedPaths != null) {
            if (selectedPaths.size() + externalSelectedCount == 0) {
                confirmButton.setText(confirmText);
            } else {
                confirmButton.setText(confirmText + "(" + (selectedPaths.size() + externalSelectedCount) + ")");
            }
        }
    }

    /*
     * 计算专辑下面的图片数量。
     */

    private void countAlbumImages() {
        // Runs on a worker thread and writes counts into copies, not into albumList. The copies
        // are handed over on the UI thread, so the adapter never binds half-updated albums. The
        // hand-over pairs entries by index, so albumList must keep the same entries in the same
        // order between the two steps. Counts come from the directory's direct children, judged by
        // extension, not from MediaStore.
        if (albumsWithCounts == null) {
            albumsWithCounts = new ArrayList<AlbumInfo>();
        }
        albumsWithCounts.clear();
        File dir;
        for (AlbumInfo album : albumList) {
            AlbumInfo albumCopy = new AlbumInfo(album);
            dir = new File(album.absDir);
            int count = countImages(dir.listFiles());
            albumCopy.photoCount = count;
            albumsWithCounts.add(albumCopy);
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int len = albumList.size();
                for (int i = 0; i < len; i++) {
                    albumList.get(i).photoCount = albumsWithCounts.get(i).photoCount;
                }
                countsReady = true;
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A null listing, as for an unreadable path or one that is not a directory, counts 0.
     */
    private int countImages(File[] files) {
        int count = 0;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (isImageFile(files[i])) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 判断一个文件是否为图片文件。<br>
     * 只通过文件的扩展名来判断，JPG PNG GIF BMP JPEG
     */
    private boolean isImageFile(File file) {
        // Hidden, missing and zero-length files are rejected before the extension test. The
        // extension comparison ignores case, so "IMG_1.Jpeg" counts, while a file name without a
        // dot does not.
        String filename;
        if (file.isHidden() || !file.exists() || file.length() <= 0) {
            return false;
        }
        filename = file.getAbsolutePath();
        int index = filename.lastIndexOf('.');
        if (index != -1) {
            index++;
            filename = filename.substring(index);
            if (filename.equalsIgnoreCase("JPG") || filename.equalsIgnoreCase("PNG") || filename.equalsIgnoreCase("GIF") || filename.equalsIgnoreCase
                    ("BMP") || filename.equalsIgnoreCase("JPEG")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes clicks from the title bar, the original label and the confirm button. Tapping the
     * label performs a click on the box, so the box handles the toggle.
     */
    @Override
    public void onClick(View v) {
        new Intent();
        switch (v.getId()) {
        case R.id.view_title_left:
            switchMode(PickerMode.ALBUM);
            break;
        case R.id.view_title_right:
            finish();
            break;
        case R.id.tv_text:
            originalCheckBox.performClick();
            break;
        case R.id.btn_right:
            deliverSelection();
            break;
        default:
            break;
        }
    }

    /**
     * Without a callback, the result carries the current paths in selection order, the quality
     * flag, the paths added and removed relative to originalPaths as found by SelectionDiffer, and
     * uniqueTag; the activity then finishes. With a callback, the callback receives a copy of the
     * paths, and the activity is not finished here.
     */
    protected void deliverSelection() {
        if (resultCallback == null) {
            ArrayList<String> currentImgPaths = new ArrayList<String>(selectedPaths.values());
            ArrayList<String> addPaths = new ArrayList<String>();
            ArrayList<String> deletePaths = new ArrayList<String>();
            SelectionDiffer.diff(originalPaths, currentImgPaths, addPaths, deletePaths);

            Intent i = new Intent();
            i.putStringArrayListExtra("extra_output_photo_path_selected", new ArrayList<String>(currentImgPaths));
            int q = originalCheckBox.isSelected() ? 1 : 0;
            i.putExtra("extra_photo_quality", q);
            i.putStringArrayListExtra("extra_net_add", addPaths);
            i.putStringArrayListExtra("extra_net_del", deletePaths);
            i.putExtra("extra_unique_tag", uniqueTag);
            setResult(RESULT_OK, i);
            finish();
        } else {
            resultCallback.onPhotosChosen(this, new ArrayList<String>(selectedPaths.values()));
        }
    }

    /**
     * Mode changes made through here always use the slide animation. Callers set currentAlbum
     * before switching to PHOTO.
     */
    private void switchMode(PickerMode status) {
        pickerMode = status;
        showFragment(true);
    }

    // //////////////////////////////////////////// photo page

    private void showFragment(boolean push) {
        // replace swaps the single child of the container, tagging it for lookup after a restore.
        // The album page slides in from the left and the photo page from the right. In
        // single-select mode the whole bottom bar is hidden on both pages. The album adapter is
        // notified so that counts which arrived while the photo page was up are shown.
        if (pickerMode == PickerMode.ALBUM) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (push) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
            }
            fragmentTransaction.replace(R.id.rl_fragment_container, albumListFragment, "album_frag");
            FragmentUtils.commit(fragmentTransaction);
            if (multiSelectMode) {
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
        } else if (pickerMode == PickerMode.PHOTO) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (push) {
                fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
            }

            fragmentTransaction.replace(R.id.rl_fragment_container, albumFragment, "photo_frag");
            FragmentUtils.commit(fragmentTransaction);
            if (multiSelectMode) {
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 图片专辑
     */
    private static class AlbumInfo implements Parcelable, ImageItem {
        /**
         * absDir is the album's directory and its identity. coverAbsPath and coverName describe
         * the grouped row's file, coverId is that file's MediaStore _ID, and bucketId selects the
         * album's rows in loadPhotos.
         */
        public String name, absDir, coverAbsPath, coverName, pathHash;
        public String bucketId;
        public int photoCount; // 照片个数: 不论是否在选择模式下，都用photoCount
        public int coverId, orientation;

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("AlbumInfo:  name = ");
            builder.append(name);
            builder.append(",  absDir = ");
            builder.append(absDir);
            builder.append(",  coverAbsPath = ");
            builder.append(coverAbsPath);
            return builder.toString();
        }

        /**
         * Albums are equal when their directories match ignoring case. Map lookups therefore
         * follow the directory, not the object, and still find albums rebuilt from a Parcel after
         * a restore.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof AlbumInfo) {
                AlbumInfo info = (AlbumInfo) o;
                return absDir.equalsIgnoreCase(info.absDir);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return absDir.hashCode();
        }

        /**
         * Field-by-field copy; countAlbumImages uses it so counting works on objects the UI thread
         * is not binding.
         */
        public AlbumInfo(AlbumInfo album) {
            this.name = album.name;
            this.absDir = album.absDir;
            this.photoCount = album.photoCount;
            this.coverAbsPath = album.coverAbsPath;
            this.bucketId = album.bucketId;
            this.coverId = album.coverId;
            this.orientation = album.orientation;
            this.coverName = album.coverName;
            this.pathHash = album.pathHash;
        }

        public AlbumInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match the read order in CREATOR field for field. A new field has to
         * be added at the same place in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(absDir);
            dest.writeInt(photoCount);
            dest.writeString(coverAbsPath);
            dest.writeString(bucketId);
            dest.writeInt(coverId);
            dest.writeInt(orientation);
            dest.writeString(coverName);
            dest.writeString(pathHash);
        }

        public static final Parcelable.Creator<AlbumInfo> CREATOR = new Parcelable.Creator<AlbumInfo>() {
            public AlbumInfo createFromParcel(Parcel source) {
                AlbumInfo re = new AlbumInfo();
                re.name = source.readString();
                re.absDir = source.readString();
                re.photoCount = source.readInt();
                re.coverAbsPath = source.readString();
                re.bucketId = source.readString();
                re.coverId = source.readInt();
                re.orientation = source.readInt();
                re.coverName = source.readString();
                re.pathHash = source.readString();

                return re;
            }

            public AlbumInfo[] newArray(int size) {
                return new AlbumInfo[size];
            };

        };

        /**
         * As an ImageItem, an album stands for its cover file, so the loader draws the cover for
         * the album grid.
         */
        @Override
        public String getPathHash() {
            return pathHash;
        }

        @Override
        public String getPath() {
            return coverAbsPath;
        }

        @Override
        public String getFileName() {
            return coverName;
        }

        @Override
        public int getOrientation() {
            return orientation;
        }

    }

    /**
     * 图片信息
     */
    private static class PhotoInfo implements Parcelable, ImageItem {

        /**
         * Photos are equal when their paths match ignoring case. The grids depend on this:
         * findViewWithTag compares tags with equals, so a finished load reaches only a cell tagged
         * with the same photo.
         */
        public @Override
        boolean equals(Object o) {
            if (o instanceof PhotoInfo) {
                PhotoInfo info = (PhotoInfo) o;
                return path.equalsIgnoreCase(info.path);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Same rule as AlbumInfo: writeToParcel and CREATOR must stay in step, field for field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeString(thumbPath);
            dest.writeInt(id);
            dest.writeInt(orientation);
            dest.writeString(fileName);
            dest.writeString(pathHash);
        }

        public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {
            public PhotoInfo createFromParcel(Parcel source) {
                PhotoInfo re = new PhotoInfo();
                re.path = source.readString();
                re.thumbPath = source.readString();
                re.id = source.readInt();
                re.orientation = source.readInt();
                re.fileName = source.readString();
                re.pathHash = source.readString();

                return re;
            }

            public PhotoInfo[] newArray(int size) {
                return null;
            };
        };

        public String path, thumbPath, fileName, pathHash;
        public int id;
        public int orientation;

        /**
         * The owning album's value, copied in loadPhotos.
         */
        @Override
        public String getPathHash() {
            return pathHash;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public String getFileName() {
            return fileName;
        }

        @Override
        public int getOrientation() {
            return orientation;
        };
    }

    /**
     * 加载图片 id所在列：0 path的所在列：1
     */
    @SuppressLint("NewApi")
    private List<PhotoInfo> loadPhotos(AlbumInfo album) {

        // Returns null when album is null or the query yields no cursor. A bucket with no usable
        // rows yields an empty list instead, and AlbumFragment treats only null as a missing
        // album. Rows come newest first by datetaken, and rows with an empty path or a missing or
        // empty file are skipped.
        List<PhotoInfo> list = null;
        if (album != null) {
            ContentResolver resolver = getContentResolver();
            String bucketId = album.bucketId;
            String[] projection = new String[] { Media._ID, // 0
                    Media.DATA,// 1
                    Media.ORIENTATION,// 2
                    Media.DISPLAY_NAME,// 3
            };
            String select = "";
            select = Images.Media.BUCKET_ID + "=" + bucketId;
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, select, null, "datetaken DESC ");
            if (cursor != null) {
                String path;
                list = new ArrayList<PhotoInfo>();
                while (cursor.moveToNext()) {
                    path = cursor.getString(1);
                    if (path == null || path.length() == 0) {
                        continue;
                    }

                    File file = new File(path);
                    if (!file.exists() || file.length() <= 0) {
                        continue;
                    }
                    PhotoInfo info = new PhotoInfo();
                    // Indexes 0 to 3 follow the projection order above.
                    info.id = cursor.getInt(0);
                    info.path = path;
                    info.orientation = cursor.getInt(2);
                    info.fileName = cursor.getString(3);
                    // 可能获取不到该值，则手动去取文件名
                    if (TextUtils.isEmpty(info.fileName) && null != path) {
                        int index = path.lastIndexOf(File.separator);
                        if (index != -1) {
                            info.fileName = path.substring(index + File.separator.length());
                        }
                    }
                    // Strips any directory part left in the display name, keeping what follows the
                    // last separator.
                    if (info.fileName.contains(File.separator)) {
                        info.fileName = (info.fileName.substring(info.fileName.lastIndexOf(File.separator) + File.separator.length()));
                    }

                    info.pathHash = album.pathHash;
                    list.add(info);
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 添加一个图片选择路径
     */
    public int addSelectedPath(String path) {
        // The new key is one more than the current largest key (the last in TreeMap order), so
        // keys keep rising after removals: keys {0, 2} give 3. An empty map gives 0. The key used
        // is returned.
        int retKey = 0;
        Object[] keys = selectedPaths.keySet().toArray();
        if (keys != null && keys.length > 0) {
            retKey = (Integer) (keys[keys.length - 1]) + 1;
            selectedPaths.put(retKey, path);
        } else {
            selectedPaths.put(0, path);
        }
        return retKey;
    }

    /**
     * 检查当前选择状态,如果已达到最大可选择数量，显示提示并返回false<br>
     * 否则返回true。
     */
    public boolean checkSelectionLimit() {
        // External selections count toward the limit. With maxSelectCount 9, 2 external and 7
        // picked, 9 >= 9, so the toast shows and false comes back. Callers test this before
        // adding.
        if (selectedPaths.size() + externalSelectedCount >= maxSelectCount) {
            showSelectLimitToast();
            return false;
        }
        return true;
    }

    private void showSelectLimitToast() {
        showCenterToast(getResources().getString(R.string.select_n_photos_at_most, maxSelectCount));
    }

    /**
     * Lets PhotoAdapter ask the photo fragment to reapply a saved scroll position when it binds
     * position 0.
     */
    interface ScrollRestorer {
        void restoreScrollPosition();
    }

    private class PhotoAdapter extends BaseAdapter {
        /**
         * Counts back-to-back getView calls for position 0; any other position resets it to 0.
         */
        protected int zeroPositionCount = 0;
        private List<PhotoInfo> photos = new ArrayList<PhotoPickerActivity.PhotoInfo>();
        private LayoutInflater inflater;
        private ScrollRestorer scrollRestorer;
        private View.OnClickListener checkListener;

        public PhotoAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list stay unseen
         * until setPhotos runs again.
         */
        public void setPhotos(List<PhotoInfo> list) {
            photos.clear();
            photos.addAll(list);
            notifyDataSetChanged();
        }

        public void setCheckListener(View.OnClickListener clickListener) {
            checkListener = clickListener;
        }

        public void setScrollRestorer(ScrollRestorer restorer) {
            scrollRestorer = restorer;
        }

        @Override
        public int getCount() {
            return null != photos ? photos.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null != photos ? photos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (pickerMode != PickerMode.PHOTO) {
                return convertView;
            }
            // The visible range is recorded at every bind. Pending loads read these shared fields
            // in their cancel checks, so they follow the grid's current range rather than the
            // range when they started.
            firstVisiblePhoto = photoGrid.getFirstVisiblePosition();
            lastVisiblePhoto = photoGrid.getLastVisiblePosition();
            PhotoViewHolder holder = null;
            if (convertView == null) {
                holder = new PhotoViewHolder();
                convertView = inflater.inflate(R.layout.layout_photo_picker_item, null);

                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_photo);
                // Four columns with 12 px left for spacing. The cover overlay gets the same size,
                // so it lies exactly over the thumbnail.
                thumbSize = (screenWidth - 12) / 4;
                FrameLayout.LayoutParams thumbParams = new FrameLayout.LayoutParams(thumbSize, thumbSize);
                holder.thumbView.setLayoutParams(thumbParams);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_selected);

                holder.checkView.setOnClickListener(checkListener);
                if (multiSelectMode) {
                    holder.checkView.setVisibility(View.VISIBLE);
                }
                holder.coverView = convertView.findViewById(R.id.alpha_cover);
                holder.coverView.setLayoutParams(thumbParams);
                convertView.setTag(holder);
            }
            // The holder comes from the tag for new and recycled views alike. The check view also
            // carries the holder, so AlbumFragment.onClick can find the photo.
            holder = (PhotoViewHolder) convertView.getTag();
            holder.checkView.setTag(holder);

            PhotoInfo photo = (PhotoInfo) getItem(position);

            if (position == 0) {
                zeroPositionCount++;
            } else {
                zeroPositionCount = 0;
            }
            // On the second and later consecutive position-0 calls, when the cell is already bound
            // to position 0, only the tag is refreshed. Repeated requests for position 0 therefore
            // neither reload the thumbnail nor rerun the scroll restore.
            if (zeroPositionCount > 1 && holder.position != null && holder.position == 0) {
                holder.thumbView.setTag(photo);
            } else {
                // A position past the adapter's list only gets a tag.
                if (getCount() > position) {
                    // Binding position 0 triggers the restore of this album's saved scroll; the
                    // fragment applies it once per view lifetime.
                    if (position == 0 && scrollRestorer != null) {
                        scrollRestorer.restoreScrollPosition();
                    }
                    holder.position = position;
                    holder.loading = false;
                    holder.photo = photo;
                    holder.thumbView.setTag(holder.photo);

                    // 决定选中状态
                    if (multiSelectMode) {
                        // In multi-select, the check and the overlay follow whether the path is
                        // among the selected values, so a recycled cell never keeps a stale check.
                        if (selectedPaths.values().contains(holder.photo.path)) {
                            holder.checkView.setSelected(true);
                            holder.coverView.setVisibility(View.VISIBLE);
                        } else {
                            holder.checkView.setSelected(false);
                            holder.coverView.setVisibility(View.INVISIBLE);
                        }
                    }
                    // 决定是否显示图片
                    if (!pendingReload) {
                        Bitmap tmp = null;
                        if (null != imageLoader) {
                            // A cached bitmap is shown at once, even while the grid is scrolling.
                            tmp = imageLoader.getCachedBitmap(holder.photo);
                        }

                        if (tmp != null) {
                            if (!tmp.isRecycled()) {
                                holder.thumbView.setImageBitmap(tmp);
                            }
                        } else {
                            if (scrollIdle) {
                                holder.loading = true;
                                if (pickerMode == PickerMode.PHOTO) {
                                    tmp = imageLoader.loadBitmap(holder.photo, new ImageLoader.CancelChecker() {

                                        @Override
                                        public boolean isCancelled() {
                                            // Loads are cancelled outside a window around the
                                            // visible rows. With first 20 and last 35, positions
                                            // 16 to 36 keep loading, while 15 (below 20 - 4) and
                                            // 37 (37 - 1 > 35) are cancelled.
                                            if (isFinishing() || pickerMode != PickerMode.PHOTO || position < firstVisiblePhoto - 4
                                                    || position - 1 > lastVisiblePhoto) {
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        }
                                    }, new ImageLoadListener() {

                                        @Override
                                        public void onResult(Bitmap bitmap, Object data) {
                                            // The result is matched by tag rather than through the
                                            // holder. If the cell has since been recycled for
                                            // another photo, no view matches and the bitmap is
                                            // dropped.
                                            ImageView imageView = (ImageView) photoGrid.findViewWithTag(data);
                                            if (imageView != null) {
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    imageView.setImageBitmap(bitmap);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Object data) {
                                        }
                                    });
                                }
                                // A bitmap the loader returns immediately is shown. Otherwise the
                                // default image stays until onResult.
                                if (tmp == null) {
                                    holder.thumbView.setImageResource(R.drawable.default_image);
                                } else {
                                    if (!tmp.isRecycled()) {
                                        holder.thumbView.setImageBitmap(tmp);
                                    }
                                }
                            } else {
                                holder.thumbView.setImageResource(R.drawable.default_image);
                                // The queued cell waits for onScrollStateChanged to report idle.
                                pendingViews.addLast(holder);
                            }
                        }
                    }
                } else {
                    holder.thumbView.setTag(photo);
                }
            }

            return convertView;
        }
    }

    /**
     * position is null until first bound, which the repeated position-0 test relies on. loading
     * marks a load started at bind time, so the idle drain skips that cell. selectionOrder is
     * stamped from AlbumFragment's counter.
     */
    public class PhotoViewHolder {
        public ImageView thumbView;
        public ImageView checkView;
        public View coverView;
        public boolean loading;
        public Integer position;
        public PhotoInfo photo;
        public int selectionOrder;
    }

    /**
     * On idle, the queue is drained in order, skipping holders whose later binding already started
     * a load. A holder rebound to another photo while queued loads the photo it holds now.
     * scrollIdle is set true only after the drain.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            scrollIdle = false;
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            scrollIdle = false;
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            while (pendingViews.size() > 0) {
                PhotoViewHolder holder = pendingViews.pollFirst();
                if (holder.loading) {
                    continue;
                }
                // Captured for the cancel check, which uses the same window rule as getView.
                final int position = holder.position;
                Bitmap tmp = null;
                if (pickerMode == PickerMode.PHOTO) {
                    tmp = imageLoader.loadBitmap(holder.photo, new ImageLoader.CancelChecker() {

                        @Override
                        public boolean isCancelled() {
                            if (isFinishing() || pickerMode != PickerMode.PHOTO || position < firstVisiblePhoto - 4 || position - 1 > lastVisiblePhoto) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }, new ImageLoadListener() {

                        @Override
                        public void onResult(Bitmap bitmap, Object data) {
                            ImageView imageView = (ImageView) photoGrid.findViewWithTag(data);
                            if (imageView != null) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }

                        @Override
                        public void onError(Object data) {
                        }
                    });
                }
                if (tmp == null) {
                    holder.thumbView.setImageResource(R.drawable.default_image);
                } else {
                    if (!tmp.isRecycled()) {
                        holder.thumbView.setImageBitmap(tmp);
                    }
                }
            }
            scrollIdle = true;
            break;
        default:
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Photo page. It writes its grid and adapter into the host's fields, loads the current album's
     * photos, toggles selections and keeps a scroll position per album.
     */
    public static class AlbumFragment extends Fragment implements View.OnClickListener, ScrollRestorer {

        PhotoPickerActivity host;
        /**
         * Rises on each check and falls on each uncheck. The value is stamped into the holder's
         * selectionOrder.
         */
        private int selectedIndex;

        /**
         * Packed scroll state per album. It lives only in this fragment object.
         */
        private Map<AlbumInfo, Long> scrollPositions = new HashMap<AlbumInfo, Long>();
        private boolean scrollRestored;

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            host = (PhotoPickerActivity) activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_album, null);
            // Each new view replaces host.photoGrid and host.photoAdapter, so the activity always
            // works with the grid currently shown.
            host.photoGrid = (GridView) view.findViewById(R.id.grid_photos);
            host.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In multi-select a tap opens the preview at that position. Otherwise the
                    // tapped photo becomes the whole selection.
                    if (host != null && !host.isFinishing()) {
                        if (host.multiSelectMode) {
                            Object tag = view.getTag();
                            if (tag instanceof PhotoViewHolder) {
                                PhotoViewHolder holder = (PhotoViewHolder) tag;
                                host.openImagePreview(position);
                            }
                        } else {
                            // Key 0 overwrites any earlier pick, so single-select never holds more
                            // than one path.
                            host.selectedPaths.put(0, host.photoList.get(position).path);
                            if (host.singleCropMode) {
                                String path = new ArrayList<String>(host.selectedPaths.values()).get(0);

                                // Request code 10101 brings the crop result back to
                                // onActivityResult.
                                AppRouter.PhotoPickerIntents.startImageScaleNew(host, path, host.cropOutputPath, 10101);
                                if (!TextUtils.isEmpty(host.cropOutputPath)) {
                                    host.finish();
                                }
                            } else {
                                // Same extras as deliverSelection without a callback, except the
                                // net add and delete lists.
                                final Intent intent = new Intent();
                                intent.putStringArrayListExtra("extra_output_photo_path_selected", new ArrayList<String>(host.selectedPaths.values()));
                                int q = host.originalCheckBox.isSelected() ? 1 : 0;
                                intent.putExtra("extra_photo_quality", q);
                                intent.putExtra("extra_unique_tag", host.uniqueTag);
                                host.setResult(RESULT_OK, intent);
                                host.finish();
                            }
                        }
                    }
                }
            });
            // The activity listens to scrolling, so scroll state drives scrollIdle and the pending
            // queue.
            host.photoGrid.setOnScrollListener(host);
            host.photoAdapter = host.new PhotoAdapter();

            host.photoAdapter.setScrollRestorer(this);
            host.photoAdapter.setCheckListener(this);

            host.photoGrid.setAdapter(host.photoAdapter);
            host.photoAdapter.notifyDataSetChanged();
            return view;
        }

        /**
         * Only the fragment held as host.albumFragment loads, so an older instance does nothing.
         * On a worker thread it uses the cached list when there is one, otherwise it queries and
         * caches. The adapter is then filled on the UI thread if it exists.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (this == host.albumFragment) {
                host.showLoadingView();
                new Thread("photoPicker-1") {

                    @Override
                    public void run() {
                        if (host == null || host.isFinishing() || host.isActivityDestroyed()) {
                            return;
                        }
                        if (host.photoList == null) {
                            host.photoList = new ArrayList<PhotoPickerActivity.PhotoInfo>();
                        }

                        host.photoList.clear();
                        List<PhotoInfo> cached = host.photoCache.get(host.currentAlbum);
                        if (cached != null) {
                            host.photoList.addAll(cached);
                            PhotoPickerActivity.instance.photoPaths.clear();
                            PhotoPickerActivity.instance.photoPaths.addAll(toPathList(cached));
                        } else {
                            List<PhotoInfo> photos = host.loadPhotos(host.currentAlbum);
                            if (photos == null) {
                                // A null from loadPhotos leaves photoList empty and shows the
                                // toast. An empty album gives an empty list, which is cached like
                                // any other.
                                host.showCenterToastById(R.string.album_not_exist);
                            } else {
                                host.photoList.addAll(photos);
                                host.photoCache.put(host.currentAlbum, photos);
                                PhotoPickerActivity.instance.photoPaths.clear();
                                PhotoPickerActivity.instance.photoPaths.addAll(toPathList(photos));
                            }
                        }
                        host.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (host.photoAdapter != null) {
                                    host.onRefresh();
                                    host.photoAdapter.setPhotos(host.photoList);
                                }
                            }
                        });
                    }
                }.start();
            }
        }

        @Override
        public void onStart() {
            super.onStart();

        }

        @Override
        public void onResume() {

            super.onResume();
            // The title shows the album name, the back item appears, and the bottom bar is
            // refreshed, since the selection may have changed on the other page.
            host.titleBar4.setCenterTextValue(host.currentAlbumName);
            host.titleBar4.showLeftItem(0);
            host.refreshBottomBar();
        }

        /**
         * Returns null for a null list, otherwise the paths in the same order.
         */
        private List<String> toPathList(List<PhotoInfo> list) {
            if (list == null) {
                return null;
            }
            List<String> retList = new ArrayList<String>(list.size());
            for (PhotoInfo photo : list) {
                retList.add(photo.path);
            }
            return retList;
        }

        @Override
        public void onPause() {
            super.onPause();

        }

        @Override
        public void onStop() {
            super.onStop();

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // top comes from the first child only when more than one child exists, otherwise it is
            // 0. Example: firstVisiblePhoto 12 and top -40 store 12 in the high half and
            // 0xFFFFFFD8 in the low half.
            int top = host.photoGrid.getChildCount() > 1 ? host.photoGrid.getChildAt(0).getTop() : 0;
            // 高32位存首个可见位置，低32位存顶部偏移
            long offset = ((host.firstVisiblePhoto & 0xFFFFFFFFL) << 32) | (top & 0xFFFFFFFFL);
            scrollPositions.put(host.currentAlbum, offset);
            // Reset so the next view of this fragment restores its position once.
            scrollRestored = false;
        }

        @Override
        public void onDetach() {
            super.onDetach();

        }

        /**
         * A selected path is unchecked and removed through values().remove, which drops its first
         * entry. The remaining keys keep their order with a gap. An unselected path is added only
         * if checkSelectionLimit allows it. If refused, nothing changes and the bottom bar is not
         * refreshed.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof PhotoViewHolder) {
                PhotoViewHolder holder = (PhotoViewHolder) tag;
                String path = holder.photo.path;
                // check 原来是被选择的
                if (host.selectedPaths.values().contains(path)) {
                    holder.checkView.setSelected(false);
                    holder.coverView.setVisibility(View.INVISIBLE);

                    host.selectedPaths.values().remove(path);
                    selectedIndex--;
                } else {
                    if (host.checkSelectionLimit()) {
                        holder.checkView.setSelected(true);
                        holder.coverView.setVisibility(View.VISIBLE);

                        host.addSelectedPath(path);
                        holder.selectionOrder = selectedIndex++;
                    } else {
                        return;
                    }
                }
                host.refreshBottomBar();
            }
        }

        /**
         * Runs once until onDestroy clears the flag. Example: a high half of 12 gives
         * setSelection(12). The low half read as an int is -40, negated to 40, so
         * smoothScrollBy(40, 0) moves the content up 40 px and row 12's top lands at -40 as saved.
         * Below API 11 only the row is restored.
         */
        @Override
        public void restoreScrollPosition() {
            if (!scrollRestored) {
                scrollRestored = true;
            } else {
                return;
            }
            Long position = scrollPositions.get(host.currentAlbum);
            if (position != null) {
                long offset = position;
                host.photoGrid.setSelection((int) ((offset & 0xFFFFFFFF00000000L) >> 32));
                if (Build.VERSION.SDK_INT >= 11) {
                    host.photoGrid.smoothScrollBy(-(int) (offset & 0xFFFFFFFFL), 0);
                }
            }
        }

    }

    /**
     * Opens the preview with request code 10100, passing the tapped position, the selected paths
     * in order, the quality flag and the confirm label.
     */
    private void openImagePreview(int position) {
        Intent intent = new Intent(this, LocalImageShowActivity.class);
        intent.putExtra("extra_right_bottom_btn_text", confirmText);
        intent.putExtra("image_first_data", position);
        intent.putExtra("extra_is_from_photo_picker", true);
        int q = !originalCheckBox.isSelected() ? 0 : 1;
        intent.putExtra("extra_photo_quality", q);
        intent.putStringArrayListExtra("image_data", new ArrayList<String>(selectedPaths.values()));
        startActivityForResult(intent, 10100);
        ActivityUtils.applyTransition(this);
    }

    /**
     * Only RESULT_OK is handled. For 10100, in multi-select with the grid at the top, the first
     * cell's check is set directly, and zeroPositionCount is reset so the next position-0 bind
     * counts as the first. Unless the preview returns extra_input_stay_still true, pendingReload
     * halts thumbnail work and the selection is delivered. For 10101, the returned path goes back
     * as a one-item list with the quality flag and uniqueTag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 10100:
                refreshBottomBar();
                if (pickerMode == PickerMode.PHOTO && photoGrid.getFirstVisiblePosition() == 0 && multiSelectMode) {
                    View view = photoGrid.getChildAt(0);
                    if (photoAdapter != null) {
                        photoAdapter.zeroPositionCount = 0;
                    }
                    PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
                    if (selectedPaths.values().contains(holder.photo.path)) {
                        holder.checkView.setSelected(true);
                    } else {
                        holder.checkView.setSelected(false);
                    }
                }
                if (pickerMode == PickerMode.PHOTO && photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();
                }

                if (!data.getBooleanExtra("extra_input_stay_still", false)) {
                    pendingReload = true;
                    deliverSelection();
                }
                break;
            case 10101:
                String rst = data.getStringExtra("bitmappath");

                final Intent intent = new Intent();

                ArrayList<String> list = new ArrayList<String>();
                list.add(rst);

                intent.putStringArrayListExtra("extra_output_photo_path_selected", list);
                int q = originalCheckBox.isSelected() ? 1 : 0;
                intent.putExtra("extra_photo_quality", q);
                intent.putExtra("extra_unique_tag", uniqueTag);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }

        }

    }

    /**
     * Album page. Its view creates host.albumGrid and host.albumAdapter, and a click on an album
     * opens it in the photo page.
     */
    public static class AlbumListFragment extends Fragment {

        private PhotoPickerActivity host;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            host = (PhotoPickerActivity) activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.fragment_album_list, null);
            host.albumGrid = (GridView) view.findViewById(R.id.lv_albums);
            host.albumAdapter = host.new AlbumAdapter();
            host.albumGrid.setAdapter(host.albumAdapter);
            host.albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    if (host != null && !host.isFinishing()) {
                        // The album and its name are set before switchMode, because the photo
                        // fragment reads them when it loads and resumes.
                        host.currentAlbum = host.albumList.get(position);
                        host.currentAlbumName = host.albumList.get(position).name;
                        host.switchMode(PickerMode.PHOTO);
                    }
                }
            });

            return view;
        }

        @Override
        public void onResume() {

            super.onResume();
            // Hides the back item, restores the title and refreshes the bottom bar for the current
            // selection.
            host.titleBar4.hideLeftItem(0);
            host.titleBar4.setCenterItemResource(R.string.photo);
            host.refreshBottomBar();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Setting countsReady makes the first binds after start full binds, with cover loads.
            host.countsReady = true;

        }
    }

    /**
     * Binds rows straight from albumList without a copy, so albumList changes show only after
     * notifyDataSetChanged.
     */
    private class AlbumAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * Counts back-to-back getView calls for position 0, like PhotoAdapter's counter.
         */
        int consecutiveZeroCount = 0;

        public AlbumAdapter() {
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return albumList.size();
        }

        @Override
        public Object getItem(int position) {
            return albumList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (pickerMode != PickerMode.ALBUM) {
                return convertView;
            }
            firstVisibleAlbum = albumGrid.getFirstVisiblePosition();
            lastVisibleAlbum = albumGrid.getLastVisiblePosition();
            final AlbumViewHolder holder;

            if (convertView == null) {
                holder = new AlbumViewHolder();
                convertView = inflater.inflate(R.layout.layout_album_item, null);
                holder.coverView = (ImageView) convertView.findViewById(R.id.iv_album_cover);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_album_name);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_album_container);

                convertView.setTag(holder);

            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            if (position == 0) {
                consecutiveZeroCount++;
            } else {
                consecutiveZeroCount = 0;
            }
            // A full bind happens when counts are ready or on the first consecutive position-0
            // call. A repeated position-0 call while countsReady clears it, so later repeats take
            // the light path, which sets only the name and tag. Example with counts ready and
            // getView(0) three times: call 1 is full, call 2 is full and clears the flag, call 3
            // is light.
            if (countsReady || consecutiveZeroCount <= 1) {
                if (countsReady && consecutiveZeroCount > 1) {
                    countsReady = false;
                }
                // A count of 0 or less shows the bare name; otherwise it shows, for example,
                // "Camera(42)". Counts stay 0 until the background count lands.
                if (albumList.get(position).photoCount <= 0) {
                    holder.nameText.setText(albumList.get(position).name);
                } else {
                    holder.nameText.setText(albumList.get(position).name + "(" + albumList.get(position).photoCount + ")");
                }
                holder.coverView.setTag(albumList.get(position));
                AlbumInfo info = albumList.get(position);

                Bitmap bitmap = null;
                if (pickerMode == PickerMode.ALBUM) {
                    bitmap = imageLoader.loadBitmap(info, new ImageLoader.CancelChecker() {

                        @Override
                        public boolean isCancelled() {
                            // The window is tighter than for photos. With first 4 and last 10,
                            // positions 3 to 11 keep loading and the rest are cancelled.
                            if (isFinishing() || pickerMode != PickerMode.ALBUM || position < firstVisibleAlbum - 1 || position - 1 > lastVisibleAlbum) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }, new ImageLoadListener() {

                        @Override
                        public void onResult(Bitmap bitmap, Object data) {
                            // Matched by the AlbumInfo tag, whose equals compares absDir, so a
                            // recycled row showing another album gets no stale cover.
                            ImageView imageView = (ImageView) albumGrid.findViewWithTag(data);
                            if (imageView != null) {
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }

                        }

                        @Override
                        public void onError(Object data) {
                        }
                    });
                }
                if (bitmap == null) {
                    holder.coverView.setImageResource(R.drawable.default_image);
                } else {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        holder.coverView.setImageBitmap(bitmap);
                    }
                }
            } else {
                if (albumList.get(position).photoCount <= 0) {
                    holder.nameText.setText(albumList.get(position).name);
                } else {
                    holder.nameText.setText(albumList.get(position).name + "(" + albumList.get(position).photoCount + ")");
                }
                holder.coverView.setTag(albumList.get(position));
            }

            return convertView;
        }

        private class AlbumViewHolder {
            public ImageView coverView;
            public TextView nameText;
            public RelativeLayout container;
        }
    }

    /**
     * Serializable so it can travel as the extra_action extra. It receives the picking activity
     * and the chosen paths; deliverSelection does not finish the activity on this path.
     */
    public interface PhotoCallback extends Serializable {
        void onPhotosChosen(BaseFragmentActivity activity, List<String> paths);
    }

}
