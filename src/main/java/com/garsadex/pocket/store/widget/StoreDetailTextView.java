/*
 * Compound row that inflates an icon, title, detail text, auto-fitting price and buy button into
 * itself and optionally styles them from sixteen StoreDetail attributes. The icon loads from a
 * StoreAttachment through a per-view image worker, with colored placeholders for loading and for a
 * null result. Buy-button clicks go to the OnViewClickCallback set by the caller. A profession
 * switch can replace the price area, and its checked state and click listener are reached through
 * wrapper methods.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.bitmapfun.ImageLoadCallback;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.uin.widget.TextCheckNormalForm;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

/**
 * 选择服务时候的控件
 */
public class StoreDetailTextView extends LinearLayout implements  View.OnClickListener {

    /**
     * Fetcher taken from a fresh ImageWorker2 for each view and set up for PNG with no default
     * images.
     */
    protected ImageWorker imageWorker;
    private ImageView storeIcon;
    private TextView storeTxt;
    private TextView storeDetail;
    private AutofitTextView storePriceValue;
    private Button buyButton;
    /**
     * May be null; onClick checks it before forwarding.
     */
    private OnViewClickCallback clickListener;

    private TextCheckNormalForm professionOnOff;

    /**
     * Inflates the layout and sets up the image loader; no XML attributes are applied.
     */
    public StoreDetailTextView(Context context) {
        super(context, null);
        initViews(context);
        initImageWorker(context);
    }

