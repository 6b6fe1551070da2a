/*
 * Each picture passed to showPictures gets one ImageView child and one entry in the shared urls
 * list, at the same index. onMeasure makes every child a square cell sized so that three cells and
 * two gaps fill the padded width, and onLayout places the children in rows of three in the order
 * they were added. A tap on a cell opens the image viewer with the urls list and the index of that
 * cell. A loader must be set through setImageWorkers, or passed to showPictures, before the
 * pictures are shown; otherwise the cells stay empty.
 */
package com.garsadex.pocket.common.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picture thumbnails, three to a row, square cells; a tap opens the pictures at the one
 * tapped.
 */
public class MutipleImageView extends ViewGroup {

    private static final int COLUMNS = 3;

    private final int spacing;
    private ImageWorker imageWorker;
    private final ArrayList<String> urls = new ArrayList<String>();

    public MutipleImageView(Context context) {
        this(context, null);
    }

    public MutipleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp gap converted to pixels, e.g. 12 px at density 3, used both between columns and
        // between rows.
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The loaders of the avatars and of the pictures; the pictures load through the second one
     * unless showPictures is given another.
     */
    public void setImageWorkers(ImageWorker headWorker, ImageWorker pictureWorker) {
        // Falls back to the avatar loader when no picture loader is given.
        this.imageWorker = pictureWorker != null ? pictureWorker : headWorker;
    }

    public void showPictures(ImageWorker worker, List<ImJsonParser.ImPictureOrFile> pictures) {
        ImageWorker loader = worker != null ? worker : imageWorker;
        removeAllViews();
        // The click listeners read this field when tapped, so after a new call to showPictures
        // they open the new list.
        urls.clear();
        if (pictures == null) {
            return;
        }
        for (int i = 0; i < pictures.size(); i++) {
            // Copied into a final local so that each listener keeps its own index rather than the
            // loop's last value.
            final int position = i;
            String url = pictures.get(i).toString();
            urls.add(url);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppRouter.MiscIntents.startImageShow(v.getContext(), urls, true, position);
                }
            });
            addView(imageView);
            // Without a loader the view is still added and keeps its cell, but shows nothing.
            if (loader != null) {
                loader.displayImage(PictureInfo.newImageSmall(url, false), imageView);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 330 with no padding and 12 px spacing gives (330 - 24) / 3 = 102 px per
        // cell.
        int cell = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
        int count = getChildCount();
        // Rounds up to whole rows: 4 pictures need 2 rows, and 0 pictures need 0 rows.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        // Clamped to 0 when the padding and gaps are wider than the view, since a negative measure
        // size is not allowed.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cell, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Example: 2 rows of 102 px with one 12 px gap give 216 plus the vertical padding.
        // resolveSize then fits this to the parent's height limit.
        int height = getPaddingTop() + getPaddingBottom() + (rows > 0 ? rows * cell + (rows - 1) * spacing : 0);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Uses the cell size found in onMeasure, so layout and measuring agree. Child 4 goes
            // to column 1, row 1, which is 114 px from each padded edge in the example above.
            int cell = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
