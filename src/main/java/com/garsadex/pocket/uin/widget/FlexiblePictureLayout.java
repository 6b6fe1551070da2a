/*
 * Shows picture thumbnails that wrap into rows. It keeps three parallel lists (hashes, image
 * views, labels) in step with the child views, so index i in each list refers to the same picture.
 * Two sentinel hashes show bundled drawables; any other hash has its label loaded through the
 * ImageWorker, which setImageWorker must supply before real pictures are added. onMeasure measures
 * the children, then measureHeight computes the height and showingPicCount, which is how many
 * children onLayout places row by row. Clicks report the child's index and the label list, and
 * backup/isChanged compare the labels against a snapshot.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.annotation.BackupMethod;
import com.garsadex.pocket.common.annotation.CheckMethod;
import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FlexiblePictureLayout extends DiyViewGroup {

	private static final String TAG = "FlexiblePictureLayout";

	/**
	 * These hashes are compared in add and setImageSizeFree. A matching hash shows a bundled
	 * drawable with CENTER scaling instead of loading an image through the ImageWorker.
	 */
	public static final String DEFAULT_IMG = "garsadex_hash_default_img"; // 非法的hash值
	public static final String ADD_IMAGE = "garsadex_hash_add_img"; // 非法的hash值

	/**
	 * add silently ignores new pictures once getChildCount reaches this limit. assignDefaultXml
	 * sets it to 6, and the XML attribute or setMaxCount may replace that.
	 */
	private int maxCount = Integer.MAX_VALUE; //图片的最大数量
	// 按照行数决定实际显示的图片数量
	private int showingPicCount;

	/**
	 * In fixed-size mode (imageSizeFree false), every cell is picWidth by picHeight. innerMargin
	 * is the gap between cells and between rows in both modes.
	 */
	private int picWidth;
    private int picHeight;
    private int innerMargin;

    /**
     * Zero-based index of the last row placed by the most recent onLayout. A null maxLines means
     * the number of rows is not capped.
     */
    private int lineCount;
    private Integer maxLines;

    private boolean clickEnabled = true;
    /**
     * Parallel lists in child-view order. Their indices stay aligned with getChildCount only while
     * children are changed through the add/remove methods below.
     */
    private List<String> hashes = new LinkedList<String>();
    private List<ImageView> ivs = new LinkedList<ImageView>();
    private List<String> labels = new LinkedList<String>();
    /**
     * Snapshot of labels taken by backup and compared by isChanged.
     */
    private List<String> backupOfLabels = new LinkedList<String>(); //备份用的列表

    private ImageWorker imageWorker;
    private boolean imageSizeFree; // 图片的尺寸由原始尺寸决定
    private ImageView.ScaleType scaleTypeWhenSizeFree = ImageView.ScaleType.FIT_XY;
    private ImageView.ScaleType scaleTypeWhenNormal = ImageView.ScaleType.CENTER_CROP;


    private OnPictureClickListener onPictureClickListener;

	/**
	 * Shared by every thumbnail created in makeOne. The view's child index doubles as the list
	 * index, because add inserts a view and its list entries at the same position.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
            // Clicks are dropped when no listener is set, when clicks are disabled, or when the
            // index has no hash entry.
            if (onPictureClickListener == null) return;
            if(!clickEnabled) return;
			int index = FlexiblePictureLayout.this.indexOfChild(view);
			if(index == -1 || index >= hashes.size()){
				return;
			}
			//会传送当前的labels
			onPictureClickListener.onClick(index, labels.get(index), labels);
		}
	};

	public FlexiblePictureLayout(Context context) {
		super(context);
	}

	public FlexiblePictureLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public FlexiblePictureLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FlexiblePictureLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		// Dimension defaults come from resources. maxCount is set to 6 even when resources are
		// null.
		Resources resources = context.getResources();
		if(resources != null) {
            innerMargin = resources.getDimensionPixelSize(R.dimen.pic_inner_margin_default);
	    	picWidth = resources.getDimensionPixelSize(R.dimen.pic_width_default);
	    	picHeight = resources.getDimensionPixelSize(R.dimen.pic_height_default);
		}
		maxCount = 6;
	}
	
	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if(attrs != null) {
			// Reads attributes by position 0 to 5. Each read falls back to the current value, so
			// an unset attribute keeps the default from assignDefaultXml.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.Styleable.FlexiblePictureLayout);
			if(typedArray != null) {
				// 图片竖线间距
                innerMargin = typedArray.getDimensionPixelSize(0, innerMargin); // 给innerMargin赋值

				// 图片宽度
                picWidth = typedArray.getDimensionPixelSize(1, picWidth); // 给picWidth赋值

				// 图片高度
                picHeight = typedArray.getDimensionPixelSize(2, picHeight); // 给picHeight赋值

				// 图片的最大数量
                maxCount = typedArray.getInt(3, maxCount); // 给图片的最大数量赋值

				// 图片的尺寸由原始尺寸决定
                imageSizeFree = typedArray.getBoolean(4, imageSizeFree); // 给图片的尺寸是否由原始尺寸决定的判断值 赋值

				// maxLines is only assigned when the attribute is present, so without it maxLines
				// stays null and rows are unlimited.
				if(typedArray.hasValue(5)) {
					maxLines = typedArray.getInt(5, 0);
				}
				typedArray.recycle(); //不可忘
			} else {
				AppLogger.error(TAG, "typedArray = null");
			}
		}
	}

	/**
	 * Builds one thumbnail with the shared click listener and a gray background. A null dimen sets
	 * no layout params here. A dimen with a non-positive width or height falls back to picWidth by
	 * picHeight.
	 */
	private ImageView makeOne(BitmapUtils.PictureSize dimen) {
		ImageView iv = new ImageView(context); // ImageView

        // 宽高扩展为自我决定
        if(dimen != null) {
		    iv.setLayoutParams(dimen.width > 0 && dimen.height > 0 ? new PictureLayoutParams(dimen.width, dimen.height) : new PictureLayoutParams(picWidth, picHeight));
        }
        iv.setOnClickListener(onClickListener);

		//默认的背景-和添加的图片在一个尺寸上
		iv.setBackgroundResource(R.drawable.shape_corner_rect_gray);
		return iv;
	}

	/**
	 * Must run before add is called with a real hash, because add calls imageWorker.displayImage.
	 * The loading bitmap uses picWidth and picHeight, so it should be called after those values
	 * are final.
	 */
	public void setImageWorker(ImageWorker imageWorker) {
		this.imageWorker = imageWorker;
		this.imageWorker.setUseDefaultImages(false);
		// 设置默认图片使用指定宽度和高度的已存在的图片
		this.imageWorker.setLoadingBitmap(BitmapUtils.createBitmap(new android.graphics.drawable.ColorDrawable(context.getResources().getColor(R.color.public_color_image_bg)), picWidth, picHeight));
	}

	/**
	 * 增加图片
	 * @param hash
	 * @param label
	 */
	@Deprecated
	public void add(String hash, String label) {
		add(hash, label, null);
	}

	/**
	 * 增加图片
	 * @param hash
	 * @param label
	 */
	@Deprecated
	public void add(String hash, String label,BitmapUtils.PictureSize dimen) {
		add(hash, label, dimen,-1);
	}

    /**
     * 增加图片
     * @param pic label同ImPictureOrFile.toString
     */
    public void add(ImJsonParser.ImPictureOrFile pic, int index) {
        // The view size comes from the picture's own width and height through getImageViewDimen.
        // fileKey becomes the hash and toString becomes the label.
        BitmapUtils.PictureSize size = BitmapUtils.getImageViewDimen(new BitmapUtils.PictureSize(pic.width, pic.height));
        add(pic.fileKey, pic.toString(), size, index);
    }

    /**
     * 增加图片
     * label同ImPictureOrFile.toString
     * @param pic
     */
    public void add(ImJsonParser.ImPictureOrFile pic) {
        add(pic, -1);
    }

	/**
	 * 增加图片
	 * @param hash
	 * @param label
     * @param index
     */
	@Deprecated
	public void add(String hash, String label,int index) {
        add(hash, label, null, index);
	}
	
	/**
	 * 增加图片
	 * @param hash
	 * @param label
	 */
	public void add(String hash, String label,BitmapUtils.PictureSize dimen, int index) {
		// When the child count has reached maxCount, the call does nothing and gives no signal.
		if ( getChildCount() < maxCount) {
			ImageView iv = makeOne(dimen);
            // A negative index appends. Otherwise the view and all three lists insert at the same
            // index, so they stay aligned: with two pictures, index 0 puts the new one first and
            // shifts the others to 1 and 2.
            if(index < 0) {
                addView(iv);
                hashes.add(hash);
                ivs.add(iv);
                labels.add(label);
            }else{
                addView(iv, index);
                hashes.add(index, hash);
                ivs.add(index, iv);
                labels.add(index, label);
            }

            if (FlexiblePictureLayout.DEFAULT_IMG.equals(hash)) {
            	iv.setScaleType(ImageView.ScaleType.CENTER);
            	iv.setImageResource(R.drawable.default_for_add_img);
            } else if (FlexiblePictureLayout.ADD_IMAGE.equals(hash)) {
            	iv.setScaleType(ImageView.ScaleType.CENTER);
            	iv.setImageResource(R.drawable.add_image);
			} else {
				// Real pictures are loaded by label rather than by hash. Their scale type follows
				// the current imageSizeFree mode.
				iv.setScaleType(imageSizeFree ? scaleTypeWhenSizeFree : scaleTypeWhenNormal);
				imageWorker.displayImage(PictureInfo.newImageSmall(label, false), iv);
			}

		}
	}
	
	/**
	 * 移除图片
	 * @param hash
	 */
	public void remove(String hash) {
		// With duplicate hashes only the first match is removed. hashes.remove(hash) removes that
		// same first occurrence, and the label at the found index goes with it.
		int index = this.hashes.indexOf(hash);
		if(index == -1) return;
		ImageView iv = this.ivs.get(index);
		if(iv != null) {
			this.removeView(iv);
			this.ivs.remove(iv);
		}
		this.hashes.remove(hash);
		if(index < this.labels.size()){
			this.labels.remove(index);
		}
	}


	/**
	 * 移除图片
	 * @param label
	 */
	public void removeByLabel(String label) {
		// Mirrors remove(String) but matches by label. With duplicate labels only the first one is
		// removed, along with the hash and view at that index.
		int index = this.labels.indexOf(label);
		if(index == -1) return;
		ImageView iv = this.ivs.get(index);
		if(iv != null) {
			this.removeView(iv);
			this.ivs.remove(iv);
		}
		this.labels.remove(label);
		if(index < this.hashes.size()) {
			this.hashes.remove(index);
		}
	}

	/**
	 * 移除指定索引的图片
	 * @param index 图片索引
	 */
	public void remove(int index) {
		// Bounds are checked against ivs. The hash and label at the same index are removed only if
		// those lists are long enough.
		if(index < 0 || index >= this.ivs.size()) {
			return;
		}
		ImageView iv = this.ivs.get(index);
		if(iv != null){
			if(index < this.getChildCount()) {
				this.removeView(iv);
			}
			this.ivs.remove(iv);
		}
		if(index < this.hashes.size()) {
			this.hashes.remove(index);
		}
		if(index < this.labels.size()) {
			this.labels.remove(index);
		}
	}
	
	/**
	 * 移除所有图片
	 */
	public void removeAll() {
		// The backup snapshot is left untouched, so isChanged reports true after clearing a layout
		// whose snapshot was not empty.
		this.removeAllViews();
		this.hashes.clear();
		this.ivs.clear();
		this.labels.clear();
	}

	/**
	 * Reapplies the scale type to every view except the placeholder ones. invalidate triggers a
	 * redraw; the new mode takes effect in measurement and layout on their next pass.
	 */
	public void setImageSizeFree(boolean imageSizeFree) {
		this.imageSizeFree = imageSizeFree;
		if(this.ivs != null && this.ivs.size() > 0) {
            for(int i = 0; i < this.ivs.size(); i++) {
				ImageView iv = this.ivs.get(i);
				if (i < hashes.size()) {
					//原生的都会处理
					String hash = hashes.get(i);
					if(!DEFAULT_IMG.equals(hash) && !ADD_IMAGE.equals(hash)) {
						iv.setScaleType(imageSizeFree ? scaleTypeWhenSizeFree : scaleTypeWhenNormal);
					}
				} else {
					//只有在出现尺寸不一致的时候出现
					iv.setScaleType(imageSizeFree ? scaleTypeWhenSizeFree : scaleTypeWhenNormal);
					// Reached only for views beyond the end of hashes, which happens when the
					// lists have drifted out of step.
					AppLogger.error(TAG, "hashes.size() != ivs.size()   hashes.size() == " + hashes.size() + ";  ivs.size() == " + ivs.size());
				}
			}
		}
		invalidate();
	}

	public int getLineCount(){
		// Based on the last onLayout, so it reflects the width at that pass. For example, five
		// children laid out in two rows leave lineCount at 1, and this returns 2.
		return getChildCount() <= 0 ? 0 : (lineCount + 1); // 计算出所有子控件所在的行
	}
	
	public void enableClick(){
		this.clickEnabled = true;
	}
	
	public void disableClick(){
		this.clickEnabled = false;
	}
	
	public void setOnPictureClicListener(OnPictureClickListener onPictureClickListener) {
		this.onPictureClickListener = onPictureClickListener;
	}
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * Returns copies, so callers cannot modify the internal lists through them.
	 */
	public ArrayList<String> getHashes() {
		return new ArrayList<String>(this.hashes);
	}
	
	public ArrayList<String> getLabels() {
		return new ArrayList<String>(this.labels);
	}

	public String getHash(int position) {
		// A position past the end returns null. A negative position is not checked and fails in
		// LinkedList.get.
		return position >= this.hashes.size() ? null : this.hashes.get(position);
	}
	//==========下面是用于检查修改============
	//构造时调用，此方法使用上的约定是单次调用
	@BackupMethod
	public void backup(){
		// Copies the current labels so a later isChanged can compare against them.
		backupOfLabels.clear();
		backupOfLabels.addAll(labels);
	}

	@CheckMethod
	public boolean isChanged(){
		//使用list的equals比较
		return !backupOfLabels.equals(labels);
	}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places only the first showingPicCount children, a value computed in measureHeight, so
        // this depends on a prior measure pass. Children beyond that count keep their old bounds.
        int parentWidth = getMeasuredWidth(); // 获取父布局的宽度
        int parentHeight = getMeasuredHeight(); // 获取父布局的高度
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();

        int childCount = getChildCount();
        int count = 0;
        int layoutX = paddingLeft, layoutY = paddingTop; // layoutX：控件水平布局的起始位置，layoutY：控件垂直布局的起始位置
        lineCount = 0;
        int rowMaxHeight = 0;
        for (int i = 0; i < showingPicCount; i++) { // 循环遍历子布局，按行排列布局（只对显示出的控件进行排列显示）
            View v = getChildAt(i);
            // Fixed mode ignores each child's measured size and uses picWidth and picHeight.
            int v_h = imageSizeFree ? v.getMeasuredHeight() : picHeight;
            int v_w = imageSizeFree ? v.getMeasuredWidth() : picWidth;

            // Wraps when the row already holds a child and this child's right edge would reach the
            // right padding. With width 300, no padding, picWidth 90 and margin 10, the children
            // land at x=0, 100 and 200; the fourth would start at 300, 390 >= 300, so it wraps.
            if(count > 0 && layoutX + v_w >= parentWidth - paddingRight) { // 如果前面已经添加了控件并且当前控件不能再添加到当前行，那么就换成在下一行最前端添加
                layoutY += rowMaxHeight + innerMargin;
                rowMaxHeight = 0;
                layoutX = paddingLeft;
                count = 0;
                lineCount++;
            }
            v.layout(layoutX, layoutY, layoutX + v_w, layoutY + v_h); // 对子布局位置进行排列
            layoutX += v_w + innerMargin; // 累加水平布局的起始位置
            rowMaxHeight = Math.max(rowMaxHeight, v_h);
            count++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureWidth uses the spec size for AT_MOST and EXACTLY, and 500 for UNSPECIFIED.
        // getMaxHeight returns -1 when the height is unbounded.
        int parentWidth = measureWidth(widthMeasureSpec);
        int parentHeight = getMaxHeight(heightMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int childCount = getChildCount();

        for(int i = 0; i < childCount; i++) { // 循环遍历子控件
            View v = getChildAt(i);
            LayoutParams params = v.getLayoutParams(); // 获取子控件的参数
            int childWidthSpec = 0;
            int childHeightSpec = 0;
            // Only children with PictureLayoutParams in free-size mode are measured from their own
            // params. Every other child gets an AT_MOST spec for the content width and an
            // unspecified height.
            if(params instanceof PictureLayoutParams && imageSizeFree) {
                switch (params.width) {
                    case LayoutParams.WRAP_CONTENT:
                        childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST);
                        break;
                    case LayoutParams.FILL_PARENT: // 注意，API 8之后FILL_PARENT被弃用，改用MATCH_PARENT
                        // FILL_PARENT gives the child the full parentWidth exactly, without
                        // subtracting padding.
                        childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
                        break;
                    default:
                        childWidthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
                }
                switch (params.height) {
                    case LayoutParams.WRAP_CONTENT:
                        // When the parent height is unbounded (-1), the child width is passed as a
                        // size hint in UNSPECIFIED mode.
                        childHeightSpec =  parentHeight != -1 ? MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childWidthSpec), MeasureSpec.UNSPECIFIED);
                        break;
                    case LayoutParams.FILL_PARENT: // 注意，API 8之后FILL_PARENT被弃用，改用MATCH_PARENT
                        childHeightSpec =  parentHeight != -1 ? MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST) : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(childWidthSpec), MeasureSpec.UNSPECIFIED);
                        break;
                    default:
                        childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
                }
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth - paddingLeft - paddingRight, MeasureSpec.AT_MOST);
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            v.measure(childWidthSpec, childHeightSpec);
        }

        // measureHeight must run after the children are measured, because free-size mode reads
        // their measured sizes. It also sets showingPicCount for onLayout.
        setMeasuredDimension(parentWidth, measureHeight(parentWidth, heightMeasureSpec)); // 设置控件的宽高（这个宽高是测量的编辑宽、高）
    }

    /**
     * 获取父布局的最大高度
     * @param meausureSpec
     * @return
     */
    private int getMaxHeight(int meausureSpec) {
        // UNSPECIFIED, or any other mode, yields -1, which onMeasure treats as no height limit.
        int mode = MeasureSpec.getMode(meausureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST: // AT_MOST模式一般对应wrap_content属性
            case MeasureSpec.EXACTLY: // EXACTLY模式一般对应match_parent属性或者固定dp值
                return MeasureSpec.getSize(meausureSpec);
        }
        return -1;
    }

    private int measureHeight(int desireWdith, int heightSpecs) {
        int count = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int desireHeight = paddingTop + paddingBottom;
        int measureWidth = desireWdith - paddingLeft - paddingRight;
        int childLeft = 0;
        int rowHeitht = 0;
        showingPicCount = count;
        // Fixed mode finds how many columns fit, then the row count. With desired width 300, no
        // padding, picWidth 90 and margin 10: two columns need 190, three need 290, four need 390
        // > 300, so there are 3 columns. Seven pictures give 2 + 1 = 3 rows; maxLines 2 caps that
        // at 2 rows, height 2*90 + 10 = 190, and showingPicCount 6.
        if(!imageSizeFree) {
            // When the width cannot hold more than one picture, the height stays at the padding
            // only and showingPicCount remains the full count.
            if(measureWidth > picWidth) {
                int column = 1;
                while (true) {
                    if (paddingLeft + paddingRight + (column + 1) * picWidth + column * innerMargin <= desireWdith) {
                        column++;
                    } else break;
                }
                int row = (count / column) + (count % column == 0 ? 0 : 1);
                if(maxLines != null && maxLines < row) {
                    row = maxLines;
                }
                desireHeight += row * picHeight + (row - 1) * innerMargin;
                showingPicCount = column * row;
                if(showingPicCount > count) {
                    showingPicCount = count;
                }
            }
        } else {
            // Free-size mode adds child widths without margins. When the running width plus
            // padding reaches the desired width, it adds the tallest height in that row plus
            // innerMargin and starts a new row. A trailing partial row also gets its height plus a
            // margin. maxLines is not applied in this mode.
            for(int i = 0; i < count; i++) {
                View child = getChildAt(i); // 获取指定索引的子控件
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                rowHeitht = childHeight > rowHeitht ? childHeight : rowHeitht;
                childLeft += childWidth;
                if((childLeft + paddingLeft + paddingRight) >= desireWdith) { // 换行
                    desireHeight += rowHeitht + innerMargin;
                    childLeft = 0;
                    rowHeitht = 0;
                }
            }
            if(rowHeitht > 0) {
                desireHeight += rowHeitht + innerMargin;
            }
        }
        // Clamped at zero, so padding alone never produces a negative height.
        return desireHeight > 0 ? desireHeight : 0;
    }

    private int measureWidth(int measureSpec) {
        // Fallback width in pixels when the parent places no constraint.
        int preferred = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = preferred;
        switch (specMode) {
            case MeasureSpec.AT_MOST://相当于我们设置为wrap_content
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public void setMaxLines(int maxLines) {
        // Any value, including 0, replaces null, so the row cap in measureHeight applies from the
        // next measure pass.
        this.maxLines = maxLines;
        invalidate();
    }

    public interface OnPictureClickListener {
		/**
		 * index is the child position and label is labels.get(index).
		 */
		void onClick(int index,String label, List<String> labels);
	}

	/**
	 * onMeasure checks for this type. In free-size mode, only children with these params are
	 * measured from their own width and height.
	 */
	public static class PictureLayoutParams extends ViewGroup.LayoutParams {

		/**
		 * Constructs a new ViewGroup.LayoutParams with the specified width and height.
		 *
		 * @param width  the width, either {@link #MATCH_PARENT},
		 *               {@link #WRAP_CONTENT} or a fixed size in pixels
		 * @param height the height, either {@link #MATCH_PARENT},
		 *               {@link #WRAP_CONTENT} or a fixed size in pixels
		 */
		public PictureLayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
