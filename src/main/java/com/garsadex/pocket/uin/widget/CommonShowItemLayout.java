/*
 * Lays out its children as a fixed-column grid, filled left to right and row by row, and draws
 * optional outer borders and divider lines in the gaps between cells. onMeasure splits the usable
 * width into per-column widths, settles the item height and measures every child to exactly one
 * cell. onLayout then places the children and records each column's left edge and each row's top
 * edge, and onDraw draws its lines from those records. The passes depend on that order: onLayout
 * reads columnWidths from onMeasure, and onDraw reads the arrays filled by onLayout. Spacing,
 * column count, borders, dividers and colour come from XML attributes read once in init.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/*
 * +-------+-------+
 * |   0   |   1   |
 * +-------+-------+
 * |   2   |   3   |
 * +-------+-------+
 */
public class CommonShowItemLayout extends ViewGroup {

    /**
     * Kept from init for later use by this class and subclasses.
     */
    protected Context context;

    //对于一个Item，所看到的外层框架中视觉色块的Margin，以下均为进出值，支持xml直接设置，非setter设置
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    private int innerMarginVertical;// 进出值，支持xml直接设置
    private int innerMarginHorizontal;// 进出值，支持xml直接设置
    private int itemHeight;// 进出值，支持xml直接设置
    private int configuredItemHeight;// xml中给定的Item高度，-1表示未给定
    private int columnCount;// 进出值，支持xml直接设置

    private boolean columnDividers;// 是否画列之间的竖线
    private boolean rowDividers;// 是否画行之间的横线

    private boolean leftBorder;// 左边框，均支持xml直接设置
    private boolean topBorder;// 上边框，支持xml直接设置
    private boolean rightBorder;// 右边框，支持xml直接设置
    private boolean bottomBorder;// 下边框，支持xml直接设置

    private boolean verticallyCentered;// Item是否在其上下居中，支持xml直接设置
    private boolean drawLastRowDividers;// 最后一行未排满时，边框是否只画到最后一行的Item为止，支持xml直接设置
    private boolean trimColumnDividers;// 最后一行没有Item的列，其竖线是否只画到最后一行之上

    private int borderWidth;// 边框宽度，支持xml直接设置
    private int dividerWidth;// 分割线宽度，支持xml直接设置

    /**
     * One paint serves every border and divider, so all lines share the divider colour and width.
     */
    private Paint paint;

    private float[] columnLeftX;// 存放每列的左边框值，这是个<b>参考值</b>，即对应的左侧界线值
    private float[] rowTopY;// 存放每行的上边框值

    private int dividerColor;// 边框和分割线的颜色，支持xml直接设置

    private int itemWidth;// 每个Item的宽度，是根据容器宽度与列数和inner_margin等计算出来
    private int[] columnWidths; //每一列对应的itemW
    private boolean evenDistribute;// 是否把宽度的余数分给前面的列

    protected boolean initialized;

