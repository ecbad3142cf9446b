/*
 * Static hooks for error traces and user actions; both method bodies are empty.
 */
package com.galtevik.app.galtevik_customer;

public class AnalyticsLogger {
	
	public static void logError (String trace) {
	}
	
	public static void logEvent (String action) {
	}
}
