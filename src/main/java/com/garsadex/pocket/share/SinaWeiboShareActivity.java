/*
 * Lets the user post a link to Sina Weibo with editable text and a square thumbnail. onCreate
 * builds the title bar and input before readIntent, because readIntent writes the intent's title
 * into that input. The Send action shows only while the input has text. Tapping it downloads the
 * intent's image on a worker thread and crops its centre with decodeCenterSquare. It then returns
 * to the UI thread to build the post and hand it, with the bitmap, to
 * WeiboShareUtils.shareToWeibo.
 */
package com.garsadex.pocket.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.AndroidUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.StreamUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class SinaWeiboShareActivity extends BaseImageCacheActivity implements View.OnClickListener {

    private EditText weiboInput;
    private String shareUrl;
    private String shareTitle;
    private String shareImageUrl;
    private TitleBarHelper titleBar;
    private WeiboShareUtils shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        initViews();
        readIntent();
        shareHelper = new WeiboShareUtils(this);
    }

    /**
     * Reads the extras "url", "title" and "imageurl"; a missing extra stays null, and the title
     * becomes the editable starting text.
     */
    public void readIntent() {
        Intent intent = this.getIntent();
        shareUrl = intent.getStringExtra("url");
        shareTitle = intent.getStringExtra("title");
        shareImageUrl = intent.getStringExtra("imageurl");
        weiboInput.setText(shareTitle);
    }


    public void initViews() {
        // The left slot is a Cancel text and the right a Send text, both routed to onClick; Send
        // starts hidden until the watcher sees text.
        titleBar = TitleBarHelper.create(this, R.string.share_to_weibo, this, TextView.class, R.string.cancel,
                TitleBarHelper.DEFAULT_STYLE, TextView.class, R.string.send);
        titleBar.hideRight(0);
        weiboInput = (EditText) this.findViewById(R.id.edit_input_weibo);
        weiboInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every edit, so clearing the field hides Send again and an empty post
                // cannot be started.
                if (charSequence.length() > 0) {
                    titleBar.showRight(0);
                } else {
                    titleBar.hideRight(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Copies the image at the URL into the cache directory under a name made of the current time
     * in milliseconds. The file is returned only when StreamUtils.copy reports success; no cache
     * directory, a bad URL or any failure during the copy gives null.
     */
    public File downloadImage(String shareImageUrl) {
        File file = null;
        String path = StoragePaths.getCacheDir();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String localFilePath = path + File.separator + System.currentTimeMillis();
        InputStream connection = null;
        try {
            connection = new URL(shareImageUrl).openStream();
            AppLogger.info("SinaWeiboShareActivity", "download image url:" + shareImageUrl + "  to the " + "filePath:" + localFilePath);
            Log.i("SinaWeiboShareActivity", "down load url:" + shareImageUrl + "  filepath:" + localFilePath);
            FileOutputStream fos = new FileOutputStream(localFilePath);
            if (StreamUtils.copy(connection, fos)) {
                file = new File(localFilePath);
            }
        } catch (Exception e) {
        } catch (Error error) {
        }

        return file;
    }


    /**
     * Decodes a square from the middle of the image without loading the whole file: a first pass
     * reads only the size, then a region decoder reads the chosen rectangle. Any failure,
     * including a null file, returns null.
     */
    public Bitmap decodeCenterSquare(File imgFile) {
        Bitmap resultBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeFile(imgFile.getAbsolutePath(), options);
            int originWidth = options.outWidth;
            int originHeight = options.outHeight;
            int shortSide = Math.min(originWidth, originHeight);
            int longSide = Math.max(originWidth, originHeight);


            // Reset so the region decode yields pixels instead of only bounds.
            options.inJustDecodeBounds = false;
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imgFile.getAbsolutePath(), true);
            // 读取中心方形

            Rect intRect = new Rect();
            // When the short side is under 300 px, the square is as wide as that side; e.g.
            // 200x400 gives left 0, right 200, top 100, bottom 300.
            if (shortSide < 300) {
                if (originWidth < originHeight) {
                    intRect.left = 0;
                    intRect.right = originWidth;
                    intRect.top = (originHeight / 2 - originWidth / 2);
                    intRect.bottom = originHeight / 2 + originWidth / 2;
                } else {
                    intRect.left = originWidth / 2 - originHeight / 2;
                    intRect.right = originWidth / 2 + originHeight / 2;
                    intRect.top = 0;
                    intRect.bottom = originHeight;
                }
            } else {
                // Otherwise a fixed 300x300 square is centred; e.g. 1000x800 gives left 350, right
                // 650, top 250, bottom 550.
                intRect.left = originWidth / 2 - 150;
                intRect.right = originWidth / 2 + 150;
                intRect.top = originHeight / 2 - 150;
                intRect.bottom = originHeight / 2 + 150;
            }
            resultBitmap = decoder.decodeRegion(intRect, options);

        } catch (Exception e) {
        } catch (Error e) {
        }

        return resultBitmap;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                try {
                    // The download is network I/O, so it runs off the UI thread; the share is
                    // posted back with runOnUiThread because it reads the EditText.
                    Thread loadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap imageBitmap = null;
                            try {
                                File imageFile = downloadImage(shareImageUrl);
                                imageBitmap = decodeCenterSquare(imageFile);
                            } catch (Exception e) {
                                AppLogger.info("SinaWeiboShareActivity", "share url:" + shareImageUrl + " loadbitmap error:" + e.getMessage());
                                e.printStackTrace();
                            } catch (Error error) {
                            }
                            final Bitmap loaded = imageBitmap;
                            SinaWeiboShareActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The post text is the user's input, a space, the share URL, a
                                    // space, then the share_from_login_user string.
                                    String content = weiboInput.getText().toString() + " " + shareUrl;
                                    content += " " + getString(R.string.share_from_login_user);
                                    Bitmap shareImage = loaded;
                                    // A null bitmap means the download or crop failed, so the
                                    // bundled share_logo drawable is sent instead.
                                    if (loaded == null) {
                                        shareImage = AndroidUtils.decodeBitmap(getResources(), R.drawable.share_logo);
                                    }
                                    shareHelper.shareToWeibo(content, shareImage);
                                }
                            });
                        }
                    });
                    loadThread.start();
                } catch (Exception e) {
                    // Shown only if creating or starting the thread throws; failures inside the
                    // worker fall back to the logo.
                    Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
}
