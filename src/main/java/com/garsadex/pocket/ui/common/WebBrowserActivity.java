/*
 * Hosts a web page in a title-barred WebView and adds a popup menu for opening the page in a
 * browser, sending it to a colleague in chat, or sharing it to QQ Zone, WeChat or Weibo. initViews
 * builds the title bar and wires the WebView to a title-updating chrome client and a
 * BridgeWebViewClient subclass that toggles the progress bar and routes trust checks to
 * isTrustedUrl. initData then builds the popup menu and loads pageUrl after appendRedirectTicket
 * may have rewritten it. The share paths resolve the current history URL, append base64 tracking
 * parameters, fetch and crop an image off the UI thread, and hand the result to the platform
 * helper on the UI thread.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.roster.activity.recommend.RecommendActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.share.QQShareUtils;
import com.garsadex.pocket.share.ShareDialog;
import com.garsadex.pocket.share.ShareDialog.ShareType;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.share.WeChatShareUtils;
import com.garsadex.pocket.share.WeiboShareUtils;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.StorageUtils2;
import com.garsadex.pocket.utils.UrlUtils;
import com.garsadex.pocket.utils.crypto.Sha1Utils;
import com.garsadex.pocket.webapp.BaseWebChromeClient;
import com.garsadex.pocket.webapp.BridgeWebViewClient;
import com.garsadex.pocket.webapp.LightAppActivity;
import com.garsadex.pocket.webapp.LightAppWebView;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * web 浏览器
 */

public class WebBrowserActivity extends LightAppActivity implements OnClickListener {

    // 右上角弹出菜单
    protected StringListPopup popupMenu;

    /**
     * Title bar built in initViews; the menu dismiss listener, the WebView callbacks and the
     * back/close handling all change its items.
     */
    protected TitleBar titleBar;

    /**
     * Tap-to-reload hint; clicking it hides the hint and reloads pageUrl through onClick.
     */
    protected TextView loadHintView;

    /**
     * Set in initViews and needed by loadInitialPage, which calls setUrl on it, so the views must
     * exist before the initial load.
     */
    protected BridgeWebViewClient webClient;

    /**
     * Container that setTitleVisible shows or hides, collapsing its space with GONE.
     */
    private ViewGroup titleContainer;

    /**
     * Read from the boolean intent extra keyed "String" in parseIntent; when true, initViews hides
     * right item 0, the menu button.
     */
    protected boolean fullscreen = false;

    /**
     * Replaced by a new dialog on every showShareDialog call.
     */
    protected ShareDialog shareDialog;
    /**
     * Page-supplied share title, updated by the "setShareTitle" JS event and used by the "share to
     * friends" menu entry; shareTo falls back to the title bar text when it is empty.
     */
    private String shareTitle = "";

    /**
     * Created only when a Weibo share starts; onNewIntent and onActivityResult forward to it only
     * once it exists.
     */
    private WeiboShareUtils weiboShare;