    public StoreDetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run before applyStyleAttributes, which writes into the inflated child
        // views.
        initViews(context);
        applyStyleAttributes(context, attrs);
        initImageWorker(context);
    }

    /**
     * The loading bitmap is cleared here; setStoreIcon sets its own colored placeholder before
     * each load.
     */
    private void initImageWorker(Context context) {
        imageWorker = new ImageWorker2(context).imageFetcher;
        imageWorker.setCompressFormat(Bitmap.CompressFormat.PNG);
        imageWorker.setUseDefaultImages(false);
        imageWorker.setLoadingBitmap((Bitmap) null);
    }

    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this LinearLayout and returns it, so
        // the lookups search this view.
        View root = inflater.inflate(R.layout.store_detail_text_view, this);

        storeIcon = (ImageView) root.findViewById(R.id.store_icon);
        storeTxt = (TextView) root.findViewById(R.id.store_txt);
        storeDetail = (TextView) root.findViewById(R.id.store_detail);
        storePriceValue = (AutofitTextView)root.findViewById(R.id.store_price_value);
        buyButton = (Button) root.findViewById(R.id.store_price_buy);

        professionOnOff = (TextCheckNormalForm) root.findViewById(R.id.profession_item); // 行业应用开关
        buyButton.setOnClickListener(this);
    }

    /**
     * Attributes come in four groups of four (color, size, text, visible): title 0–3, detail 4–7,
     * price 8–11, button 12–15. A missing color falls back to form_right_side_normal, visibility
     * defaults to shown, and a missing text yields null.
     */
    private void applyStyleAttributes(Context ctx, AttributeSet attrs) {
        if (attrs != null) {
            try {
                int defaultTextColor = ctx.getResources().getColor(R.color.form_right_side_normal);
                final TypedArray typedArray = ctx.obtainStyledAttributes(attrs, Styleables.Styleable.StoreDetail);
                storeTxt.setTextColor(typedArray.getColor(0, defaultTextColor));
                // getDimensionPixelSize returns pixels, so sizes are applied in px; the fallbacks
                // are given in sp and converted to px.
                storeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(1, spToPx(ctx, 17)));
                storeTxt.setText(typedArray.getText(2));
                storeTxt.setVisibility(typedArray.getBoolean(3, true) ? VISIBLE : GONE);

                storeDetail.setTextColor(typedArray.getColor(4, defaultTextColor));
                storeDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(5, spToPx(ctx, 14)));
                storeDetail.setText(typedArray.getText(6));
                storeDetail.setVisibility(typedArray.getBoolean(7, true) ? VISIBLE : GONE);

                storePriceValue.setTextColor(typedArray.getColor(8, defaultTextColor));
                storePriceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(9, spToPx(ctx, 17)));
                storePriceValue.setText(typedArray.getText(10));
                storePriceValue.setVisibility(typedArray.getBoolean(11, true) ? VISIBLE : GONE);

                buyButton.setTextColor(typedArray.getColor(12, defaultTextColor));
                buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(13, spToPx(ctx, 16)));
                buyButton.setText(typedArray.getText(14));
                buyButton.setVisibility(typedArray.getBoolean(15, true) ? VISIBLE : GONE);

                typedArray.recycle();
            } catch (Exception e) {
                // Any failure is logged and stops the remaining attributes from being applied.
                AppLogger.error("store_custom", e.toString());
            }
        }
    }

    /**
     * Converts with the scaled density and truncates, e.g. 17sp at scaledDensity 2.75 is 46.75px,
     * applied as 46.
     */
    private static int spToPx(Context ctx, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.getResources().getDisplayMetrics());
    }

    public void setStoreIcon(int resId) {
        storeIcon.setImageResource(resId);
    }

    /**
     * Does nothing for a null attachment. Otherwise it builds a small, non-circular ARGB_8888
     * request from the attachment's URL, and shows a square placeholder store_list_icon_width
     * pixels wide in the default head color while loading.
     */
    public void setStoreIcon(StoreAttachment storeAttachment) {
        if (storeAttachment != null) {
            String url = StoreAttachment.toImPictureOrFile(storeAttachment).toString();
            PictureInfo info = PictureInfo.newImageSmall(url, false);
            imageWorker.setUseDefaultImages(false);
            int defaultHeadColor = getResources().getColor(R.color.store_default_head_color);
            int h = getResources().getDimensionPixelSize(R.dimen.store_list_icon_width);
            Bitmap loadingImages = BitmapUtils.getColorBitmap(h, h, defaultHeadColor, false);
            imageWorker.setLoadingBitmap(loadingImages);
            info.circle = false;

            info.isARGB8888 = true;
            imageWorker.displayImage(info, storeIcon, new ImageLoadCallback() {
                @Override
                public void setImage(boolean result) {

                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // On a null bitmap the icon is replaced by a 49dp square in #EEEEEE.
                    if (bitmap == null) {
                        // post queues the change on the view's UI thread, whichever thread
                        // delivers the callback.
                        storeIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                // Both exceptions and errors such as OutOfMemoryError are
                                // swallowed, leaving the current image in place.
                                try {
                                    int w = (int) DensityUtils.dpToPx(storeIcon.getResources(), 49);
                                    int h = w;
                                    Bitmap bmp = BitmapUtils.getColorBitmap(w, h, Color.parseColor("#EEEEEE"), true);
                                    storeIcon.setImageBitmap(bmp);
                                } catch (Exception ignored) {
                                } catch (Error error) {
                                }

                            }
                        });
                    }
                }
            });

        }

    }

    public void setStoreTxt(String txt) {
        // Null and empty input both become an empty string.
        storeTxt.setText(TextUtils.isEmpty(txt) ? "" : txt);
    }

    public void setStoreDetail(String txt) {
        storeDetail.setText(TextUtils.isEmpty(txt) ? "" : txt);
    }

    /**
     * If the price wraps past one line, the view is switched to single-line mode, and no method
     * here switches it back.
     */
    public void setStorePriceValue(String txt) {
        storePriceValue.setText(TextUtils.isEmpty(txt) ? "" : txt);
        int lineCount = storePriceValue.getLineCount();
        if (lineCount > 1) {
            storePriceValue.setSingleLine(true);
        }
    }

    public void setBuyButton(boolean enable) {
        buyButton.setEnabled(enable);
    }

    public void setClickListener(OnViewClickCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both views are null-checked, so nothing happens when the layout lacks them.
     */
    public void hidePriceLayout() {
        View priceLayout = findViewById(R.id.store_price);
        View dottedLineView = findViewById(R.id.store_period_line);
        if (priceLayout != null) {
            priceLayout.setVisibility(GONE);
        }
        if (dottedLineView != null) {
            dottedLineView.setVisibility(GONE);
        }
    }

    public TextCheckNormalForm getProfessionOnOff() {
        return professionOnOff;
    }

    public boolean getProfessionOnOffStatus() {
        return professionOnOff.isChecked();
    }

    public void setProfessionOnOffStatus(boolean isOn) {
        professionOnOff.setChecked(isOn);
    }

    public void setProfessionOnOffClickListener(View.OnClickListener clickListener) {
        professionOnOff.setOnCheckClickListener(clickListener);
    }

    /**
     * The switch takes the place of the price area, which is hidden first; hideProfessionOnOff
     * does not bring the price back.
     */
    public void showProfessionOnOff() {
        hidePriceLayout();
        if (professionOnOff != null) {
            professionOnOff.setVisibility(VISIBLE);
        }
    }

    public void hideProfessionOnOff() {
        if (professionOnOff != null) {
            professionOnOff.setVisibility(GONE);
        }
    }

    /**
     * Only the buy button registers this listener, so v is that button.
     */
    @Override
    public void onClick(View v) {
        if(clickListener != null){
            clickListener.onClick(v);
        }
    }
}
