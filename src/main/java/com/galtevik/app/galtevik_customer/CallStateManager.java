/*
 * Keeps one shared record of the customer's current taxi call, the granted permissions, and the
 * recent places, friends, history and notices, and persists parts of it in the "call" and "gps"
 * SharedPreferences and through DbHelper. init() must run first, since every preference read and
 * permission check dereferences the stored Context. Server results enter through updateCallInfo,
 * updateCallDetails and updateCallStatus. A one-second Timer started by startPolling reads that
 * state to decide whether to ask TaxiCallApi for the car's position or the call status. Each
 * public method locks the instance, and the send methods forward Android Messages to whichever
 * Handler was registered, doing nothing when none is.
 */
package com.galtevik.app.galtevik_customer;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.dalrania.layer.PoiItem;
import com.galtevik.app.galtevik_customer.network.TaxiCallApi;
import com.galtevik.app.galtevik_customer.database.DbHelper;
import com.galtevik.app.galtevik_customer.list.Friend;
import com.galtevik.app.galtevik_customer.list.HistoryItem;
import com.galtevik.app.galtevik_customer.list.NoticeItem;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CallStateManager {

	/**
	 * In seconds, like m_queryInterval, which the polling task multiplies by 1000; the default
	 * query interval is therefore 20 s.
	 */
	private static final long UPDATE_INTERVAL_LONG = 20;

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static CallStateManager m_instance = null;
	/**
	 * Null until init(context); methods that read preferences, check permissions or get system
	 * services throw until it is set.
	 */
	private Context m_context = null;
	/**
	 * Numeric code set by setCallStatusCode and returned by getCallStatus; it is kept apart from
	 * the string m_callStatus that the isStatus methods test.
	 */
	private int m_status = 0;
	private String m_taxiFare = "";
	private String m_totalTime = "";
	private String m_popupMessage = "";

	/**
	 * Empty means no current call: canPoll then returns false, and updateCallInfo and
	 * updateCallDetails ignore every update.
	 */
	private String m_callId = "";
	/**
	 * String codes such as "1" to "10"; each isStatus method compares against string literals, so
	 * null or empty matches none of them.
	 */
	private String m_callStatus = "";
	private String m_carModel = "";
	private String m_carNo = "";
	private String m_driverName = "";
	private String m_driverPhone = "";
	private String m_takeonTime = "";
	private String m_takeoffTime = "";
	private String m_takeonMessage = "";
	private double m_taxiLongitude = 0.0;
	private double m_taxiLatitude = 0.0;
	private String m_startName = "";
	private String m_startAddress = "";
	private String m_startPosX = "";
	private String m_startPosY = "";
	private String m_endName = "";
	private String m_endAddress = "";
	private String m_endPosX = "";
	private String m_endPosY = "";
	/**
	 * Filled lazily by getPhoneNumber and kept for the life of the instance.
	 */
	private String m_myPhoneNumber = "";
	private String m_notificationDate = "";
	private String m_pendingNotice = "";

	/**
	 * The grant methods set these four flags to true; the shown code never sets them back to
	 * false.
	 */
	private boolean m_phoneStatePermitted = false;
	private boolean m_callPermitted = false;
	private boolean m_contactsPermitted = false;
	private boolean m_locationPermitted = false;
	/**
	 * Set to true by updateCallStatus; read through isArrivalAlertPending.
	 */
	private boolean m_arrivalAlertPending = false;
	private boolean m_autoNotify = false;
	/**
	 * Starts true; checkPeriodicPoll and checkCallTimeout act only while it is false.
	 */
	private boolean m_serviceActive = true;
	/**
	 * Set true when the status changes to "6" or "7", false on "4" and at the end of every
	 * endCall.
	 */
	private boolean m_pending = false;
	private boolean m_taxiGps = false;

	private boolean m_taxiRoute = true;
	private boolean m_friendsSaved = false;
	/**
	 * In seconds; the polling task raises anything under 1 s to 1 s.
	 */
	private long m_gpsInterval = 10;
	private long m_queryInterval = UPDATE_INTERVAL_LONG;

	/**
	 * These lists hold whatever the setters pass in; the getters below hand out fresh copies, so
	 * callers cannot change them through the result.
	 */
	private ArrayList<PoiItem> recentStartList = null;
	private ArrayList<PoiItem> recentArriveList = null;
	private ArrayList<Friend> friendList = null;
	private ArrayList<HistoryItem> historyList = null;
	private ArrayList<NoticeItem> noticeList = null;

	/**
	 * Each of these handlers is optional: the matching send method silently drops the message
	 * while the handler is null.
	 */
	private Handler m_uiHandler = null;
	private Handler m_timerHandler = null;
	private Handler m_alarmHandler = null;
	private Handler m_permissionHandler = null;
	private String m_versionName = "";
	private int m_versionCode = 0;
	private TimerTask m_pollingTask = null;
	private Timer m_timer = null;
	/**
	 * Millisecond time of the last poll request; seeded by the constructor and renewed by
	 * resetUpdateTime after every request.
	 */
	private long m_lastUpdate = 0;
	private long m_lastSend = 0;
	/**
	 * Zero disables checkCallTimeout; a caller arms it with setLastCheckTime.
	 */
	private long m_lastCheck = 0;

	/**
	 * getCallStatus() returns the numeric code set by setCallStatusCode(), not the string
	 * m_callStatus. The send time is reset before redrawSubPath() so that at most one refresh runs per
	 * 60 s while the code stays 7 or 8.
	 */
	private synchronized void checkPeriodicPoll() {
		// 상태 7, 8에서 60초마다 갱신 요청
		if (false == isServiceActive()) {
			if (7 == getCallStatus() || 8 == getCallStatus()) {
				// With the send time at 100000 ms, the first tick after 160000 ms passes this test
				// and the reset makes the next pass wait until after 220000 ms.
				if (CallCenterUtils.getCurrentTimeMillis() - getLastSendTime() > 60000) {
					resetSendTime();
					TmapHelper.getInstance().redrawSubPath();
				}
			}
		}
	}

	/**
	 * Called from init so that permissions granted earlier are known at once; location counts only
	 * when both fine and coarse location are granted.
	 */
	private synchronized void markGrantedPermissions() {
		if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.ACCESS_FINE_LOCATION)) {
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				grantLocation();
			}
		}
		if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.READ_PHONE_STATE)) {
			grantPhoneState();
		}
		if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.CALL_PHONE)) {
			grantCall();
		}
		if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.READ_CONTACTS)) {
			grantContacts();
		}
	}

	/**
	 * Posts alarm 32 once when numeric code 8 has lasted more than 10 s past the armed check time,
	 * then clears the time so the alarm does not repeat on the next tick. With the check time at
	 * 50000 ms, the tick at 60001 ms fires it.
	 */
	private synchronized void checkCallTimeout() {
		// 콜타임아웃이 발생했었는지 체크
		if (false == isServiceActive()) {
			if (8 == getCallStatus()) {
				if (0 != getLastCheckTime()) {
					if (CallCenterUtils.getCurrentTimeMillis() - getLastCheckTime() > 10000) {
						sendEmptyAlarm(32);
						setLastCheckTime(0);
					}
				}
			}
		}
	}
	/**
	 * Calling equals on the literals makes a null type return false instead of throwing.
	 */
	public static boolean isDispatchType(String type) {
		if (true == "1".equals(type) || true == "2".equals(type)) {
			return true;
		}
		return false;
	}

	public synchronized boolean isTaxiRoute() { return m_taxiRoute; }
	public synchronized double getTaxiLongitude() { return m_taxiLongitude; }
	public synchronized double getTaxiLatitude() { return m_taxiLatitude; }

	public synchronized String getCallId() { return m_callId; }
	public synchronized String getCarNo() { return m_carNo; }
	public synchronized String getCarModel() { return m_carModel; }
	public synchronized String getDriverName() { return m_driverName; }
	public synchronized String getDriverPhone() { return m_driverPhone; }
	public synchronized String getTakeonTime() { return m_takeonTime; }
	public synchronized String getTakeonMessage() { return m_takeonMessage; }
	/**
	 * Asks the system only while the flag is false; once true, the flag is returned without
	 * another check.
	 */
	public synchronized boolean hasPhoneStatePermission() {
		if (false == m_phoneStatePermitted) {
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.READ_PHONE_STATE)) {
				grantPhoneState();
			}
		}
		return m_phoneStatePermitted;
	}
	public synchronized boolean hasCallPermission() {
		if (false == m_callPermitted) {
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.CALL_PHONE)) {
				grantCall();
			}
		}
		return m_callPermitted;
	}
	public synchronized boolean hasContactsPermission() {
		if (false == m_contactsPermitted) {
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.READ_CONTACTS)) {
				grantContacts();
			}
		}
		return m_contactsPermitted;
	}
	/**
	 * Both fine and coarse location must be granted before the flag becomes true.
	 */
	public synchronized boolean hasLocationPermission() {
		if (false == m_locationPermitted) {
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.ACCESS_FINE_LOCATION)) {
				if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
					grantLocation();
				}
			}
		}
		return m_locationPermitted;
	}

	public synchronized void grantPhoneState() {
		m_phoneStatePermitted = true;
	}
	public synchronized void grantCall() {
		m_callPermitted = true;
	}
	public synchronized void grantContacts() {
		m_contactsPermitted = true;
	}
	public synchronized void grantLocation() {
		m_locationPermitted = true;
	}

	public synchronized boolean isArrivalAlertPending() { return m_arrivalAlertPending; }
	/**
	 * True for "1", "2", "3" or "5"; canPoll uses it to decide that a call is worth polling.
	 */
	public synchronized boolean isActiveStatus() {
		if( true == "1".equals(m_callStatus) ||
				true == "2".equals(m_callStatus) ||
				true == "3".equals(m_callStatus) ||
				true == "5".equals(m_callStatus) ) {
			return true;
		}
		return false;
	}
	public synchronized boolean isStatus12() {
		if( true == "1".equals(m_callStatus) ||
				true == "2".equals(m_callStatus) ) {
			return true;
		}
		return false;
	}
	public synchronized boolean isStatus3() {
		if( true == "3".equals(m_callStatus) ) {
			return true;
		}
		return false;
	}
	public synchronized boolean isStatus4() {
		if( true == "4".equals(m_callStatus) ) {
			return true;
		}
		return false;
	}
	public synchronized boolean isStatus5() {
		if( true == "5".equals(m_callStatus) ) {
			return true;
		}
		return false;
	}
	public synchronized boolean isStatus10() {
		if( true == "10".equals(m_callStatus) ) {
			return true;
		}
		return false;
	}
	public synchronized boolean isStatus67() {
		if (true == "6".equals(m_callStatus)) {
			return true;
		}
		if (true == "7".equals(m_callStatus)) {
			return true;
		}
		return false;
	}

	public synchronized String getTaxiFare() { return m_taxiFare; }
	public synchronized void setVersionCode(int code) { m_versionCode = code; }
	/**
	 * Message.obtain fills what, arg1 and arg2 and targets the same handler it is sent to.
	 */
	public synchronized void sendUiMessage(int what, int arg1, int arg2) {
		if (null != m_uiHandler) {
			m_uiHandler.sendMessage(Message.obtain(m_uiHandler, what, arg1, arg2));
		}
	}
	/**
	 * The delayed message goes to the timer handler.
	 */
	public synchronized void sendTimerMessageDelayed(int what, int arg1, int arg2, long delayMillis) {
		if (null != m_timerHandler) {
			m_timerHandler.sendMessageDelayed(Message.obtain(m_timerHandler,what, arg1, arg2), delayMillis);
		}
	}
	public synchronized void setGpsInterval(long second) { m_gpsInterval = second; }

	/**
	 * The context is stored before anything else because markGrantedPermissions, DbHelper.open and
	 * initBitmaps all use it, and the database is opened before the trims and the friend load that
	 * need it.
	 */
	public synchronized void init(Context context){
		m_context = context;
		markGrantedPermissions();
		DbHelper.getInstance().open(m_context);
		DbHelper.getInstance().trimStart();
		DbHelper.getInstance().trimArrive();
		DbHelper.getInstance().trimHistory();
		DbHelper.getInstance().loadFriend();
		TmapHelper.getInstance().initBitmaps(m_context);
	}
	public synchronized void setUiHandler(Handler handler) { m_uiHandler = handler; }
	public synchronized void setTaxiFare(String fare){
		m_taxiFare = fare;
	}
	public synchronized void markNoticeRead(String date, String seq){
		DbHelper.getInstance().insertNoticeRead(date, seq);
	}

	// 현재 콜의 상태, 위치, 전화번호 갱신
	public void updateCallInfo(
			String id,
			String status,
			String carNo,
			double taxiLongitude,
			double taxiLatitude,
			String takeonTime,
			String takeoffTime) {
		synchronized (this) {
			boolean insertHistory = false;
			// The whole update, position included, is dropped unless a current call exists and the
			// id matches it.
			if (null != m_callId &&
					0 != m_callId.length() &&
					m_callId.equals(id)) {

				if (null != id) {
					m_callId = id;
				}
				// Only a real change of status counts: the pending flag follows the new code, and
				// a change to "3", "5" or "10" asks for a history row.
				if (null != status &&
						false == m_callStatus.equals(status)) {
					if (true == status.equals("6")) {
						setPending(true);
					} else if (true == status.equals("4")) {
						setPending(false);
					} else if (true == status.equals("7")) {
						setPending(true);
					}

					m_callStatus = status;
					if (true == isStatus35Or10()) {
						insertHistory = true;
					}
				}
				if (null != carNo) {
					m_carNo = carNo;
				}
				// A new take-off or take-on time also asks for a history row, and a null time
				// leaves the stored one alone.
				if (null != takeoffTime &&
						false == takeoffTime.equals(m_takeoffTime)) {
					m_takeoffTime = takeoffTime;
					insertHistory = true;
				}
				if (null != takeonTime &&
						false == takeonTime.equals(m_takeonTime)) {
					m_takeonTime = takeonTime;
					insertHistory = true;
				}
				// The position is always overwritten, even with 0.0, once the id matches.
				m_taxiLongitude = taxiLongitude;
				m_taxiLatitude = taxiLatitude;
				// At most one row is written per update, from the state after all changes. For
				// example, status "2" turning "3" together with a new take-on time still writes
				// one row.
				if (true == insertHistory) {
					DbHelper.getInstance().insertHistory(m_callId,
							m_startName, m_takeonTime, m_startPosX, m_startPosY,
							m_endName, m_takeoffTime, m_endPosX, m_endPosY,
							m_carNo, m_carModel, m_driverName, m_driverPhone);
				}
			}
		}
	}

	public synchronized void deleteRecentStart(String name, String address, String posX, String posY) {
		DbHelper.getInstance().deleteStart(name, address, posX, posY);
	}

	// 현재 콜의 상세 정보 갱신
	public void updateCallDetails(
			String id,
			String status,
			String carModel,
			String carNo,
			String driverName,
			String driverPhone,
			double taxiLongitude,
			double taxiLatitude,
			String takeonTime,
			String takeoffTime) {
		// Follows the same id check, status handling and history rule as updateCallInfo, and also
		// takes car model, driver name and driver phone; a null argument leaves its field
		// unchanged.
		synchronized (this) {
			boolean insertHistory = false;
			if (null != m_callId &&
					0 != m_callId.length() &&
					m_callId.equals(id)) {

				if (null != id) {
					m_callId = id;
				}
				if (null != status &&
						false == m_callStatus.equals(status)) {
					if (true == status.equals("6")) {
						setPending(true);
					} else if (true == status.equals("4")) {
						setPending(false);
					} else if (true == status.equals("7")) {
						setPending(true);
					}

					m_callStatus = status;
					if (true == isStatus35Or10()) {
						insertHistory = true;
					}
				}
				if (null != carModel) {
					m_carModel = carModel;
				}
				if (null != carNo) {
					m_carNo = carNo;
				}
				if (null != driverName) {
					m_driverName = driverName;
				}
				if (null != driverPhone) {
					m_driverPhone = driverPhone;
				}
				if (null != takeoffTime &&
						false == takeoffTime.equals(m_takeoffTime)) {
					m_takeoffTime = takeoffTime;
					insertHistory = true;
				}
				if (null != takeonTime &&
						false == takeonTime.equals(m_takeonTime)) {
					m_takeonTime = takeonTime;
					insertHistory = true;
				}
				m_taxiLongitude = taxiLongitude;
				m_taxiLatitude = taxiLatitude;
				if (true == insertHistory) {
					DbHelper.getInstance().insertHistory(m_callId,
							m_startName, m_takeonTime, m_startPosX, m_startPosY,
							m_endName, m_takeoffTime, m_endPosX, m_endPosY,
							m_carNo, m_carModel, m_driverName, m_driverPhone);
				}
			}
		}
	}

	public synchronized void saveCallInfo(
			String id,
			String startName,
			String startAddress,
			String startX,
			String startY,
			String endName,
			String endAddress,
			String endX,
			String endY,
			String takeonMessage)
	{
		// All ten values go to the "call" preferences, but only the eight start and end fields are
		// mirrored in memory; the id and take-on message stay as they were in the fields.
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return;
		}

		Editor ed = pref.edit();

		ed.putString("callId", id);
		ed.putString("startNm", startName);
		ed.putString("startAddress", startAddress);
		ed.putString("startPosX", startX);
		ed.putString("startPosY", startY);
		ed.putString("endNm", endName);
		ed.putString("endAddress", endAddress);
		ed.putString("endPosX", endX);
		ed.putString("endPosY", endY);
		ed.putString("takeonMessage", takeonMessage);

		m_startName = startName;
		m_startAddress = startAddress;
		m_startPosX = startX;
		m_startPosY = startY;
		m_endName = endName;
		m_endAddress = endAddress;
		m_endPosX = endX;
		m_endPosY = endY;

		// commit writes synchronously, so loadCallState sees the values at once.
		ed.commit();

		// id must be non-null, as its length is read. An empty id, which endCall passes, stores
		// the cleared record without adding recent places; the arrival is added only when its
		// name, X and Y are all non-empty.
		if( 0 < id.length() ) {
			DbHelper.getInstance().insertStart(startName, startAddress, startX, startY);
			if (endName != null && endName.length() > 0) {
				if (endX != null && endX.length() > 0) {
					if (endY != null && endY.length() > 0) {
						DbHelper.getInstance().insertArrive(endName, endAddress, endX, endY);
					}
				}
			}
		}
	}

	/**
	 * After the friend update, the flag read by isFriendsSaved() is set.
	 */
	public synchronized void saveFriends(String name1, String number1, String name2, String number2, String name3, String number3, boolean autoNotify) {

		DbHelper.getInstance().updateFriend(name1, number1, name2, number2, name3, number3, autoNotify);
		setFriendsSaved(true);
	}

	public synchronized void setFriends(ArrayList<Friend> friends){
		friendList = friends;
	}

	public synchronized void setServiceActive(boolean value){
		m_serviceActive = value;
	}

	/**
	 * id must be non-null. A completed call with a non-empty id loses its history row, whether or
	 * not it is the current call.
	 */
	public synchronized void endCall(boolean complete, String id)
	{
		if (true == complete) {
			if (id.length() > 0) {
				DbHelper.getInstance().deleteHistory(id);
			}
		}

		if( true == id.equals(m_callId) ) {

			m_callId = "";
			m_callStatus = "";
			m_carModel = "";
			m_carNo = "";
			m_driverName = "";
			m_driverPhone = "";
			m_takeoffTime = "";
			m_takeonTime = "";
			m_takeonMessage = "";
			m_taxiLongitude = 0.0;
			m_taxiLatitude = 0.0;
			// Passing empty strings clears the persisted call, so a later loadCallState returns
			// false.
			saveCallInfo(
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"");
		}
		// The pending flag is cleared even when id does not match the current call.
		setPending(false);
	}

	/**
	 * All six arguments must be non-null. In auto-notify mode, the count of non-empty number1,
	 * number2 and number3 must equal the count of non-empty stored phones among the first three
	 * friends. Each stored phone must also equal one of number1, number2 or number3, and an empty
	 * stored phone matches an empty argument.
	 */
	public synchronized boolean checkFriendsMatch(String number1, String name1, String number2, String name2, String number3, String name3) {
		boolean ret = false;
		String phone1 = "";

		String phone2 = "";

		String phone3 = "";

		// A stored phone stays empty when the friend list is null, has fewer entries, or holds a
		// null phone.
		if( null != friendList ) {

			if( 0 < friendList.size() ) {
				if( null != friendList.get(0).getPhoneNumber() ) {
					phone1 = friendList.get(0).getPhoneNumber();
				}
			}
			if( 1 < friendList.size() ) {
				if( null != friendList.get(1).getPhoneNumber() ) {
					phone2 = friendList.get(1).getPhoneNumber();
				}
			}
			if( 2 < friendList.size() ) {
				if( null != friendList.get(2).getPhoneNumber() ) {
					phone3 = friendList.get(2).getPhoneNumber();
				}
			}
		}

			int storedCount = 0;
			int givenCount = 0;

			if (number1.length() > 0) {
				givenCount++;
			}
			if (number2.length() > 0) {
				givenCount++;
			}
			if (number3.length() > 0) {
				givenCount++;
			}

			if( phone1.length() > 0){
				storedCount++;
			}
			if( phone2.length() > 0){
				storedCount++;
			}
			if( phone3.length() > 0){
				storedCount++;
			}
		// Example: stored phones "A", "", "" and arguments "", "A", "" give counts 1 and 1; phone1
		// equals number2 and both empty phones equal number1, so the result is true.
		if (true == isAutoNotify()) {
			if (givenCount == storedCount) {
				if (phone1.equals(number1) || phone1.equals(number2) || phone1.equals(number3)) {
					if (phone2.equals(number1) || phone2.equals(number2) || phone2.equals(number3)) {
						if (phone3.equals(number1) || phone3.equals(number2) || phone3.equals(number3)) {
							ret = true;
						}
					}
				}
			}
		} else {
			// Without auto-notify, the result is true only when all six arguments are empty.
			if (number1.length() > 0 ||
					name1.length() > 0 ||
					number2.length() > 0 ||
					name2.length() > 0 ||
					number3.length() > 0 ||
					name3.length() > 0) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * True for "4", "6", "7" or "10"; canPoll returns false for these codes before checking
	 * isActiveStatus.
	 */
	public synchronized boolean isStatus67Or10() {
		if (true == "4".equals(m_callStatus) || true == "6".equals(m_callStatus) || true == "7".equals(m_callStatus) || true == "10".equals(m_callStatus)) {
			return true;
		}
		return false;
	}

	public synchronized boolean isStatus35Or10() {
		if (true == "3".equals(m_callStatus) ||
				true == "5".equals(m_callStatus) ||
				true == "10".equals(m_callStatus)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the line number only while the cache is empty and the permission is held. A null
	 * result or SecurityException leaves the cache empty, so a later call tries again.
	 */
	public synchronized String getPhoneNumber() {
		String phoneNum = "";

		if( 0 == m_myPhoneNumber.length() ) {
			if( true == hasPhoneStatePermission() ) {
				TelephonyManager telephony = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
				if( null != telephony ) {
					try{
						phoneNum = telephony.getLine1Number();
					}
					catch(SecurityException e) {
						phoneNum = "";
					}

					if (null != phoneNum) {
						// Dashes are removed and a leading "+82" becomes "0", so
						// "+82-10-1234-5678" becomes "01012345678".
						phoneNum = phoneNum.replace("-", "");
						phoneNum = phoneNum.replace("+82", "0");
						m_myPhoneNumber = phoneNum;
					}
				}
			}
		}

		return m_myPhoneNumber;
	}

	public synchronized String getStartName(){
		return m_startName;
	}

	public synchronized String getStartAddress(){
		return m_startAddress;
	}

	public synchronized String getStartPosX(){
		return m_startPosX;
	}

	public synchronized String getStartPosY(){
		return m_startPosY;
	}

	public synchronized String getEndName(){
		return m_endName;
	}

	public synchronized String getEndAddress(){
		return m_endAddress;
	}

	/**
	 * Returns the stored end X string; getEndLatitude returns the Y string.
	 */
	public synchronized String getEndLongitude(){
		return m_endPosX;
	}

	public synchronized String getEndLatitude(){
		return m_endPosY;
	}

	public synchronized void loadHistory()
	{
		DbHelper.getInstance().loadHistory();
	}

	public synchronized void loadRecentArrives()
	{
		DbHelper.getInstance().loadArrive();
	}

	public synchronized void loadRecentStarts()
	{
		DbHelper.getInstance().loadStart();
	}

	public synchronized void loadFriends() {
		DbHelper.getInstance().loadFriend();
	}

	public synchronized boolean isFriendsSaved() { return m_friendsSaved; }
	public synchronized long getLastUpdateTime() { return m_lastUpdate; }
	public synchronized void resetUpdateTime() { m_lastUpdate = CallCenterUtils.getCurrentTimeMillis(); }
	public synchronized long getLastSendTime() { return m_lastSend; }
	public synchronized void resetSendTime() { m_lastSend = CallCenterUtils.getCurrentTimeMillis(); }
	public synchronized long getLastCheckTime() { return m_lastCheck; }

	/**
	 * Not synchronized itself, and safe to call again: the task and the timer are each created
	 * only once. The task runs on the Timer's own thread and takes the lock once per getter, so
	 * state can change between its calls.
	 */
	public void startPolling() {
		if (null == m_pollingTask) {
			m_pollingTask = new TimerTask() {
				@Override
				public void run() {
					if (true == canPoll()) {
						// The intervals are stored in seconds. A GPS interval of 0 becomes 1000
						// ms, and a query interval of 3 becomes 5000 ms.
						long localGps = getGpsInterval() * 1000;
						long localQuery = getQueryInterval() * 1000;
						if (localGps < 1000) {
							localGps = 1000;
						}
						if (localQuery < 5000) {
							// minimum 5 seconds
							localQuery = 5000;
						}
						long interval = CallCenterUtils.getCurrentTimeMillis() - getLastUpdateTime();
						// Status "3" asks for the car position at the GPS interval, "5" at the
						// query interval, and "1" or "2" ask for the call status at the GPS
						// interval. With the default 10 s, status "3" makes a request once more
						// than 10000 ms have passed since the last one.
						if (true == isStatus3()) {
							if (interval > localGps) {
								TaxiCallApi.requestCallPos();
								resetUpdateTime();
							}
						} else if (true == isStatus5()) {
							if (interval > localQuery) {
								TaxiCallApi.requestCallPos();
								resetUpdateTime();
							}
						} else {
							if (interval > localGps) {
								TaxiCallApi.requestCallStatus();
								resetUpdateTime();
							}
						}
					}

					// These two checks run on every tick, even when canPoll is false.
					checkPeriodicPoll();
					checkCallTimeout();
				}
			};
		}
		if (null == m_timer) {
			// 1초마다 폴링을 수행한다
			m_timer = new Timer();
			// The first run is after 1 s, then every 1 s with fixed delay.
			m_timer.schedule(m_pollingTask, 1000, 1000);
		}
	}
	/**
	 * True only for a non-empty call id with status "1", "2", "3" or "5".
	 */
	public synchronized boolean canPoll() {
		if (0 == getCallId().length()) {
			return false;
		}
		if (true == isStatus67Or10()) {
			return false;
		}
		if (true == isActiveStatus()) {
			return true;
		}
		return false;
	}
	public synchronized String getTotalTime() { return m_totalTime; }
	public synchronized void setCallStatusCode(int code) { m_status = code; }
	public synchronized void sendTimerMessage(int what, int arg1, int arg2) {
		if (null != m_timerHandler) {
			m_timerHandler.sendMessage(Message.obtain(m_timerHandler,what, arg1, arg2));
		}
	}
	/**
	 * The delayed message goes to the alarm handler.
	 */
	public synchronized void sendAlarmMessageDelayed(int what, int arg1, int arg2, long delayMillis) {
		if (null != m_alarmHandler) {
			m_alarmHandler.sendMessageDelayed(Message.obtain(m_alarmHandler,what, arg1, arg2), delayMillis);
		}
	}

	public synchronized void setQueryInterval(long second) { m_queryInterval = second; }

	public synchronized void setTimerHandler(Handler handler) { m_timerHandler = handler; }

	public synchronized void setTotalTime(String totalTime) { m_totalTime = totalTime; }

	public synchronized void saveGpsPosition(String x, String y)
	{
		SharedPreferences pref = m_context.getSharedPreferences("gps", Context.MODE_PRIVATE);
		if( null == pref ) {
			return;
		}

		Editor ed = pref.edit();

		ed.putString("PosX", x);
		ed.putString("PosY", y);

		ed.commit();
	}
	public synchronized void deleteRecentArrive(String name, String address, String posX, String posY)
	{
		DbHelper.getInstance().deleteArrive(name, address, posX, posY);
	}

	public synchronized void setHistories(ArrayList<HistoryItem> list) {
		historyList = list;
	}

	public synchronized void setPending(boolean pending) { m_pending = pending; }

	public synchronized int getVersionCode() { return m_versionCode; }

	/**
	 * Each entry is rebuilt with the given alarm flag and the list order is kept; with no list
	 * set, an empty list is returned.
	 */
	public ArrayList<HistoryItem> getHistoriesCopy(boolean isAlarm) {
		synchronized (this) {
			ArrayList<HistoryItem> ret = new ArrayList<HistoryItem>();
			if (null != historyList) {
				for (int i = 0; i < historyList.size(); i++) {
					ret.add(new HistoryItem(historyList.get(i).getReservationNo(),
							historyList.get(i).getStartName(),
							historyList.get(i).getStartDateTime(),
							historyList.get(i).getArriveName(),
							historyList.get(i).getArriveDateTime(),
							historyList.get(i).getCarNo(),
							historyList.get(i).getDriverName(),
							historyList.get(i).getBackupDateTime(),
							isAlarm));
				}
			}

			return ret;
		}
	}

	public synchronized void setNotices(ArrayList<NoticeItem> list) {
		noticeList = list;
	}

	public synchronized void setEventHandler(Handler handler) { m_eventHandler = handler; }

	private Handler m_eventHandler = null;



	public synchronized void setVersionName(String name) { m_versionName = name; }

	/**
	 * Unlike updateCallInfo, this does not check the id: a non-null id replaces the current one,
	 * and the car, driver, times, message and position are cleared. The pending flag and history
	 * are left as they are.
	 */
	public synchronized void updateCallStatus(String id, String status) {
		if (null != id) {
			m_callId = id;
		}
		if (null != status &&
				false == m_callStatus.equals(status)) {
			m_callStatus = status;
		}
		m_carModel = "";
		m_carNo = "";
		m_driverName = "";
		m_driverPhone = "";
		m_takeoffTime = "";
		m_takeonTime = "";
		m_takeonMessage = "";
		m_taxiLongitude = 0.0;
		m_taxiLatitude = 0.0;
		setArrivalAlertPending(true);
	}

	public synchronized void saveVersion(int version) {
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return;
		}

		Editor ed = pref.edit();
		ed.putInt("version", version);
		ed.commit();
	}

	public synchronized void sendAlarmMessage(int what, int arg1, int arg2) {
		if (null != m_alarmHandler) {
			m_alarmHandler.sendMessage(Message.obtain(m_alarmHandler,what, arg1, arg2));
		}
	}
	public synchronized void setLastCheckTime(long value) { m_lastCheck = value; }

	public synchronized String getVersionName() { return m_versionName; }

	public synchronized void setRecentStarts(ArrayList<PoiItem> starts) {
		recentStartList = starts;
	}

	public synchronized void setAlarmHandler(Handler handler) { m_alarmHandler = handler; }

	public synchronized void setNotificationDate(String date) { m_notificationDate = date; }

	public synchronized void setAutoNotify(boolean value) { m_autoNotify = value; }

	/**
	 * Returns whether a permission handler was registered to receive the message.
	 */
	public boolean sendPermissionMessage(int what) {
		synchronized (this) {
			if (null != m_permissionHandler) {
				m_permissionHandler.sendEmptyMessage(what);
				return true;
			}
			return false;
		}
	}

	public synchronized long getGpsInterval() { return m_gpsInterval; }
	public synchronized void setRecentArrives(ArrayList<PoiItem> arrives) {
		recentArriveList = arrives;
	}

	public synchronized void setPermissionHandler(Handler handler) { m_permissionHandler = handler; }

	public synchronized void setPendingNotice(String notice) { m_pendingNotice = notice; }

	public synchronized void setTaxiGps(boolean value) { m_taxiGps = value; }

	public synchronized void sendEmptyTimerMessage(int what) {
		if (null != m_timerHandler) {
			m_timerHandler.sendEmptyMessage(what);
		}
	}

	public synchronized long getQueryInterval() { return m_queryInterval; }

	/**
	 * Writes only the take-on message key; setTakeonMessage calls this after updating the field.
	 */
	public synchronized void saveTakeonMessage(String message) {
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return;
		}

		Editor ed = pref.edit();
		ed.putString("takeonMessage", message);
		ed.commit();
	}

	public synchronized void setTaxiRoute(boolean taxiRoute) { m_taxiRoute = taxiRoute; }
	public synchronized void sendEventMessage(int what) {
		if (null != m_eventHandler) {
			m_eventHandler.sendEmptyMessage(what);
		}
	}

	public synchronized void saveNotyDate(String notyDate) {
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return;
		}

		Editor ed = pref.edit();
		ed.putString("notydt", notyDate);
		ed.commit();
	}

	public synchronized void setArrivalAlertPending(boolean pending) { m_arrivalAlertPending = pending; }
	public synchronized void sendEmptyAlarm(int what) {
		if (null != m_alarmHandler) {
			m_alarmHandler.sendEmptyMessage(what);
		}
	}

	public synchronized boolean isServiceActive() { return m_serviceActive; }
	public synchronized String getNotificationDate() { return m_notificationDate; }
	public synchronized void setPopupMessage(String message) { m_popupMessage = message; }

	public synchronized void setFriendsSaved(boolean value) { m_friendsSaved = value; }
	public synchronized String getPendingNotice() { return m_pendingNotice; }


	/**
	 * Keeps memory and the "call" preferences in step, so loadCallState later restores the same
	 * message.
	 */
	public synchronized void setTakeonMessage(String takeonMessage) {
		m_takeonMessage = takeonMessage;
		saveTakeonMessage(m_takeonMessage);
	}
	public synchronized boolean isPending() { return m_pending; }

	/**
	 * Only the name, address, noorLon and noorLat are copied into fresh instances. Any other field keeps the value
	 * the no-argument constructor gives it.
	 */
	public ArrayList<PoiItem> getRecentStarts() {
		synchronized (this) {
			ArrayList<PoiItem> ret = new ArrayList<PoiItem>();
			if (null != recentStartList) {
				for (int i = 0; i < recentStartList.size(); i++) {
					PoiItem item = new PoiItem();
					item.name = recentStartList.get(i).name;
					item.address = recentStartList.get(i).address;
					item.noorLon = recentStartList.get(i).noorLon;
					item.noorLat = recentStartList.get(i).noorLat;
					ret.add(item);
				}
			}
			return ret;
		}
	}

	public synchronized void deleteHistory(String idx) { DbHelper.getInstance().deleteHistory(idx); }

	/**
	 * Copies the same four fields as getRecentStarts into fresh instances.
	 */
	public ArrayList<PoiItem> getRecentArrives() {
		synchronized (this) {
			ArrayList<PoiItem> ret = new ArrayList<PoiItem>();
			if (null != recentArriveList) {
				for (int i = 0; i < recentArriveList.size(); i++) {
					PoiItem item = new PoiItem();
					item.name = recentArriveList.get(i).name;
					item.address = recentArriveList.get(i).address;
					item.noorLon = recentArriveList.get(i).noorLon;
					item.noorLat = recentArriveList.get(i).noorLat;
					ret.add(item);
				}
			}
			return ret;
		}
	}

	/**
	 * Friends with an empty name or phone are left out. Names and phones must be non-null here, as
	 * their lengths are read directly.
	 */
	public ArrayList<Friend> getFriends() {
		synchronized (this) {
			ArrayList<Friend> ret = new ArrayList<Friend>();
			if (null != friendList) {
				for (int i = 0; i < friendList.size(); i++) {
					if(friendList.get(i).getName().length() == 0 || friendList.get(i).getPhoneNumber().length() == 0) {
						continue;
					}
					ret.add(
							new Friend(
									friendList.get(i).getName(),
									friendList.get(i).getPhoneNumber()
							)
					);
				}
			}

			return ret;
		}
	}

	/**
	 * Walks the list backwards, so [a, b, c] is returned as [c, b, a]. Each notice's read flag is
	 * looked up in the database by its date and its sequence number turned into a string.
	 */
	public ArrayList<NoticeItem> getNotices() {
		synchronized (this) {
			ArrayList<NoticeItem> ret = new ArrayList<>();
			if (null != noticeList) {
				for (int i = noticeList.size() - 1; i >= 0 ; --i) {
					String seq = "" + noticeList.get(i).getSeq();
					String date = noticeList.get(i).getDate();

					boolean isReaded = DbHelper.getInstance().isNoticeRead(date, seq);
					ret.add(
							new NoticeItem(
									noticeList.get(i).getTitle(),
									noticeList.get(i).getSeq(),
									noticeList.get(i).getDate(),
									isReaded
							)
					);
				}
			}

			return ret;
		}
	}

	public synchronized boolean isAutoNotify() { return m_autoNotify; }
	public synchronized int getCallStatus() { return m_status; }

	public synchronized Context getContext() { return m_context; }

	/**
	 * Restores the ten values saved by saveCallInfo and saveTakeonMessage; the status string is
	 * not saved, so it keeps its current value. Returns true only when a saved call id is
	 * non-empty.
	 */
	public synchronized boolean loadCallState() {
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return false;
		}

		m_callId = pref.getString("callId", "");
		m_startName = pref.getString("startNm", "");
		m_startAddress = pref.getString("startAddress", "");
		m_startPosX = pref.getString("startPosX", "");
		m_startPosY = pref.getString("startPosY", "");
		m_endName = pref.getString("endNm", "");
		m_endAddress = pref.getString("endAddress", "");
		m_endPosX = pref.getString("endPosX", "");
		m_endPosY = pref.getString("endPosY", "");
		m_takeonMessage = pref.getString("takeonMessage", "");

		boolean ret = false;
		if( 0 != m_callId.length() ) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns 0 when no version was ever saved.
	 */
	public synchronized int getSavedVersion()
	{
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return 0;
		}

		return pref.getInt("version", 0);
	}

	public synchronized String getSavedNotyDate() {
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return "";
		}

		return pref.getString("notydt", "");
	}

	public synchronized void saveStipulation()
	{
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return;
		}

		Editor ed = pref.edit();
		ed.putBoolean("stipulation", true);
		ed.commit();
	}

	public synchronized boolean isStipulationSaved() {
		SharedPreferences pref = m_context.getSharedPreferences("call", Context.MODE_PRIVATE);
		if( null == pref ) {
			return false;
		}

		return pref.getBoolean("stipulation", false);
	}

	/**
	 * Parses the string stored by saveGpsPosition with parseDoubleOrZero.
	 */
	public synchronized double getSavedPosX()
	{
		SharedPreferences pref = m_context.getSharedPreferences("gps", Context.MODE_PRIVATE);
		if( null == pref ) {
			return 0.0;
		}

		return CallCenterUtils.parseDoubleOrZero(pref.getString("PosX", ""));
	}

	public synchronized double getSavedPosY()
	{
		SharedPreferences pref = m_context.getSharedPreferences("gps", Context.MODE_PRIVATE);
		if( null == pref ) {
			return 0.0;
		}

		return CallCenterUtils.parseDoubleOrZero(pref.getString("PosY", ""));
	}

	public synchronized String getPopupMessage() { return m_popupMessage; }
	public synchronized boolean isTaxiGps() { return m_taxiGps; }

	/**
	 * Seeds the last update time with now, so the first poll waits a full interval before its
	 * first request.
	 */
	public CallStateManager(){
		resetUpdateTime();
	}

	/**
	 * Creation happens under the class lock, so concurrent first calls share one instance.
	 */
	public static CallStateManager getInstance(){
		synchronized(CallStateManager.class) {
			if(m_instance == null) {
				m_instance = new CallStateManager();
			}
		}
		return m_instance;
	}
}
