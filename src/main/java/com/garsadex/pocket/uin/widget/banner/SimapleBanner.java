/*
 * A RelativeLayout that shows one advert image with a close button, and inserts itself into a list
 * header slot, a ViewGroup or a RecyclerView header adapter. The static show methods create a
 * banner and bind the advert. They attach it only once its first attachment image arrives as a
 * non-null bitmap, so an advert without a loadable image never appears. Clicking the image reports
 * use and opens the advert URL; clicking close marks the advert closed locally and removes the
 * banner from whichever parents it was attached to. Each attach or detach also slides the
 * registered animated views by the banner's height.
 */
package com.garsadex.pocket.uin.widget.banner;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.advert.service.AdvertService;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.UriJumpHandler;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.ui.common.WebBrowserActivity;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.widget.AutoFitImageView;
import com.garsadex.pocket.uin.widget.recyleview.headfooter.HeaderFooterAdapter;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的图片banner
 */
public class SimapleBanner extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept from construction; onClick casts it to Activity for in-app jumps.
     */
    protected Context context;

    protected View contentView;

    AutoFitImageView background;

    ImageView closeButton;

    /**
     * Each of the three parent references is set only by its matching attach method and is never
     * cleared. Later close clicks or image failures therefore detach from every parent set so far.
     */
    FreeListView listView;

    ViewGroup groupParent;

    HeaderFooterAdapter recyclerParent;

    /**
     * Set by bindAdvert. While it is null, loadImage loads nothing and the close and image clicks
     * skip their advert-specific steps.
     */
    private Advert advert;

    /**
     * Right margin of the close button in pixels; 0 unless the layout attribute sets it.
     */
    private int rightMargin;

    /**
     * Configured in init to cache as PNG with no default or loading placeholder, so the image view
     * stays empty until a bitmap arrives.
     */
    private ImageWorker imageLoader;

    /**
     * Views that move down when the banner appears and back when it goes; addAnimatedViews
     * replaces them.
     */
    List<View> animatedViews = new ArrayList<>();

    /**
     * Flipped by slideAnimatedViews on each attach or detach, so the next slide goes the other way.
     */
    boolean hidden = false;

    public SimapleBanner(Context context) {
        super(context);
        init(context, null);
    }

    public SimapleBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(11)
    public SimapleBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 绑定广告数据
     */
    public void bindAdvert(Advert advert, Callback callback) {
        // Replaces the advert and starts loading its image. The callback is invoked only for a
        // non-null bitmap, and the show methods use it to attach.
        this.advert = advert;
        loadImage(callback);
    }

    /**
     * The order matters: defaults, then attributes, then inflation into this layout, then view
     * lookup, then the margin. applyMargin needs both rightMargin and closeButton set.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        imageLoader = new ImageWorker2(context).getImageFetcher();
        imageLoader.setCompressFormat(Bitmap.CompressFormat.PNG);
        imageLoader.setUseDefaultImages(false);
        imageLoader.setLoadingBitmap((Bitmap) null);

        initDefaults();
        readAttributes(attrs);
        contentView = LayoutInflater.from(context).inflate(R.layout.view_banner_simple, this);
        findViews();
        applyMargin();
    }

    protected void initDefaults() {
        getResources();
        rightMargin = 0;
    }

    protected void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.SimapleBanner);
            if (a != null) {
                // Index 0 of the SimapleBanner styleable is read as a pixel dimension, keeping the
                // default when it is absent.
                rightMargin = a.getDimensionPixelSize(0, rightMargin);
                a.recycle();
            }
        }
    }

    protected void findViews() {
        background = (AutoFitImageView) contentView.findViewById(R.id.iv_background);
        background.setFixMode(0);
        closeButton = (ImageView) contentView.findViewById(R.id.close);

        background.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    protected void loadImage(final Callback callback) {
        // Only the first attachment is used. With no advert, no attachments or a null attachValue,
        // nothing loads and the callback never fires.
        if (background != null && advert != null && CollectionUtils.isNotEmpty(advert.attachments)) {
            Attachment attach = advert.attachments.get(0);

            if (attach.attachValue != null) {
                // The attachment bytes are decoded with the platform default charset and parsed as
                // an IM picture-or-file record. Its string form is used as the image path.
                String path = ImJsonParser.ImPictureOrFile.parse(new String(attach.attachValue)).toString();
                PictureInfo info = PictureInfo.newImageLarge(path, true);
                info.isARGB8888 = true;
                imageLoader.displayImage(info, null, new ImageLoadCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        // The bitmap is set even when it is null; only a real bitmap triggers the
                        // attach callback.
                        background.setBitmap(bitmap);
                        if (bitmap != null) {
                            callback.deliver(null);
                        }
                    }

                    @Override
                    public void setImage(boolean success) {
                        // On failure the banner is removed from any parent it holds. During the
                        // first load no parent is set yet, so a failed first load just leaves the
                        // banner unattached.
                        if (!success) {
                            if (listView != null) {
                                detachFromList(listView);
                            }
                            if (groupParent != null) {
                                detachFromGroup(groupParent);
                            }
                            if(recyclerParent != null){
                                detachFromRecycler(recyclerParent);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * A null or empty list leaves the current views in place; any other list replaces them.
     */
    public void addAnimatedViews(List<View> views) {
        if (CollectionUtils.isNotEmpty(views)) {
            this.animatedViews.clear();
            this.animatedViews.addAll(views);
        }
    }

    protected void applyMargin() {
        // If the close button has no layout params, a 20 by 20 pixel one is created before the
        // margin is set.
        LayoutParams lp = (LayoutParams) closeButton.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(20, 20);
        }
        lp.rightMargin = rightMargin;
        closeButton.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // 隐藏
                if (advert != null) {
                    // The close is recorded locally. Success is ignored, failure is only logged,
                    // and the banner is removed below either way.
                    AdvertService.closeAdvertLocal(advert.id, new ResultCallback<Integer>() {

                        @Override
                        public void onSuccess(Integer res, List<Integer> otherSuccess) {
                        }

                        @Override
                        public void onError(int errCode) {
                            AppLogger.error("SimapleBanner", "closeAdvertLocal onFail() errorCode =" + errCode);
                        }
                    });

                }
                if (listView != null) {
                    detachFromList(listView);
                }
                if (groupParent != null) {
                    detachFromGroup(groupParent);
                }
                if(recyclerParent != null){
                    detachFromRecycler(recyclerParent);
                }
                break;
            case R.id.iv_background:
                // 跳转
                if (advert != null) {
                    if (NetChangeReciver.isNetworkAvailable()) {
                        // Use is reported only when the network is available, labelled with the
                        // type name looked up from the advert's appID.
                        new OprtProto().reportWebpageUse(AdvertBanner.AdvertTypes.getAdvertTypeName(context, advert.appID));
                    }

                    String url = advert.url;
                    // An empty URL means the click does nothing beyond the report.
                    if (TextUtils.isEmpty(url)) {
                        // do nothing
                    } else {
                        Uri uri = Uri.parse(url);
                        if (uri == null) {
                            // do nothing.
                        } else {
                            String scheme = uri.getScheme();
                            // URLs with the app's custom scheme, matched ignoring case, go to the
                            // module parsed from the URI, which needs context to be an Activity.
                            // Any other URL opens in the in-app browser, passed as extra_url.
                            if (scheme != null && scheme.equalsIgnoreCase("sangforpocket")) {
                                String module = UriJumpHandler.parseModule(uri);
                                UriJumpHandler.jumpTo((Activity)context, module);
                            } else {
                                Intent i = new Intent(context, WebBrowserActivity.class);
                                i.putExtra("extra_url", url);
                                context.startActivity(i);
                            }
                        }
                    }
                }
                break;
        }

    }

    /**
     * 依附到List上
     */
    public void attachToList(final FreeListView listView, final BaseAdapter adapter, int position) {
        // A null list does nothing. Otherwise the banner is inserted as a header at position, and
        // the animated views slide.
        if (listView != null) {
            this.listView = listView;
            this.listView.insertHeader(this, position);
            slideAnimatedViews();
        }
    }

    /**
     * Removes the header and slides the views back. A repeated detach flips the slide direction
     * again.
     */
    public void detachFromList(FreeListView listView) {
        if (listView != null) {
            listView.removeHeader(this);
            slideAnimatedViews();
        }
    }

    /**
     * 显示列表广告位
     */
    public static void showInList(final Context context, final FreeListView listView, final BaseAdapter adapter, Advert advert, List<View> animatedViews,
            final int position) {
        // Builds a banner whose attach waits for the image. animatedViews may be null, in which
        // case no views are added.
        final SimapleBanner banner = new SimapleBanner(context);

        banner.bindAdvert(advert, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                banner.attachToList(listView, adapter, position);
            }

        });

        banner.addAnimatedViews(animatedViews);
    }

    public void attachToGroup(ViewGroup group) {
        if (group != null) {
            this.groupParent = group;
            // Index 0 makes the banner the group's first child.
            this.groupParent.addView(this, 0);
            slideAnimatedViews();
        }
    }

    public void detachFromGroup(ViewGroup group) {
        if (group != null) {
            group.removeView(this);
            slideAnimatedViews();
        }
    }

    public static void showInGroup(final Context context, final ViewGroup group, Advert advert, List<View> animatedViews) {
        final SimapleBanner banner = new SimapleBanner(context);

        banner.bindAdvert(advert, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                banner.attachToGroup(group);
            }

        });

        banner.addAnimatedViews(animatedViews);
    }

    public static void showInRecycler(final Context context, final RecyclerView recyclerView, final HeaderFooterAdapter adapter, Advert advert, List<View> animatedViews){
        // Same pattern as showInList, attaching as a RecyclerView adapter header once the bitmap
        // arrives.
        final SimapleBanner banner = new SimapleBanner(context);

        banner.bindAdvert(advert, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                banner.attachToRecycler(recyclerView, adapter);
            }
        });

        banner.addAnimatedViews(animatedViews);

    }

    public void attachToRecycler(RecyclerView recyclerView, HeaderFooterAdapter adapter) {
        // Only the adapter is needed for attaching; a null adapter means no attach and no slide.
        if (adapter != null) {
            this.recyclerParent = adapter;
            this.recyclerParent.addHeader(this);
            slideAnimatedViews();
        }
    }

    public void detachFromRecycler(HeaderFooterAdapter adapter) {
        if (adapter != null) {
            adapter.removeHeader(this);
            slideAnimatedViews();
        }
    }


    /**
     * The first call after construction moves each view down by the banner's measured height, and
     * the next call moves it back. The direction flag flips even when there are no views, so it
     * stays in step with the number of attach and detach calls. With a 120-pixel banner, attach
     * animates translationY from 0 to 120, and detach animates it from 120 to 0.
     */
    private void slideAnimatedViews() {
        if (CollectionUtils.isNotEmpty(animatedViews)) {

            float distance = this.getMeasuredHeight();
            if (!hidden) {
                for (View view : animatedViews) {
                    translateDown(view, distance);
                }
            } else {
                for (View view : animatedViews) {
                    translateUp(view, distance);
                }
            }
        }
        hidden = !hidden;
    }

    private void translateDown(View view, final float distance) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY", 0, distance);
        // A 10 ms duration makes the shift effectively immediate.
        translation.setDuration(10);
        translation.start();
    }

    private void translateUp(View view, final float distance) {
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY", distance, 0);
        translation.setDuration(10);
        translation.start();
    }
}
