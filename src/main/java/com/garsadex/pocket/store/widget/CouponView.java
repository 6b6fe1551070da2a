/*
 * Draws a coupon ticket into an offscreen bitmap and then copies that bitmap onto the view. The
 * steps are: fill a rounded body, punch semicircular notches into both sides with DST_OUT, and
 * recolour the bottom band with SRC_IN so only the remaining body pixels change. It then draws a
 * row of circles along the band's top edge, the name on the left and the amount on the right of
 * the upper band, and the expiry text in the band. The text setters and setValid invalidate so the
 * next draw picks them up. setType only stores the type, which setNum reads later.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.uin.widget.DiyView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

public class CouponView extends DiyView {

    private PorterDuffXfermode dstOutXfermode;
    private PorterDuffXfermode srcInXfermode;

    private Paint paint;
    /**
     * The blend modes combine with pixels already in this bitmap, so the notches and the band
     * recolouring affect only the coupon drawing.
     */
    private Canvas canvas;
    private Bitmap bitmap;

    private int roundRectRadius;// 圆角矩形半径
    private int validBodyColor;// 中间部分圆角矩形背景颜色
    private int validBottomColor;// 底部背景颜色
    private int invalidBodyColor;
    private int invalidBottomColor;
    private int circleYFromTop;// 圆到顶部的距离
    private int circleRadius;// 圆角矩形凹形部分半径
    private int circleCenterOffset;// 圆的圆心距离paddingleft的距离
    private int toothPartHeight;// 锯齿高度
    private int toothRadius;// 锯齿半径
    private int toothSpace;// 锯齿间距
    private int nameTextSize;
    private int numTextSize;
    private int timeTextSize;
    private int textPadding;
    private int textColor;

    /**
     * These defaults are what gets drawn until the setters are called.
     */
    private String name = "代金券";
    private String expiredTime = "有效期至2016-9-30";
    private String numText = "8元";

    /**
     * Defaults to 0. setNum produces an empty amount for any type other than 1 or 2, so setType
     * has to be called before setNum.
     */
    private int type;//1为折扣，2为代金券
    private boolean valid = true;

    public CouponView(Context context) {
        super(context);
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CouponView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        paint = new Paint();
        paint.setAntiAlias(true);
        dstOutXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        Resources res = getResources();
        roundRectRadius = res.getDimensionPixelSize(R.dimen.coupon_round_rect_radius);
        validBodyColor = res.getColor(R.color.coupon_view_valid_body_color);
        validBottomColor = res.getColor(R.color.coupon_view_valid_bottom_color);
        invalidBodyColor = res.getColor(R.color.coupon_view_invalid_body_color);
        invalidBottomColor = res.getColor(R.color.coupon_view_invalid_bottom_color);
        circleYFromTop = res.getDimensionPixelSize(R.dimen.coupon_view_circle_y_from_top);
        circleRadius = res.getDimensionPixelSize(R.dimen.coupon_view_circle_radius);
        circleCenterOffset = res.getDimensionPixelSize(R.dimen.coupon_view_circle_center_offset);
        toothPartHeight = res.getDimensionPixelSize(R.dimen.coupon_view_tooth_part_height);
        toothRadius = res.getDimensionPixelSize(R.dimen.coupon_view_tooth_radius);
        toothSpace = res.getDimensionPixelSize(R.dimen.coupon_view_tooth_space);
        nameTextSize = res.getDimensionPixelSize(R.dimen.coupon_view_name_text_size);
        numTextSize = res.getDimensionPixelSize(R.dimen.coupon_view_num_text_size);
        timeTextSize = res.getDimensionPixelSize(R.dimen.coupon_view_time_text_size);
        textPadding = res.getDimensionPixelSize(R.dimen.coupon_view_text_padding);
        textColor = res.getColor(R.color.coupon_view_text_color);
    }

    public void setExpiredTimeStr(String expiredTime) {
        this.expiredTime = expiredTime;
        invalidate();
    }

    public void setExpiredTime(long expiredTime){
        // Formats the timestamp with the pattern yyyy-M-d in TimeUtils' time zone and inserts the
        // result into coupon_is_valid_until_xx.
        this.expiredTime = getContext().getString(R.string.coupon_is_valid_until_xx, TimeUtils.formatTime(expiredTime, "yyyy-M-d", TimeUtils.getTimeZone()));
        invalidate();
    }

    public void setName(String name) {
        this.name = name;
        invalidate();
    }

    public void setType(int type){
        // Neither reformats numText nor invalidates; the new type only takes effect on the next
        // setNum call.
        this.type=type;
    }

    public void setNum(int num) {
        String info = "";
        // For type 1, num is scaled by 10 with one fraction digit, e.g. 85 gives 8.5. For type 2,
        // num is scaled by 100 with two digits, e.g. 800 gives 8.00. Each result is inserted into
        // its own format string.
        if(type==1){
            info= context.getString(R.string.s_percents_off,MoneyFormatter.format(num / 10.0,1));// 折扣显示折扣
        }else if(type==2){
            info = context.getString(R.string.n_s_yuan,MoneyFormatter.format(num / 100.0,2));
        }
        numText = info;
        invalidate();
    }

    public void setValid(boolean valid) {
        this.valid = valid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Creates the bitmap here only if onSizeChanged has not. Bitmap.createBitmap throws when
        // the measured width or height is 0.
        if (canvas == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        int bodyColor, bottomColor;
        if (valid) {
            bodyColor = validBodyColor;
            bottomColor = validBottomColor;
        } else {
            bodyColor = invalidBodyColor;
            bottomColor = invalidBottomColor;
        }

        // 使画笔使用圆角矩形填充
        paint.setColor(bodyColor);
        // The body fills the area inside the padding. Text positions further down use textPadding
        // from the view edges instead.
        RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        canvas.drawRoundRect(rectF, roundRectRadius, roundRectRadius, paint);

        // 使画笔使用dstOut图像混合模式，用于画空心圆弧
        paint.setXfermode(dstOutXfermode);
        // 画圆弧
        canvas.drawCircle(getPaddingLeft() - circleCenterOffset, getPaddingTop() + circleYFromTop + circleRadius, circleRadius, paint);
        // Each circle's centre sits circleCenterOffset outside a side edge, at y = paddingTop +
        // circleYFromTop + circleRadius. For example, paddingTop 0, circleYFromTop 20 and
        // circleRadius 10 give y 30, with the circle's top 20px below the body top. Only the part
        // of each circle that overlaps the body is removed.
        canvas.drawCircle(width - getPaddingRight() + circleCenterOffset, getPaddingTop() + circleYFromTop + circleRadius, circleRadius, paint);

        // 使用画笔使用srcIn图像混合模式，用于画需要填充色的矩形
        paint.setXfermode(srcInXfermode);
        paint.setColor(bottomColor);
        // Under SRC_IN, bottomColor replaces the colour only where body pixels remain, so the band
        // keeps the rounded bottom corners. The band spans the last toothPartHeight pixels above
        // the bottom padding.
        canvas.drawRect(new Rect(getPaddingLeft(), height - getPaddingBottom() - toothPartHeight, width - getPaddingRight(), height - getPaddingBottom()), paint);

        // 去掉图像混合模式
        paint.setXfermode(null);

        // Each circle is centred on the band's top edge and still uses bottomColor, so it bulges
        // up into the body. With zero left padding, toothSpace 4 and toothRadius 3, the centres
        // fall at 7, 17, 27 and so on. The loop stops once the start reaches the right edge, so
        // the last circle can extend past it.
        int toothStartX = getPaddingLeft() + toothSpace;
        int toothStartY = height - getPaddingBottom() - toothPartHeight;
        while (toothStartX < width - getPaddingRight()) {
            canvas.drawCircle(toothStartX + toothRadius, toothStartY, toothRadius, paint);
            toothStartX += 2 * toothRadius + toothSpace;
        }

        // Height of the upper text band, used to centre its text on the vertical axis.
        int textPartHeight = height - toothPartHeight;
        float baseLine;
        Paint.FontMetrics fontMetrics;

        paint.setColor(textColor);

        // 文字，代金券名称
        if (name != null) {
            paint.setTextSize(nameTextSize);
            fontMetrics = paint.getFontMetrics();
            // ascent is negative, so (H - ascent - descent) / 2 centres the glyphs vertically in a
            // band of height H. For example, H 100, ascent -30 and descent 8 give a baseline of
            // 61.
            baseLine = (textPartHeight - fontMetrics.ascent - fontMetrics.descent) / 2.0F;
            canvas.drawText(name, 0, name.length(), textPadding, baseLine, paint);
        }

        // 文字，代金券面额
        if (numText != null) {
            paint.setTextSize(numTextSize);
            fontMetrics = paint.getFontMetrics();
            baseLine = (textPartHeight - fontMetrics.ascent - fontMetrics.descent) / 2.0F;
            float numWidth = paint.measureText(numText);
            // Right-aligns the amount: it ends textPadding from the right edge, using the measured
            // width rounded up.
            canvas.drawText(numText, 0, numText.length(), width - textPadding - (int) Math.ceil(numWidth), baseLine, paint);
        }

        // 文字，代金券有效期
        if (expiredTime != null) {
            paint.setTextSize(timeTextSize);
            fontMetrics = paint.getFontMetrics();
            // Uses the same centring inside the bottom band, then shifts it down by
            // textPartHeight.
            baseLine = (toothPartHeight - fontMetrics.ascent - fontMetrics.descent) / 2.0F + textPartHeight;
            canvas.drawText(expiredTime, 0, expiredTime.length(), textPadding, baseLine, paint);
        }

        c.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A size of zero skips this step and keeps the previous bitmap.
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }
}
