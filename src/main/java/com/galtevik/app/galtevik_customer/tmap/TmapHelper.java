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

import com.dalrania.layer.ac;
import com.dalrania.layer.i;
import com.dalrania.layer.m;
import com.dalrania.layer.q;
import com.dalrania.layer.u;
import com.dalrania.layer.x;
import com.dalrania.layer.y;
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
 * Single shared helper that owns the main, sub and POI maps, the start and arrive places with
 * their staging copies, and the taxi markers. Background tasks report through the on...Result
 * methods, which run under this lock and drop stale replies by request id.
 */
public class TmapHelper {

	/**
	 * Arguments are the call id, the mode, then longitude and latitude. Parsing stops at the first
	 * null, and missing coordinates stay 0.
	 */
	public class ReverseGeocodeTask extends AsyncTask<String, Void, ArrayList<String> >{
		private int mode = 0;
		String strCallId = "";

		public ReverseGeocodeTask() {
			super();
		}

		@Override
	    protected ArrayList<String> doInBackground(String... strings) {
			ArrayList<String> values = new ArrayList<String>();
			double dLong = 0;
			double dLati = 0;
			u poi = null;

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

			poi = reverseGeocode( dLong, dLati );

			// reverseGeocode always fills both fields, so the result always has two entries.
			values.add(poi.b());
			values.add(poi.C);

			return values;
		}

