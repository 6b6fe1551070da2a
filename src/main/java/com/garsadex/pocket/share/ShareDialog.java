/*
 * Shows a dialog with a grid of share targets and carries out the share the user taps. The items
 * come from the AppConstants2 flags and the style chosen at construction, and the inner adapter
 * binds them to the grid. A tap first tells the optional ShareListener. Then, unless the
 * ShareDataProvider says the host handles that type, the provider builds ShareParams and
 * performShare runs. performShare sends the link to an in-app chat, copies it, or passes it to
 * shareToPlatform. shareToPlatform adds an encoded tracking query to the URL, fetches and crops a
 * thumbnail off the UI thread, and calls the WeChat, Weibo or QQ helper.
 */
package com.garsadex.pocket.share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.BaseDialog;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.StorageUtils2;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框，支持微信、微博、QQ空间等。
 */
public class ShareDialog extends BaseDialog {
    /**
     * Targets shown in the grid, in display order. initShareItems fills the list during onCreate
     * and the adapter reads it, so it is null before the dialog is created.
     */
    protected List<ShareItem> shareItems;

    //微博授权
    WeiboShareUtils weiboHelper = null;
    /**
     * Optional. It is told which target was tapped before any sharing starts, whether or not the
     * provider then shares.
     */
    private ShareListener shareListener;

    /**
     * Source-only marker for the style argument of the two-argument constructor. It declares no
     * allowed values, so any int is accepted, and only 2 selects the compact style.
     */
    @Retention(RetentionPolicy.SOURCE)
    protected @interface ShareDialogStyleType {
    }

    /**
     * Stays 0 when the one-argument constructor is used, which gives the regular style.
     */
    private int dialogStyle;
    /**
     * Supplies ShareParams for each tapped type. Without it a tap only reaches shareListener and
     * the dialog stays open.
     */
    private ShareDataProvider shareProvider;
    private GridView gridView;
    private Button cancelButton;

    public ShareDialog(Context context) {
        super(context);
    }

    public ShareDialog(Context context, @ShareDialogStyleType int dialogStyle) {
        super(context);
        this.dialogStyle = dialogStyle;
    }

    /**
     * Builds the list in a fixed order: contact, WeChat friend, WeChat moments, Weibo, Qzone, copy
     * link. Each entry needs its AppConstants2 flag. Contact and copy also need the compact style,
     * and the four platform entries only change icons between styles. With every flag off the list
     * is empty and the grid shows nothing.
     */
    protected void initShareItems() {
        shareItems = new ArrayList<ShareItem>();

        if (isCompactStyle() && AppConstants2.shareToContactEnabled) {
            shareItems.add(new ShareItem(ShareType.CONTACT, R.string.share_to_contact,
                    R.drawable.mine__share_contact));
        }

        if (AppConstants2.shareWechatFriendEnabled) {
            if (isCompactStyle())
                shareItems.add(new ShareItem(ShareType.WECHAT_FRIEND, R.string.share_wechat_friend, R.drawable.wechat_recommend));
            else
                shareItems.add(new ShareItem(ShareType.WECHAT_FRIEND, R.string.share_wechat_friend, R.drawable.ico_share_wechat));
        }

        if (AppConstants2.shareWechatMomentsEnabled) {
            if (isCompactStyle())
                shareItems.add(new ShareItem(ShareType.WECHAT_MOMENTS, R.string.share_wechat_moments, R.drawable.statement_recommend));
            else
                shareItems.add(new ShareItem(ShareType.WECHAT_MOMENTS, R.string.share_wechat_moments, R.drawable.ico_share_moments));
        }
        if (AppConstants2.shareSinaWeiboEnabled) {
            if (isCompactStyle())
                shareItems.add(new ShareItem(ShareType.SINA_WEIBO, R.string.share_sina_weibo, R.drawable.sina_recommend));
            else
                shareItems.add(new ShareItem(ShareType.SINA_WEIBO, R.string.share_sina_weibo, R.drawable.ico_share_weibo));
        }
        if (AppConstants2.shareQzoneEnabled) {
            if (isCompactStyle())
                shareItems.add(new ShareItem(ShareType.QZONE, R.string.share_qzone, R.drawable.qzone_recommend));
            else
                shareItems.add(new ShareItem(ShareType.QZONE, R.string.share_qzone, R.drawable.ico_share_qzone));
        }

        if (isCompactStyle() && AppConstants2.shareCopyLinkEnabled) {
            shareItems.add(new ShareItem(ShareType.COPY, R.string.share_copy, R.drawable.mine__share_copylink));
        }
    }

