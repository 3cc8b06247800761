// Stand-in for Google Play services Maps (not available here): no tiles, but a working map model.
// The map is a plain view (GoogleMap.MapSurface) showing its camera with a simple linear
// projection (256 * 2^zoom pixels-per-dp for 360 degrees on both axes, centred on the camera
// target). It draws its markers as dots; a tap on it hits the marker within MARKER_HIT_RADIUS_DP of
// the tap, or else reports the tapped LatLng to the OnMapClickListener. An info window is the
// adapter's view, shown inside the map view above its marker; a click on it is reported to the
// OnInfoWindowClickListener. Camera changes apply at once; the listeners hear of them through the
// main Looper, like with the real, animated map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final float MARKER_RADIUS_DP = 8f;
    private static final float MARKER_HIT_RADIUS_DP = 24f;
    private static final int MAP_COLOR = 0xFFE8E4D8;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MapSurface mSurface;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final Marker.Host mMarkerHost = new MarkerHost();

    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;

    private OnMapClickListener mMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mMarkerClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnCameraChangeListener mCameraChangeListener;

    private Marker mShownMarker;
    private View mShownWindow;

    private Runnable mPendingAnimationEnd;
    private CancelableCallback mPendingCallback;

    GoogleMap(Context context) {
        mContext = context;
        mSurface = new MapSurface(context);
    }

    /**
     * The map's view, taken out of any previous parent so a fragment can return it.
     */
    View detachSurface() {
        if (mSurface.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSurface.getParent()).removeView(mSurface);
        }
        return mSurface;
    }

    /*
     * Listeners and settings
     */

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * The last known fix of the GPS or network provider while the location layer is enabled, or
     * null when it is disabled or no fix is known.
     */
    public Location getMyLocation() {
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException e) {
                return null;
            } catch (IllegalArgumentException e) {
                // this provider does not exist here: try the next one
                continue;
            }
        }
        return null;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    /*
     * Markers
     */

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkerHost, options);
        mMarkers.add(marker);
        mSurface.invalidate();
        return marker;
    }

    private class MarkerHost implements Marker.Host {
        @Override
        public void onMarkerChanged(Marker marker) {
            mSurface.requestLayout();
            mSurface.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (mMarkers.contains(marker)) {
                GoogleMap.this.showInfoWindow(marker);
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (mShownMarker == marker) {
                GoogleMap.this.hideInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return mShownMarker == marker;
        }
    }

    private void showInfoWindow(final Marker marker) {
        // only one window at a time; the marker counts as shown once its view is in place
        hideInfoWindow();
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = mInfoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = frame(contents);
                }
            }
        }
        if (window == null) {
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mShownMarker = marker;
        mShownWindow = window;
        mSurface.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View frame(View contents) {
        FrameLayout frame = new FrameLayout(mContext);
        int padding = dp(8);
        frame.setPadding(padding, padding, padding, padding);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contents);
        return frame;
    }

    private void hideInfoWindow() {
        if (mShownWindow != null) {
            mSurface.removeView(mShownWindow);
        }
        mShownMarker = null;
        mShownWindow = null;
    }

    /*
     * Camera
     */

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        applyCamera(update);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyCameraChange();
            }
        });
    }

    /**
     * Moves the camera at once; the camera listener and callback.onFinish hear of it after
     * durationMs, through the main Looper. A camera move made before then cancels it
     * (callback.onCancel).
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        cancelAnimation();
        applyCamera(update);
        mPendingCallback = callback;
        mPendingAnimationEnd = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = mPendingCallback;
                mPendingAnimationEnd = null;
                mPendingCallback = null;
                notifyCameraChange();
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        mHandler.postDelayed(mPendingAnimationEnd, Math.max(0, durationMs));
    }

    private void cancelAnimation() {
        if (mPendingAnimationEnd != null) {
            CancelableCallback cancelled = mPendingCallback;
            mHandler.removeCallbacks(mPendingAnimationEnd);
            mPendingAnimationEnd = null;
            mPendingCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
    }

    private void applyCamera(CameraUpdate update) {
        int width = mSurface.getWidth();
        int height = mSurface.getHeight();
        if (width == 0 || height == 0) {
            // not laid out yet: assume the map fills the screen
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        mCamera = update.resolve(mCamera, width, height, density());
        mSurface.requestLayout();
        mSurface.invalidate();
    }

    private void notifyCameraChange() {
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /*
     * Projection
     */

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double pixelsPerDegree(float zoom, float density) {
        return 256.0 * Math.pow(2.0, zoom) / 360.0 * density;
    }

    static float zoomForPixelsPerDegree(double pixelsPerDegree, float density) {
        if (Double.isInfinite(pixelsPerDegree)) {
            return MAX_ZOOM;
        }
        double zoom = Math.log(pixelsPerDegree * 360.0 / (256.0 * density)) / Math.log(2.0);
        return clampZoom((float) zoom);
    }

    private float density() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    private double screenX(LatLng point) {
        double scale = pixelsPerDegree(mCamera.zoom, density());
        return mSurface.getWidth() / 2.0 + (point.longitude - mCamera.target.longitude) * scale;
    }

    private double screenY(LatLng point) {
        double scale = pixelsPerDegree(mCamera.zoom, density());
        return mSurface.getHeight() / 2.0 - (point.latitude - mCamera.target.latitude) * scale;
    }

    Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(screenX(point)), (int) Math.round(screenY(point)));
    }

    LatLng fromScreenLocation(float x, float y) {
        double scale = pixelsPerDegree(mCamera.zoom, density());
        double latitude = mCamera.target.latitude - (y - mSurface.getHeight() / 2.0) / scale;
        double longitude = mCamera.target.longitude + (x - mSurface.getWidth() / 2.0) / scale;
        return new LatLng(latitude, longitude);
    }

    private void onTap(float x, float y) {
        Marker hit = markerAt(x, y);
        if (hit != null) {
            boolean consumed = mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(hit);
            if (!consumed) {
                showInfoWindow(hit);
            }
            return;
        }
        // a tap on the map itself closes the open info window
        hideInfoWindow();
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(fromScreenLocation(x, y));
        }
    }

    /**
     * The nearest marker within the hit radius of (x, y), the last added one first on a tie.
     */
    private Marker markerAt(float x, float y) {
        float radius = dp(MARKER_HIT_RADIUS_DP);
        Marker nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            LatLng position = marker.getPosition();
            double distance = Math.hypot(screenX(position) - x, screenY(position) - y);
            if (distance <= radius && distance < nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * The map's view. A tap (touch down and up without moving, or performClick, which taps the
     * centre) hits a marker or the map; the shown info window is a child of it.
     */
    public class MapSurface extends FrameLayout {
        private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float mDownX;
        private float mDownY;
        private boolean mTracking;
        private boolean mHasTapPoint;
        private float mTapX;
        private float mTapY;
        private boolean mReportedFirstLayout;

        MapSurface(Context context) {
            super(context);
            setBackgroundColor(MAP_COLOR);
            setWillNotDraw(false);
            setClickable(true);
            mOutlinePaint.setStyle(Paint.Style.STROKE);
            mOutlinePaint.setColor(0xFF5D4037);
            mOutlinePaint.setStrokeWidth(dp(1));
        }

        public GoogleMap getMap() {
            return GoogleMap.this;
        }

        /**
         * Where latLng is on this view, in pixels from its top-left corner.
         */
        public Point toScreenLocation(LatLng latLng) {
            return GoogleMap.this.toScreenLocation(latLng);
        }

        public LatLng fromScreenLocation(float x, float y) {
            return GoogleMap.this.fromScreenLocation(x, y);
        }

        /**
         * The info window now shown (its click reports OnInfoWindowClickListener), or null.
         */
        public View getInfoWindow() {
            return mShownWindow;
        }

        /**
         * Sends a touch down and up at (x, y) through dispatchTouchEvent, as a finger would.
         */
        public boolean tapAt(float x, float y) {
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
            boolean handled = dispatchTouchEvent(down);
            handled |= dispatchTouchEvent(up);
            down.recycle();
            up.recycle();
            return handled;
        }

        /**
         * Taps the point where latLng is shown.
         */
        public boolean tapAt(LatLng latLng) {
            return tapAt((float) screenX(latLng), (float) screenY(latLng));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mTracking = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
                        mTracking = false;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (mTracking) {
                        mTracking = false;
                        mTapX = event.getX();
                        mTapY = event.getY();
                        mHasTapPoint = true;
                        performClick();
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    mTracking = false;
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        @Override
        public boolean performClick() {
            super.performClick();
            float x = mHasTapPoint ? mTapX : getWidth() / 2f;
            float y = mHasTapPoint ? mTapY : getHeight() / 2f;
            mHasTapPoint = false;
            onTap(x, y);
            return true;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (!mReportedFirstLayout && w > 0 && h > 0) {
                // like the real map, the camera is reported once the map has its size
                mReportedFirstLayout = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCameraChange();
                    }
                });
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (mShownWindow != null && mShownMarker != null) {
                // the window stands above its marker, centred on it
                Point p = GoogleMap.this.toScreenLocation(mShownMarker.getPosition());
                int width = mShownWindow.getMeasuredWidth();
                int height = mShownWindow.getMeasuredHeight();
                int windowLeft = p.x - width / 2;
                int windowTop = p.y - height - dp(MARKER_RADIUS_DP * 2);
                mShownWindow.layout(windowLeft, windowTop, windowLeft + width, windowTop + height);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float radius = dp(MARKER_RADIUS_DP);
            for (Marker marker : mMarkers) {
                float x = (float) screenX(marker.getPosition());
                float y = (float) screenY(marker.getPosition());
                mMarkerPaint.setColor(marker.getIcon().getColor());
                canvas.drawCircle(x, y, radius, mMarkerPaint);
                canvas.drawCircle(x, y, radius, mOutlinePaint);
            }
        }
    }
}
