/*
 * Offers one product for sharing to an IM contact, a WeChat friend, QQ or the clipboard. A contact
 * share sends the product id and title as an IM message straight away. Every other target first
 * fetches the product's share info in the background, stores its share URL in the params and then
 * hands off to onShareTypeSelected. That method adds share parameters to the URL where needed,
 * calls the WeChat or QQ helper or copies to the clipboard, and closes the dialog. WeChat and QQ
 * shares attach a thumbnail and report the use with the current contact's job number.
 */
package com.garsadex.pocket.crm_product.wedgit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_product.pojo.CrmProductInfo;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.share.ShareDialog;
import com.garsadex.pocket.share.QQShareUtils;
import com.garsadex.pocket.share.WeChatShareUtils;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CrmProductShareDialog extends ShareDialog {

    private long productId;

    /**
     * 要分享的产品ID
     */
    public CrmProductShareDialog(Context context, int theme, long productId) {
        super(context, theme);
        // The id is sent in contact messages and used to fetch the share URL for the other
        // targets.
        this.productId = productId;
    }

    @Override
    protected void initShareItems() {
        // The four targets, in display order, come from setupAdapter.
        shareItems = new ArrayList<>(setupAdapter());
    }

    @Override
    public void performShare(ShareDialog.ShareType type, ShareParams params) {
        // Null params end the share with nothing done and the dialog left open.
        if (params == null) {
            return;
        }
        // Sharing to a contact needs only the id and title, so no share URL is fetched.
        if (type == ShareType.CONTACT) {
            sendToIm(params.activity, productId, params.title);
        } else {
            loadProductAndShare(type, params);
        }
    }

    private List<ShareItem> setupAdapter() {
        List<ShareDialog.ShareItem> itemList = new ArrayList<>();
        itemList.add(new ShareItem(ShareType.CONTACT, R.string.share_to_contact, R.drawable.mine__share_contact));
        itemList.add(new ShareItem(ShareType.WECHAT_FRIEND, R.string.share_wechat_friend, R.drawable.wechat_recommend));
        itemList.add(new ShareItem(ShareType.QQ_FRIENDS, R.string.qq_recommend_friends, R.drawable.qq_recommend));
        itemList.add(new ShareItem(ShareType.COPY, R.string.share_copy, R.drawable.mine__share_copylink));
        return itemList;
    }

    /**
     * Expects params.url to be set, which loadProductAndShare does before calling here; the dialog
     * is dismissed after any target.
     */
    public void onShareTypeSelected(ShareDialog.ShareType type, ShareParams params) {
        String url = buildShareUrl(type, params);
        switch (type) {
            case WECHAT_FRIEND:
                shareToWechat(params, url, params.title);
                break;
            case QQ_FRIENDS:
                shareToQq(params, url, params.title);
                break;
            case COPY:
                // The clipboard gets params.url as it is, not the URL returned by buildShareUrl;
                // the toast requires the activity to be a BaseFragmentActivity.
                ClipboardUtils.copy(params.url);
                ((BaseFragmentActivity) params.activity).showCenterLongToastById(R.string.copyed);
                break;
            default:
                break;
        }
        if (isShowing()) {
            dismiss();
        }
    }

    @NonNull
    private String buildShareUrl(ShareType type, ShareParams params) {
        String shareUrl = params.url;
        if (params.appendParams) {
            shareUrl += (shareUrl.indexOf("?") == -1 ? appendShareParams("?value=%s&", type) : appendShareParams("&value=%s&", type));
        } else {
            if (shareUrl.matches(".*pocket-share\\.example.*")) {
                shareUrl += (shareUrl.indexOf("?") == -1 ? appendShareParams("?value=%s&", type) : appendShareParams("&value=%s&", type));
            }
        }
        return shareUrl;
    }

    /**
     * Shows a progress dialog, then a new thread posts the real work back to the UI thread, where
     * the progress is dismissed and the share is made. The try covers only this setup; anything
     * thrown inside the posted runnable is outside it.
     */
    private void shareToQq(final ShareParams params, final String url, final String title) {
        try {
            ProgressDialogUtils.createProgress(params.activity, R.string.handling);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    params.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.dismissProgress();
                            QQShareUtils qqShareUtils = new QQShareUtils(params.activity);
                            Bitmap bmp = null;
                            if (!TextUtils.isEmpty(params.imageUrl)) {
                                // Uses the cached thumbnail for imageUrl; with no image URL a
                                // placeholder drawable is decoded instead.
                                bmp = decodeCenterCrop(ImageWorker.getThumbFileByKey(params.imageUrl));
                            } else {
                                bmp = FragmentUtils.decodeResource(getShareResources(), R.drawable.public_icon_no_image);
                            }
                            qqShareUtils.shareToQQ(title, params.summary, url, bmp);
                            // Reports the use with an empty job number when there is no current
                            // contact.
                            new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_qq),
                                    MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "",
                                    url);
                        }
                    });
                }
            });
            t.start();
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Same flow as shareToQq, but for a WeChat friend; an Exception during setup shows a failure
     * toast.
     */
    private void shareToWechat(final ShareParams params, final String url, final String title) {
        try {
            ProgressDialogUtils.createProgress(params.activity, R.string.handling);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    params.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogUtils.dismissProgress();
                            Bitmap bmp = null;
                            if (!TextUtils.isEmpty(params.imageUrl)) {
                                bmp = decodeCenterCrop(ImageWorker.getThumbFileByKey(params.imageUrl));
                            } else {
                                bmp = FragmentUtils.decodeResource(getShareResources(), R.drawable.public_icon_no_image);
                            }
                            WeChatShareUtils.create(params.activity).shareWebpageWithDescription(title, params.summary, url, 0, bmp);
                            new OprtProto().reportWebpageUseInfo(MoaApplication.getInstance2().getString(R.string.call_wechat_friend),
                                    MoaApplication.getInstance2().getCurrentContact() != null ? MoaApplication.getInstance2().getCurrentContact().getJobNumber() : "",
                                    url);
                        }
                    });
                }
            });
            t.start();
        } catch (Exception e) {
            Toast.makeText(params.activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
        } catch (Error e) {
        }
    }

    /**
     * Wraps the product id and title in a single IM product message and opens the screen that
     * forwards it to a recent chat.
     */
    private void sendToIm(Activity act, long pid, String title) {
        ImJsonParser.ImCrmProduct product = new ImJsonParser.ImCrmProduct();
        product.pSid = pid;
        product.content = title;
        IMBaseChatMessage message = ImMessageBuilder.buildCrmProductMessage(product);
        ArrayList<IMBaseChatMessage> chatMessages = new ArrayList<IMBaseChatMessage>();
        chatMessages.add(message);
        // 将消息转发至最近聊天页面
        AppRouter.ChatIntents.startTransformChat(act, chatMessages);

        if (isShowing()) {
            dismiss();
        }
    }

    private void loadProductAndShare(final ShareType type, final ShareParams params) {
        // The activity must be a BaseFragmentActivity, as its progress and toast methods are used
        // below.
        final BaseFragmentActivity activity = (BaseFragmentActivity) params.activity;
        new BackgroundTask2<Void, Void, Callback.CallbackInfo<CrmProductInfo>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                activity.showProgressMessage(getShareResources().getString(R.string.sharing));
            }

            @Override
            protected Callback.CallbackInfo<CrmProductInfo> doInBackground(Void... voids) {
                // Runs off the UI thread, fetching the product's share info with the device id.
                return CrmProductLineCache.getShareInfo(productId, ApplicationUtils.getDid());
            }

            @Override
            protected void onPostExecute(Callback.CallbackInfo<CrmProductInfo> callBack) {
                super.onPostExecute(callBack);
                // Called before the result is checked, so it runs on success and on failure.
                activity.onRefresh();

                if (!callBack.error) {
                    CrmProductInfo info = callBack.data;
                    // With no info or an empty share URL nothing is shared and no message is
                    // shown.
                    if (info != null && !TextUtils.isEmpty(info.shareUrl)) {
                        params.url = info.shareUrl;
                        onShareTypeSelected(type, params);
                    }
                } else {
                    activity.showCenterToast(getShareResources().getString(R.string.share_failed));
                }
            }

        }.execute();
    }
}
