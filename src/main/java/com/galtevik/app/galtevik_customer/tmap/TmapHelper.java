/*
 * Keeps one shared helper that owns three map views (main, sub and POI), the chosen start and
 * arrive places, the working POI picks, two taxi markers and the last route lines, and it runs the
 * network lookups on AsyncTasks. Each request takes a number from one shared counter. Its task
 * parses string arguments in doInBackground, and onPostExecute hands the result to a synchronized
 * handler that applies it only when its number is newer than the last one applied for that kind of
 * result. The call status from CallStateManager decides which place and which map a result
 * changes. initBitmaps must run before initMarkers, initSubMap and initMainMap, because those read
 * the bitmaps at creation time.
 */
package com.galtevik.app.galtevik_customer.tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrania.layer.MapView;
import com.dalrania.layer.AddressInfo;
import com.dalrania.layer.TmapClient;
import com.dalrania.layer.Marker;
import com.dalrania.layer.PoiItem;
import com.dalrania.layer.GeoPoint;
import com.dalrania.layer.Polyline;
import com.net.http.NetworkUtils;
import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.CallCenterUtils;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.list.PoiResultAdapter;
import com.galtevik.app.galtevik_customer.location.GPSHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Most fields are read and written through methods synchronized on this instance. Task results
 * arrive in onPostExecute on the main thread and go through those methods. Background work such as
 * reverseGeocode uses only local variables and task fields.
 */
public class TmapHelper {

	/**
	 * Looks up a readable place name for a point. The argument order is call id, mode, longitude,
	 * latitude. Mode 0 targets the main find button, and any other value must match the call
	 * status when the result arrives.
	 */
	public class ReverseGeocodeTask extends AsyncTask<String, Void, ArrayList<String> >{
		private int mode = 0;
		String strCallId = "";

		public ReverseGeocodeTask() {
			super();
		}

		/**
		 * Each argument is assigned by its position. A null argument stops parsing, so any later
		 * coordinate keeps 0 and the lookup then runs at that coordinate.
		 */
		@Override
	    protected ArrayList<String> doInBackground(String... strings) {
			ArrayList<String> values = new ArrayList<String>();
			double dLong = 0;
			double dLati = 0;
			PoiItem poi = null;

			int count = 0;

			if(null == strings ) return values;

			for( String str : strings ){
				if( null == str )break;

				if( count == 0 ) strCallId = str;
				else if( 1 == count ) mode = CallCenterUtils.parseIntOrZero(str);
				else if( 2 == count )dLong = CallCenterUtils.parseDoubleOrZero(str);
				else dLati = CallCenterUtils.parseDoubleOrZero(str);
				count++;
			}

			// reverseGeocode fills a fallback text into any null name or address, so both entries
			// added below are non-null, and onPostExecute reads them at indexes 0 and 1.
			poi = reverseGeocode( dLong, dLati );

			values.add(poi.getName());
			values.add(poi.address);

			return values;
		}

