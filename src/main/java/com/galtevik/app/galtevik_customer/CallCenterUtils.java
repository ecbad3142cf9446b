/*
 * Answers "which call center is this build for" from hard-coded boolean region flags, and also
 * holds small string, number and time helpers. Every lookup (name, company code, phone, app id,
 * support email) tests the flags in the same fixed order and returns the first match, so the order
 * decides the result when more than one flag is true. Among the region flags, only isChungjuRegion
 * returns true, so each lookup resolves to its Chungju branch. The parsing helpers turn bad input
 * into zero, and the coordinate and ETA helpers build on them.
 */
package com.galtevik.app.galtevik_customer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CallCenterUtils {
	
	public static boolean isEnabled (){ return true; }
	
	public static boolean isDefaultCenter () { return false; }
	
	public static boolean isDefaultCenterAlt () { return false; }
	
	/**
	 * True if any of five regions is set; with the hard-coded flags, isChungjuRegion alone makes
	 * this true.
	 */
	public static boolean isCjBrand() { return true == isCitizenRegion() || true == isPartnerTaxiRegion() || true == isGangbukRegion() || true == isGangseoRegion() || true == isChungjuRegion() ? true : false; }
	
	public static boolean isPayLaterRegion () { return false; }
	
	/**
	 * True when either pay-later flag is set; both return false, so this is false.
	 */
	public static boolean isPayLaterFlavor () { return true == isPayLaterRegion() ? true : true == isGroupPayLaterRegion() ? true : false; }
	
	public static boolean isPartnerTaxiRegion () { return false; }
	
	public static boolean isGangbukRegion () { return false; }
	
	public static boolean isGangseoRegion () { return false; }
	
	public static boolean isTicketRegion () { return false; }
	
	public static boolean isGroupCallRegion () { return false; }
	
	public static boolean isGroupLoveCallRegion () { return false; }
	
	public static boolean isGroupGreenCallRegion () { return false; }
	
	public static boolean isGroupPayLaterRegion () { return false; }
	
	public static boolean isCitizenService () {
		return true == isCitizenRegion();
	}
	
	public static boolean isCitizenRegion () { return false; }
	
	/**
	 * The only region flag that returns true, so every lookup below that reaches its Chungju check
	 * stops there.
	 */
	public static boolean isChungjuRegion () { return true; }
	
	public static boolean isCitizenApp () { return true == isCitizenRegion() ? true : false; }
	
	/**
	 * Empty, null or non-numeric coordinates become 0.0, which fails the bounds test, so bad input
	 * counts as outside the area.
	 */
	public static boolean isInServiceAreaStr (String lng, String lat) {
		return CallCenterUtils.isInServiceArea(parseDoubleOrZero(lng), parseDoubleOrZero(lat));
	}
	
	/**
	 * Only strict lower bounds, with no upper bound: lng 127.9 and lat 36.9 pass, while lng
	 * exactly 110 fails.
	 */
	public static boolean isInServiceArea (double lng, double lat) {
		
		return lng > 110 && lat > 25;
	}
	
	/**
	 * The default depends on the region flags; with Chungju true the first (cj) gateway is chosen.
	 */
	public static String getServerUrl () {
		
		// The system property galtevik.serverUrl, when set, points the app at another gateway;
		// otherwise the HTTPS gateway is used.
		return System.getProperty("galtevik.serverUrl", CallCenterUtils.isCitizenRegion() || true == CallCenterUtils.isChungjuRegion() ? "https://appgw-cj.alpha-cab.example" : "https://appgw.alpha-cab.example");
	}
	
	/**
	 * The checks run top to bottom and the first true flag wins; with the current flags the
	 * Chungju check returns "Golf Cab", and the final return is reached only when every flag is
	 * false.
	 */
	public static String getCallCenterName () {
		if(true == CallCenterUtils.isDefaultCenter()) return "Alpha Cab";
		if(true == CallCenterUtils.isDefaultCenterAlt()) return "Alpha Cab";
		if(true == CallCenterUtils.isPayLaterRegion()) return "Alpha Cab";
		if(true == CallCenterUtils.isPartnerTaxiRegion()) return "Bravo Cab";
		if(true == CallCenterUtils.isGangbukRegion()) return "Charlie Cab";
		if(true == CallCenterUtils.isGangseoRegion()) return "Delta Cab";
		if(true == CallCenterUtils.isTicketRegion()) return "Alpha Cab";
		if(true == CallCenterUtils.isGroupCallRegion()) return "Echo Cab";
		if(true == CallCenterUtils.isGroupLoveCallRegion()) return "Echo Cab Rose";
		if(true == CallCenterUtils.isGroupGreenCallRegion()) return "Echo Cab Leaf";
		if(true == CallCenterUtils.isGroupPayLaterRegion()) return "Echo Cab";
		if(true == CallCenterUtils.isCitizenRegion()) return "Foxtrot Cab";
		if(true == CallCenterUtils.isChungjuRegion()) return "Golf Cab";
		return "Alpha Cab";
	}
	
	/**
	 * Uses the same check order as getCallCenterName; the Chungju flag yields "00008".
	 */
	public static String getCompanyCode () {
		if (true == CallCenterUtils.isDefaultCenter()) return "00001";
		if (true == CallCenterUtils.isDefaultCenterAlt()) return "00001";
		if (true == CallCenterUtils.isPayLaterRegion()) return "00001";
		if(true == CallCenterUtils.isPartnerTaxiRegion()) return "00001";
		if(true == CallCenterUtils.isGangbukRegion()) return "00001";
		if(true == CallCenterUtils.isGangseoRegion()) return "00001";
		if (true == CallCenterUtils.isTicketRegion()) return "00001";
		if (true == CallCenterUtils.isGroupCallRegion()) return "00003";
		if (true == CallCenterUtils.isGroupLoveCallRegion()) return "00003";
		if (true == CallCenterUtils.isGroupGreenCallRegion()) return "00003";
		if (true == CallCenterUtils.isGroupPayLaterRegion()) return "00003";
		if (true == CallCenterUtils.isCitizenRegion()) return "00007";
		if (true == CallCenterUtils.isChungjuRegion()) return "00008";
		return "00001";
	}
	
	/**
	 * Uses the same check order; with the current flags the Chungju branch number is returned.
	 */
	public static String getCallCenterPhone () {
		if (true == CallCenterUtils.isDefaultCenter()) return "1500-0001";
		if (true == CallCenterUtils.isDefaultCenterAlt()) return "1500-0002";
		if (true == CallCenterUtils.isPayLaterRegion()) return "1500-0001";
		if(true == CallCenterUtils.isPartnerTaxiRegion()) return "1500-0003";
		if(true == CallCenterUtils.isGangbukRegion()) return "1500-0004";
		if(true == CallCenterUtils.isGangseoRegion()) return "1500-0003";
		if (true == CallCenterUtils.isTicketRegion()) return "1500-0001";
		if (true == CallCenterUtils.isGroupCallRegion()) return "1500-0005";
		if (true == CallCenterUtils.isGroupLoveCallRegion()) return "1500-0006";
		if (true == CallCenterUtils.isGroupGreenCallRegion()) return "1500-0007";
		if (true == CallCenterUtils.isGroupPayLaterRegion()) return "1500-0005";
		if (true == CallCenterUtils.isCitizenRegion()) return "1500-0008";
		if (true == CallCenterUtils.isChungjuRegion()) return "1500-0009";
		return "1500-0001";
	}
	
	/**
	 * Uses the same check order; the Chungju flag yields "APP_ID_12".
	 */
	public static String getAppId () {
		if(true == CallCenterUtils.isDefaultCenter()) return "APP_ID_1";
		if(true == CallCenterUtils.isDefaultCenterAlt()) return "APP_ID_1";
		if(true == CallCenterUtils.isPayLaterRegion()) return "APP_ID_2";
		if(true == CallCenterUtils.isPartnerTaxiRegion()) return "APP_ID_3";
		if(true == CallCenterUtils.isGangbukRegion()) return "APP_ID_4";
		if(true == CallCenterUtils.isGangseoRegion()) return "APP_ID_5";
		if(true == CallCenterUtils.isTicketRegion()) return "APP_ID_6";
		if(true == CallCenterUtils.isGroupCallRegion()) return "APP_ID_7";
		if(true == CallCenterUtils.isGroupLoveCallRegion()) return "APP_ID_8";
		if(true == CallCenterUtils.isGroupGreenCallRegion()) return "APP_ID_9";
		if(true == CallCenterUtils.isGroupPayLaterRegion()) return "APP_ID_10";
		if(true == CallCenterUtils.isCitizenRegion()) return "APP_ID_11";
		if(true == CallCenterUtils.isChungjuRegion()) return "APP_ID_12";
		return "APP_ID_1";
	}
	
	/**
	 * Uses the same check order; the Chungju branch returns the same address as the default at the
	 * end.
	 */
	public static String getSupportEmail () {
		if (true == CallCenterUtils.isDefaultCenter()) return "help@alpha-cab.example";
		if (true == CallCenterUtils.isDefaultCenterAlt()) return "help@alpha-cab.example";
		if (true == CallCenterUtils.isPayLaterRegion()) return "help@alpha-cab.example";
		if(true == CallCenterUtils.isPartnerTaxiRegion()) return "help@alpha-cab.example";
		if(true == CallCenterUtils.isGangbukRegion()) return "help@alpha-cab.example";
		if(true == CallCenterUtils.isGangseoRegion()) return "help@alpha-cab.example";
		if (true == CallCenterUtils.isTicketRegion()) return "help@alpha-cab.example";
		if (true == CallCenterUtils.isGroupCallRegion()) return "help@echo-cab.example";
		if (true == CallCenterUtils.isGroupLoveCallRegion()) return "help@echo-cab.example";
		if (true == CallCenterUtils.isGroupGreenCallRegion()) return "help@echo-cab.example";
		if (true == CallCenterUtils.isGroupPayLaterRegion()) return "help@echo-cab.example";
		if (true == CallCenterUtils.isCitizenRegion()) return "help@foxtrot-cab.example";
		if (true == CallCenterUtils.isChungjuRegion()) return "help@alpha-cab.example";
		return "help@alpha-cab.example";
	}
	
	/**
	 * Returns "2" for the alternate default center or either pay-later flag, otherwise "1"; all
	 * three are false, so this is "1".
	 */
	public static String getCenterType () { return true == isDefaultCenterAlt() || true == isPayLaterRegion() || true == isGroupPayLaterRegion() ? "2" : "1"; }
	
	public static long getCurrentTimeMillis () {
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis();
	}
	
	/**
	 * A new formatter is built on each call, using the caller's pattern with the default locale
	 * and time zone; an invalid pattern throws IllegalArgumentException.
	 */
	public static String formatNow(String format) {
		Date now = new Date();
		SimpleDateFormat sdfNow = new SimpleDateFormat(format);
		return sdfNow.format(now);
	}
	
	/**
	 * Adds at most two commas, counted from the right end. For example, "1234567" becomes
	 * "1,234567" after the first insert, then "1,234,567". Null or empty input gives "".
	 */
	public static String formatWithCommas (String text) {
		if (text != null && text.length() > 0) {
	        StringBuffer input = new StringBuffer(text);
	        // The first position comes from the original length; the second is measured from the
	        // new end, so inserting the first comma does not shift it.
	        if (text.length() > 6) input.insert(text.length() - 6, ",");
	        if (text.length() > 3) input.insert(input.length() - 3, ",");
	        return input.toString();
		} else return "";
	}

	/**
	 * Null, empty, non-numeric and out-of-int-range text all return 0, so a result of 0 does not
	 * distinguish bad input from "0".
	 */
	public static int parseIntOrZero (String text) {
		if (text != null && text.length() > 0) {
			try { return Integer.parseInt(text); } catch (NumberFormatException nfe) {}
		} else return 0;
		return 0;
	}
	
	/**
	 * Null, empty or unparseable text returns 0.0, so a result of 0.0 does not tell bad input
	 * apart from a real zero.
	 */
	public static double parseDoubleOrZero (String text) {
		if (text != null && text.length() > 0) {
			try { return Double.parseDouble(text); } catch (NumberFormatException nfe) {}
		} else return 0.0;
		return 0.0;
	}
	
	/**
	 * Needs at least 14 characters; shorter input gives "". Inserts run from the highest index
	 * down so earlier positions don't shift: "11112233445566" becomes "1111-22-33 44:55:66", and
	 * any characters past the fourteenth stay at the end.
	 */
	public static String formatTimestamp (String text) {
		if (text != null && text.length() > 13) {
	        StringBuffer input = new StringBuffer(text);
	        input.insert(12, ":");
	        input.insert(10, ":");
	        input.insert(8, " ");
	        input.insert(6, "-");
	        input.insert(4, "-");
	        return input.toString();
		} else return "";
	}
	
	/**
	 * The offset is in seconds, and a non-numeric offset counts as 0. Hour and minute are not
	 * zero-padded, so 9:05 is shown as "9시 5분" (hour, minute).
	 */
	public static String getEtaFromNow (String offset) {
		Calendar cal = Calendar.getInstance();		
		cal.add(Calendar.SECOND, CallCenterUtils.parseIntOrZero(offset));
		return cal.get(Calendar.HOUR_OF_DAY) + "시 " + cal.get(Calendar.MINUTE) + "분";
	}
	
	/**
	 * The start must match "yyyy-MM-dd HH:mm:ss". A null or empty start, or a parse failure,
	 * returns "".
	 */
	public static String getEtaFromDate (String start, String offset) {
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		if (start != null && start.length() > 0) {
			try
			{
				String eta = "";
				Date date = df.parse(start);
				if (date != null){
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// Adds the offset in seconds to the parsed start, so 90 seconds after 10:59:00
					// gives "11시 0분".
					cal.add(Calendar.SECOND, CallCenterUtils.parseIntOrZero(offset));
					eta = cal.get(Calendar.HOUR_OF_DAY) + "시 " + cal.get(Calendar.MINUTE) + "분";
				}
				return eta;
			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}
		} else return "";
	}
}
