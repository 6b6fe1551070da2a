// Stands in for the AMap (Gaode) Android map SDK, com.amap.api.maps, which no registry serves. A plain
// map: it keeps its markers, lines, circles and camera and computes positions for real (Web Mercator);
// it draws no map tiles.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.OverlayHost;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, lines and circles in three lists, each locked on itself, and every add, removal
 * or clear ends in view.overlaysChanged so the MapView can redraw from them. Camera changes go
 * through setCamera, which clamps zoom to 3–20 (a zoom of 25 becomes 20), and for finished moves
 * it posts the listener's change and finish calls to the main looper. tap gives a clickable marker
 * under the point the first claim and the map the rest; only one info window shows at a time, and
 * showing another hides the last.
 */
public class AMap implements OverlayHost {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    final List<Polyline> polylines = new ArrayList<Polyline>();
    final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private Marker infoWindowMarker;
    private View infoWindowView;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapTouchListener mapTouchListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        synchronized (markers) {
            markers.add(marker);
        }
        overlayChanged();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(this, options);
        synchronized (polylines) {
            polylines.add(line);
        }
        overlayChanged();
        return line;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        synchronized (circles) {
            circles.add(circle);
        }
        overlayChanged();
        return circle;
    }

    /** The markers on the map, the shown ones first drawn first. */
    public List<Marker> getMapScreenMarkers() {
        synchronized (markers) {
            return new ArrayList<Marker>(markers);
        }
    }

    /** Removes every marker, line and circle. */
    public void clear() {
        hideInfoWindow(infoWindowMarker);
        synchronized (markers) {
            markers.clear();
        }
        synchronized (polylines) {
            polylines.clear();
        }
        synchronized (circles) {
            circles.clear();
        }
        overlayChanged();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(camera, getMapWidth(), getMapHeight(), getTileSize());
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.apply(this), true);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 250, callback);
    }

    /** Moves at once; the callback hears the end of the move as the SDK's would after the animation. */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        setCamera(update.apply(this), true);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    /**
     * Empty in this stub, because camera moves finish inside the call and no animation is ever
     * running, unlike the SDK, which stops a running animation.
     */
    public void stopAnimation() {
    }

    void setCamera(CameraPosition position, boolean finished) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        view.overlaysChanged();
        final CameraPosition now = camera;
        final OnCameraChangeListener listener = cameraChangeListener;
        if (listener != null && finished) {
            // The SDK reports camera moves from its own loop, after the call that caused them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraChange(now);
                    listener.onCameraChangeFinish(now);
                }
            });
        } else if (listener != null) {
            listener.onCameraChange(now);
        }
    }

    void cameraDragFinished() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    int getMapWidth() {
        return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
    }

    int getMapHeight() {
        return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
    }

    float getTileSize() {
        return 256 * view.getResources().getDisplayMetrics().density;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /** There are no tiles to fetch, so the map counts as loaded straight away. */
    public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMapLoaded();
                }
            });
        }
    }

    void dispatchTouch(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    /** A tap: the top marker under it gets the click, else the map does. */
    void tap(int x, int y) {
        Marker hit = view.markerAt(x, y);
        if (hit != null && hit.isClickable()) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    @Override
    public void removeOverlay(Object overlay) {
        if (overlay == infoWindowMarker) {
            hideInfoWindow(infoWindowMarker);
        }
        synchronized (markers) {
            markers.remove(overlay);
        }
        synchronized (polylines) {
            polylines.remove(overlay);
        }
        synchronized (circles) {
            circles.remove(overlay);
        }
        overlayChanged();
    }

    /** One info window at a time, from the adapter, else the marker's title and snippet. */
    @Override
    public void showInfoWindow(final Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        } else if (marker.getTitle() != null) {
            TextView text = new TextView(view.getContext());
            text.setText(marker.getSnippet() == null || marker.getSnippet().length() == 0 ? marker.getTitle()
                    : marker.getTitle() + "\n" + marker.getSnippet());
            text.setBackgroundColor(0xFFFFFFFF);
            text.setPadding(12, 8, 12, 8);
            window = text;
        }
        hideInfoWindow(infoWindowMarker);
        if (window == null) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = window;
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.showInfoWindowView(window);
    }

    @Override
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            view.hideInfoWindowView(infoWindowView);
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    View getInfoWindowView() {
        return infoWindowView;
    }

    @Override
    public void overlayChanged() {
        view.overlaysChanged();
    }
}