    /**
     * Stays null if construction failed in initData, and the WeChat share paths then show a
     * share-failed toast.
     */
    protected WeChatShareUtils shareHelper;

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Sets a light grey window background, builds the menu, then loads the first page; WeChat
     * setup comes last and any exception or Error it throws is swallowed so the page still loads.
     */
    @Override
    protected void initData() {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ededed")));
        }
        // 初始化弹出菜单
        initPopupMenu();
        // 加载初始页面
        loadInitialPage();
        // 初始化微信分享
        try {
            shareHelper = new WeChatShareUtils(this);
            shareHelper.handleIntent(getIntent());
        } catch (Exception | Error e) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_browser;
    }

    /**
     * Runs the base parsing first and then reads the fullscreen flag, which initViews needs when
     * it decides whether to show the menu button.
     */
    @Override
    protected void parseIntent() {
        super.parseIntent();
        if (getIntent() != null) {
            fullscreen = getIntent().getBooleanExtra("String", false);
        }
    }

    /**
     * 确保页面加载完成过
     */
    protected boolean titleLoaded = false;

    /**
     * The TitleBar.create arguments pass back and close icons on the left and the collapsed menu
     * icon on the right, all routed to clickListener; the second left item starts hidden and is
     * shown only by goBackOrFinish.
     */
    @Override
    protected void initViews() {
        titleBar = TitleBar.create(this, this, this, this, R.string.loading, clickListener,
                ImageButton.class, R.drawable.new_back_btn,
                ImageButton.class, R.drawable.close, TitleBar.LEFT_MARKER, ImageButton.class,
                R.drawable.menu_shrink);
        titleContainer = (ViewGroup) findViewById(R.id.title_container);
        webView = (LightAppWebView) findViewById(R.id.webView);
        // 移除系统注入的 searchBoxJavaBridge_ 接口
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        loadHintView = (TextView) findViewById(R.id.txt_touch_to_load);
        webView.setWebChromeClient(new TitleWebChromeClient(this));
        titleBar.dismissLeftItem(1);

        if (fullscreen) {
            titleBar.hideRightItem(0);
        } else {
            titleBar.showRightItem(0);
        }

        // Page resets hide the second left item again, load start and end drive the title-bar
        // progress, and whitelist checks defer to isTrustedUrl.
        webClient = new BridgeWebViewClient(this) {
            @Override
            protected void onPageReset() {
                titleBar.dismissLeftItem(1);
            }

            @Override
            protected void onLoadStart() {
                titleBar.showProgress();
            }

            @Override
            protected void onLoadEnd() {
                titleBar.hideProgress();
            }

            @Override
            protected boolean isWhiteListed(String url) {
                return WebBrowserActivity.this.isTrustedUrl(url);
            }

            // Only the "setShareTitle" key is handled; all other JS events are ignored.
            @Override
            public void onJsEvent(String key, String value) {
                if ("setShareTitle".equals(key)) {
                    shareTitle = value;
                    AppLogger.info("WebBrowserActivity", "title 改变：" + value);
                }
            }
        };
        webView.setWebViewClient(webClient);
        loadHintView.setOnClickListener(this);
    }

    /**
     * Forwards new intents to the Weibo helper so it can receive the share response; before any
     * Weibo share starts, nothing is forwarded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (weiboShare != null) {
            weiboShare.handleIntent(intent);
        }
    }

    /**
     * Delivers authorization results to the Weibo helper once one exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weiboShare != null) {
            weiboShare.onAuthActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 显示分享窗口
     *
     * @param imageUrl       分享的图片的地址
     * @param title          分享的标题，当标题是null的时候，默认用空字符串填充
     * @param isSystemShare
     */

    public void showShareDialog(final String imageUrl, final String title, final boolean isSystemShare) {
        // A null title becomes the empty string so that shareTo can fall back to the title bar
        // text.
        final String safeTitle = title == null ? "" : title;
        shareDialog = new ShareDialog(this);
        shareDialog.setShareListener(new ShareDialog.ShareListener() {
            @Override
            public void onShare(ShareType shareType) {
                // Any exception or Error thrown while sharing is swallowed so the dialog callback
                // cannot crash the activity.
                try {
                    shareTo(shareType, imageUrl, safeTitle, isSystemShare);
                } catch (Exception | Error e) {

                }
            }
        });
        shareDialog.show();
    }

    public void openRecommend() {
        Intent intent = new Intent(this, RecommendActivity.class);
        startActivity(intent);
    }

    /**
     * 如果没有http:// or https:// 的话，加上 http协议前缀
     *
     * @param url
     * @return
     */
    protected String addHttpScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            String scheme = Uri.parse(url).getScheme();
            if (TextUtils.isEmpty(scheme) || scheme.contains(".")) {
                url = "http://" + url;
            }
        }
        return url;
    }

    /**
     * 初始化弹出菜单
     */
    private void initPopupMenu() {
        // 设置标题
        popupMenu = new StringListPopup(this, R.array.web_browser_strs);
        // Index 0 opens the current history URL, or pageUrl when there is none, in an outside
        // browser; index 1 wraps the WebView's URL and title as a chat link message; index 2 opens
        // the share dialog with the page-supplied share title. The popup is dismissed after every
        // selection.
        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {

            @Override
            public void onItemSelected(int which, String title) {
                switch (which) {
                    case 0: // 浏览器中打开
                        String shareUrl = getCurrentHistoryUrl();
                        AppLogger.info("WebBrowserActivity", "share url:" + shareUrl);
                        IntentUtils.openUrl(WebBrowserActivity.this, TextUtils.isEmpty(shareUrl) ? pageUrl : shareUrl); // 有可能跳转了网页
                        break;
                    case 1:// 分享给同事
                        ShareJsonParser.ShareLink link = new ShareJsonParser.ShareLink();
                        link.url = webView.getUrl();
                        link.title = TextUtils.isEmpty(webView.getTitle()) ? getString(R.string.webpage_share) : webView.getTitle();
                        IMBaseChatMessage imLinkMsg = ImMessageBuilder.buildShareLinkMessage(link);
                        ArrayList<IMBaseChatMessage> messageList = new ArrayList<IMBaseChatMessage>();
                        messageList.add(imLinkMsg);
                        AppRouter.ChatIntents.startTransformChat(WebBrowserActivity.this, messageList);
                        break;
                    case 2:// 分享给朋友
                        showShareDialog("", shareTitle, false);
                        break;
                    default:
                        break;
                }
                popupMenu.dismiss();
            }
        });
        // Restores the collapsed menu icon whenever the popup closes, however it was dismissed.
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 修改right 图标
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });
    }

    /**
     * 加载初始界面
     */
    protected void loadInitialPage() {
        pageUrl = appendRedirectTicket(pageUrl);
        webClient.setUrl(pageUrl);
        if (pageUrl != null && new UriJumpHandler().handleUri(Uri.parse(pageUrl))) {
            new UriJumpHandler().jumpPending(this);
            finish();
        } else {
            webView.loadUrl(pageUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_browser, menu);
        return true;
    }

    /**
     * 处理title上点击的
     */
    protected WebBrowserOnClickListener clickListener = new WebBrowserOnClickListener();

    /**
     * Handles the title bar's back, close and menu buttons: back steps through web history first,
     * close finishes at once, and menu swaps to the expanded icon and drops the popup below the
     * button.
     */
    class WebBrowserOnClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_title_left: // back
                    goBackOrFinish();
                    break;
                case R.id.view_title_left2:// close
                    finish();
                    break;
                case R.id.view_title_right: // 弹出菜单
                    titleBar.setRightItemResource(0, R.drawable.menu_expand);
                    // Shifts the popup left so its right edge sits 14 pixels inside the anchor's
                    // right edge; e.g. a 400-wide popup under a 100-wide button gives -400 + 100 -
                    // 14 = -314.
                    int offsetX = -popupMenu.getWidth() + v.getWidth() - 14;
                    popupMenu.showAsDropDown(v, offsetX, 0);
                    break;
            }
        }
    }

    /**
     * Only the reload hint is handled here; title-bar clicks go through clickListener instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_touch_to_load:
                loadHintView.setVisibility(View.INVISIBLE);
                webView.loadUrl(pageUrl);
                break;

            default:
                break;
        }
    }

    /**
     * Marks the title as loaded and shows each page title the WebView reports in the title bar,
     * and reports the host as finishing from the activity's isFinishing.
     */
    private class TitleWebChromeClient extends BaseWebChromeClient {

        public TitleWebChromeClient(Context context) {
            super(context);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleLoaded = true;
            titleBar.setCenterText(title);
        }

        @Override
        protected boolean isHostFinishing() {
            return isFinishing();
        }

    }

    /**
     * Maps the share type to a way code (QZONE 7, WECHAT_MOMENTS 6, SINA_WEIBO 3, WECHAT_FRIEND
     * and others 2), base64-encodes "did=..&pid=..&way=.." with the URL-safe alphabet, and fills
     * the single %s of format with it. It returns "" when there is no current contact.
     */
    public String buildShareParams(String format, ShareType shareType) {
        int way = 2;
        switch (shareType) {
            case QZONE:
                way = 7;
                break;
            case WECHAT_MOMENTS:
                way = 6;
                break;
            case WECHAT_FRIEND:
                way = 2;
                break;
            case SINA_WEIBO:
                way = 3;
                break;
            default:
                break;
        }
        Contact myself = MoaApplication.getInstance2().getCurrentContact();
        if (myself == null) {
            return "";
        }
        long mySelfServerId = myself.getServerId();

        String temp = format;
        temp = String.format(temp, new String(Base64.encode(
                String.format("did=%s&pid=%s&way=%s", "" + ApplicationUtils.getDid(), "" + mySelfServerId, "" + way).getBytes(), Base64.URL_SAFE)));
        if (temp != null) {
            // Base64 output without the NO_WRAP flag contains line breaks, which are removed so
            // the value stays on one line inside the URL.
            temp = temp.replace("\n", "");//这个是base64加密后，加的\n字符，过滤掉
        }
        return temp;
    }

    /**
     * @param type
     * @param imageUrl
     * @param title
     * @param isSystemShare true代表系统自带的分享，false代表应用内部的分享
     */
    public void shareTo(ShareType type, String imageUrl, String title, boolean isSystemShare) {

        String shareUrl = getCurrentHistoryUrl();
        AppLogger.info("WebBrowserActivity", "share url:" + shareUrl);
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = pageUrl;
        }


        // In-app shares add tracking parameters only for URLs containing "portal."; system shares
        // always add them. A "?" already present selects "&value=" instead of "?value=".
        if (!isSystemShare) {//非系统自带的分享
            //针对公司域名，add type 参数
            if (shareUrl.matches(".*portal\\..*")) {
                shareUrl += (shareUrl.indexOf("?") != -1 ? buildShareParams("&value=%s&", type) : buildShareParams("?value=%s&", type));
            }
        } else {//系统自带的分享
            shareUrl += (shareUrl.indexOf("?") != -1 ? buildShareParams("&value=%s&", type) : buildShareParams("?value=%s&", type));
        }

        // An empty title falls back to the text currently shown in the title bar's center view.
        if (TextUtils.isEmpty(title)) {
            title = ((TextView) (titleBar.getCenterView())).getText().toString();
        }
        switch (type) {
            case QZONE:
                try {
                    ProgressDialogUtils.createProgress(this, R.string.handling);
                    final String captionTitle = title;
                    final String captionUrl = shareUrl;
                    // Download and cropping run on a worker thread; the progress dialog is
                    // dismissed and the share is sent on the UI thread afterwards, even when the
                    // image failed.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            File file = null;
                            Bitmap bitmap = null;
                            try {
                                file = downloadImage(imageUrl);
                                bitmap = decodeCenterRegion(file);
                            } catch (Exception e) {
                                AppLogger.info("WebBrowserActivity", "error imageUrl:" + imageUrl);
                                e.printStackTrace();
                            } catch (Error err) {

                            }
                            final Bitmap resultBitmap = bitmap;
                            WebBrowserActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ProgressDialogUtils.dismissProgress();
                                    QQShareUtils qz = new QQShareUtils(WebBrowserActivity.this);
                                    ArrayList<String> filePathList = new ArrayList<String>();
                                    // A decoded image means the original image URL is passed on;
                                    // otherwise the bundled share logo is written to the temp path
                                    // and used, and the list stays empty if that write fails.
                                    if (resultBitmap != null) {
                                        filePathList.add(imageUrl);
                                    } else {
                                        String filePath = StoragePaths.TEMP_PATH + "ico";
                                        Bitmap bm = FragmentUtils.decodeResource(getResources(), R.drawable.share_logo);
                                        if (bm != null && StorageUtils2.saveBitmapToFile(WebBrowserActivity.this, bm, filePath)
                                                && new File(filePath).exists()) {
                                            filePathList.add(filePath);
                                        }
                                    }
                                    qz.shareImagesToQzone(captionTitle, getString(R.string.share_from_pocket), captionUrl, filePathList);
                                    new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_qq_zone), MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "", captionUrl);
                                }

                            });

                        }
                    }).start();
                } catch (Exception | Error e) {

                }
                break;
            case WECHAT_MOMENTS:
                try {
                    ProgressDialogUtils.createProgress(this, R.string.handling);
                    final String title1 = title;
                    final String url = shareUrl;
                    // Same background download and crop as QZONE; the shareWebpage argument here
                    // is 1, and the WECHAT_FRIEND case below passes 0.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            File file = null;
                            Bitmap bitmap = null;
                            try {
                                file = downloadImage(imageUrl);
                                bitmap = decodeCenterRegion(file);
                            } catch (Exception e) {
                                AppLogger.info("WebBrowserActivity", "error imageUrl:" + imageUrl);
                                e.printStackTrace();
                            } catch (Error err) {

                            }
                            final Bitmap resultBitmap = bitmap;
                            WebBrowserActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ProgressDialogUtils.dismissProgress();
                                    if (shareHelper != null) {
                                        shareHelper.shareWebpage(title1, url, 1, resultBitmap);
                                    } else {
                                        Toast.makeText(WebBrowserActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                                    }
                                    new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_wechat_friend_circle), MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "", url);
                                }
                            });
                        }
                    }).start();
                } catch (Exception e) {
                    Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                } catch (Error e) {

                }
                break;
            case WECHAT_FRIEND:
                try {
                    ProgressDialogUtils.createProgress(this, R.string.handling);
                    final String title1 = title;
                    final String url = shareUrl;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            File file = null;
                            Bitmap bitmap = null;
                            try {
                                file = downloadImage(imageUrl);
                                bitmap = decodeCenterRegion(file);
                            } catch (Exception e) {
                                AppLogger.info("WebBrowserActivity", "error imageUrl:" + imageUrl);
                                e.printStackTrace();
                            } catch (Error err) {

                            }
                            final Bitmap resultBitmap = bitmap;
                            WebBrowserActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ProgressDialogUtils.dismissProgress();
                                    if (shareHelper != null) {
                                        shareHelper.shareWebpage(title1, url, 0, resultBitmap);
                                    } else {
                                        Toast.makeText(WebBrowserActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                                    }
                                    new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_wechat_friend), MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "", url);
                                }
                            });
                        }
                    }).start();
                } catch (Exception e) {
                    Toast.makeText(this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                } catch (Error e) {

                }
                break;
            case SINA_WEIBO:
                // A new helper is created for each Weibo share and kept in the field, so
                // onNewIntent and onActivityResult reach the one that started authorization.
                weiboShare = new WeiboShareUtils(this);
                final String url = shareUrl;
                final String title2 = title;
                weiboShare.authorize(new WeiboShareUtils.ShareCallback() {

                    @Override
                    public void onSuccess() {
                        new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_weibo), MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "", url);
                        String weiboTitle = title2 + " " + url + " " + getString(R.string.share_from_login_user);
                        File file = downloadImage(imageUrl);
                        // 取定中间300*300
                        Bitmap bitmap = decodeCenterRegion(file);
                        weiboShare.shareToWeibo(weiboTitle, bitmap);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(WebBrowserActivity.this, R.string.auth_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Streams imageUrl into a file named by the current millisecond time under the image
     * directory. It returns null when that directory is empty, when copying reports failure, or on
     * any exception or Error.
     */
    public File downloadImage(String imageUrl) {
        File resultFile = null;
        String dir = StoragePaths.getImageDir();
        if (!TextUtils.isEmpty(dir)) {
            try {
                File imageFile = null;
                InputStream in = new URL(imageUrl).openStream();
                String filePath = dir + File.separator + System.currentTimeMillis();
                AppLogger.info("WebBrowserActivity", "download image url:" + imageUrl + "  to the filePath:" + filePath);
                Log.i("WebBrowserActivity", "down load url:" + imageUrl + "  filepath:" + filePath);
                if (FileUtils2.copyStream(in, new FileOutputStream(filePath))) {
                    imageFile = new File(filePath);
                }
                resultFile = imageFile;
            } catch (Exception | Error e1) {

            }
        }
        return resultFile;
    }

    /**
     * Reads the image bounds first, then decodes a 300x300 square around the center; images whose
     * short edge is under 300 get a full-width square instead. E.g. 1000x800 gives left 350, right
     * 650, top 250, bottom 550, and 200x400 gives 0..200 by 100..300. A null file or any failure
     * returns null.
     */
    public Bitmap decodeCenterRegion(File file) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeFile(file.getAbsolutePath(), options);
            int photoW = options.outWidth;
            int photoH = options.outHeight;
            int shortEdge = Math.min(photoW, photoH);
            int longEdge = Math.max(photoW, photoH);
            options.inJustDecodeBounds = false;
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), true);
            Rect rectF = new Rect();
            if (shortEdge < 300) {
                rectF.left = 0;
                rectF.right = photoW;
                rectF.top = photoH / 2 - photoW / 2;
                rectF.bottom = photoH / 2 + photoW / 2;
            } else {
                rectF.left = photoW / 2 - 150;
                rectF.right = photoW / 2 + 150;
                rectF.top = photoH / 2 - 150;
                rectF.bottom = photoH / 2 + 150;
            }
            bitmap = regionDecoder.decodeRegion(rectF, options);
        } catch (Exception | Error e) {

        }
        return bitmap;
    }

    /**
     * For URLs that are portal hosts, company URLs or trusted URLs, the "#kd77_redirect" marker is
     * replaced with "&userid=..&ticket_sha1=..&timestamp=..", where the hash is SHA-1 of the login
     * ticket followed by the Unix time in seconds. When there is no ticket, the marker is left in
     * place.
     */
    protected String appendRedirectTicket(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = addHttpScheme(url);
            String host = Uri.parse(url).getHost();
            boolean isCompanyHost = isPortalHost(host) || UrlUtils.isCompanyUrl(url);
            if (isCompanyHost || isTrustedUrl(url)) {
                if (url.contains("#kd77_redirect")) {
                    LoginUtils util = new LoginUtils();
                    String ticket = util.getTicket();
                    if (!TextUtils.isEmpty(ticket)) {
                        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                        String text = ticket + timestamp;
                        String sha1 = Sha1Utils.sha1(text);
                        StringBuilder sb = new StringBuilder();
                        sb.append("&userid=")
                                .append(MoaApplication.getInstance2().getCurrentUserIdString())
                                .append("&ticket_sha1=").append(sha1).append("&timestamp=").append(timestamp);
                        url = url.replace("#kd77_redirect", sb.toString());
                    }
                }
            }
        }
        return url;
    }

    /**
     * Matches the host itself or any subdomain, ignoring case, so "A.Portal.Example" matches but
     * "xportal.example" does not.
     */
    private boolean isPortalHost(String host) {
        if (host == null) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.US);
        return h.equals("portal.example") || h.endsWith(".portal.example");
    }

    /**
     * Reads the current entry of a copy of the back/forward list; it returns null when the list or
     * its current item is missing, or when reading it throws.
     */
    private String getCurrentHistoryUrl() {
        // 获取当前历史栈的栈顶url
        String url = null;
        WebBackForwardList bfl = webView.copyBackForwardList();
        if (bfl != null) {
            if (bfl.getSize() >= 0) {
                try {
                    WebHistoryItem item = bfl.getCurrentItem();
                    if (item != null) {
                        url = item.getUrl();
                    }
                } catch (Exception e) {
                }
            }
        }
        return url;
    }

    /**
     * 页面回退
     */
    public void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
            WebBackForwardList backList = webView.copyBackForwardList();
            WebHistoryItem item = backList.getCurrentItem();
            if (item != null) {
                String title = item.getTitle();
                titleBar.setCenterTextValue(!TextUtils.isEmpty(title) ? title : getString(R.string.zhengzaijiazai));
            }
            if (backList.getCurrentIndex() >= 1) {
                titleBar.showLeftItem(1);
            } else {
                titleBar.dismissLeftItem(1);
            }
        } else {
            super.finish();
        }
    }

    /**
     * The back key is always consumed, returning true, so it walks web history before closing; all
     * other keys use default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截返回键，先尝试网页回退
            goBackOrFinish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Toggles the whole title container; GONE frees its layout space rather than leaving a blank
     * area.
     */
    public final void setTitleVisible(boolean flag) {
        titleContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
}
