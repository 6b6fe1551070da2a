/*
 * Draws one work track on an AMap map and explains its parts when tapped. showTrack flattens every
 * timeline's points to fit the camera, then posts a task that draws each timeline by type: stay
 * nodes become markers, and moving and lost periods become textured polylines with their check-in
 * and legwork markers. Each marker carries a MarkerTag that DetailInfoWindowAdapter reads back to
 * build its popup. Map taps are hit-tested against the polylines kept in polylineRecords, and a
 * bitmap bubble with the line's times is dropped at the tap. The markers, polylines and startPoint
 * are shared drawing state that clearOverlays resets before every redraw.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.garsadex.pocket.legwork.LegWorkNavigator;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.worktrack.pojo.WtEvent;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.pocket.worktrack.vo.TimelineDetailVo;
import com.garsadex.pocket.worktrack.vo.TrackDataVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WtDetailMapView extends WorkTrackMapView {

    /**
     * Every marker added through addEventMarker, kept so clearOverlays can take them off the map;
     * the line bubble in lineMarker is not in this list.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();

    /**
     * All points of the current track, flattened in detail order; showTrack uses them only to fit
     * the camera, and clearOverlays empties them.
     */
    private ArrayList<WtPoint> points = new ArrayList<WtPoint>();

    /**
     * Links each drawn polyline to the timeline it came from, so a map tap can be tested against
     * the lines and the matching timeline's times shown.
     */
    private HashMap<Polyline, TimelineDetailVo> polylineRecords = new HashMap<Polyline, TimelineDetailVo>();

    /**
     * When true, the last detail gets an end marker in place of its usual start or stay marker,
     * or, for a moving segment, in addition to its line.
     */
    private boolean showEndMarker = false;

    /**
     * Starts at 20 px until initMap replaces it with 10 dp in pixels, e.g. 30 px at density 3.
     */
    private int lineWidth = 20;

    /**
     * selectedMarker is the last tapped marker, whose info window a tap elsewhere hides;
     * lineMarker is the bubble for a tapped polyline, and showLineInfo removes the old one before
     * adding a new one, so at most one is on the map.
     */
    private Marker selectedMarker;
    private Marker lineMarker;

    /**
     * Last map tap position; showLineInfo anchors its bubble here, so it has to be set before
     * selectLineAt runs.
     */
    private LatLng clickPoint;

    private DetailInfoWindowAdapter infoWindowAdapter;

    /**
     * Last value passed to showTrack, including null, returned as is by getData.
     */
    private TrackDataVo trackData;

    /**
     * Bound to the thread that builds the view; showTrack uses it to add overlays after the camera
     * move it has just requested.
     */
    private Handler handler = new Handler();

    public WtDetailMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WtDetailMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WtDetailMapView(Context context) {
        super(context);
    }

    /**
     * Attached to a marker with setObject and read back in getInfoWindow to pick the popup layout;
     * kind uses -1 stay, 0 start, 1 end, 2 change phone (also given to check-in events) and 3
     * legwork.
     */
    class MarkerTag {

        // 节点类型：-1停留，0出发，1结束，2更换手机，3土豆
        int kind = -1;
        // 点所属的时间线
        TimelineDetailVo timeline;
        // 点
        WtPoint point;
        // 事件
        WtEvent event;

        public MarkerTag(TimelineDetailVo timeline, WtPoint point, int kind, WtEvent event) {
            super();
            this.timeline = timeline;
            this.point = point;
            this.kind = kind;
            this.event = event;
        }
    }

    @Override
    protected void initMap() {
        // The parent's setup runs first so aMap exists before the adapter and listeners are
        // attached to it.
        super.initMap();
        infoWindowAdapter = new DetailInfoWindowAdapter();
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        // Shows the tapped marker's window and remembers the marker; any line bubble is removed
        // unless it is the marker tapped; returning true tells the map the click was handled.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                selectedMarker = marker;

                if (lineMarker != null && !lineMarker.equals(marker)) {
                    lineMarker.remove();
                    lineMarker = null;
                }
                return true;
            }
        });

        // The tap is stored before selectLineAt because showLineInfo places its bubble at
        // clickPoint; the open window is hidden and the bubble removed unless they sit exactly at
        // the tapped coordinate.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                clickPoint = point;
                if (selectedMarker != null && !selectedMarker.getPosition().equals(point)) {
                    selectedMarker.hideInfoWindow();
                }
                if (lineMarker != null && !lineMarker.getPosition().equals(point)) {
                    lineMarker.remove();
                    lineMarker = null;
                }
                selectLineAt(point);
            }
        });
        // Set here because the conversion needs the context's screen density.
        lineWidth = DensityUtils.dpToPx(getContext(), 10.0f);
    }

    // 地图点击后，判断在哪个线段上
    private void selectLineAt(LatLng point) {
        if (polylineRecords == null || polylineRecords.size() <= 0) {
            return;
        }
        Set<Polyline> polylines = polylineRecords.keySet();
        Polyline selected = null;
        for (Polyline line : polylines) {
            if (buildBounds(line.getPoints()).contains(point)) {
                if (line.getPoints() == null || line.getPoints().size() == 0) {
                    continue;
                }
                // A line with one vertex matches only a tap on that exact coordinate, and the
                // method returns after this check whether it matched or not, so no further lines
                // are tested.
                if (line.getPoints().size() == 1) {
                    if (line.getPoints().get(0).equals(point)) {
                        selected = line;
                        showLineInfo(selected);
                    }
                    return;
                }
                LatLng pointA = null;
                LatLng pointB = null;
                // The tap is projected once; each segment's ends are projected at the current
                // zoom, so the test works in pixels rather than in degrees.
                Point clickPoint = aMap.getProjection().toScreenLocation(point);
                for (int i = 0; i < line.getPoints().size() - 1; i++) {
                    pointA = line.getPoints().get(i);
                    pointB = line.getPoints().get(i + 1);
                    Point sPointA = aMap.getProjection().toScreenLocation(pointA);
                    Point sPointB = aMap.getProjection().toScreenLocation(pointB);
                    if (isPointInRange(sPointA, sPointB, clickPoint)) {
                        showLineInfo(line);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds a small view with the timeline's time range, plus the label and duration for a moving
     * line or the duration alone for a lost line, renders it to a bitmap and adds it as a marker
     * at clickPoint.
     */
    private void showLineInfo(Polyline line) {
        if (lineMarker != null) {
            lineMarker.remove();
        }
        TimelineDetailVo timeline = polylineRecords.get(line);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wt_detail_line_infowindow, null);
        TextView tvItem = (TextView) contentView.findViewById(R.id.tv_text);
        TextView tvAddr = (TextView) contentView.findViewById(R.id.tv_addr);
        // Each line in polylineRecords was stored with its timeline, so the lookup above has a
        // value for any line passed in from selectLineAt.
        tvItem.setText(TimeUtils.formatTime(timeline.startTime) + " - " + TimeUtils.formatTime(timeline.endTime));
        if (timeline != null) {
            if (timeline.type == 1) {
                // The duration is the timeline's end time minus its start time, in the units
                // TimeUtils.formatDuration takes; the label goes through MoneyFormatter.format
                // with an empty second argument.
                tvAddr.setText(getFormattedString(R.string.work_track_details_line_move_hint, new Object[]{MoneyFormatter.format(timeline.label, ""), TimeUtils.formatDuration(getContext(), timeline.endTime - timeline.startTime)}));
            } else if (timeline.type == 2) {
                tvAddr.setText(getFormattedString(R.string.work_track_details_line_lost_hint, new Object[]{TimeUtils.formatDuration(getContext(), timeline.endTime - timeline.startTime)}));
            }
        }
        Bitmap bitmap = viewToBitmap(contentView);
        // Puts the horizontal anchor 17 dp in from the bitmap's left edge, e.g. 51 px of a 300 px
        // wide bitmap gives 0.17; the vertical anchor of 1 sets the bubble's bottom edge on the
        // tapped point.
        float anchorX = DensityUtils.dpToPx(getContext(), 17.0f) * 1.0f / bitmap.getWidth() * 1.0f;
        MarkerOptions options = new MarkerOptions().anchor(anchorX, 1.f).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(clickPoint).draggable(true);
        lineMarker = aMap.addMarker(options);
    }

    public TrackDataVo getData() {
        return trackData;
    }

    // 清空所有覆盖物
    public void clearOverlays() {
        for (Marker marker : markers) {
            marker.remove();
        }
        if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
        if (lineMarker != null) {
            lineMarker.remove();
            lineMarker = null;
        }
        for (Polyline line : polylineRecords.keySet()) {
            line.remove();
        }
        // The collections are cleared only after the loops above, which iterate over them.
        markers.clear();
        polylineRecords.clear();
        points.clear();
        startPoint = null;
    }

    /**
     * Records the data, clears old overlays, fits the camera to all points and then posts the
     * overlay drawing; with no details or no points it only moves to fallbackLocation at zoom 19.
     */
    public void showTrack(final TrackDataVo data, boolean showEndMarker) {
        trackData = data;
        clearOverlays();
        if (data == null || data.details == null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fallbackLocation, 19));
            return;
        }
        // Set before the drawing task is posted because addNodeMarkers and addMoveSegment read it
        // while it runs.
        this.showEndMarker = showEndMarker;
        for (int i = 0; i < data.details.size(); i++) {
            TimelineDetailVo vo = data.details.get(i);
            if (vo != null && vo.points != null) {
                points.addAll(vo.points);
            }
        }
        if (points == null || points.size() <= 0) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(fallbackLocation, 19));
            return;
        }
        List<LatLng> latLngs = new ArrayList<LatLng>();
        for (WtPoint point : points) {
            if (point == null) {
                continue;
            }
            latLngs.add(new LatLng(point.latitude, point.longitude));
        }
        // A single point has bounds with no extent, so the camera is centred on it at zoom 19
        // instead.
        if (latLngs.size() == 1) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngs.get(0), 19));
        } else {
            // Padding from the parent's screen percentage helpers: right equals left, and bottom
            // is top plus 155 dp, e.g. top 100 px at density 3 gives bottom 565 px.
            int top = getScreenHeightPercent13();
            int right = getScreenWidthPercent13();
            int bottom = top + DensityUtils.dpToPx(getContext(), 155.0f);
            int left = right;
            aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(
                    buildBounds(latLngs),
                    left, right, bottom, top));
        }
        // Drawing runs in a later message on the handler's thread, after the camera update above;
        // it reads the data captured in this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TimelineDetailVo timeline;
                TimelineDetailVo lastTimeline;
                // lastTimeline is the raw previous entry and can be null; entries with a type
                // other than 0, 1, 2 or 6 draw nothing.
                for (int i = 0; i < data.details.size(); i++) {
                    timeline = data.details.get(i);
                    if (timeline == null) {
                        continue;
                    }
                    lastTimeline = null;
                    if (i > 0) {
                        lastTimeline = data.details.get(i - 1);
                    }
                    // 节点
                    if (timeline.type == 0) {
                        addNodeMarkers(lastTimeline, timeline, i, data.details.size());
                    }
                    // 移动线段
                    else if (timeline.type == 1) {
                        addMoveSegment(lastTimeline, timeline, i, data.details.size());
                    }
                    // 丢失线段
                    else if (timeline.type == 2) {
                        addLostSegment(lastTimeline, timeline, i, data.details.size());
                    }
                    // 休眠线段
                    else if (timeline.type == 6) {
                        addStartSegment(lastTimeline, timeline, i, data.details.size());
                    }
                }
            }
        });
    }

    /**
     * The marker's snippet is the timeline id as a string, so timeline must not be null; a null
     * point adds nothing. Below 720 px screen width, the icon is first scaled to 44 dp; otherwise
     * the resource is used at its own size.
     */
    public void addEventMarker(TimelineDetailVo timeline, WtPoint point, int res, int kind, WtEvent event) {
        if (point == null) {
            return;
        }
        Marker marker = null;
        String snippet = timeline.id + "";

        if (screenWidth < 720) {
            marker = addMarkerWithBitmap(point.latitude, point.longitude, snippet, loadMarkerIcon(res));
        } else {
            marker = addMarkerWithResource(point.latitude, point.longitude, snippet, res);
        }
        MarkerTag tag = new MarkerTag(timeline, point, kind, event);
        tag.timeline = timeline;
        tag.point = point;
        marker.setObject(tag);
        markers.add(marker);
    }

    /**
     * The cast needs the drawable to be a BitmapDrawable; the result is a 44 by 44 dp bitmap.
     */
    private Bitmap loadMarkerIcon(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        int w = DensityUtils.dpToPx(getContext(), 44.0f);
        int h = DensityUtils.dpToPx(getContext(), 44.0f);
        return scaleBitmap(((BitmapDrawable) drawable).getBitmap(), w, h);
    }

    /**
     * Width and height are scaled on their own, so the aspect ratio is kept only for square
     * targets; e.g. 96 by 96 to 132 by 132 gives 1.375 both ways. Passing true filters the result
     * for smoother edges.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) {
            return null;
        }
        // 获得图片的宽，高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        return newbm;
    }

    /**
     * The first point marked as the start; node, move, lost and dormant drawing all read it, so
     * timelines must be drawn in list order, and clearOverlays resets it.
     */
    WtPoint startPoint = null;

    /**
     * 添加节点Marker(出发，打卡)
     *
     * @param lastTimeline
     * @param timeline
     * @param index
     * @param size
     */
    private void addNodeMarkers(TimelineDetailVo lastTimeline, TimelineDetailVo timeline, int index, int size) {
        List<WtEvent> nodeSubs = new ArrayList<WtEvent>();
        List<WtEvent> planSubs = new ArrayList<WtEvent>();
        WtEvent event = null;
        WtPoint point = null;
        WtPoint nodePoint = null;
        if (timeline.events != null) {
            for (int i = 0; i < timeline.events.size(); i++) {
                event = timeline.events.keyAt(i);
                if (event != null) {
                    point = timeline.events.get(event);
                    // 节点签到
                    if (event.type == 0) {
                        nodeSubs.add(event);
                        nodePoint = point;
                    } else if (event.type == 1) {
                        planSubs.add(event);
                    }
                }
            }
        }
        // 结束点
        if (index == size - 1 && showEndMarker) {
            // 结束点
            if (timeline.points != null && timeline.points.size() > 0) {
                // A node marks a stay, so its end marker goes at its first point, unlike a moving
                // segment, which uses its last point.
                WtPoint rawPoint = timeline.points.get(0);
                if (rawPoint != null) {
                    addEventMarker(timeline, rawPoint, R.drawable.v3_wtmap_end, 1, null);
                }
            }
        } else {
            // 出发点或打卡
            if (timeline.points != null && timeline.points.size() > 0) {
                point = timeline.points.get(0);
                if (point != null) {
                    // 前一段为丢失线段且位置与出发点相同，重新作为出发点
                    if (startPoint != null && lastTimeline != null && lastTimeline.type == 2
                            && point.latitude == startPoint.latitude && point.longitude == startPoint.longitude) {
                        startPoint = point;
                        addEventMarker(timeline, point, R.drawable.v3_wtmap_start, 0, null);
                    }
                    else {
                        if (startPoint == null) {// 出发点
                            startPoint = point;
                            addEventMarker(timeline, startPoint, R.drawable.v3_wtmap_start, 0, null);
                        } else if (nodePoint != null) {// 节点签到
                            addEventMarker(timeline, point, R.drawable.v3_wtmap_change_phone, 2, null);
                        } else {// 停留
                            addEventMarker(timeline, point, R.drawable.v3_wtmap_stay, -1, null);
                        }
                    }
                }
            }
        }

    }

    /**
     * Adds a start marker only while none exists and the timeline's first point has type 1;
     * otherwise startPoint is left as it is.
     */
    private void addStartMarker(TimelineDetailVo timeline) {
        if (startPoint != null || timeline == null || timeline.points == null || timeline.points.size() <= 0) {
            return;
        }
        WtPoint point = timeline.points.get(0);
        if (point == null || point.type != 1) {
            return;
        } else {// 出发点
            startPoint = point;
            addEventMarker(timeline, startPoint, R.drawable.v3_wtmap_start, 0, null);
        }
    }

    /**
     * 添加移动线段
     *
     * @param lastTimeline
     * @param timeline
     * @param index
     * @param size
     */
    private void addMoveSegment(TimelineDetailVo lastTimeline, TimelineDetailVo timeline, int index, int size) {
        // 线段
        if (timeline.points != null && timeline.points.size() > 0) {
            // Only points of type 1 become vertices, so other point types are skipped in the drawn
            // line.
            List<LatLng> latLngs = new ArrayList<LatLng>();
            for (WtPoint point : timeline.points) {
                if (point == null || point.type != 1) {
                    continue;
                }
                latLngs.add(new LatLng(point.latitude, point.longitude));
            }
            // Narrow screens below 720 px use the "_m" texture, the same split as for marker
            // icons.
            String path = "v3_wtmap_move_line.png";
            if (screenWidth < 720) {
                path = "v3_wtmap_move_line_m.png";
            }
            Polyline line = addPolylineFromAsset(lineWidth, latLngs, path);
            polylineRecords.put(line, timeline);
        }
        // 结束点
        if (index == size - 1 && showEndMarker) {
            // 结束点
            if (timeline.points != null && timeline.points.size() > 0) {
                // The end marker sits on the segment's last point.
                WtPoint point = timeline.points.get(timeline.points.size() - 1);
                if (point != null) {
                    addEventMarker(timeline, point, R.drawable.v3_wtmap_end, 1, null);
                }
            }
        }
        // 打卡
        addEventMarkers(timeline);

        // Called after the line and events so a track that begins with movement gets its start
        // marker at the first point of that movement.
        addStartMarker(timeline);
    }

    /**
     * 添加丢弃的线段
     *
     * @param lastTimeline
     * @param timeline
     * @param index
     * @param size
     */
    private void addLostSegment(TimelineDetailVo lastTimeline, TimelineDetailVo timeline, int index, int size) {
        // Built like a moving line but with the lost texture, and never given an end marker.
        if (timeline != null && timeline.points != null) {
            List<LatLng> latLngs = new ArrayList<LatLng>();
            for (WtPoint point : timeline.points) {
                if (point == null || point.type != 1) {
                    continue;
                }
                latLngs.add(new LatLng(point.latitude, point.longitude));
            }
            String path = "v3_wtmap_lost_line.png";
            if (screenWidth < 720) {
                path = "v3_wtmap_lost_line_m.png";
            }
            Polyline line = addPolylineFromAsset(lineWidth, latLngs, path);
            polylineRecords.put(line, timeline);
        }
        addEventMarkers(timeline);

        addStartMarker(timeline);
    }

    /**
     * 添加事件点：土豆点直接添加，签到点按时间排序后添加
     */
    private void addEventMarkers(TimelineDetailVo timeline) {
        if (timeline == null || timeline.events == null) {
            return;
        }
        List<EventPoint> pointList = new ArrayList<EventPoint>();
        for (int i = 0; i < timeline.events.size(); i++) {
            WtEvent event = timeline.events.keyAt(i);
            if (event == null) {
                continue;
            }
            WtPoint point = timeline.events.get(event);
            // 保存事件点
            if (point != null && event.type == 0) {
                pointList.add(new EventPoint(event, point));
            }
            else if (point != null && event.type == 1) {
                addEventMarker(timeline, point, R.drawable.v3_wtmap_legwrk, 3, event);
            }
        }

        if (pointList == null || pointList.size() <= 0) {
            return;
        }

        // 签到点使用更换手机图标
        sortEventsByTime(pointList);
        for (EventPoint p : pointList) {
            addEventMarker(timeline, p.point, R.drawable.v3_wtmap_change_phone, 2, p.event);
        }
    }

    /**
     * Exact double equality on both coordinates; any null gives false.
     */
    private boolean isSamePoint(WtPoint pointA, WtPoint pointB) {
        if (pointA == null || pointB == null) {
            return false;
        }
        if (pointA.latitude == pointB.latitude && pointA.longitude == pointB.longitude) {
            return true;
        }
        return false;
    }

    /**
     * Sorts ascending by event time; Collections.sort is stable, so events with equal times keep
     * their index order.
     */
    private void sortEventsByTime(List<EventPoint> subs) {
        if (subs == null) {
            return;
        }
        Collections.sort(subs, new Comparator<EventPoint>() {
            @Override
            public int compare(EventPoint p1, EventPoint p2) {
                return compareByTime(p1, p2);
            }

            // Uses explicit branches rather than subtracting the two long times, which avoids an
            // overflow when the result is turned into an int.
            public int compareByTime(EventPoint p1, EventPoint p2) {
                if (p1.event.time > p2.event.time) {
                    return 1;
                } else if (p1.event.time < p2.event.time) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * 添加休眠结束点引出的线段
     */
    private void addStartSegment(TimelineDetailVo lastTimeline, TimelineDetailVo timeline, int index, int size) {
        addStartMarker(timeline);
    }

    /**
     * Holds what a stay popup shows: the latest check-in time, its text line and the legwork ids
     * found at the point.
     */
    class StayInfo {
        long time = 0;
        String text = "";
        ArrayList<Long> lwIds = new ArrayList<Long>();
    }

    /**
     * 点击marker显示详情
     */
    private String getResString(int resId) {
        return getContext().getString(resId);
    }

    private int getResColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    /**
     * AMap calls getInfoWindow when a window is shown; each call stores that marker's tag and
     * inflates a fresh view, and the view fields always point to the latest inflated view, which
     * fillContent and the row builders fill in.
     */
    class DetailInfoWindowAdapter implements View.OnClickListener, AMap.InfoWindowAdapter {

        // 事件详情界面的土豆，菜单
        private MarkerTag tag;

        private TextView textView;

        private ImageView iconView;

        private ImageView lineIcon;

        private LinearLayout topLayout;

        /**
         * The view fields are assigned before fillContent because it writes into them.
         */
        private View inflateInfoView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.wt_detail_infowindow, null);

            textView = (TextView) view.findViewById(R.id.tv_text);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            lineIcon = (ImageView) view.findViewById(R.id.iv_line);
            topLayout = (LinearLayout) view.findViewById(R.id.top_layout);

            fillContent();
            return view;
        }

        /**
         * Returns null when the timeline has no events. For a node timeline, the latest type 0
         * event anywhere in it gives the text, and type 1 events with no point or at the same
         * point give legwork ids; for other types, both are limited to events with no point or at
         * the same point. Example: check-ins at times 100 and 250 give text built from 250.
         */
        private StayInfo buildStayInfo(WtPoint point) {
            StayInfo info = null;
            // 取最晚的手机更换时间
            long time = 0;
            String text = "";
            ArrayList<Long> lwIds = new ArrayList<Long>();
            if (tag.timeline.events != null && tag.timeline.events.size() > 0) {
                info = new StayInfo();
                for (int i = 0; i < tag.timeline.events.size(); i++) {
                    WtEvent event = tag.timeline.events.keyAt(i);
                    WtPoint p = tag.timeline.events.get(event);
                    if (event == null) {
                        continue;
                    }
                    if (tag.timeline.type == 0) {
                        if (event.type == 0) {
                            if (event.time > time) {
                                time = event.time;
                                text = TimeUtils.formatTime(time) + " " + getResString(R.string.work_track_phone_change);
                            }
                        } else if (event.type == 1 && (p == null || isSamePoint(p, point))) {
                            lwIds.add(event.lwId);
                        }
                    } else {
                        if (p == null || isSamePoint(p, point)) {
                            if (event.type == 0) {
                                if (event.time > time) {
                                    time = event.time;
                                    text = TimeUtils.formatTime(time) + " " + getResString(R.string.work_track_phone_change);
                                }
                            } else if (event.type == 1) {
                                lwIds.add(event.lwId);
                            }
                        }
                    }
                }
                info.text = text;
                info.time = time;
                info.lwIds = lwIds;
            }
            return info;
        }

        /**
         * Node timelines show their time range plus a stay-duration row and optional check-in and
         * legwork rows. Markers of kind 0, 1 or 2 on other timelines show one time, and legwork
         * markers show a link. A lost timeline's start marker can also show the rows.
         */
        private void fillContent() {
            String tips = "";
            if (tag.timeline == null) {
                return;
            }
            if (tag.timeline.type == 0) {
                long dur = tag.timeline.endTime - tag.timeline.startTime;
                String stayTips = getResString(R.string.work_track_stay) + TimeUtils.formatDuration(getContext(), dur);
                tips = TimeUtils.formatTime(tag.timeline.startTime) + " - " + TimeUtils.formatTime(tag.timeline.endTime);
                textView.setText(tips);
                StayInfo info = buildStayInfo(tag.point);

                if (info != null) {
                    ((LinearLayout.LayoutParams) topLayout.getLayoutParams()).leftMargin = DensityUtils.dpToPx(getContext(), 7.0f);
                }

                fillStayLayout(topLayout, stayTips, info == null ? "" : info.text, info == null ? null : info.lwIds);

            } else if (tag.timeline.type == 1) {
                // Uses the point's time unless the marker carries an event, whose time wins, as
                // for check-in and legwork markers.
                long time = tag.point.time;
                if (tag.event != null) {
                    time = tag.event.time;
                }
                if (tag.kind == 0 || tag.kind == 1 || tag.kind == 2) {// 出发,结束,更换手机
                    topLayout.setVisibility(View.GONE);
                    lineIcon.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    tips = TimeUtils.formatTime(time);
                    textView.setText(tips);
                } else if (tag.kind == 3) {// 经过点土豆
                    showLegworkLink(time);
                }
            } else if (tag.timeline.type == 2 || tag.timeline.type == 6) {
                long time = tag.point.time;
                if (tag.event != null) {
                    time = tag.event.time;
                }
                if (tag.kind == 0 || tag.kind == 1 || tag.kind == 2) {// 出发,结束,更换手机
                    tips = TimeUtils.formatTime(time);
                    textView.setText(tips);
                    topLayout.setVisibility(View.GONE);
                    lineIcon.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    if (tag.timeline.type == 2 && tag.kind == 0) {
                        StayInfo info = buildStayInfo(tag.point);
                        if (info != null && (!TextUtils.isEmpty(info.text) || (info.lwIds != null && info.lwIds.size() > 0))) {
                            topLayout.setVisibility(View.VISIBLE);
                            lineIcon.setVisibility(View.VISIBLE);
                            ((LinearLayout.LayoutParams) topLayout.getLayoutParams()).leftMargin = DensityUtils.dpToPx(getContext(), 7.0f);
                            fillLegworkLayout(topLayout, info.text, info.lwIds);
                        }
                    }
                } else if (tag.kind == 3) {// 经过点土豆
                    showLegworkLink(time);
                }
            }
        }

        /**
         * Hides the rows and both icons and shows link-coloured text with a count of "1"; a tap
         * opens the one legwork in tag.event.
         */
        private void showLegworkLink(long time) {
            // 显示经过土豆
            topLayout.setVisibility(View.GONE);
            lineIcon.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            String tips = "";
            tips = TimeUtils.formatTime(time);
            tips = getFormattedString(R.string.work_track_legwrk_num, new Object[]{"1"});
            textView.setText(tips);
            textView.setTextColor(getResColor(R.color.workflow_link_text_color));
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<Long> legwrkList = new ArrayList<Long>();
                    if (tag.event != null) {
                        legwrkList.add(tag.event.lwId);
                        openLegwork(legwrkList);
                    }
                }
            });
        }

        /**
         * Markers without a MarkerTag, such as the line bubble, get null. The x offset is worked
         * out once: while it is 0, the window is measured without limits and shifted by half its
         * width less 18 dp, e.g. 300 px at density 3 gives 150 - 54 = 96 px; it is saved with
         * setMarkerOptions so later calls skip it.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            View infoWindow = null;
            if (marker.getObject() != null && marker.getObject() instanceof MarkerTag) {
                tag = (MarkerTag) marker.getObject();
                infoWindow = inflateInfoView();
                if (marker.getOptions().getInfoWindowOffsetX() == 0) {
                    int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    infoWindow.measure(w, h);
                    int left = infoWindow.getMeasuredWidth() / 2;
                    marker.getOptions().setInfoWindowOffset(left - DensityUtils.dpToPx(getContext(), 18.0f), 0);
                    marker.setMarkerOptions(marker.getOptions());
                }
            }
            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public void onClick(View v) {
            v.getId();
        }

        /**
         * With both a check-in line and legwork ids, the rows get 9 dp top and 8 dp bottom padding
         * and keep their tv_num views; with only one row, tv_num is hidden. Each row has a 7 dp
         * top margin, and the legwork row is link-coloured and opens the ids on tap.
         */
        private void fillLegworkLayout(LinearLayout topLayout, String tips, ArrayList<Long> lwIds) {
            int numOfLine = 1;
            if (!TextUtils.isEmpty(tips) && lwIds != null && lwIds.size() > 0) {
                int p1 = DensityUtils.dpToPx(getContext(), 9.0f);
                int p2 = DensityUtils.dpToPx(getContext(), 8.0f);
                topLayout.setPadding(0, p1, 0, p2);
                numOfLine = 2;
            }

            if (!TextUtils.isEmpty(tips)) {
                View view = createItemView(tips, null);

                ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = DensityUtils.dpToPx(getContext(), 7.0f);
                topLayout.addView(view);

                if (numOfLine == 1) {
                    view.findViewById(R.id.tv_num).setVisibility(View.GONE);
                }
            }

            if (lwIds != null && lwIds.size() > 0) {
                String content = getFormattedString(R.string.work_track_legwrk_num, new Object[]{lwIds.size() + ""});
                View view = createItemView(content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLegwork(lwIds);
                    }
                });
                ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = DensityUtils.dpToPx(getContext(), 7.0f);
                ((TextView) view.findViewById(R.id.tv_item)).setTextColor(getResColor(R.color.workflow_link_text_color));
                topLayout.addView(view);
                if (numOfLine == 1) {
                    view.findViewById(R.id.tv_num).setVisibility(View.GONE);
                }
            }
        }

        /**
         * The stay-duration row is always added; its tv_num is hidden when no check-in or legwork
         * row follows, otherwise the block gets 9 dp and 8 dp vertical padding.
         */
        private void fillStayLayout(LinearLayout topLayout, String tips, String text, ArrayList lwIds) {
            // 停留，停留统计
            View view = createItemView(tips, null);
            topLayout.addView(view);

            if (TextUtils.isEmpty(text) && (lwIds == null || lwIds.size() <= 0)) {
                view.findViewById(R.id.tv_num).setVisibility(View.GONE);
            } else {
                int p1 = DensityUtils.dpToPx(getContext(), 9.0f);
                int p2 = DensityUtils.dpToPx(getContext(), 8.0f);
                topLayout.setPadding(0, p1, 0, p2);
            }
            // 更换手机统计
            if (!TextUtils.isEmpty(text)) {
                View view1 = createItemView(text, null);
                ((LinearLayout.LayoutParams) view1.getLayoutParams()).topMargin = DensityUtils.dpToPx(getContext(), 7.0f);
                topLayout.addView(view1);
            }
            // 经过土豆统计
            if (lwIds != null && lwIds.size() > 0) {
                String content = getFormattedString(R.string.work_track_legwrk_num, new Object[]{lwIds.size() + ""});
                View view2 = createItemView(content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLegwork(lwIds);
                    }
                });
                ((LinearLayout.LayoutParams) view2.getLayoutParams()).topMargin = DensityUtils.dpToPx(getContext(), 7.0f);
                ((TextView) view2.findViewById(R.id.tv_item)).setTextColor(getResColor(R.color.workflow_link_text_color));
                topLayout.addView(view2);
            }
        }

        /**
         * Inflating with no parent leaves the layout params null, so full-width, wrap-content
         * params (-1, -2) are supplied; callers rely on this when they cast them to set a top
         * margin.
         */
        private View createItemView(String text, View.OnClickListener listener) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.wt_detail_stay_stat_layout, null);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(-1, -2);
            }
            view.setLayoutParams(lp);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_item_layout);
            TextView tv = (TextView) view.findViewById(R.id.tv_item);
            tv.setText(text);
            tv.setOnClickListener(listener);
            return view;
        }

        /**
         * More than one id opens the selection screen and one id opens the detail; the context is
         * cast to Activity, and any exception, including a failed cast, is caught and printed.
         */
        private void openLegwork(ArrayList<Long> legwrkList) {
            if (legwrkList == null || legwrkList.size() == 0) {
                return;
            }
            try {
                if (legwrkList.size() > 1) {
                    LegWorkNavigator.openCustomerSelection((Activity) getContext(), legwrkList);
                } else {
                    LegWorkNavigator.openDetail((Activity) getContext(), legwrkList.get(0).longValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Pairs a type 0 event with its point so a list of them can be sorted by the event's time.
     */
    class EventPoint {
        public WtEvent event;
        public WtPoint point;

        public EventPoint(WtEvent event, WtPoint point) {
            super();
            this.event = event;
            this.point = point;
        }
    }

}
