// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A plain view showing the map's circles, lines and markers on a blank ground, with the info window of
 * one marker; a drag moves the camera and a tap goes to the marker under it or to the map.
 */
public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "amap_stand_in_camera";

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        BitmapDescriptorFactory.setContext(context);
        map = new AMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackgroundColor(0xFFF2EFE9);
    }

    public MapView(Context context, AMapOptions options) {
        this(context, (AttributeSet) null);
        if (options != null) {
            options.applyTo(map.getUiSettings());
            if (options.getCamera() != null) {
                map.setCamera(options.getCamera(), false);
            }
        }
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedState) {
        if (savedState != null && savedState.getDoubleArray(STATE_CAMERA) != null) {
            double[] c = savedState.getDoubleArray(STATE_CAMERA);
            map.setCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]), false);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[] { c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing });
    }

    /**
     * These lifecycle calls do nothing in this stub, unlike the SDK's MapView, whose lifecycle
     * calls drive its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        map.clear();
    }

    void overlaysChanged() {
        requestLayout();
        postInvalidate();
    }

    void showInfoWindowView(View window) {
        if (window.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) window.getParent()).removeView(window);
        }
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindowView(View window) {
        if (window != null) {
            removeView(window);
        }
    }

    /** The info window stands above its marker's icon, moved by the marker's offset. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.getInfoWindowMarker();
        View window = map.getInfoWindowView();
        if (marker == null || window == null || window.getParent() != this || marker.getPosition() == null) {
            return;
        }
        MarkerOptions o = marker.getOptions();
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        BitmapDescriptor icon = o.getIcon();
        int iconTop = p.y - (int) (o.getAnchorV() * (icon == null ? 0 : icon.getHeight()));
        int x = p.x - window.getMeasuredWidth() / 2 + o.getInfoWindowOffsetX();
        int y = iconTop - window.getMeasuredHeight() + o.getInfoWindowOffsetY();
        window.layout(x, y, x + window.getMeasuredWidth(), y + window.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The projection here is flat and north-up and ignores the camera's tilt and bearing,
        // unlike the SDK, which draws the map rotated and tilted.
        Projection projection = map.getProjection();
        for (Circle circle : snapshot(map.circles)) {
            CircleOptions o = circle.getOptions();
            if (!o.isVisible() || o.getCenter() == null) {
                continue;
            }
            Point c = projection.toScreenLocation(o.getCenter());
            float r = (float) (o.getRadius() / Math.max(1e-6, projection.toMapLenWithWin(1)));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(o.getFillColor());
            canvas.drawCircle(c.x, c.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(o.getStrokeWidth());
            paint.setColor(o.getStrokeColor());
            canvas.drawCircle(c.x, c.y, r, paint);
        }
        for (Polyline line : snapshot(map.polylines)) {
            PolylineOptions o = line.getOptions();
            if (!o.isVisible() || o.getPoints().size() < 2) {
                continue;
            }
            Path path = new Path();
            boolean first = true;
            for (LatLng point : o.getPoints()) {
                Point s = projection.toScreenLocation(point);
                if (first) {
                    path.moveTo(s.x, s.y);
                    first = false;
                } else {
                    path.lineTo(s.x, s.y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(o.getWidth());
            // A line with a custom texture gets one fixed blue here instead of its texture bitmap,
            // unlike the SDK, which paints the texture along the line.
            paint.setColor(o.getCustomTexture() != null ? 0xFF3D8BFF : o.getColor());
            canvas.drawPath(path, paint);
        }
        for (Marker marker : markersByZ()) {
            MarkerOptions o = marker.getOptions();
            BitmapDescriptor icon = o.getIcon();
            if (!o.isVisible() || o.getPosition() == null || icon == null || icon.getBitmap() == null) {
                continue;
            }
            Bitmap bitmap = icon.getBitmap();
            Point p = projection.toScreenLocation(o.getPosition());
            Matrix m = new Matrix();
            m.postTranslate(-o.getAnchorU() * bitmap.getWidth(), -o.getAnchorV() * bitmap.getHeight());
            m.postRotate(-o.getRotateAngle());
            m.postTranslate(p.x, p.y);
            canvas.drawBitmap(bitmap, m, null);
        }
    }

    private List<Marker> markersByZ() {
        List<Marker> list = snapshot(map.markers);
        Collections.sort(list, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return list;
    }

    private static <T> List<T> snapshot(List<T> list) {
        synchronized (list) {
            return new ArrayList<T>(list);
        }
    }

    /** The top visible marker whose icon covers the point, or null. */
    Marker markerAt(int x, int y) {
        Projection projection = map.getProjection();
        List<Marker> list = markersByZ();
        for (int i = list.size() - 1; i >= 0; i--) {
            Marker marker = list.get(i);
            MarkerOptions o = marker.getOptions();
            if (!o.isVisible() || o.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(o.getPosition());
            BitmapDescriptor icon = o.getIcon();
            int w = Math.max(icon == null ? 0 : icon.getWidth(), touchSlop * 2);
            int h = Math.max(icon == null ? 0 : icon.getHeight(), touchSlop * 2);
            float left = p.x - o.getAnchorU() * w;
            float top = p.y - o.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) {
                return marker;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            downY = lastY = event.getY();
            dragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                dragging = map.getUiSettings().isScrollGesturesEnabled();
            }
            if (dragging) {
                Projection projection = map.getProjection();
                int cx = map.getMapWidth() / 2;
                int cy = map.getMapHeight() / 2;
                LatLng target = projection.fromScreenLocation(
                        new Point(Math.round(cx - (event.getX() - lastX)), Math.round(cy - (event.getY() - lastY))));
                CameraPosition c = map.getCameraPosition();
                map.setCamera(new CameraPosition(target, c.zoom, c.tilt, c.bearing), false);
                lastX = event.getX();
                lastY = event.getY();
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (dragging) {
                map.cameraDragFinished();
            } else {
                map.tap(Math.round(event.getX()), Math.round(event.getY()));
            }
            dragging = false;
            return true;
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                map.cameraDragFinished();
            }
            dragging = false;
            return true;
        default:
            return true;
        }
    }
}
