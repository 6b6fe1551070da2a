/*
 * Lets the user drag and pinch-zoom a picture loaded from a file path passed in the launch intent.
 * readIntentExtras fills bitmapPath, and initViews binds the views and loads a bitmap sampled to
 * the screen size. Once the window gains focus, centerImage places the image in the middle of the
 * content area and enlarges small images. onTouch then rebuilds currentMatrix from savedMatrix
 * snapshots on every event. onClick is empty here, so the back and confirm buttons do nothing
 * unless a subclass overrides it.
 */
package com.garsadex.pocket.roster.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

public class ImageScaleBaseActivity extends BaseFragmentActivity implements OnClickListener, OnTouchListener {

	// 缩放图片, 截取框, 遮罩
	protected ImageView scaleImageView, catchImageView, maskImageView;
	protected Button invisibleButton;
	protected TextView backButton, confirmButton;

	// 手势用到的字段

	protected PointF downPoint = new PointF();
	protected PointF midPoint = new PointF();

	// 手势状态
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * The first finger sets DRAG. ZOOM is set only when a second finger lands more than 10 px
	 * away, and NONE is set once an extra finger lifts. In NONE, move events leave the matrix
	 * unchanged until the next first-finger press.
	 */
	protected int touchMode = NONE;

	/**
	 * Finger spacing when the zoom began. Each move scales by the new spacing over this one, so
	 * spreading from 100 px to 150 px gives 1.5.
	 */
	protected float oldDist = 1.0f; // 初始距离

	protected Matrix currentMatrix = new Matrix(); // 当前的位图矩阵

	/**
	 * Moves rebuild currentMatrix from this snapshot plus the total change since the gesture
	 * began, so per-event changes do not compound.
	 */
	protected Matrix savedMatrix = new Matrix(); // 上一个位图矩阵，用于按下开始移动矩阵

	protected Bitmap bitmap;// 位图

	/**
	 * Subtracted from the screen height when centring, so the vertical middle is that of the area
	 * below the content top rather than of the whole display.
	 */
	protected int contentTop; // 标题栏高度
	/**
	 * Focus can change many times, and this flag keeps centerImage from adding its translation
	 * again after the first fit.
	 */
	protected boolean imageFitted;