		@Override
	    protected void onPostExecute(ArrayList<String> values) {
	        super.onPostExecute(values);

	        // strCallId and mode are task fields written in doInBackground, so they are read here
	        // after the background step has set them.
	        onFindAroundNameResult( strCallId, mode, values.get(0), values.get(1) );
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * TakeonoffPoi 실행
	 * 0:strCallID
	 * 1:dLong
	 * 2:dLati
	 * 3:strValue
	 * 4:strAddr
	 */
	public class TakeonoffPoiTask extends AsyncTask<String, Void, ArrayList<String> >{
		String strCallId = "";

		public TakeonoffPoiTask() {
			super();
		}

		/**
		 * Arguments are call id, longitude, latitude, car number and a takeon marker. Any fifth
		 * argument that is non-empty, even "0", later counts as a boarding rather than a drop-off.
		 */
		@Override
	    protected ArrayList<String> doInBackground(String... strings) {
			ArrayList<String> values = new ArrayList<String>();
			double dLong = 0;
			double dLati = 0;
			PoiItem poi = null;
			String strCarNo = "";
			String strTakeon = "";
			int count = 0;

			if( null != strings ){
				for( String str : strings ){
					if( null == str )break;

					if( count == 0 )strCallId = str;
					else if( 1 == count )dLong = CallCenterUtils.parseDoubleOrZero(str);
					else if( 2 == count )dLati = CallCenterUtils.parseDoubleOrZero(str);
					else if( 3 == count )strCarNo = str;
					else if( 4 == count )strTakeon = str;
					count++;
				}
			}

			poi = reverseGeocode( dLong, dLati );

			// onPostExecute reads this list by position: 0 car number, 1 takeon marker, 2 place
			// name, 3 address. Adding or reordering entries would shift those reads.
			values.add(strCarNo);
			values.add(strTakeon);
			values.add(poi.getName());
			values.add(poi.address);

			return values;
		}

		@Override
	    protected void onPostExecute(ArrayList<String> values) {
	        super.onPostExecute(values);

	        boolean isTakeon = false;

	        // Only the length is tested. An empty string means a drop-off, and any other text
	        // means a boarding.
	        if( values.get(1).length() > 0 )isTakeon = true;

	        onTakeonoffResult( strCallId, values.get(0), isTakeon, values.get(2), values.get(3));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Asks for a route between a customer point and a taxi point and forwards only its total time.
	 * The argument order is customer longitude, customer latitude, taxi longitude, taxi latitude.
	 */
	public class TotalTimeTask extends AsyncTask<String, Void, String >{
		public TotalTimeTask() {
			super();
		}

		@Override
	    protected String doInBackground(String... strings) {
			String strTotalTime = "";

			double dLong = 0;
			double dLati = 0;
			double dTaxiLong = 0;
			double dTaxiLati = 0;

			int count = 0;

			if( null != strings ){
				for( String str : strings ){
					if( null == str )break;

					if( count == 0 )dLong = CallCenterUtils.parseDoubleOrZero(str);
					else if( 1 == count )dLati = CallCenterUtils.parseDoubleOrZero(str);
					else if( 2 == count )dTaxiLong = CallCenterUtils.parseDoubleOrZero(str);
					else if( 3 == count )dTaxiLati = CallCenterUtils.parseDoubleOrZero(str);
					count++;
				}
			}

			try {
				TmapClient tmapClient = new TmapClient();

				GeoPoint startPoint = new GeoPoint(dLati, dLong);		// 시작점
				GeoPoint arrivePoint = new GeoPoint(dTaxiLati, dTaxiLong);	// 도착점

				// The route goes from the customer point to the taxi point. Only the first
				// totalTime element is read, and the route lines and fare in the same reply are
				// ignored here.
				Document routeinfo = tmapClient.findRoute( startPoint, arrivePoint);
				if( null != routeinfo ){
					NodeList ndList = routeinfo.getElementsByTagName("tmap:totalTime"); // 경로 전체 총시간
		    		if( ndList.getLength() > 0 && ndList.item(0).getFirstChild() != null ) {
		    			strTotalTime = ndList.item(0).getFirstChild().getNodeValue();
		    		}

		    		AnalyticsLogger.logEvent("strTotalTime " + strTotalTime );
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// Stays "" when the route call fails with one of the caught exceptions, returns no
			// document, or has no text in the totalTime element.
			return strTotalTime;
		}

		@Override
	    protected void onPostExecute(String str) {
	        super.onPostExecute(str);

			AnalyticsLogger.logEvent("strTotalTime " + str);

			// An empty result sends nothing. A non-numeric text still sends, with a value of 0.
			// For example, "540" sends 540 as the first argument of both the timer and the alarm
			// message with what 7.
			if( str.length() > 0 ){
				CallStateManager.getInstance().sendTimerMessage( 7,
							CallCenterUtils.parseIntOrZero(str), 0);
				CallStateManager.getInstance().sendAlarmMessage( 7,
							CallCenterUtils.parseIntOrZero(str), 0 );
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Each map view gets this value on its own worker thread in initMainMap, initSubMap and
	 * initPoiMap.
	 */
	private static String strApiKey = "YOUR_TMAP_API_KEY";

	private MapView					m_MapView = null;
	private MapView 					m_MapViewSub = null;
	private MapView					m_MapViewPoi = null;

	/**
	 * The committed trip endpoints. Route drawing, the zoom checks, isStartValid and
	 * isArriveValid, and the public getters all read these two items.
	 */
	private PoiItem					m_tpStart = null;		// 시작장소
	private PoiItem					m_tpArrive = null;		// 도착장소

	/**
	 * Working copies used on the POI screen. A call status of 1 edits the start copy and any other
	 * status edits the arrive copy, and applyPoiItem copies the edited one into the committed
	 * pair.
	 */
	private PoiItem					m_poiStart = null;		// 시작장소
	private PoiItem					m_poiArrive = null;		// 도착장소

	/**
	 * Set from a successful route result. m_RouteStart goes onto the main map and m_RouteArrive
	 * onto the sub map through drawSubRouteLine. clearArrive drops both.
	 */
	private Polyline					m_RouteStart = null;
	private Polyline					m_RouteArrive = null;

	/**
	 * Both markers are always moved to the same point. One shows the taxi icon and the other a
	 * mirrored copy, and refreshMarkerNumbers raises the priority of one of them depending on
	 * m_bCallRoute.
	 */
	private Marker 					m_markerStart = null;
	private Marker 					m_markerArrive = null;

	private Bitmap				m_bitmapStart = null;
	private Bitmap				m_bitmapArrive = null;
	private Bitmap				m_bitmapTaxi = null;
	private Bitmap				m_bitmapTaxi_reverse = null;


	private Context 			m_Context = null;
	private boolean 				m_bAutoCompleteRun = false;
	/**
	 * Cleared by the first location in updateLocationCenter or by the first main-map scroll. After
	 * that, new locations no longer recenter the main map.
	 */
	private boolean 				m_bInitCenter = true;		// 최초 센터 설정
	private boolean					m_bScrolled = false;
	private boolean					m_bScrolledPoi = false;
	/**
	 * While set, each accepted marker move in status 7 or 8 recenters the sub map. A scroll on the
	 * sub map clears it.
	 */
	private boolean					m_bTakeon = false;

	/**
	 * Chooses which of the two taxi markers gets the higher priority. updateMarkers sets it only
	 * when its bSubMap argument is true.
	 */
	private boolean 				m_bCallRoute = true;
	private String 				m_strKeyword = "";

	private ListView			m_listAutoComplete = null;
	private ListView 			m_listResult = null;
	private Button 				m_bFind = null;
	private TextView 			m_textSearch = null;
	/**
	 * Numbers are shared by all request kinds and start at 1. Each m_nAsync counter below starts
	 * at 0, so an id that parses to 0 is never applied.
	 */
	private int					m_nRequestCallId =  1;
	/**
	 * These hold the last request id applied for each result kind. A result is used only when its
	 * id is strictly greater, so a late reply to an older request is dropped.
	 */
	private int					m_nAsyncDrawMapPath =  0;
	private int 				m_nAsyncFindAroundNamePOI =  0;
	private int 				m_nAsyncAutoComplete =  0;
	private int					m_nAsyncFindPoi = 0;
	private int					m_nAsyncFindTakeonoffPOI = 0;


	/**
	 * All four items exist from the start, so validity checks and getters read fields instead of
	 * finding a null item.
	 */
	public TmapHelper( ) {
		m_tpStart = new PoiItem();
		m_tpArrive = new PoiItem();

		m_poiStart = new PoiItem();
		m_poiArrive = new PoiItem();
	}

	private synchronized boolean isCallRoute() {
		return m_bCallRoute;
	}

	private synchronized String getKeyword() {
		return m_strKeyword;
	}

	private synchronized boolean isAutoCompleteRun() {
		return m_bAutoCompleteRun;
	}
	/**
	 * Post-increment, so the first call returns 1, the next 2, and so on. Every kind of request
	 * draws from this one sequence.
	 */
	private synchronized int getRequestCallId() {
		return m_nRequestCallId++;
	}

	private static TmapHelper m_tmapHelper;
	/**
	 * The instance is created lazily while holding the class lock, so two threads asking at once
	 * get the same object.
	 */
	public static TmapHelper getInstance(){
		synchronized(TmapHelper.class){
			if( null == m_tmapHelper ){
				m_tmapHelper = new TmapHelper();
				AnalyticsLogger.logEvent("new TmapHelper()");
			}
		}

		return m_tmapHelper;
	}

	private synchronized void setKeyword( String keyword ) {
		m_strKeyword = keyword;
	}
	private synchronized void setCallRoute( boolean isCallRoute ) {
		m_bCallRoute = isCallRoute;
	}

	private synchronized void setAutoCompleteRun(boolean bAutoCompleteRun){
		m_bAutoCompleteRun = bAutoCompleteRun;
	}

	/** 최초 센터 설정을 하지 않도록 한다 */
	public synchronized void clearCenterPending() {
		m_bInitCenter = false;
	}

	/** 메인지도 센터값으로 start 설정 */
	public synchronized void findMainCenterPoint() {
		// The map center becomes the start coordinates right away, and the start name follows
		// later from the reverse lookup. Mode "0" makes onFindAroundNameResult update the find
		// button and the start name.
		if( null != m_MapView ){
			GeoPoint geoPoint = m_MapView.getCenterPoint();
			setMainPoiPoint(geoPoint);

			String strCallId = getRequestCallId() + "";
			String strLong = geoPoint.getLongitude() + "";
			String strLati = geoPoint.getLatitude() + "";

			ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask();
	    	reverseGeocodeTask.execute( strCallId, 0+"", strLong, strLati );

			AnalyticsLogger.logEvent("new findMainCenterPoint");
		}
	}

	/** Main지도에 Path그리기 */
	public void drawMainPath() {
		/** tpStart, tpArrive 가 설정 되면 tmapRoute를 구함 */
		if( false == isStartValid(false) || false == isArriveValid(false) )return;

		GeoPoint gStart = m_tpStart.getPoint();
		GeoPoint gArrive = m_tpArrive.getPoint();
		AnalyticsLogger.logEvent("tpStart " + gStart.getLongitude() + " " + gStart.getLatitude());
		AnalyticsLogger.logEvent("tpArrive " + gArrive.getLongitude() + " " + gArrive.getLatitude());

		// No request is sent unless both committed points are inside the service area. An earlier
		// route keeps its overlay in that case.
		if( false == CallCenterUtils.isInServiceArea(gStart.getLongitude(), gStart.getLatitude()) ||
			false == CallCenterUtils.isInServiceArea(gArrive.getLongitude(), gArrive.getLatitude()) )return;

		// A newer request number makes the result handler ignore any route reply still on its way
		// from an earlier call.
		String strCallId = getRequestCallId()+"";

		RouteTask routeTask = new RouteTask();
		// An empty second argument reaches onDrawPathResult as bSub false, which draws on the
		// main map and recenters it.
		routeTask.execute(strCallId, "",
				"",
				gStart.getLongitude()+"",
				gStart.getLatitude()+"",
				gArrive.getLongitude()+"",
				gArrive.getLatitude()+""
				);
		AnalyticsLogger.logEvent("new TmapDrawMapPathAsyncTask");
	}

	/** Sub지도에 Path그리기 */
	public void drawSubPath() {
		/** tpStart, tpArrive 가 설정 되면 tmapRoute를 구함 */
		if( false == isStartValid(false) || false == isArriveValid(false) )return;

		GeoPoint gStart = m_tpStart.getPoint();
		GeoPoint gArrive = m_tpArrive.getPoint();
		AnalyticsLogger.logEvent("tpStart " + gStart.getLongitude() + " " + gStart.getLatitude());
		AnalyticsLogger.logEvent("tpArrive " + gArrive.getLongitude() + " " + gArrive.getLatitude());

		if( false == CallCenterUtils.isInServiceArea(gStart.getLongitude(), gStart.getLatitude()) ||
			false == CallCenterUtils.isInServiceArea(gArrive.getLongitude(), gArrive.getLatitude()) )return;

		String strCallId = getRequestCallId()+"";

		// The non-empty "Sub" sets the task's sub flag. The empty third argument leaves the takeon
		// flag off, so onDrawPathResult keeps only the fare from this result.
		RouteTask routeTask = new RouteTask();
		routeTask.execute(strCallId, "Sub",
				"",
				gStart.getLongitude()+"",
				gStart.getLatitude()+"",
				gArrive.getLongitude()+"",
				gArrive.getLatitude()+""
				);
		AnalyticsLogger.logEvent("new TmapDrawMapPathAsyncTask Sub");
	}

	/** Sub지도에 수정된 Path그리기 */
	public void redrawSubPath() {
		// The start is the taxi marker's current position, not the committed start, so initMarkers
		// must have run. Only the arrive point has to be valid here.
		GeoPoint gStart = getCurrentPoint();
		if( false == isArriveValid(false ) )return;

		GeoPoint gArrive = m_tpArrive.getPoint();
		AnalyticsLogger.logEvent("tpTaxi " + gStart.getLongitude() + " " + gStart.getLatitude());
		AnalyticsLogger.logEvent("tpArrive " + gArrive.getLongitude() + " " + gArrive.getLatitude());

		if( false == CallCenterUtils.isInServiceArea(gStart.getLongitude(), gStart.getLatitude()) ||
			false == CallCenterUtils.isInServiceArea(gArrive.getLongitude(), gArrive.getLatitude()) )return;

		String strCallId = getRequestCallId()+"";

		RouteTask routeTask = new RouteTask();
		// The non-empty "redraw" sets the task's takeon flag. On the sub map that keeps the route
		// and the time but not the fare, and the alarm carries 1.
		routeTask.execute(strCallId, "Sub",
				"redraw",
				gStart.getLongitude()+"",
				gStart.getLatitude()+"",
				gArrive.getLongitude()+"",
				gArrive.getLatitude()+""
				);
		AnalyticsLogger.logEvent("new TmapDrawMapPathAsyncTask redrawSub");
	}

    /**
     * Picks a zoom level that fits both points, using separate threshold ladders for longitude and
     * latitude and taking the smaller of the two levels. Each threshold is about twice the one
     * before it, so each step down in level fits about twice the span.
     */
    public static  int calcZoomLevel(GeoPoint startGPS, GeoPoint endGPS, boolean bie_main)
    {
		AnalyticsLogger.logEvent("tpStart[" +startGPS.getLongitude() +", "+startGPS.getLatitude()+"] tpArrive[" +endGPS.getLongitude() +", "+endGPS.getLatitude()+"]");

		double max_gps_long, max_gps_lati, min_gps_long, min_gps_lati, dLongDiff, dLatiDiff;

		double dGapLong;
		double dGapLati;

		int    nZoomLatiDiff = 8;
		int    nZoomLongDiff = 8;

		int    nZoomLevel = 8;

		if(startGPS.getLongitude() > endGPS.getLongitude())
		{
			max_gps_long = startGPS.getLongitude();
			min_gps_long = endGPS.getLongitude();
		}
		else
		{
			max_gps_long = endGPS.getLongitude();
			min_gps_long = startGPS.getLongitude();
		}

		dLongDiff = max_gps_long - min_gps_long;

		if(startGPS.getLatitude() > endGPS.getLatitude())
		{
			max_gps_lati = startGPS.getLatitude();
			min_gps_lati = endGPS.getLatitude();
		}
		else
		{
			max_gps_lati = endGPS.getLatitude();
			min_gps_lati = startGPS.getLatitude();
		}

		dLatiDiff = max_gps_lati - min_gps_lati;

		dGapLong = dLongDiff;
		dGapLati = dLatiDiff; 

		// The longitude span is widened by 10 percent, which leaves some margin before it is
		// matched against the ladder.
		dGapLong = dGapLong* 1.1;

		// The first threshold the gap falls below gives the level. A gap of 3.955078125 or more
		// gives 6, the same as the last step. For example, a gap of 0.05 becomes 0.055, which is
		// below 0.061798096 and gives 13.
		do{
		  if(dGapLong < 	0.000987053)	{nZoomLongDiff = 19; break;}
		  if(dGapLong < 	0.001931190)	{nZoomLongDiff = 18; break;}
		  if(dGapLong < 	0.003862381)	{nZoomLongDiff = 17; break;}
		  if(dGapLong < 	0.007724762)	{nZoomLongDiff = 16; break;}
		  if(dGapLong < 	0.015449524)	{nZoomLongDiff = 15; break;}
		  if(dGapLong < 	0.030899048)	{nZoomLongDiff = 14; break;}
		  if(dGapLong < 	0.061798096)	{nZoomLongDiff = 13; break;}
		  if(dGapLong < 	0.123596191)	{nZoomLongDiff = 12; break;}
		  if(dGapLong < 	0.247192383)	{nZoomLongDiff = 11; break;}
		  if(dGapLong < 	0.494384766)	{nZoomLongDiff = 10; break;}
		  if(dGapLong < 	0.988769531)	{nZoomLongDiff =  9; break;}
		  if(dGapLong < 	1.977539063)	{nZoomLongDiff =  8; break;}
		  if(dGapLong < 	3.955078125)	{nZoomLongDiff =  7; break;}
		  if(dGapLong < 	7.910156250)	{nZoomLongDiff =  6; break;}
		  nZoomLongDiff = 6;
		}while(false);

		// The latitude span is scaled by 0.8 for the main layout and by 1.4 otherwise.
		// onDrawPathResult passes false, so it uses the 1.4 scale.
		if(bie_main == true)
		   dGapLati = dGapLati * 0.8;
		else
		   dGapLati = dGapLati * 1.4;

		do{
		  if(dGapLati       < 	0.000817313)	{ nZoomLatiDiff = 19; break;}
		  if(dGapLati       < 	0.001617598)	{ nZoomLatiDiff = 18; break;}
		  if(dGapLati       < 	0.003235196)	{ nZoomLatiDiff = 17; break;}
		  if(dGapLati       < 	0.006487420)	{ nZoomLatiDiff = 16; break;}
		  if(dGapLati       < 	0.012974840)	{ nZoomLatiDiff = 15; break;}
		  if(dGapLati       < 	0.025949679)	{ nZoomLatiDiff = 14; break;}
		  if(dGapLati       < 	0.051899358)	{ nZoomLatiDiff = 13; break;}
		  if(dGapLati       < 	0.103798712)	{ nZoomLatiDiff = 12; break;}
		  if(dGapLati       < 	0.207597389)	{ nZoomLatiDiff = 11; break;}
		  if(dGapLati       < 	0.415194497)	{ nZoomLatiDiff = 10; break;}
		  if(dGapLati       < 	0.830386748)	{ nZoomLatiDiff =  9; break;}
		  if(dGapLati       < 	1.660755531)	{ nZoomLatiDiff =  8; break;}
		  if(dGapLati       < 	3.321367269)	{ nZoomLatiDiff =  7; break;}
		  if(dGapLati	    < 	6.641581897)	{ nZoomLatiDiff =  6; break;}
		  nZoomLatiDiff = 6;
		}while(false);

		// The smaller level wins, so both spans fit, and the result never goes above 17. For
		// example, a longitude level of 13 and a latitude level of 14 give 13, and if both spans
		// are zero the levels are 19 and 19, which is capped to 17.
		nZoomLevel = nZoomLatiDiff>nZoomLongDiff?nZoomLongDiff:nZoomLatiDiff;
		if(nZoomLevel > 17) nZoomLevel = 17;


		AnalyticsLogger.logEvent("dGapLong[" + dGapLong + ", " + nZoomLongDiff + "] dGapLati[" + dGapLati + ", " + nZoomLatiDiff + "] nZoomLevel[" + nZoomLevel + "]");
		return nZoomLevel;
    }

	/* 공통 */
    public synchronized void   setPoiCenter(double dLong, double dLati){
    	if( null != m_MapViewPoi ) m_MapViewPoi.setCenterLatLon( dLong, dLati );
    }

	/* 공통 */
    public synchronized void  setMainCenter(double dLong, double dLati){
    	if( null != m_MapView ) m_MapView.setCenterLatLon( dLong, dLati );
    }

	/** 현재 위치로 메인(0) 또는 POI 지도의 센터를 옮기고 주변 이름을 구한다 */
	public synchronized void moveToCurrentLocation(int nMapType) {
		// Nothing happens without location permission, without a last known location, or when that
		// location is outside the service area. nMapType 0 means the main map, and any other value
		// means the POI map.
		if( true == CallStateManager.getInstance().hasLocationPermission() ){
			Location location = GPSHelper.getInstance().getBestLocation();
			if( null != location && true == CallCenterUtils.isInServiceArea(location.getLongitude(), location.getLatitude()) ){
				if( 0 == nMapType ){
					setMainCenter( location.getLongitude(), location.getLatitude() );
					findMainCenterPoint();
				}else{
					setPoiCenter( location.getLongitude(), location.getLatitude() );
					findPoiCenterPoint();
				}
			}
		}
	}

	/** 지도 아이콘 비트맵 생성 후 택시 마커 초기화 */
	public void initBitmaps(Context ct) {
		// Each bitmap is built only once, because of the null checks. Integer division scales it
		// to a third, so a 90x120 resource becomes 30x40.
		if( null == m_bitmapStart ){
			Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), R.drawable.start_map);
			m_bitmapStart = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
		}

		if( null == m_bitmapArrive ){
			Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), R.drawable.arrive_map);
			m_bitmapArrive = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
		}

		int nTaxiResId = R.drawable.taxi;
		if( true == CallCenterUtils.isCjBrand() )nTaxiResId = R.drawable.taxi_cj;

		if( null == m_bitmapTaxi ){
			Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), nTaxiResId);
			m_bitmapTaxi = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
		}

		// A horizontal scale of -1 mirrors the scaled taxi icon left to right for the second
		// marker.
		if( null == m_bitmapTaxi_reverse ){
			Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), nTaxiResId);
			Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);

			// 좌우 반전
			Matrix matrix = new Matrix();
			matrix.setScale(-1.0F, 1.0F);
			m_bitmapTaxi_reverse = Bitmap.createBitmap(bitmapScaled, 0, 0, bitmapScaled.getWidth(), bitmapScaled.getHeight(), matrix, false);
		}

