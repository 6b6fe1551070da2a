/*
 * A full-screen pager shows a list of pictures, each given either as a JSON-like picture string
 * from chat messages or as a local file path, and lets the user save the current one to the
 * gallery, delete it, or download its original. onCreate measures the screen and builds the views
 * and adapter, then readIntent fills the shared hashes list and picks the start page.
 * PictureAdapter inflates one ViewHolder per page, caches it by position in viewHolders, and
 * chooses between the disk cache, the network loaders and direct decoding. Original downloads
 * report back through DownloadHandler, which finds the page by matching picture text. Deletions
 * are collected and returned as the activity result by finishWithResult.
 */
package com.garsadex.pocket.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.activity.ChatContentAdapter;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.SearchCache;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.download.service.DownloadService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.ToastUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片展示的activity
 */
@SuppressLint("NewApi")
public class ImageShowActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener
{
	private static final String TAG = "ImageShowActivity";
	
	public static int maxIndex = Integer.MAX_VALUE / 2;
	private static final String FROM_USER = "from_user";	// 消息是单聊天
	private static final String FROM_GROUP = "from_group";	// 消息是群聊天
	
    private PictureAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView positionText;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    /** 当前查看图片对应的hashcode或者是绝对路径 ，集合长度可以是1或者n */
    private ArrayList<String> hashes = new ArrayList<String>();
    /** 正在查看原图的图片集合, 标示map中图片已加载原图 */
    private final ArrayList<String> originalShown = new ArrayList<String>();
    /**
     * Caches each picture string after bindHolder parses it into ImPictureOrFile. getFileKey and
     * getFileSize read this cache first and parse the raw text only on a miss.
     */
    private final HashMap<String, ImPictureOrFile> parsedPictures = new HashMap<String, ImPictureOrFile>();
    /**
     * Decides how every page string is read. It stays PIC_HASH unless the intent's pic_mode extra
     * names PIC_LOCAL_PATH exactly.
     */
    private PicMode picMode = PicMode.PIC_HASH;
    /** 图片类型，对应PictureInfo.Type的名称 */
    private String picType;
    /**
     * Starts as the display metrics in onCreate and is replaced by the root view's measured size
     * after its first layout. The value sizes placeholders and layout params and chooses scale
     * types.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * One shared parser, used to turn picture strings into ImPictureOrFile in bindHolder,
     * getFileSize and loadThumbnail.
     */
    private Gson gson = new Gson();
    
    public enum PicMode {
        /** 云端hashcode, 可以分为略缩图、压缩图、原图展示*/
        PIC_HASH,
        /** 本地路径，只分为原图展示 */
        PIC_LOCAL_PATH
    }

    /**
     * Both this field and downloadHandler are created lazily by getDownloadManager, which also
     * links them together.
     */
    private DownloadManager downloadManager;
    private Handler downloadHandler = null;
    /**
     * Lazily built loader. loadOriginalWithPreview uses it for pictures without the flag, with the
     * current drawable as the loading bitmap. loadOriginalPreview reads its disk cache first.
     */
    private ImageWorker2 plainLoader;
    /**
     * Lazily built loader for flagged pictures, used by loadOriginalImage and as the second disk
     * cache in loadOriginalPreview. OriginalLoadThread removes entries from its cache after an
     * original finishes downloading.
     */
    private ImageWorker2 sizedLoader;

    private ArrayList<String> deletedHashes = new ArrayList<String>(); //已删除的图片地址列表

    private ArrayList<Integer> deletedIndexes = new ArrayList<Integer>(); //已删除图片在列表中的位置，和deletedHashes需要一一对应，否则处理不当会出现bug

    /**
     * Holds the holders of the pages that are currently instantiated, keyed by page position. Each
     * PictureAdapter constructor replaces it with an empty array, and destroyItem drops entries.
     */
    private SparseArray<ViewHolder> viewHolders;

    private int currentIndex = 0; //当前图片位置

    private boolean saveBtnVisible = false; //保存按钮是否可见

    private boolean deleteBtnVisible = false; //删除按钮是否可见
    
    private boolean deleteFromDisc = true; // 是否可已经从磁盘删除
    
    /**
     * Holds the most recent thread made by newOriginalLoadThread.
     */
    private OriginalLoadThread originalThread = null;
    /*标示是否有常亮的查看大图列表,是否需要动态加载循环查看*/
    public boolean dynamicQuery = false;
    /**标示从外部动态加载的查看大图列表入口，动态加载带来的问题*/
    private String fromWhere = "";
    
    // 标识用于动态加载的数据的消息键值
    private IMUserChatMessage userMessage;
    /**
     * The value is read from the parcelable extra only when from_where is FROM_GROUP.
     * loadMoreMessages takes the group serverId from it.
     */
    private IMGroupChatMessage groupMessage;
    /**
     * orderBy bound of the earliest loaded message. The default of -1 turns off loading older
     * pictures. loadMoreMessages moves it to the first message of each older batch.
     */
    private long startId = -1;
    /**
     * orderBy bound of the latest loaded message. The default of -1 turns off loading newer
     * pictures. loadMoreMessages moves it to the last message of each newer batch.
     */
    private long endId = -1;
    /**
     * Starts as the select_pos extra and then follows every selected page. loadMoreMessages
     * compares it with 0 and with the last index.
     */
    int selectPos = -1;// 选择的位置标示
    // 水印图片查看专用
    private ImageWorker2 pictureLoader;
    /**
     * hasLocalFile writes this from picType, and loadOriginalPreview reads it on an executor
     * thread. setupHolder calls hasLocalFile before loadOriginalPreview so that the value is set
     * in time.
     */
    PictureInfo.Type currentPicType;
    // 水印图片的水印信息: key是图片的hash值，value是水印的文字信息
    private HashMap<String, String> watermarkMap = new HashMap<String, String>();
    /**
     * Only the value 2 turns on watermark handling in this class. Every other value ignores
     * extra_info_list.
     */
    private int extraInfoType = 0;// 标识是否含有传来水印信息
    