		@Override
	    protected void onPostExecute(ArrayList<String> values) {
	        super.onPostExecute(values);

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

		@Override
	    protected ArrayList<String> doInBackground(String... strings) {
			ArrayList<String> values = new ArrayList<String>();
			double dLong = 0;
			double dLati = 0;
			u poi = null;
			String strValue = "";
			String strAddr = "";
			int count = 0;

			if( null != strings ){
				for( String str : strings ){
					if( null == str )break;

					if( count == 0 )strCallId = str;
					else if( 1 == count )dLong = CallCenterUtils.parseDoubleOrZero(str);
					else if( 2 == count )dLati = CallCenterUtils.parseDoubleOrZero(str);
					else if( 3 == count )strValue = str;
					else if( 4 == count )strAddr = str;
					count++;
				}
			}

			poi = reverseGeocode( dLong, dLati );

			values.add(strValue);
			values.add(strAddr);
			values.add(poi.b());
			values.add(poi.C);

			return values;
		}

		@Override
	    protected void onPostExecute(ArrayList<String> values) {
	        super.onPostExecute(values);

	        boolean isTakeon = false;

	        // A non-empty second value marks boarding, and an empty one marks alighting.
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
	 * Arguments are the customer long and lati, then the taxi long and lati. The route runs from
	 * the customer to the taxi. Failures leave an empty string.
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
				m tmapClient = new m();

				x startPoint = new x(dLati, dLong);		// 시작점
				x arrivePoint = new x(dTaxiLati, dTaxiLong);	// 도착점

				Document routeinfo = tmapClient.a( startPoint, arrivePoint);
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

			return strTotalTime;
		}

		@Override
	    protected void onPostExecute(String str) {
	        super.onPostExecute(str);

			AnalyticsLogger.logEvent("strTotalTime " + str);

			// An empty result sends nothing. Text that is not a number is sent as 0.
			if( str.length() > 0 ){
				CallStateManager.getInstance().sendGpsMessage( 7,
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

	private static String strApiKey = "YOUR_TMAP_API_KEY";

	private ac					m_MapView = null;
	private ac 					m_MapViewSub = null;
	private ac					m_MapViewPoi = null;

	private u					m_tpStart = null;		// 시작장소
	private u					m_tpArrive = null;		// 도착장소

	private u					m_poiStart = null;		// 시작장소
	private u					m_poiArrive = null;		// 도착장소

	private y					m_RouteStart = null;
	private y					m_RouteArrive = null;

	private q 					m_markerStart = null;
	private q 					m_markerArrive = null;

	private Bitmap				m_bitmapStart = null;
	private Bitmap				m_bitmapArrive = null;
	private Bitmap				m_bitmapTaxi = null;
	private Bitmap				m_bitmapTaxi_reverse = null;


	private Context 			m_Context = null;
	private boolean 				m_bAutoCompleteRun = false;
	private boolean 				m_bInitCenter = true;		// 최초 센터 설정
	private boolean					m_bScrolled = false;
	private boolean					m_bScrolledPoi = false;
	private boolean					m_bTakeon = false;

	private boolean 				m_bCallRoute = true;
	private String 				m_strKeyword = "";

	private ListView			m_listAutoComplete = null;
	private ListView 			m_listResult = null;
	private Button 				m_bFind = null;
	private TextView 			m_textSearch = null;
	/**
	 * Starts at 1 so that the first id beats the result counters, which start at 0. One sequence
	 * is shared by all task kinds, so the ids for any one kind increase but are not contiguous.
	 */
	private int					m_nRequestCallId =  1;
	/**
	 * These hold the id of the last applied result per task kind. A result whose id is not greater
	 * than the stored one is dropped.
	 */
	private int					m_nAsyncDrawMapPath =  0;
	private int 				m_nAsyncFindAroundNamePOI =  0;
	private int 				m_nAsyncAutoComplete =  0;
	private int					m_nAsyncFindPoi = 0;
	private int					m_nAsyncFindTakeonoffPOI = 0;


	public TmapHelper( ) {
		m_tpStart = new u();
		m_tpArrive = new u();

		m_poiStart = new u();
		m_poiArrive = new u();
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
	 * This is a post-increment under the lock, so each caller gets a distinct id and the next
	 * caller gets one higher.
	 */
	private synchronized int getRequestCallId() {
		return m_nRequestCallId++;
	}

	private static TmapHelper m_tmapHelper;
	/**
	 * Created lazily under the class lock. The fields are then guarded by the instance lock.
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
		if( null != m_MapView ){
			x geoPoint = m_MapView.getCenterPoint();
			setMainPoiPoint(geoPoint);

			String strCallId = getRequestCallId() + "";
			String strLong = geoPoint.b() + "";
			String strLati = geoPoint.a() + "";

			ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask();
	    	reverseGeocodeTask.execute( strCallId, 0+"", strLong, strLati );

			AnalyticsLogger.logEvent("new findMainCenterPoint");
		}
	}

	/** Main지도에 Path그리기 */
	public void drawMainPath() {
		/** tpStart, tpArrive 가 설정 되면 tmapRoute를 구함 */
		if( false == isStartValid(false) || false == isArriveValid(false) )return;

		x gStart = m_tpStart.c();
		x gArrive = m_tpArrive.c();
		AnalyticsLogger.logEvent("tpStart " + gStart.b() + " " + gStart.a());
		AnalyticsLogger.logEvent("tpArrive " + gArrive.b() + " " + gArrive.a());

		if( false == CallCenterUtils.isInServiceArea(gStart.b(), gStart.a()) ||
			false == CallCenterUtils.isInServiceArea(gArrive.b(), gArrive.a()) )return;

		String strCallId = getRequestCallId()+"";

		RouteTask routeTask = new RouteTask();
		// An empty second argument reaches onDrawPathResult as bMain false, which draws on the
		// main map and recenters it.
		routeTask.execute(strCallId, "",
				"",
				gStart.b()+"",
				gStart.a()+"",
				gArrive.b()+"",
				gArrive.a()+""
				);
		AnalyticsLogger.logEvent("new TmapDrawMapPathAsyncTask");
	}

	/** Sub지도에 Path그리기 */
	public void drawSubPath() {
		/** tpStart, tpArrive 가 설정 되면 tmapRoute를 구함 */
		if( false == isStartValid(false) || false == isArriveValid(false) )return;

		x gStart = m_tpStart.c();
		x gArrive = m_tpArrive.c();
		AnalyticsLogger.logEvent("tpStart " + gStart.b() + " " + gStart.a());
		AnalyticsLogger.logEvent("tpArrive " + gArrive.b() + " " + gArrive.a());

		if( false == CallCenterUtils.isInServiceArea(gStart.b(), gStart.a()) ||
			false == CallCenterUtils.isInServiceArea(gArrive.b(), gArrive.a()) )return;

		String strCallId = getRequestCallId()+"";

		RouteTask routeTask = new RouteTask();
		routeTask.execute(strCallId, "Sub",
				"",
				gStart.b()+"",
				gStart.a()+"",
				gArrive.b()+"",
				gArrive.a()+""
				);
		AnalyticsLogger.logEvent("new TmapDrawMapPathAsyncTask Sub");
	}

	/** Sub지도에 수정된 Path그리기 */
	public void redrawSubPath() {
		// Starts from the taxi marker position, not from the stored start point.
		x gStart = getCurrentPoint();
		if( false == isArriveValid(false ) )return;

		x gArrive = m_tpArrive.c();
		AnalyticsLogger.logEvent("tpTaxi " + gStart.b() + " " + gStart.a());
		AnalyticsLogger.logEvent("tpArrive " + gArrive.b() + " " + gArrive.a());

		if( false == CallCenterUtils.isInServiceArea(gStart.b(), gStart.a()) ||
			false == CallCenterUtils.isInServiceArea(gArrive.b(), gArrive.a()) )return;

		String strCallId = getRequestCallId()+"";

		RouteTask routeTask = new RouteTask();
		routeTask.execute(strCallId, "Sub",
				"redraw",
				gStart.b()+"",
				gStart.a()+"",
				gArrive.b()+"",
				gArrive.a()+""
				);
		AnalyticsLogger.logEvent("new TmapDrawMapPathAsyncTask redrawSub");
	}

    /**
     * Picks a zoom level from the span between the two points. Each row of the tables halves the
     * span limit, so a span twice as wide gets a level one lower. The longitude span is padded by
     * 1.1 and the latitude span by 0.8 for the main map or 1.4 otherwise. Example with bie_main
     * true: longitudes 127.90 and 127.95 give 0.05 * 1.1 = 0.055, which is under 0.061798096, so
     * the longitude level is 13. Latitudes 36.98 and 37.00 give 0.02 * 0.8 = 0.016, which is under
     * 0.025949679, so the latitude level is 14. The result is min(13, 14) = 13.
     */
    public static  int calcZoomLevel(x startGPS, x endGPS, boolean bie_main)
    {
		AnalyticsLogger.logEvent("tpStart[" +startGPS.b() +", "+startGPS.a()+"] tpArrive[" +endGPS.b() +", "+endGPS.a()+"]");

		double max_gps_long, max_gps_lati, min_gps_long, min_gps_lati, dLongDiff, dLatiDiff;

		double dGapLong;
		double dGapLati;

		int    nZoomLatiDiff = 8;
		int    nZoomLongDiff = 8;

		int    nZoomLevel = 8;

		if(startGPS.b() > endGPS.b())
		{
			max_gps_long = startGPS.b();
			min_gps_long = endGPS.b();
		}
		else
		{
			max_gps_long = endGPS.b();
			min_gps_long = startGPS.b();
		}

		dLongDiff = max_gps_long - min_gps_long;

		if(startGPS.a() > endGPS.a())
		{
			max_gps_lati = startGPS.a();
			min_gps_lati = endGPS.a();
		}
		else
		{
			max_gps_lati = endGPS.a();
			min_gps_lati = startGPS.a();
		}

		dLatiDiff = max_gps_lati - min_gps_lati;

		dGapLong = dLongDiff;
		dGapLati = dLatiDiff; 

		dGapLong = dGapLong* 1.1;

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
		  // Spans of 7.91 or wider also land on 6, the same level as the last row.
		  nZoomLongDiff = 6;
		}while(false);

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

		// The smaller of the two levels wins, so both spans fit on screen. The result is then
		// capped at 17, and 6 is the floor set by the tables.
		nZoomLevel = nZoomLatiDiff>nZoomLongDiff?nZoomLongDiff:nZoomLatiDiff;
		if(nZoomLevel > 17) nZoomLevel = 17;


		AnalyticsLogger.logEvent("dGapLong[" + dGapLong + ", " + nZoomLongDiff + "] dGapLati[" + dGapLati + ", " + nZoomLatiDiff + "] nZoomLevel[" + nZoomLevel + "]");
		return nZoomLevel;
    }

	/* 공통 */
    public synchronized void   setPoiCenter(double dLong, double dLati){
    	if( null != m_MapViewPoi ) m_MapViewPoi.a( dLong, dLati );
    }

	/* 공통 */
    public synchronized void  setMainCenter(double dLong, double dLati){
    	if( null != m_MapView ) m_MapView.a( dLong, dLati );
    }

	/** 현재 위치로 메인(0) 또는 POI 지도의 센터를 옮기고 주변 이름을 구한다 */
	public synchronized void moveToCurrentLocation(int nMapType) {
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
		// Each bitmap is built once at one third of its resource size. initMainMap and initSubMap
		// pass the start and arrive bitmaps, so this must run before them.
		if( null == m_bitmapStart ){
			Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), R.drawable.start_map);
			m_bitmapStart = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
		}

		if( null == m_bitmapArrive ){
			Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), R.drawable.arrive_map);
			m_bitmapArrive = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
		}

		// The icon choice applies only when the bitmaps are still null. Later calls keep the icon
		// chosen the first time.
		int nTaxiResId = R.drawable.taxi;
		if( true == CallCenterUtils.useCjTaxiIcon() )nTaxiResId = R.drawable.taxi_cj;

		if( null == m_bitmapTaxi ){
			Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), nTaxiResId);
			m_bitmapTaxi = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);
		}

		if( null == m_bitmapTaxi_reverse ){
			Bitmap bitmap = BitmapFactory.decodeResource(ct.getResources(), nTaxiResId);
			Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3, false);

			// 좌우 반전
			Matrix matrix = new Matrix();
			// A scale of -1 on x mirrors the image left to right.
			matrix.setScale(-1.0F, 1.0F);
			m_bitmapTaxi_reverse = Bitmap.createBitmap(bitmapScaled, 0, 0, bitmapScaled.getWidth(), bitmapScaled.getHeight(), matrix, false);
		}

		initMarkers(ct);
	}

	/* 메인 */
	public synchronized void setMainPoiPoint(x geoPoint){
		m_tpStart.f = String.valueOf(geoPoint.a());
		m_tpStart.g   = String.valueOf(geoPoint.b());
		AnalyticsLogger.logEvent("setMainTmapPOIItemPoint Start[" + m_tpStart.b + "][" + m_tpStart.g + ", " + m_tpStart.f + "]");
	}

	/** currentMark, arriveMark 를 설정한다*/
	public void updateMarkers( x geopoint, boolean bGps, boolean bSubMap, boolean bInboundRoute ) {
		// Acts only in call status 6, 7 or 8, and only for in-area points. In 7 or 8, GPS fixes
		// move the markers once GPS is ready, and any fix moves them before that. In 6, only calls
		// with bGps false move them. Both markers get the same point. They differ only by bitmap
		// and by the number set in refreshMarkerNumbers.
		synchronized(this){
			if( 7 != CallStateManager.getInstance().getCallStatus() &&
				8 != CallStateManager.getInstance().getCallStatus() &&
				6 != CallStateManager.getInstance().getCallStatus() )return;

			if( null == m_markerStart || null == m_markerArrive )return;

			if( false == CallCenterUtils.isInServiceArea(geopoint.b(), geopoint.a()) )return;

			if( 7 == CallStateManager.getInstance().getCallStatus() ||
				8 == CallStateManager.getInstance().getCallStatus() ){
				if( true == GPSHelper.getInstance().isGpsReady() ){
					if( true == bGps ){
						m_markerStart.a(geopoint);
						m_markerArrive.a(geopoint);

						if( true == bSubMap )setCallRoute(bInboundRoute);
					}
				}else{
					m_markerStart.a(geopoint);
					m_markerArrive.a(geopoint);

					if( true == bSubMap )setCallRoute(bInboundRoute);
				}

				// 탑승모드에서만 센터이동
				if( true == isTakeonMode() ){
					setSubCenter( getCurrentPoint().b(), getCurrentPoint().a() );
				}
			}else{
				if( false == bGps ){
					m_markerStart.a(geopoint);
					m_markerArrive.a(geopoint);

					if( true == bSubMap )setCallRoute(bInboundRoute);
				}
			}

			refreshMarkerNumbers();
		}
	}

	/** 저장된 택시 위치로 마커를 설정한다 */
	public synchronized void updateTaxiMarker() {
		// x is built with latitude first. The stored taxi flags go to the bSubMap and
		// bInboundRoute positions, and bGps is false.
		updateMarkers( new x( CallStateManager.getInstance().getTaxiLati(), CallStateManager.getInstance().getTaxiLong() ),
				false, CallStateManager.getInstance().isTaxiGps(), CallStateManager.getInstance().isTaxiRoute() );
	}

	/* 메인 : 메인지도에 경로를 부착한다*/
	public synchronized void addMainOverlay( y polyObject ) {
		if( null == m_MapView )return;

		m_MapView.a( polyObject );
	}

	/* 검색 */
	/** autocomplete 실행 */
	public void requestAutoComplete(String strFind){
		// The keyword is stored before the running check, so a request already in flight can see
		// the newest text when it returns.
		setKeyword( strFind );

		/** AsyncTask가 돌아가지 않을때만 AsyncTask 함 */
		if( false == isAutoCompleteRun() ){
			setAutoCompleteRun( true );

			String strMode = "" + CallStateManager.getInstance().getCallStatus();
			String strCallId = getRequestCallId() + "";

			AutoCompleteTask autoCompleteTask = new AutoCompleteTask();
			autoCompleteTask.execute( strCallId, strMode, strFind );

			AnalyticsLogger.logEvent("new TmapAutoCompleteAsyncTask " + getKeyword() );
		}
	}

	/** Start 포인트 이름 변경 */
	public synchronized void setMainPoiName(String strName, String strEtc) {
		if( null == strName )return;

		m_tpStart.b = strName;
		m_tpStart.C = strEtc;

		AnalyticsLogger.logEvent("setMainTmapPOIItemName Start[" + m_tpStart.b + "][" + m_tpStart.C + "][" + m_tpStart.g + ", " + m_tpStart.f + "]");
	}

	/** TakeonoffPOI 요청 */
	public void requestTakeonoffPoi(String strValue, String strAddr,
									String strLong, String strLati ) {
		String strCallId = getRequestCallId()+"";

		TakeonoffPoiTask takeonoffPoiTask = new TakeonoffPoiTask();
		takeonoffPoiTask.execute( strCallId, strValue, strAddr, strLong, strLati );
		AnalyticsLogger.logEvent("new TmapFindTakeonoffPOIAsyncTask " + strLong );
	}

	public synchronized void setMainRoute(String strStart, String strEtc1, String strStartLat, String strStartLong, String strArrive, String strEtc2, String strArriveLat, String strArriveLong) {
		m_tpStart.b = strStart;
		m_tpStart.C = strEtc1;
		m_tpStart.g = strStartLat;
		m_tpStart.f = strStartLong;

		m_tpArrive.b = strArrive;
		m_tpArrive.C = strEtc2;
		m_tpArrive.g = strArriveLat;
		m_tpArrive.f = strArriveLong;

		AnalyticsLogger.logEvent("setMainLoadCall Start[" + m_tpStart.b + "][" + m_tpStart.C + "][" + m_tpStart.g + ", " + m_tpStart.f + "]");
		AnalyticsLogger.logEvent("setMainLoadCall Arrive[" + m_tpArrive.b + "][" + m_tpArrive.C + "][" + m_tpArrive.g + ", " + m_tpArrive.f + "]");
	}

	/** TakeonoffPOI 실행 결과 */
	public synchronized void onTakeonoffResult(String strCallId,
											   String strAddr,
											   boolean bTakeon,
											   String strLong,
											   String strLati )
	{
		String strMsg = "";

		int nAsyncFindTakeonoffPOI = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultFindTakeonoffPOI " + strCallId + "," + nAsyncFindTakeonoffPOI + "," + m_nAsyncFindTakeonoffPOI );

		// 새로운 콜일때만한다.
		if( m_nAsyncFindTakeonoffPOI < nAsyncFindTakeonoffPOI ){
			m_nAsyncFindTakeonoffPOI = nAsyncFindTakeonoffPOI;

			if( true == bTakeon )strMsg = "[" + CallCenterUtils.getCallCenterName() + "택시 승차알림]";
			else 				strMsg = "[" + CallCenterUtils.getCallCenterName() + "택시 하차알림]";

			strMsg += "\n" + strAddr;
			strMsg += "\n" + strLong + " 부근";

			// Only a boarding result is stored. An alighting message is just logged.
			if( true == bTakeon )CallStateManager.getInstance().setTakeonMessage( strMsg );

			AnalyticsLogger.logEvent("setAsyncTaskResultFindTakeonoffPOI " + strMsg );
		}
	}

	/** DrawMapPath 결과 */
	public synchronized void onDrawPathResult(String strCallId, boolean bMain, ArrayList<y> polyArray, String strTaxiFare, String strTotalTime, boolean bTakeon, x startPoint, x endPoint)
	{

		int nAsyncDrawMapPath = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultDrawMapPath " + strCallId + "," + nAsyncDrawMapPath + "," + m_nAsyncDrawMapPath );

		// 결과가 새롭게 왔을때만 처리한다. 여러 MapPath가 들어와도 꼭 최후 요청에 맞는것만 처리한다.
		if( m_nAsyncDrawMapPath < nAsyncDrawMapPath ){
			m_nAsyncDrawMapPath = nAsyncDrawMapPath;

			double dMidLong = (startPoint.b() + endPoint.b()) / 2;
			double dMidLati = (startPoint.a() + endPoint.a()) / 2;

			boolean bRoute = true;
			boolean bTaxiFare = true;
			boolean bTotalTime = true;

			// On the main map, a non-takeon result keeps only the fare. A takeon result keeps the
			// route and the time but not the fare. When bMain is false, all three are kept.
			if( true == bMain ){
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

			if( true == bRoute && polyArray.get(0) != null && polyArray.get(1) != null ){
				m_RouteStart = polyArray.get(0);
				m_RouteArrive = polyArray.get(1);
				m_RouteStart.a(Color.BLUE);
				m_RouteStart.a(15.0F);
				m_RouteArrive.a(Color.BLUE);
				m_RouteArrive.a(15.0F);
			}

			if( true == bTaxiFare && null != strTaxiFare )CallStateManager.getInstance().setTaxiFare( strTaxiFare );
			if( true == bTotalTime && null != strTotalTime )CallStateManager.getInstance().setTotalTime( strTotalTime );

			int nTakeon = 0;
			if( true == bTakeon )nTakeon = 1;

			CallStateManager.getInstance().sendEmptyUiMessage(6);
			CallStateManager.getInstance().sendAlarmMessage( 6, nTakeon, 0);

			// When bMain is false, the main map gets the route, is centered on the simple midpoint
			// and is zoomed with the non-main padding. Message 33 with arg 1 follows after one
			// second, the same what and arg pattern checkMainZoomLevel uses to schedule its next
			// try.
			if( false == bMain ){
				addMainOverlay( m_RouteStart );

				setMainCenter(dMidLong, dMidLati);

				/** 경로 드로잉시 줌레벨 구함 */
				int nZoomLevel = calcZoomLevel(startPoint, endPoint, false);
				setMainZoomLevel( nZoomLevel );

				CallStateManager.getInstance().sendUiMessageDelayed(33,
																	1,
																	0,
																	1000L);
			}
		}
	}

	/** FindAroundNamePOI 결과 */
	public synchronized void   onFindAroundNameResult(String strCallId, int mode, String strPoiName, String strEtc)
	{
		int nAsyncFind = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultFindAroundNamePOI " + strCallId + "," + nAsyncFind + "," + m_nAsyncFindAroundNamePOI );

		// 검색했을때 asynch결과로 최신 값일때만 처리한다
		if( m_nAsyncFindAroundNamePOI < nAsyncFind ){
			m_nAsyncFindAroundNamePOI = nAsyncFind;

			// Mode 0 comes from findMainCenterPoint and updates the find button and the start
			// name. Other modes apply only while they still equal the current call status.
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
		int nAsyncAutoComplete = CallCenterUtils.parseIntOrZero(strCallId);
		AnalyticsLogger.logEvent("setAsyncTaskResultAutoComplete " + strCallId + "," + nAsyncAutoComplete + "," + m_nAsyncAutoComplete );

		if( m_nAsyncAutoComplete < nAsyncAutoComplete ){
			m_nAsyncAutoComplete = nAsyncAutoComplete;

			if( mode == CallStateManager.getInstance().getCallStatus() && null!=m_listAutoComplete ){
				ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(m_Context, android.R.layout.simple_dropdown_item_1line, arrayUrl);

				m_listAutoComplete.setAdapter(array_adapter);

				// 검색 중 키워드가 바뀌었으면 다시 요청한다
				if( strKeyword != getKeyword() ){
					AnalyticsLogger.logEvent("new TmapAutoCompleteAsyncTask " + getKeyword() );

					String strMode = "" + CallStateManager.getInstance().getCallStatus();
					String strCallIdTemp = getRequestCallId() + "";
					AutoCompleteTask autoCompleteTask = new AutoCompleteTask();
					autoCompleteTask.execute( strCallIdTemp, strMode, getKeyword() );
					return;
				}
			}
		}

		// Reached for stale results, for a changed call status and when no re-request is made.
		// This reopens requestAutoComplete.
		setAutoCompleteRun( false );
	}


	/** FindPOI 결과 */
	public synchronized void   onFindPoiResult(String strCallId, int mode, ArrayList<u> poiArray){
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
		if( null != m_MapViewPoi ){
			x geoPoint = m_MapViewPoi.getCenterPoint();
			setStartPointFromGeo( geoPoint );

			String strMode = "" + CallStateManager.getInstance().getCallStatus();
			String strCallId = getRequestCallId() + "";
			String strLong = geoPoint.b() + "";
			String strLati = geoPoint.a() + "";

			ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask();
			reverseGeocodeTask.execute( strCallId, strMode, strLong, strLati );

			AnalyticsLogger.logEvent("new findPoiCenterPoint");
		}
    }

    /** Sub지도의 Center설정*/
	public synchronized void setSubCenter(double dLong, double dLati) {
		if( null != m_MapViewSub ) m_MapViewSub.a(dLong, dLati);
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

	public synchronized void setTakeonMode( boolean bTakeon ){
		this.m_bTakeon = bTakeon;
		if( true == this.m_bTakeon ){
			x geo = getCurrentPoint();
			if( null != geo && true == CallCenterUtils.isInServiceArea(geo.b(), geo.a()) ){
				setSubCenter( geo.b(), geo.a() );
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
	 * Requires initBitmaps first, because the right marker takes the taxi bitmap and the left
	 * marker takes the mirrored one.
	 */
	void initMarkers(Context ct){
		if( null == m_markerStart ){
			//마커 생성 - 오른쪽
			m_markerStart = new  q();
			m_markerStart.a(m_bitmapTaxi);
			m_markerStart.b(false);
			m_markerStart.a(1);
			m_markerStart.a(false);
		}

		if( null == m_markerArrive ){
			//마커 생성 - 왼쪽
			m_markerArrive = new  q();
			m_markerArrive.a(m_bitmapTaxi_reverse);
			m_markerArrive.b(false);
			m_markerArrive.a(1);
			m_markerArrive.a(false);
		}
	}

	public synchronized void   initPoiMap(Context ct, LinearLayout layout){
		if( null == m_MapViewPoi ){
			AnalyticsLogger.logEvent("initTmapPoi");

			m_Context = ct;
			m_MapViewPoi = new ac(m_Context);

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

			m_MapViewPoi.setOnApiKeyListener( new ac.a() {
				@Override
				public void a() {
    				AnalyticsLogger.logEvent("m_MapViewPoi SKTMapApikeySucceed");
				}

				@Override
				public void a(String errorMsg) {
    				AnalyticsLogger.logEvent("m_MapViewPoi SKTMapApikeyFailed[" + errorMsg + "]");
				}
			} );

			layout.addView(m_MapViewPoi, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			m_MapViewPoi.setIconVisibility(false);	// 내위치 아이콘 visibiity
			m_MapViewPoi.setZoomLevel(17);
			m_MapViewPoi.setMapType(0);
			m_MapViewPoi.setCompassMode(false);
			m_MapViewPoi.setTrackingMode(false);
			m_MapViewPoi.setTMapLogoPosition( ac.i.POSITION_BOTTOMRIGHT );	// 로고

			// The saved position is used only if it lies in the service area. Otherwise the map
			// keeps its default center.
			if( true == CallCenterUtils.isInServiceArea( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() ) ){
				m_MapViewPoi.a( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() );
			}

			m_MapViewPoi.setOnEnableScrollWithZoomLevelListener(
					new ac.g() {
						@Override
						public void a(float v, x geoPoint) {
							m_bScrolledPoi = true;
						}
					}
			);

			m_MapViewPoi.setOnDisableScrollWithZoomLevelListener(
					new ac.f() {
						@Override
						public void a(float v, x geoPoint) {
							// The lookup runs once per scroll, only when the scroll ended in call
							// status 1 or 2.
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

			m_MapViewSub = new ac(ct);

    		Thread  t = new Thread()    {
			    @Override
			    public void  run()    	{
			    	m_MapViewSub.setSKTMapApiKey(strApiKey);
			    	m_MapViewSub.setLanguage(0);
			    }
			};
			t.start();

			m_MapViewSub.setOnApiKeyListener( new ac.a() {
				@Override
				public void a() {
    				AnalyticsLogger.logEvent("m_MapViewSub SKTMapApikeySucceed");
				}

				@Override
				public void a(String errorMsg) {
    				AnalyticsLogger.logEvent("m_MapViewSub SKTMapApikeyFailed[" + errorMsg + "]");
				}
			} );

			m_MapViewSub.a(m_bitmapStart, m_bitmapArrive);

        	layout.addView(m_MapViewSub, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			m_MapViewSub.setIconVisibility(false);	// 내위치 아이콘 visibiity
			m_MapViewSub.setZoomLevel(17);
			m_MapViewSub.setMapType(0);
			m_MapViewSub.setCompassMode(false);
			m_MapViewSub.setTrackingMode( false );
			m_MapViewSub.setTMapLogoPosition( ac.i.POSITION_BOTTOMRIGHT );	// 로고

			if( true == CallCenterUtils.isInServiceArea( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() ) ){
				m_MapViewSub.a( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() );
			}

			m_MapViewSub.setOnEnableScrollWithZoomLevelListener(
					new ac.g() {
						@Override
						public void a(float v, x geoPoint) {
							// A user scroll ends takeon mode and sends alarm 31. The last check
							// time is set only if it is still 0, and every later scroll refreshes
							// it once it is set.
							if( true == isTakeonMode() ){
								// 이동이 시작했다면 takeon mode 해제
								setTakeonMode(false);
								CallStateManager.getInstance().sendEmptyAlarm( 31 );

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

			m_MapView = new ac(ct);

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

			m_MapView.setOnApiKeyListener(new ac.a() {
				@Override
				public void a() {
    				AnalyticsLogger.logEvent("SKTMapApikeySucceed");
				}

				@Override
				public void a(String errorMsg) {
    				AnalyticsLogger.logEvent("SKTMapApikeyFailed[" + errorMsg + "]");
				}
			} );

			m_MapView.a(m_bitmapStart, m_bitmapArrive);

			layout.addView(m_MapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			m_MapView.setIconVisibility(false);	// 내위치 아이콘 visibiity
			m_MapView.setZoomLevel(16);
			m_MapView.setMapType(0);
			m_MapView.setCompassMode(false);
			m_MapView.setTrackingMode( false );
			m_MapView.setTMapLogoPosition( ac.i.POSITION_BOTTOMRIGHT );	// 로고

			// The start name is looked up right away only when the saved position is used.
			if( true == CallCenterUtils.isInServiceArea(CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY()) ){
				m_MapView.a( CallStateManager.getInstance().getSavedPosX(), CallStateManager.getInstance().getSavedPosY() );
				findMainCenterPoint();
			}

			m_MapView.setOnEnableScrollWithZoomLevelListener(
				new ac.g() {
					@Override
					public void a(float v, x geoPoint) {
						m_bScrolled = true;
						// After any user scroll, the first fix in updateLocationCenter no longer
						// recenters the map.
						clearCenterPending();
					}
				}
			);

			m_MapView.setOnDisableScrollWithZoomLevelListener(
					new ac.f() {
						@Override
						public void a(float v, x geoPoint) {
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

	public synchronized void setFindButton( Button bFind ){
		m_bFind = bFind;
	}

	public synchronized void setResultViews( ListView listAutoComplete, ListView listResult, TextView textSearch ){
		m_listAutoComplete = listAutoComplete;
		m_listResult = listResult;
		m_textSearch = textSearch;
	}

	public void showPoiResult( u item ){
		synchronized(this){
			String strFullAddr = "";

			// Without h, the address is C as given. Otherwise it is d() with the "null" text
			// removed, plus l and "-m" when present.
			if( item.h == null || item.h.length() == 0 ){
				if( item.C != null )strFullAddr = item.C;
			}
			else{
				strFullAddr = item.d().replace("null","");

				if( null != item.l ){
					strFullAddr = strFullAddr + " " + item.l;

					if( null != item.m )strFullAddr = strFullAddr + "-"+ item.m;
				}
			}

			// Status 1 edits the start staging item, and any other status edits the arrive one.
			// applyPoiItem copies staging into m_tpStart or m_tpArrive.
			if( 1 == CallStateManager.getInstance().getCallStatus() ){
				m_poiStart.b = item.b;
				m_poiStart.C = strFullAddr;
				m_poiStart.g =  item.g;
				m_poiStart.f =  item.f;

				if( true == CallCenterUtils.isInServiceAreaStr(m_poiStart.g, m_poiStart.f) )setPoiCenter( m_poiStart.c().b(), m_poiStart.c().a() );
			}else{
				m_poiArrive.b = item.b;
				m_poiArrive.C = strFullAddr;
				m_poiArrive.g =  item.g;
				m_poiArrive.f =  item.f;

				if( true == CallCenterUtils.isInServiceAreaStr(m_poiArrive.g, m_poiArrive.f) )setPoiCenter( m_poiArrive.c().b(), m_poiArrive.c().a() );
			}

			if( null != m_textSearch )m_textSearch.setText(item.b);
		}
	}

	public synchronized void showPoiList( ArrayList<u> listPoi, int nSelectIndex ){
		PoiResultAdapter adapter = new PoiResultAdapter(listPoi);

		if( null != m_listResult ){
			m_listResult.setAdapter(adapter);

			// An empty list, or an index past its end, leaves nothing selected.
			if( listPoi.size() > nSelectIndex ){
				m_listResult.setItemChecked(nSelectIndex, true);
				m_listResult.setSelection(nSelectIndex);

				showPoiResult( listPoi.get(nSelectIndex) );
			}
		}
	}

	public void setStartPointFromGeo(x geo_POIItem) {
		synchronized(this){
			if( 1 == CallStateManager.getInstance().getCallStatus() ){
				m_poiStart.f = String.valueOf(geo_POIItem.a());
				m_poiStart.g = String.valueOf(geo_POIItem.b());
			}else{
				m_poiArrive.f = String.valueOf(geo_POIItem.a());
				m_poiArrive.g = String.valueOf(geo_POIItem.b());
			}
		}
	}

	/** Sub : poi 선택시 선택한 장소로 이름변경 */
	public void setTempPoiItem(String strName, String strEtc) {
		synchronized(this){
			if( 1 == CallStateManager.getInstance().getCallStatus() ){
				m_poiStart.b = strName;
				m_poiStart.C = strEtc;
			}else{
				m_poiArrive.b = strName;
				m_poiArrive.C = strEtc;
			}
		}
	}

	/** 선택한 poi를 start 또는 arrive 로 설정한다 */
	public void applyPoiItem() {
		synchronized(this){
			String strLog;

			if( 1 == CallStateManager.getInstance().getCallStatus() ){
				m_tpStart.b = m_poiStart.b;
				m_tpStart.C = m_poiStart.C;
				m_tpStart.g = m_poiStart.g;
				m_tpStart.f = m_poiStart.f;

				// Only a new start recenters the main map. A new arrive does not.
				if( true == isStartValid(false) )setMainCenter( m_tpStart.c().b(), m_tpStart.c().a() );

				strLog = "setMainTmapPOIItem Start[" + m_tpStart.b + "][" + m_tpStart.C + "][" + m_tpStart.g + ", " + m_tpStart.f + "]";
			}else{
				m_tpArrive.b = m_poiArrive.b;
				m_tpArrive.C = m_poiArrive.C;
				m_tpArrive.g = m_poiArrive.g;
				m_tpArrive.f = m_poiArrive.f;

				strLog = "setMainTmapPOIItem Arrive[" + m_tpArrive.b + "][" + m_tpArrive.C + "][" + m_tpArrive.g + ", " + m_tpArrive.f + "]";
			}

			AnalyticsLogger.logEvent(strLog);
		}
	}

	/** 메인지도 센터를 start 로 이동 */
	public void moveMainCenterToStart() {
		if( true == isStartValid(false) ){
			x gStart = m_tpStart.c();
			setMainCenter( gStart.b(), gStart.a() );
		}
	}

	public void requestPoiSearch(String strFind) {
		String strMode = "" + CallStateManager.getInstance().getCallStatus();
		String strCallId = getRequestCallId() + "";

		PoiSearchTask task = new PoiSearchTask();
		task.execute( strCallId, strMode, strFind );

		AnalyticsLogger.logEvent("new TmapFindPoiAsyncTask " + strFind );
	}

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
	 * Null coordinates make the point invalid. With bName set, a null name also does. The service
	 * area check decides the rest.
	 */
	public synchronized boolean isStartValid( boolean bName ){
		if( null == m_tpStart || null == m_tpStart.g || null == m_tpStart.f )return false;
		if( true==bName && null == m_tpStart.b )return false;

		return CallCenterUtils.isInServiceAreaStr( m_tpStart.g, m_tpStart.f );
	}

	public synchronized void updateLocationCenter(){
		Location bestLocation = GPSHelper.getInstance().getBestLocation();
		if( null != bestLocation ) {
			// Only the first fix saves the position and recenters the map. Later fixes just update
			// the markers.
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

			updateTakeonLocation();
		}
	}

	public synchronized  boolean isArriveValid( boolean bName ){
		if( null == m_tpArrive || null == m_tpArrive.g || null == m_tpArrive.f )return false;
		if( true==bName && null == m_tpArrive.b )return false;

		return CallCenterUtils.isInServiceAreaStr( m_tpArrive.g, m_tpArrive.f );
	}

	/**
	 * Zooms the sub map out one step when the taxi or the start point is not strictly inside the
	 * visible corners. Longitude must lie between left-top and right-bottom, and latitude between
	 * bottom and top. It reschedules itself every 500 ms with the next try index. Tries 0 to 5
	 * allow at most six steps, for example from 17 down to 11. It stops before going under 6.
	 */
	public synchronized void  checkSubZoomLevel(int nTryIndex){
		if( null == m_MapViewSub )return;

		if( false == isStartValid(false) )return;

		int nZoomLevel = 0;
		x gTL = m_MapViewSub.getLeftTopPoint();
		x gRB = m_MapViewSub.getRightBottomPoint();
		x gPointStart = m_tpStart.c();
		x gPointTaxi = getCurrentPoint();

		boolean bEqLong, bEqLati;
	    bEqLong = (
	    			(gTL.b()  < gPointTaxi.b() && gPointTaxi.b() < gRB.b()) &&
					(gTL.b()  < gPointStart.b() && gPointStart.b() < gRB.b())
	    		  );
	    bEqLati = (
	               (gRB.a() < gPointStart.a() && gPointStart.a() < gTL.a()) &&
	               (gRB.a() < gPointTaxi.a() && gPointTaxi.a() < gTL.a())
	    		  );

		// 어느 하나가 벗어나면 줌레벨 줄인다
		if( ! ( bEqLong && bEqLati ) ){
			nZoomLevel = m_MapViewSub.getZoomLevel()-1;
			if( nZoomLevel < 6 )return;

			if( nTryIndex < 6 ){
				AnalyticsLogger.logEvent("checkSubZoomLevel try[" + nTryIndex + "] Zoom[" + m_MapViewSub.getZoomLevel() + "] -> [" + nZoomLevel + "]");

				setSubZoomLevel(nZoomLevel);

				CallStateManager.getInstance().sendGpsMessageDelayed( 33, nTryIndex+1, 0, 500L);
			}
		}
	}

	/**
	 * Works like checkSubZoomLevel, but on the main map and with the start and arrive points.
	 */
	public synchronized void  checkMainZoomLevel(int nTryIndex){
		AnalyticsLogger.logEvent("checkMainZoomLevel try[" + nTryIndex + "]");

		if( null == m_MapView )return;

		if( false == isStartValid(false) || false == isArriveValid(false) )return;

		int nZoomLevel = 0;
		x gTL = m_MapView.getLeftTopPoint();
		x gRB = m_MapView.getRightBottomPoint();
		x gPointStart = m_tpStart.c();
		x gPointArrive = m_tpArrive.c();

		boolean bEqLong, bEqLati;
		bEqLong = (
	    			(gTL.b()  < gPointArrive.b() && gPointArrive.b() < gRB.b()) &&
					(gTL.b()  < gPointStart.b() && gPointStart.b() < gRB.b())
	    		  );

		bEqLati = (
	               (gRB.a() < gPointStart.a() && gPointStart.a() < gTL.a()) &&
	               (gRB.a() < gPointArrive.a() && gPointArrive.a() < gTL.a())
		  	  	  )
	    		  ;

		// 어느 하나가 벗어나면 줌레벨 줄인다
		if( ! ( bEqLong && bEqLati ) ){
			nZoomLevel = m_MapView.getZoomLevel()-1;
			if( nZoomLevel < 6 )return;

			if( nTryIndex < 6 ){
				AnalyticsLogger.logEvent("checkMainZoomLevel try[" + nTryIndex + "]Zoom[" + m_MapView.getZoomLevel() + "] -> [" + nZoomLevel + "]");

				setMainZoomLevel(nZoomLevel);

				CallStateManager.getInstance().sendUiMessageDelayed(33, nTryIndex+1, 0, 500L);
			}
		}
	}


	public synchronized void  refreshMarkerNumbers(){
		if( null == m_markerStart || null == m_markerArrive || null == m_MapViewSub )return;

		// The two markers always get opposite values, 1 and 2, swapped by the route direction
		// flag.
		if( true == isCallRoute() ){
			m_markerStart.a(2);
			m_markerArrive.a(1);
		}else{
			m_markerStart.a(1);
			m_markerArrive.a(2);
		}

		// Markers are re-added under the same two ids on every refresh.
		m_MapViewSub.a( "택시Right", m_markerStart);
		m_MapViewSub.a( "택시Left", m_markerArrive);
	}

	public synchronized void updateTakeonLocation() {
		if( 7 != CallStateManager.getInstance().getCallStatus() &&
			8 != CallStateManager.getInstance().getCallStatus() )return;

		Location location = GPSHelper.getInstance().getBestLocation();
		if( null == location )return;

		if( false == CallCenterUtils.isInServiceArea(location.getLongitude(), location.getLatitude()) )return;

		boolean bGps = true;
		// Fixes from the network provider count as non-GPS.
		if( location.getProvider().equals("network") )bGps = false;

		x geo = new x( location.getLatitude(), location.getLongitude() );
		boolean bRoute = true;
		// A bearing above 180 degrees clears the route flag. Bearings from 0 to 180 keep it set.
		if( location.getBearing() > 180.0f ) bRoute = false;
		updateMarkers( geo, true, bGps, bRoute );
	}

	/* 메인 */
	public synchronized x getCurrentPoint(){
		// Valid only after initMarkers has run. Before that, m_markerStart is null.
		return m_markerStart.e();
	}


	/**
	 * Only the reference is dropped. The next initMainMap creates a new view.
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


	public synchronized boolean isArriveFar( ) {
		if( true == isStartValid(false) && true == isArriveValid(false) ){
			// A dKM value above 100.0 counts as far. Invalid points never count.
			double dKM = m_tpStart.a(m_tpArrive.c());

			AnalyticsLogger.logEvent("checkStartArrive distance " + dKM );

			if( dKM > 100.0 )return true;
		}

		return false;
	}

    public synchronized String getStartName() {
		return m_tpStart.b;
	}
	public synchronized String getStartAddress() {
		return m_tpStart.C;
	}
	public synchronized String getStartLat() {
		return m_tpStart.g;
	}
	public synchronized String getStartLon() {
		return m_tpStart.f;
	}
    public synchronized String getArriveName() {
		return m_tpArrive.b;
	}
	public synchronized String getArriveAddress() {
		return m_tpArrive.C;
	}
	public synchronized String getArriveLat() {
		return m_tpArrive.g;
	}
	public synchronized String getArriveLon() {
		return m_tpArrive.f;
	}

	/**
	 * Fields are cleared to empty strings, not null. Both routes are dropped, so drawSubRouteLine
	 * returns false until a new route result arrives.
	 */
	public synchronized  void clearArrive() {
		m_tpArrive.b = "";
		m_tpArrive.C = "";
		m_tpArrive.g = "";
		m_tpArrive.f = "";

		m_RouteArrive = null;
		m_RouteStart = null;

		AnalyticsLogger.logEvent("clearArrive");
	}

	/** Sub지도에 도착 경로를 그린다 */
	public boolean drawSubRouteLine() {
		boolean bResult;

		synchronized(this){
			if( null != m_MapViewSub && null != m_RouteArrive ){
				m_MapViewSub.a( m_RouteArrive );
				bResult = true;
			}else{
				bResult = false;
			}
		}

		return bResult;
	}

	/** 메인지도의 경로 삭제 */
	public synchronized void clearMainPath() {
		if( null != m_MapView ) m_MapView.b();
	}

	/**
	 * Arguments are the call id, the mode and the keyword. The lookup runs when the keyword
	 * argument is reached. The result is null if the keyword is missing or the lookup throws.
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

				m tmapClient = new m();

				int count = 0;

				if(null == strings ) return strDescriptions;

				for( String str : strings ){
					if( null == str )break;

					if( count == 0 ) strCallId = str;
					else if( count == 1 ) mode = CallCenterUtils.parseIntOrZero(str);
					else if( count == 2 ){
						strKeyword = str;
						strDescriptions = tmapClient.b(strKeyword);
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
	public 	u reverseGeocode(double dLongitude, double dLatitude ){
		u poi = new u();
		poi.b = null;
		poi.C = null;

		try {
			m tmapClient = new m();

			i addrInfo = tmapClient.a(dLatitude, dLongitude, "A04");
			ArrayList<u> arrayItem = tmapClient.a( new x(dLatitude, dLongitude), "", 1, 30);

			// 역지오코딩 구하기
			boolean bAddrInfo = false;
			if( addrInfo != null ) {
				AnalyticsLogger.logEvent( "*** reverseGeocoding name[" + addrInfo.j + "] distance[" + addrInfo.k +"] addr[" + addrInfo.a + "]" );
				if( null != addrInfo.a ) {
					poi.b = addrInfo.a;
					poi.C = addrInfo.a;
				}

				if( null != addrInfo.j ){
					poi.b  = addrInfo.j;			// 건물이름까지 있으면 get
					bAddrInfo = true;
				}
			}

			// 일정 거리 내에서 POIItem 구하기 (제일 가까운게 0.03 거리 이내일 때만)
			if( null!=arrayItem && arrayItem.size() > 0 && CallCenterUtils.parseDoubleOrZero(arrayItem.get(0).z) <= 0.03 ){

				// 건물이름이 있으면 기본은 사용하지 않고, 없으면 제일 가까운것
				int nIndexDefault = bAddrInfo ? -1 : 0;
				int nIndex = -1;
				boolean bStation = false;

				// 역 출구 찾기
				for(int i = 0; i < arrayItem.size(); i++ ){
					// Both distance tests must pass, so the 0.01 limit is the one that decides.
					if( CallCenterUtils.parseDoubleOrZero( arrayItem.get(i).z ) <= 0.02 &&
						-1 != arrayItem.get(i).b().indexOf("역") &&
						-1 != arrayItem.get(i).b().indexOf("출구") &&
						CallCenterUtils.parseDoubleOrZero( arrayItem.get(i).z ) <= 0.01  ){
						bStation = true;
						nIndex = i;
						break;
					}
				}
				// With no station exit found, the default is -1 when a building name exists, which
				// keeps that name. Otherwise it is 0, the first item in the list.
				if( false == bStation )nIndex = nIndexDefault;

				// 역 출구가 없으면 가까운 건물 이름을 찾는다
				if( false == bStation ){
					String strName[] = { "주민센터", "복지관", "파출소", "지구대", "성당", "교회", "주유소", "충전소", "빌딩", "우편" };
					boolean bSearch = false;

					for(int i=0;i<arrayItem.size();i++){
						// Only items within 0.01 are checked. If none qualify, the check on the
						// current name below never runs.
						if( CallCenterUtils.parseDoubleOrZero( arrayItem.get(i).z ) > 0.01  ) continue;

						for( int k = 0; k < strName.length; k++ ){
							// If the current name already contains a landmark word, the search
							// stops with nIndex unchanged, so the current name is kept.
							if( null != poi.b && -1 != poi.b.indexOf( strName[k] ) ){
								bSearch = true;
								break;
							}
						}
						if( true == bSearch )break;

						for( int k = 0 ; k < strName.length; k++ ){
							if( -1 != arrayItem.get(i).b().indexOf( strName[k] ) ){
								nIndex = i;
								bSearch = true;
								break;
							}
						}
						if( true == bSearch )break;
					}

					if( false == bAddrInfo && false == bSearch ){
						String strName2[] = {"은행","농협","신협","축협","금고","유치원", "약국", "치과", "의원","센터", "의원" };
						boolean bSearch2 = false;
						for(int i=0;i<arrayItem.size();i++){
							if( CallCenterUtils.parseDoubleOrZero( arrayItem.get(i).z ) <= 0.02  ){
								for( int k = 0 ; k < strName2.length; k++ ){
									if( -1 != arrayItem.get(i).b().indexOf( strName2[k] ) ){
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

	    		if(-1 != nIndex ){
	    			poi.b = arrayItem.get(nIndex).b();

	    			// Removes the literal "null" text that d() can produce.
	    			poi.C = arrayItem.get(nIndex).d().replace("null","");
		    		if( null != arrayItem.get(nIndex).l ){
		    			poi.C = poi.C  + " " + arrayItem.get(nIndex).l;
		    			if( null != arrayItem.get(nIndex).m )poi.C = poi.C  + "-"+ arrayItem.get(nIndex).m;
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

		// The returned fields are never null. Failed lookups and exceptions fall back to this
		// text, so callers may read b and C directly.
		if( null == poi.b )poi.b = "주변검색 실패";
		if( null == poi.C )poi.C = "주변검색 실패";

		return poi;
	}

	/**
	 * Arguments are the call id, the mode and the search text, and 20 is passed with the query.
	 * The result is null on failure, and onFindPoiResult still receives it.
	 */
	public class PoiSearchTask extends AsyncTask<String, Void, ArrayList<u> >{
		String strCallId = "";
		private int mode = 1;

		public PoiSearchTask() {
			super();
		}

		@Override
	    protected ArrayList<u> doInBackground(String... strings) {
			ArrayList<u> poiMainArrayList = null;
			int count = 0;

			try {
				m tmapClient = new m();

				if(null == strings ) return poiMainArrayList;
				for( String str : strings ){
					if( null == str )break;

					if( count == 0 ) strCallId = str;
					else if( count == 1 ) mode = CallCenterUtils.parseIntOrZero(str);
					else if( count == 2 ){
						String strFindKey = str;

						poiMainArrayList = tmapClient.a(strFindKey, 20);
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
	    protected void onPostExecute(ArrayList<u> poiMainArray) {
	        super.onPostExecute(poiMainArray);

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
	public class RouteTask extends AsyncTask<String, Void, ArrayList<y> >{
		boolean mStart = false;
		boolean mTakeon = false;
		String strTaxiFare = "";
		String strTotalTime = "";
		String strCallId = "";
		boolean bSuccess = false;
		x geoStart = null;
		x geoArrive = null;

		public RouteTask(){
			super();
		}

		@Override
	    protected ArrayList<y> doInBackground(String... strings) {
			// Coordinates that are missing or empty stay 0.0, because the setters below are called
			// only for non-empty strings.
			geoStart = new x(0.0, 0.0);
			geoArrive = new x(0.0, 0.0);

			ArrayList<y> polyArray = new ArrayList<y>();
			y	polyStart = new y();
			y 	polyArrive = new y();

			int count = 0;

			if( null != strings ){
				for( String str : strings ){
					if( null == str )break;

					if( count == 0 ) strCallId = str;
					else if(   1 == count  && str.length() > 0 ) mStart = true;			// Sub 지도 요청
					else if(   2 == count  && str.length() > 0 ) mTakeon = true;		// redraw 요청
					else if(   3 == count  && str.length() > 0 ) geoStart.b( 		CallCenterUtils.parseDoubleOrZero( str ) );
					else if(   4 == count  && str.length() > 0 ) geoStart.a( 		CallCenterUtils.parseDoubleOrZero( str ) );
					else if(   5 == count  && str.length() > 0 ) geoArrive.b( 	CallCenterUtils.parseDoubleOrZero( str ) );
					else if(   6 == count  && str.length() > 0 ) geoArrive.a( 	CallCenterUtils.parseDoubleOrZero( str ) );

					count++;
				}
			}

			try {
				m tmapClient = new m();

				Document routeinfo = tmapClient.a( geoStart, geoArrive);
				if( null != routeinfo ){
					NodeList listLineString = routeinfo.getElementsByTagName("LineString");
					for (int i = 0; i<listLineString.getLength();i++) {
						// The coordinates text is a space-separated list of "long,lati" pairs. For
						// example, "127.0,37.5" puts 127.0 into the longitude and 37.5 into the
						// latitude.
						String strfeature  = com.a.a.a.a.a((Element) listLineString.item(i), "coordinates");
						if (strfeature!=null) {
							String[] coordinates = strfeature.split(" ");

							for (int k = 0 ; k < coordinates.length; k++) {
								// A pair without a comma throws on latlongs[1]. The catch skips
								// that pair and keeps the rest of the line.
								try{
									String[] latlongs = coordinates[k].split(",");
									double doubleLati = CallCenterUtils.parseDoubleOrZero(latlongs[1]);
									double doubleLong = CallCenterUtils.parseDoubleOrZero(latlongs[0]);

									x pointStart = new x( doubleLati, doubleLong );

									doubleLati = CallCenterUtils.parseDoubleOrZero(latlongs[1]);
									doubleLong = CallCenterUtils.parseDoubleOrZero(latlongs[0]);

									x pointArrive = new x( doubleLati, doubleLong );
									// Every pair is appended to both lists, so the two returned
									// objects hold the same points.
									polyStart.a( pointStart );
									polyArrive.a( pointArrive );
								}catch (Exception e) {
								}
							}
						}
					}

					// strTaxiFare, strTotalTime result
		    		NodeList ndList = routeinfo.getElementsByTagName("tmap:taxiFare");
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

		    		// A result counts as success only when both the fare and the total time are
		    		// present and non-empty.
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

			// polyArray always holds exactly two entries, even after an exception.
			// onDrawPathResult relies on this when it reads indexes 0 and 1.
			polyArray.add(polyStart);
			polyArray.add(polyArrive);

			return polyArray;
		}

		@Override
	    protected void onPostExecute(ArrayList<y> polyArray) {
	        super.onPostExecute(polyArray);

	        // Without success no result is delivered and m_nAsyncDrawMapPath stays unchanged. An
	        // older request that is still running can then still be applied.
	        if( true == bSuccess ){
		        onDrawPathResult( strCallId, mStart, polyArray, strTaxiFare, strTotalTime, mTakeon, geoStart, geoArrive );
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