		// Markers take their icons when they are created, so the bitmaps above must exist before
		// this call.
		initMarkers(ct);
	}

	/* 메인 */
	public synchronized void setMainPoiPoint(GeoPoint geoPoint){
		// Only the coordinates change here. The name and address stay as they were until
		// setMainPoiName runs from the reverse lookup result.
		m_tpStart.noorLat = String.valueOf(geoPoint.getLatitude());
		m_tpStart.noorLon   = String.valueOf(geoPoint.getLongitude());
		AnalyticsLogger.logEvent("setMainTmapPOIItemPoint Start[" + m_tpStart.name + "][" + m_tpStart.noorLon + ", " + m_tpStart.noorLat + "]");
	}

	/** currentMark, arriveMark 를 설정한다*/
	public void updateMarkers( GeoPoint geopoint, boolean bGps, boolean bSubMap, boolean bInboundRoute ) {
		synchronized(this){
			// Marker moves are accepted only in call status 6, 7 or 8, only after initMarkers has
			// run, and only for points inside the service area.
			if( 7 != CallStateManager.getInstance().getCallStatus() &&
				8 != CallStateManager.getInstance().getCallStatus() &&
				6 != CallStateManager.getInstance().getCallStatus() )return;

			if( null == m_markerStart || null == m_markerArrive )return;

			if( false == CallCenterUtils.isInServiceArea(geopoint.getLongitude(), geopoint.getLatitude()) )return;

			if( 7 == CallStateManager.getInstance().getCallStatus() ||
				8 == CallStateManager.getInstance().getCallStatus() ){
				// In status 7 or 8, when the GPS is ready only device-location updates (bGps true)
				// move the markers. Without GPS, every update moves them.
				if( true == GPSHelper.getInstance().isGpsReady() ){
					if( true == bGps ){
						m_markerStart.setPosition(geopoint);
						m_markerArrive.setPosition(geopoint);

						if( true == bSubMap )setCallRoute(bInboundRoute);
					}
				}else{
					m_markerStart.setPosition(geopoint);
					m_markerArrive.setPosition(geopoint);

					if( true == bSubMap )setCallRoute(bInboundRoute);
				}

				// 탑승모드에서만 센터이동
				if( true == isTakeonMode() ){
					// The center comes from the marker position, so it follows whatever point was
					// accepted above, or the earlier one if this update was rejected.
					setSubCenter( getCurrentPoint().getLongitude(), getCurrentPoint().getLatitude() );
				}
			}else{
				// In status 6 only updates with bGps false, such as updateTaxiMarker, move the
				// markers. Device-location updates are ignored.
				if( false == bGps ){
					m_markerStart.setPosition(geopoint);
					m_markerArrive.setPosition(geopoint);

					if( true == bSubMap )setCallRoute(bInboundRoute);
				}
			}

			// Runs on every accepted call, even when the position was not changed, so the priority
			// follows the latest m_bCallRoute.
			refreshMarkerNumbers();
		}
	}

	/** 저장된 택시 위치로 마커를 설정한다 */
	public synchronized void updateTaxiMarker() {
		// GeoPoint takes the latitude first. CallStateManager keeps the server's posY (latitude)
		// in its "longitude" and posX in its "latitude". The stored taxi flags go to the bSubMap
		// and bInboundRoute positions, and bGps is false.
		updateMarkers( new GeoPoint( CallStateManager.getInstance().getTaxiLatitude(), CallStateManager.getInstance().getTaxiLongitude() ),
				false, CallStateManager.getInstance().isTaxiGps(), CallStateManager.getInstance().isTaxiRoute() );
	}

	/* 메인 : 메인지도에 경로를 부착한다*/
	public synchronized void addMainOverlay( Polyline polyObject ) {
		// Does nothing while the main map does not exist, so a route result that arrives before
		// initMainMap is not shown there.
		if( null == m_MapView )return;

		m_MapView.setPathOverlay( polyObject );
	}

	/* 검색 */
	/** autocomplete 실행 */
	public void requestAutoComplete(String strFind){
		// The keyword is stored before anything else, so a task that is already running sees the
		// newest text when it finishes. Only one autocomplete task runs at a time.
		setKeyword( strFind );

		/** AsyncTask가 돌아가지 않을때만 AsyncTask 함 */
		if( false == isAutoCompleteRun() ){
			setAutoCompleteRun( true );

			// The call status is passed as the mode, and onAutoCompleteResult drops the result if
			// the status has changed by then.
			String strMode = "" + CallStateManager.getInstance().getCallStatus();
			String strCallId = getRequestCallId() + "";

			AutoCompleteTask autoCompleteTask = new AutoCompleteTask();
			autoCompleteTask.execute( strCallId, strMode, strFind );

			AnalyticsLogger.logEvent("new TmapAutoCompleteAsyncTask " + getKeyword() );
		}
	}

	/** Start 포인트 이름 변경 */
	public synchronized void setMainPoiName(String strName, String strEtc) {
		// A null name leaves the start unchanged, but strEtc is stored as given, even when it is
		// null.
		if( null == strName )return;

		m_tpStart.name = strName;
		m_tpStart.address = strEtc;

		AnalyticsLogger.logEvent("setMainTmapPOIItemName Start[" + m_tpStart.name + "][" + m_tpStart.address + "][" + m_tpStart.noorLon + ", " + m_tpStart.noorLat + "]");
	}

	/** TakeonoffPOI 요청 */
	public void requestTakeonoffPoi(String strLong, String strLati,
									String strCarNo, String strTakeon ) {
		// The takeon argument is passed through unchanged, and any non-empty value marks the
		// result as a boarding.
		String strCallId = getRequestCallId()+"";

		TakeonoffPoiTask takeonoffPoiTask = new TakeonoffPoiTask();
		takeonoffPoiTask.execute( strCallId, strLong, strLati, strCarNo, strTakeon );
		AnalyticsLogger.logEvent("new TmapFindTakeonoffPOIAsyncTask " + strCarNo );
	}

