/*
 * Renders a tiled map into an offscreen bitmap, shows that bitmap through a child ImageView, and
 * turns touch, pinch, fling and compass-sensor input into changes of the map center, zoom and
 * rotation. The constructor builds the tile loader, tile cache, paints, gesture handlers, tile
 * source and a fixed stack of layers. onLayout picks a drawing buffer for the current orientation.
 * dispatchDraw then works out which tiles cover the rotated view, draws cached tiles or fallbacks
 * from a neighbouring zoom, queues misses, and draws overlays, layers, balloons and the logo on
 * top. Finished tile requests come back through loadTile, which caches them and invalidates again.
 * latitude, longitude, zoom and rotate are shared by the UI thread, the fling thread and the
 * animator, and panMap and dispatchDraw serialise on drawCanvas.
 */
package com.dalrania.layer;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup implements SensorEventListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, MapAnimator.AnimatorListener,
		MultiTouchHandler.MultiTouchListener {

	/**
	 * Static, so every MapView instance shares these values, and each construction overwrites them
	 * from the config asset. updateTileSource takes sslTileUrl when httpsMode is set and tileUrl
	 * otherwise.
	 */
	private static String tileUrl;
	private static String sslTileUrl;

	private Context context = null;
	private TileLoader tileLoader = null;
	private TileCache tileCache = null;
	
	/**
	 * Reassigned by drawTile on every call, to 4 for tileType 1 and 8 otherwise, so the value set
	 * here only lasts until the first placeholder is drawn.
	 */
	protected int tileGridSize = 8;
	
	/**
	 * Fractional zoom. getZoom rounds it and getZoomLevel takes the ceiling, so 15.4 gives 15 and
	 * 16. The fractional part scales the drawn tile size in getTileSize.
	 */
	protected float zoom = 15.0F;	
	
	// 선택된 좌표
	private double latitude = 37.566474;
	private double longitude = 126.985022;
	
	// 현재위치 
	private double locationLatitude = 37.566474;
	private double locationLongitude = 126.985022;
	
	/**
	 * Map rotation in degrees, applied around the center pixel. applyRotation is the only method
	 * that refreshes the cached sin/cos pair below, which every screen/tile conversion reads.
	 */
	private float rotate = 0.0F;
	private float sinRotation = 0.0F;
	private float cosRotation = 1.0F;
	/**
	 * 1 moves the center pixel to three quarters of the view height (see getCenterPointY). Any
	 * other value keeps it at half. Set by setMapPosition.
	 */
	private int centerMode = 0;

	public TileSource tileSource = null;
	public AppConfig projection = null;

	/**
	 * Kept in ascending order of the float stored in layerZooms by addLayer, and drawn in list
	 * order, so layers with a higher value paint over lower ones.
	 */
	private List<MapOverlay> layers = new ArrayList<MapOverlay>();
	private Map<MapOverlay, Float> layerZooms = new HashMap<MapOverlay, Float>();	

	protected Handler handler = new Handler();

	/**
	 * Created in initPaints, cancelled on every ACTION_DOWN and by setZoom and setZoomValue, and
	 * set to null on detach. Zoom and rotation requests check it for null before use.
	 */
	private MapAnimator animationThread = null;

	// 트래킹 모드
	private TrackingHelper trackingHelper = null;

	// 줌이전 
	private float lastZoom = 0F;

	private GestureDetector gestureDetector = null;
	private MultiTouchHandler multiTouchHandler = null;

	/**
	 * initPaints sets this to true, giving a grid placeholder with the empty icon.
	 * setTMapBackgroundColor sets it to false, so drawTile fills a missing tile with one solid
	 * rectangle in that color.
	 */
	private boolean solidBackground = false;
	private Paint fillPaint = null;
	private Paint blackPaint = null;
	private Paint strokePaint = null;
	private Paint bitmapPaint = null;

	/**
	 * These seven layers are inserted by setInitMap with layer values 5 to 11, in the order the
	 * fields are declared here, and that is also their drawing order.
	 */
	private IconOverlay iconLayer = null;
	private MarkerEventHandler circleLayer = null;
	private PoiLayer lineLayer = null;
	private BubbleLayer polygonLayer = null;
	private MarkerInfoLayer markerLayer = null;
	private CircleLayer poiLayer = null;
	private PathLayer pathLayer = null;

	private DisplayMetrics displayMetrics = null;
	/**
	 * Cached Configuration orientation. calcHeading refreshes it on every complete sensor pair to
	 * decide the landscape offset.
	 */
	private int screenOrientation = 0;
	private boolean compassMode = false;

	private int language=0;
	
	// 지도종류
	private int mapType=0;
	
	// 타일종류
	public int tileType=2;
	
	/**
	 * Asset scaled by density and tiled across each grid cell of a placeholder tile when the map
	 * is neither scaling nor animating.
	 */
	private Bitmap emptyIcon = null;
	private Bitmap poweredByLogo = null;
	/**
	 * A tap that ends while a pinch is flagged is not delivered at once. onSingleTapUp sets
	 * pendingTap, and onSingleTapConfirmed later passes it to markerLayer.onTap.
	 */
	private boolean isPinching = false;
	private boolean pendingTap = false;
	private LogoPosition logoPosition = LogoPosition.POSITION_BOTTOMRIGHT;

	/**
	 * Cache keys that dispatchDraw looked up on disk without finding anything. loadTile removes a
	 * key once its bitmap arrives. A key is added only if it is not already present.
	 */
	private ArrayList<String> pendingTileKeys = new ArrayList<String>();
	
	
	//클러스터링
	private boolean clusteringEnabled = false;
    private Bitmap clusteringIcon = null;
    private Bitmap defaultIcon = null;
    
    /**
     * Set directly by setUserScrollZoomEnable, so passing true there blocks pinch zoom, double-tap
     * zoom and scrolling, and leaves the parent free to intercept touches.
     */
    private boolean scrollZoomLocked = false;
	private SensorManager sensorManager = null;
	/**
	 * Insertion-ordered, so drawLayers paints entries in the order they were added, while
	 * onSingleTapUp hit-tests from last to first, letting the most recently added balloon win a
	 * tap. Every value is cast to Balloon where it is read.
	 */
	private Map<String, EmptyOverlay> markerMap = new LinkedHashMap<String, EmptyOverlay>();
	/**
	 * Drawn first in drawLayers, each under the map rotation, and released and cleared on detach.
	 * The copy-on-write list allows iteration while other code adds entries.
	 */
	private final CopyOnWriteArrayList<EmptyOverlay> overlays = new CopyOnWriteArrayList<EmptyOverlay>();

	
	/**
	 * Child view that displays captureBitmap. drawCanvas and captureBitmap both point at one of
	 * the two orientation buffers chosen in onLayout, and dispatchDraw does nothing while
	 * drawCanvas is still null.
	 */
	private ImageView mapImageView = null;
	private Canvas drawCanvas; 
	private Bitmap captureBitmap;
	
	/**
	 * onLayout uses bitmapBufferB with canvasBufferA when the view is taller than wide, and
	 * bitmapBufferA with canvasBufferB otherwise. Either pairing keeps a separate buffer per
	 * orientation.
	 */
	private Bitmap bitmapBufferA;
	private Canvas canvasBufferA;
	private Bitmap bitmapBufferB;
	private Canvas canvasBufferB;
	

	/**
	 * Last portrait size (A) and landscape size (B) seen by onLayout. When a new layout differs
	 * from the stored size, the matching buffer is rebuilt at the new size.
	 */
	private int bufferWidthA = 0;
	private int bufferHeightA = 0;
	
	private int bufferWidthB = 0;
	private int bufferHeightB = 0;

	

	/**
	 * zoomFilter 0, set by setZoomLevel, makes dispatchDraw skip tile columns and rows outside a
	 * central window. ACTION_DOWN resets it to -1. zoomTarget comes from setZoomTarget and is
	 * compared with zoom during animation.
	 */
	private int zoomFilter = -1;
	private int zoomTarget = -1;
	
	/**
	 * displayMetrics.density halved, with a floor of 1. A density of 3.0 gives 1.5, and 1.5 gives
	 * 0.75, which is raised to 1. Asset icons are scaled by this factor.
	 */
	public float density = 0F;
	
	/**
	 * Multiplier on the 256 or 512 px base tile size, derived from the horizontal dpi in
	 * setInitMap and never below 1.
	 */
	private float tileScale = 1F;
	
	/**
	 * Guards onLayout so initOverlays, which adds the ImageView child, runs only on the first
	 * changed layout.
	 */
	private boolean needsRedraw = false;
	/**
	 * Read through isAnimating() by getTileSize, drawTile, dispatchDraw and setZoomLevel.
	 * setZoomValue and onGestureEnd clear it.
	 */
	private boolean zoomAnimating = false;
	public LongClickListener longClickListener;
	public MarkerTapListener clickListener;
	public CalloutClickListener calloutListener;
	public ScrollEnableListener scrollEnableListener;	
	public ScrollDisableListener scrollDisableListener;	
	public ReverseLabelClickListener reverseLabelListener;
	public ApiKeyListener apiKeyListener;
	public MarkerClickListener markerClickListener;
	
	/**
	 * Rolling list of the tiles drawn in the last frames, collected only while slideMode is on and
	 * capped at visibleTileCount by addSlideTile. setSlideMode(false) clears it.
	 */
	private ArrayList<SlideTile> slideTiles = new ArrayList<SlideTile>();
	private int visibleTileCount = 0;
	private boolean slideMode = false;
	
	/**
	 * Reused by dispatchDraw on every frame instead of being allocated per tile.
	 */
	protected RectF tileBoundsF = new RectF();
	protected RectF tileDrawRect = new RectF();
	protected Rect clipRect = new Rect();
	protected RectF tileDestRect = new RectF();
	protected Rect tileSrcRect = new Rect();

	/**
	 * 1 after ACTION_DOWN, 0 after ACTION_UP, 3 once a second pointer goes down or up. onScroll
	 * pans only in state 1, and state 3 suppresses the reverse-label request and the compass reset
	 * on release.
	 */
	private int touchState = 0;
	/**
	 * Time of the last ACTION_UP while scroll animation is on. Both the delayed release thread and
	 * the end of a fling require 400 ms of quiet since this time before they report that scrolling
	 * stopped.
	 */
	private long lastReleaseTime = 0;
	/**
	 * Center as of the last snapToTarget. ACTION_UP and ACTION_POINTER_DOWN compare it with the
	 * live center to decide whether the map has to snap back to the target.
	 */
	private double savedLongitude = 0d;
	private double savedLatitude = 0d;
	

	/**
	 * The fling worker, its cancel flag, the flag set when a second finger touched during the
	 * current gesture, and the flag meaning a fling is running. The fling worker writes flinging,
	 * and the delayed release thread reads it.
	 */
	private Thread flingThread = null;
	private boolean flingCancelled = false;
	private boolean touchCancelled = false;
	private boolean flinging = false;
	
	/**
	 * Holds the accelerometer array seen at the previous onSensorChanged. calcHeading clones a
	 * fresh array on every accelerometer event, so isSensorMoved compares the newest reading
	 * against that previous one.
	 */
	private float[] sensorReference = new float[] {0F ,0F, 0F};
	private float lastHeading = 0F;
	/**
	 * Minimum heading change, in degrees, before the compass rotates the map. onSensorChanged
	 * raises it while the device is still and resets it to 10 when the accelerometer changes.
	 */
	private int headingThreshold = 10;
	private float[] accelValues = null;
	private float[] magnetValues = null;
	
	/**
	 * Coordinates that snapToTarget pins to the override pixel. isCenterInBounds checks them only
	 * when both are above zero, so zero means the target is unset.
	 */
	private double targetLongitude = 0d;
	private double targetLatitude = 0d;
	
	/**
	 * When true, getCenterPointX/Y return these override pixels instead of the view middle, so
	 * rotation, tile placement and every coordinate conversion pivot on that pixel.
	 */
	private boolean centerOverride = false;
	private int centerOverrideX = 0;
	private int centerOverrideY = 0;
	
	/**
	 * Enables the fling worker in onFling and the delayed scroll-stopped check on ACTION_UP.
	 * Without it, ACTION_UP reports scroll-stopped immediately.
	 */
	private boolean scrollAnimationEnabled = false;
	private boolean httpsMode = false;

	/**
	 * All set-up happens in setInitMap, so this is the only constructor. Inflating the view from
	 * XML would need a constructor that takes an AttributeSet.
	 */
	public MapView(Context context) {
		super(context);
		setInitMap(context);
	}

	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Forces a light-gray background whenever the drawable state is rebuilt.
		// drawableStateChanged does the same.
		setBackgroundColor(Color.LTGRAY);
		return super.onCreateDrawableState(extraSpace);
	}

	/**
	 * 센서값을 이용하여 방향을 계산
	 */
	private float calcHeading(int sensorType, float[] values) {
		// Each call stores a clone of the newest accelerometer or magnetometer vector. Once both
		// exist, the azimuth comes from the rotation matrix in degrees.
		float[] R = new float[9];
		// Starting at -1 makes the method return -1 until both sensors have reported, and
		// onSensorChanged treats -1 as "no heading yet".
		float[] oriVals = { -1, -1, -1 };

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			accelValues = values.clone();
		} else if (sensorType == Sensor.TYPE_MAGNETIC_FIELD) {
			magnetValues = values.clone();
		}

		if (accelValues != null && magnetValues != null) {
			// 센서값을 R[] 로 받는다.
			SensorManager.getRotationMatrix(R, null, accelValues, magnetValues);
			SensorManager.getOrientation(R, oriVals);
			oriVals[0] = (float) Math.toDegrees(oriVals[0]);
			// Brings the azimuth into 0 to 360, so -30 becomes 330.
			if(oriVals[0]<0){
				oriVals[0] = oriVals[0]+360;
			}
			screenOrientation = this.getResources().getConfiguration().orientation;
			// Landscape adds 90 degrees without wrapping, so 330 becomes 420. angleDelta and
			// setRotate both handle values past 360 through their wrap logic.
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				oriVals[0] += 90;
			}
		}

		return oriVals[0];
	}

	/**
	 * Center tile coordinate at an arbitrary integer zoom. dispatchDraw uses these two during an
	 * animation to place tiles of lastZoom rather than the rounded current zoom.
	 */
	public float getTileXAtZoom(int zoom) {
		return (float) this.projection.lonToTileX(zoom, this.longitude, this.latitude);
	}

	public float getTileYAtZoom(int zoom) {
		return (float) this.projection.latToTileY(zoom, this.longitude, this.latitude);
	}

	/**
	 * Exceptions while opening or decoding are swallowed. With create set, the bitmap is rescaled
	 * by density, so a 40x40 asset at density 1.5 becomes 60x60.
	 */
	private Bitmap loadAssetBitmap(String name, boolean create) {
		String assetName = name;
		AssetManager assets = this.getResources().getAssets();
		Bitmap bmp = null;

		try {
			InputStream is = assets.open(assetName, AssetManager.ACCESS_STREAMING);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception ex) {
		}

		if (create) {
			bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * this.density), (int) (bmp.getHeight() * this.density), true);
		}

		return bmp;
	}

	/**
	 * Reads the properties asset that supplies the tile server URLs. It returns null when the
	 * asset cannot be read, and the finally block closes the stream on both paths.
	 */
	private static Properties loadConfig(Context context) {

		InputStream is = null;
		try {
			Properties properties = new Properties();
			AssetManager assetManager = context.getAssets();
			is = assetManager.open("properties/config.properties");
			properties.load(is);
			return properties;

		} catch (IOException e) {
			Log.e("IOException occur", e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("IOException occur", e.toString());
				}
			}
		}
		return null;
	}

	/**
	 * Draws three groups in a fixed order: the overlays list, then the sorted layers, then the
	 * balloons in markerMap. Later groups appear above earlier ones, and each item pushes and pops
	 * its own save/rotate around the center pixel.
	 */
	private void drawLayers(Canvas canvas, RectF rect, boolean tiled) {
		int zleft = getCenterPointX();
		int ztop = getCenterPointY();
		// Pops the save and rotate that dispatchDraw applied before drawing tiles, so each item
		// below starts from an unrotated canvas and decides its own rotation.
		canvas.restore();

		synchronized (this.overlays) {
			for (int i1 = 0; i1 < this.overlays.size(); i1++) {
				canvas.save();
				canvas.rotate(this.rotate, zleft, ztop);
				this.overlays.get(i1).draw(canvas, this, false);
				canvas.restore();
			}
		}

		// An IndexOutOfBoundsException from the list shrinking during iteration only skips that
		// index.
		for (int i = 0; i < this.layers.size(); i++) {
			try {
				MapOverlay overlay = this.layers.get(i);

				canvas.save();
				// Layers whose isUnrotated() is false get the map rotation. Any other layer draws
				// unrotated.
				if (overlay.isUnrotated() == false) {
					canvas.rotate(this.rotate, zleft, ztop);
				}

				overlay.draw(canvas, rect, tiled);
				canvas.restore();
			} catch (IndexOutOfBoundsException ex) {
			}
		}

		synchronized (this.markerMap) {
			// 오버레이
			ArrayList<String> listKey = new ArrayList<String>(markerMap.keySet());
			for (int i = 0; i < listKey.size(); i++) {
				canvas.save();
				canvas.rotate(this.rotate, zleft, ztop);
				Balloon balloon = (Balloon) markerMap.get(listKey.get(i));
				if (balloon != null) {
					// Draws the balloon with its own expanded state, so an expanded balloon
					// renders its open form.
					markerMap.get(listKey.get(i)).draw(canvas, this, balloon.isExpanded());
				}
				canvas.restore();
			}
		}
	}

	private static void recycleImageView(ImageView imageView) {

		// Only a BitmapDrawable has its bitmap recycled and its callback detached. Any other
		// drawable is left alone.
		Drawable toRecycle = imageView.getDrawable();
		if (toRecycle instanceof BitmapDrawable) {
			((BitmapDrawable) toRecycle).getBitmap().recycle();

			toRecycle.setCallback(null);
		}
	}

	private void updateZoomForSize(int width, int height) {
		// Picks the smallest zoom at which the tile grid still covers the screen and raises the
		// source's minimum zoom to it. With 512 px tiles and a 1080x1920 screen, wTiles is 2 and
		// hTiles is 3. d starts at 2, which is below 3, so i becomes 4, d becomes 2^2 = 4 and
		// setMinZoom(4) runs. When the screen fits within two tiles each way, the loop body never
		// runs and the minimum zoom stays as it was.
		int tilePixels = (int) ((this.tileType == 1 ? 256 : 512) * tileScale);
		int wTiles = width / tilePixels;
		int hTiles = height / tilePixels;
		int i = 3;
		int d = (int) Math.pow(2.0D, 1);
		while ((d < wTiles) || (d < hTiles)) {
			i++;
			d = (int) Math.pow(2.0D, i - 2);
			this.tileSource.setMinZoom(i);
		}
	}

	private void initOverlays() {
		// Called once from onLayout. It decodes the density-scaled icons and adds the full-size
		// ImageView that later displays captureBitmap as child 0.
		this.emptyIcon = loadAssetBitmap("empty.png", true);
		this.poweredByLogo = loadAssetBitmap("poweredby.png", true);
		this.clusteringIcon = loadAssetBitmap("clustering.png", true); 
		this.defaultIcon = loadAssetBitmap("point.png", true);
		this.mapImageView = new ImageView(this.context);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.mapImageView.setLayoutParams(layoutParams);
		
		addView(this.mapImageView);
	}
	
	private boolean isAnimating(){
		return zoomAnimating;
	}

	/**
	 * 가속도 센서값이 이전 값과 달라졌는지 확인
	 */
	private boolean isSensorMoved() {

		// Any difference on any axis counts as movement. onSensorChanged then resets
		// headingThreshold to 10 instead of widening it.
		if (this.accelValues != null && this.sensorReference != null) {
			if (Math.abs(this.accelValues[0] - this.sensorReference[0]) > 0 || Math.abs(this.accelValues[1] - this.sensorReference[1]) > 0
					|| Math.abs(this.accelValues[2] - this.sensorReference[2]) > 0) {
				return true;
			}
		}

		return false;
	}
	 
	
	/**
	 * 목표 좌표가 화면 안에 있는지 확인하고, 중심 고정 모드면 화면 중앙 좌표로 중심을 옮긴다
	 */
	private boolean isCenterInBounds() {
		// Returns true only when the target lies between the latitudes and longitudes of the
		// top-left and bottom-right screen points. Callers assign the result to centerOverride, so
		// a target off screen ends the override.
		if (this.targetLongitude > 0d && this.targetLatitude > 0d) {
			GeoPoint leftTop = getLeftTopPoint();
			GeoPoint rightBottom = getRightBottomPoint();
			if ((leftTop.getLatitude() >= this.targetLatitude) && (rightBottom.getLatitude() <= this.targetLatitude) && (leftTop.getLongitude() <= this.targetLongitude)
					&& (rightBottom.getLongitude() >= this.targetLongitude)) {
				return true;
			}
		}

		// Before the override ends, the geographic point currently under the view middle becomes
		// the center. screenToLatLon still measures from the override pixel at this moment, so the
		// view does not jump when getCenterPointX/Y return to the middle.
		if (this.centerOverride) {
			GeoPoint center = screenToLatLon(getWidth() / 2, getHeight() / 2);
			this.longitude = center.getLongitude();
			this.latitude = center.getLatitude();
		}
		
		return false;
	}
	
	/**
	 * Stops a running fling: its loop checks flingCancelled and runs only while it is still
	 * flingThread, and the interrupt cuts short its sleep.
	 */
	private void stopFling() {
		if (this.flingThread != null && this.flingThread.isAlive()) {
			this.flingCancelled = true;
			this.flingThread.interrupt();
		}
	}

	private float angleDelta(float angle1, float angle2) {
		// Angular distance across the 0/360 seam: 350 and 10 give 20.
		float f = Math.abs(angle2 - angle1);
		if (f > 180.0F) {
			if (angle2 > angle1)
				f = 360.0F - angle2 + angle1;
			else
				f = 360.0F - angle1 + angle2;
		}
		return f;
	}
	
	private void snapToTarget() {
		// The target's current pixel becomes the override pivot, and then the target becomes the
		// logical center, so the target stays drawn at that same pixel. The saved pair records
		// this center for the later moved-or-not checks.
		this.centerOverrideX = latLonToScreenX(this.targetLongitude, this.targetLatitude);
		this.centerOverrideY = latLonToScreenY(this.targetLongitude, this.targetLatitude);
		this.longitude = this.targetLongitude;
		this.latitude = this.targetLatitude;
		this.savedLongitude = this.longitude;
		this.savedLatitude = this.latitude;
		postInvalidate();
	}

	private void addSlideTile(SlideTile tile) {

		// Once the list holds visibleTileCount entries, the oldest is dropped before adding. With
		// 15 visible tiles it stays at 15.
		if (this.slideTiles.size() > this.visibleTileCount - 1) {
			this.slideTiles.remove(0);
		}

		this.slideTiles.add(tile);
	}
	
	/**
	 * 기본적으로 세팅을 한다
	 */
	private void setInitMap(Context context) {

		// The order matters. The tile URLs must be read before updateTileSource runs,
		// AppConfig.init runs before the cache is built, and updateZoomForSize needs the
		// tileSource that initTileLoader installs.
		this.context = context;
		
		Properties secretProperties = loadConfig(context); 
		tileUrl = secretProperties.getProperty("tileUrl");
		sslTileUrl = secretProperties.getProperty("sslTileUrl");
		
		
		Display display = null;
		// displayMetrics is always null during construction, so display is always assigned here
		// and is safe to use in the version check below.
		if (this.displayMetrics == null) {
			this.displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay();
			display.getMetrics(this.displayMetrics);
		}
		this.tileScale = 1.0F;
		this.density = (this.displayMetrics.density / 2.0F);

		if (this.density < 1F) {
			this.density = 1F;
		}

		// Rounds dpi/256 down to the nearest half step. xdpi 420 gives 1.64, then 1.5. xdpi 600
		// gives 2.34, then 2.0. xdpi 200 gives 0.78, then 1.0.
		float sw = this.displayMetrics.xdpi / 256;
		if (sw >= 1.0F) {
			float sww = (int) sw;
			this.tileScale = (sw - sww >= 0.5D ? sww + 0.5F : sww);
		} else {
			this.tileScale = 1.0F;
		}

		if (this.tileScale < 1F) {
			this.tileScale = 1F;
		}
		
		AppConfig.init(context);
		
		this.tileLoader = new TileLoader();
		this.tileCache = new TileCache(this.context, this.context.getPackageName(), this.tileLoader);
		initPaints();
		initTileLoader();
		setWillNotDraw(false);

        // API 13 and later measure with Display.getSize. Older versions use the deprecated width
        // and height getters.
        if(Build.VERSION.SDK_INT >= 13){
        	Point p = new Point();
            display.getSize(p);
            updateZoomForSize(p.x, p.y);
        } else{
        	updateZoomForSize(display.getWidth(), display.getHeight());
        }
        
        // Rising layer values keep these layers in exactly this order in the sorted list, which
        // fixes their paint order.
        this.iconLayer = new IconOverlay();
		addLayer(this.iconLayer, 5.0F);

		this.circleLayer = new MarkerEventHandler();
		addLayer(this.circleLayer, 6.0F);

		this.lineLayer = new PoiLayer();
		addLayer(this.lineLayer, 7.0F);

		this.polygonLayer = new BubbleLayer();
		addLayer(this.polygonLayer, 8.0F);
		
		this.pathLayer = new PathLayer(this.context);
		addLayer(this.pathLayer, 9.0F);

		this.markerLayer = new MarkerInfoLayer(this.context);
		addLayer(this.markerLayer, 10.0F);
		
		this.poiLayer = new CircleLayer();
		addLayer(this.poiLayer, 11.0F);
				
		
		// 나침판용
		this.sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		
		// 리스너 할당
		try { 
			// Each listener is taken from the Context only if it implements that interface. A
			// failed cast is swallowed and leaves the field null. The public setters can replace
			// any of them later.
			this.longClickListener = ((LongClickListener) context);
		} catch (Exception ex) {
		}
		
		try { 
			this.clickListener = ((MarkerTapListener) context);
		} catch (Exception ex) {
		}
		
		try { 
			this.calloutListener = ((CalloutClickListener) context);
		} catch (Exception ex) {
		}
		
		try { 
			this.scrollEnableListener = ((ScrollEnableListener) context);
		} catch (Exception ex) {
		}
		
		try { 
			this.scrollDisableListener = ((ScrollDisableListener) context);
		} catch (Exception ex) {
		}
		try { 
			this.reverseLabelListener = ((ReverseLabelClickListener) context);
		} catch (Exception ex) {
		}

		try { 
			this.apiKeyListener = ((ApiKeyListener) context);
		} catch (Exception ex) {
		}
	

	}

	/**
	 * id로 마커를 찾는다
	 */
	public Marker getMarkerItem(String id) {
		// Looks the marker up under the same lock that addMarker and addMarkerItem hold while
		// writing.
		synchronized (this.markerLayer.markers) {
			return this.markerLayer.markers.get(id);
		}
	}

	/**
	 * 타일초기화
	 */
	public void initTileLoader() {
		// Sends every finished TileRequest into loadTile. The tile source and projection are
		// chosen before the first frame needs them.
		TileLoader.TileRequestListener listener = new TileLoader.TileRequestListener() {
			@Override
			public void onTileLoaded(TileLoader.TileRequest request) {
				loadTile(request);
			}
		};
		tileLoader.setListener(listener);
		updateTileSource();
	}

	/**
	 * 중심좌표를 셋팅한다
	 */
	public void setCenterLatLon(double lon, double lat) {
		// Takes longitude first, and lets AppConfig clamp both values for the current rounded zoom
		// before the next redraw.
		this.longitude = AppConfig.adjustLongitude(getZoom(), lon);
		this.latitude = AppConfig.adjustLatitude(getZoom(), lat);
		postInvalidate();
	}

	@Override
	public void setCenterAnimated(double lat, double lon, boolean isAnimation) {
		// Stores latitude and longitude as given, without the AppConfig adjustment that
		// setCenterLatLon applies.
		this.latitude = lat;
		this.longitude = lon;
		postInvalidate();
	}

	@Override
	public void setZoomValue(float zoom) {
		// Ends any zoom animation state, reports the new zoom and center to the scroll-disable
		// listener, and cancels the animator.
		this.zoom = zoom;
		zoomAnimating = false;
		
		if(this.scrollDisableListener != null){
			this.scrollDisableListener.onScrollDisabled(zoom, getCenterPoint());
		}
		
		if(this.animationThread !=null){
			this.animationThread.cancel();
		}
	}

	/**
	 * 두손가락 핀치 줌 
	 */
	@Override
	public void zoomByScale(float scale, float touchScale) {
    	// The pinch scale becomes a zoom offset of 0.6 times log2(scale) from the zoom saved at
    	// gesture start. A scale of 2 from lastZoom 15 gives 15.6, and 0.5 gives 14.4. Changes of
    	// 0.02 or less are ignored. Values outside the source's range are clamped to the nearer
    	// limit before setZoomSmooth.
    	this.isPinching = true;
		if(!this.scrollZoomLocked){
			float newZoom = (float) ((Math.log(touchScale) / Math.log(2.0D)) * 0.6);
			float outZoom = this.lastZoom + newZoom;
			
			if(Math.abs(outZoom - this.zoom) > 0.02){
				if(outZoom <= getMaximumShownMapZoom() && outZoom >= getMinimumShownMapZoom()){
					setZoomSmooth(outZoom, false);
				}else{
					outZoom = outZoom > getMaximumShownMapZoom() ? getMaximumShownMapZoom() : getMinimumShownMapZoom();
					setZoomSmooth(outZoom, false);
				}
			}
		}
		
	}

	/**
	 * 이동
	 */
	@Override
	public void panByDelta(float cX, float cY, float oX, float oY, boolean tiled) {
		// The delta is the current point minus the previous one. onScroll passes the scroll
		// distance this way, and panMap moves the center by that many screen pixels.
		panMap(cX - oX, cY - oY);

		// Any manual pan ends location tracking, so the tracker does not pull the map back.
		if (this.trackingHelper != null) {
			if (this.trackingHelper.isTracking()) {
				this.trackingHelper.stopTracking();
			}
		}
		
	}

	@Override
	public void onZoomGestureStart(float scale, PointF focalPoint) {
		// Captures the starting zoom that zoomByScale adds its pinch offsets to for the rest of
		// the gesture.
		this.lastZoom = this.zoom; 
	}

	
	/**
	 * Placeholder for a tile that has no bitmap. In grid mode, size is divided into tileGridSize
	 * cells, so a 512 px tile with an 8-cell grid gives 64 px cells. The empty icon is drawn on
	 * each cell only while the map is neither scaling nor animating, and otherwise the cells are
	 * only filled.
	 */
	protected void drawTile(Canvas canvas, float x, float y, float size, boolean paramBoolean)
	{		
		 this.tileGridSize = ((this.tileType == 1) ? 4 : 8);
		if(this.solidBackground == false){
			canvas.drawRect(x, y, x + size, y + size, this.fillPaint);
			return;
		}

		float tileCell = size /= this.tileGridSize;

		for(int w = 0; w < this.tileGridSize; w++){
			for(int h = 0; h < this.tileGridSize; h++ ){
				float l = w * tileCell + x;
				float t = h * tileCell + y;
				
				// 줌 중간과 애니메이션에서는 쓰지 않아요 
				if(this.multiTouchHandler.isScaling() == false && isAnimating() == false){
					canvas.drawRect(l, t, l + tileCell, t + tileCell, this.fillPaint);
					canvas.drawBitmap(this.emptyIcon, l, t, null);
				}else{
					canvas.drawRect(l, t, l + tileCell, t + tileCell, this.fillPaint);
				}
			}
		}
	}
	

	/**
	 * 현재 화면에 표시되는 타일좌표 계산
	 */
	public void computeTileBounds(Rect rect, float leftTopX, float leftTopY, float centerX, float centerY, RectF outRectF) {

		// Each view corner is taken relative to the center pixel, turned back through the rotation
		// into tile units, and the extremes are offset by the center tile (passed as
		// centerX/centerY). Unrotated, with a 1080x1920 view, center pixel (540,960), 512 px tiles
		// and center tile (100.5, 200.25), the x extremes are ±1.05 and the y extremes ±1.875,
		// giving left 99.45, right 101.55, top 198.375 and bottom 202.125.
		float x1 = screenToTileX(rect.left - leftTopX, rect.top - leftTopY);
		float x2 = screenToTileX(rect.left - leftTopX, rect.bottom - leftTopY);
		float x3 = screenToTileX(rect.right - leftTopX, rect.top - leftTopY);
		float x4 = screenToTileX(rect.right - leftTopX, rect.bottom - leftTopY);

		float y1 = screenToTileY(rect.left - leftTopX, rect.top - leftTopY);
		float y2 = screenToTileY(rect.left - leftTopX, rect.bottom - leftTopY);
		float y3 = screenToTileY(rect.right - leftTopX, rect.top - leftTopY);
		float y4 = screenToTileY(rect.right - leftTopX, rect.bottom - leftTopY);

		float fl = Math.min(Math.min(x1, x2), Math.min(x3, x4)) + centerX;
		float fr = Math.max(Math.max(x1, x2), Math.max(x3, x4)) + centerX;
		float ft;
		float fb;

		// invert y-axis according to map projection
		if (this.tileSource != null && this.tileSource.getYDirection() <= 0) {
			// Negating also swaps the roles of max and min, so top stays below bottom when the y
			// axis is flipped.
			ft = -Math.max(Math.max(y1, y2), Math.max(y3, y4)) + centerY;
			fb = -Math.min(Math.min(y1, y2), Math.min(y3, y4)) + centerY;
		} else {
			ft = Math.min(Math.min(y1, y2), Math.min(y3, y4)) + centerY;
			fb = Math.max(Math.max(y1, y2), Math.max(y3, y4)) + centerY;
		}
		outRectF.set(fl, ft, fr, fb);
	}
	
	/**
	 * 불러온 타일을 캐시에 넣고 다시 그린다.
	 */
	public void loadTile(TileLoader.TileRequest request){
		
		// Handles every outcome reported by the tile loader: a finished batch, a failed request,
		// or a delivered bitmap.
		if(request == null ){
			return;
		}
		
		float alpha = 0F;
		// Disk key of the form zoom_x_y.png. Zoom 15 with x 27934 and y 12700 gives
		// "15_27934_12700.png".
		String key =  request.zoom +"_"+request.x+"_"+request.y+".png";
			
		// The loader's finished signal flushes the cache.
		if(request.finished == true){
			// 타일 다 끝나면 이것으로 날린다.
			if(this.tileCache != null){
				this.tileCache.flush();
			}
		}else{
			if(request.failed == true){
				// A failed request is requeued while its retryCount is below 5, so it gets at most
				// five more attempts.
				if(request.retryCount < 5){
					request.retryCount++;
					// 재요청
					this.tileCache.loader.request(request);
				}
			}else{
				alpha = request.retryCount;
				
				// While the map is rotated, any delivered network bitmap (sourceType 0) is saved
				// to disk and a redraw is requested, whatever its zoom.
				if(this.rotate != 0F){
					if(request.bitmap != null && request.sourceType == 0){
						this.tileCache.saveToDisk(key,request.bitmap);
					}
					postInvalidate();
				}else{
					// Unrotated, a tile for a zoom other than the current rounded zoom is dropped.
					// Memory and disk are filled only for sourceType 0, and the key is taken off
					// the pending list.
					if(request.zoom != this.getZoom()){
						return;
					}
					
					if(request.bitmap != null){ 
						
						if( request.sourceType == 0){
							this.tileCache.saveToDisk(key, request.bitmap);
						}
						if(this.pendingTileKeys.size() > 0 && this.pendingTileKeys.contains(key)){
							this.pendingTileKeys.remove(key);
						}
						if(request.sourceType == 0){
							this.tileCache.putInMemory(key,request.bitmap);
						}
						postInvalidate();
					}else{	
						// A success with no bitmap is retried under the same limit of five.
						if(request.retryCount < 5){
							request.retryCount++;
							this.tileCache.loader.request(request);
						}
					}
				}
			}
		}
	}


	/**
	 * Layer 추가 
	 */
	public void addLayer(MapOverlay layer, float layerZoom){
		// Insertion point: the first layer whose value is strictly greater, so layers with equal
		// values keep the order they were added in. Adding 6 to [5,6,7] stops at index 2 and gives
		// [5,6,6(new),7].
		int i = 0;
		while( (i<this.layers.size()) && !(this.layerZooms.get(this.layers.get(i)) > layerZoom) ){
			i++;
		}
		// The layer is attached to this view before it joins the list that drawLayers iterates.
		layer.attach(this);
		this.layers.add(i, layer);
		this.layerZooms.put(layer, Float.valueOf(layerZoom));
	}
	
	/**
	 * 같은 이름의 마커를 바꿔 넣는다
	 */
	public void addMarker(Marker marker){

		// Keyed by the marker title, so a second marker with the same title replaces the first. A
		// null marker is ignored, and any exception is swallowed.
		try{
			if(marker == null){
				return;
			}
			
			synchronized(this.markerLayer.markers){
				this.markerLayer.markers.remove(marker.getTitle());
				this.markerLayer.markers.put(marker.getTitle(), marker);
				postInvalidate();
			}
		}catch(Exception e){
			
		}
 	}
	
	/**
	 * Path Overlay를 설정합니다.
	 */
	public void setPathOverlay(Polyline polyline){
		
		// Replaces the path layer's polyline and redraws.
		synchronized(this.pathLayer.polyline){
			this.pathLayer.polyline = polyline;
			postInvalidate();
		}
		
	}
	
	/**
	 * Marker overlay를 Map에 추가합니다.
	 */
	public void addMarkerItem(String id, Marker marker){
		// The id is written into the marker as its title, so addMarker and addMarkerItem share one
		// key space. A null id is only logged.
		try{
			
			synchronized(this.markerLayer.markers){
				if(id == null){
					throw new Exception("TMapView - addMarkerItem 함수의 id 파라미터에 null 값을 넣을 수 없습니다");
				}else{
						marker.setTitle(id);
						this.markerLayer.markers.put(id, marker);
						postInvalidate();
					
				}
			}

		}catch(Exception e){
			Log.e("MapView",e.toString());
		}
 	}
	
	
	
	/**
	 * Path 혹은 Line 정보를 제거한다.
	 */
	public void clearPaths(){
		// Empties the current polyline's points and pass points in place rather than replacing the
		// object.
		synchronized(this.pathLayer.polyline){
			this.pathLayer.polyline.getPoints().clear();
			this.pathLayer.polyline.getPassPoints().clear();
			postInvalidate();
		}
	}
	

	@Override
	public void applyRotation(float rotation) {

		// Caches sin and cos for every coordinate conversion. 90 degrees gives cos 0 and sin 1.
		rotate = rotation;
		double radians = (float) Math.toRadians(rotation);
		this.cosRotation = ((float) Math.cos(radians));
		this.sinRotation = ((float) Math.sin(radians));
		postInvalidate();
	}

	@Override
	public void onGestureEnd(float focusX, float focusY) {
		// Ends the pinch state and animation flag, so the next single tap is handled immediately
		// and placeholders show their icons again.
		this.isPinching = false;
		this.zoomAnimating = false;
	}

	/**
	 * Together with screenToTileX, this undoes the map rotation on a screen offset and converts
	 * pixels to tiles. At 90 degrees with 512 px tiles, an offset of (0,512) gives a tile offset
	 * of (1,0).
	 */
	public float screenToTileY(float ax, float ay) {
		return (-this.sinRotation * ax + this.cosRotation * ay) / getTileSize();
	}

	public int latLonToScreenY(double lon, double lat) {
		// y 좌표 반대방향 
		double tileY = this.projection.latToTileY(getZoom(), lon, lat);
		if(this.tileSource != null  && this.tileSource.getYDirection() <= 0){
			tileY = -(tileY - getYTile());
		}else{
			tileY = (tileY - getYTile());
		}
		
		double tileSize = getTileSize();
		double centerY = getCenterPointY();
		
		return (int) (tileY * tileSize + centerY);
	}

	/**
	 * Initiate the interactions
	 */
	public void initPaints() {

		// Besides creating the paints, this makes the view clickable, long-clickable and
		// focusable, and builds the animator, gesture detector, pinch handler and tracking helper.
		// The display metrics are read again, and lastZoom starts equal to zoom so the first pinch
		// has a valid base.
		this.solidBackground = true;

		this.fillPaint = new Paint();
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.fillPaint.setAntiAlias(true);
		this.fillPaint.setColor(Color.WHITE);
		this.blackPaint = new Paint();
		this.blackPaint.setColor(Color.BLACK);
		this.blackPaint.setStyle(Paint.Style.FILL);
		this.blackPaint.setAntiAlias(true);
		this.strokePaint = new Paint();
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setColor(Color.rgb(60, 60, 60));
		this.strokePaint.setStrokeWidth(2.0F);
		this.strokePaint.setAntiAlias(true);
		this.bitmapPaint = new Paint();
		this.bitmapPaint.setFilterBitmap(true);
		
		setClickable(true);

		setLongClickable(true);

		setFocusable(true);

		this.animationThread = new MapAnimator(this);
		this.animationThread.setListener(this);
		this.gestureDetector = new GestureDetector(getContext(), this);
		this.multiTouchHandler = new MultiTouchHandler(getContext(), this);

		this.gestureDetector.setOnDoubleTapListener(this);
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		this.displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(this.displayMetrics);
		
		this.trackingHelper = new TrackingHelper(this);
		this.lastZoom = this.zoom;
	}

	/**
	 * Inverse-rotated x component of a screen offset, in tile units.
	 */
	public float screenToTileX(float ax, float ay) {
		return (this.cosRotation * ax + this.sinRotation * ay) / getTileSize();
	}

	public int latLonToScreenXSwapped(double lat, double lon) {
		
		// Takes latitude first. The result goes through tileToScreenX, so unlike latLonToScreenX
		// it follows the map rotation. Balloon hit-testing in onSingleTapUp uses this pair.
		int w = getCenterPointX();
		
		double tileX =  this.projection.lonToTileX(getZoom() , lon, lat);
		double tileY =  this.projection.latToTileY(getZoom() , lon, lat);
		
		// 0.0001 까지만 정밀해야해서 .. 
		 float roundedX =Float.parseFloat(String.format(Locale.US, "%.4f",tileX)) ;
		 float roundedY =Float.parseFloat(String.format(Locale.US, "%.4f",tileY)) ;
		
		if(this.tileSource != null  && this.tileSource.getYDirection() <= 0){
			return (int) (tileToScreenX((roundedX- getXTile()), -(roundedY- getYTile())) + w);
			
		}else{
			return (int) (tileToScreenX( (roundedX- getXTile()), (roundedY- getYTile())) + w);
		}
		  
	}

	public void updateTileSource(){
		
		String tid = "";
		TileSource ts = null;
		
		// tileType 2 and any unrecognised value both use the configured URL (SSL when httpsMode is
		// on) with the Korean HD source. Types 1, 3, 4 and 5 use fixed servers. The chosen name
		// goes to AppConfig, and the projection is taken from the new source.
		if(this.tileType == 2){
			TileSourceFactory.setServer(this.httpsMode ? sslTileUrl : tileUrl);
			ts = TileSourceFactory.koreanHd();
			tid = "anTileKoHd";
		}else if(this.tileType == 1){
			TileSourceFactory.setServer("http://maps1.example:80");
			ts = TileSourceFactory.koreanSd();
			tid = "anTileKoSd";
		}else if(this.tileType == 3){
			TileSourceFactory.setServer("http://maps2.example:80");
			ts = TileSourceFactory.englishHd();
			tid = "anTileEnHd";
		}else if(this.tileType == 4){
			TileSourceFactory.setServer("http://maps3.example:80");
			ts = TileSourceFactory.chineseHd();
			tid = "anTileCnHd";
		}else if(this.tileType == 5){
			TileSourceFactory.setServer("http://maps4.example:80");
			ts = TileSourceFactory.koreanHc();
			tid = "anTileKoHc";
		}else {
			TileSourceFactory.setServer(this.httpsMode ? sslTileUrl : tileUrl);
			ts = TileSourceFactory.koreanHd();
			tid = "anTileKoHd";
		}
		
		AppConfig.setTileName(tid);
		this.tileSource = ts;
		this.projection = this.tileSource.getProjection();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// super first draws the child ImageView, which shows the previous frame. The code below
		// renders the next frame into drawCanvas and hands the buffer back to the ImageView.
		super.dispatchDraw(canvas);

		// Nothing is rendered until AppConfig reports authorization. The API-key callback calls
		// postInvalidate on success so a frame follows.
		if (AppConfig.authorized == false) {
			return;
		}
		
		// A pending message 1 on the handler skips the frame. Detach removes that message.
		if(handler.hasMessages(1)){
			return;
		}
		
		if(this.tileLoader !=null){
			// Moves the tile loader's request queue forward once per frame.
			this.tileLoader.processQueue();
		}

		float tileSize = this.getTileSize();
		
		int tileSizeFloor = this.getSourceTileSize();
		int tile_width = tileType == 1 ?  256 : 512;  
		int maxZoom;
		float tileX = 0F;
		float tileY = 0F;
		int zoomLevel = 0;
		
		// During an animation that has not reached zoomTarget, tiles come from the integer
		// lastZoom at that zoom's tile coordinates, and getTileSize stretches them by the zoom
		// difference.
		if(isAnimating()){
			
			if(this.zoomTarget == this.zoom){
				zoomLevel = getZoom();
				tileX = getXTile();
				tileY = getYTile();
			}else{
	
				zoomLevel = (int) this.lastZoom;
				tileX = getTileXAtZoom(zoomLevel);
				tileY = getTileYAtZoom(zoomLevel);
			}
			
		}else{
			zoomLevel = getZoom();
			tileX = getXTile();
			tileY = getYTile();
		}
		
		float centerX = getCenterPointX();
		float centerY = getCenterPointY();
		
		// drawCanvas is set only by onLayout, so frames before the first layout are skipped.
		if (this.drawCanvas == null) {
			return;
		}

		// panMap holds the same lock while it moves the center, so a pan from the fling worker
		// cannot change the center halfway through a frame.
		synchronized (this.drawCanvas){
			this.drawCanvas.save();
			this.clipRect.set(0, 0, getWidth(), getHeight());
			// The rotation is saved here and popped by the restore at the start of drawLayers.
			this.drawCanvas.rotate(this.rotate, centerX, centerY);
			this.drawCanvas.drawColor(Color.WHITE);
			
			try{
				computeTileBounds(clipRect, centerX, centerY, tileX, tileY, tileBoundsF);

				// 현재 화면에 표시되는 타일 개수 및 좌표 계산
				if (this.tileSource == null || this.tileSource.getYDirection() > 0) {
					// Whole-tile span covering the bounds. With the bounds 99.45..101.55 by
					// 198.375..202.125, l is 99 and w is 3, t is 198 and h is 5, so 15 tiles are
					// visited and visibleTileCount becomes 15.
					int l = (int)Math.floor(tileBoundsF.left);
					int t = (int)Math.floor(tileBoundsF.top);
					int w = (int)Math.ceil(tileBoundsF.right - l);
					int h = (int)Math.ceil(tileBoundsF.bottom - t);
					
					
					// Geographic bounds of the visible tiles, with latitudes in top/bottom and
					// longitudes in left/right. They are passed to every layer's draw.
					tileDrawRect.top = (float) this.projection.tileToLatitude(zoomLevel, tileBoundsF.left,tileBoundsF.top);
					tileDrawRect.left = (float) this.projection.tileToLongitude(zoomLevel, tileBoundsF.left,tileBoundsF.top);
					tileDrawRect.bottom = (float) this.projection.tileToLatitude(zoomLevel,tileBoundsF.right,tileBoundsF.bottom) ;
					tileDrawRect.right = (float) this.projection.tileToLongitude(zoomLevel, tileBoundsF.right,tileBoundsF.bottom);
						
					if (this.tileSource != null) {
						maxZoom = this.tileSource.getMaxZoom();
						int hh = 0;
						int vv = 0; 
						this.visibleTileCount = (w * h);
						// Window used while zoomFilter is 0: whole tiles across the view, then the
						// number of tile positions to skip at each edge. With w 7 and a view 2
						// tiles wide, the skip is 2, so columns 1 to 6 are drawn and column 0 is
						// skipped.
						int view_width = getWidth() / tile_width ;
			 			int view_height = getHeight() / tile_width ;
						float y_tail = w / 2 - (view_width /  2 );
						float x_tail = h / 2 - (view_height /  2 );
						
						y_tail = (int)Math.ceil(y_tail);
						x_tail = (int)Math.ceil(x_tail);
							
						
						for (hh = 0; hh < w; hh++) {
							
							// 줌 레벨 애니메이션 중에는 화면 가운데 타일만 그린다
							if(this.zoomFilter == 0){
								if( ! (hh >= (y_tail -1) && hh <= (w - y_tail +1))  ){
									continue;
								}
							}
							
							// Rows are walked from the bottom up.
							for (vv = h - 1; vv > -1; vv--) {
								if(this.zoomFilter == 0){
									if(! (vv >= (x_tail -1) && vv <= (h - x_tail +1)) ){
										continue;
									} 
								}
								
								// The integer tile index is found by converting the grid cell to
								// longitude and latitude and back through the projection.
								int tileIndexX = (int) Math
										.floor((float) this.projection.lonToTileX(zoomLevel, this.projection.tileToLongitude(zoomLevel, l + hh, t + vv), this.projection.tileToLatitude(zoomLevel,
												l + hh, t + vv)));
								int tileIndexY = (int) Math.floor((float) this.projection.latToTileY(zoomLevel,
										this.projection.tileToLongitude(zoomLevel, l + hh, t + vv), this.projection.tileToLatitude(zoomLevel, l + hh, t + vv)));

								// Pixel of the tile's top-left corner in the rotated canvas.
								// Column 100 with center tile x 100.5, 512 px tiles and center
								// pixel 540 lands at 284.
								float i = ((l + hh) - tileX) * tileSize + centerX;
								float j = ((t + vv) - tileY) * tileSize + centerY;
								
								// Flips the row so it counts from the other edge. At zoom 15 the
								// stored row is 32767 minus tileIndexY, and this flipped row forms
								// the cache key.
								int y_index = (int)(Math.pow(2.0D, zoomLevel) - 1) - tileIndexY;
								// 메모리 캐쉬 
								String tileKey = this.tileCache.getKey(this.tileSource, tileIndexX, y_index, zoomLevel);
								boolean tryOtherZoom = zoomLevel <= maxZoom ? true : false;
								Bitmap bmp = this.tileCache.getFromMemory(tileKey);
								// On a memory miss, a placeholder is painted first so the cell is
								// never left holding the previous frame, and then a real tile or a
								// fallback is drawn over it.
								if (bmp == null) {
									drawTile(this.drawCanvas, i, j, tileSize, false);
										
										if(isAnimating() == false ){
											
											if(this.rotate == 0F){
												// tileCount only grows, up to the largest visible
												// count seen, and sets the cache's request limit,
												// which is halved for tileType 1. While rotated,
												// tileCount is replaced only when it equals 2.
												if(this.tileCache.tileCount < visibleTileCount ){
													this.tileCache.tileCount = visibleTileCount;
												}
												
												if(this.tileType == 1){
													this.tileCache.requestLimit = (this.tileCache.tileCount / 2); 
												}else{
													this.tileCache.requestLimit = this.tileCache.tileCount;
												}
												
											}else{
												if(this.tileCache.tileCount == 2){
													this.tileCache.tileCount = visibleTileCount;
												}
												this.tileCache.requestLimit = this.tileCache.tileCount;
											}
											
											// Disk lookups happen only for the current rounded
											// zoom. A miss is remembered in pendingTileKeys, once
											// per key.
											if(zoomLevel == getZoom()){
												bmp = this.tileCache.loadFromDisk(null, this.tileSource, tileIndexX, y_index, zoomLevel, true);
												String idx = this.tileCache.getKey(this.tileSource, tileIndexX, y_index, zoomLevel);
												if( bmp == null && pendingTileKeys.contains(idx) == false){
													this.pendingTileKeys.add(idx);
												}
												
											}
											
										}
								
										// 없으면 위아래 줌 레벨의 타일로 대신 그린다
										if (bmp == null) {
											String parent_key = "";
											int tileSource_x  = tileIndexX;
											int tileSource_y  = y_index;
											
											// A missing tile is replaced by a neighbouring zoom.
											// When zooming in or steady (lastZoom <= zoom), the
											// parent at zoom-1 is used: tile (27934,12700) at 15
											// maps to (13967,6350) at 14. When zooming out, the
											// child (2x+1, 2y+1) at zoom+1 is used.
											if(this.lastZoom <= this.zoom){
												parent_key = this.tileCache.getKey(this.tileSource, (int)Math.floor((tileSource_x / 2)), (int)Math.floor((tileSource_y / 2)), zoomLevel - 1);
											}else{
												parent_key = this.tileCache.getKey(this.tileSource, (int)Math.floor((tileSource_x * 2 + 1)), (int)Math.floor((tileSource_y * 2 + 1)), zoomLevel + 1);
											}
											
											if (tryOtherZoom && parent_key != null) {
												bmp = this.tileCache.getFromMemory(parent_key);
											}

											if (bmp != null) {
												if(this.lastZoom <= this.zoom){
													
													// The column and row parity pick which quarter of
													// the parent covers this tile. With 512 px source
													// tiles, an odd column and even row take source
													// (256,0)-(512,256), stretched to the full tile
													// size.
													int src_x = ((l + hh) %2) * tile_width / 2;
													int src_y = ((t + vv) %2) * tile_width / 2;
													this.tileSrcRect.set(src_x, src_y, src_x + tile_width / 2, src_y + tile_width / 2);
													this.tileDestRect.set(i, j, i + tileSize, j + tileSize);
													this.drawCanvas.drawRect(this.tileDestRect, this.fillPaint);
													this.drawCanvas.drawBitmap(bmp, this.tileSrcRect, this.tileDestRect, this.bitmapPaint);
												
													if(slideMode){
														addSlideTile(new SlideTile(bmp, i, j));
													}
												
												}else if (this.zoomFilter == -1) {
													// When zooming out, a child tile found in memory is
													// not drawn. With zoomFilter -1 only the placeholder
													// is repainted.
													drawTile(this.drawCanvas, i, j, tileSize, false);
												}
											}
									
										} else {
											// A bitmap loaded from disk is drawn whole over a
											// fill. A memory hit below is drawn without the fill.
											this.tileSrcRect.set(0, 0, tile_width, tile_width);
											this.tileDestRect.set(i, j, i + tileSize, j + tileSize);
											this.drawCanvas.drawRect(this.tileDestRect, this.fillPaint);
											this.drawCanvas.drawBitmap(bmp, this.tileSrcRect, this.tileDestRect, this.bitmapPaint);
											
											if(slideMode){
												addSlideTile(new SlideTile(bmp, i, j));
											}
										}
					
									} else {
										this.tileSrcRect.set(0, 0, tile_width, tile_width);
										this.tileDestRect.set(i, j, i + tileSize, j + tileSize);
										this.drawCanvas.drawBitmap(bmp, this.tileSrcRect, this.tileDestRect, this.bitmapPaint);
										
										if(slideMode){
											addSlideTile(new SlideTile(bmp, i, j));
										}
									}
								}
							}
						}else{
								// Without a tile source, every visible cell gets a placeholder.
								int cntY = 0;
								int cntX = 0;
								 
								for (cntY = 0; cntY < w; cntY++) {
										for (cntX = 0; cntX < h; cntX++) {
											drawTile(this.drawCanvas, (cntY + l - tileX) * tileSize + centerX,
													(cntX + t - tileY) * tileSize + centerY, tileSize,
													false);
										}
								}
					}
				}
				
				// Layers draw after the tiles and receive the geographic bounds computed above.
				this.drawLayers(this.drawCanvas, this.tileDrawRect, false);
			}catch(RuntimeException re){
				 // Runtime exceptions propagate while checked ones are swallowed. Either way, the
				 // finally block still stamps the logo when AppConfig asks for it.
				 throw re;
			}catch(Exception e){
				
			}finally{
				if(AppConfig.showLogo == true){
					if(this.poweredByLogo != null){
				 		drawLogo(this.drawCanvas);
					}
				}
			}
			
			if(this.mapImageView != null){
				// Hands the freshly drawn buffer to the ImageView, which shows it on its next
				// draw.
				this.mapImageView.setImageBitmap(this.captureBitmap);
			}
		}
	}
	
	
	
	/**
	 * The x position follows logoPosition, with any unmatched value treated as bottom-right, and
	 * the logo is bottom-aligned. A 1080 px view with a 200 px logo gives x 440 when centred.
	 */
	private void drawLogo(Canvas canvas) {
		
		int l = 0;
		
		if(this.logoPosition == LogoPosition.POSITION_BOTTOMRIGHT){
			l = getWidth() - this.poweredByLogo.getWidth();
		}else if(this.logoPosition == LogoPosition.POSITION_BOTTOMMIDDLE){
			l = (getWidth() / 2) - (this.poweredByLogo.getWidth() / 2);
		}else if(this.logoPosition == LogoPosition.POSITION_BOTTOMLEFT){
			l = 0;
		}else{
			l = getWidth() - this.poweredByLogo.getWidth();
		}
	 
		int t = getHeight() - this.poweredByLogo.getHeight();
		
		this.drawCanvas.drawBitmap(this.poweredByLogo, l, t, null);
	}

	@Override
	protected void drawableStateChanged() {
		setBackgroundColor(Color.LTGRAY);
		super.drawableStateChanged();
	}

	/**
	 * Applies the forward rotation to a tile offset and scales by tile size, the inverse of
	 * screenToTile. At 90 degrees, a tile offset of (1,0) gives 512 px down and no horizontal
	 * move.
	 */
	public float tileToScreenY(float ax, float ay) {
		return (this.sinRotation * ax + this.cosRotation * ay) * getTileSize();
	}

	/**
	 * Takes latitude first and rounds to 4 decimals like latLonToScreenXSwapped. The result
	 * includes the map rotation, measured from the center pixel.
	 */
	public int latLonToScreenYSwapped(double lat, double lon) {
		int h = getCenterPointY();
		 double tileX =   this.projection.lonToTileX(getZoom()  , lon, lat);
		double tileY =  this.projection.latToTileY(getZoom() , lon, lat);
		
		// 0.0001 까지만 정밀해야해서 .. 
		 float roundedX =Float.parseFloat(String.format(Locale.US, "%.4f",tileX)) ;
		 float roundedY =Float.parseFloat(String.format(Locale.US, "%.4f",tileY)) ;
		
		if(this.tileSource != null  && this.tileSource.getYDirection() <= 0){
			return (int) (tileToScreenY((roundedX- getXTile()), -(roundedY- getYTile())) + h);
			
		}else{
			return (int) (tileToScreenY( (roundedX- getXTile()), (roundedY- getYTile())) + h);
		}
	}

	public float tileToScreenX(float ax, float ay) {
		return (this.cosRotation * ax - this.sinRotation * ay) * getTileSize();
	}

	public GeoPoint screenToLatLon(float x, float y) {
		
		double lat = 0d;
		double lon = 0d;
		
		// The offset from the center pixel is turned back through the rotation into tile units,
		// added to the center tile (subtracted on a flipped y axis) and converted to latitude and
		// longitude. Unrotated, a tap 256 px right of center with 512 px tiles lands half a tile
		// east.
		float a = x - getCenterPointX();
		float b = y - getCenterPointY(); 
		float tilex = screenToTileX(a, b);
		float tiley = screenToTileY(a, b);
		
		if(this.tileSource != null && this.tileSource.getYDirection() <= 0){
			lat = this.projection.tileToLatitude(getZoom(), getXTile() + tilex, getYTile() - tiley);
			lon = this.projection.tileToLongitude(getZoom(), getXTile() + tilex, getYTile() - tiley);
		}else{
			lat = this.projection.tileToLatitude(getZoom(), getXTile() + tilex, getYTile() + tiley);
			lon = this.projection.tileToLongitude(getZoom(), getXTile() + tilex, getYTile() + tiley);
		}
		return new GeoPoint(lat, lon);
	}
	
	public ArrayList<Balloon> getAllMarkerItems(){
		
		// Returns a new list of the balloon values in insertion order, built under the map's lock.
		synchronized(this.markerMap){
			Iterator<String> iterator = this.markerMap.keySet().iterator();
			ArrayList<Balloon> markerArray = new ArrayList<Balloon>();
		     
		    while(iterator.hasNext()){
		    	String key = iterator.next();
		     
		    	markerArray.add(( Balloon) markerMap.get(key));
		     
		    }
			
			return markerArray;
		}
	}
	
	public MapAnimator getAnimatedDraggingThread() {
		return this.animationThread;
	}

	public Bitmap getCaptureImage() {
		// Returns the live buffer itself, which later frames keep drawing into, or null before the
		// first layout.
		if(this.captureBitmap == null){
			return null;
		}else{
			return this.captureBitmap;
		}
	}

	public GeoPoint getCenterPoint() {
		return new GeoPoint(this.latitude, this.longitude);
	}

	public int getCenterPointX() {
		// The override pixel wins. Otherwise the pivot is the horizontal middle of the view.
		if (this.centerOverride) {
			return this.centerOverrideX;
		}

		return getWidth() / 2;
	}

	public int getCenterPointY() {
		if (this.centerOverride) {
			return this.centerOverrideY;
		}

		// centerMode 1 moves the pivot down, to 1440 on a 1920 px tall view.
		if (this.centerMode == 1) {
			return getHeight() * 3 / 4;
		} else {
			return getHeight() / 2;
		}
	}
    
    public Bitmap getClusteringIcon() {
        return clusteringIcon;
    }

    public Bitmap getDefaultIcon() {
        return defaultIcon;
    }

    public boolean getEnableClustering() {
        return clusteringEnabled;
    }
	
	public boolean getIsCompass(){
		
		return this.compassMode;
	}
	
	public boolean getIsTracking(){
		return this.trackingHelper.isTracking();
	}
	
	
	public double getLatitude() {
		return this.latitude;
	}

	public List<MapOverlay> getLayers() {
		return this.layers;
	}

	/**
	 * Both corners go through screenToLatLon, so on a rotated map they are the geographic points
	 * under the rotated view corners.
	 */
	public GeoPoint getLeftTopPoint() {
		return screenToLatLon(0.0F, 0.0F);
	}

	public GeoPoint getLocationPoint(){
		return new GeoPoint(this.locationLatitude, this.locationLongitude);
	}
	
	
	public double getLongitude() {
		return this.longitude;
	}

	public TileSource getMap() {
		return this.tileSource;
	}
	
	public int getMapType(){ 
		return mapType;
	}

	/**
	 * The bounds come from the tile source, whose minimum updateZoomForSize may raise to fit the
	 * screen.
	 */
	public int getMaximumShownMapZoom() {
		return this.tileSource.getMaxZoom();
	}

	public int getMinimumShownMapZoom() {
		return this.tileSource.getMinZoom();
	}

	public GeoPoint getRightBottomPoint() {
		return screenToLatLon(getScreenWidth(), getScreenHeight());
	}

	public float getRotate() {
		return this.rotate;
	}
	
	@Override
	public float getRotateData(){
		return this.rotate;
	}
	

	public int getScreenHeight() {
		return getHeight();
	}

	public int getScreenWidth() {
		return getWidth();
	}
	
	 public ArrayList<SlideTile> getSlideTiles() { 
	        return this.slideTiles;
	    }

	public int getSourceTileSize() {
		// Falls back to 512 when no tile source is set.
		return this.tileSource == null ? 512 : this.tileSource.getTileSize();
	}

	/**
	 * 지도 타일 사이즈를 구한다
	 */
	public float getTileSize() {

		// Base size of 256 or 512 times tileScale, then scaled by the fractional zoom. When not
		// animating, a fraction below 0.5 multiplies by 1+f and one at or above 0.5 multiplies by
		// f/2+0.5. With a 768 base, zoom 15.3 draws zoom-15 tiles at 998.4 px, and zoom 15.7,
		// which rounds to 16, draws zoom-16 tiles at 652.8 px.
		float sizeDPI = this.tileType == 1 ?  256  : 512;
		
		float tileSize = sizeDPI * this.tileScale;
		float realZoom = this.zoom - (float)((int)this.zoom);
		if (realZoom > 0F) {
			if(isAnimating() == false){
				
				tileSize *= (realZoom < 0.5D ? realZoom + 1.0F : realZoom / 2.0F + 0.5F);
				
			}else{
			
				// When animating in, tiles of the integer lastZoom are stretched by 2^(zoom -
				// lastZoom): from 15 to 15.5 that is ×1.414.
				if(this.lastZoom <= getZoom()){
					tileSize *= (float) Math.pow(2.0D, this.zoom - (int)this.lastZoom);
				}else{
				 
					// When animating out, the size shrinks by a power of two for each extra level
					// and then by 2^f - 1, or by half when that factor is below 0.5, with a floor
					// of 4 px. lastZoom 15 to zoom 14.3 gives test 0 and factor 0.23, so 768
					// becomes 384.
					int test = ((int)this.lastZoom - (int)this.zoom) - 1;
					
					if(test > 0){
						tileSize /= (float) Math.pow(2.0D, test);
					}
					
					float neww = (float) Math.pow(2D, this.zoom - (int)this.zoom) - 1F ; 
					
					if(neww < 0.5){
						tileSize = (float)((double)tileSize * 0.5D);
					}else{
						tileSize = tileSize * neww;
					}
					
					if(tileSize < 4F){
						tileSize = 4F;
					}
				}
				
				
			}
		}
		return tileSize;
	}
    public int getTileType() {
    	return this.tileType;
    }
	
	public float getXTile() {
		// Center tile coordinate at the rounded zoom. Every placement and conversion measures
		// offsets from this pair.
		return (float) this.projection.lonToTileX(getZoom(), this.longitude, this.latitude);
	}

	public float getYTile() {
		return (float) this.projection.latToTileY(getZoom(), this.longitude, this.latitude);
	}

	protected int getZoom() {
		// Math.round sends 15.5 up to 16 and 15.2 down to 15, while getZoomLevel and getZoom_Up
		// give 16 for both.
		return Math.round(this.zoom);
	}
	
	public int getZoomLevel() {
		return (int) Math.ceil(this.zoom);
	}

	protected int getZoom_Up() {
		return (int) Math.ceil(this.zoom);
	}

	public void panMap(float x, float y) {
		
		// Shares the frame lock with dispatchDraw. It is also called from the fling worker thread.
		synchronized (this.drawCanvas) {
			// The pixel delta is turned back through the rotation into tiles and added to the
			// center tile, then converted back and clamped by AppConfig. Unrotated with 512 px
			// tiles, a delta of (256,0) moves the center half a tile east.
			float tileX = screenToTileX(x, y);
			float tileY = screenToTileY(x, y);
			double lat =0;
			double lon = 0;
			if(this.tileSource != null && this.tileSource.getYDirection() <= 0){
				 lat = this.projection.tileToLatitude(getZoom(), getXTile() + tileX, getYTile() - tileY);
				 lon = this.projection.tileToLongitude(getZoom(), getXTile() + tileX, getYTile() - tileY);
			}else{
				 lat = this.projection.tileToLatitude(getZoom(), getXTile() + tileX, getYTile() + tileY);
				 lon = this.projection.tileToLongitude(getZoom(), getXTile() + tileX, getYTile() + tileY);
			}
			
			this.longitude = AppConfig.adjustLongitude(getZoom(), lon);
			this.latitude = AppConfig.adjustLatitude(getZoom(), lat);
			this.postInvalidate();
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The loader is shut down first so no loadTile callbacks arrive during teardown. Then
		// overlays, animator, fling, sensors, tracking, cache, buffers, icons, handler messages
		// and the child view are released in turn. An IllegalArgumentException anywhere aborts the
		// rest silently.
		try {
			if (this.tileLoader != null) {
				this.tileLoader.shutdown();
				this.tileLoader = null;
			}
			synchronized (this.overlays) {
				if (this.overlays.size() > 0) {
					for (int i = 0; i < this.overlays.size(); i++) {
						this.overlays.get(i).release();
					}
					this.overlays.clear();
				}
			}
			if (this.animationThread != null) {
				this.animationThread.cancel();
				this.animationThread = null;
			}
			// A running fling stops before drawCanvas is released below.
			stopFling();
			if (this.compassMode) {
				this.sensorManager.unregisterListener(this);
			}
			if (this.trackingHelper != null && this.trackingHelper.isTracking()) {
				this.trackingHelper.stopTracking();
				this.trackingHelper = null;
			}
			if (this.tileCache != null) {
				this.tileCache.flush();
			}
			if (this.bitmapBufferA != null) {
				this.bitmapBufferA.recycle();
				this.bitmapBufferA = null;
			}
			if (this.bitmapBufferB != null) {
				this.bitmapBufferB.recycle();
				this.bitmapBufferB = null;
			}
			// The icons are recycled and the frame canvas dropped only when a capture buffer
			// exists, which means a layout has happened.
			if (this.captureBitmap != null) {
				this.captureBitmap.recycle();
				this.defaultIcon.recycle();
				this.clusteringIcon.recycle();
				this.poweredByLogo.recycle();
				this.drawCanvas = null;
				this.defaultIcon = null;
				this.poweredByLogo = null;
				this.clusteringIcon = null;
				this.captureBitmap = null;
			}
			if (this.emptyIcon != null) {
				this.emptyIcon.recycle();
			}
			if (this.handler.hasMessages(1)) {
				this.handler.removeMessages(1);
			}
			if (this.mapImageView != null) {
				recycleImageView(this.mapImageView);
				this.mapImageView = null;
			}
			this.context = null;
			removeAllViews();
		} catch (IllegalArgumentException ex) {
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if(this.scrollZoomLocked){
			return false;
		}
		// Zooms in one level only while below the source's maximum, animating from the current
		// center to the tapped point. It returns true whether or not the zoom happened, and false
		// only when scrolling and zooming are locked.
		if(getZoomLevel() < this.tileSource.getMaxZoom()){
			if(this.centerOverride){
				this.centerOverride = isCenterInBounds();
			}
			
			GeoPoint geoPoint = screenToLatLon(e.getX(), e.getY());
			getAnimatedDraggingThread().animateTo(getLatitude(), getLongitude(), geoPoint.getLatitude(), geoPoint.getLongitude(), getZoom(), getZoom() + 1, (int) getTileSize(),
					getRotateData(), true);
		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (this.scrollAnimationEnabled) {
			// The total drag is split into eight-part steps. The default run is 13 steps of 30 ms,
			// and velocities above 10000 px/s multiply that by the whole number of 10000s: 25000
			// gives 26 steps, while anything up to 19999 stays at 13. A fling starts only at 2000
			// px/s or more on either axis, and never after a second finger took part in the
			// gesture.
			final float stepX = (e1.getX() - e2.getX()) / 8.0F;
			final float stepY = (e1.getY() - e2.getY()) / 8.0F;
			float absX = Math.abs(velocityX);
			float absY = Math.abs(velocityY);
			float max = Math.max(absX, absY);
			int steps = 13;
			if (max > 10000.0F) {
				steps = (int) (max / 10000.0F) * 13;
			}
			if (!this.touchCancelled && (absX >= 2000.0F || absY >= 2000.0F)) {
				// A running fling is stopped first.
				stopFling();
				this.flinging = true;
				this.flingThread = null;
				this.flingCancelled = false;
				final int stepCount = steps;
				// 30ms 간격으로 나눠서 지도를 밀어준다
				this.flingThread = new Thread(new Runnable() {
					@Override
					public void run() {
						int i;
						// The loop also exits when flingThread has been replaced, so an older
						// worker stops once a newer fling takes over.
						for (i = 1; !flingCancelled && flingThread == Thread.currentThread() && i <= stepCount; i++) {
							long start = System.currentTimeMillis();
							panMap(stepX, stepY);
							// Sleeps only for what remains of the 30 ms tick after panning. A pan
							// that takes longer skips the sleep.
							long wait = 30L - (System.currentTimeMillis() - start);
							if (wait >= 0L) {
								try {
									Thread.sleep(wait);
								} catch (InterruptedException ex) {
								}
							}
						}
						// Only a fling that ran all its steps clears flinging and, when at least
						// 400 ms have passed since the last release, reports scroll-stopped and
						// snaps back to the target. The listener runs on this worker thread.
						if (i > stepCount) {
							flinging = false;
							if (lastReleaseTime != 0L && System.currentTimeMillis() - lastReleaseTime >= 400L) {
								if (scrollDisableListener != null) {
									scrollDisableListener.onScrollDisabled(getZoomLevel(), getCenterPoint());
								}
								if (centerOverride) {
									snapToTarget();
								}
							}
						}
					}
				});
				this.flingThread.start();
			}
		}
		return true;
	}

	/**
	 * Longitude first, and no rotation or y flip, unlike latLonToScreenXSwapped.
	 */
	public int latLonToScreenX(double lon, double lat) {
		 
		double a =  this.projection.lonToTileX(getZoom(), lon, lat);
		double b =  getXTile();
		double c =  getTileSize();
		double d =  getCenterPointX(); 
		return (int) ((a - b) * c + d);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// The first changed layout creates the ImageView once and recomputes the minimum zoom from
		// the real size. Later changed layouts only pick the buffer for the current orientation.
		int i = r - l;
		int j = b - t;
		if (changed) {

			if (this.needsRedraw == false) {
				this.needsRedraw = true;
				initOverlays();
				updateZoomForSize(i, j);
				postInvalidate();
			}

			if (getChildCount() == 0) {
				return;
			}

			if ((i <= 0) || (j <= 0)) {
				return;
			}
			
			this.mapImageView = ((ImageView) getChildAt(0));
			
			// 세로/가로 화면마다 따로 버퍼를 둔다
			if(i < j){

				if(this.bufferWidthA != i || this.bufferHeightA != j ){
					// On a size change, an existing buffer is rescaled, keeping its old picture,
					// and otherwise a new RGB_565 bitmap is created. In both cases the canvas is
					// rebuilt around the result.
					this.bitmapBufferB = (this.bitmapBufferB != null ? Bitmap.createScaledBitmap(this.bitmapBufferB, i, j, true) : (Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565)));
					this.canvasBufferA = new Canvas(this.bitmapBufferB);
				}
				
				if(this.bitmapBufferB != null){
					this.canvasBufferA.save();
					this.drawCanvas = this.canvasBufferA;
					this.captureBitmap = this.bitmapBufferB;
				}
				
				this.bufferWidthA = i;
				this.bufferHeightA = j;
				
			}else{
				
				if(this.bufferWidthB != i || this.bufferHeightB != j ){
					this.bitmapBufferA = (this.bitmapBufferA != null ? Bitmap.createScaledBitmap(this.bitmapBufferA, i, j, true) : (Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565)));
					this.canvasBufferB = new Canvas(this.bitmapBufferA);
				}
				
				if(this.bitmapBufferA != null){
					this.canvasBufferB.save();
					this.drawCanvas = this.canvasBufferB;
					this.captureBitmap = this.bitmapBufferA;
				}
				
				this.bufferWidthB = i;
				this.bufferHeightB = j;
			}
			
			// The child always covers the whole view.
			this.mapImageView.layout(0, 0, i, j);
			
			postInvalidate();
		}
	}
	
	@Override
	public void onLongPress(MotionEvent e) {

		PointF p = new PointF(e.getX(), e.getY());
		GeoPoint gp = screenToLatLon(p.x, p.y);

		if((this.longClickListener != null) && (this.multiTouchHandler.isScaling() == false)){
			this.longClickListener.onLongPressMarkers(this.markerLayer.getMarkersAt(p), this.poiLayer.getPoisAt(p), gp);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int i = 0;
		int j = 0;
		// UNSPECIFIED 일 때는 측정값을 그대로 쓴다
		switch (View.MeasureSpec.getMode(heightMeasureSpec)) {
		case View.MeasureSpec.UNSPECIFIED:
			// UNSPECIFIED has mode bits of zero, so the raw spec equals its size part.
			j = heightMeasureSpec;
			break;
		case View.MeasureSpec.AT_MOST:
			j = View.MeasureSpec.getSize(heightMeasureSpec);
			break;
		case View.MeasureSpec.EXACTLY:
			j = View.MeasureSpec.getSize(heightMeasureSpec);
			break;
		default:
			j = 0;
		}

		switch (View.MeasureSpec.getMode(widthMeasureSpec)) {
		case View.MeasureSpec.UNSPECIFIED:
			i = widthMeasureSpec;
			break;
		case View.MeasureSpec.AT_MOST:
			i = View.MeasureSpec.getSize(widthMeasureSpec);
			break;
		case View.MeasureSpec.EXACTLY:
			i = View.MeasureSpec.getSize(widthMeasureSpec);
			break;
		default:
			i = 0;
		}

		setMeasuredDimension(i, j);
	}
	
	

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// Pans only for a single finger (state 1) that is not pinching, while not locked. The
		// gesture's distance is old minus new, and passing e2+distance against e2 hands panMap
		// that same distance.
		if((this.multiTouchHandler.isScaling() == false) && this.touchState == 1 && !scrollZoomLocked){
			
			panByDelta(e2.getX() +distanceX, e2.getY() +distanceY, e2.getX(), e2.getY(), true);
		}

		return true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Rotates only when the heading moved more than headingThreshold. A still device widens
		// the threshold to delta+1 for deltas under 20 (with threshold 10, a change of 14 rotates
		// the map and raises it to 15), and any accelerometer change resets it to 10.
		if (this.compassMode) {
			float heading = calcHeading(event.sensor.getType(), event.values);
			if (heading != -1.0F) {
				// 일정 각도 이상 바뀌었을 때만 회전한다
				if (angleDelta(this.lastHeading, heading) > this.headingThreshold) {
					setRotate(-heading);
					if (isSensorMoved()) {
						this.headingThreshold = 10;
					} else {
						float delta = angleDelta(this.lastHeading, heading);
						if (delta < 20.0F && delta > this.headingThreshold) {
							this.headingThreshold = (int) delta + 1;
						}
					}
					this.lastHeading = heading;
				}
				// Points the reference at the accelerometer array current at this event, so the
				// next event compares against it.
				this.sensorReference = this.accelValues;
			}
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e){
		
		// Delivers only a tap that onSingleTapUp deferred because a pinch was active.
		if(this.pendingTap == false){
			return false;
		}
			
		if(this.pendingTap){
			PointF p = new PointF(e.getX(), e.getY());
			this.markerLayer.onTap(p);
			this.pendingTap = false;
		}
		
		return false;
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// Unless a second finger was involved, the tapped point is sent for a reverse label, and
		// the answer reaches reverseLabelListener through the callback.
		if (touchState != 3) {
			if ( this.reverseLabelListener != null) {
				// 터치 좌표
				GeoPoint tapPoint = screenToLatLon(e.getX(), e.getY());
				TmapClient.requestReverseLabel(tapPoint, getZoomLevel(), new TmapClient.PoiCallback() {
					
					@Override
					public void onPoiInfo(PoiInfo poiInfo) {
						MapView.this.reverseLabelListener.onReverseLabelClick(poiInfo);
					}
				});
			}
		}

    	// A tap arriving right after a pinch is deferred to onSingleTapConfirmed and consumes the
    	// pinch flag.
    	if(this.isPinching){ 
    		this.isPinching = false;
    		pendingTap = true;
    		return false;
    	}
		
    	if(this.isPinching == false){
    		pendingTap = false;
    		PointF p = new PointF(e.getX(), e.getY());
    		this.markerLayer.onTap(p);

			int i = (int) e.getX();
			int j = (int) e.getY();

			// map을 돌며 Marker 오버레이에 한해서 클릭 이벤트를 발생시킵니다.
			synchronized (this.markerMap) { 
				ArrayList<String> keyList = new ArrayList<String>(markerMap.keySet());
				
				// Expanded balloons are checked first, from newest to oldest. A tap inside one's
				// bounds goes to markerClickListener and ends the search.
				for(int i1 = (keyList.size() -1); i1 > -1 ; i1--) {
					Balloon mk = (Balloon) markerMap.get(keyList.get(i1));
					
					if(mk.isExpanded()){ 
						if(mk.getBounds() != null && mk.getBounds().contains(i, j)){
							if(this.markerClickListener != null){
								this.markerClickListener.onMarkerClick(mk.getId(), mk);
							}
							return true;
						}
					} 
				}
				
				for(int i1 = (keyList.size() -1); i1 > -1 ; i1--) {
					Balloon mk = (Balloon) markerMap.get(keyList.get(i1));
					if(mk != null){
						
						if(mk.getImage() != null) {
							int x = latLonToScreenXSwapped(mk.getPosition().getLatitude(), mk.getPosition().getLongitude());
							int y = latLonToScreenYSwapped(mk.getPosition().getLatitude(), mk.getPosition().getLongitude());
							 
							// 아이콘 기준점으로 터치 영역을 구한다
							float anchorX = mk.getAnchorX();
							float anchorY = mk.getAnchorY();
							int width = mk.getImage().getWidth();
							int height = mk.getImage().getHeight();
							// The hit box is placed by the anchor fraction times the icon size,
							// and a zero offset falls back to the icon center. A 48x64 icon
							// anchored at (0.5,1.0) is offset by (24,64), which puts its
							// bottom-center on the point.
							int offsetX = (int) (anchorX * width);
							int offsetY = (int) (anchorY * height);
							
							if(offsetX == 0){
								 offsetX = width / 2;
							}
							if(offsetY == 0){
								offsetY = height / 2;
							}
							int left = x - offsetX;
							int top = y - offsetY;
							
							if((left <= i && top <= j) && (i <= (width + left) && j <= (height + top)) ){
								markerMap.get(keyList.get(i1)).onTap(p, this);
								
								// After a hit, every other expanded balloon is collapsed, so at
								// most the tapped one stays open.
								for(int idx = 0; idx < keyList.size(); idx++) {
									Balloon bill = (Balloon) markerMap.get(keyList.get(idx));
									
									if(!mk.getId().equals(bill.getId())) {
										if(bill.isExpanded()){
											bill.setExpanded(false);
										}
									}
								}
								
								this.postInvalidate();
								
								return true;
							}
						}
					}
				}
				// Once markerMap has been checked, the tap counts as consumed whether or not a
				// balloon was hit.
				return true;
			}
		} 
		return false;
	}
	
	
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The mask strips the pointer index so multi-touch actions compare equal to their
		// constants.
		switch (event.getAction() & 0xFF) {

		case MotionEvent.ACTION_DOWN:
			this.touchCancelled = false;
			this.touchState = 1;
			PointF p = new PointF(event.getX(), event.getY());
			
			GeoPoint gp = screenToLatLon(p.x, p.y);

			if(this.clickListener != null){
				// onSingleTapMarkers is called on ACTION_DOWN, before any gesture is recognised.
				this.clickListener.onSingleTapMarkers(this.markerLayer.getMarkersAt(p), this.poiLayer.getPoisAt(p), gp, p);
			}
			
			if(!this.scrollZoomLocked){
				// Keeps the parent from stealing the drag while the map is interactive. ACTION_UP
				// gives the touch stream back.
				this.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		case MotionEvent.ACTION_UP:
			// A single-finger release ends compass mode and asks the animator to turn the map back
			// to 0 degrees.
			if(this.touchState != 3){
				if (this.compassMode) {
					this.compassMode = false;
					setRotate(0F);
				}
			}
			this.touchState = 0;
			PointF p1 = new PointF(event.getX(), event.getY());
			GeoPoint gp1 = screenToLatLon(p1.x, p1.y);
			if(this.clickListener != null){
				// onLongTapMarkers is called on every ACTION_UP, whatever the press duration.
				this.clickListener.onLongTapMarkers(this.markerLayer.getMarkersAt(p1), this.poiLayer.getPoisAt(p1), gp1, p1);
			}
			
			if(this.scrollAnimationEnabled){
				
				// Reports scroll-stopped 400 ms after release, unless a fling is running. A later
				// release resets lastReleaseTime, so an older thread sees a gap under 400 ms and
				// stays quiet.
				Thread tt = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
		                    Thread.sleep(400);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                }

						if(flinging == false && lastReleaseTime != 0){
							 long gap = System.currentTimeMillis() - lastReleaseTime;
							 
							 if(gap >= 400){

								 if(scrollDisableListener != null){
										scrollDisableListener.onScrollDisabled(getZoomLevel(), getCenterPoint());
									}
							 }
						}
						
					}
					
				});
				tt.start();
				lastReleaseTime = System.currentTimeMillis();
				
			}else{
				// Without scroll animation, scroll-stopped is reported right at release.
				if(this.scrollDisableListener != null){
					this.scrollDisableListener.onScrollDisabled(getZoomLevel(), getCenterPoint());
				}
			}
			
			// If the center moved while pinned to a target, the map snaps back to that target.
			if(this.centerOverride){
				if(this.savedLongitude != this.longitude || this.savedLatitude != this.latitude){
					snapToTarget();
				}
			}
			
			if(!this.scrollZoomLocked){
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			
			
			break;
			
			case MotionEvent.ACTION_MOVE:
                // Fires on every move event with the current zoom level and center.
                if(this.scrollEnableListener != null){
                	this.scrollEnableListener.onScrollEnabled(getZoomLevel(), getCenterPoint());
                }
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger cancels any fling and switches to state 3. It re-checks whether
				// the pinned target is still on screen, and snaps back to it if so and the center
				// moved.
				this.touchCancelled = true;
				this.touchState = 3;
				stopFling();
				
				if (centerOverride){
					this.centerOverride = isCenterInBounds();
					if(this.centerOverride){
						if(this.savedLongitude != this.longitude || this.savedLatitude != this.latitude){
							snapToTarget();
						}
					}
				}
				
				break;
	
			case MotionEvent.ACTION_POINTER_UP:
				this.touchCancelled = true;
				this.touchState = 3;

				break;

			default:
				break;
		}

		// A new touch cancels the animator and resets zoomFilter, so the full tile grid is drawn
		// again.
		if (event.getAction() == MotionEvent.ACTION_DOWN && this.animationThread != null) {
			this.animationThread.cancel();
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.zoomFilter = -1;
		}
		
		// The pinch handler gets the event first, and the gesture detector sees it only when the
		// pinch handler declines. Returning true keeps the rest of the gesture coming to this
		// view.
		if (!this.multiTouchHandler.handleTouchEvent(event)) {
			this.gestureDetector.onTouchEvent(event);
		}

		return true;
	}
	
	
	public void setClusteringIcon(Bitmap clusteringIcon) {
		this.clusteringIcon = clusteringIcon;
		
	}
	
	public void setCompassMode(boolean compassMode){
		
		this.compassMode = compassMode;
		
		if(this.compassMode == true){
			
			// While in compass mode, the request limit is the full tile count. Sensors are
			// registered only when both accelerometer and magnetometer exist.
			this.tileCache.requestLimit = this.tileCache.tileCount;
			
			Sensor aSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor mSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			if ((aSensor != null) && (mSensor != null)) {
				this.sensorManager.registerListener(this, aSensor, SensorManager.SENSOR_DELAY_UI);
				this.sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
			}
			
			this.screenOrientation = this.getResources().getConfiguration().orientation;
		}else{
			
			// Leaving compass mode restores the normal request limit (halved for tileType 1),
			// unregisters the sensors and turns the map back to 0 degrees.
			if(this.tileType == 1){
				this.tileCache.requestLimit = (this.tileCache.tileCount / 2); 
			}else{
				this.tileCache.requestLimit = this.tileCache.tileCount;
			}
			Sensor aSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor mSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			if (aSensor != null) {
				this.sensorManager.unregisterListener(this, aSensor);
			}

			if (mSensor != null) {
				this.sensorManager.unregisterListener(this, mSensor);
			}
			
			setRotate( 0F );
		}
	}
	
	public void setDefaultIcon(Bitmap defaultIcon) {
		this.defaultIcon = defaultIcon;		
	}
	
	public void setEnableClustering(boolean enable) {
        clusteringEnabled = enable;
    }


	public void setHttpsMode(boolean httpsMode) {
		// Forces HD tiles: tileType 2, a cache flush and a rebuilt source that uses the SSL URL
		// when httpsMode is true.
		this.httpsMode = httpsMode;
		AppConfig.setTileName("anTileKoHd");
		this.tileType = 2;
		this.tileCache.setTileType(2);
		this.tileCache.flush();
		updateTileSource();
		postInvalidate();
		
	}
	
	
	public void setIcon(Bitmap icon){
		this.iconLayer.setIcon(icon);
	}
	
	public void setIconVisibility(boolean visible){
		this.iconLayer.iconVisible = (visible ? true : false);
		postInvalidate();
	}

	public void setLanguage(final int type){
		this.language = type;
	}
	
	public void setMapPosition(final int type){
		// 1 places the center pivot at three quarters of the height.
		this.centerMode = type;
	}
	
	
	public void setMapType(final int type){
		this.mapType = type;
	}
	
	public void setMarkerRotate(boolean flag) {
		this.markerLayer.setUseSimpleDraw(flag);
		
	}
	
	public void setOnApiKeyListener(ApiKeyListener listener) {
		this.apiKeyListener = listener;
	}
	
	public void setOnCalloutRightButtonClickListener(CalloutClickListener listener){
		this.calloutListener = listener;
	}
	

	public void setOnClickListenerCallBack(MarkerTapListener listener){
		this.clickListener = listener;
	}
	public void setOnClickReverseLabelListener(ReverseLabelClickListener listener){
		this.reverseLabelListener = listener;
	}
	public void setOnDisableScrollWithZoomLevelListener(ScrollDisableListener listener){
		this.scrollDisableListener = listener;
	}
	public void setOnEnableScrollWithZoomLevelListener(ScrollEnableListener listener){
		this.scrollEnableListener = listener;
	}
	
	public void setOnLongClickListenerCallback(LongClickListener listener){
		this.longClickListener = listener ;
	}
	
	public void setOnMarkerClickEvent(MarkerClickListener listener){
		this.markerClickListener = listener;
	}   
     
    public void setPOIRotate(boolean poiRotate) {
		this.poiLayer.setRotateEnabled(poiRotate);
		
	}
    
    public void setPathBitmaps(Bitmap bitmap, Bitmap bitmap2) {
		this.pathLayer.setBitmaps(bitmap, bitmap2);
		
	}
    
    public void setPathRotate(boolean pathRotate) {
		this.pathLayer.setRotateEnabled(pathRotate);
		
	}
	
	public void setRotate(float value) {
		
		// Shortest turn between the current and requested angle, using Java's signed remainder.
		// From 350 to 10, t1 is -340, t2 is 20 and t3 is -340, giving 20. Only turns above 5
		// degrees are animated, and smaller ones are dropped.
		float t1 = value - rotate;
		float t2 = (t1+360)%360;
		float t3 = (t1 - 360) % 360;
		float result = Math.min(Math.abs(t2), Math.abs(t3));
		
		if(result > 5F){
			if(this.animationThread != null){
				this.animationThread.rotateTo(value);
			}
		}
	
	}
	
	public void setSKTMapApiKey(String apiKey) {
		
		// Runs only while unauthorized. The key is stored, and the asynchronous check reports to
		// apiKeyListener. The result "OK" also triggers a redraw.
		if(AppConfig.authorized == false){
			
			AppConfig.appKey = apiKey;
			TmapClient.checkApiKey(new TmapClient.AuthCallback() {
				
				@Override
				public void onResult(String authResult) {
					if(authResult.equals("OK")){
						
						if(MapView.this.apiKeyListener != null){
							MapView.this.apiKeyListener.onApiKeyValid();
						}
						
						postInvalidate();
					}else{
						
						if(MapView.this.apiKeyListener != null){
							MapView.this.apiKeyListener.onApiKeyError(authResult);
						}
					}
				}
			});
		}
		
	}
	
	
	/**
	 * 원핑거 드레그 설정하는 함수
	 */
	public void setScrollAnimation(boolean onOff){
		this.scrollAnimationEnabled = onOff;
	}
	
	
	public void setSightVisible(boolean visible){
		this.iconLayer.sightVisible = (visible ? true : false);
		postInvalidate();
	}

	/**
	 * 그린 타일을 모아두는 모드 설정
	 */
	public void setSlideMode(boolean onOff) {

		// Turning the mode on triggers a redraw so the list fills. Turning it off empties the
		// list.
		this.slideMode = onOff;

		if (this.slideMode) {

			postInvalidate();
		} else {
			this.slideTiles.clear();
		}

	}
	
	
	/**
	 * 지도 백그라운드 색상 설정
	 */
	public void setTMapBackgroundColor(final int color){
		// Switches placeholders to one solid rectangle of this color. It shows on the next redraw.
		this.solidBackground = false;
		this.fillPaint.setColor(color);
	}
	

	/**
	 * 로고 위치 설정
	 */
	public void setTMapLogoPosition(LogoPosition position){
		
		// null falls back to bottom-right.
		if(position == null){
			this.logoPosition = LogoPosition.POSITION_BOTTOMRIGHT;
		}else{
			this.logoPosition = position;
		}

		postInvalidate();
	}
    
    public void setTileType(int type) {
        String nTileType = "";
        boolean isUpdateNeed = true;

        // Choosing the current type changes nothing. An unrecognised type is compared against 2,
        // but if an update happens the raw value is stored, and updateTileSource then treats it as
        // HD: setTileType(9) is a no-op while the type is 2, and from type 3 it stores 9 with the
        // HD name.
        switch(type){
        case 1:
            if(tileType != 1){
                nTileType = "anTileKoSd";
            }else{
                isUpdateNeed = false;
            }
            break;
        case 2:
            if(tileType != 2){
                nTileType = "anTileKoHd";
            }else{
                isUpdateNeed = false;
            }
            break;
        case 3:
            if(tileType != 3){
                nTileType = "anTileEnHd";
            }else{
                isUpdateNeed = false;
            }
            break;
        case 4:
            if(tileType != 4){
                nTileType = "anTileCnHd";
            }else{
                isUpdateNeed = false;
            }
            break;
        case 5:
            if(tileType != 5){
                nTileType = "anTileKoHc";
            }else{  
                isUpdateNeed = false;
            }
            break;
        default:
            if(tileType != 2){
                nTileType = "anTileKoHd";
            }else{
                isUpdateNeed = false;
            }
            break;
        } 

        if(isUpdateNeed){
            tileType  = type;
            AppConfig.setTileName(nTileType);
            this.tileCache.setTileType(type);
            this.tileCache.flush();
            updateTileSource();
            postInvalidate();
         }
    }
	
	
	public void setTrackingMode(boolean tracking) {
		if (tracking ) {
			// The helper is created again if missing, since detach sets it to null while tracking.
			if (this.trackingHelper == null) {
				this.trackingHelper = new TrackingHelper(this);
			}
			this.trackingHelper.startTracking();
		} else {
			if (this.trackingHelper == null) {
				this.trackingHelper = new TrackingHelper(this);
			}
			this.trackingHelper.stopTracking();
		}

	}
	
	public void setUserScrollZoomEnable(boolean setting){
		// The value is stored as the lock flag, so true disables user scrolling and zooming.
		this.scrollZoomLocked = setting;
	}
	
	public void setZoom(float zoom){
		// Out-of-range zooms return silently. An in-range zoom cancels the animator and takes
		// effect on the next redraw, without invalidating.
		if(!(zoom <= getMaximumShownMapZoom() && zoom >= getMinimumShownMapZoom())){
			return;
		}
		if (this.centerOverride) {
			this.centerOverride = isCenterInBounds();
		}
		if(this.animationThread != null ){
			this.animationThread.cancel();
		}
		this.zoom = zoom;
	}

	public void setZoomLevel(int zoomLevel){
		// Ignored while animating. The level is clamped to the source's range, and zoomFilter 0
		// limits drawing to central tiles while the animator runs. Without an animator, the zoom
		// jumps directly.
		if(isAnimating()){
			return;
		}
		if (this.centerOverride) {
			this.centerOverride = isCenterInBounds();
		}
		if(zoomLevel > getMaximumShownMapZoom()){
			zoomLevel = getMaximumShownMapZoom();
		}else if(zoomLevel < getMinimumShownMapZoom()){
			zoomLevel = getMinimumShownMapZoom();
		}
		this.zoomFilter = 0;
		if(this.animationThread != null){
			this.getAnimatedDraggingThread().animateZoom(this.zoom, zoomLevel);
		}else{
			this.zoom = zoomLevel;
			postInvalidate();
		}
	}
	
	public interface ApiKeyListener {
		public void onApiKeyValid();
		public void onApiKeyError(String errMsg);
	}
	
	public interface CalloutClickListener {
		public void onCalloutRightClick(Marker callout);
	}
	
	/**
	 * Called from onLongPress with the markers and POIs under the press and its geographic point,
	 * and only when no pinch is in progress.
	 */
	public interface LongClickListener{
		public void onLongPressMarkers(ArrayList<Marker> markerArray, ArrayList<PoiItem> poiLisArray, GeoPoint geoPoint);
	}

	/**
	 * Called when a tap lands inside an expanded balloon's bounds, with the balloon's id.
	 */
	public interface MarkerClickListener{
		public void onMarkerClick(String markerKey, Balloon balloon);
	}
	
	/**
	 * onSingleTapMarkers fires on ACTION_DOWN and onLongTapMarkers on ACTION_UP, each with the
	 * markers and POIs at that pixel.
	 */
	public interface MarkerTapListener{
		public boolean onSingleTapMarkers(ArrayList<Marker> markerArray, ArrayList<PoiItem> poiLisArray, GeoPoint geoPoint, PointF pointf);
		public boolean onLongTapMarkers(ArrayList<Marker> markerArray, ArrayList<PoiItem> poiLisArray, GeoPoint geoPoint, PointF pointf);
	}
	
	public interface ReverseLabelClickListener {
		public void onReverseLabelClick(PoiInfo poiInfo);
	}
	
	/**
	 * Scroll-disabled is reported at release (immediately or after 400 ms of quiet), at the end of
	 * a full fling and from setZoomValue. Scroll-enabled is reported on each move event.
	 */
	public interface ScrollDisableListener {
		public void onScrollDisabled(float zoomlevel, GeoPoint center);
	}
	public interface ScrollEnableListener {
		public void onScrollEnabled(float zoomlevel, GeoPoint center);
	}
	
	public enum LogoPosition{
		POSITION_BOTTOMLEFT,
		POSITION_BOTTOMMIDDLE,
		POSITION_BOTTOMRIGHT
	}
	
	@Override
	public void setZoomSmooth(float zoom, boolean center){
		
		// Out-of-range values are ignored, which is why zoomByScale clamps first. When zooming out
		// past lastZoom, the center is clamped again for the new rounded zoom.
		if(zoom <= getMaximumShownMapZoom() && zoom >= getMinimumShownMapZoom()){
			this.zoom = zoom;
			
			if (this.lastZoom > zoom){
				this.longitude = AppConfig.adjustLongitude(this.getZoom(), this.longitude);
				this.latitude = AppConfig.adjustLatitude(this.getZoom(), this.latitude);
			}
			
			postInvalidate();
		}

	}
	
	@Override
	public void setZoomTarget(int x, int y){
		// The animator's pair is stored as lastZoom (from x) and zoomTarget (from y), which
		// dispatchDraw uses to choose the zoom level it draws from.
		this.zoomTarget = y;
		this.lastZoom = x;
	}

    /**
     * A tile bitmap with the top-left pixel where dispatchDraw drew it in rotated canvas space.
     * For a fallback it holds the whole parent bitmap, not just the quarter that was shown.
     */
    public class SlideTile{
        public Bitmap bitmap = null;
        public float pixelX = 0F;
        public float pixelY = 0F;

        public SlideTile(Bitmap bitmap, float pixelX, float pixelY){
            this.bitmap = bitmap;
            this.pixelX = pixelX;
            this.pixelY = pixelY;
        }
    }
	
}
