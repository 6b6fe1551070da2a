/*
 * Shows a full-screen guide as swipeable image pages with a circle indicator. Every page but the
 * last uses a plain image layout. The last page uses a layout with a start button that writes a
 * marker into the app key-value store and opens VerifyActivity. The marker is removed each time
 * this screen is built, so it is set again only when the user taps start. The height of the title
 * strip and the top margin of the last image are scaled from the screen height by the two static
 * ratios.
 */
package com.garsadex.pocket.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 新的splash
 *
 */
public class SplashActivity extends Activity {


    //SplashActivity  fianl布局的标题高度比和image top的margin高度比
    public static double titleHeightRatio = 0.086;
    /**
     * Top margin of the last page's image as a share of screen height; on a 1920 px tall screen
     * 0.056 × 1920 = 107.52, cast to 107 px.
     */
    public static double imageTopRatio = 0.056;

    private ViewPager pager;
    private LinearLayout pagerContainer, titlesContainer;
    LayoutInflater inflater;
    CirclePageIndicator indicator;
    private ImagePagerAdapter adapter;

    /**
     * Scratch fields that each instantiateItem call overwrites, so they hold only the page created
     * most recently.
     */
    private View currentView;
    private ImageView currentImage;

    //ViewPager内容图片id数组
    private int[] guidanceImages = {R.drawable.guidance_1, R.drawable.guidance_2, R.drawable.guidance_3,
            R.drawable.guidance_4, R.drawable.guidance_5};
    private int[] lastPageImages = {R.drawable.guidance_5};//最后一页

    private int pageIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ededed")));
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView; calling it after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        initViews();
    }

    private void initViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        pagerContainer = (LinearLayout) findViewById(R.id.ll_pager);
        titlesContainer = (LinearLayout) findViewById(R.id.ll_titles);
        // Needs the two containers found above, because it rewrites their layout params.
        adjustLayoutHeights();

        inflater = LayoutInflater.from(this);

        // Removing the marker here means it is set again only by the start button on the last
        // page.
        MoaApplication.getInstance2().getKvStore().remove("last_splash_tag");
        // The adapter gets all five guidance images, so the page count is 5 and the last index is
        // 4.
        adapter = new ImagePagerAdapter(guidanceImages);

        pager.setAdapter(adapter);
        indicator = (CirclePageIndicator) findViewById(R.id.titles);
        // CirclePageIndicator takes over the pager's page-change listener once setViewPager is
        // called and forwards events, so the listener is set on the indicator, not on the pager.
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int currentIndex) {
                // With five pages, selecting index 4 hides the title strip and the dots; any
                // earlier page shows them again and recomputes the heights.
                if (currentIndex == adapter.getCount() - 1) {
                    titlesContainer.setVisibility(View.GONE);
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                    titlesContainer.setVisibility(View.VISIBLE);
                    adjustLayoutHeights();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * The pager container fills its parent with zero margins. The title strip height is
     * titleHeightRatio times screen height, so 0.086 × 1920 = 165.12 gives 165 px after the cast.
     */
    private void adjustLayoutHeights() {
        int heightPixels = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pagerContainer.getLayoutParams();
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        params.setMargins(0, 0, 0, 0);
        pagerContainer.setLayoutParams(params);

        double titleHeight = titleHeightRatio * heightPixels;
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titlesContainer.getLayoutParams();
        titleParams.height = (int) titleHeight;
        titlesContainer.setLayoutParams(titleParams);
    }

    //viewpager的适配器
    private class ImagePagerAdapter extends PagerAdapter {

        private int[] imageIds;

        public ImagePagerAdapter(int[] imageIds) {
            this.imageIds = imageIds;

        }

        @Override
        public int getCount() {
            // One page per image id passed in.
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own root view, as returned by instantiateItem.
            return view == o;
        }

        /**
         * Builds the view for one position and adds it at index 0 of the pager. The page at count
         * − 1 gets the start-button layout, and every other page the plain layout.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            try {
                // 最后一页，显示立即体验按钮
                if (position == adapter.getCount() - 1) {
                    currentView = inflater.inflate(R.layout.view_splash1_activity, null);
                    currentImage = (ImageView) currentView.findViewById(R.id.imageView);
                    //拉伸图片以适应外层控件
                    currentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    currentImage.setImageResource(imageIds[position]);

                    //动态调整最后一页图片位置
                    double height = getResources().getDisplayMetrics().heightPixels;
                    // The margin is computed in pixels from the current screen height, then
                    // truncated when applied below.
                    double topMargin = imageTopRatio * height;
                    // The cast requires the image's parent in the last-page layout to be a
                    // LinearLayout, or a ClassCastException follows.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) currentImage.getLayoutParams();
                    params.setMargins(0, (int) topMargin, 0, 0);
                    currentImage.setLayoutParams(params);

                    //添加立即体验按钮监听事件
                    currentView.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 标记为已经显示过引导页
                            MoaApplication.getInstance2().getKvStore().putInt("last_splash_tag", 4);
                            // With CLEAR_TOP and SINGLE_TOP, an existing VerifyActivity in the
                            // task has the activities above it removed and gets this intent
                            // instead of a new instance being created.
                            Intent intent = new Intent(SplashActivity.this, VerifyActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            // Finishing keeps Back from returning to the guide.
                            finish();
                        }
                    });
                } else {
                    //使用普通的图片页面布局
                    currentView = inflater.inflate(R.layout.view_splash_activity, null);
                    currentImage = (ImageView) currentView.findViewById(R.id.imageView);
                    //拉伸图片以适应外层控件
                    currentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    currentImage.setImageResource(imageIds[position]);

                }
            } catch (OutOfMemoryError e) {
            }
            ((ViewPager) container).addView(currentView, 0);
            // The returned view is also the key that isViewFromObject compares against.
            return currentView;
        }

        /**
         * Removes the same view that instantiateItem returned for this position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

}