	/**
	 * Stores the values without checks. Whether they form a usable point is decided later by
	 * isStartValid and isArriveValid.
	 */
	public synchronized void setMainRoute(String strStart, String strEtc1, String strStartLong, String strStartLati, String strArrive, String strEtc2, String strArriveLong, String strArriveLati) {
		m_tpStart.name = strStart;
		m_tpStart.address = strEtc1;
		m_tpStart.noorLon = strStartLong;
		m_tpStart.noorLat = strStartLati;

		m_tpArrive.name = strArrive;
		m_tpArrive.address = strEtc2;
		m_tpArrive.noorLon = strArriveLong;
		m_tpArrive.noorLat = strArriveLati;

		AnalyticsLogger.logEvent("setMainLoadCall Start[" + m_tpStart.name + "][" + m_tpStart.address + "][" + m_tpStart.noorLon + ", " + m_tpStart.noorLat + "]");
		AnalyticsLogger.logEvent("setMainLoadCall Arrive[" + m_tpArrive.name + "][" + m_tpArrive.address + "][" + m_tpArrive.noorLon + ", " + m_tpArrive.noorLat + "]");
	}

	/** TakeonoffPOI 실행 결과 */
	public synchronized void onTakeonoffResult(String strCallId,
											   String strCarNo,
											   boolean bTakeon,
											   String strPoiName,
											   String strPoiAddress )
	{
		String strMsg = "";

		// A call id that does not parse becomes 0 and is never newer than the stored id, so that
		// result is dropped.
		int nAsyncFindTakeonoffPOI = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultFindTakeonoffPOI " + strCallId + "," + nAsyncFindTakeonoffPOI + "," + m_nAsyncFindTakeonoffPOI );

		// 새로운 콜일때만한다.
		if( m_nAsyncFindTakeonoffPOI < nAsyncFindTakeonoffPOI ){
			m_nAsyncFindTakeonoffPOI = nAsyncFindTakeonoffPOI;

			// The message is built for both boarding and drop-off, but only a boarding message is
			// handed to CallStateManager. A drop-off is only logged.
			if( true == bTakeon )strMsg = "[" + CallCenterUtils.getCallCenterName() + "택시 승차알림]";
			else 				strMsg = "[" + CallCenterUtils.getCallCenterName() + "택시 하차알림]";

			strMsg += "\n" + strCarNo;
			strMsg += "\n" + strPoiName + " 부근";

			if( true == bTakeon )CallStateManager.getInstance().setTakeonMessage( strMsg );

			AnalyticsLogger.logEvent("setAsyncTaskResultFindTakeonoffPOI " + strMsg );
		}
	}

	/** DrawMapPath 결과 */
	public synchronized void onDrawPathResult(String strCallId, boolean bSub, ArrayList<Polyline> polyArray, String strTaxiFare, String strTotalTime, boolean bTakeon, GeoPoint startPoint, GeoPoint endPoint)
	{

		// Routes for the main and sub maps share one counter, so a newer request for either map
		// makes every older route result stale.
		int nAsyncDrawMapPath = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultDrawMapPath " + strCallId + "," + nAsyncDrawMapPath + "," + m_nAsyncDrawMapPath );

		// 결과가 새롭게 왔을때만 처리한다. 여러 MapPath가 들어와도 꼭 최후 요청에 맞는것만 처리한다.
		if( m_nAsyncDrawMapPath < nAsyncDrawMapPath ){
			m_nAsyncDrawMapPath = nAsyncDrawMapPath;

			// A plain average of the endpoints. For example, longitudes 127.0 and 127.1 give
			// 127.05.
			double dMidLong = (startPoint.getLongitude() + endPoint.getLongitude()) / 2;
			double dMidLati = (startPoint.getLatitude() + endPoint.getLatitude()) / 2;

			boolean bRoute = true;
			boolean bTaxiFare = true;
			boolean bTotalTime = true;

			// On the sub map, a non-takeon result keeps only the fare. A takeon result keeps the
			// route and the time but not the fare. When bSub is false, all three are kept.
			if( true == bSub ){
				if( true != bTakeon ){
					bRoute = false;
					bTaxiFare = true;
					bTotalTime = false;
				}else{
					bRoute = true;
					bTaxiFare = false;
					bTotalTime = true;
				}
			}

			// RouteTask always supplies two polylines at indexes 0 and 1. When bRoute is false,
			// the stored routes stay from the previous result.
			if( true == bRoute && polyArray.get(0) != null && polyArray.get(1) != null ){
				m_RouteStart = polyArray.get(0);
				m_RouteArrive = polyArray.get(1);
				m_RouteStart.setLineColor(Color.BLUE);
				m_RouteStart.setLineWidth(15.0F);
				m_RouteArrive.setLineColor(Color.BLUE);
				m_RouteArrive.setLineWidth(15.0F);
			}

			// A null fare or time is never stored. RouteTask only delivers results where both are
			// non-empty.
			if( true == bTaxiFare && null != strTaxiFare )CallStateManager.getInstance().setTaxiFare( strTaxiFare );
			if( true == bTotalTime && null != strTotalTime )CallStateManager.getInstance().setTotalTime( strTotalTime );

			int nTakeon = 0;
			if( true == bTakeon )nTakeon = 1;

			// Sent for every applied route result. The alarm's first argument is 1 for a takeon
			// result and 0 otherwise.
			CallStateManager.getInstance().sendEmptyTimerMessage(6);
			CallStateManager.getInstance().sendAlarmMessage( 6, nTakeon, 0);

			// When bSub is false, the main map gets the route, is centered on the simple midpoint
			// and is zoomed with the non-main padding. Message 33 with arg 1 follows after one
			// second, the same what and arg pattern checkMainZoomLevel uses to schedule its next
			// try.
			if( false == bSub ){
				addMainOverlay( m_RouteStart );

				setMainCenter(dMidLong, dMidLati);

				/** 경로 드로잉시 줌레벨 구함 */
				int nZoomLevel = calcZoomLevel(startPoint, endPoint, false);
				setMainZoomLevel( nZoomLevel );

				CallStateManager.getInstance().sendTimerMessageDelayed(33,
																	1,
																	0,
																	1000L);
			}
		}
	}

	/** FindAroundNamePOI 결과 */
	public synchronized void   onFindAroundNameResult(String strCallId, int mode, String strPoiName, String strEtc)
	{
		// Results from findMainCenterPoint and findPoiCenterPoint share this counter, so a newer
		// lookup for one map makes an older pending result for the other map stale.
		int nAsyncFind = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultFindAroundNamePOI " + strCallId + "," + nAsyncFind + "," + m_nAsyncFindAroundNamePOI );

		// 검색했을때 asynch결과로 최신 값일때만 처리한다
		if( m_nAsyncFindAroundNamePOI < nAsyncFind ){
			m_nAsyncFindAroundNamePOI = nAsyncFind;

			// Mode 0 writes to the find button and the committed start name. Any other mode must
			// equal the current call status and writes to the search text and the working POI
			// pick.
			if( 0 == mode && null!=m_bFind ) {
				m_bFind.setText(strPoiName);
				/** main의 tpStart의 이름, 주소 변경 */
				setMainPoiName(strPoiName, strEtc);
			}else if( mode == CallStateManager.getInstance().getCallStatus() && null!=m_textSearch ){
				m_textSearch.setText(strPoiName);

			    setTempPoiItem(strPoiName, strEtc);
			}
		}
	}

	/** AutoComplete 결과  */
	public synchronized void   onAutoCompleteResult(String strCallId, int mode, String strKeyword, ArrayList<String> arrayUrl){
		// Only results that are newer and match the current call status reach the list. All other
		// paths still clear the run flag at the end.
		int nAsyncAutoComplete = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultAutoComplete " + strCallId + "," + nAsyncAutoComplete + "," + m_nAsyncAutoComplete );

		if( m_nAsyncAutoComplete < nAsyncAutoComplete ){
			m_nAsyncAutoComplete = nAsyncAutoComplete;

			if( mode == CallStateManager.getInstance().getCallStatus() && null!=m_listAutoComplete ){
				// m_Context is set only in initPoiMap, so the adapter uses the context from that
				// call.
				ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(m_Context, android.R.layout.simple_dropdown_item_1line, arrayUrl);

				m_listAutoComplete.setAdapter(array_adapter);

				// 검색 중 키워드가 바뀌었으면 다시 요청한다
				if( strKeyword != getKeyword() ){
					// The check compares String references. When getKeyword() no longer returns
					// the same object this task searched, a new task for the latest keyword starts
					// and the early return leaves the run flag set.
					AnalyticsLogger.logEvent("new TmapAutoCompleteAsyncTask " + getKeyword() );

					String strMode = "" + CallStateManager.getInstance().getCallStatus();
					String strCallIdTemp = getRequestCallId() + "";
					AutoCompleteTask autoCompleteTask = new AutoCompleteTask();
					autoCompleteTask.execute( strCallIdTemp, strMode, getKeyword() );
					return;
				}
			}
		}

		// Clearing the flag here lets the next requestAutoComplete start a task.
		setAutoCompleteRun( false );
	}


	/** FindPOI 결과 */
	public synchronized void   onFindPoiResult(String strCallId, int mode, ArrayList<PoiItem> poiArray){
		int nAsyncFindPOI = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultFindPoi " + strCallId + "," + nAsyncFindPOI + "," + m_nAsyncFindPoi );

		// 최신이고 현재 모드이면 보여줄것이다.
		if( m_nAsyncFindPoi < nAsyncFindPOI ){
			m_nAsyncFindPoi = nAsyncFindPOI;

			if( mode == CallStateManager.getInstance().getCallStatus() ) showPoiList( poiArray, 0 );
		}
	}


	/** POI 지도 센터값으로 주변 이름을 구한다 */
	public synchronized void  findPoiCenterPoint() {
		// The POI map center becomes the working pick's coordinates right away. The reverse lookup
		// later fills the name, and only if the call status still equals the mode sent here.
		if( null != m_MapViewPoi ){
			GeoPoint geoPoint = m_MapViewPoi.getCenterPoint();
			setStartPointFromGeo( geoPoint );

			String strMode = "" + CallStateManager.getInstance().getCallStatus();
			String strCallId = getRequestCallId() + "";
			String strLong = geoPoint.getLongitude() + "";
			String strLati = geoPoint.getLatitude() + "";

			ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask();
			reverseGeocodeTask.execute( strCallId, strMode, strLong, strLati );

			AnalyticsLogger.logEvent("new findPoiCenterPoint");
		}
    }

    /** Sub지도의 Center설정*/
	public synchronized void setSubCenter(double dLong, double dLati) {
		if( null != m_MapViewSub ) m_MapViewSub.setCenterLatLon(dLong, dLati);
	}

	/* 메인 */
	public synchronized void setMainZoomLevel(int nZoomLevel){
		if( null != m_MapView ){
			m_MapView.setZoomLevel(nZoomLevel);
			AnalyticsLogger.logEvent("setMainZoomLevel Zoom[" + nZoomLevel + "]");
		}
	}


	public synchronized boolean isTakeonMode(){
		return this.m_bTakeon;
	}