    // 样式 2 为紧凑样式
    boolean isCompactStyle() {
        // Any other value, including the default 0, means the regular style. The style decides the
        // layouts, the icons and which items exist.
        return dialogStyle == 2;
    }

    public void setShareListener(ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setShareProvider(ShareDataProvider shareProvider) {
        this.shareProvider = shareProvider;
    }

    /**
     * Order matters here. The content view must be set before findViews looks up its views, and
     * shareItems must exist before setupAdapter, because the adapter reads its size.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isCompactStyle())
            setContentView(R.layout.view_share_dialog_2);
        else
            setContentView(R.layout.view_share_dialog);
        initShareItems();
        findViews();
        bindListeners();
        // Sets the dimming behind the dialog window to 0.2.
        getWindow().getAttributes().dimAmount = 0.2f;
        setupAdapter();
    }


    private void setupAdapter() {
        ShareAdapter adapter = new ShareAdapter();
        gridView.setAdapter(adapter);
    }

    public void findViews() {
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        gridView = (GridView) findViewById(R.id.gridview_main);
        if (isCompactStyle())
            gridView.setColumnWidth(4);
    }


    public void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public Resources getShareResources() {
        return getContext().getResources();
    }

    /**
     * Returns without dismissing when the provider gave null params. CONTACT opens the chat
     * forwarder, COPY puts params.url on the clipboard, and every other type goes to
     * shareToPlatform. For WeChat and Qzone that work runs on a thread that outlives the dismiss
     * below.
     */
    public void performShare(final ShareType type, final ShareParams params) {
        if (params == null) return;
        if (type == ShareType.CONTACT) {
            shareLinkInChat(params.activity, params.url, params.title);
        } else if (type == ShareType.COPY) {
            ClipboardUtils.copy((CharSequence) params.url);
        } else {
            shareToPlatform(type, params.imageUrl, params.title, params.url,
                    params.appendParams, params.activity);
        }

        if (isShowing())
            dismiss();
    }

    /**
     * Wraps the URL and title in a ShareLink, turns it into one chat message and opens the
     * forwarding chat screen with a one-element list.
     */
    protected void shareLinkInChat(Activity activity, String url, String title) {
        ShareJsonParser.ShareLink sl = new ShareJsonParser.ShareLink();
        sl.url = url;
        sl.title = title;
        IMBaseChatMessage msg = ImMessageBuilder.buildShareLinkMessage(sl);
        ArrayList<IMBaseChatMessage> msgs = new ArrayList<>();
        msgs.add(msg);
        AppRouter.chatRouter.startTransformChat(activity, msgs);
    }

    // 分享到哪个平台 微信或者微博
    public void shareToPlatform(final ShareType type, final String imageUrl, final String title, final String url, boolean appendParams,
         final Activity activity) {
        // Only the WECHAT_FRIEND, WECHAT_MOMENTS, SINA_WEIBO and QZONE cases act; any other type
        // falls through the switch. url must be non-null, because it is matched and searched
        // before any check.
        AppLogger.info("BottomDialog", "share url:" + url);
        final String sinaUrl;
        final String shareUrl;
        // The tracking query is added when appendParams is true, or when it is false but the URL
        // matches the kd77 pattern. Otherwise the URL is shared as given. Example: page?a=1
        // already has a query, so it becomes page?a=1&value=X&, while page becomes page?value=X&.
        // With no contact logged in, appendShareParams returns an empty string and the URL is
        // unchanged.
        if (!appendParams) {
            if (url.matches(".*kd77\\..*")) {
                shareUrl = url + (url.indexOf("?") != -1 ?
                        appendShareParams("&value=%s&", type) : appendShareParams("?value=%s&", type));
            } else {
                shareUrl = url;
            }
        } else {
            shareUrl = url + (url.indexOf("?") != -1 ?
                    appendShareParams("&value=%s&", type) : appendShareParams("?value=%s&", type));
        }
        // Weibo shares the same URL; this final copy is the one its callback captures.
        sinaUrl = shareUrl;
        switch (type) {
            // shareWebpage gets scene 0 here and scene 1 in the moments case; otherwise the two
            // cases are the same.
            case WECHAT_FRIEND:
                try {
                    // The progress dialog opens on the calling thread. The runnable posted to the
                    // UI thread dismisses it, so it stays up during the download and crop.
                    ProgressDialogUtils.createProgress(activity, R.string.handling);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            try {
                                // Download and decoding run off the UI thread. Any failure leaves
                                // bitmap null, and shareWebpage is still called with that null
                                // bitmap.
                                bitmap = decodeCenterCrop(downloadImage(imageUrl));
                            } catch (Exception e) {
                                AppLogger.info("BottomDialog", "error imageUrl:" + imageUrl);
                                e.printStackTrace();
                            } catch (Error e) {
                            }
                            final Bitmap bitmapResult = bitmap;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogUtils.dismissProgress();
                                    WeChatShareUtils.create(activity).shareWebpage(title, shareUrl, 0, bitmapResult);
                                    // Reports the share with the logged-in contact's job number,
                                    // or an empty string when nobody is logged in.
                                    new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_wechat_friend), MoaApplication.getInstance2().getCurrentContact() != null ?
                                            MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "", shareUrl);
                                }
                            });

                        }
                    }).start();
                } catch (Exception e) {
                    // Only failures while opening the progress dialog or starting the thread land
                    // here; failures inside the worker are caught in the worker.
                    Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
                } catch (Error e) {

                }
                break;
            case WECHAT_MOMENTS:
                try {
                    ProgressDialogUtils.createProgress(activity, R.string.handling);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            try {
                                bitmap = decodeCenterCrop(downloadImage(imageUrl));
                            } catch (Exception e) {
                                AppLogger.info("BottomDialog", "error imageUrl:" + imageUrl);
                                e.printStackTrace();
                            } catch (Error e) {
                            }
                            final Bitmap bitmapResult = bitmap;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogUtils.dismissProgress();
                                    WeChatShareUtils.create(activity).shareWebpage(title, shareUrl, 1, bitmapResult);
                                    new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_wechat_friend_circle), MoaApplication.getInstance2().getCurrentContact() != null ?
                                            MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "", shareUrl);
                                }
                            });

                        }
                    }).start();
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
                } catch (Error e) {

                }

                break;
            case SINA_WEIBO:
                // Kept in the field so getWeiboHelper can return the latest helper. Each Weibo
                // share replaces it.
                weiboHelper = new WeiboShareUtils(activity);
                weiboHelper.authorize(new WeiboShareUtils.ShareCallback() {

                    @Override
                    public void onSuccess() {
                        // After authorization succeeds, the share is reported. The post text is
                        // the title, the URL and a fixed suffix, separated by spaces. The image is
                        // downloaded and cropped inline on whatever thread delivers this callback,
                        // not on a worker thread; a failure yields a null bitmap.
                        new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_weibo), MoaApplication.getInstance2().getCurrentContact() != null ?
                                MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "", sinaUrl);
                        String shareContent = title + " " + sinaUrl + " " + activity.getResources().getString(R.string.share_from_login_user);

                        weiboHelper.shareToWeibo(shareContent, decodeCenterCrop(downloadImage(imageUrl)));
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling authorization only shows a toast; nothing is shared or
                        // reported.
                        Toast.makeText(activity, R.string.auth_failed, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case QZONE:
                try {
                    // Same worker pattern as the WeChat cases, but here the cropped bitmap only
                    // shows whether the image could be fetched.
                    ProgressDialogUtils.createProgress(activity, R.string.handling);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            try {
                                bitmap = decodeCenterCrop(downloadImage(imageUrl));
                            } catch (Exception e) {
                                AppLogger.info("BottomDialog", "error imageUrl:" + imageUrl);
                                e.printStackTrace();
                            } catch (Error e) {
                            }
                            final Bitmap bitmapResult = bitmap;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogUtils.dismissProgress();
                                    QQShareUtils qqShare = new QQShareUtils(activity);
                                    ArrayList<String> imageUrlList = new ArrayList<String>();
                                    // If the fetch failed, the bundled share_logo drawable is
                                    // written to basePath + "ico" and that path is used; if
                                    // decoding or saving the logo fails, the list stays empty. If
                                    // the fetch succeeded, the original imageUrl goes in the list,
                                    // not the cropped file.
                                    if (bitmapResult == null) {
                                        String logoPath = StoragePaths.basePath + "ico";
                                        Bitmap logo = FragmentUtils.decodeResource(getShareResources(), R.drawable.share_logo);
                                        boolean bo = false;
                                        if (logo != null)
                                            bo = StorageUtils2.saveBitmapToFile(activity, logo, logoPath);
                                        if (bo && (new File(logoPath).exists()))
                                            imageUrlList.add(logoPath);
                                    } else {
                                        imageUrlList.add(imageUrl);
                                    }
                                    qqShare.shareImagesToQzone(title, getShareResources().getString(R.string.share_from_pocket), shareUrl, imageUrlList);
                                    new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_qq_zone), MoaApplication.getInstance2().getCurrentContact() != null ?
                                            MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "", shareUrl);
                                }
                            });

                        }
                    }).start();
                } catch (Exception e) {
                } catch (Error e) {

                }
                break;
        }
    }

    /**
     * Null until a Weibo share has been started from this dialog.
     */
    public WeiboShareUtils getWeiboHelper() {
        return weiboHelper;
    }


    /**
     * Saves the image under the image cache directory, named by the current time in milliseconds.
     * Returns null when the cache path is empty, the URL is malformed, opening fails, copying
     * throws or copyStream returns false. All exceptions and errors are swallowed.
     */
    public File downloadImage(String imageUrl) {
        File file = null;
        String dirPath = StoragePaths.getImageCachePath();
        if (!TextUtils.isEmpty(dirPath)) {
            try {
                URL url = new URL(imageUrl);
                InputStream inputStream = url.openStream();
                String filePath = dirPath + File.separator + System.currentTimeMillis();
                AppLogger.info("BottomDialog", "download image url:" + imageUrl + "  to the filePath:" + filePath);
                Log.i("BottomDialog", "down load url:" + imageUrl + "  filepath:" + filePath);
                if (FileUtils2.copyStream(inputStream, new FileOutputStream(filePath))) {
                    file = new File(filePath);
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
        return file;
    }

    /**
     * Reads the size with a bounds-only pass, then decodes just a centre region. If the shorter
     * side is under 300, the region is a band as tall as the full width. Otherwise it is a 300x300
     * centre square. Example: 1000x800 gives left 350, right 650, top 250, bottom 550, while
     * 200x400 gives a full-width band from top 100 to bottom 300. A null file or any failure
     * returns null.
     */
    public Bitmap decodeCenterCrop(File file) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeFile(file.getAbsolutePath(), options);
            int height = options.outHeight;
            int width = options.outWidth;
            int minWH = Math.min(width, height);
            int maxWH = Math.max(width, height);
            // The same options object is reused for the region decode, so the bounds-only flag is
            // cleared first.
            options.inJustDecodeBounds = false;
            BitmapRegionDecoder mDecoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), true);
            Rect mRect = new Rect();
            if (minWH < 300) {
                mRect.left = 0;
                mRect.right = width;
                mRect.top = height / 2 - width / 2;
                mRect.bottom = height / 2 + width / 2;
            } else {
                mRect.left = width / 2 - 150;
                mRect.right = width / 2 + 150;
                mRect.top = height / 2 - 150;
                mRect.bottom = height / 2 + 150;
            }
            bitmap = mDecoder.decodeRegion(mRect, options);
        } catch (Exception e) {
        } catch (Error e) {
        }
        return bitmap;
    }

    /**
     * 添加分享的appendParams
     */
    public String appendShareParams(String format, ShareType type) {
        //way 2 - 微信好友 3 - 新浪微博 6 - 朋友圈外链 7 - Q空间外链
        int way = 2;
        // Maps the type to the way code listed above. COPY, CONTACT and QQ_FRIENDS keep the
        // default 2.
        switch (type) {
            case WECHAT_FRIEND:
                way = 2;
                break;
            case WECHAT_MOMENTS:
                way = 6;
                break;
            case SINA_WEIBO:
                way = 3;
                break;
            case QZONE:
                way = 7;
                break;
        }
        // Without a logged-in contact there is no pid, so an empty string is returned and the
        // caller shares the bare URL.
        Contact currentContact = MoaApplication.getInstance2().getCurrentContact();
        if (currentContact == null)
            return "";
        long pId = currentContact.getServerId();
        String apphash = ApplicationUtils.getDid() + "";
        String tempStr = "did=%s&pid=%s&way=%s";
        tempStr = String.format(tempStr, apphash, pId + "", way + "");
        // The plain did=...&pid=...&way=... string is Base64-encoded with the URL-safe alphabet
        // and put into format, so ?value=%s& becomes ?value=<encoded>&. The NO_WRAP flag is not
        // set, so Android's encoder adds newlines, and the replace below strips them.
        tempStr = String.format(format, new String(Base64.encode(tempStr.getBytes(), Base64.URL_SAFE)));
        if (null != tempStr) {
            tempStr = tempStr.replace("\n", "");
        }
        return tempStr;

    }

    /**
     * Called on every tap, before the provider decides whether the dialog shares.
     */
    public static interface ShareListener {
        void onShare(ShareType shareType);
    }

    /**
     * Inputs to performShare. activity hosts the chat screen, the progress dialog and the platform
     * helpers; imageUrl is the thumbnail source; appendParams forces the tracking query onto url.
     */
    public static class ShareParams {
        public String imageUrl;
        public String title;
        public String url;
        public String summary;
        public boolean appendParams;
        public Activity activity;

        public ShareParams(Activity act) {
            activity = act;
        }
    }

    /**
     * One grid cell: the target it triggers, plus its label and icon resource ids.
     */
    public static class ShareItem {
        ShareType type;
        int labelRes;
        int iconRes;

        public ShareItem(ShareType type, int labelRes, int iconRes) {
            this.type = type;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * When isHandledByHost returns true, the host does the share itself and buildShareParams is
     * not called for that tap.
     */
    public static interface ShareDataProvider {
        ShareParams buildShareParams(ShareType shareType);

        boolean isHandledByHost(ShareType shareType);
    }


    public static enum ShareType {
        WECHAT_FRIEND, WECHAT_MOMENTS,
        SINA_WEIBO, QZONE,
        COPY, CONTACT,
        QQ_FRIENDS
    }

    /**
     * Binds shareItems to the grid and turns each cell click into a share.
     */
    class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            return shareItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            View rootView;
            ImageView iconView;
            TextView nameView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A new cell gets the layout for the current style, with its subviews cached in a
            // ViewHolder tag; recycled views reuse that holder.
            if (convertView == null) {
                if (isCompactStyle())
                    view = getLayoutInflater().inflate(R.layout.item_share_dialog_2, null);
                else
                    view = getLayoutInflater().inflate(R.layout.item_share_dialog, null);
                holder = new ViewHolder();
                holder.rootView = view;
                holder.iconView = (ImageView) view.findViewById(R.id.imgvi_icon);
                holder.nameView = (TextView) view.findViewById(R.id.txt_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            //绑定数据
            final ShareItem item = (ShareItem) getItem(position);
            holder.iconView.setImageResource(item.iconRes);
            holder.nameView.setText(item.labelRes);

            // The listener is reset on every bind, so a recycled view acts on the item it now
            // shows, not the one it was created for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareListener != null) {
                        shareListener.onShare(item.type);
                    }
                    // If the provider returns null params, performShare does nothing and the
                    // dialog stays open.
                    if (shareProvider != null && !shareProvider.isHandledByHost(item.type)) {
                        ShareParams params = shareProvider.buildShareParams(item.type);
                        performShare(item.type, params);
                    }
                }
            });
            return view;
        }
    }

}
