/*
 * Lets the user position a picture behind a fixed crop frame and saves the framed part as a JPEG.
 * It overrides the hooks of BaseImageCatchActivity: readImagePath reads the launch extras, and
 * setCenter and fitImage place and enlarge the image to cover the screen. applyDrag and applyZoom
 * keep the image covering the frame, and the getters hand over the two views and the frame inset.
 * The confirm button runs initNothing, which crops the image view's drawing cache to the frame and
 * writes it to a fixed file. returnImagePath then either passes that path to ContactPhotoUpdater
 * or returns it to the caller.
 */
package com.garsadex.pocket.roster.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.mine.activity.ContactPhotoUpdater;
import com.garsadex.pocket.uin.common.BaseImageCatchActivity;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageScaleNewActivity extends BaseImageCatchActivity {

    private ImageView scaleImageView, catchImageView;

    /** 边距 */
    public int horizontalMargin;
    /**
     * Holds the "from" extra. Together with transferData, it decides in returnImagePath where the
     * saved path goes.
     */
    protected String fromSource2;
    protected String transferData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before setContentView, as Android requires for title-bar
        // features.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_imagescale);
        // Views are bound before super.onCreate runs, so both image views are already set while
        // the base class's onCreate executes.
        initViews();
        super.onCreate(savedInstanceState);
    }

    // 获取界面控件和注册点击事件
    public void initViews() {

        scaleImageView = (ImageView) findViewById(R.id.scaleimage);
        catchImageView = (ImageView) findViewById(R.id.catchimage);

        // 截取框左右两侧的边距
        int width = getResources().getDisplayMetrics().widthPixels;
        // The frame's left edge is taken to be this margin, assuming a 211 dp frame centred across
        // the screen. If 211 dp is 633 px on a 1080 px screen, the margin is (1080 - 633) / 2 =
        // 223.
        horizontalMargin = (int) (width - DensityUtils.dpToPx(getResources(), 211)) / 2;

        findViewById(R.id.image_back).setOnClickListener(new OnClickListener() { // 回退按钮

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 传回数据
        findViewById(R.id.image_confirm).setOnClickListener(new OnClickListener() { // 返回图片并保存

            @Override
            public void onClick(View v) {
                // Both Exception and Error are caught, so the OutOfMemoryError thrown for a
                // missing drawing cache, or a real one, only prints a trace and leaves the screen
                // open.
                try {
                    initNothing();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void initNothing() {

        Rect catchRect = new Rect();
        // The global visible rect gives the frame's position in screen coordinates, which are used
        // directly as pixel offsets into the image view's drawing cache.
        catchImageView.getGlobalVisibleRect(catchRect);

        // 截取Imageview本身
        scaleImageView.setDrawingCacheEnabled(true);
        // The drawing cache is the image view as rendered with its current matrix, so the crop
        // follows what the user positioned.
        Bitmap bitmap = scaleImageView.getDrawingCache();
        if (null == bitmap) {
            throw new OutOfMemoryError();
        }
        // Insets the crop by 2 dp on every side to leave out the frame border. At density 3 with a
        // 633 px frame, the crop starts 6 px in and is 633 - 12 = 621 px wide.
        bitmap = Bitmap.createBitmap(bitmap, catchRect.left + dpToPx(2), catchRect.top + dpToPx(2), catchRect.right - catchRect.left
                - dpToPx(4), catchRect.bottom - catchRect.top - dpToPx(4));
        Intent i = new Intent();
        if (StorageUtils.isExternalStorageMounted()) {
            File dir = new File(StoragePaths.IMAGE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                // The file name is fixed, so each confirm overwrites the previous output.
                String path = StoragePaths.IMAGE_DIR + "/image";
                FileOutputStream fos = new FileOutputStream(path);
                // 将图片压缩为JPEG格式到流中
                boolean issuccess = bitmap.compress(CompressFormat.JPEG, 89, fos);
                try {
                    // A failed close also counts as failure, since the written file may be
                    // incomplete.
                    fos.close();
                } catch (IOException closeError) {
                    issuccess = false;
                }

                // 判断是否压缩成功
                if (issuccess) {
                    returnImagePath(i, path);
                } else {
                    Toast.makeText(this, R.string.imageloaderror, Toast.LENGTH_SHORT).show();
                }
            } catch (FileNotFoundException e) {
                // Shows an error without finishing, so the user can press confirm again.
                Toast.makeText(this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
                if (!dir.mkdirs()) {
                    dir.mkdirs();
                }
                e.printStackTrace();
            }
        } else {
            // Without external storage, the activity closes with no result set.
            Toast.makeText(this, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
            finish();

        }
    }

    public void returnImagePath(Intent i, String path) {
        // If either extra equals main_message_list, the path goes to ContactPhotoUpdater and this
        // activity stays open. Otherwise the path goes back in the bitmappath extra with RESULT_OK
        // and the activity finishes.
        if ("main_message_list".equals(fromSource2) || "main_message_list".equals(transferData)) {
            new ContactPhotoUpdater().setContactPhoto(path, ImageScaleNewActivity.this);
        } else {
            i.putExtra("bitmappath", path);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    /**
     * Truncates to int: at density 1.5, 2 dp gives 3 px and 4 dp gives 6 px.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * 读取传过来的图片路径
     * 
     * @param data
     *            启动本界面的intent
     */
    @Override
    protected void readImagePath(Intent data) {
        // The source extras come from the passed intent, while the image path is read from the
        // activity's own launch intent.
        fromSource2 = data.getStringExtra("from");
        transferData = data.getStringExtra("multi_component_transfer_data");
        setImagePath(getIntent().getStringExtra("bitmappath"));
    }

    /**
     * 将图片居中显示到imageView里
     * 
     * @param matrix
     *            ：用于平移图像的matrix
     * @param screenWidth
     *            ：屏幕宽
     * @param screenHeight
     *            ：屏幕高
     * @param width
     *            ：图片宽
     * @param height
     *            ：图片高
     */
    @Override
    protected void setCenter(Matrix matrix, int screenWidth, int screenHeight, int width, int height) {
        // Uses integer halves and is negative when the image is larger than the screen: a 2000 px
        // wide image on a 1080 px screen gets -460.
        int fixTranslateX = (screenWidth - width) / 2; // 要移动的X坐标
        int fixTranslateY = (screenHeight - height) / 2; // 要移动的Y坐标
        matrix.postTranslate(fixTranslateX, fixTranslateY);
    }

    /**
     * 缩放到铺满屏幕
     */
    @Override
    protected void fitImage(Matrix matrix, int screenWidth, int screenHeight, int width, int height) {
        // Takes the larger ratio so the image covers the whole screen in both directions. On a
        // 1080×1920 screen, a 500×500 image gets 3.84 rather than 2.16, and scaling about the
        // screen centre keeps it centred.
        float scale = ((float) screenWidth) / width > ((float) screenHeight) / height ? ((float) screenWidth) / width
                : ((float) screenHeight) / height; // 比例
        matrix.postScale((float) (scale), (float) (scale), screenWidth / 2, screenHeight / 2);
    }

    /**
     * 拖动图片
     * 
     * @param currentX
     *            图片当前x坐标
     * @param newDistanceX
     *            想要移动的X坐标相对变化量
     * @param currentY
     *            图片当前y坐标
     * @param newDistanceY
     *            想要移动的Y坐标相对变化量
     * @param imageWidth
     *            图片宽度
     * @param imageHeight
     *            图片高度
     * @param scale
     *            图片当前伸缩比例
     */
    @Override
    protected void applyDrag(Matrix matrix, float currentX, float newDistanceX, float currentY, float newDistanceY,
            int imageWidth, int imageHeight, float scale) {

        // Each axis is clamped so the image edges never move inside the frame edges inset by
        // getFrameMargin. With a margin of 223 and an inset of 2, an image whose left edge is at
        // 200, dragged 50 px right, stops at 225, a move of 25.
        if (newDistanceX >= 0) { // 手指向x轴正方向拖动
            // 如果左边界右移后超出截取框左边框，则让其等于截取框左边框
            if (newDistanceX + currentX > horizontalMargin + getFrameMargin()) {
                newDistanceX = horizontalMargin + getFrameMargin() - currentX; // 最远能移到右边，不那么远就移到相应距离
            }
        } else { // 手指向x轴负方向拖动
            // 如果右边界左移后进入截取框右边框以内，则让其等于截取框右边框
            if (currentX + imageWidth * scale + newDistanceX < horizontalMargin + catchImageView.getWidth() - getFrameMargin()) {
                // 最远能移到左边，不移到那么远就移到相应距离
                newDistanceX = (horizontalMargin + catchImageView.getWidth() - getFrameMargin()) - (currentX + imageWidth * scale);
            }
        }

        // The same rule applies vertically, using the frame's top and height as the edges.
        if (newDistanceY >= 0) { // 向y轴正方向拖动
            if (newDistanceY + currentY > catchImageView.getTop() + getFrameMargin()) {
                newDistanceY = catchImageView.getTop() + getFrameMargin() - currentY;
            }
        } else { // 向y轴负方向拖动
            if (currentY + imageHeight * scale + newDistanceY < catchImageView.getTop() + catchImageView.getHeight() - getFrameMargin()) {
                newDistanceY = (catchImageView.getTop() + catchImageView.getHeight() - getFrameMargin()) - (currentY + imageHeight
                        * scale);
            }
        }

        currentMatrix.postTranslate(newDistanceX, newDistanceY);
    }

    /**
     * 缩放图片
     * 
     * @param tempScale
     *            当前图片缩放比率
     * @param newScale
     *            本次缩放比率
     * @param midPoint
     *            中心点坐标
     * @param currentX
     *            当前图片左上角x坐标
     * @param currentY
     *            当前图片左上角y左边
     * @param bitmapWidth
     *            图片实际宽度
     * @param bitmapHeight
     *            图片实际高度
     */
    @Override
    protected void applyZoom(Matrix matrix, float tempScale, float newScale, PointF midPoint, float currentX, float currentY,
            int bitmapWidth, int bitmapHeight) {

        float x = midPoint.x;
        float y = midPoint.y;

        // Enlarging is never limited; only shrinking is checked against the frame.
        if (newScale < 1) {
            // 缩放比例小于1时，限制最小缩放值，并把图片校正到截取框内
            Matrix savedMatrix = new Matrix(matrix);
            // Each minimum is the factor at which the displayed image side equals the frame's
            // inner side, and the larger one keeps both sides covering the frame. A 1000×2000
            // image at scale 1 inside a 629×629 inner frame gives 0.629 and 0.3145, so any factor
            // below 0.629 is raised to 0.629.
            float minScale_x = (float) (catchImageView.getWidth() - getFrameMargin() * 2)
                    / ((float) bitmapWidth * tempScale);
            float minScale_y = (float) (catchImageView.getHeight() - getFrameMargin() * 2)
                    / ((float) bitmapHeight * tempScale);

            // 相对当前缩放的最小缩放限制
            float minScale = minScale_y > minScale_x ? minScale_y : minScale_x;

            if (newScale <= minScale) {
                newScale = minScale;
            }
            savedMatrix.postScale(newScale, newScale, x, y);

            // 边界
            int left = horizontalMargin + getFrameMargin();
            // left and top are the largest allowed translations, and right and bottom the
            // smallest, all computed for the scale after this step.
            int right = (int) (catchImageView.getWidth() + horizontalMargin - getFrameMargin() - bitmapWidth * tempScale * newScale);
            int top = catchImageView.getTop() + getFrameMargin();
            int bottom = (int) (catchImageView.getHeight() + catchImageView.getTop() - getFrameMargin() - bitmapHeight
                    * tempScale * newScale);

            // True whenever newScale was raised to the minimum, because it now equals minScale.
            if (newScale <= minScale) { // 比例取到最小值时，短边居中，再限制在截取框内

                // 先获取缩放后的缩放值和位移值
                float newscale = getScale(savedMatrix);
                float[] tranlateXy = getTranslation(savedMatrix);

                // Starts from the translation after scaling. The right and bottom limits are
                // applied after left and top, so they win if the limits conflict.
                float endtranX = tranlateXy[0];
                float endtranY = tranlateXy[1];
                // 判断短边，来设置位移。
                if (minScale_x > minScale_y) { // 左右短
                    // The axis with the larger minimum just fits the frame, so it is centred in
                    // the image view before clamping. When both minimums are equal, neither axis
                    // is recentred.
                    endtranX = (scaleImageView.getWidth() - bitmapWidth * newscale) / 2f;
                } else if (minScale_y > minScale_x) { // 上下短
                    endtranY = (scaleImageView.getHeight() - bitmapHeight * newscale) / 2f;
                }

                // 设置位移到边界
                if (endtranX > left) { // 左
                    endtranX = left;
                }
                if (endtranX < right) { // 右
                    endtranX = right;
                }

                if (endtranY > top) { // 上
                    endtranY = top;
                }
                if (endtranY < bottom) {
                    endtranY = bottom;
                }

                setTranslation(savedMatrix, endtranX, endtranY);

                matrix.set(savedMatrix);
            } else {
                // 缩放后再把位置校正到边界内
                float[] translateXY = getTranslation(savedMatrix); // 获取偏移值
                float actuallscale = getScale(savedMatrix);// 缩放之后的比例

                // 左
                if (translateXY[0] > left) {
                    // A left edge right of the frame is pinned to left, and the vertical offset is
                    // clamped into the range from bottom to top at the same time.
                    float endPointY = translateXY[1] > top ? top : translateXY[1];
                    endPointY = endPointY < bottom ? bottom : endPointY;
                    setTranslation(savedMatrix, left, endPointY);
                    translateXY = getTranslation(savedMatrix);
                }
                // 右
                translateXY = getTranslation(savedMatrix);
                // Compares against the frame's outer right edge, without the inset, and pins the
                // image's right edge there.
                if (translateXY[0] + bitmapWidth * actuallscale < horizontalMargin + catchImageView.getWidth()) {
                    float endPointY = translateXY[1] > top ? top : translateXY[1];
                    endPointY = endPointY < bottom ? bottom : endPointY;
                    setTranslation(savedMatrix, horizontalMargin + catchImageView.getWidth() - actuallscale * bitmapWidth, endPointY);
                    translateXY = getTranslation(savedMatrix);
                }

                // top
                actuallscale = getScale(savedMatrix);// 缩放之后的比例
                translateXY = getTranslation(savedMatrix);
                // Top and bottom are corrected the same way, each also clamping the horizontal
                // offset into the range from right to left.
                if (translateXY[1] > catchImageView.getTop() + getFrameMargin()) {
                    float endPointX = translateXY[0] > left ? left : translateXY[0];
                    endPointX = endPointX < right ? right : endPointX;
                    setTranslation(savedMatrix, endPointX, catchImageView.getTop() + getFrameMargin());
                    translateXY = getTranslation(savedMatrix);
                }

                // Bottom bound
                translateXY = getTranslation(savedMatrix);
                if (translateXY[1] + bitmapHeight * actuallscale < catchImageView.getTop() + catchImageView.getHeight()) {
                    float endPointX = translateXY[0] > left ? left : translateXY[0];
                    endPointX = endPointX < right ? right : endPointX;
                    setTranslation(savedMatrix, endPointX, catchImageView.getTop() + catchImageView.getHeight() - bitmapHeight
                            * actuallscale);
                    translateXY = getTranslation(savedMatrix);
                }
                matrix.set(savedMatrix);
            }
        } else {
            // 如果缩放比例不小于1时，直接按比例改变长宽的大小。
            matrix.postScale(newScale, newScale, x, y);
        }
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
        // Two raw pixels, not dp, used by the drag and zoom bounds. The crop in initNothing trims
        // 2 dp separately.
        return 2;// 调整截取框边距
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true whatever the base handler returns, so this view keeps receiving the whole
        // gesture.
        super.onTouch(v, event);
        return true;
    }

}