	/**
	 * Turning the mode on recenters the sub map on the taxi marker at once, when that point is
	 * inside the service area. Turning it off leaves the map where it is.
	 */
	public synchronized void setTakeonMode( boolean bTakeon ){
		this.m_bTakeon = bTakeon;
		if( true == this.m_bTakeon ){
			GeoPoint geo = getCurrentPoint();
			if( null != geo && true == CallCenterUtils.isInServiceArea(geo.getLongitude(), geo.getLatitude()) ){
				setSubCenter( geo.getLongitude(), geo.getLatitude() );
				AnalyticsLogger.logEvent("setTakeonCurPos setSubCenterPoint");
			}
		}
	}

	/** Sub: Zoom 설정 */
	public synchronized void   setSubZoomLevel(int nZoomLevel){
		if( null != m_MapViewSub ){
			m_MapViewSub.setZoomLevel(nZoomLevel);
			AnalyticsLogger.logEvent("setSubZoomLevel Zoom[" + nZoomLevel + "]");
		}
	}

	/**
	 * Both markers start hidden, not clickable and at priority 1. They are created once and keep
	 * the icon bitmaps present at that moment.
	 */
	void initMarkers(Context ct){
		if( null == m_markerStart ){
			//마커 생성 - 오른쪽
			m_markerStart = new Marker();
			m_markerStart.setIcon(m_bitmapTaxi);
			m_markerStart.setClickable(false);
			m_markerStart.setPriority(1);
			m_markerStart.setVisible(false);
		}

		if( null == m_markerArrive ){
			//마커 생성 - 왼쪽
			m_markerArrive = new Marker();
			m_markerArrive.setIcon(m_bitmapTaxi_reverse);
			m_markerArrive.setClickable(false);
			m_markerArrive.setPriority(1);
			m_markerArrive.setVisible(false);
		}
	}

