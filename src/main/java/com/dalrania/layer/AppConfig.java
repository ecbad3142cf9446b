package com.dalrania.layer;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The map library's settings (static), and, as an instance, the tile projection: a Web-Mercator
 * grid of 2^zoom x 2^zoom tiles whose rows are counted from the north.
 */
public class AppConfig {

	/** Set by the API key check (TmapClient.checkApiKey); the map draws only when true. */
	public static boolean authorized = false;
	public static boolean showLogo = true;
	public static String appKey;
	public static boolean isDebug = false;
	public static boolean isRelease = false;
	public static boolean useAppKey = false;
	public static boolean useBizAppId = false;
	public static String tileName;

	/**
	 * Reads the map API address from the asset properties/config.properties (key apiUrl) and hands
	 * it to TmapClient.
	 */
	public static void init(Context context) {
		InputStream is = null;
		try {
			is = context.getAssets().open("properties/config.properties");
			Properties properties = new Properties();
			properties.load(is);
			TmapClient.setHost(properties.getProperty("apiUrl"));
		} catch (IOException e) {
			Log.e("AppConfig", e.toString());
		} finally {
			closeQuietly(is);
		}
		isRelease = true;
	}

	public static void setTileName(String name) {
		tileName = name;
	}

	/** Wraps the longitude into -180..180. */
	public static double adjustLongitude(int zoom, double lon) {
		while (lon > 180.0) lon -= 360.0;
		while (lon < -180.0) lon += 360.0;
		return lon;
	}

	/** Clamps the latitude to the Mercator range. */
	public static double adjustLatitude(int zoom, double lat) {
		return Math.max(-85.0511, Math.min(85.0511, lat));
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	public double lonToTileX(int zoom, double lon, double lat) {
		return (lon + 180.0) / 360.0 * (1 << zoom);
	}

	public double latToTileY(int zoom, double lon, double lat) {
		double rad = Math.toRadians(lat);
		return (1.0 - Math.log(Math.tan(rad) + 1.0 / Math.cos(rad)) / Math.PI) / 2.0 * (1 << zoom);
	}

	public double tileToLongitude(int zoom, double tileX, double tileY) {
		return tileX / (1 << zoom) * 360.0 - 180.0;
	}

	public double tileToLatitude(int zoom, double tileX, double tileY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * tileY / (1 << zoom)))));
	}
}
