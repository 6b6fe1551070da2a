/*
 * A map view on the AMap SDK that sets up gestures, controls, screen size and a geocoder once in
 * each constructor. It wraps common drawing: markers from resources or bitmaps, textured
 * polylines, bounds from point lists and camera moves. It also provides helpers that show a
 * point's address by resolving it when the point has none, turn a view into a bitmap for marker
 * icons, round bitmap corners and test whether a screen point lies in a band along a segment. In
 * edit mode initMap sets nothing, so aMap stays null and the screen sizes stay zero.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.procuratorate.R;

import java.util.List;

public class WorkTrackMapView extends MapView {
    public final static LatLng DEFAULT_LOCATION = new LatLng(39.90403, 116.407525);
    protected AMap aMap;

    protected LatLng fallbackLocation = new LatLng(22.54310006, 114.05786455);
    /**
     * Screen size in pixels, read once in initMap and not refreshed later; the 13 percent helpers
     * derive their offsets from it.
     */
    protected int screenHeight;
    protected int screenWidth;

    protected GeocodeSearch geocodeSearch;

    public WorkTrackMapView(Context context) {
        super(context);
        initMap();
    }

    public WorkTrackMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap();
    }

    public WorkTrackMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMap();
    }

    /**
     * 初始化地图
     */
    protected void initMap() {
        // Skipped in a layout preview, so no map, screen size or geocoder exists there.
        if (!isInEditMode()) {
            aMap = getMap();
            UiSettings ui = getMap().getUiSettings();
            // 禁止缩放缩放按钮+，-
            ui.setZoomControlsEnabled(false);
            // 比例尺
            ui.setScaleControlsEnabled(true);
            ui.setLogoPosition(2);
            // 滑动手势
            ui.setScrollGesturesEnabled(true);
            // 缩放手势
            ui.setZoomGesturesEnabled(true);
            // 禁止倾斜手势
            ui.setTiltGesturesEnabled(false);
            // 禁止旋转手势
            ui.setRotateGesturesEnabled(false);

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();

            geocodeSearch = new GeocodeSearch(getContext());
        }
    }

    protected int getScreenHeightPercent13() {
        // For example, a screen height of 1920 gives (int) 249.6, which is 249 pixels.
        return (int) (screenHeight * 0.13f);
    }

    protected int getScreenWidthPercent13() {
        return (int) (screenWidth * 0.13f);
    }

    /**
     * 显示地址
     */
    public void showAddress(final WtPoint point, final TextView addressView) {
        // 不为空就显示地址
        if (TextUtils.isEmpty(point.position) || point.position.equals("null")) {
            // Resolving happens only when the stored position is empty or the literal text "null";
            // otherwise the stored text is shown at once.
            AddressResolver resolver = new AddressResolver(point.latitude, point.longitude);
            resolver.resolve(getContext(), new AddressResolver.AddressCallback() {

                @Override
                public void onAddressResolved(String address) {
                    if (!TextUtils.isEmpty(address)) {
                        // A resolved address is written back into the point, so the next call for
                        // the same point skips resolving.
                        point.position = address;
                        addressView.setText(address);
                    } else {
                        // With no address, the raw coordinates are shown instead, for example
                        // "22.5, 114.0", and nothing is stored, so a later call resolves again.
                        addressView.setText(point.latitude + ", " + point.longitude);
                    }
                }

            });

        } else {
            addressView.setText(point.position);
        }

    }

    /**
     * 将view转换成Bitmap
     */
    public Bitmap viewToBitmap(View view) {
        // Unspecified measure specs let the view take its own desired size, and it is laid out at
        // that size from the origin before its drawing cache is built.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        view.measure(w, h);
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(getResources().getColor(R.color.transparent));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public LatLngBounds buildBounds(List<LatLng> array) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // A null list adds no points to the builder.
        if (array != null) {
            for (LatLng point : array) {
                builder.include(point);
            }
        }
        return builder.build();
    }

    public static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public Marker addMarkerWithResource(double lat, double lon, String title, int resourceId) {
        BitmapDescriptor defaultMarker = BitmapDescriptorFactory.fromResource(resourceId);
        return addMarker(new LatLng(lat, lon), title, "", defaultMarker);
    }

    public Marker addMarkerWithBitmap(double lat, double lon, String title, Bitmap bitmap) {
        BitmapDescriptor bmpDes = BitmapDescriptorFactory.fromBitmap(bitmap);
        return addMarker(new LatLng(lat, lon), title, "", bmpDes);
    }

    public Marker addMarker(LatLng position, String title, String snippet, BitmapDescriptor icon) {
        // The anchor puts the icon's horizontal centre and the point 85 percent down its height on
        // the coordinate, so the lower tip of a pin-shaped icon marks the spot.
        return aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.85f)
                .position(position)
                .title(title)
                .snippet(snippet)
                .icon(icon));
    }

    protected Polyline addPolylineFromAsset(int lineWidth, List<LatLng> points, String assetName) {
        BitmapDescriptor des = BitmapDescriptorFactory.fromAsset(assetName);
        return addPolyline(lineWidth, points, des);
    }

    protected Polyline addPolyline(int lineWidth, List<LatLng> points, BitmapDescriptor textureId) {
        PolylineOptions options = new PolylineOptions();
        options.width(lineWidth);
        options.setUseTexture(true);
        // Points are added in list order, which is the order the line is drawn; a null list throws
        // when iterated.
        for (LatLng p : points) {
            options.add(p);
        }
        options.setCustomTexture(textureId); // 使用纹理。textureId为BitmapDescriptor对象
        return aMap.addPolyline(options);
    }

    /**
     * 改变地图的中心点位置
     * 
     * @param x 纬度
     * @param y 经度
     * @param z 缩放比例
     */
    public void moveCamera(double x,double y,float z){
        // Tilt and bearing are both zero, so the camera ends up flat and facing north at zoom z,
        // with x taken as latitude and y as longitude.
        getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(x,y), z, 0, 0)));
    }
    
    /**
     * 圆角图片
     * 
     * @param bitmap 原始图片
     * @param pixels 圆角的弧度，值越大，圆角越大
     * @return 带有圆角的图片
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float pixels) {

        // Only this colour's full alpha matters: under SRC_IN the bitmap is drawn only where the
        // rounded rectangle left opaque pixels, so the grey itself never shows.
        int color = 0xff424242;

        // 创建一个和原始图片一样大小位图
        Bitmap roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // 创建带有位图roundedBitmap的画布
        Canvas canvas = new Canvas(roundedBitmap);

        // 创建画笔
        Paint paint = new Paint();

        // 创建一个和原始图片一样大小的矩形
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // pixels is used as both the x and the y corner radius, so a value of 20 gives circular
        // corners 20 pixels across on each side.
        RectF rectF = new RectF(rect);

        // 去锯齿
        paint.setAntiAlias(true);

        // 清空画布
        canvas.drawARGB(0, 0, 0, 0);
        // 设置颜色
        paint.setColor(color);

        // 绘制圆弧的矩形区域
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // 设置相交模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 把图片画到矩形去
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundedBitmap;
    }

    /**
     * 判断一个点是否在一条直线的范围以内
     * @param start 起始点
     * @param refer 该直线的参照点
     * @param other 待判断的点
     * @return 是否在范围内
     */
    public boolean isPointInRange(Point start, Point refer, Point other) {
        // 两点之间画出一个四边形
        // 两点之间的距离
        double wRefer = Math.sqrt(((double) start.x - refer.x) * ((double) start.x - refer.x)
                + ((double) start.y - refer.y) * ((double) start.y - refer.y));
        // 细化之后的dx,dy
        double dx = ((double) refer.x - start.x) / wRefer;
        // dx and dy form the unit vector from start to refer; for start (0, 0) and refer (100, 0)
        // they are 1 and 0.
        double dy = ((double) refer.y - start.y) / wRefer;

        int range = 10;// 可控制范围的宽度
        float wRange = DensityUtils.dpToPx(getContext(), range) * 1.0f; // 宽度的半径
        // Each corner is offset from the segment by dRefer perpendicular to it, so the band is 2 *
        // dRefer wide. If dpToPx returned 28, dRefer would be 20, and the example segment would
        // give corners (0, 20), (0, -20), (100, -20) and (100, 20).
        float dRefer = wRange / 1.4f; // 分量

        PointF one = new PointF((float) (start.x - dRefer * dy), (float) (start.y + dRefer * dx));
        PointF two = new PointF((float) (start.x + dRefer * dy), (float) (start.y - dRefer * dx));

        PointF three = new PointF((float) (refer.x + dRefer * dy), (float) (refer.y - dRefer * dx));

        PointF four = new PointF((float) (refer.x - dy * dRefer), (float) (dx * dRefer + refer.y));

        // 取矩形范围
        Path path = new Path();
        path.moveTo(one.x, one.y);
        path.lineTo(two.x, two.y);
        path.lineTo(three.x, three.y);
        path.lineTo(four.x, four.y);
        path.lineTo(one.x, one.y);
        path.close();// 封闭

        RectF rect = new RectF();
        // 计算包围矩形的左右上下限制
        path.computeBounds(rect, true);

        // The path becomes a pixel region clipped to its integer bounding box, so membership is
        // tested on the actual rotated rectangle and not on its bounds.
        Region region = new Region();
        // 设置区域路径和剪辑描述的矩形
        region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right,
                (int) rect.bottom));
        boolean result1=rect.contains(other.x, other.y);
        
        PointF[] corners = {one, two, three, four};
        Point[] tp=new Point[corners.length];
        for (int i = 0; i < corners.length; i++) {
            tp[i] = new Point((int)corners[i].x,(int)corners[i].y);
        }
        // This is the returned answer. In the example above, (50, 10) lies inside, while (50, 30)
        // lies outside. For a diagonal segment the bounding-box check can report points that this
        // check rejects.
        boolean result2=region.contains(other.x, other.y);
        System.out.println("--判断点是否则范围内----, result1="+result1);
        System.out.println("--判断点是否则范围内----, result2="+result2);
        return result2;
    }

    // region String 用法封装
    public String getFormattedString(int resId, Object... formatArgs) {
        // Resolved through this view's Resources, so the text follows the configuration of the
        // view's context.
        return getResources().getString(resId, formatArgs);
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public int getColor(int resId) {
        return getResources().getColor(resId);

    }
    // endregion
}