    private int maxLimit = Integer.MAX_VALUE / 2;
    /**
     * Two worker threads run loadOriginalPreview's disk-cache reads off the UI thread. The pool is
     * shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);
    
    /**
     * The order matters. initViews must create pagerAdapter, viewPager and the buttons before
     * readIntent uses them. The layout listener is attached before any page is laid out, so the
     * root's real size can replace the display metrics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        screenHeight = this.getResources().getDisplayMetrics().heightPixels;
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        setupLayoutListener();
        initViews();
        
        // 从intent中读出元数据
        readIntent();
        
        ActivityUtils.applyTransition(this);
    }

    /**
     * The listener runs once: on its first callback it removes itself, using the old method name
     * below API 16, and then stores the root view's measured size in place of the display metrics.
     */
    private void setupLayoutListener() {
        final View rootView = findViewById(R.id.root);
        if(rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        //移除监听
                        if (Build.VERSION.SDK_INT < 16) {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        //重新计算宽高
                        screenHeight = rootView.getHeight();
                        screenWidth = rootView.getWidth();
                    }catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                }
            });
        }
    }
    
    /** 
     * 从intent中读出元数据
     */
    private void readIntent() {
        // Reads every option from the starting intent and then fills the adapter. All extras have
        // defaults, so an intent with no extras gives a hash-mode viewer with the save and delete
        // buttons hidden.
        Intent intent = getIntent();
        if (intent == null) {
        	AppLogger.info(TAG,"intent is null");
            this.finish();
            return ;
        }
        
        // 这里判断是不是动态加载或者动态翻页
        dynamicQuery = intent.getBooleanExtra("is_dynamic_query_message", false);
        // The message extra is read with the type that from_where names. Any other value leaves
        // both messages null, and then loadMoreMessages cannot page.
        fromWhere = intent.getStringExtra("from_where");
        if (fromWhere != null){
        	if (FROM_GROUP.equals(fromWhere)){
        		groupMessage = intent.getParcelableExtra("message");
        	}else if (FROM_USER.equals(fromWhere)){
        		userMessage = intent.getParcelableExtra("message");
        	}
        }
        

        // 以下是我们自己取得的一些辅助数据
        startId = intent.getLongExtra("start_id", -1);
        endId = intent.getLongExtra("end_id", -1);
        selectPos = intent.getIntExtra("select_pos", -1);

        deleteBtnVisible = intent.getBooleanExtra("delete_btn_visible", false);
        saveBtnVisible = intent.getBooleanExtra("save_btn_visible", false);
        // Unlike the two button flags, this one defaults to true, so by default deleteCurrent also
        // removes the file from disk when it can.
        deleteFromDisc = intent.getBooleanExtra("delete_from_disc", true);
        
        // 带hash值来的
        hashes = intent.getStringArrayListExtra("hashcode");
        // When no hashcode list was passed but SearchCache holds keywords, those keywords become
        // the picture list. The shared list is then cleared, so the next viewer does not pick up
        // the same entries.
        if (!CollectionUtils.isNotEmpty(hashes) && CollectionUtils.isNotEmpty(SearchCache.getInstance().keywords)) {
            if(hashes == null) {
                hashes = new ArrayList<String>(SearchCache.getInstance().keywords.size());
            }
            hashes.addAll(SearchCache.getInstance().keywords);
            SearchCache.getInstance().keywords.clear();
        }

        picType = intent.getStringExtra("type");
        extraInfoType = intent.getIntExtra("extra_info_type", 0);
        // Watermarks are accepted only when both lists are non-empty and of equal size, and entry
        // i of extra_info_list belongs to picture i. Example: hashes [a,b] with [w1,w2] gives
        // {a:w1,b:w2}; a repeated picture keeps its last text. A size mismatch only logs, and the
        // map stays empty.
        if (extraInfoType == 2) {
     	   ArrayList<String> extraInfoList = intent.getStringArrayListExtra("extra_info_list");
     	   if(CollectionUtils.isNotEmpty(hashes) && CollectionUtils.isNotEmpty(extraInfoList) && hashes.size() == extraInfoList.size()){
     		   if (watermarkMap == null) {
     			  watermarkMap = new HashMap<String, String>();
     		   }
     		   
     		   for(int i = 0; i < hashes.size(); i++) {
     			  watermarkMap.put(hashes.get(i), extraInfoList.get(i));
     		   }
 		   }else{
 			   AppLogger.info(TAG, "传入的水印消息有误");
 		   }
        }
        // An empty or unknown pic_mode string leaves the default PIC_HASH.
        String picMode = intent.getStringExtra("pic_mode");

        if (picMode != null && !"".equals(picMode))
        {
            if (PicMode.PIC_HASH.name().equals(picMode)) {
                this.picMode = PicMode.PIC_HASH;
            }
            else if (PicMode.PIC_LOCAL_PATH.name().equals(picMode)) {
                this.picMode = PicMode.PIC_LOCAL_PATH;
            }
        }

        // Only the memory and disk caches of this loader are read, in loadThumbnail, to find
        // thumbnails.
        pictureLoader = new ImageWorker2(this,true);
        pictureLoader.setLoadingImageForActivity(this);

        // The adapter adopts this map so that setupHolder can look up per picture whether a
        // watermark exists and choose the scale type.
        if (extraInfoType == 2 && watermarkMap != null && !watermarkMap.isEmpty()){
            pagerAdapter.setWatermarks(watermarkMap);
        }
        // setPictures copies the list into the adapter's own list. From here on, hashes and the
        // adapter's pictures are two lists that the code keeps in step by hand, through
        // appendPictures plus hashes.addAll and the delete path.
        pagerAdapter.setPictures(hashes);
        
        // select_pos defaults to -1 when missing. ViewPager clamps that to the first page, and the
        // label then reads 1/n.
        viewPager.setCurrentItem(selectPos);
        // positionText is hidden, but updatePageLabel also stores the page index in its tag and in
        // currentIndex.
        updatePageLabel(viewPager.getCurrentItem());
        pagerAdapter.notifyDataSetChanged();

        // The buttons start visible in the layout. Later code shows downloadButton again only when
        // saveBtnVisible is true, except in DownloadHandler's success case.
        if (deleteBtnVisible == false) deleteButton.setVisibility(View.GONE);
        if (saveBtnVisible == false) downloadButton.setVisibility(View.GONE);
    }

    /**
     * Built on first use with the int-argument constructor, and default images are turned off on
     * its fetcher.
     */
    private ImageWorker2 getSizedLoader() {
        if(sizedLoader == null) {
            sizedLoader = new ImageWorker2(this, 1);
            sizedLoader.imageFetcher.setUseDefaultImages(false);
        }
        return sizedLoader;
    }

    /**
     * Built on first use with the boolean constructor set to false, and default images are turned
     * off on its fetcher.
     */
    private ImageWorker2 getPlainLoader() {
        if(plainLoader == null) {
            plainLoader = new ImageWorker2(this, false);
            plainLoader.imageFetcher.setUseDefaultImages(false);
        }
        return plainLoader;

    }
    
    /**
     * On the first call, this activity's DownloadHandler is registered on the shared manager.
     * Every download call in this class goes through this method, so progress messages reach the
     * handler even if no download was started here.
     */
    private DownloadManager getDownloadManager() {
        if(downloadManager == null) {
            downloadManager = DownloadManager.getInstance(this);
        }
        if(downloadHandler == null) {
            downloadHandler = new DownloadHandler(this);
            if(downloadManager != null) {
                downloadManager.setHandler(downloadHandler);
            }
        }
        return downloadManager;
    }

    /**
     * A picture counts as flagged when its raw text contains "flag":1 with no spaces. Flagged
     * pictures get the view-original control and load through the sized loader.
     */
    private boolean isFlagged(String hash) {
        return hash != null && hash.contains("\"flag\":1");
    }

    /**
     * Clicks on the pager itself reach onClick and close the viewer, as do taps on a page's
     * container or image.
     */
    private void initViews() {
        downloadButton = (ImageButton) findViewById(R.id.ib_download);
        deleteButton = (ImageButton) findViewById(R.id.show_delete);
        positionText = (TextView) findViewById(R.id.show_pos);
        positionText.setVisibility(View.GONE); // 隐藏当前浏览图片位置/总图片数
        viewPager = (ViewPager) findViewById(R.id.show_list);
        pagerAdapter = new PictureAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        viewPager.setOnClickListener(this);
    }

    /**
     * Clears the app-wide compression and original loader caches, so leaving the viewer releases
     * the bitmaps it loaded. The executor stops taking new tasks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        AppSession.getInstance().getCompressionLoader().clearCache();
        AppSession.getInstance().getOriginalLoader().clearCache();
    }

	/**
	 * Drops the same two caches under moderate, low or critical running-memory pressure. Other
	 * trim levels change nothing here.
	 */
	@Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch(level) {
        case TRIM_MEMORY_RUNNING_MODERATE:
        case TRIM_MEMORY_RUNNING_LOW:
        case TRIM_MEMORY_RUNNING_CRITICAL:
            AppSession.getInstance().getCompressionLoader().clearCache();
            AppSession.getInstance().getOriginalLoader().clearCache();
            break;
        }
    }

    /**
     * Returns false so that the touched view still handles the event itself.
     */
    @Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
		}
		return false;
	}

	@Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * The order of steps matters. The label and currentIndex update first, then a page whose
     * earlier load failed is bound again, and selectPos is stored before loadMoreMessages compares
     * it with the ends of the list.
     */
    @Override
    public void onPageSelected(int position) {
        updatePageLabel(position);
        loadHolderImage(position);
        // 这里动态加载和动态翻页
        selectPos = position;
        loadMoreMessages();
        
    }

    private void updatePageLabel(int position) {
        if (hashes != null && hashes.size() > 0) {
        	// The hidden label's tag holds the page index, and showOriginal and onOriginalClicked
        	// read it back into currentIndex.
        	positionText.setTag(position);
        	positionText.setText(String.format("%s%s%s", (position + 1), "/", hashes.size()));
            currentIndex = position;
        }
    }

    /**
     * Binds the page again only when its PhotoView carries a tag. showPicture sets that tag to
     * "flag" after a failed load and clears it on success, so selecting such a page retries the
     * picture.
     */
    private void loadHolderImage(int position) {
        ViewHolder vh = viewHolders.get(position);
        if (vh != null && vh.photoView.getTag() != null && hashes != null && hashes.size() > 0) {
            pagerAdapter.bindHolder(vh, position);
        }
    }

    /** 翻到最后一张或第一张时，从数据库中动态加载更多的聊天图片 */
    private void loadMoreMessages() {
        // Runs on the UI thread and asks the database for 100 messages per query. It does nothing
        // unless the intent turned on dynamic querying.
        if (dynamicQuery) {
            // At the last page, messages after endId are appended to both the adapter's list and
            // hashes. In the user branch endId moves only when pictures were found; in the group
            // branch it moves whenever messages came back.
            if (selectPos == pagerAdapter.pictures.size() - 1) {
                if (FROM_USER.equals(fromWhere)) {
                    if (userMessage != null && endId != -1) {
                        try {
                            List<IMUserChatMessage> messages = new IMUserMessageDaoImpl()
                                    .queryPicturesAfter(userMessage.getFromContact().serverId, userMessage.getToContact().serverId, endId, 100, false);
                            ArrayList<String> moreHashes = ChatContentAdapter.extractPictureHashes(messages);
                            if (moreHashes != null && moreHashes.size() > 0) {
                                pagerAdapter.appendPictures(moreHashes);
                                if (hashes != null) {
                                    hashes.addAll(moreHashes);
                                }
                                if (messages != null && messages.size() > 0) {
                                    endId = messages.get(messages.size() - 1).orderBy;
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (FROM_GROUP.equals(fromWhere) && groupMessage != null && endId != -1) {
                    try {
                        List<IMGroupChatMessage> messages = new GroupChatMessageDaoImpl().queryAfter(groupMessage.group.serverId, endId, 100, false);
                        ArrayList<String> moreHashes = ChatContentAdapter.extractPictureHashes(messages);
                        if (moreHashes != null && moreHashes.size() > 0) {
                            pagerAdapter.appendPictures(moreHashes);
                            if (hashes != null) {
                                hashes.addAll(moreHashes);
                            }
                        }
                        if (messages != null && messages.size() > 0) {
                            endId = messages.get(messages.size() - 1).orderBy;
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // At the first page, older pictures are put in front. The adapter is set on the pager
            // again and the current item moves to the number of new pictures, so the same picture
            // stays on screen. For example, with 5 older pictures, old page 0 becomes page 5.
            if (selectPos == 0) {
                if (FROM_USER.equals(fromWhere)) {
                    if (userMessage != null && startId != -1) {
                        try {
                            List<IMUserChatMessage> messages = new IMUserMessageDaoImpl()
                                    .queryPicturesBefore(userMessage.getFromContact().serverId, userMessage.getToContact().serverId, startId, 100, false);
                            ArrayList<String> moreHashes = ChatContentAdapter.extractPictureHashes(messages);
                            // A second extraction gives a separate list for the new hashes, older
                            // pictures first and then the existing ones. This leaves moreHashes
                            // unchanged for prependPictures.
                            ArrayList<String> mergedHashes = ChatContentAdapter.extractPictureHashes(messages);
                            if (hashes != null && mergedHashes != null) {
                                mergedHashes.addAll(hashes);
                                hashes = mergedHashes;
                            }
                            if (moreHashes != null && moreHashes.size() > 0) {
                                pagerAdapter.prependPictures(moreHashes);
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setCurrentItem(moreHashes.size(), false);
                                if (messages != null && messages.size() > 0) {
                                    startId = messages.get(0).orderBy;
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (FROM_GROUP.equals(fromWhere) && groupMessage != null && startId != -1) {
                    try {
                        List<IMGroupChatMessage> messages = new GroupChatMessageDaoImpl().queryBefore(groupMessage.group.serverId, startId, 100, false);
                        ArrayList<String> moreHashes = ChatContentAdapter.extractPictureHashes(messages);
                        // The same merge as the user branch: a separate list of older pictures
                        // followed by the current hashes.
                        ArrayList<String> mergedHashes = ChatContentAdapter.extractPictureHashes(messages);
                        if (hashes != null && mergedHashes != null) {
                            mergedHashes.addAll(hashes);
                            hashes = mergedHashes;
                        }
                        if (moreHashes != null && moreHashes.size() > 0) {
                            pagerAdapter.prependPictures(moreHashes);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(moreHashes.size(), false);
                        }
                        if (messages != null && messages.size() > 0) {
                            startId = messages.get(0).orderBy;
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
	/**
	 * Dispatches on view id. show_original and original_progress_container belong to each page,
	 * get this activity as their click listener, and carry their ViewHolder as a tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.show_list: {
				finishWithResult();
			}
			break;
			case R.id.show_delete: {
				deleteCurrent();
			}
			break;
			case R.id.ib_download: {
				saveInDcim();
			}
			break;
			case R.id.show_original: {
				showOriginal(v);
			}
			break;
			case R.id.original_progress_container: {
				onOriginalClicked(v);
			}
			break;
		}
	}

	/**
	 * Tapping the progress area stops an original download. The picture leaves originalShown, the
	 * page goes back to the view-original button with its size label, and the download keyed by
	 * the picture's fileKey is paused.
	 */
	private void onOriginalClicked(View v) {
        Object tag = v.getTag();
        if (tag instanceof ViewHolder) {
			if(positionText != null) {
		        this.currentIndex = (Integer) positionText.getTag();
			}
            final String picture = hashes.get(currentIndex);
            originalShown.remove(picture);
            final ViewHolder vh = (ViewHolder) tag;
            resetHolderState(vh);
            // 显示原图大小
            setOriginalLabel(vh.originalButton, picture);
            getDownloadManager().pauseDownload(getFileKey(picture));
        } else {
        	AppLogger.info(TAG, "show original view is not ViewHolder");
        }
	}

	/**
	 * Puts a page back in its idle state. The save button is shown only when the intent allowed
	 * it.
	 */
	private void resetHolderState(final ViewHolder vh) {
        vh.originalProgressContainer.setVisibility(View.GONE);
        vh.originalButton.setVisibility(View.VISIBLE);
        if(saveBtnVisible) {
        	downloadButton.setVisibility(View.VISIBLE);
        }
	}

    /** 显示原图 */
    private void showOriginal(View v) {
		AppLogger.info(TAG, "showOriginal");
		// Without a network connection, only an error toast is shown and nothing starts.
		if (!NetChangeReciver.isNetworkAvailable()) {
			new ErrorMessages().showErrorToast(MoaApplication.getInstance2(), 9);
		} else {
			Object tag = v.getTag();
			if (tag instanceof ViewHolder) {
				if (positionText != null) {
					this.currentIndex = (Integer) positionText.getTag();
				}
				// currentIndex comes from the label's tag, so it is checked against the list
				// before use. An out-of-range index only logs.
				if (currentIndex >= 0 && currentIndex < hashes.size()) {
					final String original = hashes.get(currentIndex);
					originalShown.add(original);

					final ViewHolder vh = (ViewHolder) tag;
					setProgressText(vh.progressText, 0);
					showOriginalLoading(vh);
				
					// An empty type is saved back as IMAGE, so later calls, such as
					// OriginalLoadThread, see the same default.
					if(TextUtils.isEmpty(picType)) {
						picType = PictureInfo.Type.IMAGE.name();
					}
					// Only the target file's name is used. The download is written under
					// baseDir/http_original with that name, keyed by the fileKey, and carries the
					// watermark text, which may be null for a picture that has no entry in the
					// map.
					File dir = ImageWorker.getDownloadTargetFile(PictureInfo.Type.valueOf(picType), original);
					String imageKey = getFileKey(original);
					String waterMarkStr = null;
					// 有水印信息时，下载时一并带上
					if (extraInfoType == 2 && watermarkMap != null && !watermarkMap.isEmpty()){
						waterMarkStr = watermarkMap.get(original);
					}
					getDownloadManager().startDownloadInDirByHash(imageKey, waterMarkStr, StoragePaths.baseDir + File.separator +"http_original", dir.getName());
				} else {
					AppLogger.info(TAG, "error: list size = " + hashes.size() + ", index = " + currentIndex);
				}
			} else {
				AppLogger.info(TAG, "show original view is not ViewHolder");
			}
		}
	}
    
    /**
     * While an original loads, the global save button is hidden. resetHolderState brings it back
     * only if saving is allowed.
     */
    private void showOriginalLoading(final ViewHolder vh) {
        vh.originalProgressContainer.setVisibility(View.VISIBLE);
        vh.originalButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
    }

    /**
     * The page index is captured in onPreExecute on the UI thread, so a swipe during the
     * background work still saves the page that was showing when the user tapped.
     */
    private void saveInDcim() {
		AppLogger.info(TAG, "saveInDCIM");
		new AsyncTask<Void, Void, String>() {

			int index = 0;

			@Override
			protected void onPreExecute() {
				AppLogger.info(TAG, "saveInDCIM onPreExecute");
				index = viewPager.getCurrentItem();
				Toast.makeText(ImageShowActivity.this, R.string.pic_save_now, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String resultPath = "";
				File file = null;
				if (hashes != null && hashes.size() > index) {
					String fileHash = hashes.get(index);
					AppLogger.info(TAG, "saveInDCIM file hash:" + fileHash + " picMode:" + (picMode != null ? picMode.name() : "") + " imageType" + picType);
					if(picMode == PicMode.PIC_HASH) {
						// 联系人大头贴单独处理
						if(PictureInfo.Type.CONTACT.name().equals(picType)) {
							file = ImageWorker.getImageFile(PictureInfo.Type.CONTACT, fileHash);
							logSavedFile(file);
						} else {
					        file = ImageWorker.getImageFile(PictureInfo.Type.IMAGE, fileHash);
							if (file == null || !file.exists()){
								if(isFlagged(fileHash)) {
									file = ImageWorker.getOriginalFile(PictureInfo.Type.IMAGE, fileHash);
								}
							}
							logSavedFile(file);
						}
					}else if(picMode == PicMode.PIC_LOCAL_PATH){
						file = new File(fileHash);
					}
					if (file == null || !file.exists()){
						file = ImageWorker.getFileByHash(fileHash);
					}
					logSavedFile(file);
					if (file == null || !file.exists()) {
						file = ImageWorker.getOriginalFileByKey(fileHash);
					}
					logSavedFile(file);
					// 首先把这个路径转换为File
					if (file != null && file.exists()) {
						String path = file.getPath();
						File newFile = new File(path);
						if (TextUtils.isEmpty(newFile.getPath() )
								|| !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							AppLogger.info(TAG, "new file path:" + newFile.getPath() + "mount state:" + Environment.getExternalStorageState());
							resultPath = "";
						
						} else {
							// 使用path保存时尽可能多的使用多种方式保存
							resultPath = saveByMediaStore(path);
							if(resultPath==null || resultPath.equals("")) {
								AppLogger.info(TAG, "retry save file with bitmap 使用path方式插入图册失败，改用bitmap, path = " + path);
								if(!TextUtils.isEmpty(path) && file.exists()){
									resultPath = saveByBitmap(path);
								}
							}
							if(resultPath==null || resultPath.equals("")) {
								AppLogger.info(TAG, "retry save file manual 使用bitmap方式插入图册失败，改用手动, path = " + path);
								if(!TextUtils.isEmpty(path) && file.exists()){
									resultPath = saveByManualCopy(path);
								}
							}
						}
					} else {
						AppLogger.info(TAG, (file == null)?"file is null":("file exist result :" + file.exists()));
						resultPath = "";
					}
				} else {
					AppLogger.info(TAG, "out of index:" + index);
					resultPath = "";
				}
				return resultPath;
			}

			@Override
			protected void onPostExecute(String result) {
				if (isFinishing()) {
					AppLogger.info(TAG, "save file: activity is finish");
					return;
				}
				AppLogger.info(TAG, "result is " + result);
				if(TextUtils.isEmpty(result)) {
					Toast.makeText(ImageShowActivity.this, R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
				} else {
					File newFile = new File(result);
					if (newFile.exists()) {
						Toast.makeText(ImageShowActivity.this, getString(R.string.pic_save_path) + result, Toast.LENGTH_SHORT).show();
						AppLogger.info(TAG, "save file path:" + newFile.getPath());
					} else {
						AppLogger.info(TAG, "save file failed");
						Toast.makeText(ImageShowActivity.this, R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();

	}

	private void logSavedFile(File file) {
		if(file != null) {
			AppLogger.info(TAG, "saveInDCIM path:" + file.getPath());
		}
	}
    
    /***
     * 通过文件拷贝方式保存图片
     * 
     * @return 加入图册后的路径
     */
    private String saveByManualCopy(String oriPath) {
    	String resultPath = "";
    	try {
			String fileName = "IMG" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) +  ".jpg";
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+"Camera";  
  
      		File destDif = new File(path);                            //get the abstract pathname
      		// mkdirs returns false when the directory already exists, so only false combined with
      		// the directory being absent counts as failure.
      		boolean success = destDif.mkdirs();      //if there's no path, then create it      
      		if (!success && !destDif.exists()) {
      			// if there's no file and we don't create it 
      			// successfully , we should return ""
      			AppLogger.info(TAG, "save file with Manual: failed to create directory");
      			return resultPath;
      		}
      		String destStr = path + File.separator + fileName;
			FileUtils2.copyFile(oriPath, destStr, false);
			File destFile = new File(destStr);
			if (destFile != null && destFile.exists()) {
				//application of the MediaScannerConnection class to check a single file
				MediaScannerConnection.scanFile(this , new String[] { destFile.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener(){
							@Override
							public void onScanCompleted(String path, Uri uri) {
								Log.i("ExternalStorage", "Scanned " + path+ ":");
								Log.i("ExternalStorage", "-> uri=" + uri);
							}
						});
				resultPath = destStr;
			}
		} catch (Exception | OutOfMemoryError e) {
			AppLogger.info(TAG, "save file with Manual:" + e.toString());
		}
		return resultPath;
	}
    
    /**
     * insertImage copies the file into the media store and returns a content URI string.
     * querySavedPath turns that URI into a file path. Any exception or OutOfMemoryError gives an
     * empty string.
     */
    private String saveByMediaStore(String oriPath) {
		String resultPath = "";
		try {
			String fileName = "IMG" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) +  ".jpg";

			String url = MediaStore.Images.Media.insertImage(getContentResolver(), oriPath, fileName, "");
			resultPath = querySavedPath(url);
		} catch (Exception | OutOfMemoryError e) {
			AppLogger.info(TAG, "save file with path:" + e.toString());
		}
		return resultPath;
	}
    
    /**
     * Decodes the whole file into memory and inserts the bitmap. The bitmap is recycled on both
     * the success path and the error path, and errors give an empty string.
     */
    private String saveByBitmap(String oriPath) {
    	String resultPath = "";
    	Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(oriPath);
			String fileName = "IMG" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) +  ".jpg";
			String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, "");
			bitmap.recycle();
			resultPath = querySavedPath(url);
		} catch (Exception | OutOfMemoryError e) {
			AppLogger.info(TAG, "save file with Bitmap:" + e.toString());
			if(bitmap != null) {
				bitmap.recycle();
			}
		}
		return resultPath;
	}
    
    /**
     * Looks up the DATA column of the inserted row to get its file path. An empty or null URI
     * returns an empty string. managedQuery leaves the cursor to the activity to manage.
     */
    private String querySavedPath(String url) {
		String path = "";
		AppLogger.info(TAG, "save file : insertImage return url is " + url);
		if(!TextUtils.isEmpty(url)) {
	        String[] proj = { MediaStore.Images.Media.DATA};
			// 查询插入后图片的实际路径
			Cursor cursor = managedQuery(Uri.parse(url), proj, null, null, null);
			if(cursor.isClosed()) {
				AppLogger.info(TAG, "save file : cursor is closed");
			} else {
				int inPath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(inPath);
			}
		}
		return path;
	}

	private void deleteCurrent() {
        // The file is looked up as the image file, then the original, then by hash. It is removed
        // from disk only when deleteFromDisc is true and no other entry in hashes has the same
        // string, since another page would still show that file.
        int position = viewPager.getCurrentItem();
        File file = null;
        // A position equal to the size still passes this check. An empty or null list shows the
        // toast and returns.
        if(!CollectionUtils.isNotEmpty(hashes) || position > hashes.size()) {
            Toast.makeText(this, this.getString(R.string.delete_err), Toast.LENGTH_SHORT).show();
            return;
        }
        String hash = hashes.get(position);
        if(hashes != null && hashes.size() > currentIndex && currentIndex >= 0) {
            file = ImageWorker.getImageFile(PictureInfo.Type.IMAGE, hash);
            if (file == null || !file.exists()){
            	file = ImageWorker.getOriginalFile(PictureInfo.Type.IMAGE, hash);
			}	
        }
        if (file != null) {
            if (!file.exists()){
            	file = ImageWorker.getFileByHash(hash);
            }
            if(file != null){
            	String filePath = file.getPath();
            	boolean ifDup = isDuplicate(hash);
                if (!ifDup && canDeleteFile()) {
                    new File(filePath).delete();
                }
            }
        	
            // Each deletion records the picture and its position in the list as it was at that
            // moment, so later indexes refer to the shortened list. For example, deleting page 2
            // twice records [2,2].
            hashes.remove(position);
            //原图下的缓存文件和小图文件暂不处理
            
            deletedHashes.add(hash);
            deletedIndexes.add(position);

            // 列表中没有图片
            if(hashes.size() == 0) {
                finishWithResult();
            }else {
            	// A new adapter is built because the old one cached holders by position, and its
            	// constructor also replaces viewHolders. Deleting the last page goes to page 0:
            	// deleting page 4 of 5 leaves four pictures and shows page 0.
            	pagerAdapter = new PictureAdapter(ImageShowActivity.this);
                
                currentIndex = position >= hashes.size() ? 0 : position;
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.setPictures(hashes);
                
                viewPager.setCurrentItem(currentIndex);
                updatePageLabel(currentIndex);
                pagerAdapter.notifyDataSetChanged();
            }
        }else {
            Toast.makeText(this, this.getString(R.string.delete_err), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否删除文件
     */
    private boolean canDeleteFile() {
        return deleteFromDisc;
    }

    /**
     * 是否包含多余一个图片
     */
    private boolean isDuplicate(String hash) {
        boolean duplicate = false;
        if (hashes != null) {
            int count = 0;
            for (String h : hashes) {
                if (TextUtils.isEmpty(h)) {
                    continue;
                }

                if (h.equals(hash)) {
                    count++;
                }

                if (count > 1) {
                    duplicate = true;
                    break;
                }
            }
        }
        return duplicate;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Always returns RESULT_OK with both deletion lists, which may be empty. The back button, taps
     * on the pager, and taps on a page's container or image all end here.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("extra_picture_hash_deleted_list", deletedHashes);
        intent.putIntegerArrayListExtra("delete_image_index", deletedIndexes);
        this.setResult(RESULT_OK, intent);
        this.finish();
        ActivityUtils.onActivityFinish(this);
    }

    /**
     * Stores and returns a new thread. The caller must set hash before calling start.
     */
    public OriginalLoadThread newOriginalLoadThread() {
        originalThread = new OriginalLoadThread();
        return originalThread;
    }

    /**
     * Prefers the fileKey cached by bindHolder. Otherwise it cuts the text between "fileKey":" and
     * the next quote. Example: {"fileKey":"abc","size":5} gives abc.
     */
    private String getFileKey(String value) {
        ImPictureOrFile imDesc = parsedPictures.get(value);
        if (imDesc == null) {
            final String findStr = "\"fileKey\":\"";
            int sIndex = value.indexOf(findStr);
            String temp = value.substring(sIndex);
            String temp2 = temp.replace(findStr, "");
            int eIndex = temp2.indexOf("\"");
            return temp2.substring(0, eIndex);
        } else {
            return imDesc.fileKey;
        }
    }

    /**
     * Shows the formatted original size when it is known and greater than zero, and the plain
     * label otherwise.
     */
    private void setOriginalLabel(TextView tvOriginal, String hash) {
        String sizeStr = null;
        long size = getFileSize(hash);
        if (size > 0) {
            sizeStr = FileUtils2.formatSize(size);
        }
        if (TextUtils.isEmpty(sizeStr)) {
            tvOriginal.setText(R.string.view_original_picture2);
        } else {
            tvOriginal.setText(this.getString(R.string.view_original_picture, sizeStr));
        }

    }

    /**
     * 获得原图大小，如果没有，返回0
     */
    private long getFileSize(String value) {
        long size = 0;
        // 在解析出fileKey的同时我们减少一次json解析
        ImPictureOrFile imDesc = parsedPictures.get(value);
        if (imDesc != null) {
            size = imDesc.size;
        } else {
            imDesc = gson.fromJson(value, ImPictureOrFile.class);
            if (imDesc != null) {
                size = imDesc.size;
            }
        }
        return size;
    }

    /**
     * Turns a fraction into a rounded whole percent. For example, 0.126 becomes 12.6 and is shown
     * as 13%.
     */
    private void setProgressText(TextView progressText, float progress) {
        // 避免0.99 这样的情况
        int realProgress = Math.round(progress * 100);
        progressText.setText(String.format("%s%s", realProgress, "%"));
    }

    /**
     * A string without a colon is treated as a bare file key and wrapped in an ImPictureOrFile, so
     * the loader always gets the object's text form. Contacts get the large contact info, groups
     * the small group info, and others the large image info. Watermark text is attached only to
     * flagged pictures when watermarking is on.
     */
    private void loadOriginalImage(final ImageView image, final ProgressBar progressBar,
            final ImageView smallImage, int position) {
        if (hashes != null && hashes.size() > position && position >= 0) {
            String picHp = hashes.get(position);
            if (picHp != null && !picHp.contains(":")) {
                ImPictureOrFile pic = new ImPictureOrFile();
                pic.fileKey = picHp;
                picHp = pic.toString();
            }

            final PictureInfo info;
            if (PictureInfo.Type.CONTACT.name().equals(picType)) {
                info = PictureInfo.newContactLarge(picHp);
            } else if (PictureInfo.Type.GROUP.name().equals(picType)) {
                info = PictureInfo.newGroupSmall(picHp);
            } else {
                info = PictureInfo.newImageLarge(picHp);
            }
            info.showOriginalFailImage = true;
            info.imageType = PictureInfo.ImageType.CLOUD_COMPRESSION;
            // 加水印的cloud原图中下载。
            String valueTemp = hashes.get(position);
            if (isFlagged(valueTemp) && extraInfoType == 2 && (watermarkMap != null && !watermarkMap.isEmpty())) {
                String watermarkTemp = watermarkMap.get(valueTemp);
                info.watermark = watermarkTemp;
                info.hasWatermark = true;
                AppLogger.info("WaterMark", "loadOriginalImage watermark=" + info.watermark);
            }
            showPicture(image, progressBar, smallImage, info, getSizedLoader());
        }
    }

    /***
     * 先以当前显示的图作为加载中的图片，再加载大图
     */
    private void loadOriginalWithPreview(final ImageView image, final ProgressBar progressBar,
            final ImageView smallImage, int position) {
        if (hashes != null && hashes.size() > position && position >= 0) {
            // 加载大图
            String picHp = hashes.get(position);
            if (picHp != null && !picHp.contains(":")) {
                ImPictureOrFile pic = new ImPictureOrFile();
                pic.fileKey = picHp;
                picHp = pic.toString();
            }

            final PictureInfo info;
            if (PictureInfo.Type.CONTACT.name().equals(picType)) {
                info = PictureInfo.newContactLarge(picHp);
            } else if (PictureInfo.Type.GROUP.name().equals(picType)) {
                info = PictureInfo.newGroupSmall(picHp);
            } else {
                info = PictureInfo.newImageLarge(picHp);

                if (extraInfoType == 2 && (watermarkMap != null && !watermarkMap.isEmpty())) {
                    String valueTemp = hashes.get(position);
                    String watermarkTemp = watermarkMap.get(valueTemp);
                    info.watermark = watermarkTemp;
                    info.hasWatermark = true;
                    AppLogger.info("WaterMark", "loadOriginalImage watermark=" + info.watermark);
                }
            }
            info.showOriginalFailImage = true;
            Drawable drawable = image.getDrawable();
            if (drawable != null) {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
                getPlainLoader().imageFetcher.setLoadingBitmap(bitmap);
            }
            showPicture(image, progressBar, smallImage, info, getPlainLoader());
        }
    }

    /**
     * The loader's callbacks may arrive off the main thread, so both pass through runOnMainThread.
     * hasWatermark is true only when the info carries non-empty watermark text, and it decides
     * between crop and fit.
     */
    private void showPicture(final ImageView image, final ProgressBar progressBar, final ImageView smallImage,
            final PictureInfo info, ImageWorker2 loader) {
        final boolean hasWatermark = info != null && !TextUtils.isEmpty(info.watermark);
        loader.imageFetcher.displayImage(info, image, new ImageLoadCallback() {

            @Override
            public void setImage(boolean loadFaied) {
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.GONE);
                        } catch (Exception | Error e1) {
                            AppLogger.info(TAG, e1.toString());
                        }
                    }

                });
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            progressBar.setVisibility(View.GONE);
                            // On success the small image is swapped for the full-screen PhotoView
                            // and its tag is cleared. On failure the fail drawable is shown and
                            // the tag is set, which makes loadHolderImage bind the page again when
                            // it is next selected.
                            if (bitmap != null) {
                                smallImage.setVisibility(View.GONE);
                                image.setVisibility(View.VISIBLE);
                                applyScaleType(bitmap, (PhotoView) image, hasWatermark);

                                fitLayoutParams(image);

                                image.setImageBitmap(bitmap);
                                image.setTag(null);
                            } else {
                                smallImage.setVisibility(View.VISIBLE);
                                image.setVisibility(View.GONE);
                                // 显示失败的默认图片
                                smallImage.setImageResource(R.drawable.img_original_load_fail);
                                image.setTag("flag");
                            }
                        } catch (Exception | Error e1) {
                            AppLogger.info(TAG, e1.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 保证回调函数一定会在主线程执行
     */
    private void runOnMainThread(Runnable runnable) {
        // 用Looper来判断是不是主线程
        Looper lp = getMainLooper();
        if (Thread.currentThread().getId() != lp.getThread().getId()) {
            Handler handler = new Handler(lp);
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 加载略缩图
     */
    private void loadThumbnail(final ViewHolder vh, final String fileKey) {
        if (vh.smallImage == null) {
            return;
        }

        try {
            if (TextUtils.isEmpty(fileKey)) {
                vh.smallImage.setVisibility(View.GONE);
                return;
            }

            File file = null;
            PictureInfo.Type picType;
            if (PictureInfo.Type.CONTACT.name().equals(ImageShowActivity.this.picType)) {
                picType = PictureInfo.Type.CONTACT;
            } else if (PictureInfo.Type.GROUP.name().equals(ImageShowActivity.this.picType)) {
                picType = PictureInfo.Type.GROUP;
            } else {
                picType = PictureInfo.Type.IMAGE;
            }

            file = ImageWorker.getImageFile(picType, fileKey);
            if (file != null && !file.exists()){
                file = ImageWorker.getFileByHash(fileKey);
            }
            // 打上标记的文件显示查看原图标签，为了方便缓存原图
            if(isFlagged(fileKey)) {
                vh.originalContainer.setVisibility(View.VISIBLE);
            }else {
                vh.originalContainer.setVisibility(View.GONE);
                if (saveBtnVisible) {
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
            
            if (file != null && file.exists() && !file.getName().contains(".download") && isFlagged(fileKey)) {
                // 原图文件已存在，不再显示查看原图
                vh.originalContainer.setVisibility(View.GONE);
                if (saveBtnVisible) {
                    downloadButton.setVisibility(View.VISIBLE);
                }
            }
            
            // The memory cache is keyed by the parsed object's text form, which is why the string
            // is parsed first. If parsing fails, the raw string is used as the key.
            String newFileKey = fileKey;
            try {
                ImPictureOrFile retPicture = gson.fromJson(fileKey, ImPictureOrFile.class);
                newFileKey = retPicture.toString();
            } catch (Exception e) {
                AppLogger.logException("ImageShowActivity", e);
            }
            
            // 先在内存中查找，没有再去磁盘中查找
            Bitmap bitmap = pictureLoader.getImageFetcher().getImageCache().getBitmapFromMemCache(newFileKey);
            if (bitmap == null) {
                bitmap = pictureLoader.getImageFetcher().getImageCache().getBitmapFromDiskCache(ImageWorker.getCacheKey(PictureInfo.Type.IMAGE, fileKey));
            }
            if (bitmap != null){
                vh.smallImage.setImageBitmap(bitmap);
            } else {
                vh.smallImage.setImageBitmap(BitmapUtils.decodeResource(getResources(), R.drawable.default_image));
            }
        } catch (Exception | Error e) {
            AppLogger.info(TAG, e.toString());
        }
    }

    /**
     * Runs on the executor. It tries the plain loader's disk cache with the image file, then the
     * sized loader's disk cache with the original file. If neither cache has the bitmap, the page
     * stays as it was.
     */
    private void loadOriginalPreview(final ViewHolder vh, final String fileKey, final boolean hasWatermark) {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                if (vh != null && !TextUtils.isEmpty(fileKey)) {
                    ImageWorker2 loader = getPlainLoader();
                    Bitmap bitmap = loader.imageFetcher.getImageCache()
                            .getBitmapFromDiskCache(ImageWorker.getCacheKey(currentPicType, fileKey));
                    File file = ImageWorker.getImageFile(currentPicType, fileKey);

                    if (bitmap == null && getSizedLoader() != null) {
                        loader = getSizedLoader();
                        bitmap = loader.imageFetcher.getImageCache()
                                .getBitmapFromDiskCache(ImageWorker.getCacheKey(currentPicType, fileKey));
                        file = ImageWorker.getOriginalFile(currentPicType, fileKey);
                    }
                    
                    if (bitmap == null) {
                        return;
                    }
                    final Bitmap finalBitmap = bitmap;
                    final File finalFile = file;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 动态的检测缩小图
                                applyScaleType(finalBitmap, vh.photoView, hasWatermark);

                                vh.smallImage.setVisibility(View.GONE);
                                vh.photoView.setVisibility(View.VISIBLE);
                                // Files that FileUtils2 reports as type 1 are played as GIFs:
                                // zooming is turned off and a screen-fitted placeholder sets the
                                // size first. Other files get a zoomable bitmap sized to the
                                // screen.
                                if (finalFile != null && finalFile.exists() && FileUtils2.getFileType(finalFile) == 1) {
                                    // GIF图片
                                    vh.photoView.setZoomable(false);
                                    setPlaceholder(vh, finalFile.getAbsolutePath());

                                    vh.photoView.setImageDrawable(new GifDrawable(finalFile));
                                } else {
                                    vh.photoView.setZoomable(true);
                                    fitLayoutParams(vh.photoView);
                                    vh.photoView.setImageBitmap(finalBitmap);
                                }

                                vh.photoView.setTag(null);
                                vh.progressBar.setVisibility(View.GONE);

                            } catch (Exception | Error e1) {
                                AppLogger.info(TAG, Log.getStackTraceString(e1));
                                Log.i(TAG, Log.getStackTraceString(e1));
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Besides its result, this method sets currentPicType from picType, which loadOriginalPreview
     * depends on. It returns true when the image file or the original file exists, and false on
     * any exception.
     */
    private boolean hasLocalFile(final ViewHolder vh, final String fileKey) {
        if (vh != null && !TextUtils.isEmpty(fileKey)) {
            try {
                // 联系人不同
                if (PictureInfo.Type.CONTACT.name().equals(picType)) {
                    currentPicType = PictureInfo.Type.CONTACT;
                } else if (PictureInfo.Type.GROUP.name().equals(picType)) {
                    currentPicType = PictureInfo.Type.GROUP;
                } else {
                    currentPicType = PictureInfo.Type.IMAGE;
                }

                File imageFile;
                imageFile = ImageWorker.getImageFile(currentPicType, fileKey);

                if (!imageFile.exists() && getSizedLoader() != null) {
                    imageFile = ImageWorker.getOriginalFile(currentPicType, fileKey);
                }
                if (imageFile.exists()) {
                    return true;
                }else{
                    return false;
                }
            } catch (Exception | Error error1) {
                AppLogger.info(TAG, Log.getStackTraceString(error1));
                Log.i(TAG, Log.getStackTraceString(error1));
            }
        }
        return false;
    }

    /** 没有图片时先按照屏幕大小放一张占位图 */
    private void setPlaceholder(ViewHolder holder, String path) {
        Drawable originDrawable = holder.photoView.getDrawable();
        if (originDrawable == null) {
            BitmapUtils.PictureSize size = BitmapUtils.getImageSize(path);
            int width = size.width;
            int height = size.height;
            int sampleSize = 1;

            if (height <= screenHeight && width <= screenWidth) {
                float ratioW = 1.0f * screenWidth / width;
                float ratioH = 1.0f * screenHeight / height;
                float bestRatio = Math.min(ratioW, ratioH);
                height = (int) (bestRatio * height);
                width = (int) (bestRatio * width);
            } else {
                // For larger images, the shorter side's ratio to the screen, rounded, is the first
                // sample size, which then grows until the area is at most twice the screen's.
                // Example: 4000x3000 gives round(1.56)=2, and 12,000,000/4 is within 4,147,200, so
                // the result is 2000x1500. A rounded 0 becomes 1 in the loop, because dividing by
                // zero gives infinity.
                if (width > height) {
                    sampleSize = Math.round((float) height / screenHeight);
                } else {
                    sampleSize = Math.round((float) width / screenWidth);
                }

                float area = width * height;
                float target = screenHeight * screenWidth * 2;
                while (area / (sampleSize * sampleSize) > target) {
                    sampleSize += 1;
                }
            }

            if (sampleSize > 1) {
                width /= sampleSize;
                height /= sampleSize;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            holder.photoView.setImageDrawable(drawable);
        }
    }

    /**
     * Only FrameLayout params are changed. The view is set to the stored screen size.
     */
    private void fitLayoutParams(ImageView image) {
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) layoutParams;
            layout.width = screenWidth;
            layout.height = screenHeight;
            image.setLayoutParams(layout);
        }
    }

    /**
     * Crops only tall images without a watermark: width at most the screen width and height at
     * least the screen height. For example, 720x2400 on a 1080x1920 screen is cropped. Every other
     * image, watermarked ones included, is fitted whole.
     */
    private void applyScaleType(Bitmap bp, final PhotoView image, boolean hasWatermark) {
        if (bp == null || image == null) {
            return;
        }
        try {
            int bWidth = bp.getWidth();
            int bHeight = bp.getHeight();
            if (!hasWatermark && bWidth <= screenWidth && bHeight >= screenHeight) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

        } catch (Exception e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
        }
    }
    
    /**
     * True only when the key is non-empty and the map holds a non-empty value for it.
     */
    public static boolean isNonEmptyValue(String key, Map<String, String> map) {
    	boolean nonEmpty = true;
    	if (TextUtils.isEmpty(key) || map == null || map.isEmpty() || TextUtils.isEmpty(map.get(key))) {
 		   nonEmpty = false;
 	   }
    	return nonEmpty;
    }

    /**
     * Views of one page. originalButton and originalProgressContainer carry their holder as a tag
     * so that onClick can find the page.
     */
    private class ViewHolder {
        public PhotoView photoView;
        public ImageView smallImage;
        public ProgressBar progressBar;
        public View itemView;
        public TextView originalButton;
        public ImageView cancelDeleteButton;
        public FrameLayout originalContainer;
        public FrameLayout originalProgressContainer;
        public TextView progressText;
    }

    /**
     * Keeps its own copy of the picture strings. A page instantiated again at a position that
     * still has a cached holder reuses that view without binding it again.
     */
    private class PictureAdapter extends PagerAdapter {
        ImageShowActivity activity;
        ArrayList<String> pictures = new ArrayList<String>();
        LayoutInflater inflater;
        /** 图片的水印信息 key：图片hashcode, value：图片的水印信息*/
        HashMap<String, String> watermarks = new HashMap<String, String>();
        public PictureAdapter(ImageShowActivity activity) {
            this.activity = activity;

            viewHolders = new SparseArray<ViewHolder>();
            this.inflater = LayoutInflater.from(this.activity);
        }
        
        /**
         * Clears the map it held before and then keeps the given map itself, so later changes to
         * that map are visible here.
         */
        public void setWatermarks(HashMap<String, String> watermarks) {
			if (this.watermarks != null){
				this.watermarks.clear();
			}
			this.watermarks = watermarks;
		}

		/**
		 * A null list is ignored, and the current pictures are kept.
		 */
		public void setPictures(ArrayList<String> datas) {
            if (datas != null) {
                this.pictures.clear();
                this.pictures.addAll(datas);
                notifyDataSetChanged();
            }
        }
        
        public void appendPictures(ArrayList<String> moreData) {
            if (moreData != null) {
                this.pictures.addAll(moreData);
                notifyDataSetChanged();
            }
        }
        
        /**
         * Inserts the new pictures at index 0, so every existing page moves up by their count. The
         * caller must move the pager to match.
         */
        public void prependPictures(ArrayList<String> moreData) {
            if (moreData != null) {
            	//把新的查询出来东西放到数据的前面
                int size = moreData.size();
                this.pictures.addAll(0, moreData);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
			return pictures.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // currentIndex is set to whichever page is being built, which can be a neighbour of
            // the visible page.
            currentIndex = position;
            
            if(viewHolders.get(position) != null) {
                ViewHolder vh = viewHolders.get(position);
                container.addView(vh.itemView);
                view = vh.itemView;
            }else {
                final ViewHolder vh = new ViewHolder();
                view = inflater.inflate(R.layout.show_image_item, container, false);
                
                FrameLayout imageContainer = (FrameLayout) view.findViewById(R.id.image_container);
                
                PhotoView image = (PhotoView) view.findViewById(R.id.image);
                ProgressBar load = (ProgressBar) view.findViewById(R.id.load);
                ImageView smallImage = (ImageView) view.findViewById(R.id.small_image);
                
                TextView originalButton = (TextView) view.findViewById(R.id.show_original);
                FrameLayout originalContainer = (FrameLayout) view.findViewById(R.id.original_container);
                FrameLayout originalProgressContainer = (FrameLayout) view.findViewById(R.id.original_progress_container);
                TextView progressText = (TextView) view.findViewById(R.id.txt_progress);
                ImageView cancelDeleteButton = (ImageView) view.findViewById(R.id.cancel_delete);
                
                // 在设置图片前显示略缩图
                smallImage.setVisibility(View.VISIBLE);
                
                vh.photoView = image;
                vh.smallImage = smallImage;
                vh.progressBar = load;
                vh.itemView = view;
                vh.originalButton = originalButton;
                vh.cancelDeleteButton = cancelDeleteButton;
                vh.originalContainer = originalContainer;
                vh.originalProgressContainer = originalProgressContainer;
                vh.progressText = progressText;

                vh.originalButton.setTag(vh);
                vh.originalProgressContainer.setTag(vh);
                
                imageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithResult();
                    }
                });

                image.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float v, float v2) {
						 finishWithResult();
					}
				});
                
                vh.originalButton.setOnClickListener(activity);
                vh.originalProgressContainer.setOnClickListener(activity);

                bindHolder(vh, position);

                container.addView(view);
                viewHolders.append(position, vh);
            }
			return view;
        }

		/** 为PageView绑定数据 */
		private void bindHolder(final ViewHolder vh, int position) {
			if (vh != null && CollectionUtils.isValidIndex(pictures, position)) {
				// 填充数据
				String picture = pictures.get(position);
				if (!TextUtils.isEmpty(picture)) {
					try {
						ImPictureOrFile pic = gson.fromJson(picture, ImPictureOrFile.class);
						parsedPictures.put(picture, pic);
					} catch (Exception e) {
						AppLogger.info(TAG, Log.getStackTraceString(e));
					}
				}

				if (isFlagged(picture)) {
					vh.originalContainer.setVisibility(View.VISIBLE);

					final String imageKey = getFileKey(picture);
					DownloadManager.TaskState downloadState = getDownloadManager().getState(imageKey);
					if (downloadState != null) {
						switch (downloadState) {
							case LOADING: {
								showOriginalLoading(vh);
								double progress = getDownloadManager().getTaskProgress(imageKey);
								if (progress >= 0) {
									setProgressText(vh.progressText, (float) progress);
								}
							}
								break;
							default: {
								resetHolderState(vh);
								// 显示原图大小
								setOriginalLabel(vh.originalButton, picture);
							}
						}
					} else {
						resetHolderState(vh);
						// 显示原图大小
						setOriginalLabel(vh.originalButton, picture);
					}
				} else {
					if (saveBtnVisible) {
						downloadButton.setVisibility(View.VISIBLE);
					}
					vh.originalContainer.setVisibility(View.GONE);
				}

				setupHolder(position, vh);
			}
		}

		/**
		 * In hash mode the thumbnail is shown first. Without a local file, flagged pictures load
		 * their original through the sized loader and others through the plain loader with a
		 * preview. With a local file, the cached preview is read on the executor. Local paths are
		 * decoded directly.
		 */
		private void setupHolder(int position, final ViewHolder vh) {
			vh.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final String picture = pictures.get(position);
			if (picMode == PicMode.PIC_HASH) {
				loadThumbnail(vh, picture);
				if (!hasLocalFile(vh, picture)) {
					currentIndex = position;
					// 加载高清图片
					if (isFlagged(picture)) {
						// 打过标记的图片只加载原图
						loadOriginalImage(vh.photoView, vh.progressBar, vh.smallImage, position);
					} else {
						loadOriginalWithPreview(vh.photoView, vh.progressBar, vh.smallImage, position);
					}
				} else {
					loadOriginalPreview(vh, picture, isNonEmptyValue(picture, watermarks));
				}
			} else if (picMode == PicMode.PIC_LOCAL_PATH) {
				vh.photoView.setVisibility(View.VISIBLE);
				vh.smallImage.setVisibility(View.GONE);

				loadLocalImage(picture, vh.photoView, vh.progressBar, isNonEmptyValue(picture, watermarks));
			}
		}

		/**
		 * A missing file leaves the progress bar as it is. If an Error is thrown, memory
		 * collection is requested and the decode is retried once; a second Error shows the
		 * low-memory toast.
		 */
		private void loadLocalImage(String picture, ImageView image, ProgressBar progressBar, boolean isFlag) {
			if (new File(picture).exists()) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (image != null) {
					try {
						Bitmap bitmp = BitmapUtils.decodeFile(picture);
						if (bitmp != null) {
							applyScaleType(bitmp, (PhotoView) image, isFlag);
							image.setImageBitmap(bitmp);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error error) {
						System.gc();
						try {
							Bitmap bitmp = BitmapUtils.decodeFile(picture);
							if (bitmp != null) {
								applyScaleType(bitmp, (PhotoView) image, isFlag);
								image.setImageBitmap(bitmp);
							}
						} catch (Error error1) {
							ToastUtils.show(ImageShowActivity.this, R.string.memory_low_clean_and_retry);
						}
					}
				}
			}
		}

		/**
		 * instantiateItem returns the page view itself as the key object, so the two are compared
		 * directly.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removing the holder makes the next instantiateItem at this position inflate and bind a
		 * fresh page.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			viewHolders.delete(position);
		}
	}

	/**
	 * Removes the sized loader's cache entry stored under picType plus hash, so a later load
	 * through that loader does not return the cached entry.
	 */
	private class OriginalLoadThread extends Thread {
		public String hash;

		@Override
		public void run() {
			if (TextUtils.isEmpty(picType)) {
				picType = PictureInfo.Type.IMAGE.name();
			}

			getSizedLoader().imageFetcher.removeImageFromCache(picType + hash);
		}
	}

	/**
	 * Holds the activity weakly because it is registered on the shared DownloadManager. Messages
	 * that arrive after the activity is gone return early.
	 */
	private static class DownloadHandler extends Handler {
		final WeakReference<ImageShowActivity> activityRef;

		public DownloadHandler(ImageShowActivity activity) {
			activityRef = new WeakReference<ImageShowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				AppLogger.info(TAG, "msg is null");
				return;
			}
			final Object obj = msg.obj;
			if (!(obj instanceof DownloadService.DownloadServiceParam)) {
				return;
			}
			DownloadService.DownloadServiceParam param = (DownloadService.DownloadServiceParam) obj;
			Object[] data = param.getData();
			if (data == null || data.length < 1) {
				AppLogger.info(TAG, " error : DownloadServiceParam.data is wrong, data.length = " + (data != null ? data.length : 0));
				return;
			}
			// 通过hashcode来找到对应位置
			String hashcode = String.valueOf(data[0]);

			if (activityRef.get() == null || activityRef.get().hashes == null || activityRef.get().hashes.isEmpty()) {
				return;
			}
			int pos = -1;
			int subPos = 0;
			int length = activityRef.get().hashes.size();
			for (; subPos < length; ++subPos) {
				String nativeHash = activityRef.get().hashes.get(subPos);
				if (nativeHash != null && nativeHash.contains(hashcode)) {
					pos = subPos;
					break;
				}
			}
			if (pos == -1) {
				AppLogger.info(TAG, "hashcode list can't contain hashcode = " + hashcode);
			}
			ViewHolder vh = activityRef.get().viewHolders.get(pos);

			// Messages for pages that are not instantiated are dropped. bindHolder later reads the
			// download state from the manager instead.
			if (vh == null) {
				return;
			}

			DownloadService.MessageType type = param.getMessageType();
			switch (type) {
				case LOADING: {
					if (data.length < 2) {
						AppLogger.info(TAG, "data length is = " + data.length);
						return;
					}
					// 更新进度条
					int fileSize = Integer.valueOf(String.valueOf(data[1]));
					if (data.length >= 3) {
						long haveFetchedSize = Long.parseLong(String.valueOf(data[2]));
						float progress = haveFetchedSize * 1.0f / fileSize;
						activityRef.get().setProgressText(vh.progressText, progress);
					}
				}
					break;
				case SUCCESS: {
					// On success the page shows 100% and hides the original controls. hasLocalFile
					// runs again, which refreshes currentPicType, and a thread clears the sized
					// loader's cache entry for this picture.
					activityRef.get().setProgressText(vh.progressText, 1);

					vh.originalContainer.setVisibility(View.GONE);
					activityRef.get().downloadButton.setVisibility(View.VISIBLE);
					String hash = activityRef.get().hashes.get(pos);
					activityRef.get().hasLocalFile(vh, hash);

					OriginalLoadThread loadThread = activityRef.get().newOriginalLoadThread();
					loadThread.hash = hash;
					loadThread.start();
				}
					break;
				case FAILURE: {
					if (data.length < 2) {
						AppLogger.info(TAG, "data length is = " + data.length);
						return;
					}
					// data[1] is shown as it is, as the failure text, in an application-level
					// toast.
					String failedMsg = String.valueOf(data[1]);
					AppLogger.info(TAG, "failed message = " + failedMsg);
					Toast.makeText(MoaApplication.getInstance2(), failedMsg, Toast.LENGTH_SHORT).show();
				}
					break;
			}
		}
	}
}