    /**
     * Each constructor sets the flag before calling init, so init only runs while initialized is
     * still false.
     */
    public CommonShowItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!initialized) {
            initialized = true;
            init(context, attrs);
        }
    }

    public CommonShowItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!initialized) {
            initialized = true;
            init(context, attrs);
        }
    }

    public CommonShowItemLayout(Context context) {
        super(context);
        if (!initialized) {
            initialized = true;
            init(context, null);
        }
    }

    /**
     * The four-argument ViewGroup constructor exists only from API 21.
     */
    @TargetApi(21)
    public CommonShowItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!initialized) {
            initialized = true;
            init(context, attrs);
        }
    }

    /**
     * Sets built-in defaults and overrides them from the styled attributes when attrs are given.
     * It then saves the resulting item height and widens the inner margins to fit the dividers.
     * Every field read by onMeasure, onLayout and onDraw is set here.
     */
    protected void init(Context context, AttributeSet attrs) {
        this.context = context;
        setWillNotDraw(false);
        paint = new Paint();
        Resources d = context.getResources();
        // 初始化一些默认值
        this.innerMarginHorizontal = d.getDimensionPixelSize(R.dimen.item_grid_default_horizontal_inner_margin);
        this.innerMarginVertical = d.getDimensionPixelSize(R.dimen.item_grid_default_verticle_inner_margin);
        // -1 means no height was given; onMeasure then fills the item height from the measured
        // height again on every pass.
        this.itemHeight = -1;
        this.columnCount = 3;
        // Border and divider widths are always assigned together, here and from attribute 8, so
        // they stay equal and the drawing code can use either.
        this.borderWidth = this.dividerWidth = d.getDimensionPixelSize(R.dimen.public_height_line);
        this.dividerColor = d.getColor(R.color.divider_color);
        // 复写那些默认值
        if (attrs != null) {
            // Attributes are read by index from the styleable array, and each one falls back to
            // the default already in its field.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.CommonShowItemLayout);
            if (null != a) {
                innerMarginHorizontal = a.getDimensionPixelSize(0, innerMarginHorizontal);
                innerMarginVertical = a.getDimensionPixelSize(1, innerMarginVertical);
                itemHeight = a.getDimensionPixelSize(3, itemHeight);
                columnCount = a.getInt(2, columnCount);

                marginLeft = a.getDimensionPixelSize(9, marginLeft);
                marginTop = a.getDimensionPixelSize(10, marginTop);
                marginRight = a.getDimensionPixelSize(11, marginRight);
                marginBottom = a.getDimensionPixelSize(12, marginBottom);

                columnDividers = a.getBoolean(5, columnDividers);
                rowDividers = a.getBoolean(6, rowDividers);
                // The combined divider flag can only turn both divider kinds on; when it is false,
                // the separate column and row flags keep the values read above.
                boolean uniformDivider = a.getBoolean(4, false);
                if (uniformDivider) {
                    columnDividers = rowDividers = uniformDivider;
                }
                leftBorder = a.getBoolean(13, leftBorder);
                topBorder = a.getBoolean(14, topBorder);
                rightBorder = a.getBoolean(15, rightBorder);
                bottomBorder = a.getBoolean(16, bottomBorder);
                // Likewise, the square-border flag only switches all four borders on and never
                // off.
                boolean squareBorder = a.getBoolean(17, false);
                if (squareBorder) {
                    bottomBorder = rightBorder = topBorder = leftBorder = true;
                }
                dividerColor = a.getColor(7, dividerColor);
                borderWidth = dividerWidth = a.getDimensionPixelSize(8, dividerWidth);

                verticallyCentered = a.getBoolean(18, verticallyCentered);
                drawLastRowDividers = a.getBoolean(19, drawLastRowDividers);
                trimColumnDividers = a.getBoolean(20, trimColumnDividers);
                evenDistribute = a.getBoolean(21, evenDistribute);
                a.recycle();
            }
        }
        // Stored after the XML override so that onMeasure can restore it at the start of each
        // pass, since itemHeight is overwritten whenever it is -1.
        configuredItemHeight = itemHeight;
        // 小细节，当有分割线时，如果InnerMargin小于分割线
        if (columnDividers && innerMarginHorizontal < dividerWidth) {
            innerMarginHorizontal = dividerWidth;
        }
        if (rowDividers && innerMarginVertical < dividerWidth) {
            innerMarginVertical = dividerWidth;
        }
    }

    /**
     * Places every child at its cell size and rebuilds columnLeftX and rowTopY, using the
     * columnWidths and itemHeight computed by the preceding onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 这个height在onMeasure中指定
        int layoutHeight = this.getMeasuredHeight();
        // 孩子有多少个
        int count = getChildCount();
        // 原点坐标
        int fromX = this.getPaddingLeft();
        int fromY = this.getPaddingTop();
        // 右边框的PaddingRight
        int toX = this.getPaddingRight();
        // The first cell starts after the padding, the content margin and the left or top border,
        // but only when that border is drawn.
        int userFromX = fromX + marginLeft + (leftBorder ? borderWidth : 0);
        int userFromY = fromY + marginTop + (topBorder ? borderWidth : 0);

        if (verticallyCentered) {
            // 1.计算需要多少行
            int rows = count / columnCount + (count % columnCount == 0 ? 0 : 1);
            // maxTop is the height of the whole block of rows: each row's item height plus the
            // gaps between rows. For example, 2 rows of 100 px with a 10 px gap give 210.
            int maxTop = (rows - 1) * (itemHeight + innerMarginVertical) + itemHeight;
            int bottom = this.getPaddingBottom() + marginBottom + (bottomBorder ? borderWidth : 0);
            // Centres the block between the top and bottom insets. With a measured height of 400,
            // a top inset of 20, a bottom inset of 20 and a 210 px block, the first row starts at
            // (400 - 20 + 20 - 210) / 2 = 95, which leaves 95 px above and 95 px below.
            userFromY = (layoutHeight - bottom + userFromY - maxTop) / 2;
        }
        // 2.创建临时变量
        int tempX = userFromX;
        int tempY = userFromY;
        // 第一行是否已经排完
        boolean firstRowDone = false;

        // Both arrays are reallocated on each layout pass, sized to the column count and the
        // current row count. Entries of columnLeftX for columns that the first row doesn't reach
        // stay 0.
        columnLeftX = new float[columnCount];
        rowTopY = new float[getRowCount()];
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            // Child i sits in column i % columnCount and row i / columnCount and takes that
            // column's width, so with evenDistribute the first columns can be one pixel wider.
            int itemW = columnWidths[i % columnCount];
            v.layout(tempX, tempY, tempX + itemW, tempY + itemHeight);
            // 只在第一行记录每列的左侧界线
            if (!firstRowDone) {
                // Column edges are the same on every row, so only the first row records them.
                columnLeftX[i % columnCount] = tempX;
            }
            // 记录每行的上边界
            rowTopY[i / columnCount] = tempY;
            // 横向步进，如果不在同一行的话横向步进一致刷成getFromX
            tempX = tempX + itemW + innerMarginHorizontal;
            // 换行
            if ((i + 1) % columnCount == 0) {
                // After the last column of a row, move down by one item height plus the vertical
                // gap and return to the left start.
                userFromY = tempY + itemHeight + innerMarginVertical;
                tempY = userFromY;
                firstRowDone = true;
                tempX = userFromX;
            }
        }
    }

    /**
     * Works out the grid's own size, the per-column widths and the item height, then measures each
     * child to exactly one cell.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 最终测量后的width和height，给ViewRoot作为本View传入屏幕算尺寸用的
        itemHeight = configuredItemHeight;
        int width = measureWidth(widthMeasureSpec);
        // measureHeight runs before the item height is filled in, so when XML gives no height and
        // the height spec isn't exact, each row adds 0 to the content height.
        int height = measureHeight(width, heightMeasureSpec);
        int minimumHeight = getSuggestedMinimumHeight();
        // The result is never smaller than the view's suggested minimum height.
        height = height >= minimumHeight ? height : minimumHeight;
        int fromX = this.getPaddingLeft();
        // 右边框的PaddingRight
        int toX = this.getPaddingRight();
        // 可用于Item的总宽度
        int userWidth = width
                - fromX// 左边距
                - marginLeft// 左Margin
                - toX// 右边距
                - marginRight// 右Margin
                - ((columnCount - 1) * innerMarginHorizontal) // 内边距
                - (leftBorder ? borderWidth : 0)// 左边框
                - (rightBorder ? borderWidth : 0);// 右边框
        // 计算每个View大致的平均宽度
        itemWidth = userWidth / columnCount;
        // The usable width is what remains after the padding, the margins, the drawn side borders
        // and the columnCount - 1 gaps. It is split by integer division: for example, 302 px over
        // 3 columns gives 100 px per column with 2 px left over.
        columnWidths = new int[columnCount];
        //平均分配
        for (int i = 0; i < columnCount; i++) {
            //因为itemW使用int类型，所以不一定能完全平均分配到每一个，所以可以将余数平均放在每个份上
            columnWidths[i] = itemWidth;
        }
        // With evenDistribute, the remainder goes one pixel at a time to the leftmost columns, so
        // the 302 px example becomes 101, 101 and 100. Without it, the leftover pixels stay unused
        // at the right.
        if (evenDistribute) {
            int temp = userWidth % columnCount;
            //将余数尽可能均分
            for (int j = 0; j < temp; j++) {
                //从前面可以均分完
                columnWidths[j] = columnWidths[j] + 1;
            }
        }
        // 如果没有指定高度，用可用的高度作为Item高度
        if (itemHeight == -1) {
            // This runs on every measure pass when no item height was given, so it follows the
            // height given from outside.
            itemHeight = Math.max(0, height    // 外部传入的高度
                    - getPaddingTop()    // 上边距
                    - marginTop // 上Margin
                    - getPaddingBottom()// 下边距
                    - marginBottom// 下Margin
                    - (topBorder ? borderWidth : 0)// 上边框
                    - (bottomBorder ? borderWidth : 0));// 下边框
        }
        // Each child gets an exact spec of its column width and the item height, so a child can't
        // choose its own size.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // 设置进view中,每一个的宽度需要注意测量模式是EXACTLY，意为规定好了
            int x = MeasureSpec.makeMeasureSpec(columnWidths[i % columnCount], MeasureSpec.EXACTLY);
            int y = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            // 测量每一个宽度和高度
            child.measure(x, y);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * An exact spec is used as given. Otherwise, AT_MOST included, the height is the sum of the
     * insets, the drawn top and bottom borders, every row at the item height and the gaps between
     * rows. For example, 5 children in 3 columns make 2 rows, which is 2 × 100 + 10 with 100 px
     * items and a 10 px gap, plus the insets.
     */
    private int measureHeight(int width, int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // 上下边距和上下Margin
            result = getPaddingTop() + getPaddingBottom() + marginTop + marginBottom;
            // 横线
            result += topBorder ? borderWidth : 0;
            result += bottomBorder ? dividerWidth : 0;
            // 加上所有行的itemHeight以及行之间的InnerMargin
            int actualRows = getRowCount();
            // A height of -1 still means unset at this point, so it counts as 0 instead of
            // shrinking the total.
            result += Math.max(itemHeight, 0) * actualRows;
            if (actualRows > 0) {
                result += innerMarginVertical * (actualRows - 1);
            }
        }
        return result;
    }

    /**
     * AT_MOST and EXACTLY both take the spec size, so the grid fills the offered width; an
     * UNSPECIFIED spec falls back to 500 px.
     */
    private int measureWidth(int measureSpec) {
        int result = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Rounds up to whole rows: 7 children in 3 columns give 3 rows, and no children give 0.
     */
    public int getRowCount() {
        int count = getChildCount();
        return count / columnCount + (count % columnCount == 0 ? 0 : 1);
    }

    /**
     * A full last row counts as columnCount, not 0: 7 children in 3 columns give 1 and 6 give 3.
     * With no children it also returns columnCount.
     */
    public int getItemCountOfLastRow() {
        int mod = getChildCount() % columnCount;
        return mod == 0 ? columnCount : mod;
    }

    /**
     * Draws only lines: the four optional borders first, then the column dividers and the row
     * dividers. Nothing is drawn when no line kind is enabled or when there are no children. It
     * reads columnLeftX, rowTopY and columnWidths, so it depends on an earlier measure and layout
     * pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!(columnDividers || rowDividers//
                || topBorder || bottomBorder || leftBorder || rightBorder)) {
            return;
        }

        int childCount = getChildCount();
        if (childCount > 0) {
            int rowCount = getRowCount();

            int lastRowCount = getItemCountOfLastRow();
            paint.setColor(dividerColor);
            paint.setStrokeWidth(dividerWidth);
            // 1，左边框
            if (leftBorder) {
                // 左边框横坐标
                float x = getPaddingLeft() + borderWidth / 2F;
                canvas.drawLine(x, getPaddingTop()
                        , getPaddingLeft() + dividerWidth / 2F, getMeasuredHeight() - getPaddingBottom(), paint);
            }
            // 2，上边框
            if (topBorder) {
                // The shortened top border applies only when drawLastRowDividers is set and the
                // grid is a single row that isn't full. Otherwise the border spans the whole width
                // inside the padding.
                if (!drawLastRowDividers || rowCount != 1 || lastRowCount == columnCount) {
                    // order: startX, startY, stopX, stopY
                    //上框横坐标和下框一致
                    float startX = getPaddingLeft();
                    float startY = getPaddingTop() + borderWidth / 2F;
                    float stopX = getMeasuredWidth() - getPaddingRight();
                    float stopY = getPaddingTop() + borderWidth / 2F;
                    canvas.drawLine(startX, startY, stopX, stopY, paint);
                } else {
                    // order: startX, startY, stopX, stopY
                    //上框横坐标和下框一致
                    int lastRowWidth = 0;
                    for (int i = 0; i < lastRowCount; i++) {
                        lastRowWidth += columnWidths[i];
                    }
                    float startX = getPaddingLeft();
                    float startY = getPaddingTop() + borderWidth / 2F;
                    // Ends in the middle of the gap after the last item, where a column divider
                    // sits. For example, 2 items of 100 px, a 10 px gap, a 0 margin and a 2 px
                    // border give paddingLeft + 200 + 10 + 5 + 2 = paddingLeft + 217.
                    float stopX = getPaddingLeft() + marginLeft + lastRowWidth + innerMarginHorizontal * (lastRowCount - 1)
                            + innerMarginHorizontal / 2f + borderWidth;
                    float stopY = getPaddingTop() + borderWidth / 2F;
                    canvas.drawLine(startX, startY, stopX, stopY, paint);
                }
            }
            // 3，右边框
            if (rightBorder) {
                // With a partly filled last row, the right border stops short because the last row
                // doesn't reach the right edge.
                if (drawLastRowDividers && lastRowCount != columnCount) {
                    if (rowCount > 1) {
                        // 右边框纵坐标 = 顶 + 映射底
                        float x = getMeasuredWidth() - getPaddingRight() - borderWidth / 2F;
                        // With several rows, the border ends in the middle of the gap above the
                        // last row. For example, 3 rows of 100 px, a 10 px gap, a 2 px border and
                        // a 0 margin give paddingTop + 100 + 110 + 5 + 2 = paddingTop + 217,
                        // halfway between row 2's bottom at 212 and row 3's top at 222.
                        canvas.drawLine(x, getPaddingTop()
                                , x, getPaddingTop() + marginTop + itemHeight + (itemHeight + innerMarginVertical) * (rowCount - 1 - 1) + innerMarginVertical / 2F + borderWidth, paint);
                    } else {
                        // With a single partly filled row, the line is drawn just right of the
                        // last item, using the average itemWidth, and is only as tall as that row
                        // plus the borders.
                        float x = columnLeftX[lastRowCount - 1] + itemWidth + borderWidth / 2f;
                        canvas.drawLine(x, getPaddingTop()
                                , x, getPaddingTop() + marginTop + itemHeight + borderWidth + borderWidth / 2F, paint);
                    }
                } else {
                    // 右边框纵坐标 = 顶 + 映射底
                    float x = getMeasuredWidth() - getPaddingRight() - dividerWidth / 2F;
                    canvas.drawLine(x, getPaddingTop()
                            , x, getMeasuredHeight() - getPaddingBottom(), paint);
                }
            }
            // 4，下边框
            if (bottomBorder) {
                // stopX adds the average itemWidth for each filled column, ends half a gap past
                // the last item, and then has the divider width added. For example, 2 items of 100
                // px with a 10 px gap and a 2 px divider reach paddingLeft + marginLeft + 217.
                if (drawLastRowDividers && lastRowCount != columnCount) {
                    //上框横坐标和下框一致
                    float y = getMeasuredHeight() - getPaddingBottom() - dividerWidth / 2F;
                    float startX = getPaddingLeft();
                    float stopX = getPaddingLeft() + marginLeft + itemWidth + (itemWidth + innerMarginHorizontal) * (lastRowCount - 1) + innerMarginHorizontal / 2f;
                    canvas.drawLine(startX, y, stopX + dividerWidth, y, paint);
                } else {
                    canvas.drawLine(getPaddingLeft(), getMeasuredHeight() - getPaddingBottom() - dividerWidth / 2F
                            , getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom() - dividerWidth / 2F, paint);
                }
            }
            // 5,竖线
            if (columnDividers) {
                for (int j = 0; j < columnCount - 1; j++) {
                    // Each divider sits in the middle of the gap to the left of column j + 1.
                    float x = columnLeftX[j + 1] - innerMarginHorizontal / 2F;
                    // With trimColumnDividers, a divider with empty last-row cells on both sides
                    // stops in the middle of the gap above that row, while the divider just after
                    // the last item still runs the full height. For example, with 3 columns and 1
                    // item in the last row, the first divider is full and the second is trimmed; a
                    // full last row trims none.
                    canvas.drawLine(x, getPaddingTop(), x,
                            (trimColumnDividers && j + 1 > lastRowCount) ? rowTopY[rowCount - 1] - innerMarginVertical / 2F : getMeasuredHeight() - getPaddingBottom(), paint);
                }
            }
            // 6,横线
            if (rowDividers) {
                for (int k = 0; k < rowCount - 1; k++) {
                    // Row divider k sits in the middle of the gap above row k + 1 and spans the
                    // full width inside the padding.
                    float y = rowTopY[k + 1] - innerMarginVertical / 2F;
                    canvas.drawLine(getPaddingLeft(), y, getMeasuredWidth() - getPaddingRight(), y, paint);
                }
            }
        }
    }
}