	protected String bitmapPath;
	protected String from; // 从哪儿跳转
	protected String transferData; // 从哪儿跳转的数据


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before loadBitmap, which reads the image from bitmapPath.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        bitmapPath = intent.getStringExtra("bitmappath"); // 位图路径
        from = intent.getStringExtra("from");
        transferData = intent.getStringExtra("multi_component_transfer_data");
    }

    /**
     * 初始化控件，并加载位图
     */
    protected void initViews() {
        // bindViews has to come first, since loadBitmap sets the bitmap and touch listener on
        // scaleImageView.
        bindViews();
        setClickListeners();
        loadBitmap();
    }

    /**
     * 绑定控件
     */
    protected void bindViews() {
        backButton = (TextView) findViewById(R.id.image_back); // 返回按钮
        confirmButton = (TextView) findViewById(R.id.image_confirm);

        catchImageView = (ImageView) findViewById(R.id.catchimage);
        scaleImageView = (ImageView) findViewById(R.id.scaleimage);
        // mask
        maskImageView = (ImageView) findViewById(R.id.mask_img);
        // Below API level 12 the mask starts hidden, and the invisible button toggles it either
        // way.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            maskImageView.setVisibility(View.GONE);
        }
        invisibleButton = (Button) findViewById(R.id.invisible_btn);
        invisibleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maskImageView.getVisibility() == View.GONE) {
                    maskImageView.setVisibility(View.VISIBLE);
                } else {
                    maskImageView.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * 设置点击事件
     */
    protected void setClickListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    protected void loadBitmap() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 使用采样 读取图片 预防oom
        bitmap = BitmapUtils.getSmallBitmap(bitmapPath, dm.widthPixels, dm.heightPixels);

        // Touch handling is attached only when decoding succeeded. A null bitmap shows an error
        // toast and closes the activity.
        if (bitmap != null) {
            scaleImageView.setImageBitmap(bitmap);
            scaleImageView.setOnTouchListener(this);
        } else {
            Toast.makeText(this, R.string.imageloaderror, Toast.LENGTH_SHORT).show();
            System.gc();
            finish();
            return;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read here because the content view's position is known only after layout, which has
        // happened by the time the window gains focus.
        contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

        // 窗体初始化完毕后，才开始对图片进行处理
        if (!imageFitted && bitmap != null) {
            centerImage(bitmap);
        }
    }

    public void centerImage(Bitmap bitmap) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect catchRect = new Rect();
        catchImageView.getGlobalVisibleRect(catchRect);

        // Uses integer halves: on a 1080 px wide screen, a 600 px wide bitmap moves right by 540 -
        // 300 = 240 px.
        int fixTranslateX = dm.widthPixels / 2 - bitmap.getWidth() / 2; // 要移动的X坐标
        int fixTranslateY = (dm.heightPixels - contentTop) / 2 - bitmap.getHeight() / 2; // 要移动的Y坐标

        currentMatrix.postTranslate(fixTranslateX, fixTranslateY);

        // 如果图片长宽太小，应当放大一点
        if (bitmap.getWidth() < getResources().getDimensionPixelOffset(R.dimen.scale_image)
                || bitmap.getHeight() < getResources().getDimensionPixelOffset(R.dimen.scale_image)) {
            // Scales so the shorter side reaches the scale_image dimension, then 20% further,
            // about the centre of the content area. If that dimension is 300 px, a 200×400 bitmap
            // gets 300/200 × 1.2 = 1.8.
            double scale = (double) getResources().getDimensionPixelOffset(R.dimen.scale_image)
                    / Math.min(bitmap.getWidth(), bitmap.getHeight()); // 比例
            currentMatrix.postScale((float) scale * 1.2f, (float) scale * 1.2f, dm.widthPixels / 2, (dm.heightPixels - contentTop) / 2);
        }
        scaleImageView.setImageMatrix(currentMatrix);
        imageFitted = true;
    }


    /**
     * Casts the applied dimension to int, so fractions are dropped and 1.5 px becomes 1.
     */
    public int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Reads pointers 0 and 1, so it is only called on events with at least two fingers down.
     */
    private float spacing(MotionEvent event) { // 获取两点间距离
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void calcMidPoint(PointF midPoint, MotionEvent event) { // 获取两点中间位置
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN: // 手指按下屏幕
                // Starts from the matrix actually on screen, so a gesture continues from where the
                // last one, or centerImage, left the image.
                currentMatrix.set(scaleImageView.getImageMatrix());
                savedMatrix.set(currentMatrix);
                downPoint.set(event.getX(), event.getY());
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // 屏幕上已有点被按住时，又有一个点按下时触发

                oldDist = spacing(event);
                // With fingers 10 px apart or closer, the mode stays DRAG and the first finger
                // keeps dragging.
                if (oldDist > 10f) {
                    Log.d("Infor", "oldDist" + oldDist);
                    // The snapshot is taken now so the zoom builds on any drag done before the
                    // second finger landed.
                    savedMatrix.set(currentMatrix);
                    calcMidPoint(midPoint, event);
                    touchMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: // 当屏幕上有多个点被按住，松开其中一个点时触发（即非最后一个点被放开时）
                // After one of several fingers lifts, nothing more happens until a new
                // first-finger press, so a zoom never turns back into a drag.
                touchMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE: // 手指在屏幕上移动，该事件会被不断触发
                if (touchMode == DRAG) // 拖拽
                {
                    // Example: pressed at (100, 100) and now at (130, 90), the image is the
                    // snapshot moved by (30, -10).
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postTranslate(event.getX() - downPoint.x, event.getY() - downPoint.y);
                } else if (touchMode == ZOOM) // 缩放
                {
                    float newDist = spacing(event);

                    // Moves with fingers 10 px apart or closer are ignored, keeping the last
                    // applied scale.
                    if (newDist > 10f) {
                        currentMatrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;
            default:
                break;
        }

        // Applied on every event, even ones that changed nothing.
        scaleImageView.setImageMatrix(currentMatrix);
        // Returning true keeps the following move and up events coming to this listener.
        return true;
    }
}