	/**
	 * Builds the POI map only once. Later calls do nothing until deletePoiMap clears the
	 * reference.
	 */
	public synchronized void   initPoiMap(Context ct, LinearLayout layout){
		if( null == m_MapViewPoi ){
			AnalyticsLogger.logEvent("initTmapPoi");

			// This is the only place the context is stored. onAutoCompleteResult later uses it to
			// build its list adapter.
			m_Context = ct;
			m_MapViewPoi = new MapView(m_Context);

			// The key and language are set on a separate thread while setup continues here. The
			// key listener below only logs whether the key was accepted.
			Thread  t = new Thread()
			{
			    @Override
			    public void  run()
			    {
			    	m_MapViewPoi.setSKTMapApiKey(strApiKey);
			    	m_MapViewPoi.setLanguage(0);
			    }
			};
			t.start();

			m_MapViewPoi.setOnApiKeyListener( new MapView.ApiKeyListener() {
				@Override
				public void onApiKeyValid() {
    				AnalyticsLogger.logEvent("m_MapViewPoi SKTMapApikeySucceed");
				}

				@Override
				public void onApiKeyError(String errorMsg) {
    				AnalyticsLogger.logEvent("m_MapViewPoi SKTMapApikeyFailed[" + errorMsg + "]");
				}
			} );

			layout.addView(m_MapViewPoi, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			m_MapViewPoi.setIconVisibility(false);	// 내위치 아이콘 visibiity
			m_MapViewPoi.setZoomLevel(17);
			m_MapViewPoi.setMapType(0);
			m_MapViewPoi.setCompassMode(false);
			m_MapViewPoi.setTrackingMode(false);
			m_MapViewPoi.setTMapLogoPosition( MapView.LogoPosition.POSITION_BOTTOMRIGHT );	// 로고

			// The saved X and Y are passed in the same order as isInServiceArea's longitude and
			// latitude, and are used only when they fall inside the service area.
			if( true == CallCenterUtils.isInServiceArea( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() ) ){
				m_MapViewPoi.setCenterLatLon( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() );
			}

			// A scroll start only raises a flag. The matching scroll end then looks up a name once
			// for the new center.
			m_MapViewPoi.setOnEnableScrollWithZoomLevelListener(
					new MapView.ScrollEnableListener() {
						@Override
						public void onScrollEnabled(float v, GeoPoint geoPoint) {
							m_bScrolledPoi = true;
						}
					}
			);

			m_MapViewPoi.setOnDisableScrollWithZoomLevelListener(
					new MapView.ScrollDisableListener() {
						@Override
						public void onScrollDisabled(float v, GeoPoint geoPoint) {
							// The flag is reset first, so one gesture triggers at most one lookup,
							// and only in call status 1 or 2.
							if( true == m_bScrolledPoi ){
								m_bScrolledPoi = false;

								if( 1 == CallStateManager.getInstance().getCallStatus() ||
									2 == CallStateManager.getInstance().getCallStatus() ){
									AnalyticsLogger.logEvent("m_MapViewPoi setOnDisableScrollWithZoomLevelListener -> findPoiCenterPoint");
									findPoiCenterPoint();
								}
							}
						}
					}
			);
		}
	}

	/** subMap 초기화 */
	public synchronized void initSubMap(Context ct, LinearLayout layout) {
		if( null == m_MapViewSub ){
			AnalyticsLogger.logEvent("initTmapSub");

			// Built only once, like the POI map. Unlike the main map it has no scroll-end
			// listener, so scrolling here never triggers a lookup.
			m_MapViewSub = new MapView(ct);

    		Thread  t = new Thread()    {
			    @Override
			    public void  run()    	{
			    	m_MapViewSub.setSKTMapApiKey(strApiKey);
			    	m_MapViewSub.setLanguage(0);
			    }
			};
			t.start();

			m_MapViewSub.setOnApiKeyListener( new MapView.ApiKeyListener() {
				@Override
				public void onApiKeyValid() {
    				AnalyticsLogger.logEvent("m_MapViewSub SKTMapApikeySucceed");
				}

				@Override
				public void onApiKeyError(String errorMsg) {
    				AnalyticsLogger.logEvent("m_MapViewSub SKTMapApikeyFailed[" + errorMsg + "]");
				}
			} );

			// Reads m_bitmapStart and m_bitmapArrive as they are now, so initBitmaps must run
			// first or the map receives nulls.
			m_MapViewSub.setPathBitmaps(m_bitmapStart, m_bitmapArrive);

        	layout.addView(m_MapViewSub, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			m_MapViewSub.setIconVisibility(false);	// 내위치 아이콘 visibiity
			m_MapViewSub.setZoomLevel(17);
			m_MapViewSub.setMapType(0);
			m_MapViewSub.setCompassMode(false);
			m_MapViewSub.setTrackingMode( false );
			m_MapViewSub.setTMapLogoPosition( MapView.LogoPosition.POSITION_BOTTOMRIGHT );	// 로고

			if( true == CallCenterUtils.isInServiceArea( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() ) ){
				m_MapViewSub.setCenterLatLon( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() );
			}

			m_MapViewSub.setOnEnableScrollWithZoomLevelListener(
					new MapView.ScrollEnableListener() {
						@Override
						public void onScrollEnabled(float v, GeoPoint geoPoint) {
							// Scrolling the sub map ends takeon mode, so the marker stops pulling
							// the map back, and alarm 31 is sent.
							if( true == isTakeonMode() ){
								// 이동이 시작했다면 takeon mode 해제
								setTakeonMode(false);
								CallStateManager.getInstance().sendEmptyAlarm( 31 );

								// The last check time is set only when it is still 0, and the next
								// check then refreshes it again. After that, every scroll start
								// refreshes a non-zero time.
								if( 0L == CallStateManager.getInstance().getLastCheckTime() ){
									CallStateManager.getInstance().setLastCheckTime( CallCenterUtils.getCurrentTimeMillis() );
								}
							}

							if( 0L != CallStateManager.getInstance().getLastCheckTime() )
								CallStateManager.getInstance().setLastCheckTime( CallCenterUtils.getCurrentTimeMillis() );
						}
					}
			);
    	}
	}

	/** mainMap 초기화 */
    public synchronized void   initMainMap(Context ct, LinearLayout layout){
		if( null == m_MapView ){
			AnalyticsLogger.logEvent("initTmapMain");

			// Created once. The zoom starts at 16, one level below the other two maps.
			m_MapView = new MapView(ct);

			Thread  t = new Thread()
			{
			    @Override
			    public void  run()
			    {
			    	m_MapView.setSKTMapApiKey(strApiKey);
			    	m_MapView.setLanguage(0);
			    }
			};
			t.start();

			m_MapView.setOnApiKeyListener(new MapView.ApiKeyListener() {
				@Override
				public void onApiKeyValid() {
    				AnalyticsLogger.logEvent("SKTMapApikeySucceed");
				}

				@Override
				public void onApiKeyError(String errorMsg) {
    				AnalyticsLogger.logEvent("SKTMapApikeyFailed[" + errorMsg + "]");
				}
			} );

			m_MapView.setPathBitmaps(m_bitmapStart, m_bitmapArrive);

			layout.addView(m_MapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			m_MapView.setIconVisibility(false);	// 내위치 아이콘 visibiity
			m_MapView.setZoomLevel(16);
			m_MapView.setMapType(0);
			m_MapView.setCompassMode(false);
			m_MapView.setTrackingMode( false );
			m_MapView.setTMapLogoPosition( MapView.LogoPosition.POSITION_BOTTOMRIGHT );	// 로고

			// The saved position both centers the map and starts a name lookup for that center,
			// which becomes the start.
			if( true == CallCenterUtils.isInServiceArea(CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY()) ){
				m_MapView.setCenterLatLon( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() );
				findMainCenterPoint();
			}

			m_MapView.setOnEnableScrollWithZoomLevelListener(
				new MapView.ScrollEnableListener() {
					@Override
					public void onScrollEnabled(float v, GeoPoint geoPoint) {
						// Besides marking the gesture, this stops the first GPS fix from
						// recentering the map after the user has moved it.
						m_bScrolled = true;
						clearCenterPending();
					}
				}
			);

			m_MapView.setOnDisableScrollWithZoomLevelListener(
					new MapView.ScrollDisableListener() {
						@Override
						public void onScrollDisabled(float v, GeoPoint geoPoint) {
							// The lookup runs once per gesture, and only in call status 0, 1 or 2.
							if( true == m_bScrolled ){
								m_bScrolled = false;

								if( 0 == CallStateManager.getInstance().getCallStatus() ||
									1 == CallStateManager.getInstance().getCallStatus() ||
									2 == CallStateManager.getInstance().getCallStatus() ){
									AnalyticsLogger.logEvent("m_MapView setOnDisableScrollWithZoomLevelListener -> findMainCenterPoint");
									findMainCenterPoint();
								}
							}
						}
					}
			);
    	}
    }

	/**
	 * Until this is set, mode-0 name results update the start name but not the button.
	 */
	public synchronized void setFindButton( Button bFind ){
		m_bFind = bFind;
	}

	/**
	 * The result handlers check these views for null and skip screen updates until they are set.
	 */
	public synchronized void setResultViews( ListView listAutoComplete, ListView listResult, TextView textSearch ){
		m_listAutoComplete = listAutoComplete;
		m_listResult = listResult;
		m_textSearch = textSearch;
	}

	public void showPoiResult( PoiItem item ){
		synchronized(this){
			// When no upper address name is present, the raw address is used. Otherwise the built
			// address has each literal "null" removed and the numbers appended. For example, "Main
			// St", "12" and "3" give "Main St 12-3".
			String strFullAddr = "";

			if( item.upperAddrName == null || item.upperAddrName.length() == 0 ){
				if( item.address != null )strFullAddr = item.address;
			}
			else{
				strFullAddr = item.getAddress().replace("null","");

				if( null != item.firstNo ){
					strFullAddr = strFullAddr + " " + item.firstNo;

					if( null != item.secondNo )strFullAddr = strFullAddr + "-"+ item.secondNo;
				}
			}

			// Call status 1 edits the working start pick and any other status the arrive pick. The
			// POI map moves only when the new coordinates are inside the service area.
			if( 1 == CallStateManager.getInstance().getCallStatus() ){
				m_poiStart.name = item.name;
				m_poiStart.address = strFullAddr;
				m_poiStart.noorLon =  item.noorLon;
				m_poiStart.noorLat =  item.noorLat;

				if( true == CallCenterUtils.isInServiceAreaStr(m_poiStart.noorLon, m_poiStart.noorLat) )setPoiCenter( m_poiStart.getPoint().getLongitude(), m_poiStart.getPoint().getLatitude() );
			}else{
				m_poiArrive.name = item.name;
				m_poiArrive.address = strFullAddr;
				m_poiArrive.noorLon =  item.noorLon;
				m_poiArrive.noorLat =  item.noorLat;

				if( true == CallCenterUtils.isInServiceAreaStr(m_poiArrive.noorLon, m_poiArrive.noorLat) )setPoiCenter( m_poiArrive.getPoint().getLongitude(), m_poiArrive.getPoint().getLatitude() );
			}

			if( null != m_textSearch )m_textSearch.setText(item.name);
		}
	}

	/**
	 * A new adapter replaces the old one each time. The item at nSelectIndex is checked and shown
	 * only if the list is long enough, and an empty list selects nothing.
	 */
	public synchronized void showPoiList( ArrayList<PoiItem> listPoi, int nSelectIndex ){
		PoiResultAdapter adapter = new PoiResultAdapter(listPoi);

		if( null != m_listResult ){
			m_listResult.setAdapter(adapter);

			if( listPoi.size() > nSelectIndex ){
				m_listResult.setItemChecked(nSelectIndex, true);
				m_listResult.setSelection(nSelectIndex);

				showPoiResult( listPoi.get(nSelectIndex) );
			}
		}
	}

	public void setStartPointFromGeo(GeoPoint geo_POIItem) {
		synchronized(this){
			// Only the coordinates change. The name stays until setTempPoiItem runs from a later
			// name result.
			if( 1 == CallStateManager.getInstance().getCallStatus() ){
				m_poiStart.noorLat = String.valueOf(geo_POIItem.getLatitude());
				m_poiStart.noorLon = String.valueOf(geo_POIItem.getLongitude());
			}else{
				m_poiArrive.noorLat = String.valueOf(geo_POIItem.getLatitude());
				m_poiArrive.noorLon = String.valueOf(geo_POIItem.getLongitude());
			}
		}
	}

	/** Sub : poi 선택시 선택한 장소로 이름변경 */
	public void setTempPoiItem(String strName, String strEtc) {
		synchronized(this){
			if( 1 == CallStateManager.getInstance().getCallStatus() ){
				m_poiStart.name = strName;
				m_poiStart.address = strEtc;
			}else{
				m_poiArrive.name = strName;
				m_poiArrive.address = strEtc;
			}
		}
	}

	/** 선택한 poi를 start 또는 arrive 로 설정한다 */
	public void applyPoiItem() {
		// Copies the working pick into the committed place of the same side. Only the start side
		// also recenters the main map.
		synchronized(this){
			String strLog;

			if( 1 == CallStateManager.getInstance().getCallStatus() ){
				m_tpStart.name = m_poiStart.name;
				m_tpStart.address = m_poiStart.address;
				m_tpStart.noorLon = m_poiStart.noorLon;
				m_tpStart.noorLat = m_poiStart.noorLat;

				if( true == isStartValid(false) )setMainCenter( m_tpStart.getPoint().getLongitude(), m_tpStart.getPoint().getLatitude() );

				strLog = "setMainTmapPOIItem Start[" + m_tpStart.name + "][" + m_tpStart.address + "][" + m_tpStart.noorLon + ", " + m_tpStart.noorLat + "]";
			}else{
				m_tpArrive.name = m_poiArrive.name;
				m_tpArrive.address = m_poiArrive.address;
				m_tpArrive.noorLon = m_poiArrive.noorLon;
				m_tpArrive.noorLat = m_poiArrive.noorLat;

				strLog = "setMainTmapPOIItem Arrive[" + m_tpArrive.name + "][" + m_tpArrive.address + "][" + m_tpArrive.noorLon + ", " + m_tpArrive.noorLat + "]";
			}

			AnalyticsLogger.logEvent(strLog);
		}
	}

	/** 메인지도 센터를 start 로 이동 */
	public void moveMainCenterToStart() {
		// Does nothing when the start is missing or outside the service area.
		if( true == isStartValid(false) ){
			GeoPoint gStart = m_tpStart.getPoint();
			setMainCenter( gStart.getLongitude(), gStart.getLatitude() );
		}
	}

	/**
	 * Results are shown only if the call status is unchanged when they arrive and no newer search
	 * has been applied.
	 */
	public void requestPoiSearch(String strFind) {
		String strMode = "" + CallStateManager.getInstance().getCallStatus();
		String strCallId = getRequestCallId() + "";

		PoiSearchTask task = new PoiSearchTask();
		task.execute( strCallId, strMode, strFind );

		AnalyticsLogger.logEvent("new TmapFindPoiAsyncTask " + strFind );
	}

	/**
	 * Both points are checked before any request is made, so an out-of-area taxi sends no timer
	 * message at all.
	 */
	public void requestTaxiArriveTime(String strLong, String strLati, String strTaxiLong, String strTaxiLati ) {
		/** 두지점 모두 서비스 권역에 있어야 수행 */
		if( false == CallCenterUtils.isInServiceAreaStr( strLong, strLati ) ||
			false == CallCenterUtils.isInServiceAreaStr( strTaxiLong, strTaxiLati ) ){
			return;
		}

		TotalTimeTask totalTimeTask = new TotalTimeTask();
		totalTimeTask.execute( strLong, strLati, strTaxiLong, strTaxiLati );
		AnalyticsLogger.logEvent("new TmapTaxiArriveTimeAsyncTask");
	}

	/**
	 * When bName is true, the name must also be non-null. An empty name still passes, and the
	 * final result depends on the coordinates being inside the service area.
	 */
	public synchronized boolean isStartValid( boolean bName ){
		if( null == m_tpStart || null == m_tpStart.noorLon || null == m_tpStart.noorLat )return false;
		if( true==bName && null == m_tpStart.name )return false;

		return CallCenterUtils.isInServiceAreaStr( m_tpStart.noorLon, m_tpStart.noorLat );
	}

	public synchronized void updateLocationCenter(){
		// Only the first location saves the GPS position and, in status 0 to 2, centers the main
		// map and looks up its name. Every location then goes to updateTakeonLocation.
		Location bestLocation = GPSHelper.getInstance().getBestLocation();
		if( null != bestLocation ) {
			if( true == m_bInitCenter ) {
				m_bInitCenter = false;

				String strGpsLong = "" + bestLocation.getLongitude();
				String strGpsLati = "" + bestLocation.getLatitude();

				CallStateManager.getInstance().saveGpsPosition( strGpsLong, strGpsLati );

				if( 0 == CallStateManager.getInstance().getCallStatus() ||
					1 == CallStateManager.getInstance().getCallStatus() ||
					2 == CallStateManager.getInstance().getCallStatus()) {
					AnalyticsLogger.logEvent("setLoctaion -> setMainCenterPoint");

					setMainCenter( bestLocation.getLongitude(), bestLocation.getLatitude() );
					findMainCenterPoint();
				}
			}

			// This runs for every fix, including the first one, so the taxi markers follow the
			// device in status 7 or 8.
			updateTakeonLocation();
		}
	}

	public synchronized  boolean isArriveValid( boolean bName ){
		if( null == m_tpArrive || null == m_tpArrive.noorLon || null == m_tpArrive.noorLat )return false;
		if( true==bName && null == m_tpArrive.name )return false;

		return CallCenterUtils.isInServiceAreaStr( m_tpArrive.noorLon, m_tpArrive.noorLat );
	}

	/**
	 * Zooms the sub map out one step at a time until the start and the taxi marker are strictly
	 * inside the visible box.
	 */
	public synchronized void  checkSubZoomLevel(int nTryIndex){
		if( null == m_MapViewSub )return;

		if( false == isStartValid(false) )return;

		int nZoomLevel = 0;
		GeoPoint gTL = m_MapViewSub.getLeftTopPoint();
		GeoPoint gRB = m_MapViewSub.getRightBottomPoint();
		GeoPoint gPointStart = m_tpStart.getPoint();
		GeoPoint gPointTaxi = getCurrentPoint();

		boolean bEqLong, bEqLati;
	    // Longitude must lie between the left and the right edge, and latitude between the bottom
	    // and the top edge. A point exactly on an edge counts as outside.
	    bEqLong = (
	    			(gTL.getLongitude()  < gPointTaxi.getLongitude() && gPointTaxi.getLongitude() < gRB.getLongitude()) &&
					(gTL.getLongitude()  < gPointStart.getLongitude() && gPointStart.getLongitude() < gRB.getLongitude())
	    		  );
	    bEqLati = (
	               (gRB.getLatitude() < gPointStart.getLatitude() && gPointStart.getLatitude() < gTL.getLatitude()) &&
	               (gRB.getLatitude() < gPointTaxi.getLatitude() && gPointTaxi.getLatitude() < gTL.getLatitude())
	    		  );

		// 어느 하나가 벗어나면 줌레벨 줄인다
		if( ! ( bEqLong && bEqLati ) ){
			// Stops when the next level would be below 6. If both points fit, nothing is scheduled
			// and the retries end.
			nZoomLevel = m_MapViewSub.getZoomLevel()-1;
			if( nZoomLevel < 6 )return;

			// Each step schedules message 33 with the next try number after 500 ms. Starting from
			// try 0, at most six steps happen, for example from zoom 17 down to 11.
			if( nTryIndex < 6 ){
				AnalyticsLogger.logEvent("checkSubZoomLevel try[" + nTryIndex + "] Zoom[" + m_MapViewSub.getZoomLevel() + "] -> [" + nZoomLevel + "]");

				setSubZoomLevel(nZoomLevel);

				CallStateManager.getInstance().sendAlarmMessageDelayed( 33, nTryIndex+1, 0, 500L);
			}
		}
	}

	/**
	 * Same fitting loop as checkSubZoomLevel, but for the committed start and arrive points on the
	 * main map, and the retries go out as timer messages instead of alarms.
	 */
	public synchronized void  checkMainZoomLevel(int nTryIndex){
		AnalyticsLogger.logEvent("checkMainZoomLevel try[" + nTryIndex + "]");

		if( null == m_MapView )return;

		if( false == isStartValid(false) || false == isArriveValid(false) )return;

		int nZoomLevel = 0;
		GeoPoint gTL = m_MapView.getLeftTopPoint();
		GeoPoint gRB = m_MapView.getRightBottomPoint();
		GeoPoint gPointStart = m_tpStart.getPoint();
		GeoPoint gPointArrive = m_tpArrive.getPoint();

		boolean bEqLong, bEqLati;
		bEqLong = (
	    			(gTL.getLongitude()  < gPointArrive.getLongitude() && gPointArrive.getLongitude() < gRB.getLongitude()) &&
					(gTL.getLongitude()  < gPointStart.getLongitude() && gPointStart.getLongitude() < gRB.getLongitude())
	    		  );

		bEqLati = (
	               (gRB.getLatitude() < gPointStart.getLatitude() && gPointStart.getLatitude() < gTL.getLatitude()) &&
	               (gRB.getLatitude() < gPointArrive.getLatitude() && gPointArrive.getLatitude() < gTL.getLatitude())
		  	  	  )
	    		  ;

		// 어느 하나가 벗어나면 줌레벨 줄인다
		if( ! ( bEqLong && bEqLati ) ){
			nZoomLevel = m_MapView.getZoomLevel()-1;
			if( nZoomLevel < 6 )return;

			if( nTryIndex < 6 ){
				AnalyticsLogger.logEvent("checkMainZoomLevel try[" + nTryIndex + "]Zoom[" + m_MapView.getZoomLevel() + "] -> [" + nZoomLevel + "]");

				setMainZoomLevel(nZoomLevel);

				// Retries use a 500 ms delay. The first try after a new route is scheduled by
				// onDrawPathResult with a one-second delay.
				CallStateManager.getInstance().sendTimerMessageDelayed(33, nTryIndex+1, 0, 500L);
			}
		}
	}


	/**
	 * Also needs the sub map, because each call adds both markers to it again under fixed ids with
	 * their new priorities.
	 */
	public synchronized void  refreshMarkerNumbers(){
		if( null == m_markerStart || null == m_markerArrive || null == m_MapViewSub )return;

		if( true == isCallRoute() ){
			m_markerStart.setPriority(2);
			m_markerArrive.setPriority(1);
		}else{
			m_markerStart.setPriority(1);
			m_markerArrive.setPriority(2);
		}

		m_MapViewSub.addMarkerItem( "택시Right", m_markerStart);
		m_MapViewSub.addMarkerItem( "택시Left", m_markerArrive);
	}

	public synchronized void updateTakeonLocation() {
		if( 7 != CallStateManager.getInstance().getCallStatus() &&
			8 != CallStateManager.getInstance().getCallStatus() )return;

		Location location = GPSHelper.getInstance().getBestLocation();
		if( null == location )return;

		if( false == CallCenterUtils.isInServiceArea(location.getLongitude(), location.getLatitude()) )return;

		boolean bGps = true;
		// Only the "network" provider counts as non-GPS. Every other provider string is treated as
		// GPS.
		if( location.getProvider().equals("network") )bGps = false;

		GeoPoint geo = new GeoPoint( location.getLatitude(), location.getLongitude() );
		boolean bRoute = true;
		// Bearings above 180 degrees give the mirrored marker the higher priority, and 180 or less
		// the normal one.
		if( location.getBearing() > 180.0f ) bRoute = false;
		// The arguments go to bGps true, bSubMap set from the provider check and bInboundRoute set
		// from the bearing, so the marker choice changes only for fixes that are not from the
		// network provider.
		updateMarkers( geo, true, bGps, bRoute );
	}

	/* 메인 */
	public synchronized GeoPoint getCurrentPoint(){
		// Reads the position from the normal taxi marker, so it needs initMarkers to have run.
		return m_markerStart.getPosition();
	}


	/**
	 * Only the reference is dropped. The view stays in its layout here, and the next initMainMap
	 * builds a new view.
	 */
	public synchronized void deleteMainMap() {
		if( null != m_MapView ){
			m_MapView = null;
			AnalyticsLogger.logEvent("deleteTmapMain");
		}
	}

	public synchronized void deletePoiMap() {
		if( null != m_MapViewPoi ){
			m_MapViewPoi = null;
			AnalyticsLogger.logEvent("deleteTmapPoi");
    	}
	}

	public synchronized void deleteSubMap() {
		if( null != m_MapViewSub ){
			m_MapViewSub = null;
			AnalyticsLogger.logEvent("deleteTmapSub");
    	}
	}


	/**
	 * True only when both committed points are valid and the distance value exceeds 100.0.
	 */
	public synchronized boolean isArriveFar( ) {
		if( true == isStartValid(false) && true == isArriveValid(false) ){
			double dKM = m_tpStart.distanceTo(m_tpArrive.getPoint());

			AnalyticsLogger.logEvent("checkStartArrive distance " + dKM );

			if( dKM > 100.0 )return true;
		}

		return false;
	}

    public synchronized String getStartName() {
		return m_tpStart.name;
	}
	public synchronized String getStartAddress() {
		return m_tpStart.address;
	}
	public synchronized String getStartLongitude() {
		return m_tpStart.noorLon;
	}
	public synchronized String getStartLatitude() {
		return m_tpStart.noorLat;
	}
    public synchronized String getArriveName() {
		return m_tpArrive.name;
	}
	public synchronized String getArriveAddress() {
		return m_tpArrive.address;
	}
	public synchronized String getArriveLongitude() {
		return m_tpArrive.noorLon;
	}
	public synchronized String getArriveLatitude() {
		return m_tpArrive.noorLat;
	}

	/**
	 * Empty strings replace the committed arrive values, and both routes are dropped, so
	 * drawSubRouteLine returns false until a new route result arrives.
	 */
	public synchronized  void clearArrive() {
		m_tpArrive.name = "";
		m_tpArrive.address = "";
		m_tpArrive.noorLon = "";
		m_tpArrive.noorLat = "";

		m_RouteArrive = null;
		m_RouteStart = null;

		AnalyticsLogger.logEvent("clearArrive");
	}

	/** Sub지도에 도착 경로를 그린다 */
	public boolean drawSubRouteLine() {
		boolean bResult;

		// True only when both the sub map and an arrive route exist, and the overlay was set.
		synchronized(this){
			if( null != m_MapViewSub && null != m_RouteArrive ){
				m_MapViewSub.setPathOverlay( m_RouteArrive );
				bResult = true;
			}else{
				bResult = false;
			}
		}

		return bResult;
	}

	/** 메인지도의 경로 삭제 */
	public synchronized void clearMainPath() {
		if( null != m_MapView ) m_MapView.clearPaths();
	}

	/**
	 * Arguments are call id, mode and keyword. The lookup runs while the third argument is being
	 * parsed, so a missing keyword means no network call.
	 */
	public class AutoCompleteTask extends AsyncTask<String, Void, ArrayList<String> >{
		private int mode = 1;
		String strCallId = "";
		private String strKeyword = "";

		public AutoCompleteTask(){
		}

		@Override
	    protected ArrayList<String> doInBackground(String... strings) {
			ArrayList<String> strDescriptions =null;

			try {

				TmapClient tmapClient = new TmapClient();

				int count = 0;

				// With no arguments, null is returned at once, and onPostExecute passes that null
				// list on.
				if(null == strings ) return strDescriptions;

				for( String str : strings ){
					if( null == str )break;

					if( count == 0 ) strCallId = str;
					else if( count == 1 ) mode = CallCenterUtils.parseIntOrZero(str);
					else if( count == 2 ){
						strKeyword = str;
						strDescriptions = tmapClient.autoComplete(strKeyword);
					}
					count++;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// Null when no keyword was given or when the lookup threw one of the caught
			// exceptions.
			return strDescriptions;
		}

		@Override
	    protected void onPostExecute(ArrayList<String> strMainArrayList) {
	        super.onPostExecute(strMainArrayList);

            onAutoCompleteResult( strCallId, mode, strKeyword, strMainArrayList );
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/** 좌표로 역지오코딩 -> 주변 POI 이름, 주소 결정 */
	public 	PoiItem reverseGeocode(double dLongitude, double dLatitude ){
		// Both fields start null, so the fallback texts at the end apply whenever neither the
		// address lookup nor a nearby POI fills them.
		PoiItem poi = new PoiItem();
		poi.name = null;
		poi.address = null;

		try {
			TmapClient tmapClient = new TmapClient();

			// Both the reverse geocode and the nearby POI search take the latitude first. The POI
			// search passes an empty name and the numbers 1 and 30.
			AddressInfo addrInfo = tmapClient.reverseGeocode(dLatitude, dLongitude, "A04");
			ArrayList<PoiItem> arrayItem = tmapClient.searchPoisByName( new GeoPoint(dLatitude, dLongitude), "", 1, 30);

			// 역지오코딩 구하기
			boolean bAddrInfo = false;
			// A full address fills both the name and the address. A building name then replaces
			// only the name and sets bAddrInfo.
			if( addrInfo != null ) {
				AnalyticsLogger.logEvent( "*** reverseGeocoding name[" + addrInfo.buildingName + "] distance[" + addrInfo.mappingDistance +"] addr[" + addrInfo.fullAddress + "]" );
				if( null != addrInfo.fullAddress ) {
					poi.name = addrInfo.fullAddress;
					poi.address = addrInfo.fullAddress;
				}

				// With a building name present, the default POI index becomes -1, so a nearby POI
				// replaces it only when a rule below picks one.
				if( null != addrInfo.buildingName ){
					poi.name  = addrInfo.buildingName;			// 건물이름까지 있으면 get
					bAddrInfo = true;
				}
			}

			// 일정 거리 내에서 POIItem 구하기 (제일 가까운게 0.03 거리 이내일 때만)
			if( null!=arrayItem && arrayItem.size() > 0 && CallCenterUtils.parseDoubleOrZero(arrayItem.get(0).radius) <= 0.03 ){

				// 건물이름이 있으면 기본은 사용하지 않고, 없으면 제일 가까운것
				int nIndexDefault = bAddrInfo ? -1 : 0;
				// This block runs only when the first POI's radius parses to 0.03 or less. A
				// radius that does not parse counts as 0.
				int nIndex = -1;
				boolean bStation = false;

				// 역 출구 찾기
				for(int i = 0; i < arrayItem.size(); i++ ){
					// The first POI within 0.01 whose name contains both listed substrings wins.
					// The 0.01 test is stricter than the 0.02 test, so the 0.02 test adds nothing.
					if( CallCenterUtils.parseDoubleOrZero( arrayItem.get(i).radius ) <= 0.02 &&
						-1 != arrayItem.get(i).getName().indexOf("역") &&
						-1 != arrayItem.get(i).getName().indexOf("출구") &&
						CallCenterUtils.parseDoubleOrZero( arrayItem.get(i).radius ) <= 0.01  ){
						bStation = true;
						nIndex = i;
						break;
					}
				}
				// Without that match, the index falls back to 0, the first POI, when there is no
				// building name, or to -1 when there is one.
				if( false == bStation )nIndex = nIndexDefault;

				// 역 출구가 없으면 가까운 건물 이름을 찾는다
				if( false == bStation ){
					// Only POIs within 0.01 are considered, in list order. A current name that
					// already contains a listed word ends the search and keeps that name.
					String strName[] = { "주민센터", "복지관", "파출소", "지구대", "성당", "교회", "주유소", "충전소", "빌딩", "우편" };
					boolean bSearch = false;

					for(int i=0;i<arrayItem.size();i++){
						if( CallCenterUtils.parseDoubleOrZero( arrayItem.get(i).radius ) > 0.01  ) continue;

						for( int k = 0; k < strName.length; k++ ){
							// This test looks at poi.name, not at the POI, so it gives the same
							// answer for every POI. It can stop the loop on the first close POI
							// before any POI is matched.
							if( null != poi.name && -1 != poi.name.indexOf( strName[k] ) ){
								bSearch = true;
								break;
							}
						}
						if( true == bSearch )break;

						// The first close POI whose name contains a listed word becomes the pick.
						for( int k = 0 ; k < strName.length; k++ ){
							if( -1 != arrayItem.get(i).getName().indexOf( strName[k] ) ){
								nIndex = i;
								bSearch = true;
								break;
							}
						}
						if( true == bSearch )break;
					}

					// A second word list within 0.02 is tried only when there is no building name
					// and the first list matched nothing. Its first matching POI replaces the
					// default index 0.
					if( false == bAddrInfo && false == bSearch ){
						String strName2[] = {"은행","농협","신협","축협","금고","유치원", "약국", "치과", "의원","센터", "의원" };
						boolean bSearch2 = false;
						for(int i=0;i<arrayItem.size();i++){
							if( CallCenterUtils.parseDoubleOrZero( arrayItem.get(i).radius ) <= 0.02  ){
								for( int k = 0 ; k < strName2.length; k++ ){
									if( -1 != arrayItem.get(i).getName().indexOf( strName2[k] ) ){
										nIndex = i;
										bSearch2 = true;
										break;
									}
								}
							}
							if( true == bSearch2 )break;
						}
					}
				}

	    		// A chosen POI replaces both the name and the address. With index -1, the reverse
	    		// geocode values stay.
	    		if(-1 != nIndex ){
	    			poi.name = arrayItem.get(nIndex).getName();

	    			// Each literal "null" is removed from the address before the numbers are
	    			// appended. For example, "Main St" with "12" and no second number gives "Main
	    			// St 12".
	    			poi.address = arrayItem.get(nIndex).getAddress().replace("null","");
		    		if( null != arrayItem.get(nIndex).firstNo ){
		    			poi.address = poi.address  + " " + arrayItem.get(nIndex).firstNo;
		    			if( null != arrayItem.get(nIndex).secondNo )poi.address = poi.address  + "-"+ arrayItem.get(nIndex).secondNo;
		    		}
		    	}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		// A failed lookup still returns readable text, which keeps both callers' list reads within
		// range.
		if( null == poi.name )poi.name = "주변검색 실패";
		if( null == poi.address )poi.address = "주변검색 실패";

		return poi;
	}

	/**
	 * Arguments are call id, mode and search text. The search runs during parsing and asks for 20
	 * results. The result is null on failure or when no text is given.
	 */
	public class PoiSearchTask extends AsyncTask<String, Void, ArrayList<PoiItem> >{
		String strCallId = "";
		private int mode = 1;

		public PoiSearchTask() {
			super();
		}

		@Override
	    protected ArrayList<PoiItem> doInBackground(String... strings) {
			ArrayList<PoiItem> poiMainArrayList = null;
			int count = 0;

			try {
				TmapClient tmapClient = new TmapClient();

				if(null == strings ) return poiMainArrayList;
				for( String str : strings ){
					if( null == str )break;

					if( count == 0 ) strCallId = str;
					else if( count == 1 ) mode = CallCenterUtils.parseIntOrZero(str);
					else if( count == 2 ){
						String strFindKey = str;

						poiMainArrayList = tmapClient.searchPois(strFindKey, 20);
						AnalyticsLogger.logEvent("findAllPOI[" + strFindKey + "]");
					}
					count++;
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			return poiMainArrayList;
		}

		@Override
	    protected void onPostExecute(ArrayList<PoiItem> poiMainArray) {
	        super.onPostExecute(poiMainArray);

            // Null results are passed on unchanged. onFindPoiResult uses the list only when it is
            // newer and the call status still matches.
            onFindPoiResult( strCallId, mode, poiMainArray );
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/** 길그리기 */
	public class RouteTask extends AsyncTask<String, Void, ArrayList<Polyline> >{
		/**
		 * The flags are set from arguments in doInBackground and read in onPostExecute. bSuccess
		 * gates whether any result is delivered.
		 */
		boolean mSub = false;
		boolean mTakeon = false;
		String strTaxiFare = "";
		String strTotalTime = "";
		String strCallId = "";
		boolean bSuccess = false;
		GeoPoint geoStart = null;
		GeoPoint geoArrive = null;

		public RouteTask(){
			super();
		}

		@Override
	    protected ArrayList<Polyline> doInBackground(String... strings) {
			// Each coordinate starts at 0.0 and changes only when its argument is non-empty.
			geoStart = new GeoPoint(0.0, 0.0);
			geoArrive = new GeoPoint(0.0, 0.0);

			ArrayList<Polyline> polyArray = new ArrayList<Polyline>();
			Polyline	polyStart = new Polyline();
			Polyline 	polyArrive = new Polyline();

			int count = 0;

			if( null != strings ){
				for( String str : strings ){
					if( null == str )break;

					// Argument order: call id, sub flag, takeon flag, start longitude, start
					// latitude, arrive longitude, arrive latitude. Any non-empty text turns a flag
					// on.
					if( count == 0 ) strCallId = str;
					else if(   1 == count  && str.length() > 0 ) mSub = true;			// Sub 지도 요청
					else if(   2 == count  && str.length() > 0 ) mTakeon = true;		// redraw 요청
					else if(   3 == count  && str.length() > 0 ) geoStart.setLongitude( 		CallCenterUtils.parseDoubleOrZero( str ) );
					else if(   4 == count  && str.length() > 0 ) geoStart.setLatitude( 		CallCenterUtils.parseDoubleOrZero( str ) );
					else if(   5 == count  && str.length() > 0 ) geoArrive.setLongitude( 	CallCenterUtils.parseDoubleOrZero( str ) );
					else if(   6 == count  && str.length() > 0 ) geoArrive.setLatitude( 	CallCenterUtils.parseDoubleOrZero( str ) );

					count++;
				}
			}

			try {
				TmapClient tmapClient = new TmapClient();

				Document routeinfo = tmapClient.findRoute( geoStart, geoArrive);
				if( null != routeinfo ){
					// Every coordinates text in every LineString element is appended in document
					// order to the same two polylines.
					NodeList listLineString = routeinfo.getElementsByTagName("LineString");
					for (int i = 0; i<listLineString.getLength();i++) {
						String strfeature  = NetworkUtils.getElementText((Element) listLineString.item(i), "coordinates");
						if (strfeature!=null) {
							// Points are separated by spaces and written as longitude,latitude.
							// For example, "127.1,37.5 127.2,37.6" adds two points, each with
							// latitude 37.5 and 37.6 going first into GeoPoint.
							String[] coordinates = strfeature.split(" ");

							for (int k = 0 ; k < coordinates.length; k++) {
								try{
									// A pair without a comma throws on the index, and the empty
									// catch skips only that point. Both polylines receive the same
									// point for each pair.
									String[] latlongs = coordinates[k].split(",");
									double doubleLati = CallCenterUtils.parseDoubleOrZero(latlongs[1]);
									double doubleLong = CallCenterUtils.parseDoubleOrZero(latlongs[0]);

									GeoPoint pointStart = new GeoPoint( doubleLati, doubleLong );

									doubleLati = CallCenterUtils.parseDoubleOrZero(latlongs[1]);
									doubleLong = CallCenterUtils.parseDoubleOrZero(latlongs[0]);

									GeoPoint pointArrive = new GeoPoint( doubleLati, doubleLong );
									polyStart.addPoint( pointStart );
									polyArrive.addPoint( pointArrive );
								}catch (Exception e) {
								}
							}
						}
					}

					// strTaxiFare, strTotalTime result
		    		NodeList ndList = routeinfo.getElementsByTagName("tmap:taxiFare");
		    		// A missing or empty fare element sets null, which keeps bSuccess false below.
		    		if( ndList.getLength() > 0 && ndList.item(0).getFirstChild() != null ) {
		    			strTaxiFare = ndList.item(0).getFirstChild().getNodeValue();
		    		}else{
		    			strTaxiFare = null;
		    		}


		    		ndList = routeinfo.getElementsByTagName("tmap:totalTime"); // 경로 전체 총시간
		    		if( ndList.getLength() > 0 && ndList.item(0).getFirstChild() != null ) {
		    			strTotalTime = ndList.item(0).getFirstChild().getNodeValue();
		    		}else{
		    			strTotalTime = null;
		    		}

		    		AnalyticsLogger.logEvent("strTotalTime " + strTotalTime + " strTaxiFare " + strTaxiFare );

		    		// Both texts must be non-empty before the route counts. Otherwise
		    		// onPostExecute delivers nothing, and the maps keep their earlier route.
		    		if( null != strTaxiFare && null != strTotalTime ){
		    			if( strTaxiFare.length() > 0 && strTotalTime.length() > 0 ){
		    				bSuccess = true;
		    			}
		    		}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

			// Both polylines are always returned, even empty ones after a failure, so
			// onDrawPathResult can read indexes 0 and 1.
			polyArray.add(polyStart);
			polyArray.add(polyArrive);

			return polyArray;
		}

		@Override
	    protected void onPostExecute(ArrayList<Polyline> polyArray) {
	        super.onPostExecute(polyArray);

	        // Skipping failed routes means the handler's counter does not move for them, so an
	        // older request that succeeds later can still be applied.
	        if( true == bSuccess ){
		        onDrawPathResult( strCallId, mSub, polyArray, strTaxiFare, strTotalTime, mTakeon, geoStart, geoArrive );
	        }
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
