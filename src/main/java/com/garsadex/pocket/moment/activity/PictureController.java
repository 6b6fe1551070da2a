/*
 * Lays out up to nine picture thumbnails, or one larger picture, inside a container, and opens an
 * image viewer when one is tapped. The constructor caches ten ImageViews: nine grid cells found by
 * the names img_1 to img_9, and the img_single view at index 9. showPictures hides them all, then
 * picks a layout by picture count. One picture uses the single view, four use cells 0, 1, 3 and 4,
 * and any other count fills cells in order. A tapped view opens AppRouter's image viewer with the
 * URL list and that picture's index.
 */
package com.garsadex.pocket.moment.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class PictureController {
    
    private ImageView[] imageViews;
    private RelativeLayout container;
    private ImageWorker imageLoader;
    
    public PictureController(RelativeLayout container, ImageWorker imageLoader){
        this.container = container;
        this.imageLoader = imageLoader;
        initImageViews();
    }
    
    /**
     * 初始化imageview数组
     */
    public void initImageViews() {
        // The array has ten slots: 0 to 8 hold grid cells and 9 holds the single-picture view.
        imageViews = new ImageView[10];
        for (int i = 0; i < 9; i++) {
            String imageViewId = "img_" + (i + 1);
            // getIdentifier resolves img_1 to img_9 by name at runtime, so the container's layout
            // must define those ids for cells 0 to 8.
            int id = container.getContext().getResources()
            .getIdentifier(imageViewId, "id", container.getContext().getPackageName());
            ImageView imageView = (ImageView) container.findViewById(id);
            imageViews[i] = imageView;
        }
        imageViews[9] = (ImageView)container.findViewById(R.id.img_single);
    }
    
    /**
     * The grid shows at most nine pictures; pictures beyond the ninth are not shown.
     */
    public void showPictures(List<ImJsonParser.ImPictureOrFile> pictures,boolean isSingle, ImageWorker imageWorker) {
        // A null or empty list hides the whole container.
        if (CollectionUtils.isNotEmpty(pictures)) {
            container.setVisibility(View.VISIBLE);
            // Every view is hidden first, so views shown by an earlier call don't stay visible.
            // Null entries are skipped.
            for (ImageView imageView : imageViews) {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }

            final ArrayList<String> imageUrls = new ArrayList<String>();
            if (pictures.size() == 1) {
                imageViews[9].setVisibility(View.VISIBLE);
                ImJsonParser.ImPictureOrFile pictrue = pictures.get(0);
                if (!isSingle) {// 缩略图
                    // The thumb size comes from getThumbSize with the picture's own width and
                    // height under the given rules, and is written into the single view's layout
                    // params.
                    BitmapUtils.PictureSize size = BitmapUtils.getThumbSize(pictrue.width, pictrue.height, new BitmapUtils.Rules(300, 300, 128));
                    imageViews[9].getLayoutParams().width = size.width;
                    imageViews[9].getLayoutParams().height = size.height;
                    // This branch loads through the constructor's imageLoader, while the full-size
                    // branch uses the imageWorker argument.
                    imageLoader.displayImage(PictureInfo.newImageSmall(pictrue.toString(), false),
                            imageViews[9]);
                } else {// 原图
                    try {
                        int width = DensityUtils.dpToPx(container.getResources(), 233);
                        // Height keeps the aspect ratio at a 233dp width. For a 400×300 picture
                        // and a width of 699px, height is 300*699/400 = 524 after integer
                        // division. A zero width throws, and the catch below logs it.
                        int height = pictrue.height * width / pictrue.width;
                        imageViews[9].getLayoutParams().width = width;
                        imageViews[9].getLayoutParams().height = height;
                        imageWorker.displayImage(PictureInfo.newImageLarge(pictrue.toString(), true),
                                imageViews[9]);
                    } catch (Exception e) {
                        AppLogger.error("PictureController", "同事圈 公告原图加载崩溃." + Log.getStackTraceString(e));
                        e.printStackTrace();
                    }
                }
                // The URL is added whichever branch loaded the image, so a tap opens the viewer at
                // index 0.
                imageUrls.add(pictrue.toString());
                OnClickImageListener listener = new OnClickImageListener(0, imageUrls);
                imageViews[9].setOnClickListener(listener);
                
            } else if(pictures.size() == 4){ // 公告的4张图，在2行2列
            	// 1
            	imageViews[0].setVisibility(View.VISIBLE);
            	imageUrls.add(pictures.get(0).toString());
            	imageLoader.displayImage(PictureInfo.newImageSmall(pictures.get(0).toString(), false), imageViews[0]);
            	
            	// 2
            	imageViews[1].setVisibility(View.VISIBLE);
            	imageUrls.add(pictures.get(1).toString());
            	imageLoader.displayImage(PictureInfo.newImageSmall(pictures.get(1).toString(), false), imageViews[1]);
            	
            	// 3
            	imageViews[3].setVisibility(View.VISIBLE);
            	imageUrls.add(pictures.get(2).toString());
            	imageLoader.displayImage(PictureInfo.newImageSmall(pictures.get(2).toString(), false), imageViews[3]);
            	
            	// 4
            	imageViews[4].setVisibility(View.VISIBLE);
            	imageUrls.add(pictures.get(3).toString());
            	imageLoader.displayImage(PictureInfo.newImageSmall(pictures.get(3).toString(), false), imageViews[4]);
            	
            	// Listener positions follow picture order, not cell index: cell 3 opens index 2
            	// and cell 4 opens index 3.
            	imageViews[0].setOnClickListener(new OnClickImageListener(0, imageUrls));
            	imageViews[1].setOnClickListener(new OnClickImageListener(1, imageUrls));
            	imageViews[3].setOnClickListener(new OnClickImageListener(2, imageUrls));
            	imageViews[4].setOnClickListener(new OnClickImageListener(3, imageUrls));
            	
            }else {
                // Counts of 2, 3, and 5 or more fill cells in order, capped at nine. For 12
                // pictures, only the first 9 show.
                for (int i = 0; i < pictures.size() && i < 9; i++) {
                    imageViews[i].setVisibility(View.VISIBLE);
                    imageLoader.displayImage(PictureInfo.newImageSmall(pictures.get(i).toString(), false), imageViews[i]);
                    imageUrls.add(pictures.get(i).toString());
                    // Every listener holds the same imageUrls list, which keeps growing in this
                    // loop, so by tap time each listener sees every shown URL.
                    imageViews[i].setOnClickListener(new OnClickImageListener(i, imageUrls));
                }
            }

        } else {
            container.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Stores the list it is given, not a copy, together with the index to open in the viewer.
     */
    public class OnClickImageListener implements View.OnClickListener{
        private int position;
        private ArrayList<String> urls;

        OnClickImageListener(int position, ArrayList<String> imageUrls) {
            this.position = position;
            urls = imageUrls;
        }

        @Override
        public void onClick(View v) {
            AppRouter.MiscIntents.startImageShow(v.getContext(), urls, true, position);
        }
    }
}
