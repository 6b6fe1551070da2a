/*
 * Abstract activity for cropping an image against a centred 9:16 frame. The scalable image
 * (scaleimage) sits behind a frame view (catchimage) and a RectMaskView whose hollow is set to
 * match the frame. loadBitmap sizes the frame and mask once layout is measured and records
 * leftOffset. applyDrag and applyZoom then combine leftOffset with the frame's width, top and a 2
 * px margin so the image keeps covering the frame. setCenter and fitImage override
 * BaseImageCatchActivity hooks for the start position and a cover scale, and subclasses supply
 * onConfirmClicked and may change the layout through getLayoutResId.
 */
package com.garsadex.pocket.uin.common;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.RectMaskView;
import com.garsadex.procuratorate.R;

/**
 * 基类，仅包含矩形框图片剪裁<br>
 * <p>
 * 麻烦子类实现的函数：onConfirmClicked<br>
 */
public abstract class CommonImageCatchActivity extends BaseImageCatchActivity implements View.OnClickListener {
    private ImageView catchImageView;
    private ImageView scaleImageView;
    private View placeHolderTop;
    private View placeHolderBottom;
    private TextView backView;
    private TextView confirmView;
    private RectMaskView maskView;

    // 左偏移值，主要是因为我们矩形是居中显示的
    private int leftOffset;
    private final int ratioWidth = 9;
    private final int ratioHeight = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, which Android enforces by
        // throwing.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutResId());
        initNothing();
        loadBitmap();
        initDisplayMetrics();
        super.onCreate(savedInstanceState);
    }

    protected void initNothing() {
        // init
        scaleImageView = (ImageView) findViewById(R.id.scaleimage);
        catchImageView = (ImageView) findViewById(R.id.catchimage);
        placeHolderTop = findViewById(R.id.place_holder_top);
        placeHolderBottom = findViewById(R.id.place_holder_bottom);
        backView = (TextView) findViewById(R.id.image_back);
        confirmView = (TextView) findViewById(R.id.image_confirm);
        maskView = (RectMaskView) findViewById(R.id.rmv);
    }

    protected void initDisplayMetrics() {
        // click
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    protected void loadBitmap() {
        // Runs before the first draw, when catchImageView already has a measured height; the
        // listener removes itself first so it acts only once.
        catchImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                catchImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) catchImageView.getLayoutParams();
                if (p != null) {
                    int height = catchImageView.getHeight(); // 16/9
                    // Frame width for a 9:16 ratio from the measured height. Example: height 1600
                    // gives 900, so on a 1080 px wide screen each side margin is 90, the hollow
                    // starts at 90/1080 ≈ 0.083 and spans 1 − 2 × 0.083 ≈ 0.833 of the width.
                    int baseWidth = Math.round(height * ratioWidth / (float) ratioHeight);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    if (metrics != null) {
                        if (baseWidth < metrics.widthPixels) {
                            int sideMargin = (metrics.widthPixels - baseWidth) / 2;
                            p.rightMargin = p.leftMargin = sideMargin;
                            CommonImageCatchActivity.this.leftOffset = sideMargin;
                            catchImageView.setLayoutParams(p);
                            float left = sideMargin * 1.0f / metrics.widthPixels;
                            maskView.setHollowRelativeLeft(left);
                            maskView.setHollowRelativeWidth(1 - left * 2);
                        } else {
                            // The screen is too narrow for a 9:16 frame at this height, so the
                            // frame spans the full width and its height is set through layout
                            // weights instead.
                            int sw = metrics.widthPixels;
                            p.leftMargin = p.rightMargin = 0;
                            // sh is the frame height divided by catch_frame_height_weight / 100;
                            // catchHeight is the 9:16 height for the screen width, e.g. 720 px
                            // wide gives 1280.
                            int sh = (int) (height / (getResources().getInteger(
                                    R.integer.catch_frame_height_weight) / 100.0f));
                            int catchHeight = (int) (sw / (float) ratioWidth * ratioHeight);
                            View placeTopView = findViewById(R.id.place_holder_top);
                            LinearLayout.LayoutParams st = (LinearLayout.LayoutParams) placeTopView
                                    .getLayoutParams();
                            View placeHolderView = findViewById(R.id.place_holder_bottom);
                            LinearLayout.LayoutParams sb = (LinearLayout.LayoutParams) placeHolderView
                                    .getLayoutParams();
                            // When the 9:16 height does not fit within sh, both placeholders
                            // collapse and the hollow covers the whole mask.
                            if (catchHeight >= sh) {
                                if (st != null) {
                                    st.weight = 0;
                                    placeTopView.setLayoutParams(st);
                                }
                                if (sb != null) {
                                    sb.weight = 0;
                                    placeHolderView.setLayoutParams(sb);
                                }

                                maskView.setHollowRelativeLeft(0);
                                maskView.setHollowRelativeWidth(1);
                                maskView.setHollowRelativeTop(0);
                                maskView.setHollowRelativeHeight(1);
                            } else {
                                if (st != null) {
                                    // Each placeholder takes half of the spare share and the frame
                                    // takes the rest, so the three weights sum to 1. Example: sh
                                    // 2000 and catchHeight 1280 give 0.18 per placeholder and 0.64
                                    // for the frame, which also become the hollow's relative top
                                    // and height.
                                    st.weight = ((sh - catchHeight) / (float) sh) / 2;
                                    placeTopView.setLayoutParams(st);
                                }
                                if (sb != null) {
                                    sb.weight = ((sh - catchHeight) / (float) sh) / 2;
                                    placeHolderView.setLayoutParams(sb);
                                }
                                p.weight = (catchHeight / (float) sh);
                                catchImageView.setLayoutParams(p);

                                maskView.setHollowRelativeLeft(0);
                                maskView.setHollowRelativeWidth(1);
                                maskView.setHollowRelativeTop(st.weight);
                                maskView.setHollowRelativeHeight(p.weight);
                            }
                        }
                    }
                }
                // Returning false cancels this draw pass, so the next pass uses the new layout
                // params.
                return false;
            }
        });

    }

    @Override
    protected ImageView getMainImageView() {
        return scaleImageView;
    }

    @Override
    protected ImageView getFrameImageView() {
        return catchImageView;
    }

    @Override
    protected int getFrameMargin() {
        // Inset in pixels between each frame edge and the limit that image edges may reach in
        // applyDrag and applyZoom.
        return 2;
    }

    @Override
    protected void setCenter(Matrix matrix, int sw, int sh, int w, int h) {
        // scroll
        matrix.postTranslate((sw - w) / 2, (sh - h) / 2);
    }

    @Override
    protected void fitImage(Matrix matrix, int sw, int sh, int w, int h) {
        float sizeChange;
        float widthChange = sw / (float) w;
        float heightChange = sh / (float) h;
        // The larger ratio is taken so the scaled image covers the view on both axes and is
        // cropped on the other. Example: a 1080×1920 view and a 540×1440 image give 2.0 and 1.33,
        // so the image scales by 2.0 to 1080×2880 around the view centre.
        sizeChange = (widthChange > heightChange) ? widthChange : heightChange;
        matrix.postScale(sizeChange, sizeChange, sw / 2, sh / 2);
    }

    @Override
    protected void applyDrag(Matrix matrix, float trans_X, float drag_X, float trans_Y, float drag_Y, int w, int h, float curScale) {
        // Left and top edges of the image after the proposed drag.
        float curBorder_right = (trans_X + drag_X);
        float curBorder_bottom = (trans_Y + drag_Y);

        // A rightward drag may bring the left edge no further than leftOffset + margin: with
        // leftOffset 90, trans_X 80 and drag 20 the edge would be at 100 > 92, so the drag becomes
        // 12. A leftward drag is cut so the right edge stays at or past the frame's right edge
        // minus the margin.
        if (drag_X >= 0) {
            if (curBorder_right > leftOffset + getFrameMargin()) {
                drag_X = (leftOffset + getFrameMargin()) - trans_X;
            }
        } else {
            if (w * curScale + trans_X + drag_X < leftOffset + catchImageView.getWidth() - getFrameMargin()) {
                drag_X = (leftOffset + catchImageView.getWidth() - getFrameMargin()) - (w * curScale + trans_X);
            }
        }

        // Same limits vertically, measured from the frame's top (getTop) and bottom (getTop +
        // getHeight).
        if (drag_Y >= 0) {
            if (curBorder_bottom > catchImageView.getTop() + getFrameMargin()) {
                drag_Y = (catchImageView.getTop() + getFrameMargin()) - trans_Y;
            }
        } else {
            if (h * curScale + trans_Y + drag_Y < catchImageView.getTop() + catchImageView.getHeight() - getFrameMargin()) {
                drag_Y = catchImageView.getTop() + catchImageView.getHeight() - getFrameMargin() - (h * curScale + trans_Y);
            }
        }

        currentMatrix.postTranslate(drag_X, drag_Y);
    }

    @Override
    protected void applyZoom(Matrix matrix, float resizeScale, float scale, PointF zoomPoint, float transX, float transY,
                             int w, int h) {
        float x = zoomPoint.x;
        float y = zoomPoint.y;

        // Only shrinking is limited; a scale of 1 or more is applied around the zoom point
        // unchanged.
        if (scale < 1) {
            Matrix temp_matrix = new Matrix(matrix);
            float widthChanageRate = (catchImageView.getWidth() - getFrameMargin() * 2) / (w * resizeScale);
            float heightChangeRate = (catchImageView.getHeight() - getFrameMargin() * 2) / (h * resizeScale);
            float resize_baseScale;
            // Floor for the factor: the larger ratio of the frame's inner size to the image size
            // (w × resizeScale, h × resizeScale), so the image still covers the frame after
            // shrinking. Example: an inner frame of 896×1596 and an image of 1080×2880 give 0.83
            // and 0.55, so the floor is 0.83.
            resize_baseScale = (widthChanageRate > heightChangeRate) ? widthChanageRate : heightChangeRate;
            // 不能小于两个方向的最小比例值
            float tmp_scale = scale;
            if (scale <= resize_baseScale) {
                scale = resize_baseScale;
            }

            temp_matrix.postScale(scale, scale, x, y);

            // leftBorder and topBorder are the largest allowed left and top translations.
            // rightBorder and bottomBorder are the smallest, where the scaled image's far edge
            // meets the frame's far edge minus the margin.
            int leftBorder = leftOffset + getFrameMargin();
            int rightBorder = (int) (catchImageView.getWidth() + leftOffset - getFrameMargin() - (w * resizeScale * scale));
            int topBorder = catchImageView.getTop() + getFrameMargin();
            int bottomBorder = (int) (catchImageView.getHeight() + catchImageView.getTop() - getFrameMargin() - (h * resizeScale * scale));

            // When the floor was hit, the axis that set the floor is centred in scaleImageView and
            // the other axis keeps its translation, then both are clamped into the border range.
            if (tmp_scale <= resize_baseScale) {
                float baseScale = getScale(temp_matrix);
                float[] center = getTranslation(temp_matrix);

                float final_left;
                float final_top;
                final_left = widthChanageRate > heightChangeRate ? (scaleImageView.getWidth() - w * baseScale) / 2 : center[0];
                final_top = heightChangeRate > widthChanageRate ? (scaleImageView.getHeight() - h * baseScale) / 2 : center[1];

                if (final_left > leftBorder) {
                    final_left = leftBorder;
                }

                if (final_left < rightBorder) {
                    final_left = rightBorder;
                }

                if (final_top > topBorder) {
                    final_top = topBorder;
                }

                if (final_top < bottomBorder) {
                    final_top = bottomBorder;
                }

                setTranslation(temp_matrix, final_left, final_top);
                matrix.set(temp_matrix);
            } else {
                // Otherwise each edge is checked in turn (left, right, top, then bottom), and a
                // correction on one axis also clamps the other axis into its border range.
                float[] center = getTranslation(temp_matrix);
                float baseScale = getScale(temp_matrix);

                // 先修正左边
                if (center[0] > leftOffset + getFrameMargin()) {
                    float top = center[1] > topBorder ? topBorder : center[1];
                    setTranslation(temp_matrix, leftOffset + getFrameMargin(),
                            top < bottomBorder ? bottomBorder : top);
                    center = getTranslation(temp_matrix);
                }
                // 再修正右边
                center = getTranslation(temp_matrix);
                if (center[0] + w * baseScale < leftOffset + catchImageView.getWidth()) {
                    float top = center[1] > topBorder ? topBorder : center[1];
                    setTranslation(temp_matrix, leftOffset + catchImageView.getWidth() - baseScale * w,
                            top < bottomBorder ? bottomBorder : top);
                    center = getTranslation(temp_matrix);
                }
                // 修正顶部
                baseScale = getScale(temp_matrix);
                center = getTranslation(temp_matrix);
                if (center[1] > catchImageView.getTop() + getFrameMargin()) {
                    float left = center[0] > leftBorder ? leftBorder : center[0];
                    setTranslation(temp_matrix, left < rightBorder ? rightBorder : left,
                            catchImageView.getTop() + getFrameMargin());
                    center = getTranslation(temp_matrix);
                }
                // 修正底部
                center = getTranslation(temp_matrix);
                if (center[1] + h * baseScale < catchImageView.getTop() + catchImageView.getHeight()) {
                    float left = center[0] > leftBorder ? leftBorder : center[0];
                    setTranslation(temp_matrix, left < rightBorder ? rightBorder : left,
                            catchImageView.getTop() + catchImageView.getHeight() - baseScale * h);
                    center = getTranslation(temp_matrix);
                }

                matrix.set(temp_matrix);
            }
        } else {
            matrix.postScale(scale, scale, x, y);
        }
    }

    /**
     * Back just closes the activity; subclasses may override it.
     */
    protected void onBackClicked() {
        finish();
    }

    /**
     * 此方法由子类完成
     */
    protected void onConfirmClicked() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackClicked();
                break;
            case R.id.image_confirm:
                onConfirmClicked();
                break;
        }
    }

    /**
     * The returned layout must contain every view id looked up in initNothing, since those views
     * are used without null checks.
     */
    protected int getLayoutResId() {
        return R.layout.activity_base_image_catch;
    }
}
